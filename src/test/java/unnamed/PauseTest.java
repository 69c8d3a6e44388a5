package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Pause and resume (job 11): hidden, the game waits for 5 or fire and goes on where it was. */
public class PauseTest extends GameTestCase {
    static void waitForResume() {
        for (int i = 0; i < 100 && Game.running; i++) {
            sleep(20);
        }
        assertFalse(Game.running);
    }

    @Test
    public static void hidingPausesUntilFiveOrFireAndTheGameGoesOnWhereItWas() {
        // Hidden while the game is still being built: the start goes on to the title.
        Game.canvas.hideNotify();
        passSplash();
        press(-2);
        Game.canvas.hideNotify();
        assertTrue(Game.running);
        // Up and Back (which leaves the game from the title) are ignored while paused.
        press(-1);
        press(42);
        assertTrue(Game.running);
        press(53);
        waitForResume();
        // Fire picks the language that was highlighted before the pause.
        press(-5);
        assertEquals(1, Game.language);
        press(-5);
        waitForScreen(0);
        // A race hidden while running (the tutorial from Help) stays paused on its own menu after the resume.
        press(-2);
        press(-2);
        press(-5);
        press(-5);
        waitForScreen(2);
        assertFalse(flag(race(), "paused"));
        Game.canvas.hideNotify();
        press(-5);
        waitForResume();
        assertEquals(2, screen());
        assertTrue(flag(race(), "paused"));
    }
}
