/*
 * Tests the main menu's Options submenu inside the running game. Each test reaches Options through
 * openOptions, moves between rows with row, changes a value with Right (-4), and leaves submenus
 * with Back (42). Values are checked on Game's statics at once. The statics are then overwritten
 * and SaveStore.loadOptions is called, so the final asserts pass only if leaving Options saved the
 * new values. All tests share one game, so anything a test leaves open carries over to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Options (job 4) from the main menu: one test per option group; each starts and ends at the menu's root. */
public class OptionsTest extends GameTestCase {
    /** Opens Options (root row 1) from the main menu, backing out of whatever a failed test left open. */
    static void openOptions() {
        mainMenu();
        // Menu id 0 is the root. After five Backs it goes on regardless, and the check in row
        // fails if the menu is still elsewhere.
        for (int i = 0; i < 5 && menu().getCurrentId() != 0; i++) {
            press(42);
        }
        row(1);
        press(-5);
        assertEquals(1, menu().getCurrentId());
    }

    static void row(int index) {
        // Only Down is pressed, so a row above the current one is reached only if Down wraps
        // around the list. Otherwise the assert fails after six presses.
        for (int i = 0; i < 6 && menu().getCurrentIndex() != index; i++) {
            press(-2);
        }
        assertEquals(index, menu().getCurrentIndex());
    }

    @Test
    public static void musicSetsTheVolumeOrOffAndEffectsAreSavedOnLeavingOptions() {
        openOptions();
        // Music 70, 100, Off, 40: Off stops and drops the sound manager, a level makes one that
        // plays at that volume and starts the menu's track.
        SoundManager first = Game.sound;
        // Music starts at 70, so one Right gives 100 and the next gives Off.
        press(-4);
        assertEquals(100, number(first, "volume"));
        press(-4);
        assertFalse(Game.soundOn);
        assertNull(Game.sound);
        assertNull(field(first, "player"));
        assertNull(field(first, "sfxPlayers"));
        // Cleared so that waitForMusic(0) passes only once the new sound manager has started the
        // menu's track.
        Game.midiIndex = -1;
        press(-4);
        assertTrue(Game.soundOn);
        assertEquals(40, number(Game.sound, "volume"));
        waitForMusic(0);
        row(1);
        boolean effects = Game.sfxOn;
        press(-4);
        assertEquals(!effects, Game.sfxOn);
        // Leaving Options saves the options; the two statics overwritten below must come back from
        // that save.
        press(42);
        Game.volume = 0;
        Game.sfxOn = effects;
        SaveStore.loadOptions();
        assertEquals(40, Game.volume);
        assertEquals(!effects, Game.sfxOn);
    }

    @Test
    public static void languageReloadsTheTexts() {
        openOptions();
        row(2);
        int language = Game.language;
        // Text 256 is the label of the root's first entry, as the check below shows.
        String label = Localization.getText(256);
        press(-4);
        // The toggle flips between languages 0 and 1.
        assertEquals(1 - language, Game.language);
        assertFalse(label.equals(Localization.getText(256)));
        // The menu is rebuilt in the new language and stays on the language row.
        assertEquals(Localization.getText(256), menu().getNode(0).getLabel());
        assertEquals(1, menu().getCurrentId());
        assertEquals(2, menu().getCurrentIndex());
        assertEquals(Game.language, menu().getNode(2).getIndex());
        press(42);
    }

    @Test
    public static void displayFlagsAndVibrationAreSaved() {
        openOptions();
        row(3);
        press(-5);
        assertEquals(4, menu().getCurrentId());
        boolean display = Game.sensorEnabled;
        press(-4);
        assertEquals(!display, Game.sensorEnabled);
        assertEquals(!display, Game.minimapEnabled);
        assertEquals(!display, Game.modelsDirty);
        row(1);
        boolean tips = Game.pendingSwitch;
        press(-4);
        assertEquals(!tips, Game.pendingSwitch);
        row(2);
        boolean vibration = Game.vibrateEnabled;
        press(-4);
        assertEquals(!vibration, Game.vibrateEnabled);
        // The first Back leaves Display, the second leaves Options and saves.
        press(42);
        press(42);
        Game.sensorEnabled = Game.minimapEnabled = Game.modelsDirty = display;
        Game.pendingSwitch = tips;
        Game.vibrateEnabled = vibration;
        SaveStore.loadOptions();
        assertEquals(!display, Game.sensorEnabled);
        assertEquals(!display, Game.minimapEnabled);
        assertEquals(!display, Game.modelsDirty);
        assertEquals(!tips, Game.pendingSwitch);
        assertEquals(!vibration, Game.vibrateEnabled);
    }

