package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The garage (job 7) from the map's shop node: buy, unmount with refund, too dear, locked, replace, categories, saved on Back. */
public class GarageTest extends GameTestCase {
    @Test
    public static void buyUnmountTooDearAndTheSavedResult() {
        islandMap(0);
        openNode(2);
        waitForScreen(4);
        Object garage = Game.screens[4];
        assertTrue(flag(garage, "showingMessage"));
        for (int i = 0; i < 10 && flag(garage, "showingMessage"); i++) {
            press(-5);
        }

        StageController stage = Game.scoreboard.getStage();
        CarSpec boat = stage.getActiveSpec();
        int speed = boat.getTotalA();
        assertEquals(100, stage.getMoney());
        press(-5);
        assertTrue(boat.isEquipped(0));
        assertEquals(20, stage.getMoney());
        assertEquals(speed + 4, boat.getTotalA());
        press(-5);
        assertFalse(boat.isEquipped(0));
        assertEquals(100, stage.getMoney());
        assertEquals(speed, boat.getTotalA());

        // Part 1 costs 150 (too dear); part 2 is still locked: no purchase, no dialog.
        press(-2);
        press(-5);
        assertFalse(boat.isEquipped(1));
        assertEquals(100, stage.getMoney());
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
        stage.addMoney(50);
        press(-2);
        press(-5);
        assertTrue(boat.isEquipped(1));
        assertFalse(boat.isEquipped(0));
        assertEquals(0, stage.getMoney());
        assertEquals(speed + 8, boat.getTotalA());

        // Right: the next category; Back saves and returns to the map.
        press(-4);
        assertEquals(1, ((EquipMenu) field(garage, "menu")).getCategory());
        press(42);
        waitForScreen(3);

        Game.scoreboard.loadStage();
        assertFalse(Game.scoreboard.getStage().getActiveSpec().isEquipped(1));
        assertTrue(SaveStore.loadSlot(0));
        assertTrue(Game.scoreboard.getStage().getActiveSpec().isEquipped(1));
        assertEquals(0, Game.scoreboard.getStage().getMoney());
        assertEquals(2, Game.scoreboard.getStage().getCell(2).getState());
    }
}
