/*
 * Sets the locale, sound, reached level, difficulty and a hiscore, then quits through the menu.
 * MIDletRunner starts the MIDlet again and runs checkRestored, which expects each value back.
 */
package ng.games.pacman;

import static ng.games.pacman.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import ng.games.MIDletRunner;
import ng.games.pacman.io.ResourceManager;
import ng.games.pacman.media.GameEffects;
import ng.games.pacman.scores.ScoresHandler;

@RunWith(MIDletRunner.class)
public class RestartTest {

    @Test
    public void exitSavesWhatTheNextStartRestores() throws Throwable {
        waitForState(Game.STATE_MAIN_MENU);
        ResourceManager.getInstance().setLocale(1);
        // The sound flag and reached level are set by name on Game.
        setField(Game.getInstance(), "isSoundOn", Boolean.FALSE);
        setField(Game.getInstance(), "reachedLevel", Integer.valueOf(2));
        GameManager.getInstance().setDifficulty(2);
        ScoresHandler.getInstance().addToHiscores("SAVED", 20000000);
        // Quitting through the menu is the step that must save everything set above.
        choose("mainMenu", Game.MAIN_MENU_QUIT);
        MIDletRunner.restartAndRun(RestartTest.class.getName(), "checkRestored");
    }

    /**
     * Runs in the MIDlet started again.
     */
    public static void checkRestored() throws Exception {
        waitForState(Game.STATE_MAIN_MENU);
        assertEquals(1, ResourceManager.getInstance().getLocale());
        // The menu label must come from the restored locale.
        assertEquals(ResourceManager.getInstance().getStringResource(0),
                     ((String[]) field(menu("mainMenu"), "items"))[Game.MAIN_MENU_NEW_GAME]);
        assertFalse(GameEffects.getInstance().isSoundOn());
        assertEquals(Integer.valueOf(2), field(Game.getInstance(), "reachedLevel"));
        assertEquals(2, GameManager.getInstance().getDifficulty());
        assertEquals("SAVED", ScoresHandler.getInstance().getPlayerAt(0));
        assertEquals(20000000, ScoresHandler.getInstance().getScoreAt(0));
    }
}
