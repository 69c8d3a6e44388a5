package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Assert;

/**
 * Starts the game in MicroEmulator (headless, in this JVM, records in memory) and runs each check,
 * a static method of the test class, inside the game's class loader, so the check sees the game's
 * statics and resources. MicroEmulator runs one MIDlet per JVM; surefire forks one JVM per test
 * class, so each test class starts the game afresh.
 */
public abstract class GameTestCase {
    private static ClassLoader gameLoader;

    protected final void inGame(String check) throws Throwable {
        if (gameLoader == null) {
            org.microemu.app.Headless.main(new String[] { "--logCallLocation", "false",
                    "--resizableDevice", "240", "320", "Main.MainMIDlet", "--propertiesjad", "game.jad" });
            gameLoader = org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
        Method method = gameLoader.loadClass(getClass().getName()).getDeclaredMethod(check);
        method.setAccessible(true);
        try {
            method.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    // The helpers below run inside the game.

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /** Presses and releases a key on the game's canvas and waits until the game has handled both. */
    static void press(int keyCode) {
        Game.canvas.keyPressed(keyCode);
        waitForQueue("pressCount");
        Game.canvas.keyReleased(keyCode);
        waitForQueue("releaseCount");
    }

    private static void waitForQueue(String counter) {
        try {
            Field count = InputHandler.class.getDeclaredField(counter);
            count.setAccessible(true);
            long end = System.currentTimeMillis() + 5000;
            while (((Integer) count.get(Game.inputHandler)).intValue() > 0 && System.currentTimeMillis() < end) {
                sleep(5);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The slot of the current screen in Game.screens, or -1. */
    static int screen() {
        if (Game.inputHandler == null || Game.screens == null) {
            return -1;
        }
        TimedInput current = Game.inputHandler.getCurrentScreen();
        for (int i = 0; i < Game.screens.length; i++) {
            if (current != null && Game.screens[i] == current) {
                return i;
            }
        }
        return -1;
    }

    /** True when the input handler runs a loaded screen (it takes keys only then). */
    static boolean active() {
        try {
            Field state = InputHandler.class.getDeclaredField("state");
            state.setAccessible(true);
            return ((Short) state.get(Game.inputHandler)).shortValue() == 0;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the screen in the given slot is loaded and running. */
    static void waitForScreen(int slot) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (screen() == slot && active()) {
                sleep(100);
                return;
            }
            sleep(20);
        }
        Assert.fail("screen " + slot + " not reached; current screen " + screen());
    }
}
