package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Start (job 1): the six screens and the layout are built, the title's splash ignores fire, then the language list shows. */
public class StartTest extends GameTestCase {
    static {
        // The sensor API is there, but no accelerometer.
        System.setProperty("microedition.sensor.version", "1.0");
    }

    @Test
    public static void startBuildsTheSixScreensAndShowsTheTitleAfterItsSplash() {
        waitForScreen(1);
        String[] slots = { "Main.GameScreen", "Main.TitleScreen", "Main.RaceCanvas", "Main.MenuScreen",
                "Main.GameScene", "Main.RankingScreen" };
        for (int i = 0; i < slots.length; i++) {
            assertEquals(slots[i], Game.screens[i].getClass().getName());
        }
        assertEquals(61455, Game.screenType);
        assertEquals("/data/interface/res320x240/", Main.AppRoot.interfacePath);
        assertFalse("no accelerometer, no tilt", Game.sensorsAvailable);
        press(-5);
        assertEquals(0, number(Game.screens[1], "state2"));
        passSplash();
        assertEquals(1, number(Game.screens[1], "state2"));
        assertFalse(Game.optionsLoaded);
    }
}
