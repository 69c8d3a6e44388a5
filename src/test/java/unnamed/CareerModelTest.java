package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The career model behind the menu: data.txt, completion, the selected node, race and cup results. */
public class CareerModelTest extends GameTestCase {
    @Test
    public void dataFileBuildsIslandsNodesBoatsAndParts() throws Throwable {
        inGame("dataFile");
    }

    @Test
    public void completionGoesToTheSlotAndUnlocksParts() throws Throwable {
        inGame("completion");
    }

    @Test
    public void selectedCellIsTheIslandsCurrentNode() throws Throwable {
        inGame("selection");
    }

    @Test
    public void raceResultKeepsTheBestAndPaysTheMedalDifference() throws Throwable {
        inGame("raceResult");
    }

    @Test
    public void cupPointsRanksAndPrize() throws Throwable {
        inGame("cup");
    }

    static StageController fresh(int slot) {
        waitForScreen(1);
        Game.scoreboard.loadStage();
        Game.scoreboard.setSlot(slot);
        Game.scoreboard.getStage().update();
        return Game.scoreboard.getStage();
    }

    static void dataFile() {
        StageController stage = DataLoader.load();
        assertNotNull(stage);
        assertEquals(43, stage.getCells().length);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7}, stage.getRow(0).getRewards());
        assertArrayEquals(new int[] {0, 3, 6}, stage.getRow(2).getRequirements());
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
        CarSpec boat = stage.getHandler(3);
        assertEquals(55, boat.getTotalA());
        assertEquals(35, boat.getTotalC());
        assertEquals(40, boat.getTotalB());
        Item part = stage.getEffects()[13];
        assertEquals(3, part.category());
        assertEquals(200, part.price());
        assertEquals(20, part.getThreshold());
        assertEquals(10, part.getBraking());
    }

    static void completion() {
        StageController stage = fresh(1);
        Item part = stage.getEffects()[2];
        assertEquals(0, Game.scoreboard.getValue(1));
        assertTrue("needs 10 %", Game.scoreboard.isAffordable(part));
        assertTrue("island 1 locked", stage.getRow(1).isCleared());
        // gold with 5 stars in races 0 and 1 and gold in cup 7: 10 + 10 + 30 of 370 points
        for (int i = 0; i < 2; i++) {
            ((TrackNode) stage.getCell(i)).setEntryY(0);
            ((TrackNode) stage.getCell(i)).setEntryX(5);
        }
        ((RaceStandings) stage.getCell(7)).setBonus(0);
        stage.update();
        assertEquals(13, Game.scoreboard.getValue(1));
        assertEquals(55, stage.getRow(0).getPercent());
        assertFalse(Game.scoreboard.isAffordable(part));
        assertTrue("new part notice", stage.getHandler(1).pending[2]);
        assertFalse(stage.getHandler(1).pending[3]);
    }

    static void selection() {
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

    static void raceResult() {
        StageController stage = fresh(2);
        stage.setSelectedRow(0);
        stage.addRowScore(3);
        TrackNode race = (TrackNode) stage.getSelectedCell();
        Game.scoreboard.apply(2, 31000, 95000, 2);
        assertEquals(30, Game.scoreboard.getDamage());
        Game.scoreboard.apply(0, 32000, 90000, 1);
        assertEquals("gold pays the difference to bronze", 70, Game.scoreboard.getDamage());
        assertTrue("new best time", Game.scoreboard.isFlagUp());
        Game.scoreboard.apply(1, 30000, 99000, 4);
        assertEquals(0, Game.scoreboard.getDamage());
        assertEquals(1, Game.scoreboard.getLastIndex());
        assertEquals(200, stage.getRemainingTime());
        assertEquals(0, race.getEntryY());
        assertEquals(90000, race.getExitX());
        assertEquals(30000, race.getExitY());
        assertEquals(4, race.getEntryX());
        assertEquals(2, race.getState());
        // mode 4 keeps the highest score
        stage.addRowScore(5);
        race = (TrackNode) stage.getSelectedCell();
        Game.scoreboard.apply(1, 0, 35000, 0);
        Game.scoreboard.apply(2, 0, 25000, 0);
        assertEquals(35000, race.getExitX());
        // the result is in the slot
        fresh(0);
        assertTrue(SaveStore.loadSlot(2));
        assertEquals(35000, ((TrackNode) Game.scoreboard.getStage().getCell(5)).getExitX());
    }

    static void cup() {
        StageController stage = fresh(1);
        stage.setSelectedRow(0);
        stage.addRowScore(7);
        RaceStandings cup = (RaceStandings) stage.getSelectedCell();
        cup.startRound(new int[] {4, 5, 6});
        cup.addPoints(new int[] {1, 0, 2, 3});
        Game.scoreboard.apply(1, 0, 0, 0);
        assertSame("in progress", cup, Game.scoreboard.findActiveCell());
        assertEquals(100, stage.getRemainingTime());
        cup.nextIndex();
        cup.addPoints(new int[] {0, 1, 3, 2});
        Game.scoreboard.apply(0, 0, 0, 0);
        cup.nextIndex();
        cup.addPoints(new int[] {0, 2, 1, 3});
        assertArrayEquals(new int[] {27, 22, 13, 7}, cup.getPoints());
        // the last race counts the cup rank, not the race place
        Game.scoreboard.apply(3, 0, 0, 0);
        assertEquals(0, cup.getBonus());
        assertEquals(400, stage.getRemainingTime());
        assertNull(Game.scoreboard.findActiveCell());
        cup.setPoints(new int[] {10, 7, 7, 1});
        assertEquals(0, cup.getRank(0));
        assertEquals("ties share the better rank", 1, cup.getRank(2));
        assertEquals(3, cup.getRank(3));
    }
}
