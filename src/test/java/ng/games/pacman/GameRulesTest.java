/*
 * Each rule test starts a game on one rules.pak level, steers with keyPressed and then advances
 * the logic with play, a loop of updateLogic calls that stops on time, game end, a level change or
 * lost lives. Score, level and lives come from the manager's getters, and some positions are read
 * from its fields by name. The setup and teardown swap level packs around every test. The last
 * test checks the hiscore table on its own instance and does not play.
 */
package ng.games.pacman;

import static ng.games.pacman.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Constructor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import ng.games.MIDletRunner;
import ng.games.pacman.levels.Level;
import ng.games.pacman.scores.ScoresHandler;
import ng.games.pacman.settings.Settings;

/**
 * The rules of the play, on the small levels of rules.pak: 0 a corridor of food, a watch and
 * food; 1 a monster at the end of a corridor; 2 a corner with food behind a wall; 3 one food.
 * The play is driven from here while the game itself stays on the main menu.
 */
@RunWith(MIDletRunner.class)
public class GameRulesTest {

    /**
     * The same singleton serves every test, so each test begins with startGame on the level it
     * needs.
     */
    private final GameManager manager = GameManager.getInstance();

    @Before
    public void loadRulesLevels() throws Exception {
        // The level pack and difficulty are changed only once the game sits at the main menu.
        waitForState(Game.STATE_MAIN_MENU);
        Level.loadLevelPack("rules.pak");
        manager.setDifficulty(2);
    }

    @After
    public void loadGameLevels() throws Exception {
        // Puts the game's own levels back, so runs after this class see the normal pack.
        Level.loadLevelPack(Settings.LEVEL_FILE_NAME);
    }

    /**
     * Plays by the clock for a time, or until the game is finished, the level changes or the
     * lives fall below a count.
     */
    private void play(long millis, int livesAbove) throws Exception {
        // The starting level is kept so that the loop ends as soon as the level advances.
        int level = manager.getLevel();
        long end = System.currentTimeMillis() + millis;
        // Any one of four conditions ends the loop; for example, play(3000, START_PLAYER_LIFES -
        // 1) returns as soon as one life is lost.
        while (System.currentTimeMillis() < end && !manager.isGameFinished() && manager.getLevel() == level
                && lives() > livesAbove) {
            manager.updateLogic();
            // Lets clock time pass between updates.
            Thread.sleep(5);
        }
    }

    private int lives() throws Exception {
        return ((Integer) field(manager, "lives")).intValue();
    }

    private int playerPosition(String axis) throws Exception {
        // The axis "X" or "Y" picks the playerX or playerY field.
        return ((Integer) field(manager, "player" + axis)).intValue();
    }

    @Test
    public void foodAndBonusesScoreAndTheLastFoodMovesOnWithScoreAndLives() throws Exception {
        // On level 0, one RIGHT press eats both foods and the watch, so the score is two foods
        // plus the bonus, and the last food moves the game on to level 1 with no life lost.
        manager.startGame(0);
        manager.keyPressed(RIGHT);
        play(3000, 0);
        assertEquals(1, manager.getLevel());
        assertEquals(2 * Settings.FOOD_SCORE + Settings.ADDITIONAL_BONUS_SCORE, manager.getScore());
        assertEquals(Settings.START_PLAYER_LIFES, lives());
        assertFalse(manager.isGameFinished());
    }

    @Test
    public void completingTheLastLevelFinishesTheGameThere() throws Exception {
        // On the last level, eating its one food ends the game without moving the level past 3.
        manager.startGame(3);
        manager.keyPressed(RIGHT);
        play(3000, 0);
        assertTrue(manager.isGameFinished());
        assertEquals(3, manager.getLevel());
        assertEquals(Settings.FOOD_SCORE, manager.getScore());
    }

    @Test
    public void wallsStopThePlayerAndAChosenTurnIsTakenWhereTheWayIsFree() throws Exception {
        manager.startGame(2);
        // UP is blocked by the wall, so the player keeps y 16; the later RIGHT and DOWN presses
        // lead round the corner to four foods and the point 48,48.
        manager.keyPressed(UP);
        play(300, 0);
        assertEquals(16, playerPosition("Y"));
        manager.keyPressed(RIGHT);
        play(100, 0);
        manager.keyPressed(DOWN);
        play(2000, 0);
        assertEquals(4 * Settings.FOOD_SCORE, manager.getScore());
        assertEquals(48, playerPosition("X"));
        assertEquals(48, playerPosition("Y"));
        assertFalse(manager.isGameFinished());
    }

    @Test
    public void aMonsterTouchCostsALifeAndTheLastLifeEndsTheGame() throws Exception {
        manager.startGame(1);
        // Stops as soon as one life has gone; the player is then at x 16 and the first monster at
        // x 64.
        play(3000, Settings.START_PLAYER_LIFES - 1);
        assertEquals(Settings.START_PLAYER_LIFES - 1, lives());
        assertEquals(16, playerPosition("X"));
        assertEquals(64, ((int[]) field(manager, "monstersX"))[0]);
        assertFalse(manager.isGameFinished());
        // Playing on lets the monster take the remaining lives until the game finishes with none.
        play(8000, 0);
        assertTrue(manager.isGameFinished());
        assertEquals(0, lives());
    }

    @Test
    public void timeSpentPausedMovesNothing() throws Exception {
        manager.startGame(0);
        manager.keyPressed(RIGHT);
        // The 500 ms spent paused, and the update made during it, must not move the player from x
        // 16.
        manager.pause();
        Thread.sleep(500);
        manager.updateLogic();
        manager.resume();
        manager.updateLogic();
        assertEquals(16, playerPosition("X"));
    }

    @Test
    public void topTenKeepsTheBestTenInOrderWithTiesBehind() throws Exception {
        Constructor<ScoresHandler> create = ScoresHandler.class.getDeclaredConstructor();
        // The constructor is not reachable by a plain call, so reflection builds a table apart
        // from the game's singleton.
        create.setAccessible(true);
        ScoresHandler table = create.newInstance();
        int base = 100000000;
        int[] scores = {5, 9, 1, 7, 9, 3, 8, 2, 6, 4, 0};
        for (int i = 0; i < scores.length; i++) {
            // Eleven scores go into a ten-entry table; the lowest, base + 0, is dropped.
            table.addToHiscores("P" + i, base + scores[i]);
        }
        assertEquals(10, table.getRecordsCount());
        // The two 9s keep their insertion order, so P1 comes before P4.
        String[] players = {"P1", "P4", "P6", "P3", "P8", "P0", "P9", "P5", "P7", "P2"};
        int[] kept = {9, 9, 8, 7, 6, 5, 4, 3, 2, 1};
        for (int i = 0; i < players.length; i++) {
            assertEquals(players[i], table.getPlayerAt(i));
            assertEquals(base + kept[i], table.getScoreAt(i));
        }
        // base + 1 equals the lowest kept score and does not qualify, while base + 2 beats it.
        assertFalse(table.checkForHiscore(base + 1));
        assertTrue(table.checkForHiscore(base + 2));
    }
}
