package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest extends GameTestCase {
    @Test
    public void languageAndSoundChoiceOpenTheMainMenuAndAreSaved() throws Throwable {
        inGame("chooseEnglishWithSound");
    }

    static void chooseEnglishWithSound() {
        waitForScreen(1);
        sleep(1600);
        assertFalse(Game.optionsLoaded);
        press(-2);
        press(-5);
        assertEquals(1, Game.language);
        assertTrue(Game.optionsLoaded);
        press(-1);
        press(-5);
        waitForScreen(0);
        assertTrue(Game.soundOn);
        assertNotNull(Game.sound);
        Game.language = 0;
        Game.optionsLoaded = false;
        SaveStore.loadOptions();
        assertEquals(1, Game.language);
        assertTrue(Game.optionsLoaded);
    }
}
