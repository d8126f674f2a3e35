package ng.games.pacman.util.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ng.games.pacman.Game;
import ng.games.pacman.io.ResourceManager;
import ng.games.pacman.screen.GameScreen;
import ng.games.pacman.settings.Settings;

/**
 * Very simple MIDlet menu. Supports:
 * - Changeable text align
 * - Subitems
 * - Keyboard support
 */
public class Menu {
    /**
     * Left horizontal text aligment style
     */
        public static final int LEFT_HR_ALIGMENT = 0;
        /**
         * Center horizontal text aligment style
         */
        public static final int CENTER_HR_ALIGMENT = 1;
        /**
         * Game engine reference
         */
        private Game engine;
        /**
         * image for menu background
         */
        private Image backgroundImage;
        /**
         * menu text color
         */
        private int textColor = 0xffffff;
        /**
         * second text color
         */
        private int highlightTextColor = 0xff0000;
        /**
         * upper gap of menu
         */
        private int upBoundGap = 5;
        /**
         * down gap of menu
         */
        private int downBoundGap = 5;
        /**
         * horizontal text alignment
         */
        private int textHrAligment = CENTER_HR_ALIGMENT;
        /**
         * horizontal gap
         */
        private int horizontalGap = 10;
        /**
         * current active menu item
         */
        private int selectedItemIndex;
        /**
         * gap in pixels between two lines of menu
         */
        private int perLineGap = 2;
        /**
         * size of menu font
         */
        private int fontSize = 0;
        /**
         * key presses are accepted while true
         */
        private boolean valid = true;
        /**
         * last pressed key
         */
        private int lastKey = 0;
        /**
         * gap between two column of menu items
         */
        private int horizontalMenuGap = 5;
        /**
         * indices to currently selected sub items
         */
        private int[] subItemsIndices;
        /**
         * menu items
         */
        private String[] items;
        /**
         * menu subitems texts
         */
        private String[][] subItems;
        /**
         * width of the longets menu item in pixels
         */
        private int longestItemWidth;
        /**
         * Resource manager
         */
    private ResourceManager rm = ResourceManager.getInstance();

    /**
     * gets engine
     * @return engine of menu
     */
    public Game getEngine() {
        return engine;
    }

    /**
     * sets engine of menu
     * @param engine
     */
    public void setEngine(Game engine) {
        this.engine = engine;
    }

    /**
     * gets current item index
     * @return int-value
     */
    public int getSelectedItemIndex() {
        return selectedItemIndex;
    }

    /**
     * sets current item index
     * @param selectedItemIndex int-value
     */
    public void setSelectedItemIndex(int selectedItemIndex) {
        // Clamps instead of wrapping: 7 on a 5 item menu becomes 4, and -1 becomes 0.
        if (selectedItemIndex >= items.length) {
            selectedItemIndex = items.length - 1;
        } else if (selectedItemIndex < 0) {
            selectedItemIndex = 0;
        }
        this.selectedItemIndex = selectedItemIndex;
    }

    /**
     * gets gap between menu-items alignments
     * @return gap in pixels
     */
    public int getHorizontalGap() {
        return horizontalGap;
    }

    /**
     * sets Horizontal gap
     * @param horizontalGap gap in pixels
     */
    public void setHorizontalGap(int horizontalGap) {
        this.horizontalGap = horizontalGap;
    }

    /**
     * gets text alignments style (e.g. left, centered)
     * @return int-value
     */
    public int getTextHrAligment() {
        return textHrAligment;
    }

    /**
     * sets horizontal (left, center) aligment of text
     * @param textHrAligment Int-value
     */
    public void setTextHrAligment(int textHrAligment) {
        this.textHrAligment = textHrAligment;
    }

    /**
     * constructor
     * @param items menu items
     * @param subItems sub-items
     * @throws Exception message of error
     */
    public Menu(String[] items, String[][] subItems) throws Exception {
        this.items = items;
        this.subItems = subItems;
        // subItems may be null, but when given it needs one row per item; a row may be empty for
        // plain items.
        if (subItems != null) {
                if (subItems.length != items.length) {
                    throw new Exception("Invalid subitems length");
                }
        }
        subItemsIndices = new int[items.length];
    }

    /**
     * sets selected item
     * @param itemIndex index of item
     * @param subItemIndex sub-item
     */
    public void setSelectedSubItem(int itemIndex, int subItemIndex) {
        // No range check here; paint indexes subItems with this value, so an out of range index
        // fails when drawn.
        this.subItemsIndices[itemIndex] = subItemIndex;
    }

