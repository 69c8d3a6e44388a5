package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Main menu (slot 0): each entry reaches its target; Exit ends the MIDlet (so it comes last). */
public class MainMenuTest extends GameTestCase {
    @Test
    public void entriesReachTheirTargetsAndExitEndsTheMidlet() throws Throwable {
        Object game = org.microemu.MIDletBridge.getCurrentMIDlet();
        inGame("walkTheMenu");
        assertNotSame(game, org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    static void walkTheMenu() throws Exception {
        toMainMenu();
        // Help: the controls page and the race-modes page, which scrolls while Down/Up are held.
        press(-2);
        press(-2);
        press(-5);
        assertEquals(2, menu().getCurrentId());
        press(-2);
        press(-5);
        assertEquals(5, menu().getCurrentId());
        press(42);
        press(-2);
        press(-5);
        assertEquals(6, menu().getCurrentId());
        ScrollPanel page = (ScrollPanel) field(Game.screens[0], "infoBox");
        hold(-2, 600);
        int scrolled = ((Integer) field(page, "scrollOffset")).intValue();
        assertTrue("page scrolls down while Down is held: " + scrolled, scrolled < -20);
        hold(-1, 1000);
        assertEquals(0, ((Integer) field(page, "scrollOffset")).intValue());
        // Tutorial: the race slot in tutorial mode on cell 0.
        press(42);
        press(-1);
        press(-1);
        Game.scoreboard.getStage().addRowScore(3);
        press(-5);
        waitForScreen(2);
        assertTrue(((Boolean) staticField(Main.RaceCanvas.class, "replayMode2")).booleanValue());
        assertTrue(((Boolean) staticField(Main.RaceCanvas.class, "replayFromMenu")).booleanValue());
        assertSame(Game.scoreboard.getStage().getCell(0), Game.scoreboard.getStage().getSelectedCell());
        Game.inputHandler.setScreen(Game.screens[0]);
        waitForScreen(0);
        assertFalse(((Boolean) staticField(Main.RaceCanvas.class, "replayMode2")).booleanValue());
        // Start career: the career menu at stage 0, slot 0.
        ((Main.MenuScreen) Game.screens[3]).stage = 2;
        Main.MenuScreen.selectedIndex = 2;
        press(-5);
        waitForScreen(3);
        assertEquals(0, ((Main.MenuScreen) Game.screens[3]).stage);
        assertEquals(0, Main.MenuScreen.selectedIndex);
        Game.inputHandler.setScreen(Game.screens[0]);
        waitForScreen(0);
        // Options, then Exit: Down from Help skips the hidden operator link.
        press(-2);
        press(-5);
        assertEquals(1, menu().getCurrentId());
        press(42);
        press(-2);
        press(-2);
        assertEquals(4, menu().getCurrentIndex());
        press(-5);
    }

    // Helpers shared with the other menu tests (they run inside the game).

    /** From the title: English, sound on, then the main menu (as TitleTest does). */
    static void toMainMenu() {
        waitForScreen(1);
        sleep(1600);
        press(-2);
        press(-5);
        press(-1);
        press(-5);
        waitForScreen(0);
    }

    static TreeNavigator menu() throws Exception {
        return (TreeNavigator) field(Game.screens[0], "menu");
    }

    static void hold(int keyCode, long millis) {
        Game.canvas.keyPressed(keyCode);
        sleep(millis);
        Game.canvas.keyReleased(keyCode);
        sleep(50);
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static Object staticField(Class owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
