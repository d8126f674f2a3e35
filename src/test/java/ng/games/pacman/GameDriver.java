package ng.games.pacman;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import ng.games.MIDletRunner;
import ng.games.pacman.util.menu.Menu;

/**
 * Plays the running game as a player would and reads what it shows from Game's state.
 */
final class GameDriver {
    /**
     * Key codes handed to the emulator for the arrows, fire and the two soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Game's private states. */
    static final int PAUSE_MENU = 8, SETTINGS_AFTER_PAUSE = 9, HELP = 10, CREDITS = 11;

    private GameDriver() {
    }

    /**
     * Presses keys in turn. After each, waits for two paints of the game loop (a second at most
     * each, as a quit ends the loop), so that a whole logic tick has run on the key however slow
     * the machine is.
     */
    static void press(int... keyCodes) throws InterruptedException {
        Game game = Game.getInstance();
        for (int keyCode : keyCodes) {
            MIDletRunner.press(keyCode);
            for (int paints = 0; paints < 2; paints++) {
                // The flag is cleared before waiting, so only a paint made after the key counts.
                game.setRepainted(false);
                long end = System.currentTimeMillis() + 1000;
                while (!game.isRepainted() && System.currentTimeMillis() < end) {
                    Thread.sleep(5);
                }
            }
        }
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the owner's own class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    static int state() throws Exception {
        return ((Integer) field(Game.getInstance(), "gameState")).intValue();
    }

    static Menu menu(String name) throws Exception {
        return (Menu) field(Game.getInstance(), name);
    }

    static void waitForState(int expected) throws Exception {
        // Gives up after 10 seconds and lets the assertion report the state reached.
        long end = System.currentTimeMillis() + 10000;
        while (state() != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(expected, state());
    }

    /**
     * Moves a menu's selection down to an item and fires it.
     */
    static void choose(String menuName, int item) throws Exception {
        // Presses DOWN only, so the item must be reachable by moving down.
        while (menu(menuName).getSelectedItemIndex() != item) {
            press(DOWN);
        }
        press(FIRE);
    }
}
