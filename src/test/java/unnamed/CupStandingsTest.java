package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Cup standings (job 10) after each race of cup 7 on island 0, with the results recorded as the
 * race screen records them (the race itself: RaceModesTest.cupRace).
 */
public class CupStandingsTest extends GameTestCase {
    static RaceStandings cup() {
        return (RaceStandings) Game.scoreboard.getStage().getCell(7);
    }

    /** Records a finished race of an island 0 cell the way the race screen does at its results (holding the game loop). */
    static void finish(int cell, int[] places) {
        synchronized (Game.canvas) {
            Game.scoreboard.getStage().addRowScore(cell);
            if (Game.scoreboard.getStage().getSelectedCell().isKindOne()) {
                cup().addPoints(places);
            }
            // Set by the race on its first start of mode 0; the character choice offers the tutorial until then.
            Game.levelsCleared[0] = true;
            Game.scoreboard.apply(places[0], 70000, 70000, 0);
        }
    }

    /** The standings' pause menu: Back opens it, then the row, Yes, and the key that confirms. */
    static void menuChoice(int row, int confirm) {
        press(42);
        for (int i = 0; i < row; i++) {
            press(-2);
        }
        press(-5);
        press(-1);
        press(confirm);
    }

    /** The cup's last race, with these points before it, ends in these places; then its standings and fire. */
    static void lastRace(int[] points, int[] places) {
        synchronized (Game.canvas) {
            cup().startRound(Game.scoreboard.getStage().pickRandomValues());
            cup().setIndex(2);
            cup().setPoints(points);
            finish(7, places);
        }
        Game.inputHandler.setScreen(Game.screens[5]);
        waitForScreen(5);
        press(-5);
    }

    @Test
    public static void pointsRankingPauseMenuResumeAbandonAndLastRace() {
        islandMap(0);
        // Two bronze medals on island 0 open the cup (needs one bronze) and reveal it on the map.
        finish(0, new int[] { 2 });
        finish(1, new int[] { 2 });
        Game.inputHandler.setScreen(Game.screens[3]);
        waitForScreen(3);
        closePopups();
        // The cup from the map (its portraits first): two races, the standings after each, fire
        // for the next race; points by place, no prize before the last race.
        int money = Game.scoreboard.getStage().getMoney();
        openNode(1);
        for (int i = 0; i < 10 && screen() == 3; i++) {
            press(-5);
        }
        int[][] places = { { 2, 0, 1, 3 }, { 2, 1, 0, 3 } };
        for (int race = 0; race < places.length; race++) {
            if (race > 0) {
                press(-5);
            }
            waitForScreen(2);
            finish(7, places[race]);
            Game.inputHandler.setScreen(Game.screens[5]);
            waitForScreen(5);
        }
        Object standings = Game.screens[5];
        assertArrayEquals(new int[] { 10, 17, 17, 2 }, cup().getPoints());
        assertEquals(money, Game.scoreboard.getStage().getMoney());
        assertArrayEquals(new int[] { 3, 1, 1, 4 }, (int[]) field(standings, "ranks"));
        assertArrayEquals(new int[] { 1, 2, 0, 3 }, (int[]) field(standings, "order"));
        int[] names = (int[]) field(standings, "nameIds");
        assertEquals(0, names[0]);
        assertEquals(cup().getRoll()[2], names[3]);

        // The pause menu: fire on its first row continues, Back closes it too.
        press(42);
        press(-5);
        assertFalse(flag(standings, "promptActive"));
        press(42);
        press(42);
        assertFalse(flag(standings, "promptActive"));
        assertEquals(5, screen());
        // Quit to the main menu; the career offers the cup again from the character choice.
        menuChoice(1, -5);
        waitForScreen(0);
        press(-5);
        waitForScreen(3);
        press(-5);
        press(-5);
        waitForScreen(5);
        assertArrayEquals(new int[] { 10, 17, 17, 2 }, cup().getPoints());
        assertEquals(1, cup().getIndex());

        // Abandon (the left soft key confirms too): points reset, the slot saved, back to the map.
        menuChoice(2, -6);
        waitForScreen(3);
        assertEquals(3, careerMenu().stage);
        Game.scoreboard.loadStage();
        SaveStore.loadSlot(0);
        assertArrayEquals(new int[4], cup().getPoints());
        assertNull(Game.scoreboard.findActiveCell());
        closePopups();

        // Second in the last race but first in the cup: the cup's gold and prize, then the map.
        money = Game.scoreboard.getStage().getMoney();
        lastRace(new int[] { 20, 10, 10, 2 }, new int[] { 1, 0, 2, 3 });
        waitForScreen(3);
        assertEquals(0, cup().getBonus());
        assertEquals(money + 300, Game.scoreboard.getStage().getMoney());
        assertNull(Game.scoreboard.findActiveCell());
        closePopups();

        // Behind in the cup after the last race: the hint portrait first, then the map.
        lastRace(new int[] { 0, 20, 10, 2 }, new int[] { 1, 0, 2, 3 });
        assertEquals(5, screen());
        assertNotNull(field(standings, "hintPanel"));
        for (int i = 0; i < 10 && screen() == 5; i++) {
            press(-5);
        }
        waitForScreen(3);
    }
}
