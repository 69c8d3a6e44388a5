package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Main menu (job 3) and Help (job 5): Start career, the help pages, Exit (so it comes last). The
 * tutorial: TutorialTest; Options: OptionsTest.
 */
public class MainMenuTest extends GameTestCase {
    /** Holds a key until the help page has scrolled past the offset (Down) or back to it (Up). */
    static void scroll(int keyCode, int offset) {
        ScrollPanel page = (ScrollPanel) field(Game.screens[0], "infoBox");
        Game.canvas.keyPressed(keyCode);
        for (int i = 0; i < 250 && (keyCode == -2 ? number(page, "scrollOffset") >= offset : number(page, "scrollOffset") < offset); i++) {
            sleep(20);
        }
        Game.canvas.keyReleased(keyCode);
        sleep(50);
        assertTrue("scrolled to " + number(page, "scrollOffset"), keyCode == -2 ? number(page, "scrollOffset") < offset : number(page, "scrollOffset") == offset);
    }

    @Test
    public static void entriesReachTheirTargetsAndExitEndsTheMidlet() {
        mainMenu();
        // Start career: the career menu at stage 0, slot 0, whatever it showed last.
        careerMenu().stage = 2;
        Main.MenuScreen.selectedIndex = 2;
        press(-5);
        waitForScreen(3);
        assertEquals(0, careerMenu().stage);
        assertEquals(0, Main.MenuScreen.selectedIndex);
        mainMenu();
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
        scroll(-2, -20);
        scroll(-1, 0);
        // Exit: Down from Help skips the hidden operator link.
        press(42);
        press(42);
        press(-2);
        assertEquals(4, menu().getCurrentIndex());
        press(-5);
        assertTrue(destroyed());
    }
}