    @Test
    public static void rotationSwitchesLayoutKeysAndImagesAndReloadsTheMenu() {
        openOptions();
        row(3);
        press(-5);
        // Up from row 0 wraps to row 3, the rotation row.
        press(-1);
        assertEquals(3, menu().getCurrentIndex());
        // Rotating rebuilds the menu, which opens again at its root.
        press(-4);
        waitForScreen(0);
        assertEquals(0xF00F00, Game.screenType);
        assertEquals("/data/interface/res220x176/", Main.AppRoot.interfacePath);
        assertEquals(0, menu().getCurrentId());
        assertEquals(0, menu().getCurrentIndex());
        // The keys turn with the screen: the Left key now moves down, Right up, Down changes a value.
        press(-3);
        assertEquals(1, menu().getCurrentIndex());
        // Select opens Options; three Lefts step down to row 3; Select opens Display at row 0;
        // Right wraps up to row 3.
        press(-5);
        press(-3);
        press(-3);
        press(-3);
        press(-5);
        press(-4);
        assertEquals(3, menu().getCurrentIndex());
        // Down now changes the value and turns the layout back.
        press(-2);
        waitForScreen(0);
        assertEquals(61455, Game.screenType);
        assertEquals(32768, Game.keyUp);
        assertEquals("/data/interface/res320x240/", Main.AppRoot.interfacePath);
    }

    @Test
    public static void resetProgressAsksFirstThenWipesSlotsAndFlags() {
        openOptions();
        // These values are stored in slot 2 so that the reset can be seen to zero them.
        Game.scoreboard.setValues(new int[] { 50, 60, 70, 80 });
        SaveStore.saveSlot(2);
        Game.levelsCleared[1] = true;
        Game.introShown = true;
        row(4);
        press(-5);
        assertTrue(flag(Game.screens[0], "dialogOpen"));
        // The dialog's first choice keeps the progress, so this Select answers No.
        press(-5);
        assertFalse(flag(Game.screens[0], "dialogOpen"));
        assertTrue("'No' keeps the progress", Game.levelsCleared[1]);
        // The dialog is opened again; Up moves to the wiping choice and Select confirms it.
        press(-5);
        press(-1);
        press(-5);
        assertFalse(Game.levelsCleared[1]);
        assertFalse(Game.introShown);
        assertTrue(SaveStore.loadSlot(2));
        assertEquals(0, Game.scoreboard.getValue(2));
        // Closes the message that follows the wipe.
        press(-5);
        assertFalse(flag(Game.screens[0], "dialogOpen"));
        press(42);
        Game.levelsCleared[1] = true;
        SaveStore.loadOptions();
        assertFalse(Game.levelsCleared[1]);
    }

    @Test
    public static void motionSensorSwitchAndCalibration() {
        openOptions();
        row(5);
        press(-5);
        assertEquals(9, menu().getCurrentId());
        boolean tilt = Game.tiltEnabled;
        press(-4);
        assertEquals(!tilt, Game.tiltEnabled);
        press(-2);
        press(-5);
        assertEquals(10, menu().getCurrentId());
        // Calibration asks the sensor reader for a reset (only where the sensor API exists).
        System.setProperty("microedition.sensor.version", "1.0");
        try {
            press(-5);
        } finally {
            System.clearProperty("microedition.sensor.version");
        }
        assertTrue(flag(SensorReader.class, "resetRequested"));
        // Select leaves calibration and returns to the sensor submenu, on its calibration row
        // (index 1).
        press(-5);
        assertEquals(9, menu().getCurrentId());
        assertEquals(1, menu().getCurrentIndex());
        press(42);
        press(42);
        Game.tiltEnabled = tilt;
        SaveStore.loadOptions();
        assertEquals(!tilt, Game.tiltEnabled);
    }
}
