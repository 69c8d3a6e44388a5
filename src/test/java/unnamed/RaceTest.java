package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The race screen (slot 2) as the career map starts it: its phases, a race driven by keys to the
 * results, the result in the career, the replay and the pause menu. The checks hold the canvas
 * lock, so the game loop waits, and run the frames themselves through the input handler, as the
 * loop does, with a set frame time.
 */
public class RaceTest extends GameTestCase {
    @Test
    public void careerRaceRunsToTheResultsIntoTheCareerAndReplays() throws Throwable {
        // The exceptions the game catches are printed: none may be, but those of the missing audio device.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            inGame("careerRace");
        } finally {
            System.setErr(err);
        }
        String[] lines = printed.toString().split("\n");
        for (int i = 0; i < lines.length; i++) {
            assertFalse(lines[i], lines[i].matches("(Caused by: )?[\\w.$]+(Exception|Error)\\b.*") && lines[i].indexOf("midi") < 0 && lines[i].indexOf("No line matching") < 0);
        }
    }

    @Test
    public void pauseMenuContinuesRestartsAndQuits() throws Throwable {
        inGame("pauseMenu");
    }

    static Main.RaceCanvas race() {
        return (Main.RaceCanvas) Game.screens[2];
    }

    static Object get(Object owner, Class type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(String name) {
        return get(race(), Main.RaceCanvas.class, name);
    }

    static int getInt(String name) {
        return ((Integer) get(name)).intValue();
    }

    static StrokeTracker car(int i) {
        return ((StrokeTracker[]) get("cars"))[i];
    }

    static CarController player() {
        return (CarController) get("playerCar");
    }

    static boolean in(long phase) {
        return (race().getFlags() & phase) != 0;
    }

    /** Runs frames of ms each through the input handler (keys, screen changes, tick, logic, 3D, HUD). */
    static void frames(int n, int ms) {
        for (int i = 0; i < n; i++) {
            synchronized (Game.canvas) {
                if (Game.inputHandler.getCurrentScreen() != null) {
                    Game.inputHandler.getCurrentScreen().lastTime = System.currentTimeMillis() - ms;
                }
                Game.inputHandler.update();
            }
        }
    }

    /** A key pressed in one frame and released in the next. */
    static void key(int code) {
        Game.canvas.keyPressed(code);
        frames(1, 20);
        Game.canvas.keyReleased(code);
        frames(1, 20);
    }

    /** Frames until the screen in the slot is loaded and running. */
    static void load(int slot) {
        for (int i = 0; i < 500 && !(screen() == slot && active()); i++) {
            frames(1, 20);
        }
        assertTrue("screen " + slot + " loaded", screen() == slot && active());
    }

    /** Frames of ms until the race is in the phase; fails after max frames. */
    static void framesUntil(long phase, int ms, int max) {
        for (int i = 0; i < max && !in(phase); i++) {
            frames(1, ms);
        }
        assertTrue("phase " + phase + " reached, flags " + race().getFlags(), in(phase));
    }

    static int held;

    /** One frame of ms with Left or Right held toward the course's next spline point. */
    static void steer(int ms) {
        Spline spline = Collision.splineTrack;
        int p = player().body2.getCheckpoint();
        ContainerNode pivot = player().pivot;
        int dx = (int) spline.getCoordinate(p, 0) - pivot.getInverseRotationX();
        int dz = (int) spline.getCoordinate(p, 2) - pivot.getInverseRotationZ();
        long cross = (long) pivot.getInverseScaleX() * dz - (long) pivot.getInverseScaleZ() * dx;
        long dot = (long) pivot.getInverseScaleX() * dx + (long) pivot.getInverseScaleZ() * dz;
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

    /** Puts the player's boat on each point in turn (x, z pairs), heading for the next, one 150 ms frame each. */
    static void route(int[] p) {
        int heading = 0;
        for (int i = 0; i < p.length; i += 2) {
            if (i + 3 < p.length) {
                heading = (int) Math.round(Math.atan2(p[i + 2] - p[i], p[i + 3] - p[i + 1]) * 2048 / Math.PI);
            }
            player().body2.placeAt(p[i], 0, p[i + 1], heading, 0, 0);
            frames(1, 150);
        }
    }

    /** Offsets from a gate's middle toward the island, by the segment type there: 0 missed, 1 ok, 2 good, 3 perfect. */
    static final int[] AT = { 1750, 1250, 750, 250 };

    /** The spline point at the middle of gate g (the courses' splines run through their gates' middles), or -1. */
    static int point(int g) {
        Segment[] s = Collision.checkPoints[g].segments;
        Spline spline = Collision.splineTrack;
        for (int p = 0; p < spline.getPointCount(); p++) {
            if (Math.abs(spline.getCoordinate(p, 0) - s[s.length / 2].x1) + Math.abs(spline.getCoordinate(p, 2) - s[s.length / 2].y1) < 100) {
                return p;
            }
        }
        return -1;
    }

    /**
     * A leg of a lap (x, z pairs): from the start the spline points before gate 0, across gate g
     * at a segment of type t, back onto the spline behind it, and along it to the next gate (after
     * the course's last gate to the finish).
     */
    static int[] leg(int g, int t) {
        Segment[] s = Collision.checkPoints[g].segments;
        Spline spline = Collision.splineTrack;
        int mx = s[s.length / 2].x1, mz = s[s.length / 2].y1;
        double ux = s[s.length - 1].x2 - s[0].x1, uz = s[s.length - 1].y2 - s[0].y1;
        // Along the gate toward the island (the map's middle); the course runs to its left (n).
        double u = Math.sqrt(ux * ux + uz * uz) * Math.signum((4096 - mx) * ux + (4096 - mz) * uz);
        ux /= u;
        uz /= u;
        double nx = -uz, nz = ux;
        int first = g == 0 ? 0 : point(g), last = g == Collision.checkPoints.length - 1 ? spline.getPointCount() : point(g + 1);
        int[] p = new int[2 * (last - first) + 4];
        int i = 0;
        for (int q = first; q < last; q++) {
            if (q == point(g)) {
                for (int k = -500; k <= 500; k += 1000) {
                    p[i++] = (int) Math.round(mx + ux * AT[t] + nx * k);
                    p[i++] = (int) Math.round(mz + uz * AT[t] + nz * k);
                }
                p[i++] = (int) Math.round(mx + nx * 600);
                p[i++] = (int) Math.round(mz + nz * 600);
            } else {
                p[i++] = (int) spline.getCoordinate(q, 0);
                p[i++] = (int) spline.getCoordinate(q, 2);
            }
        }
        return p;
    }

    /** Drives a leg: through gate g at a segment of type t, on to the next gate. */
    static void pass(int g, int t) {
        route(leg(g, t));
    }

    /** One lap through every gate at segments of type t. */
    static void lap(int t) {
        for (int g = 0; g < Collision.checkPoints.length; g++) {
            pass(g, t);
        }
    }

    /** Frames of ms with Up held: the boat brakes and stays about where it is. */
    static void brake(int n, int ms) {
        Game.canvas.keyPressed(-1);
        frames(n, ms);
        Game.canvas.keyReleased(-1);
    }

    /** Passes the title once (English, sound on) on the way to the main menu. */
    static void ready() {
        if (!Game.optionsLoaded) {
            CareerMenuTest.mainMenu();
        }
    }

    /** Selects a race cell of island 0 as the map does and opens the race, still in its intro. */
    static void openRace(int cell) {
        Game.scoreboard.getStage().setSelectedRow(0);
        Game.scoreboard.getStage().addRowScore(cell);
        Main.RaceCanvas.setModes(false, false);
        Game.inputHandler.setScreen(Game.screens[2]);
        load(2);
        assertTrue(in(64));
    }

    /** Opens the race of a cell and runs its intro (and first-race popup), flyover and lights. */
    static void startRace(int cell) {
        openRace(cell);
        for (int i = 0; i < 10 && in(64); i++) {
            key(-5);
        }
        key(-5);
        assertTrue(in(128));
        framesUntil(256, 50, 70);
    }

    static Object renderRoot() {
        return get(Game.renderContext, SceneUpdater.class, "entry");
    }

    static long recordTime() {
        return ((Long) get("recordTime")).longValue();
    }

    static void careerRace() {
        CareerMenuTest.islandMap(1);
        synchronized (Game.canvas) {
            careerRaceFromTheMap();
        }
    }

    static void careerRaceFromTheMap() {
        StageController stage = Game.scoreboard.getStage();
        int money = stage.getRemainingTime();
        key(-5);
        load(2);
        // Race 0 of island 0: mode 0, three boats against the player, two laps; the intro first.
        assertTrue(in(64));
        assertEquals(0, getInt("mode"));
        assertEquals(4, ((StrokeTracker[]) get("cars")).length);
        assertEquals(2, ((Integer) get(null, Main.RaceCanvas.class, "maxStep")).intValue());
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
        boolean[] lamps = (boolean[]) get("lightShown");
        assertTrue(lamps[0] && lamps[1] && lamps[2]);
        assertEquals(2, Game.midiIndex);
        // At the emulator's own frame times (2 ms) nothing goes wrong either (see Errors).
        frames(100, 2);
        // Left and Right steer the boat round the course; 0 switches to the rear view.
        for (n = 0; n < 4000 && !in(512); n++) {
            steer(50);
            if (n == 300) {
                key(48);
                assertSame(get("rearView"), renderRoot());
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
        assertSame(get("activeView"), renderRoot());
        assertEquals(3, Game.midiIndex);
        assertEquals(money + 100, stage.getRemainingTime());
        assertEquals(0, Game.scoreboard.getLastIndex());
        assertEquals(0, ((TrackNode) stage.getCell(0)).getEntryY());
        // The panel shows after 3.5 s; * shows all its rows at once, * again starts the replay.
        frames(80, 50);
        assertTrue(((Boolean) get("outroStarted")).booleanValue());
        key(42);
        assertTrue(in(512));
        key(42);
        assertTrue(in(16384));
        // The replay plays every boat's recording, over and over.
        int raceTime = getInt("raceTime");
        GameScreen opponent = ((GameScreen[]) get("opponents"))[0];
        frames(1, 50);
        int x = opponent.root.getInverseRotationX(), z = opponent.root.getInverseRotationZ();
        long time = recordTime();
        for (n = 0; n < 1000 && recordTime() >= time; n++) {
            time = recordTime();
            frames(1, 300);
            assertTrue(time <= raceTime);
        }
        assertTrue(n < 1000 && n * 300 > raceTime - 600);
        frames(1, 50);
        assertTrue(Math.abs(opponent.root.getInverseRotationX() - x) < 300 && Math.abs(opponent.root.getInverseRotationZ() - z) < 300);
        // * switches to the free camera following the player's boat, and back.
        key(42);
        assertTrue(((Boolean) get("replayMode")).booleanValue());
        frames(10, 50);
        assertSame(get("cameraView"), renderRoot());
        key(42);
        assertFalse(((Boolean) get("replayMode")).booleanValue());
        // Fire leaves for the map, on the node just raced.
        key(-5);
        load(3);
        assertEquals(3, CareerMenuTest.menu().stage);
        assertEquals(0, Main.MenuScreen.selectedIndex);
    }

    static boolean paused() {
        return ((Boolean) get("paused")).booleanValue();
    }

    static void pauseMenu() {
        ready();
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
            int z = player().pivot.getInverseRotationZ();
            frames(20, 50);
            assertEquals(score, car(0).getScore());
            assertEquals(z, player().pivot.getInverseRotationZ());
            key(42);
            assertFalse(paused());
            frames(5, 50);
            assertTrue(car(0).getScore() > score);
            // Restart (second entry, then Yes): the intro again, the boat back on the grid.
            key(42);
            key(-2);
            key(-5);
            key(-1);
            key(-5);
            assertFalse(paused());
            assertEquals(64, race().getFlags());
            assertEquals(0, car(0).getScore());
            assertTrue(Math.abs(player().pivot.getInverseRotationZ() - 1024) < 200);
            // Quit (fourth entry, then Yes): back to the map.
            key(42);
            key(-2);
            key(-2);
            key(-2);
            key(-5);
            key(-1);
            key(-5);
            load(3);
            assertEquals(3, CareerMenuTest.menu().stage);
        }
    }
}
