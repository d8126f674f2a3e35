package ng.games.pacman.io;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import ng.games.pacman.Game;
import ng.games.pacman.settings.Settings;

/**
 * Loads images and the strings of the current language. Each language has a UTF-8 file with one
 * string per line, line n being string n.
 */
public class ResourceManager {

    /**
     * Language names shown in the settings menu; index i reads STRING_FILES[i].
     */
    public static String[] locales = {"English", "Русский"};

    /**
     * Must stay in the same order as locales.
     */
    private static final String[] STRING_FILES = {"/strings_en.txt", "/strings_ru.txt"};

    public static final String[] INPUT_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Zero-based line numbers in the strings file.
     */
    private static final int HELP_STRING = 5;

    private static final int CREDITS_STRING = 6;

    private static final int CONGRATULATION_STRING = 12;

    /**
     * Width that Game wraps its own texts to.
     */
    private static final int TEXT_WIDTH = 118;

    private static ResourceManager instance = null;

    private int locale = 0;

    private String[] strings = new String[0];

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    /**
     * Loads "/name.png"; a missing image is reported and gives null.
     */
    public Image getImage(String name) {
        try {
            // A name is given without its extension and read from the resource root.
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the strings of the current language and adds to the splash's progress bar.
     */
    public void loadStringResources() {
        readStrings();
        Game.getInstance().increaseProgress(3);
    }

    private void readStrings() {
        Vector lines = new Vector();
        try {
            Reader reader = new InputStreamReader(getClass().getResourceAsStream(STRING_FILES[locale]), "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = reader.read()) != -1) {
                // CR is dropped, so files with CRLF line ends give the same strings.
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            // The last line counts even without a final newline. A file ending in a newline gives
            // an empty last string.
            lines.addElement(line.toString());
            reader.close();
        } catch (IOException e) {
            // After a read failure, the lines read so far are still kept.
            e.printStackTrace();
        }
        strings = new String[lines.size()];
        lines.copyInto(strings);
    }

    public String getStringResource(int index) {
        return strings[index];
    }

    public void setLocale(int locale) {
        this.locale = locale;
        // Reloads at once, so the strings change immediately.
        readStrings();
    }

    public int getLocale() {
        return locale;
    }

    public static int getMaxLetterWidth() {
        int max = 0;
        for (int i = 0; i < INPUT_LETTERS.length; i++) {
            max = Math.max(max, Settings.DEFAULT_FONT.stringWidth(INPUT_LETTERS[i]));
        }
        return max;
    }

    public String[] getHelp() {
        return breakIntoLines(strings[HELP_STRING], Settings.DEFAULT_FONT, TEXT_WIDTH);
    }

    public String[] getCredits() {
        return breakIntoLines(strings[CREDITS_STRING], Settings.DEFAULT_FONT, TEXT_WIDTH);
    }

    public String[] getCongratulaion() {
        return breakIntoLines(strings[CONGRATULATION_STRING], Settings.DEFAULT_FONT, TEXT_WIDTH);
    }

    /**
     * Wraps the words of text into lines no wider than width; a single word wider than that
     * stands alone on its line.
     */
    public static String[] breakIntoLines(String text, Font font, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            // Splits on single spaces. Repeated spaces give empty words, which are skipped below.
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            start = end + 1;
            if (word.length() == 0) {
                continue;
            }
            String joined = line.length() == 0 ? word : line + " " + word;
            // A first word on an empty line is taken even when wider than width.
            if (line.length() > 0 && font.stringWidth(joined) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
        }
        // Empty or all-space text gives an empty array.
        if (line.length() > 0) {
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
