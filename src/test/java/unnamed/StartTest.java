package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;

public class StartTest extends GameTestCase {
    @Test
    public void startBuildsTheSixScreensAndShowsTheTitleAfterItsSplash() throws Throwable {
        inGame("start");
    }

    static void start() throws Exception {
        waitForScreen(1);
        String[] slots = { "Main.GameScreen", "Main.TitleScreen", "Main.RaceCanvas", "Main.MenuScreen",
                "Main.GameScene", "Main.RankingScreen" };
        for (int i = 0; i < slots.length; i++) {
            assertEquals(slots[i], Game.screens[i].getClass().getName());
        }
        assertEquals(61455, Game.screenType);
        assertEquals("/data/interface/res320x240/", Main.AppRoot.interfacePath);
        // Fire during the splash does nothing; after it the language list shows.
        press(-5);
        Field title = Game.screens[1].getClass().getDeclaredField("state2");
        title.setAccessible(true);
        assertEquals(0, title.getInt(Game.screens[1]));
        sleep(1600);
        assertEquals(1, title.getInt(Game.screens[1]));
        assertFalse(Game.optionsLoaded);
    }
}
