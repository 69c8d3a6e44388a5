/*
 * Tests the career model held by Game.scoreboard. fresh(slot) waits for screen 1, reloads the
 * stage, selects a save slot and runs update, so each test starts from a freshly loaded stage. The
 * tests check the parsed data counts and fields, the completion percentage and part unlocking, the
 * selected cell kept per row, and how repeated race results keep best values and pay rewards. The
 * last test ends by reading the result back through SaveStore.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The career model behind the career menu (job 6) and the race results (job 8): data.txt,
 * completion, the selected node, race results. Cup results: CupStandingsTest.
 */
public class CareerModelTest extends GameTestCase {
    /**
     * loadStage runs before setSlot, and update runs after it. getStage is read again at the end,
     * so the caller gets the stage the scoreboard holds after update.
     */
    static StageController fresh(int slot) {
        waitForScreen(1);
        Game.scoreboard.loadStage();
        Game.scoreboard.setSlot(slot);
        Game.scoreboard.getStage().update();
        return Game.scoreboard.getStage();
    }

    @Test
    public static void dataFileBuildsIslandsNodesBoatsAndParts() {
        // After the start, which reads the file with the same static buffers.
        waitForScreen(1);
        // Loaded here after screen 1 is up, so this load does not overlap the start-up read of the
        // same file.
        StageController stage = DataLoader.load();
        assertNotNull(stage);
        assertEquals(43, stage.getCells().length);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7}, stage.getRow(0).getRewards());
        assertArrayEquals(new int[] {0, 3, 6}, stage.getRow(2).getRequirements());
        // Cell 5 is cast to TrackNode and cell 17 to RaceStandings. If the data file reorders its
        // cells, the test fails with a ClassCastException instead of a failed assertion.
        TrackNode race = (TrackNode) stage.getCell(5);
        assertEquals(0, race.getLevel());
        assertEquals(70, race.getWidth());
        assertEquals(2, race.getGroup());
        assertEquals(4, race.getTileSize());
        assertEquals(4, race.getIndex());
        assertArrayEquals(new int[] {100, 60, 30}, race.getXCoords());
        assertArrayEquals(new int[] {20000, 30000, 40000}, race.getYCoords());
        assertEquals(10, race.getPointCount());
        RaceStandings cup = (RaceStandings) stage.getCell(17);
        assertEquals(1, cup.getLevel());
        assertArrayEquals(new int[] {0, 1, 2}, cup.getFrames());
        assertArrayEquals(new int[] {400, 250, 120}, cup.getAltFrames());
        assertEquals(34, cup.getCurrentValue());
        assertTrue(stage.getCell(20).isKindTwo());
        assertEquals(2, stage.getCell(20).getLevel());
        CarSpec boat = stage.getSpec(3);
        assertEquals(55, boat.getTotalA());
        assertEquals(35, boat.getTotalC());
        assertEquals(40, boat.getTotalB());
        Item part = stage.getItems()[13];
        assertEquals(3, part.category());
        assertEquals(200, part.price());
        assertEquals(20, part.getThreshold());
        assertEquals(10, part.getBraking());
    }

    @Test
    public static void completionGoesToTheSlotAndUnlocksParts() {
        // Slot 1 starts at 0 %, so part 2 and island 1 are still locked before update.
        StageController stage = fresh(1);
        Item part = stage.getItems()[2];
        assertEquals(0, Game.scoreboard.getValue(1));
        assertTrue("needs 10 %", Game.scoreboard.isLocked(part));
        assertTrue("island 1 locked", stage.getRow(1).isLocked());
        // gold with 5 stars in races 0 and 1 and gold in cup 7: 10 + 10 + 30 of 370 points
        for (int i = 0; i < 2; i++) {
            ((TrackNode) stage.getCell(i)).setEntryY(0);
            ((TrackNode) stage.getCell(i)).setEntryX(5);
        }
        ((RaceStandings) stage.getCell(7)).setBonus(0);
        // 50 of 370 points is 13.5 %, and the slot shows 13, which fits a truncated percentage.
        // That clears part 2's 10 % threshold and flags it as new in spec 1, while part 3 stays
        // unflagged.
        stage.update();
        assertEquals(13, Game.scoreboard.getValue(1));
        assertEquals(55, stage.getRow(0).getPercent());
        assertFalse(Game.scoreboard.isLocked(part));
        assertTrue("new part notice", stage.getSpec(1).pending[2]);
        assertFalse(stage.getSpec(1).pending[3]);
    }

    @Test
    public static void selectedCellIsTheIslandsCurrentNode() {
        // The score added while row 1 is selected stays with row 1. Switching back shows 10 again,
        // and row 1 has no target.
        StageController stage = fresh(0);
        stage.setSelectedRow(1);
        stage.addRowScore(10);
        stage.setSelectedRow(0);
        stage.addRowScore(7);
        assertEquals(7, stage.getSelectedCell().getValue());
        assertEquals("the cup's first race", 31, stage.getSelectedTarget().getValue());
        stage.setSelectedRow(1);
        assertEquals(10, stage.getSelectedCell().getValue());
        assertNull(stage.getSelectedTarget());
    }

    @Test
    public static void raceResultKeepsTheBestAndPaysTheMedalDifference() {
        StageController stage = fresh(2);
        stage.setSelectedRow(0);
        stage.addRowScore(3);
        TrackNode race = (TrackNode) stage.getSelectedCell();
        // Place 2 pays 30, then place 0 pays 70, the rest of gold's reward over bronze. Place 1
        // then pays nothing because gold is already held.
        Game.scoreboard.apply(2, 31000, 95000, 2);
        assertEquals(30, Game.scoreboard.getReward());
        Game.scoreboard.apply(0, 32000, 90000, 1);
        assertEquals("gold pays the difference to bronze", 70, Game.scoreboard.getReward());
        assertTrue("new best time", Game.scoreboard.isFlagUp());
        Game.scoreboard.apply(1, 30000, 99000, 4);
        assertEquals(0, Game.scoreboard.getReward());
        assertEquals(1, Game.scoreboard.getLastIndex());
        assertEquals(200, stage.getMoney());
        // The node keeps the best of each value over the three results: the lowest place (0), the
        // lowest third argument (90000 of 95000, 90000 and 99000), the lowest second argument
        // (30000 of 31000, 32000 and 30000) and the highest last argument (4 of 2, 1 and 4).
        assertEquals(0, race.getEntryY());
        assertEquals(90000, race.getExitX());
        assertEquals(30000, race.getExitY());
        assertEquals(4, race.getEntryX());
        assertEquals(2, race.getState());
        // mode 4 keeps the highest score
        stage.addRowScore(5);
        race = (TrackNode) stage.getSelectedCell();
        // Selected cell 5 is mode 4, so of 35000 and 25000 it keeps the higher, 35000.
        Game.scoreboard.apply(1, 0, 35000, 0);
        Game.scoreboard.apply(2, 0, 25000, 0);
        assertEquals(35000, race.getExitX());
        // the result is in the slot
        fresh(0);
        assertTrue(SaveStore.loadSlot(2));
        assertEquals(35000, ((TrackNode) Game.scoreboard.getStage().getCell(5)).getExitX());
    }
}
