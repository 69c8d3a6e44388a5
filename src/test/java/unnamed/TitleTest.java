package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class TitleTest extends GameTestCase {
    @Test
    public void languageAndSoundChoiceOpenTheMainMenuAndAreUsedAtTheNextStart() throws Throwable {
        inGame("chooseEnglishWithSound");
    }

    static int volumeOf(SoundManager sound) throws Exception {
        Field volume = SoundManager.class.getDeclaredField("volume");
        volume.setAccessible(true);
        return volume.getInt(sound);
    }

    /** What MainMIDlet's constructor does with the saved options, then the title again. */
    static void restart() {
        Game.language = 0;
        Game.volume = 70;
        Game.soundOn = true;
        Game.optionsLoaded = false;
        SaveStore.loadOptions();
        Game.localization.loadLanguage(Game.language);
        Game.inputHandler.setScreen(Game.screens[1]);
        waitForScreen(1);
        sleep(1600);
    }

    static void chooseEnglishWithSound() throws Exception {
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
        assertEquals(70, volumeOf(Game.sound));
        // Second start with volume 40 saved: no language list, the prompt's yes plays at 40.
        Game.volume = 40;
        SaveStore.saveOptions();
        Game.sound.release();
        restart();
        assertEquals(1, Game.language);
        press(-1);
        press(-5);
        waitForScreen(0);
        assertEquals(40, volumeOf(Game.sound));
        // Third start: no leaves no sound manager, and that is saved too.
        Game.sound.release();
        restart();
        press(-5);
        waitForScreen(0);
        assertFalse(Game.soundOn);
        assertNull(Game.sound);
        Game.soundOn = true;
        SaveStore.loadOptions();
        assertFalse(Game.soundOn);
    }
}