    /**
     * gets selected sub-item
     * @param itemIndex index of item
     * @return int-value [index of sub-item]
     */
    public int getSelectedSubItem(int itemIndex) {
        return this.subItemsIndices[itemIndex];
    }

    /**
     * gets menu background image
     * @return current background image
     */
    public Image getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * sets background image of menu
     * @param backgroundImage image
     */
    public void setBackgroundImage(Image backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    /**
     * gets menu text color
     * @return int-value
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * sets menu text color
     * @param textColor
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * gets second text color of menu
     * @return int-value
     */
    public int getHighlightTextColor() {
        return highlightTextColor;
    }

    /**
     * sets second text color of menu
     * @param highlightTextColor
     */
    public void setHighlightTextColor(int highlightTextColor) {
        this.highlightTextColor = highlightTextColor;
    }

    /**
     * gets upper gap bound
     * @return upper bound
     */
    public int getUpBoundGap() {
        return upBoundGap;
    }

    /**
     * sets upper bound gap
     * @param upBoundGap int-value
     */
    public void setUpBoundGap(int upBoundGap) {
        this.upBoundGap = upBoundGap;
    }

    /**
     * gets bottom bound gap
     * @return bottom bound gap
     */
    public int getDownBoundGap() {
        return downBoundGap;
    }

    /**
     * sets bottom bound gap
     * @param downBoundGap int-value
     */
    public void setDownBoundGap(int downBoundGap) {
        this.downBoundGap = downBoundGap;
    }

    /**
     * gets gap size for line of text
     * @return int-value
     */
    public int getPerLineGap() {
        return perLineGap;
    }

    /**
     * sets u-size gap between lines of text
     * @param perLineGap Integer-value
     */
    public void setPerLineGap(int perLineGap) {
        this.perLineGap = perLineGap;
    }

    /**
     * main paint method
     * @param g application graphics
     */
    public void paint(Graphics g) {

        if (getBackgroundImage() != null) {
            // 64,80 is the centre of the 128x160 screen.
            g.drawImage(getBackgroundImage(), 64, 80, Graphics.HCENTER | Graphics.VCENTER); //draw background
        }
        Font font = Settings.MENU_FONT;
        g.setFont(font); //set font of the menu's text


        // longestItemWidth only ever grows and nothing else reads it.
        for (int i = 0; i < items.length; i++) {
                int width = font.stringWidth(items[i]);              //get requred text image

                if (width > longestItemWidth) {
                    longestItemWidth = width;
                }
        }
        int menuItemHeight = (font.getHeight() + getPerLineGap());                           //get size
        // Rows that fit between the gaps: a 12 pixel font with a 2 pixel gap and gaps 45 and 5
        // gives 110/14 = 7 rows. If the gaps leave less than one row, the page index below divides
        // by zero.
        int menuItemsPerPage = ((Settings.SCREEN_HEIGHT) - getDownBoundGap() - getUpBoundGap()) / menuItemHeight;
                                                                                   //at one time (fit in screen turns)
        int viewingBottomIndex;
        int viewingTopIndex;
        if (menuItemsPerPage < items.length) {                                   //if there are too many
                // Pages in whole blocks: with 7 rows, item 9 shows items 7 to 13.
                viewingTopIndex = getSelectedItemIndex() / menuItemsPerPage * menuItemsPerPage; //get offset of page
        } else {
            viewingTopIndex = 0;
        }
        viewingBottomIndex = viewingTopIndex + menuItemsPerPage - 1;
        if (viewingBottomIndex >= items.length) {
            viewingBottomIndex = items.length - 1;
        }
        // The visible rows are centred vertically on the full screen, so the up and down gaps set
        // the page size only, not the position.
        int y = (Settings.SCREEN_HEIGHT - (viewingBottomIndex - viewingTopIndex + 1) * menuItemHeight) / 2;
        for (int i = viewingTopIndex; i <= viewingBottomIndex; i++) {
                g.setColor(i == getSelectedItemIndex() ? getHighlightTextColor() : getTextColor());
                switch (getTextHrAligment()) {
                    case Menu.LEFT_HR_ALIGMENT: {
                            g.drawString(items[i], getHorizontalGap(),
                                         y, Graphics.TOP | Graphics.LEFT);
                            if (subItems != null && subItems[i].length > 0) {
                                g.drawString(getSubItemText(i),
                                             Settings.SCREEN_WIDTH - getHorizontalGap(),
                                             y, Graphics.TOP | Graphics.RIGHT);

                            }
                            break;
                    }
                    case Menu.CENTER_HR_ALIGMENT: {
                            if (subItems != null && subItems[i].length > 0) {
                                int itemWidth = font.stringWidth(items[i]);
                                int subItemWidth = font.stringWidth(getSubItemText(i));
                                // Centres item, gap and sub-item as one line.
                                int startPos = (Settings.SCREEN_WIDTH - (itemWidth + subItemWidth + getHorizontalMenuGap())) /
                                               2;
                                g.drawString(items[i], startPos, y, Graphics.TOP |
                                             Graphics.LEFT);
                                g.drawString(getSubItemText(i),
                                             startPos + itemWidth +
                                             getHorizontalMenuGap(), y,
                                             Graphics.TOP | Graphics.LEFT);

                            } else {
                                // 64 is half of the 128 pixel screen width.
                                g.drawString(items[i], 64,
                                             y, Graphics.TOP | Graphics.HCENTER);

                            }
                            break;
                    }
                }

                y += menuItemHeight;
        }
    }

    private String getSubItemText(int i) {
            return this.subItems[i][getSelectedSubItem(i)];
    }

    /**
     * gets gap between two colomn of menu items
     * @return Int-value
     */
    public int getHorizontalMenuGap() {

        return horizontalMenuGap;
    }

    /**
     * sets horizontal gap
     * @param horizontalMenuGap int-value
     */
    public void setHorizontalMenuGap(int horizontalMenuGap) {

        this.horizontalMenuGap = horizontalMenuGap;
    }

    /**
     * main logic method
     */
    public void updateLogic() {
        processUserActions();         //keyboard processing
    }

    /**
     * Handles at most one key per logic tick and then clears it, so key presses between ticks keep
     * only the latest.
     */
    private void processUserActions() {
        if (lastKey != 0) {
                switch (GameScreen.getGMAction(lastKey)) {
                    case Canvas.UP: {
                            scrollItemIndex(-1);
                            break;
                    }
                    case Canvas.LEFT: {
                            scrollSubItemIndex(-1);
                            break;
                    }
                    case Canvas.RIGHT: {
                            scrollSubItemIndex(1);
                            break;
                    }
                    case Canvas.DOWN: {
                            scrollItemIndex(1);
                            break;
                    }
                    case Canvas.FIRE: {
                            menuFired();
                            break;
                    }
                }
        }
        lastKey = 0;
    }

    public void menuFired() {

        // Fire on an item with choices cycles its choice; only items without choices reach the
        // engine.
        if (subItems != null && subItems[selectedItemIndex].length > 0) {
            scrollSubItemIndex(1);
        } else if (engine != null) {
            engine.menuItemSelected(getSelectedItemIndex());
        }
    }

    /**
     * Wraps in both directions: on 3 choices, +1 from 2 gives 0 and -1 from 0 gives 2. Assumes a
     * step size no larger than the row length.
     */
    private void scrollSubItemIndex(int i) {
        if (subItems != null && subItems[selectedItemIndex] != null) {
                if (subItems[selectedItemIndex].length > 0) {
                    subItemsIndices[selectedItemIndex] += i;
                    if (subItemsIndices[selectedItemIndex] >= subItems[selectedItemIndex].length) {
                            subItemsIndices[selectedItemIndex] %= subItems[selectedItemIndex].length;
                    }
                    if (subItemsIndices[selectedItemIndex] < 0) {
                        subItemsIndices[selectedItemIndex] = (subItems[selectedItemIndex].length) +
                                                             subItemsIndices[selectedItemIndex];
                    }
                }
        }
    }

    /**
     * Wraps like the choices: DOWN from the last item goes to the first.
     */
    private void scrollItemIndex(int i) {

        selectedItemIndex += i;
        if (selectedItemIndex >= items.length) {
            selectedItemIndex %= items.length;
        }
        if (selectedItemIndex < 0) {
            selectedItemIndex = (items.length) + selectedItemIndex;
        }
    }

    /**
     * Only stores the key; action waits until updateLogic, so menu changes happen on the logic
     * tick.
     */
    public void keyPressed(int keyCode) {
        if (valid) {
            lastKey = keyCode;
        }
    }
}
