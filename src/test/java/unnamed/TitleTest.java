package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Title (job 2): the language list, then the sound prompt; the answers are saved and the next start skips the list. */
public class TitleTest extends GameTestCase {
    @Test
    public static void languageAndSoundChoiceOpenTheMainMenuAndAreUsedAtTheNextStart() {
        passSplash();
        press(-2);
        press(-5);
        assertEquals(1, Game.language);
        assertTrue(Game.optionsLoaded);
        press(-1);
        press(-5);
        waitForScreen(0);
        assertTrue(Game.soundOn);
        assertEquals(70, number(Game.sound, "volume"));
        // The next start reads the saved options (as MainMIDlet's constructor does) and goes from
        // the splash straight to the prompt, whose No leaves no sound manager; that is saved too.
        Game.language = 0;
        Game.optionsLoaded = false;
        SaveStore.loadOptions();
        assertEquals(1, Game.language);
        Game.sound.release();
        Game.inputHandler.setScreen(Game.screens[1]);
        passSplash();
        assertEquals(2, number(Game.screens[1], "state2"));
        press(-5);
        waitForScreen(0);
        assertFalse(Game.soundOn);
        assertNull(Game.sound);
        Game.soundOn = true;
        SaveStore.loadOptions();
        assertFalse(Game.soundOn);
    }
}
