package ng.games;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import ng.games.pacman.Game;

/**
 * Entry point: starts the Game loop on its own thread the first time the MIDlet starts.
 */
public class MainMIDlet extends MIDlet {

    public static Display display;

    private Game game;

    protected void startApp() {
        // Fetched on every start, before the game is created.
        display = Display.getDisplay(this);
        // startApp runs again after every pause, so only the first call may create the game and
        // start its thread.
        if (game == null) {
            game = new Game(this);
            new Thread(game).start();
        }
    }

    protected void pauseApp() {
        game.pauseGame();
    }

    /**
     * Game.destroyGame saves scores and settings.
     */
    protected void destroyApp(boolean unconditional) {
        game.destroyGame();
    }

    /**
     * Called by Game when its loop ends.
     */
    public void quitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
