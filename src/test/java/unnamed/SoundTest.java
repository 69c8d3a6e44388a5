package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * Sound (job 13): the music of the main menu and the career menu, and effects only with their
 * option on (the emulator here has no audio device, so effect players fail). The race's music and
 * the finish music by place: RaceTest and RaceModesTest; the volume: TitleTest and OptionsTest.
 */
public class SoundTest extends GameTestCase {
    @Test
    public static void musicFollowsTheScreensAndEffectsNeedTheirOption() {
        mainMenu();
        waitForMusic(0);
        assertNotNull(field(Game.sound, "player"));
        Game.sfxOn = false;
        Game.sound.playSfx(9);
        assertEquals(0, number(Game.sound, "currentSfx"));
        Game.sfxOn = true;
        press(-5);
        waitForScreen(3);
        waitForMusic(1);
    }
}
