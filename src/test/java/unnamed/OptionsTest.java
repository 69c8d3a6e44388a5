package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.MainMenuTest.field;
import static unnamed.MainMenuTest.menu;
import static unnamed.MainMenuTest.staticField;

import org.junit.Test;

/** Main menu > Options: one test per option group that changes saved state; each starts and ends at the root. */
public class OptionsTest extends GameTestCase {
    @Test
    public void musicAndEffectsAreSavedOnLeavingOptions() throws Throwable {
        inGame("musicAndEffects");
    }

    @Test
    public void languageReloadsTheTexts() throws Throwable {
        inGame("language");
    }

    @Test
    public void displayFlagsAndVibrationAreSaved() throws Throwable {
        inGame("displayAndVibration");
    }

    @Test
    public void rotationSwitchesLayoutKeysAndImagesAndReloadsTheMenu() throws Throwable {
        inGame("rotation");
    }

    @Test
    public void resetProgressAsksFirstThenWipesSlotsAndFlags() throws Throwable {
        inGame("resetProgress");
    }

    @Test
    public void motionSensorSwitchAndCalibration() throws Throwable {
        inGame("motionSensor");
    }

    /** Opens Options (row 0) from the main menu root, backing out of whatever a failed test left open. */
    static void openOptions() throws Exception {
        if (screen() != 0) {
            MainMenuTest.toMainMenu();
        }
        for (int i = 0; i < 5 && menu().getCurrentId() != 0; i++) {
            press(42);
        }
        row(1);
        press(-5);
        assertEquals(1, menu().getCurrentId());
    }

    static void row(int index) throws Exception {
        for (int i = 0; i < 6 && menu().getCurrentIndex() != index; i++) {
            press(-2);
        }
        assertEquals(index, menu().getCurrentIndex());
    }

    static void musicAndEffects() throws Exception {
        openOptions();
        // Music cycles Low, Medium, High, Off: Off drops the sound manager, a level makes one.
        for (int i = 0; i < 4; i++) {
            press(-4);
            int value = menu().getNode(0).getIndex();
            if (value == 3) {
                assertFalse(Game.soundOn);
                assertNull(Game.sound);
            } else {
                assertTrue(Game.soundOn);
                assertNotNull(Game.sound);
                assertEquals(Game.volumes[value], Game.volume);
            }
        }
        int volume = Game.volume;
        row(1);
        boolean effects = Game.sfxOn;
        press(-4);
        assertEquals(!effects, Game.sfxOn);
        press(42);
        Game.volume = 0;
        Game.sfxOn = effects;
        SaveStore.loadOptions();
        assertEquals(volume, Game.volume);
        assertEquals(!effects, Game.sfxOn);
    }

    static void language() throws Exception {
        openOptions();
        row(2);
        int language = Game.language;
        String label = Localization.getText(256);
        press(-4);
        assertEquals(1 - language, Game.language);
        assertFalse(label.equals(Localization.getText(256)));
        // The menu is rebuilt in the new language and stays on the language row.
        assertEquals(Localization.getText(256), menu().getNode(0).getLabel());
        assertEquals(1, menu().getCurrentId());
        assertEquals(2, menu().getCurrentIndex());
        assertEquals(Game.language, menu().getNode(2).getIndex());
        press(42);
    }

    static void displayAndVibration() throws Exception {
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

    static void rotation() throws Exception {
        openOptions();
        row(3);
        press(-5);
        press(-1);
        assertEquals(3, menu().getCurrentIndex());
        press(-4);
        waitForScreen(0);
        assertEquals(0xF00F00, Game.screenType);
        assertEquals("/data/interface/res220x176/", Main.AppRoot.interfacePath);
        assertEquals(0, menu().getCurrentId());
        assertEquals(0, menu().getCurrentIndex());
        // The keys turn with the screen: the Left key now moves down, Right up, Down changes a value.
        press(-3);
        assertEquals(1, menu().getCurrentIndex());
        press(-5);
        press(-3);
        press(-3);
        press(-3);
        press(-5);
        press(-4);
        assertEquals(3, menu().getCurrentIndex());
        press(-2);
        waitForScreen(0);
        assertEquals(61455, Game.screenType);
        assertEquals(32768, Game.keyUp);
        assertEquals("/data/interface/res320x240/", Main.AppRoot.interfacePath);
    }

    static void resetProgress() throws Exception {
        openOptions();
        Game.scoreboard.setValues(new int[] { 50, 60, 70, 80 });
        SaveStore.saveSlot(2);
        Game.levelsCleared[1] = true;
        Game.introShown = true;
        row(4);
        press(-5);
        assertTrue(((Boolean) field(Game.screens[0], "dialogOpen")).booleanValue());
        press(-5);
        assertFalse(((Boolean) field(Game.screens[0], "dialogOpen")).booleanValue());
        assertTrue("'No' keeps the progress", Game.levelsCleared[1]);
        press(-5);
        press(-1);
        press(-5);
        assertFalse(Game.levelsCleared[1]);
        assertFalse(Game.introShown);
        assertTrue(SaveStore.loadSlot(2));
        assertEquals(0, Game.scoreboard.getValue(2));
        press(-5);
        assertFalse(((Boolean) field(Game.screens[0], "dialogOpen")).booleanValue());
        press(42);
        Game.levelsCleared[1] = true;
        SaveStore.loadOptions();
        assertFalse(Game.levelsCleared[1]);
    }

    static void motionSensor() throws Exception {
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
        assertTrue(((Boolean) staticField(SensorReader.class, "resetRequested")).booleanValue());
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
