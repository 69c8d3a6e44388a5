package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.MainMenuTest.field;
import static unnamed.MainMenuTest.staticField;

import org.junit.Test;

/**
 * unnamed.MenuScreen's own branches: the race pause menu (continue, restart, options, quit) and
 * the standings' compact menu (continue, quit to main menu, abandon cup). The race and standings
 * tests drive them from their screens.
 */
public class PauseMenuTest extends GameTestCase {
    @Test
    public void restartAndQuitNeedAYesContinueDoesNot() throws Throwable {
        inGame("pauseRoot");
    }

    @Test
    public void pauseOptionsApplyAtOnceAndAreSavedOnLeaving() throws Throwable {
        inGame("pauseOptions");
    }

    @Test
    public void compactMenuContinueQuitAndAbandon() throws Throwable {
        inGame("compact");
    }

    static void ready() {
        if (screen() != 0) {
            MainMenuTest.toMainMenu();
        }
    }

    static TreeNavigator nav(MenuScreen menu) throws Exception {
        return (TreeNavigator) field(menu, "navStack");
    }

    static void pauseRoot() {
        ready();
        MenuScreen menu = new MenuScreen(false);
        assertTrue(menu.handleKey(Game.keySelect));
        assertFalse(menu.isSubmenuOpen() || menu.isBackPending());
        assertTrue("Back at the root continues", menu.handleKey(Game.keyBack));
        menu.handleKey(Game.keyDown);
        assertFalse(menu.handleKey(Game.keySelect));
        assertFalse("the dialog opens on No", menu.handleKey(Game.keySelect));
        assertFalse(menu.isSubmenuOpen());
        assertFalse(menu.handleKey(Game.keySelect));
        menu.handleKey(Game.keyUp);
        assertTrue(menu.handleKey(Game.keySelect));
        assertTrue("restart", menu.isSubmenuOpen());
        assertFalse(menu.isBackPending());
        menu.reset();
        assertFalse(menu.isSubmenuOpen());
        menu.handleKey(Game.keyDown);
        menu.handleKey(Game.keyDown);
        assertFalse(menu.handleKey(Game.keySelect));
        menu.handleKey(Game.keyUp);
        assertTrue(menu.handleKey(Game.keySelect));
        assertTrue("quit", menu.isBackPending());
        assertFalse(menu.isSubmenuOpen());
    }

    static void pauseOptions() throws Exception {
        ready();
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
        assertTrue(((Boolean) field(menu, "awaitingConfirm")).booleanValue());
        menu.handleKey(Game.keySelect);
        assertFalse(((Boolean) field(menu, "awaitingConfirm")).booleanValue());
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
        assertTrue(((Boolean) staticField(SensorReader.class, "resetRequested")).booleanValue());
        menu.handleKey(Game.keySelect);
        assertEquals(4, nav(menu).getCurrentId());
        // Back out of the options saves them; Back at the root continues the race.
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
        assertTrue(menu.handleKey(Game.keyBack));
    }

    static void compact() {
        ready();
        MenuScreen menu = new MenuScreen(true);
        assertTrue(menu.handleKey(Game.keySelect));
        assertTrue("the left soft key also continues", menu.handleKey(Game.keyHelp));
        assertTrue(menu.handleKey(Game.keyBack));
        assertFalse(menu.isSubmenuOpen() || menu.isBackPending());
        menu.handleKey(Game.keyDown);
        assertFalse(menu.handleKey(Game.keySelect));
        menu.handleKey(Game.keyUp);
        assertTrue(menu.handleKey(Game.keySelect));
        assertTrue("quit to the main menu", menu.isSubmenuOpen());
        menu.reset();
        menu.handleKey(Game.keyDown);
        assertFalse(menu.handleKey(Game.keyHelp));
        menu.handleKey(Game.keyUp);
        assertTrue(menu.handleKey(Game.keyHelp));
        assertTrue("abandon the cup", menu.isBackPending());
        assertFalse(menu.isSubmenuOpen());
    }
}
