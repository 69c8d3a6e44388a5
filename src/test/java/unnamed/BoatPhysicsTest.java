package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The boats of the race (job 8) in the physics world on level 0, built and stepped as the race
 * builds and steps them (RaceCanvas stages 10 to 2, resetRace, one race frame of 50 ms): floating,
 * driving, steering, walls and the automatic respawn, an AI boat's laps, a shove and the replay
 * recording. The respawn key: RaceModesTest.gates.
 */
public class BoatPhysicsTest extends GameTestCase {
    static InputEvent world;
    static CarController player;
    static GameScreen ai;
    static StrokeTracker[] cars;
    static byte tick;
    /** The pose of the player's body: axes left, up, forward at 0..8, origin (rear right bottom corner) at 9..11. */
    static float[] pose = new float[12];

    /** A two-lap race of level 0, mode 0, with one AI boat or none, as RaceCanvas builds it. */
    static void build(boolean withAi) {
        loadLevel(0);
        world = new InputEvent();
        world.setWorld(Collision.track);
        player = new CarController();
        player.spawn(Game.scoreboard.getSlot(), world);
        Kart.autoAccelerate = true;
        if (withAi) {
            ai = new GameScreen();
            ai.open(1, world);
        }
        world.start();
        cars = new StrokeTracker[withAi ? 2 : 1];
        cars[0] = new RaceBoat(player, 2, Collision.checkPointPositions, 0);
        CarSpec spec = Game.scoreboard.getStage().getActiveSpec();
        ((RaceBoat) cars[0]).setTransform(0.1f + spec.getTotalA() * 8.5E-4f, 0.135f + spec.getTotalB() * 0.002f,
                7.0E-4f + spec.getTotalC() * 1.5E-4f, 0.081f + spec.getTotalD() * 0.0071f);
        if (withAi) {
            cars[1] = new AiCar(ai, 2, Collision.checkPointPositions, 0);
            ((AiCar) cars[1]).setSkill(8.75f, 22f, 0.785f, 10);
        }
        int angle = -(int) (Collision.startPoint[3] / 360.0f * 4096.0f);
        player.body2.placeAt(Collision.startPoint[0], Collision.startPoint[1], Collision.startPoint[2], angle, withAi ? 350 : -350, withAi ? -500 : 0);
        if (withAi) {
            ai.gameView.respawnAt(-350, 0, angle);
        }
        player.root.translate(0, 0, 0);
        player.root.setActive(false);
        for (int i = 0; i < cars.length; i++) {
            cars[i].resetStage();
        }
        player.resetState();
        if (withAi) {
            ai.resetState();
        }
    }

    /** One race frame of 50 ms with one physics step, as RaceCanvas runs it. */
    static void step() {
        if (++tick > 10) {
            tick = 0;
        }
        for (int c = 0; c < cars.length; c++) {
            if (cars[c].isInactive()) {
                cars[c].advance();
            }
            cars[c].setLevel(tick);
        }
        world.update(50L);
        for (int c = 0; c < cars.length; c++) {
            if (!cars[c].isInactive()) {
                cars[c].update(50);
            }
        }
        player.body2.transform(pose);
    }

    static void steps(int n) {
        for (int i = 0; i < n; i++) {
            step();
        }
    }

    /** The player's boat at rest with its origin at (x, y, z), turned by angle (4096 a turn; 0 faces +z). */
    static void place(int x, int y, int z, int angle) {
        player.body2.placeAt(x, y, z, angle, 0, 0);
        player.body2.transform(pose);
    }

    static float dot(float[] m, int axis, float[] v) {
        return m[axis] * v[0] + m[axis + 1] * v[1] + m[axis + 2] * v[2];
    }

    @Test
    public static void playerBoatFloatsRunsStraightAndSteers() {
        build(false);
        // Dropped from the height a respawn uses, the boat comes to rest level on the water.
        place(0, 50, 1024, 0);
        for (int i = 0; i < 20; i++) {
            world.update(50L);
        }
        float[] before = player.body2.transform(new float[12]);
        world.update(50L);
        player.body2.transform(pose);
        assertTrue("floats at " + pose[10], pose[10] > -5 && pose[10] < 1);
        assertTrue(pose[4] > 0.999f);
        assertTrue(Math.abs(pose[9] - before[9]) + Math.abs(pose[10] - before[10]) + Math.abs(pose[11] - before[11]) < 1);
        // Driving off: the speed builds up and the boat runs straight ahead.
        float[] left = { pose[0], pose[1], pose[2] };
        steps(60);
        assertTrue("ran " + (pose[11] - 1024), pose[11] - 1024 > 1000);
        assertEquals(0, pose[9], 20);
        assertTrue(pose[8] > 0.999f && pose[10] > -5 && pose[10] < 5);
        assertTrue(player.body2.speedFraction > 0.5f * player.body2.maxTravel);
        // Left turns the bow to the boat's left, right to its right.
        for (int i = 0; i < 20; i++) {
            player.steerLeft();
            step();
        }
        assertTrue(dot(pose, 6, left) > 0.3f);
        for (int i = 0; i < 40; i++) {
            player.steerRight();
            step();
        }
        assertTrue(dot(pose, 6, left) < -0.1f);
    }

