package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import org.junit.Test;

/**
 * The race's rules (job 8): gate judging, the streak's boost, braking, respawn, the six race modes
 * and tilt steering, with the player's boat put along the course (GameTestCase.lap) while the
 * opponents race on their own. Each test starts its own race.
 */
public class RaceModesTest extends GameTestCase {
    static ResultScreen hud() {
        return (ResultScreen) field(race(), "replayer");
    }

    /** The race is over with the player in this place, as the career got it. */
    static void assertResult(int place) {
        assertTrue(in(512));
        assertEquals(place, car(0).getPhase());
        assertEquals(place, Game.scoreboard.getLastIndex());
    }

    /** Frames of ms with Up held: the boat brakes and stays about where it is. */
    static void brake(int n, int ms) {
        Game.canvas.keyPressed(-1);
        frames(n, ms);
        Game.canvas.keyReleased(-1);
    }

    @Test
    public static void gatesAreJudgedAFullStreakBoostsAndBrakingSlows() throws Exception {
        mainMenu();
        synchronized (Game.canvas) {
            startRace(0);
            StrokeTracker me = car(0);
            Kart kart = player().body2;
            // Up brakes: no automatic acceleration while held.
            frames(6, 50);
            Game.canvas.keyPressed(-1);
            frames(6, 50);
            assertFalse(Kart.autoAccelerate);
            float braked = kart.speedFraction;
            Game.canvas.keyReleased(-1);
            frames(4, 50);
            assertTrue(Kart.autoAccelerate);
            assertTrue(kart.speedFraction > braked);
            // A slow frame (400 ms) runs seven 50 ms steps and carries the rest.
            int carry = number(race(), "timeAccum");
            int z = player().pivot.getWorldZ();
            frames(1, 400);
            assertEquals(carry + 50, number(race(), "timeAccum"), 5);
            assertTrue(player().pivot.getWorldZ() != z);
            // Perfect adds 2 to the streak and 16 points, good 1 and 8, ok nothing and 4.
            int[] streak = { 2, 3, 3 };
            int[] points = { 16, 24, 28 };
            for (int g = 0; g < 3; g++) {
                pass(g, 3 - g);
                assertEquals(g + 1, me.cursor);
                assertEquals(3 - g, number(hud(), "eventType"));
                assertEquals(streak[g], me.getStreak());
                assertEquals(points[g], number(hud(), "points"));
            }
            // An opponent behind the player spends a full streak on its own.
            java.lang.reflect.Field streakField = StrokeTracker.class.getDeclaredField("streak");
            streakField.setAccessible(true);
            streakField.setInt(car(1), 5);
            frames(1, 50);
            assertEquals(0, car(1).getStreak());
            assertTrue(car(1).hasCooldown());
            // A missed gate clears the streak and slows the boat for 1000 ms.
            pass(3, 0);
            assertEquals(0, number(hud(), "eventType"));
            assertEquals(0, me.getStreak());
            assertEquals(1, me.getSuccesses());
            assertTrue(me.penalty > 0);
            assertEquals(me.offsetY * 0.5f, kart.maxTravel, 0.0001f);
            frames(20, 50);
            assertEquals(0, me.penalty);
            assertEquals(me.offsetY, kart.maxTravel, 0.0001f);
            // # puts the boat back on the course at the spline point it passed last (a point counts
            // as passed within 1500: here the middle of gate 4), facing the next (+x); driving on,
            // it passes gate 4 perfectly.
            route(new int[] { 3000, 7000 });
            key(35);
            assertTrue(player().respawning);
            assertEquals(4096, player().pivot.getWorldX(), 100);
            assertEquals(8192, player().pivot.getWorldZ(), 100);
            assertEquals(4096, player().pivot.getWorldForwardX(), 10);
            // Held there, standing, for 1750 ms, then off again.
            frames(30, 50);
            assertTrue(player().respawning);
            assertEquals(0, kart.speedFraction, 0);
            frames(10, 50);
            assertFalse(player().respawning);
            assertEquals(5, me.cursor);
            assertEquals(2, me.getStreak());
            // A full streak (5) is spent with fire: 2500 ms of a higher top speed and a wider view.
            pass(5, 3);
            pass(6, 2);
            assertTrue(me.isStreakFull());
            key(-5);
            assertEquals(0, me.getStreak());
            assertTrue(me.hasCooldown());
            frames(5, 50);
            assertEquals(me.offsetY + me.offsetX, kart.maxTravel, 0.0001f);
            assertTrue(number(race(), "cameraFov") > 1000);
            // A gate missed while boosting does not slow the boat.
            pass(7, 0);
            assertEquals(2, me.getSuccesses());
            assertEquals(0, me.penalty);
            // The first lap ends after the last of the twelve gates.
            for (int g = 8; g < 12; g++) {
                pass(g, 3);
            }
            assertEquals(2, me.getStage());
            // Two laps: the finish. 324 of 384 points are 84%, four stars.
            lap(3);
            assertTrue(in(512));
            assertEquals(0, me.getPhase());
            assertEquals(4, hud().getStarsEarned());
        }
    }

