package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The career menu (screen 3): its four stages, the map's nodes, the cup resume and the unlock walk. */
public class CareerMenuTest extends GameTestCase {
    @Test
    public void startCareerWalksSlotsCharacterIslandsAndMap() throws Throwable {
        inGame("fourStages");
    }

    @Test
    public void raceNodeOpensTheRace() throws Throwable {
        inGame("raceNode");
    }

    @Test
    public void shopNodeOpensTheGarage() throws Throwable {
        inGame("shopNode");
    }

    @Test
    public void cupInProgressIsResumedAfterTheMainMenu() throws Throwable {
        inGame("cupResume");
    }

    @Test
    public void rewardThenStoryThenTheNextIslandUnlocks() throws Throwable {
        inGame("unlockWalk");
    }

    static Main.MenuScreen menu() {
        return (Main.MenuScreen) Game.screens[3];
    }

    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static boolean shows(String popup) {
        return ((Boolean) get(menu(), popup)).booleanValue();
    }

    /** Passes the title once (English, sound on) and opens the main menu. */
    static void mainMenu() {
        if (!Game.optionsLoaded) {
            waitForScreen(1);
            sleep(1600);
            press(-2);
            press(-5);
            press(-1);
            press(-5);
        }
        Game.inputHandler.setScreen(Game.screens[0]);
        waitForScreen(0);
    }

    /** Opens the career menu in a stage, as the other screens do, and checks that it loaded. */
    static void openMenu(int stage, int index) {
        menu().stage = stage;
        Main.MenuScreen.selectedIndex = index;
        Game.inputHandler.setScreen(Game.screens[3]);
        waitForScreen(3);
        assertEquals("load steps left", 0, ((Integer) get(menu(), "initStep")).intValue());
    }

    static void closePopups() {
        for (int i = 0; i < 20 && (shows("messageShowing") || shows("dialogShowing")); i++) {
            press(-5);
        }
    }

    /** A fresh slot of its own, opened on the map of island 0 (its first visit). */
    static void islandMap(int slot) {
        mainMenu();
        Game.scoreboard.loadStage();
        Game.scoreboard.setSlot(slot);
        SaveStore.saveSlot(slot);
        openMenu(2, 0);
        press(-5);
        assertEquals(3, menu().stage);
        assertTrue("story of the first visit", shows("messageShowing"));
        closePopups();
    }

    static void fourStages() {
        mainMenu();
        Game.levelsCleared[0] = false;
        press(-5);
        waitForScreen(3);
        assertEquals(0, menu().stage);
        press(-5);
        assertEquals(1, menu().stage);
        assertEquals(0, Game.scoreboard.getSlot());
        sleep(2100);
        press(-4);
        assertEquals("next character", 1, Game.scoreboard.getSlot());
        assertEquals("its voice sample", Game.channelIds[1], ((Integer) get(Game.sound, "currentSfx")).intValue());
        press(-5);
        assertTrue("tutorial prompt", shows("dialogShowing"));
        press(-5);
        assertEquals(2, menu().stage);
        closePopups();
        press(-4);
        press(-5);
        assertEquals("island 1 is locked", 2, menu().stage);
        press(-3);
        press(-5);
        assertEquals(3, menu().stage);
        assertEquals(0, Game.scoreboard.getStage().getSelectedRow().getStageId());
        assertTrue("story of the first visit", shows("messageShowing"));
        closePopups();
        Game.scoreboard.loadStage();
        assertTrue(SaveStore.loadSlot(1));
        assertEquals("story seen, saved in slot 1", 1, Game.scoreboard.getStage().getRow(0).getProgress());
    }

    static void raceNode() {
        islandMap(3);
        press(-4);
        press(42);
        press(-5);
        assertEquals("island 0 again, cursor on race 0", 0, Main.MenuScreen.selectedIndex);
        press(-5);
        waitForScreen(2);
        assertEquals(0, Game.scoreboard.getStage().getSelectedTarget().getIndex());
        // the race hands back to the map, whose cursor returns to the node just raced
        Game.inputHandler.setScreen(Game.screens[3]);
        waitForScreen(3);
        assertEquals(3, menu().stage);
        assertEquals(0, Main.MenuScreen.selectedIndex);
    }

    static void shopNode() {
        islandMap(2);
        press(-4);
        press(-5);
        waitForScreen(4);
        assertEquals(2, Game.scoreboard.getStage().getSelectedCell().getValue());
    }

    static void cupResume() {
        mainMenu();
        Game.levelsCleared[0] = true;
        Game.scoreboard.loadStage();
        Game.scoreboard.setSlot(0);
        StageController stage = Game.scoreboard.getStage();
        stage.setSelectedRow(0);
        stage.addRowScore(7);
        RaceStandings cup = (RaceStandings) stage.getSelectedCell();
        cup.startRound(stage.pickRandomValues());
        cup.addPoints(new int[] {1, 0, 2, 3});
        // the cup's first race ends as RaceCanvas records it; the player then leaves for the main menu
        Game.scoreboard.apply(1, 30000, 90000, 2);
        Game.inputHandler.setScreen(Game.screens[0]);
        waitForScreen(0);
        press(-5);
        waitForScreen(3);
        press(-5);
        press(-5);
        waitForScreen(5);
        cup = (RaceStandings) Game.scoreboard.getStage().getSelectedCell();
        assertEquals(7, cup.getValue());
        assertEquals(7, cup.getPoints()[0]);
    }

    static void unlockWalk() {
        mainMenu();
        Game.scoreboard.loadStage();
        Game.scoreboard.setSlot(3);
        StageController stage = Game.scoreboard.getStage();
        stage.setSelectedRow(0);
        stage.getRow(0).setProgress(1);
        stage.addRowScore(0);
        Game.scoreboard.apply(2, 30000, 90000, 1);
        stage.addRowScore(1);
        Game.scoreboard.apply(0, 30000, 70000, 3);
        // back from the race on the map: reward, story 2, island complete, the walk unlocks island 1
        openMenu(3, 0);
        assertTrue("reward", shows("dialogShowing"));
        assertEquals(230, stage.getRemainingTime());
        press(-5);
        assertTrue("second story", shows("messageShowing"));
        long end = System.currentTimeMillis() + 20000;
        while (stage.getRow(1).isCleared() || shows("autoPlaying")) {
            assertTrue("unlock walk ends", System.currentTimeMillis() < end);
            if (shows("messageShowing") || shows("dialogShowing")) {
                press(-5);
            }
            sleep(100);
        }
        assertEquals(3, menu().stage);
        assertEquals(0, stage.getSelectedRow().getStageId());
        Game.scoreboard.loadStage();
        assertTrue(SaveStore.loadSlot(3));
        assertFalse("island 1 unlocked, saved", Game.scoreboard.getStage().getRow(1).isCleared());
    }
}