    @Test
    public static void wallsStopTheBoatAndAStuckBoatIsPutBackOnTheCourse() {
        build(false);
        // The island's box (x and z 2000..6192): the bow stops at its south face.
        place(4096 - 30, 0, 1500, 0);
        for (int i = 0; i < 80; i++) {
            step();
            assertTrue("bow at " + (pose[11] + 160 * pose[8]), pose[11] + 160 * pose[8] < 2000 + 15);
        }
        assertTrue(pose[11] + 160 > 2000 - 10);
        // Stuck there, the boat is put back on the course: at the spline point before the one it
        // heads for (the last, the lap's end, before point 0), facing along the course (+z).
        int n = 0;
        while (pose[9] > 100 && n++ < 200) {
            step();
        }
        assertTrue(n < 100);
        assertEquals(0, pose[9], 5);
        assertEquals(0, pose[11], 5);
        assertTrue(pose[8] > 0.999f);
        // The map's west edge (a wall band at x -2048..-1600) stops a boat heading west.
        place(-600, 0, 4096, -1024);
        float bow = 0;
        for (int i = 0; i < 60; i++) {
            step();
            bow = pose[9] + 160 * pose[6];
            assertTrue("bow at " + bow, bow > -1600 - 15);
        }
        assertTrue(bow < -1600 + 10);
    }

    @Test
    public static void aiBoatFollowsTheCourseThroughEveryGateAndLaps() {
        build(true);
        Kart.autoAccelerate = false;
        StringBuffer results = new StringBuffer();
        // About 31 s a lap.
        for (int n = 0; n < 1600 && !cars[1].isFinished(); n++) {
            step();
            if (cars[1].lastResult != -1) {
                results.append(cars[1].lastResult);
            }
        }
        assertTrue(cars[1].isFinished());
        assertEquals(2, cars[1].getStage());
        // Twelve gates a lap, all perfect.
        assertEquals("333333333333333333333333", results.toString());
        Kart.autoAccelerate = true;
    }

    @Test
    public static void playerBoatShovesAnAiBoatInsteadOfPassingThrough() {
        build(true);
        // The AI boat waits (as a finished boat does) 1200 ahead, 20 to the left of the player's line.
        place(0, 0, 1024, 0);
        ai.gameView.respawnAt(20, 1200, 0);
        float[] m = new float[12];
        for (int i = 0; i < 80; i++) {
            cars[1].advance();
            step();
            ai.gameView.transformPoint(m);
            assertTrue("AI rear " + m[11] + ", player bow " + (pose[11] + 160), m[11] > pose[11] + 160 - 15);
        }
        assertTrue(m[11] > 1024 + 1200 + 500);
    }

    @Test
    public static void recorderPlaysTheDrivenPosesBack() {
        build(false);
        // As the race records: the start pose, then a frame every 250 ms at most, the last one at the end.
        MotionRecorder recorder = new MotionRecorder(250L, 300000L);
        recorder.clearRecording(null);
        float[][] poses = new float[61][];
        poses[0] = player.body2.transform(new float[12]);
        recorder.setRotation(player.body2.transform(new float[12]));
        int[] drift = new int[61];
        for (int t = 1; t <= 60; t++) {
            player.steerLeft();
            step();
            poses[t] = player.body2.transform(new float[12]);
            drift[t] = player.getDrift();
            recorder.recordFrame(poses[t], t * 50, player.body2.getSpeed(), player.body2.getLapCount(), player.getWobble(), player.getDrift(), cars[0].getCombo());
        }
        recorder.record(player.body2.transform(new float[12]), 3050, 0, 0, 0, 0, 0);
        recorder.rewind();
        float[] m = new float[12];
        assertPose(poses[0], recorder.computeMatrix(m, 0));
        // The recorded frames (every fifth) come back; between them the boat moves evenly.
        for (int t = 5; t <= 60; t += 5) {
            recorder.computeMatrix(m, t * 50 - 125);
            assertEquals((poses[t - 5][11] + poses[t][11]) / 2, m[11], 0.5f);
            assertPose(poses[t], recorder.computeMatrix(m, t * 50));
            assertEquals(drift[t], recorder.getSubIndex());
        }
        assertEquals(-10000, recorder.computeMatrix(m, 3100)[10], 0);
    }

    static void assertPose(float[] expected, float[] actual) {
        for (int i = 0; i < 9; i++) {
            assertEquals("axis element " + i, expected[i], actual[i], 0.001f);
        }
        for (int i = 9; i < 12; i++) {
            assertEquals("origin element " + i, expected[i], actual[i], 0.5f);
        }
    }
}
