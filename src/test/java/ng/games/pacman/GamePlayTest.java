/*
 * Plays the running game through real key presses and checks what it does by reading Game's and
 * GameManager's state. MIDletRunner loads this class through the MIDlet's class loader, so the two
 * singletons below are the ones the game itself uses. Each test starts at the main menu and goes
 * back there before it ends, because the next test's setup waits for that state.
 */
package ng.games.pacman;

import static ng.games.pacman.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import ng.games.MIDletRunner;
import ng.games.pacman.levels.Level;
import ng.games.pacman.scores.ScoresHandler;
import ng.games.pacman.settings.Settings;
import ng.games.pacman.util.menu.Menu;

@RunWith(MIDletRunner.class)
public class GamePlayTest {

    /**
     * These instances are shared with every test, so any field one test changes stays changed for
     * the next.
     */
    private final Game game = Game.getInstance();

    private final GameManager manager = GameManager.getInstance();

    @Before
    public void atMainMenu() throws Exception {
        waitForState(Game.STATE_MAIN_MENU);
        // Difficulty row 0 is set again before each test, since the game-over test switches to row
        // 2.
        manager.setDifficulty(0);
    }

    /**
     * Starts a level through the main menu and the level menu.
     */
    private void newGame(int level) throws Exception {
        choose("mainMenu", Game.MAIN_MENU_NEW_GAME);
        choose("selectLevelMenu", level);
        assertEquals(Game.STATE_GAME_IN_PROCESS, state());
        assertEquals(level, manager.getLevel());
    }

    private void leaveToMainMenu() throws Exception {
        press(LEFT_SOFT);
        choose("pauseMenu", 2);
        assertEquals(Game.STATE_MAIN_MENU, state());
    }

    /**
     * This gives up silently after five seconds; the caller's own assert reports a score that
     * never came.
     */
    private void waitForScore(int score) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (manager.getScore() < score && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void levelMenuOffersTheReachedLevelsWithTheHighestSelected() throws Exception {
        // With level index 2 reached, the menu should list three levels, 0 to 2, with the last one
        // selected; UP then selects index 1.
        setField(game, "reachedLevel", Integer.valueOf(2));
        choose("mainMenu", Game.MAIN_MENU_NEW_GAME);
        assertEquals(Game.STATE_SELECT_LEVEL_MENU, state());
        Menu levels = menu("selectLevelMenu");
        assertEquals(3, ((String[]) field(levels, "items")).length);
        assertEquals(2, levels.getSelectedItemIndex());
        press(UP, FIRE);
        assertEquals(Game.STATE_GAME_IN_PROCESS, state());
        assertEquals(1, manager.getLevel());
        assertEquals(0, manager.getScore());
        leaveToMainMenu();
    }

    @Test
    public void arrowsSteerThePlayerThatEatsUntilAWallStopsIt() throws Exception {
        newGame(0);
        press(RIGHT);
        waitForScore(Settings.FOOD_SCORE + Settings.ADDITIONAL_BONUS_SCORE);
        // The extra half second checks that no more score arrives, meaning the player has stopped.
        Thread.sleep(500);
        assertEquals(Settings.FOOD_SCORE + Settings.ADDITIONAL_BONUS_SCORE, manager.getScore());
        assertEquals(Game.STATE_GAME_IN_PROCESS, state());
        leaveToMainMenu();
    }

    @Test
    public void softKeysPauseAndThePauseMenuLeadsOnAndBack() throws Exception {
        newGame(0);
        press(LEFT_SOFT);
        assertEquals(PAUSE_MENU, state());
        choose("pauseMenu", 1);
        assertEquals(SETTINGS_AFTER_PAUSE, state());
        press(RIGHT_SOFT);
        assertEquals(PAUSE_MENU, state());
        choose("pauseMenu", 0);
        assertEquals(Game.STATE_GAME_IN_PROCESS, state());
        press(RIGHT_SOFT);
        assertEquals(PAUSE_MENU, state());
        press(RIGHT_SOFT);
        assertEquals(Game.STATE_GAME_IN_PROCESS, state());
        leaveToMainMenu();
    }

    /**
     * On rules.pak, level 1 is cleared by going right and level 2's monster ends the game.
     */
    @Test
    public void gameOverAsksForANameOnlyForATopTenScore() throws Exception {
        // The finally block reloads the default pack so that later tests play the usual levels.
        Level.loadLevelPack("rules.pak");
        try {
            manager.setDifficulty(2);
            // Starting from 0 lets the check below see clearing level 1 raise it to 1.
            setField(game, "reachedLevel", Integer.valueOf(0));
            // Six zero indices start the name as AAAAAA. The test expects DOWN to make the first
            // letter B, RIGHT to move on, UP to wrap the second letter round to Z, and LEFT_SOFT
            // to save, giving BZAAAA.
            setField(game, "userNameIndices", new int[6]);
            ScoresHandler table = ScoresHandler.getInstance();
            int count = table.getRecordsCount();

            newGame(0);
            press(RIGHT);
            waitForState(Game.STATE_ENTER_NAME);
            assertEquals(Integer.valueOf(1), field(game, "reachedLevel"));
            press(DOWN, RIGHT, UP, LEFT_SOFT);
            assertEquals(Game.STATE_SCOREBOARD, state());
            assertEquals(count + 1, table.getRecordsCount());
            int saved = 0;
            while (!table.getPlayerAt(saved).equals("BZAAAA")) {
                saved++;
            }
            assertEquals(2 * Settings.FOOD_SCORE + Settings.ADDITIONAL_BONUS_SCORE, table.getScoreAt(saved));
            // This leaves the scoreboard, so the next game can start from the main menu.
            press(RIGHT_SOFT);

            newGame(0);
            press(RIGHT);
            waitForState(Game.STATE_ENTER_NAME);
            // Skipping name entry with RIGHT_SOFT must add no record.
            press(RIGHT_SOFT);
            assertEquals(Game.STATE_MAIN_MENU, state());
            assertEquals(count + 1, table.getRecordsCount());

            // Filling every place with a higher score keeps this run out of the top ten, so game
            // over should go straight to the main menu.
            for (int i = 0; i < Settings.SCORE_BOARD_SIZE; i++) {
                table.addToHiscores("BEST", 1000000);
            }
            newGame(0);
            press(RIGHT);
            waitForState(Game.STATE_MAIN_MENU);
        } finally {
            Level.loadLevelPack(Settings.LEVEL_FILE_NAME);
        }
    }
}
