/*
 * Drives the menu screens through key presses and the choose helper, then checks the game state
 * and fields read by name. Every test starts from the main menu and leaves by returning to it, so
 * the next test finds the same screen. The tests cover loading, wrap-around and selection,
 * scrolling of the text screens, and how settings are kept or dropped.
 */
package ng.games.pacman;

import static ng.games.pacman.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import ng.games.MIDletRunner;
import ng.games.pacman.io.ResourceManager;
import ng.games.pacman.media.GameEffects;
import ng.games.pacman.media.UniversalSound;
import ng.games.pacman.settings.Settings;
import ng.games.pacman.util.Increaser;
import ng.games.pacman.util.menu.Menu;

@RunWith(MIDletRunner.class)
public class MenuScreensTest {

    private final Game game = Game.getInstance();

    private final ResourceManager rm = ResourceManager.getInstance();

    @Before
    public void atMainMenu() throws Exception {
        waitForState(Game.STATE_MAIN_MENU);
    }

    @Test
    public void startLoadsEverythingAndShowsTheMainMenu() throws Exception {
        // A progress of 30 marks a finished load, the splash image has been dropped, and the first
        // menu item uses string resource 0.
        assertEquals(30, game.loadingProgress);
        assertNull(field(game, "splashImage"));
        assertEquals(rm.getStringResource(0), ((String[]) field(menu("mainMenu"), "items"))[Game.MAIN_MENU_NEW_GAME]);
    }

    @Test
    public void mainMenuWrapsAndSelectsWithFireOrTheLeftSoftKey() throws Exception {
        Menu mainMenu = menu("mainMenu");
        // Moves to New Game from whichever item was left selected, so UP from there wraps to Quit.
        while (mainMenu.getSelectedItemIndex() != Game.MAIN_MENU_NEW_GAME) {
            press(DOWN);
        }
        press(UP);
        assertEquals(Game.MAIN_MENU_QUIT, mainMenu.getSelectedItemIndex());
        // From Quit, two DOWN presses wrap past New Game to Settings.
        press(DOWN, DOWN, FIRE);
        assertEquals(Game.STATE_SETTINGS_MENU, state());
        press(RIGHT_SOFT, DOWN, LEFT_SOFT);
        assertEquals(Game.STATE_SCOREBOARD, state());
        // Goes back so the next test starts at the main menu.
        press(RIGHT_SOFT);
    }

    @Test
    public void topTenHelpAndCreditsScrollAndGoBack() throws Exception {
        // Each pair holds a main menu item and the state it must open; HELP and CREDITS come from
        // GameDriver.
        int[][] screens = {{Game.MAIN_MENU_TOP, Game.STATE_SCOREBOARD}, {Game.MAIN_MENU_HELP, HELP},
                {Game.MAIN_MENU_CREDITS, CREDITS}};
        for (int i = 0; i < screens.length; i++) {
            choose("mainMenu", screens[i][0]);
            assertEquals(screens[i][1], state());
            Increaser scroll = (Increaser) field(game, "windowPositionIncreaser");
            int start = scroll.getValue();
            Thread.sleep(600);
            // The scroll position must grow on its own during the 600 ms wait.
            assertTrue(scroll.getValue() > start);
            if (screens[i][1] != Game.STATE_SCOREBOARD) {
                String[] lines = (String[]) field(game, "lines");
                // Help and credits text must wrap into several lines, each at most 118 pixels wide
                // in the default font.
                assertTrue(lines.length > 1);
                for (int j = 0; j < lines.length; j++) {
                    assertTrue(Settings.DEFAULT_FONT.stringWidth(lines[j]) <= 118);
                }
            }
            // The left soft key does nothing on these screens, and the right soft key goes back.
            press(LEFT_SOFT);
            assertEquals(screens[i][1], state());
            press(RIGHT_SOFT);
            assertEquals(Game.STATE_MAIN_MENU, state());
        }
    }

    @Test
    public void settingsApplyOnReturnAndAreDiscardedByTheRightSoftKey() throws Exception {
        GameEffects effects = GameEffects.getInstance();
        UniversalSound music = (UniversalSound) field(effects, "titleSound");
        // The starting values are kept so that each change can be checked relative to them.
        int locale = rm.getLocale();
        boolean soundOn = effects.isSoundOn();
        int difficulty = GameManager.getInstance().getDifficulty();
        String newGame = rm.getStringResource(0);

        choose("mainMenu", Game.MAIN_MENU_SETTINGS);
        Menu settings = menu("settingsMenu");
        // Sub-item 1 must open showing the current locale.
        assertEquals(locale, settings.getSelectedSubItem(1));
        choose("settingsMenu", 1);
        choose("settingsMenu", 2);
        while (settings.getSelectedItemIndex() != 3) {
            press(DOWN);
        }
        // RIGHT on item 3 steps the difficulty, which wraps modulo 3; for example, 2 becomes 0.
        press(RIGHT);
        // Item 0 confirms, and only then do the new settings take effect.
        choose("settingsMenu", 0);

        assertEquals(Game.STATE_MAIN_MENU, state());
        assertEquals(1 - locale, rm.getLocale());
        assertFalse(newGame.equals(rm.getStringResource(0)));
        // The main menu is rebuilt with the strings of the new locale.
        assertEquals(rm.getStringResource(0), ((String[]) field(menu("mainMenu"), "items"))[0]);
        assertEquals(!soundOn, effects.isSoundOn());
        assertEquals(!soundOn, music.isPlaying());
        assertEquals((difficulty + 1) % 3, GameManager.getInstance().getDifficulty());

        choose("mainMenu", Game.MAIN_MENU_SETTINGS);
        choose("settingsMenu", 1);
        choose("settingsMenu", 2);
        // The same two changes made again are dropped by the right soft key, so the locale and
        // sound keep their values from the first round.
        press(RIGHT_SOFT);
        assertEquals(Game.STATE_MAIN_MENU, state());
        assertEquals(1 - locale, rm.getLocale());
        assertEquals(!soundOn, effects.isSoundOn());
    }
}