    @Test
    public static void threeMissedGatesDisqualify() {
        mainMenu();
        synchronized (Game.canvas) {
            startRace(6);
            int money = Game.scoreboard.getStage().getMoney();
            for (int g = 0; g < 3; g++) {
                pass(g, 0);
            }
            assertTrue(car(0).complete);
            assertEquals(3, car(0).getPhase());
            // The disqualification shows for 3500 ms, then the results: nothing won, the loser's music.
            frames(60, 50);
            assertTrue(in(256));
            framesUntil(512, 50, 20);
            assertResult(3);
            assertEquals(money, Game.scoreboard.getStage().getMoney());
            assertEquals(5, Game.midiIndex);
        }
    }

    @Test
    public static void timeTrialPlacesByTheTimeBounds() {
        mainMenu();
        synchronized (Game.canvas) {
            startRace(1);
            // Bounds 60, 80 and 100 s: a lap of about 70 s is silver; the music of places 1 and 2.
            brake(200, 350);
            lap(3);
            assertEquals(1, car(0).getCombo());
            assertResult(1);
            assertEquals(4, Game.midiIndex);
        }
    }

    @Test
    public static void eliminationLocksOutTheLastBoatAtALapEndAndTheFirstFinisherEndsIt() {
        mainMenu();
        synchronized (Game.canvas) {
            startRace(3);
            assertEquals(3, number(Main.RaceCanvas.class, "maxStep"));
            // The player leads, a lap and most of the next ahead, and waits there (the places are
            // updated each frame near the end of a lap). When the boat in third place ends its lap,
            // the last one is out.
            lap(3);
            pass(0, 3);
            pass(1, 3);
            pass(2, 3);
            route(new int[] { 4600, 250, 3600, 250, 2300, 1200 });
            int out = -1;
            Game.canvas.keyPressed(-1);
            for (int i = 0; i < 400 && out < 0; i++) {
                frames(1, 350);
                for (int c = 1; c < 4; c++) {
                    if (car(c).locked) {
                        out = c;
                    }
                }
            }
            assertTrue("a boat is out", out > 0);
            assertEquals(1, car(out).getStage());
            assertEquals(3, car(out).getPhase());
            assertEquals(3, car(out).getCombo());
            frames(20, 350);
            Game.canvas.keyReleased(-1);
            for (int c = 0; c < 4; c++) {
                assertEquals(c == out, car(c).locked);
            }
            // The first to end the last lap ends the race: every other boat is out.
            route(new int[] { 1024, 0, 0, 0 });
            lap(3);
            assertResult(0);
            for (int c = 1; c < 4; c++) {
                assertTrue(car(c).locked);
                assertEquals(3, car(c).getPhase());
            }
        }
    }

    @Test
    public static void eachLapIsScoredByPlace() {
        mainMenu();
        synchronized (Game.canvas) {
            startRace(4);
            // Three laps, each scored by the place at its end: 4, 2, 1, 0.
            lap(3);
            lap(3);
            lap(3);
            assertTrue(in(512));
            assertArrayEquals(new int[] { 4, 4, 4 }, car(0).getPatternScores());
            assertEquals(12, car(0).getPatternTotal());
            // The opponents keep their place for the laps they did not end, and the totals give the places.
            int[] score = { 4, 2, 1, 0 };
            for (int c = 1; c < 4; c++) {
                int[] laps = car(c).getPatternScores();
                assertEquals(score[car(c).getCombo()], laps[2]);
                assertEquals(laps[0] + laps[1] + laps[2], car(c).getPatternTotal());
                assertEquals(car(c).getCombo(), car(c).getPhase());
            }
            assertEquals(0, car(0).getPhase());
        }
    }

