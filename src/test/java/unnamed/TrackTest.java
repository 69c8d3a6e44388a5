package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The course data the race (job 8) and the main menu's flyover (job 3) rest on, loaded as they
 * load it, at the title (nothing else uses it there).
 */
public class TrackTest extends GameTestCase {
    @Test
    public static void everyCareerLevelLoadsWithItsGatesAndCheckPoints() {
        // The career's level ids; id 4 is the mode-4 course with two lanes, id 0 (the tutorial's)
        // has twelve gates.
        for (int id = 0; id <= 5; id++) {
            loadLevel(id);
            assertNotNull(Collision.track);
            assertNotNull(Collision.skybox);
            assertArrayEquals(new int[] { 0, 0, 1024, 360 }, Collision.startPoint);
            assertArrayEquals(new int[] { 0, 0, 0, 8192, 8192, 8192, 8192, 0, 0, 0 }, Collision.checkPointPositions);
            assertEquals(id == 0 ? 21 : 13, Collision.splineTrack.getPointCount());
            int[] tors = id == 4 ? new int[] { 1, 2, 3, 4, 101, 102, 103, 104 } : id == 0 ? new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 } : new int[] { 1, 2, 3, 4 };
            assertEquals(tors.length, Collision.checkPoints.length);
            for (int i = 0; i < tors.length; i++) {
                assertEquals(tors[i], Collision.checkPoints[i].x);
                assertEquals(id == 4 && tors[i] % 2 == 1, Collision.checkPoints[i].isShip());
            }
            // Gates per map cell (x + 3y): the left and right sides' middle cells.
            assertArrayEquals(id == 4 ? new int[] { 0, 4 } : id == 0 ? new int[] { 0, 1 } : new int[] { 0 }, Collision.checkPointCells[3]);
            assertArrayEquals(id == 4 ? new int[] { 2, 6 } : id == 0 ? new int[] { 7, 8 } : new int[] { 2 }, Collision.checkPointCells[5]);
            assertNull(Collision.checkPointCells[4]);
        }
    }

    @Test
    public static void gatesJudgeACrossingByTheirSegmentTypes() {
        int[] normal = { 0, 1, 2, 3, 3, 2, 1, 0 };
        int[] timed = { 0, 1, 4, 4, 1, 0 };
        for (int id = 0; id <= 4; id += id == 0 ? 1 : 3) {
            loadLevel(id);
            Spline spline = Collision.splineTrack;
            for (int g = 0; g < Collision.checkPoints.length; g++) {
                Boat gate = Collision.checkPoints[g];
                Segment[] s = gate.segments;
                assertEquals(gate.isShip() ? timed.length : normal.length, s.length);
                for (int i = 0; i < s.length; i++) {
                    // A short line across a segment's middle gets its type; beside or short of the gate, -1.
                    int mx = (s[i].x1 + s[i].x2) / 2, mz = (s[i].y1 + s[i].y2) / 2;
                    int nx = (s[i].y1 - s[i].y2) / 4, nz = (s[i].x2 - s[i].x1) / 4;
                    assertEquals("gate " + gate.x + " segment " + i, gate.isShip() ? timed[i] : normal[i],
                            gate.intersectSegment(mx - nx, mz - nz, mx + nx, mz + nz));
                    assertEquals(-1, gate.intersectSegment(mx + nx, mz + nz, mx + 2 * nx, mz + 2 * nz));
                }
                // Its ends lie in the map's walls or on the island's box: no way along the lane passes beside it.
                assertTrue("gate " + gate.x, walled(s[0].x1, s[0].y1) && walled(s[s.length - 1].x2, s[s.length - 1].y2));
                int bx = 2 * s[0].x1 - s[0].x2, bz = 2 * s[0].y1 - s[0].y2, nx = (s[0].y1 - s[0].y2) / 4, nz = (s[0].x2 - s[0].x1) / 4;
                assertEquals(-1, gate.intersectSegment(bx - nx, bz - nz, bx + nx, bz + nz));
                // The AI boats follow the spline, which runs through the middle of every gate.
                int p = point(g);
                assertTrue("spline point in gate " + gate.x, p > 0);
                assertEquals("spline through gate " + gate.x, gate.isShip() ? 4 : 3, gate.intersectSegment((int) spline.getCoordinate(p - 1, 0),
                        (int) spline.getCoordinate(p - 1, 2), (int) spline.getCoordinate(p + 1, 0), (int) spline.getCoordinate(p + 1, 2)));
            }
        }
    }

    /** In the walls round the map (inside x, z -1600..9792) or on the island's box (x, z 2000..6192). */
    static boolean walled(int x, int z) {
        return x <= -1600 || z <= -1600 || x >= 9792 || z >= 9792 || x >= 2000 && x <= 6192 && z >= 2000 && z <= 6192;
    }

    @Test
    public static void heightsAndCollisionCellsFollowTheMap() {
        loadLevel(0);
        TileGrid grid = Collision.track;
        // Water 0, the island's top (centre cell) 300, outside the map 0.
        assertEquals(0, grid.sampleHeight(0, 1024));
        assertEquals(300, grid.sampleHeight(4096 + 500, 4096 - 700));
        assertEquals(0, grid.sampleHeight(4096 + 1600, 4096));
        assertEquals(0, grid.sampleHeight(-5000, 0));
        // At the start one cell: water, the two walls of the map's corner and the island's box
        // (every cell has it, so that it holds wherever a boat is).
        grid.setBounds(0, 1024, 100);
        ActionCallback[] shapes = grid.nextCell();
        assertTrue(grid.isDone());
        assertEquals(4, shapes.length);
        assertTrue(shapes[0] instanceof FloorConstraint);
        assertTrue(shapes[1] instanceof ClampConstraint && shapes[2] instanceof ClampConstraint);
        assertTrue(shapes[3] instanceof BoxConstraint);
        // On the corner of four cells, row by row; the last is the island's.
        grid.setBounds(2048, 2048, 100);
        int[] counts = { 4, 3, 3, 3 };
        for (int i = 0; i < counts.length; i++) {
            assertFalse(grid.isDone());
            shapes = grid.nextCell();
            assertEquals("cell " + i, counts[i], shapes.length);
        }
        assertTrue(grid.isDone());
        assertTrue(shapes[1] instanceof BoxConstraint && shapes[2] instanceof FloorConstraint);
    }

    @Test
    public static void trackAndMenuCamerasAimAtTheirTargets() {
        // Race: the camera of the boat's cell, at the cell's corner, aimed at the boat.
        loadLevel(0);
        ContainerNode boat = new ContainerNode();
        boat.setTranslation(0, 0, 1024);
        Collision.addModel(boat);
        assertAims(Collision.cameraAt(0, 1024), -1500, 700, -1500, 0, 0, 1024);
        boat.setTranslation(8192, 0, 1000);
        assertAims(Collision.cameraAt(8192, 1000), 6692, 700, -1500, 8192, 0, 1000);
        // Main menu: each flyover viewpoint of the four menu tracks looks at the island.
        for (int track = 0; track < 4; track++) {
            Collision.checkPointCells = null;
            Collision.clearRaceData();
            Collision.loadMap("/data/level/menu" + track + ".trk");
            Collision.addModel(new ContainerNode());
            int views = ((int[]) field(Main.GameScreen.class, "levelSizes"))[track];
            for (int i = 0; i < views; i++) {
                Camera view = Collision.selectCheckPointView(i);
                assertNotNull("menu" + track + " view " + i, view);
                assertAims(view, view.getWorldX(), view.getWorldY(), view.getWorldZ(), 4096, 0, 4096);
                assertTrue(view.getWorldY() > 0);
            }
        }
    }

    /** The camera stands at x, y, z and looks (along its -z axis) at tx, ty, tz. */
    static void assertAims(Camera camera, int x, int y, int z, int tx, int ty, int tz) {
        assertEquals(x, camera.getWorldX());
        assertEquals(y, camera.getWorldY());
        assertEquals(z, camera.getWorldZ());
        double dx = x - tx, dy = y - ty, dz = z - tz;
        double along = (dx * camera.getWorldForwardX() + dy * camera.getWorldForwardY() + dz * camera.getWorldForwardZ())
                / Math.sqrt(dx * dx + dy * dy + dz * dz) / 4096;
        assertTrue("aim " + along, along > 0.99);
    }

    @Test
    public static void registeredMeshesHaveTheirFilesTexturesAndLayers() {
        waitForScreen(1);
        String[] meshes = (String[]) field(MeshLoader.class, "meshPaths");
        String[] textures = (String[]) field(MeshLoader.class, "texturePaths");
        int[] meshTextures = (int[]) field(MeshLoader.class, "meshTextures");
        // Every mesh AppRoot registered (maps, boats, markers) and its texture exist.
        for (int i = 0; i < meshes.length; i++) {
            assertNotNull(meshes[i], ResourceLoader.loadBytes(meshes[i] + ".mbac"));
            assertNotNull(textures[meshTextures[i]], ResourceLoader.loadBytes(textures[meshTextures[i]] + ".bmp"));
        }
        // The map's sets get the textures it names; water draws in slot 1, land in 3.
        String[][] sets = { { "sky", "sky" }, { "sea_water", "sea" }, { "island", "land" } };
        for (int i = 0; i < sets.length; i++) {
            int mesh = MeshLoader.find(Main.AppRoot.meshPath + sets[i][0]);
            assertTrue(sets[i][0], mesh >= 0);
            assertEquals(MeshLoader.lookup(Main.AppRoot.texturePath + sets[i][1]), meshTextures[mesh]);
        }
        int water = MeshLoader.find(Main.AppRoot.meshPath + "sea_water");
        DrawableNode node = MeshLoader.getMesh(water);
        assertEquals(1, node.layer2);
        assertEquals(3, MeshLoader.getMesh(MeshLoader.find(Main.AppRoot.meshPath + "island")).layer2);
        // A node per request, so each map cell places its own.
        assertNotSame(node, MeshLoader.getMesh(water));
    }
}
