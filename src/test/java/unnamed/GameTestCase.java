package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * Starts the game in MicroEmulator (headless, in this JVM, records in memory) and runs each test,
 * a public static @Test method of the test class, inside the game's class loader, so the test sees
 * the game's statics and resources. MicroEmulator runs one MIDlet per JVM; surefire forks one JVM
 * per test class, so each test class starts the game afresh and its tests share that game. The
 * helpers below, shared by the test classes, run inside the game.
 */
@RunWith(GameTestCase.InGame.class)
public abstract class GameTestCase {
    private static ClassLoader gameLoader;

    /** Runs the static @Test methods of a test class inside the game. */
    public static class InGame extends BlockJUnit4ClassRunner {
        public InGame(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void validateTestMethods(List<Throwable> errors) {
            validatePublicVoidNoArgMethods(Test.class, true, errors);
        }

        @Override
        protected Statement methodInvoker(final FrameworkMethod test, Object instance) {
            return new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    if (gameLoader == null) {
                        org.microemu.app.Headless.main(new String[] { "--logCallLocation", "false",
                                "--resizableDevice", "240", "320", "Main.MainMIDlet", "--propertiesjad", "game.jad" });
                        gameLoader = org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
                    }
                    Method method = gameLoader.loadClass(getTestClass().getName()).getDeclaredMethod(test.getName());
                    try {
                        method.invoke(null);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            };
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /** A field of the owner or of one of its superclasses; a static one when the owner is a class. */
    static Object field(Object owner, String name) {
        Object instance = owner instanceof Class ? null : owner;
        for (Class type = instance == null ? (Class) owner : owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(instance);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("no field " + name);
    }

    static boolean flag(Object owner, String name) {
        return ((Boolean) field(owner, name)).booleanValue();
    }

    static int number(Object owner, String name) {
        return ((Number) field(owner, name)).intValue();
    }

    /** Presses and releases a key on the game's canvas and waits until the game has handled both. */
    static void press(int keyCode) {
        Game.canvas.keyPressed(keyCode);
        waitForQueue("pressCount");
        Game.canvas.keyReleased(keyCode);
        waitForQueue("releaseCount");
    }

    private static void waitForQueue(String counter) {
        long end = System.currentTimeMillis() + 5000;
        while (number(Game.inputHandler, counter) > 0 && System.currentTimeMillis() < end) {
            sleep(5);
        }
    }

    /** The slot of the current screen in Game.screens, or -1. */
    static int screen() {
        if (Game.inputHandler == null || Game.screens == null) {
            return -1;
        }
        TimedInput current = Game.inputHandler.getCurrentScreen();
        for (int i = 0; i < Game.screens.length; i++) {
            if (current != null && Game.screens[i] == current) {
                return i;
            }
        }
        return -1;
    }

    /** True when the input handler runs a loaded screen (it takes keys only then). */
    static boolean active() {
        return number(Game.inputHandler, "state") == 0;
    }

    /** Waits until the screen in the given slot is loaded and running. */
    static void waitForScreen(int slot) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (screen() == slot && active()) {
                sleep(100);
                return;
            }
            sleep(20);
        }
        Assert.fail("screen " + slot + " not reached; current screen " + screen());
    }

    /** Waits until the title's splash (1500 ms) is over and its language list or sound prompt shows. */
    static void passSplash() {
        waitForScreen(1);
        for (int i = 0; i < 500 && number(Game.screens[1], "state2") == 0; i++) {
            sleep(20);
        }
        Assert.assertTrue("splash over", number(Game.screens[1], "state2") > 0);
    }

    /** The main menu; the first time the title is passed with English and sound on. */
    static void mainMenu() {
        if (!Game.optionsLoaded) {
            passSplash();
            press(-2);
            press(-5);
            press(-1);
            press(-5);
        }
        if (screen() != 0) {
            Game.inputHandler.setScreen(Game.screens[0]);
        }
        waitForScreen(0);
    }

    /** The main menu's entries and submenus. */
    static TreeNavigator menu() {
        return (TreeNavigator) field(Game.screens[0], "menu");
    }

    static void waitForMusic(int track) {
        for (int i = 0; i < 100 && Game.midiIndex != track; i++) {
            sleep(50);
        }
        Assert.assertEquals(track, Game.midiIndex);
    }

    /** True once the MIDlet told MicroEmulator that it is destroyed (waits up to 5 s). */
    static boolean destroyed() {
        for (int i = 0; i < 100 && !flag(Game.midlet, "destroyed"); i++) {
            sleep(50);
        }
        return flag(Game.midlet, "destroyed");
    }

    // The career menu (slot 3).

    static Main.MenuScreen careerMenu() {
        return (Main.MenuScreen) Game.screens[3];
    }

    /** Opens the career menu in a stage, as the other screens do, and checks that it loaded. */
    static void openMenu(int stage, int index) {
        careerMenu().stage = stage;
        Main.MenuScreen.selectedIndex = index;
        Game.inputHandler.setScreen(Game.screens[3]);
        waitForScreen(3);
        Assert.assertEquals("load steps left", 0, number(careerMenu(), "initStep"));
    }

    /** Closes the career menu's popups and waits for the map's scripted walks (a new island) to end. */
    static void closePopups() {
        for (int i = 0; i < 400 && (flag(careerMenu(), "messageShowing") || flag(careerMenu(), "dialogShowing") || flag(careerMenu(), "autoPlaying")); i++) {
            if (flag(careerMenu(), "messageShowing") || flag(careerMenu(), "dialogShowing")) {
                press(-5);
            }
            sleep(50);
        }
    }

    /** A fresh career slot, saved, opened on the map of island 0 (its first visit, the story closed). */
    static void islandMap(int slot) {
        mainMenu();
        Game.scoreboard.loadStage();
        Game.scoreboard.setSlot(slot);
        SaveStore.saveSlot(slot);
        openMenu(2, 0);
        press(-5);
        Assert.assertEquals(3, careerMenu().stage);
        Assert.assertTrue("story of the first visit", flag(careerMenu(), "messageShowing"));
        closePopups();
    }

    /** Walks the map with Right to the node of the given kind (0 race, 1 cup, 2 shop) and opens it with Select. */
    static void openNode(int kind) {
        StageController stage = Game.scoreboard.getStage();
        for (int i = 0; i < 10 && stage.getCell(stage.getSelectedRow().getRewards()[Main.MenuScreen.selectedIndex]).getKind() != kind; i++) {
            press(-4);
        }
        press(-5);
    }

    /** Loads a course as the race does (its loading stages 10, 9, 8), at the title. */
    static void loadLevel(int levelId) {
        waitForScreen(1);
        Collision.unload();
        Collision.loadLevel(levelId);
        Collision.sortCheckPoints();
    }

    // The race (slot 2). The race checks hold the canvas lock, so the game loop waits, and run the
    // frames themselves through the input handler, as the loop does, with a set frame time.

    static Main.RaceCanvas race() {
        return (Main.RaceCanvas) Game.screens[2];
    }

    static boolean in(long phase) {
        return (race().getFlags() & phase) != 0;
    }

    static StrokeTracker car(int i) {
        return ((StrokeTracker[]) field(race(), "cars"))[i];
    }

    static CarController player() {
        return (CarController) field(race(), "playerCar");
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
        Assert.assertTrue("screen " + slot + " loaded", screen() == slot && active());
    }

    /** Frames of ms until the race is in the phase; fails after max frames. */
    static void framesUntil(long phase, int ms, int max) {
        for (int i = 0; i < max && !in(phase); i++) {
            frames(1, ms);
        }
        Assert.assertTrue("phase " + phase + " reached, flags " + race().getFlags(), in(phase));
    }

    /** Selects a cell of island 0 as the map does and opens its race, still in its intro. */
    static void openRace(int cell) {
        Game.scoreboard.getStage().setSelectedRow(0);
        Game.scoreboard.getStage().addRowScore(cell);
        Main.RaceCanvas.setModes(false, false);
        Game.inputHandler.setScreen(Game.screens[2]);
        load(2);
        Assert.assertTrue(in(64));
    }

    /** Opens the race of a cell and runs its intro (and first-race popup), flyover and lights. */
    static void startRace(int cell) {
        openRace(cell);
        for (int i = 0; i < 10 && in(64); i++) {
            key(-5);
        }
        key(-5);
        Assert.assertTrue(in(128));
        framesUntil(256, 50, 70);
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
     * Drives a leg of a lap: from the start the spline points before gate 0, across gate g at a
     * segment of type t, back onto the spline behind it, and along it to the next gate (after the
     * course's last gate to the finish).
     */
    static void pass(int g, int t) {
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
        route(p);
    }

    /** One lap through every gate at segments of type t. */
    static void lap(int t) {
        for (int g = 0; g < Collision.checkPoints.length; g++) {
            pass(g, t);
        }
    }
}