    @Test
    public static void timeAttackGatesAddTimeLanesAlternateTheScoreGivesThePlace() {
        mainMenu();
        synchronized (Game.canvas) {
            startRace(5);
            RaceBoat me = (RaceBoat) car(0);
            assertEquals(4, Game.finishIndex);
            assertEquals(14900, me.timeLeft + me.getScore());
            assertFalse(Game.altLane);
            // The lanes alternate every 3900 ms; the gates shown and judged are those of the lane.
            frames(12, 350);
            assertTrue(Game.altLane);
            assertTrue(number(race(), "rankOffset") >= 4);
            frames(12, 350);
            assertFalse(Game.altLane);
            assertTrue(number(race(), "rankOffset") < 4);
            // A time gate adds 11 s; a normal gate is judged as in the other modes.
            pass(0, 3);
            assertEquals(4, number(hud(), "eventType"));
            assertEquals(14900 + 11000, me.timeLeft + me.getScore());
            pass(1, 3);
            assertEquals(3, number(hud(), "eventType"));
            // Time out: about 26 s of racing is bronze (bounds 20, 30 and 40 s).
            Game.canvas.keyPressed(-1);
            framesUntil(512, 350, 100);
            Game.canvas.keyReleased(-1);
            assertTrue(me.getScore() >= 14900 + 11000 && me.getScore() < 14900 + 11000 + 350);
            assertResult(2);
        }
    }

    @Test
    public static void aCupRaceAddsPointsByPlace() {
        mainMenu();
        synchronized (Game.canvas) {
            RaceStandings cup = (RaceStandings) Game.scoreboard.getStage().getCell(7);
            cup.startRound(Game.scoreboard.getStage().pickRandomValues());
            startRace(7);
            assertArrayEquals(cup.getRoll(), (int[]) field(Main.RaceCanvas.class, "CarIds"));
            lap(3);
            lap(3);
            assertTrue(in(512));
            int[] value = { 10, 7, 5, 1 };
            for (int c = 0; c < 4; c++) {
                assertEquals(value[car(c).getPhase()], cup.getPoints()[c]);
            }
            assertEquals(10, cup.getPoints()[0]);
            // Leaving the results goes to the standings.
            frames(80, 50);
            key(-5);
            key(-5);
            load(5);
        }
    }

    /** The x part of the boat's heading after half a second from a straight start, steered by keys or tilt. */
    static int turn(int key, float tilt) {
        route(new int[] { 0, 2000 });
        Game.canvas.scaleX = tilt;
        if (key != 0) {
            Game.canvas.keyPressed(key);
        }
        frames(10, 50);
        if (key != 0) {
            Game.canvas.keyReleased(key);
        }
        return player().pivot.getWorldForwardX();
    }

    @Test
    public static void tiltSteersLikeTheKeysAndBrakes() {
        mainMenu();
        synchronized (Game.canvas) {
            startRace(6);
            int right = turn(-4, 0);
            assertTrue(Math.abs(right) > 500);
            // The reading (the canvas's scale, 320x240 layout: x/2 and y of the sensor) steers instead of the keys.
            Game.tiltEnabled = true;
            try {
                assertTrue(Math.abs(turn(-4, 0)) < 100);
                assertTrue(turn(0, 12.5f) * right > 0);
                assertTrue(turn(0, -12.5f) * right < 0);
                // Tilted towards the player, it brakes.
                Game.canvas.scaleY = -10;
                frames(2, 50);
                assertFalse(Kart.autoAccelerate);
                Game.canvas.scaleY = 0;
                frames(2, 50);
                assertTrue(Kart.autoAccelerate);
            } finally {
                Game.tiltEnabled = false;
                Game.canvas.scaleX = 0;
                Game.canvas.scaleY = 0;
            }
        }
    }
}
