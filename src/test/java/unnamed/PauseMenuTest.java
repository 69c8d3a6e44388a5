package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The options of the race's pause menu (job 9; unnamed.MenuScreen, a menu of its own beside the
 * main menu's): each applies at once and they are saved on leaving. Its other entries: RaceTest
 * and CupStandingsTest drive them from their screens.
 */
public class PauseMenuTest extends GameTestCase {
    static TreeNavigator nav(MenuScreen menu) {
        return (TreeNavigator) field(menu, "navStack");
    }

    @Test
    public static void pauseOptionsApplyAtOnceAndAreSavedOnLeaving() {
        mainMenu();
        // The main menu's loop waits meanwhile (the menu here gets its keys from this thread).
        synchronized (Game.canvas) {
            Game.pendingSwitch = false;
            MenuScreen menu = new MenuScreen(false);
            menu.handleKey(Game.keyDown);
            menu.handleKey(Game.keyDown);
            menu.handleKey(Game.keySelect);
            assertEquals(1, nav(menu).getCurrentId());
            // Music: Off drops the sound manager; a level makes a new one.
            for (int i = 0; i < 4 && nav(menu).getNode(0).getIndex() != 2; i++) {
                menu.handleKey(Game.keyRight);
            }
            menu.handleKey(Game.keyRight);
            assertFalse(Game.soundOn);
            assertNull(Game.sound);
            menu.handleKey(Game.keyRight);
            assertTrue(Game.soundOn);
            assertNotNull(Game.sound);
            assertEquals(40, Game.volume);
            menu.handleKey(Game.keyDown);
            boolean effects = Game.sfxOn;
            menu.handleKey(Game.keyRight);
            assertEquals(!effects, Game.sfxOn);
            // Language: texts reload, the rebuilt menu stays on the language row.
            menu.handleKey(Game.keyDown);
            int language = Game.language;
            menu.handleKey(Game.keyRight);
            assertEquals(1 - language, Game.language);
            assertEquals(Localization.getText(256), nav(menu).getNode(0).getLabel());
            assertEquals(1, nav(menu).getCurrentId());
            assertEquals(2, nav(menu).getCurrentIndex());
            menu.handleKey(Game.keyRight);
            assertEquals(language, Game.language);
            // Display: switching tips on (off when the menu was built) shows a message; select closes it.
            menu.handleKey(Game.keyDown);
            menu.handleKey(Game.keySelect);
            assertEquals(2, nav(menu).getCurrentId());
            boolean display = Game.sensorEnabled;
            menu.handleKey(Game.keyRight);
            assertEquals(!display, Game.sensorEnabled);
            assertEquals(!display, Game.minimapEnabled);
            assertEquals(!display, Game.modelsDirty);
            menu.handleKey(Game.keyDown);
            menu.handleKey(Game.keyRight);
            assertTrue(Game.pendingSwitch);
            assertTrue(flag(menu, "awaitingConfirm"));
            menu.handleKey(Game.keySelect);
            assertFalse(flag(menu, "awaitingConfirm"));
            menu.handleKey(Game.keyDown);
            boolean vibration = Game.vibrateEnabled;
            menu.handleKey(Game.keyRight);
            assertEquals(!vibration, Game.vibrateEnabled);
            menu.handleKey(Game.keyBack);
            // Motion sensor: on/off, and calibration asks the sensor reader for a reset.
            menu.handleKey(Game.keyDown);
            menu.handleKey(Game.keySelect);
            assertEquals(4, nav(menu).getCurrentId());
            boolean tilt = Game.tiltEnabled;
            menu.handleKey(Game.keyRight);
            assertEquals(!tilt, Game.tiltEnabled);
            menu.handleKey(Game.keyDown);
            menu.handleKey(Game.keySelect);
            assertEquals(5, nav(menu).getCurrentId());
            System.setProperty("microedition.sensor.version", "1.0");
            try {
                menu.handleKey(Game.keySelect);
            } finally {
                System.clearProperty("microedition.sensor.version");
            }
            assertTrue(flag(SensorReader.class, "resetRequested"));
            menu.handleKey(Game.keySelect);
            assertEquals(4, nav(menu).getCurrentId());
            // Back out of the options saves them.
            menu.handleKey(Game.keyBack);
            assertFalse(menu.handleKey(Game.keyBack));
            assertEquals(0, nav(menu).getCurrentId());
            Game.volume = 70;
            Game.sfxOn = effects;
            Game.vibrateEnabled = vibration;
            Game.tiltEnabled = tilt;
            SaveStore.loadOptions();
            assertEquals(40, Game.volume);
            assertEquals(!effects, Game.sfxOn);
            assertEquals(!vibration, Game.vibrateEnabled);
            assertEquals(!tilt, Game.tiltEnabled);
        }
    }
}
