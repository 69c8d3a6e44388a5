package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CupStandingsTest extends GameTestCase {
    @Test
    public void pointsRankingQuitResumeAbandonAndLastRace() throws Throwable {
        inGame("cupFlow");
    }

    static RaceStandings cup() {
        return (RaceStandings) Game.scoreboard.getStage().getCell(7);
    }

    /** Records a finished race the way the race screen does at its results. */
    static void finish(int[] places) {
        if (Game.scoreboard.getStage().getSelectedCell().isKindOne()) {
            cup().addPoints(places);
        }
        // Set by the race on its first start of mode 0; the character choice offers the tutorial until then.
        Game.levelsCleared[0] = true;
        Game.scoreboard.apply(places[0], 70000, 70000, 0);
    }

    /** Opens the cup on the map (its portraits first), then runs its races, the standings after each. */
    static void runCup(int[][] places) {
        GarageTest.openNode(1);
        for (int i = 0; i < 10 && screen() == 3; i++) {
            press(-5);
        }
        for (int race = 0; race < places.length; race++) {
            if (race > 0) {
                press(-5);
            }
            waitForScreen(2);
            finish(places[race]);
            Game.inputHandler.setScreen(Game.screens[5]);
            waitForScreen(5);
        }
    }

    static void menuChoice(int row) {
        press(42);
        for (int i = 0; i < row; i++) {
            press(-2);
        }
        press(-5);
        press(-1);
        press(-5);
    }

    static void cupFlow() {
        GarageTest.openIsland();
        // Two bronze medals on island 0 open the cup (needs one bronze) and reveal it on the map.
        Game.scoreboard.getStage().addRowScore(0);
        finish(new int[] { 2 });
        Game.scoreboard.getStage().addRowScore(1);
        finish(new int[] { 2 });
        Game.inputHandler.setScreen(Game.screens[3]);
        waitForScreen(3);
        GarageTest.closePopups();

        runCup(new int[][] { { 2, 0, 1, 3 }, { 2, 1, 0, 3 } });
        Object standings = Game.screens[5];
        assertArrayEquals(new int[] { 10, 17, 17, 2 }, cup().getPoints());
        assertArrayEquals(new int[] { 3, 1, 1, 4 }, (int[]) GarageTest.field(standings, "ranks"));
        assertArrayEquals(new int[] { 1, 2, 0, 3 }, (int[]) GarageTest.field(standings, "order"));
        int[] names = (int[]) GarageTest.field(standings, "nameIds");
        assertEquals(0, names[0]);
        assertEquals(cup().getRoll()[2], names[3]);

        // Quit to the main menu; the career offers the cup again from the character choice.
        menuChoice(1);
        waitForScreen(0);
        press(-5);
        waitForScreen(3);
        press(-5);
        press(-5);
        waitForScreen(5);
        assertArrayEquals(new int[] { 10, 17, 17, 2 }, cup().getPoints());
        assertEquals(1, cup().getIndex());

        // Abandon: points reset, the slot saved, back to the map.
        menuChoice(2);
        waitForScreen(3);
        assertEquals(3, ((Main.MenuScreen) Game.screens[3]).stage);
        Game.scoreboard.loadStage();
        SaveStore.loadSlot(0);
        assertArrayEquals(new int[4], cup().getPoints());
        assertNull(Game.scoreboard.findActiveCell());
        GarageTest.closePopups();

        // Last race won: the cup's gold medal and prize, then the map.
        int money = Game.scoreboard.getStage().getRemainingTime();
        runCup(new int[][] { { 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3 } });
        assertTrue(cup().isLastIndex());
        press(-5);
        waitForScreen(3);
        assertEquals(0, cup().getBonus());
        assertEquals(money + 300, Game.scoreboard.getStage().getRemainingTime());
        assertFalse(cup().isDone());
        GarageTest.closePopups();

        // Last race not won: the hint portrait first, then the map.
        runCup(new int[][] { { 1, 0, 2, 3 }, { 1, 0, 2, 3 }, { 1, 0, 2, 3 } });
        press(-5);
        assertEquals(5, screen());
        assertTrue(GarageTest.field(standings, "hintPanel") != null);
        for (int i = 0; i < 10 && screen() == 5; i++) {
            press(-5);
        }
        waitForScreen(3);
    }
}
