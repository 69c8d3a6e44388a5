package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * The race (job 8) as the career map starts it: its phases, a race driven by keys to the results,
 * the result in the career, the replay; and the race pause menu (job 9).
 */
public class RaceTest extends GameTestCase {
    static int held;

    /** One frame of ms with Left or Right held toward the course's next spline point. */
    static void steer(int ms) {
        Spline spline = Collision.splineTrack;
        int p = player().body2.getCheckpoint();
        ContainerNode pivot = player().pivot;
        int dx = (int) spline.getCoordinate(p, 0) - pivot.getWorldX();
        int dz = (int) spline.getCoordinate(p, 2) - pivot.getWorldZ();
        long cross = (long) pivot.getWorldForwardX() * dz - (long) pivot.getWorldForwardZ() * dx;
        long dot = (long) pivot.getWorldForwardX() * dx + (long) pivot.getWorldForwardZ() * dz;
        int key = Math.abs(cross) < Math.abs(dot) / 20 && dot > 0 ? 0 : cross < 0 ? -3 : -4;
        if (key != held) {
            if (held != 0) {
                Game.canvas.keyReleased(held);
            }
            if (key != 0) {
                Game.canvas.keyPressed(key);
            }
            held = key;
        }
        frames(1, ms);
    }

    static Object renderRoot() {
        return field(Game.renderContext, "entry");
    }

    static long recordTime() {
        return ((Long) field(race(), "recordTime")).longValue();
    }

    /** The exceptions the game catches are printed: none may be, but those of the missing audio device. */
    @Rule
    public final TestRule nothingPrinted = new TestRule() {
        public Statement apply(final Statement test, Description description) {
            return new Statement() {
                public void evaluate() throws Throwable {
                    PrintStream err = System.err;
                    ByteArrayOutputStream printed = new ByteArrayOutputStream();
                    System.setErr(new PrintStream(printed, true));
                    try {
                        test.evaluate();
                    } finally {
                        System.setErr(err);
                    }
                    String[] lines = printed.toString().split("\n");
                    for (int i = 0; i < lines.length; i++) {
                        assertFalse(lines[i], lines[i].matches("(Caused by: )?[\\w.$]+(Exception|Error)\\b.*") && lines[i].indexOf("midi") < 0 && lines[i].indexOf("No line matching") < 0);
                    }
                }
            };
        }
    };

    @Test
    public static void careerRaceRunsToTheResultsIntoTheCareerAndReplays() {
        islandMap(1);
        synchronized (Game.canvas) {
            careerRaceFromTheMap();
        }
    }

