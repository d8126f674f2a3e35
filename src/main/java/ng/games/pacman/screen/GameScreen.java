/*
 * Full-screen Nokia canvas kept as one lazily created instance. It sends soft keys -6 and -7 to a
 * stored positive or negative Command through the registered listener, and passes every other key
 * to the attached Game. paint clears the screen to black and lets the game draw. While buttons are
 * shown, it then overlays the confirm and decline icons in the bottom corners for whichever
 * commands are set. Hiding the canvas pauses the game, so setGame must be called before the screen
 * can be hidden.
 */
package ng.games.pacman.screen;

import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ng.games.pacman.Game;
import ng.games.pacman.io.ResourceManager;
import ng.games.pacman.settings.Settings;

/**
 * Main game screen.
 */
public class GameScreen extends FullCanvas {
        /**
         * command list
         */
        private Vector commands = new Vector();
        /**
         * listener receiving command actions
         */
        private CommandListener commandListener;
        /**
         * game receiving key presses and painting
         */
        private Game game;
        /**
         * singleton instance
         */
            private static GameScreen instance = null;
            /**
             * positive command
             */
        private Command positiveCommand;
        /**
         * negative command
         */
        private Command negativeCommand;
        /**
         * confirm icon
         */
        private Image confirmImage;
        /**
         * decline icon
         */
        private Image declineImage;
        /**
         * whether command buttons are drawn
         */
        private boolean buttonsVisible = false;

    /**
     * Soft keys are checked first, so -6 and -7 never reach Game.keyPressed, even when no command
     * is stored for them.
     */
    protected void keyPressed(int keyCode) {
        if (keyCode == -6) {
            fireCommandAction(positiveCommand);
        } else if (keyCode == -7) {
            fireCommandAction(negativeCommand);
        } else {
            game.keyPressed(keyCode);
        }
    }

    /**
     * When the command slot is empty or no listener is set, the press is silently dropped.
     */
    private final void fireCommandAction(Command comm) {
        if (comm != null && commandListener != null) {
            commandListener.commandAction(comm, this);
        }
    }

    public void setCommandListener(CommandListener ci) {
        this.commandListener = ci;
    }

    /**
     * There are only two slots. An OK command becomes the positive one, and any other type, BACK
     * included, replaces the negative one, so a second non-OK command overwrites the first.
     */
    public void addCommand(Command comm) {
        int commandType = comm.getCommandType();
        if (commandType == Command.OK) {
            positiveCommand = comm;
        } else if (commandType == Command.BACK) {
            negativeCommand = comm;
        } else {
            negativeCommand = comm;
        }
    }

    /**
     * Matches by reference, so a command not currently held leaves both slots unchanged.
     */
    public void removeCommand(Command comm) {
        if (positiveCommand != null && positiveCommand
                                          == comm) {
            positiveCommand = null;
        } else if (negativeCommand
                       != null && negativeCommand == comm) {
            negativeCommand = null;
        }
    }

    /**
     * The order matters: the black fill erases the previous frame, the game draws next, and the
     * icons go on top. On the 128x160 screen with BUTTONS_OFFSET 4, confirm is anchored
     * bottom-left at (4, 156) and decline bottom-right at (124, 156).
     */
    public void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, Settings.SCREEN_WIDTH, Settings.SCREEN_HEIGHT);
        if (game != null) {
            game.paint(g);
        }
        if (buttonsVisible) {
            if (positiveCommand != null) {
                g.drawImage(confirmImage, Settings.BUTTONS_OFFSET, Settings.SCREEN_HEIGHT - Settings.BUTTONS_OFFSET,
                            Graphics.LEFT | Graphics.BOTTOM);
            }
            if (negativeCommand != null) {
                g.drawImage(declineImage, Settings.SCREEN_WIDTH - Settings.BUTTONS_OFFSET, Settings.SCREEN_HEIGHT - Settings.BUTTONS_OFFSET,
                            Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
    }

    public void setGame(Game game) {
        this.game = game;
    }

    /**
     * The instance is created on the first call and reused by later calls, including those from
     * getGMAction.
     */
    public static GameScreen getInstance() {
        if (instance == null) {
                instance = new GameScreen();
        }
        return instance;
    }

    private GameScreen() {
        super();
    }

    /**
     * Static shortcut that lets other classes turn a key code into a Canvas game action without
     * holding the canvas; it creates the instance if needed.
     */
    public static int getGMAction(int keycode) {
        return getInstance().getGameAction(keycode);
    }

    /**
     * shows buttons
     */
    public void showButtons() {
        // Both icons are fetched from ResourceManager once and kept for every later call and
        // repaint.
        if (confirmImage == null) {
            confirmImage = ResourceManager.getInstance().getImage(Settings.CONFIRM_IMAGE);
        }
        if (declineImage == null) {
            declineImage = ResourceManager.getInstance().getImage(Settings.DECLINE_IMAGE);
        }
        buttonsVisible = true;
    }

    /**
     * hides buttons
     */
    public void hideButtons() {
        buttonsVisible = false;
    }

    protected void hideNotify() {
            game.pauseGame();
        super.hideNotify();
    }
}
