/*
 * Puts non-default values into career slot 2 (parts, money, a row, a race node, a cup node, one
 * more cell's state and the attempts), saves it, then loads a fresh stage with slot 0 active and
 * reads slot 2 back, checking each value. The assertions only hold if every change is made before
 * the save, and the fresh stage must be loaded before reading so the values can only come from the
 * record store.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Saving (job 15): a career slot is written to its record store and read back, also while another character is active. Options: OptionsTest. */
public class SaveSlotTest extends GameTestCase {
    @Test
    public static void slotRoundTripIntoAnotherActiveCharacter() {
        waitForScreen(1);
        Game.scoreboard.loadStage();
        // Slot 2 is active while writing, so the parts equipped on spec 2 belong to the slot's own
        // boat.
        Game.scoreboard.setSlot(2);
        StageController stage = Game.scoreboard.getStage();
        stage.getSpec(2).equip(1);
        stage.getSpec(2).equip(12);
        stage.setMoney(555);
        stage.getRow(1).setLocked(false);
        stage.getRow(1).setProgress(2);
        stage.setSelectedRow(1);
        stage.addRowScore(17);
        TrackNode race = (TrackNode) stage.getCell(9);
        race.setState(2);
        race.setEntryY(1);
        race.setEntryX(3);
        race.setExitX(81000);
        race.setExitY(40000);
        RaceStandings cup = (RaceStandings) stage.getCell(17);
        cup.startRound(new int[] {9, 4, 2});
        // The cup takes places and turns them into points by the table 10, 7, 5, 1, so places 2,
        // 0, 1, 3 read back as points 5, 10, 7, 1.
        cup.addPoints(new int[] {2, 0, 1, 3});
        cup.nextIndex();
        cup.setDone(true);
        stage.getCell(10).setState(1);
        stage.update();
        Game.scoreboard.setAttempts(7);
        // Read after update so it reflects every change above; the load must give back the same
        // value.
        int completion = Game.scoreboard.getValue(2);
        assertTrue(completion > 0);
        SaveStore.saveSlot(2);

        Game.scoreboard.loadStage();
        // With slot 0 active, reading slot 2 must not switch the active character.
        Game.scoreboard.setSlot(0);
        assertTrue(SaveStore.loadSlot(2));
        stage = Game.scoreboard.getStage();
        assertEquals("the active character stays", 0, Game.scoreboard.getSlot());
        assertEquals(7, Game.scoreboard.getAttempts());
        assertEquals(completion, Game.scoreboard.getValue(2));
        assertTrue(stage.getSpec(2).isEquipped(1));
        assertTrue(stage.getSpec(2).isEquipped(12));
        assertEquals(48, stage.getSpec(2).getTotalA());
        assertFalse("parts land on the slot's own boat", stage.getSpec(0).isEquipped(1));
        assertEquals(555, stage.getMoney());
        assertEquals(1, stage.getSelectedRow().getStageId());
        assertEquals(17, stage.getSelectedCell().getValue());
        assertFalse(stage.getRow(1).isLocked());
        assertEquals(2, stage.getRow(1).getProgress());
        race = (TrackNode) stage.getCell(9);
        assertEquals(2, race.getState());
        assertEquals(1, race.getEntryY());
        assertEquals(3, race.getEntryX());
        assertEquals(81000, race.getExitX());
        assertEquals(40000, race.getExitY());
        cup = (RaceStandings) stage.getCell(17);
        assertEquals(1, cup.getIndex());
        assertTrue(cup.isDone());
        assertArrayEquals(new int[] {5, 10, 7, 1}, cup.getPoints());
        assertArrayEquals(new int[] {9, 4, 2}, cup.getRoll());
        assertEquals(1, stage.getCell(10).getState());
        // Slot 3 was never written, so loading it fails.
        assertFalse("never saved", SaveStore.loadSlot(3));
    }
}
