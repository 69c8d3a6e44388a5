package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class GarageTest extends GameTestCase {
    @Test
    public void buyUnmountTooDearAndTheSavedResult() throws Throwable {
        inGame("shop");
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static boolean flag(Object owner, String name) {
        return ((Boolean) field(owner, name)).booleanValue();
    }

    /** Title, main menu, career: slot 0, no tutorial, island 0; closes the map's popups. */
    static void openIsland() {
        waitForScreen(1);
        sleep(1600);
        press(-2);
        press(-5);
        press(-5);
        waitForScreen(0);
        press(-5);
        waitForScreen(3);
        press(-5);
        press(-5);
        press(-5);
        press(-5);
        press(-5);
        closePopups();
    }

    /** Closes the map's popups and waits for its scripted walks (a new island) to end. */
    static void closePopups() {
        Object map = Game.screens[3];
        for (int i = 0; i < 400 && (flag(map, "messageShowing") || flag(map, "dialogShowing") || flag(map, "autoPlaying")); i++) {
            if (flag(map, "messageShowing") || flag(map, "dialogShowing")) {
                press(-5);
            }
            sleep(50);
        }
        assertEquals(3, ((Main.MenuScreen) map).stage);
    }

    static Cell selectedNode() {
        StageController stage = Game.scoreboard.getStage();
        return stage.getCell(stage.getSelectedRow().getRewards()[Main.MenuScreen.selectedIndex]);
    }

    /** Walks the map with Right to the node of the given kind and opens it with Select. */
    static void openNode(int kind) {
        for (int i = 0; i < 10 && selectedNode().getKind() != kind; i++) {
            press(-4);
        }
        press(-5);
    }

    static void shop() {
        openIsland();
        openNode(2);
        waitForScreen(4);
        Object garage = Game.screens[4];
        assertTrue(flag(garage, "showingMessage"));
        for (int i = 0; i < 10 && flag(garage, "showingMessage"); i++) {
            press(-5);
        }

        StageController stage = Game.scoreboard.getStage();
        CarSpec boat = stage.getActiveHandler();
        int speed = boat.getTotalA();
        assertEquals(100, stage.getRemainingTime());
        press(-5);
        assertTrue(boat.isEquipped(0));
        assertEquals(20, stage.getRemainingTime());
        assertEquals(speed + 4, boat.getTotalA());
        press(-5);
        assertFalse(boat.isEquipped(0));
        assertEquals(100, stage.getRemainingTime());
        assertEquals(speed, boat.getTotalA());

        // Part 1 costs 150 (too dear); part 2 is still locked: no purchase, no dialog.
        press(-2);
        press(-5);
        assertFalse(boat.isEquipped(1));
        assertEquals(100, stage.getRemainingTime());
        assertTrue(flag(garage, "dialogShown"));
        press(-5);
        assertFalse(flag(garage, "dialogShown"));
        press(-2);
        press(-5);
        assertFalse(boat.isEquipped(2));
        assertFalse(flag(garage, "dialogShown"));

        // With part 0 on the boat, part 1 costs the difference and replaces it.
        press(-1);
        press(-1);
        press(-5);
        stage.addTime(50);
        press(-2);
        press(-5);
        assertTrue(boat.isEquipped(1));
        assertFalse(boat.isEquipped(0));
        assertEquals(0, stage.getRemainingTime());
        assertEquals(speed + 8, boat.getTotalA());

        // Right: the next category; Back saves and returns to the map.
        press(-4);
        assertEquals(1, ((EquipMenu) field(garage, "menu")).getCategory());
        press(42);
        waitForScreen(3);

        Game.scoreboard.loadStage();
        assertFalse(Game.scoreboard.getStage().getActiveHandler().isEquipped(1));
        assertTrue(SaveStore.loadSlot(0));
        assertTrue(Game.scoreboard.getStage().getActiveHandler().isEquipped(1));
        assertEquals(0, Game.scoreboard.getStage().getRemainingTime());
        assertEquals(2, Game.scoreboard.getStage().getCell(2).getState());
    }
}