    static void careerRaceFromTheMap() {
        StageController stage = Game.scoreboard.getStage();
        int money = stage.getMoney();
        key(-5);
        load(2);
        // Race 0 of island 0: mode 0, three boats against the player, two laps; the intro first.
        assertTrue(in(64));
        assertEquals(0, number(race(), "mode"));
        assertEquals(4, ((StrokeTracker[]) field(race(), "cars")).length);
        assertEquals(2, number(Main.RaceCanvas.class, "maxStep"));
        // The first race of a mode shows its popup; select closes it, the next one starts the flyover.
        for (int i = 0; i < 10 && in(64); i++) {
            key(-5);
        }
        // The flyover visits the four boats and pans for 8 s, then the lights count down 3 s.
        assertTrue(in(1024));
        int n = 0;
        for (; n < 1000 && in(1024); n++) {
            frames(1, 50);
        }
        assertTrue(n * 50 > 8000);
        assertTrue(in(128));
        framesUntil(256, 50, 70);
        boolean[] lamps = (boolean[]) field(race(), "lightShown");
        assertTrue(lamps[0] && lamps[1] && lamps[2]);
        assertEquals(2, Game.midiIndex);
        // At the emulator's own frame times (2 ms) nothing goes wrong either (see Errors).
        frames(100, 2);
        // Left and Right steer the boat round the course; 0 switches to the rear view.
        for (n = 0; n < 4000 && !in(512); n++) {
            steer(50);
            if (n == 300) {
                key(48);
                assertSame(field(race(), "rearView"), renderRoot());
            }
        }
        // The AI boats raced the two laps behind the player.
        assertTrue(car(0).isFinished());
        assertEquals(0, car(0).getPhase());
        int places = 0;
        for (int c = 1; c < 4; c++) {
            assertEquals(2, car(c).getStage());
            places |= 1 << car(c).getPhase();
        }
        assertEquals(14, places);
        // The results: a track camera instead of the rear view, the winner's music, the result in the career.
        assertSame(field(race(), "activeView"), renderRoot());
        assertEquals(3, Game.midiIndex);
        assertEquals(money + 100, stage.getMoney());
        assertEquals(0, Game.scoreboard.getLastIndex());
        assertEquals(0, ((TrackNode) stage.getCell(0)).getEntryY());
        // The panel shows after 3.5 s; * shows all its rows at once, * again starts the replay.
        frames(80, 50);
        assertTrue(flag(race(), "outroStarted"));
        key(42);
        assertTrue(in(512));
        key(42);
        assertTrue(in(16384));
        // The replay plays every boat's recording, over and over.
        int raceTime = number(race(), "raceTime");
        GameScreen opponent = ((GameScreen[]) field(race(), "opponents"))[0];
        frames(1, 50);
        int x = opponent.root.getWorldX(), z = opponent.root.getWorldZ();
        long time = recordTime();
        for (n = 0; n < 1000 && recordTime() >= time; n++) {
            time = recordTime();
            frames(1, 300);
            assertTrue(time <= raceTime);
        }
        assertTrue(n < 1000 && n * 300 > raceTime - 600);
        frames(1, 50);
        assertTrue(Math.abs(opponent.root.getWorldX() - x) < 300 && Math.abs(opponent.root.getWorldZ() - z) < 300);
        // * switches to the free camera following the player's boat, and back.
        key(42);
        assertTrue(flag(race(), "replayMode"));
        frames(10, 50);
        assertSame(field(race(), "cameraView"), renderRoot());
        key(42);
        assertFalse(flag(race(), "replayMode"));
        // Fire leaves for the map, on the node just raced.
        key(-5);
        load(3);
        assertEquals(3, careerMenu().stage);
        assertEquals(0, Main.MenuScreen.selectedIndex);
    }

    static boolean paused() {
        return flag(race(), "paused");
    }

    @Test
    public static void pauseMenuContinuesRestartsAndQuits() {
        mainMenu();
        synchronized (Game.canvas) {
            openRace(6);
            // In the intro * pauses; fire on the first entry continues.
            key(42);
            assertTrue(paused());
            key(-5);
            assertFalse(paused());
            assertTrue(in(64));
            // Racing: nothing moves while paused; * at the menu's root continues.
            for (int i = 0; i < 10 && in(64); i++) {
                key(-5);
            }
            key(-5);
            framesUntil(256, 50, 70);
            frames(20, 50);
            key(42);
            assertTrue(paused());
            int score = car(0).getScore();
            int z = player().pivot.getWorldZ();
            frames(20, 50);
            assertEquals(score, car(0).getScore());
            assertEquals(z, player().pivot.getWorldZ());
            key(42);
            assertFalse(paused());
            frames(5, 50);
            assertTrue(car(0).getScore() > score);
            // Restart (second entry): No keeps the race paused; Yes gives the intro again, the boat back on the grid.
            key(42);
            key(-2);
            key(-5);
            key(-5);
            assertTrue(paused());
            assertTrue(in(256));
            key(-5);
            key(-1);
            key(-5);
            assertFalse(paused());
            assertEquals(64, race().getFlags());
            assertEquals(0, car(0).getScore());
            assertTrue(Math.abs(player().pivot.getWorldZ() - 1024) < 200);
            // Quit (fourth entry, then Yes): back to the map.
            key(42);
            key(-2);
            key(-2);
            key(-2);
            key(-5);
            key(-1);
            key(-5);
            load(3);
            assertEquals(3, careerMenu().stage);
        }
    }
}
