package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class QuitTest extends GameTestCase {
    @Test
    public void theQuitKeyEndsTheMidletEvenWhilePaused() throws Throwable {
        inGame("quit");
    }

    static void quit() throws Exception {
        waitForScreen(1);
        Game.canvas.hideNotify();
        assertTrue(Game.running);
        Game.canvas.keyPressed(-7);
        // MicroEmulator's MIDlet records notifyDestroyed here (the window's start passes --quit,
        // which then ends the JVM).
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(Game.midlet));
    }
}
