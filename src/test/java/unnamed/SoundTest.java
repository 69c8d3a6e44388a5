package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** What SoundManager decides; the emulator here has no audio device, so effect players fail. */
public class SoundTest extends GameTestCase {
    @Test
    public void musicFollowsTheScreensEffectsNeedTheirOptionAndSoundOffReleasesThePlayers() throws Throwable {
        inGame("sound");
    }

    static Object field(SoundManager sound, String name) throws Exception {
        Field field = SoundManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(sound);
    }

    static void waitForMusic(int track) {
        for (int i = 0; i < 100 && Game.midiIndex != track; i++) {
            sleep(50);
        }
        assertEquals(track, Game.midiIndex);
    }

    static void sound() throws Exception {
        waitForScreen(1);
        sleep(1600);
        press(-2);
        press(-5);
        press(-1);
        press(-5);
        waitForScreen(0);
        SoundManager first = Game.sound;
        waitForMusic(0);
        assertNotNull(field(first, "player"));
        // Options: sound effects off, then on again.
        press(-2);
        press(-5);
        press(-2);
        press(-4);
        assertFalse(Game.sfxOn);
        first.playSfx(9);
        assertEquals(Integer.valueOf(0), field(first, "currentSfx"));
        press(-3);
        first.playSfx(9);
        assertEquals(Integer.valueOf(9), field(first, "currentSfx"));
        // Music 70 -> 100 -> off.
        press(-1);
        press(-4);
        assertEquals(Integer.valueOf(100), field(first, "volume"));
        press(-4);
        assertFalse(Game.soundOn);
        assertNull(Game.sound);
        assertNull(field(first, "player"));
        assertNull(field(first, "sfxPlayers"));
        // On again at 40: a new manager plays the menu track.
        Game.midiIndex = -1;
        press(-4);
        assertTrue(Game.soundOn);
        assertEquals(Integer.valueOf(40), field(Game.sound, "volume"));
        waitForMusic(0);
        press(42);
        // The career menu's track, then the race's (the tutorial from Help).
        press(-1);
        press(-5);
        waitForScreen(3);
        waitForMusic(1);
        press(42);
        waitForScreen(0);
        waitForMusic(0);
        press(-2);
        press(-2);
        press(-5);
        press(-5);
        waitForScreen(2);
        waitForMusic(2);
    }
}
