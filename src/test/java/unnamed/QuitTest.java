package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Quit (job 12): the right soft key ends the MIDlet, even while the game is paused. The Exit entry: MainMenuTest. */
public class QuitTest extends GameTestCase {
    @Test
    public static void theQuitKeyEndsTheMidletEvenWhilePaused() {
        waitForScreen(1);
        Game.canvas.hideNotify();
        assertTrue(Game.running);
        Game.canvas.keyPressed(-7);
        assertTrue(destroyed());
    }
}
