package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The career menu (job 6): its four stages, then the reward, story and unlock walk after a race.
 * Its race and shop nodes: RaceTest and GarageTest; the cup resume: CupStandingsTest.
 */
public class CareerMenuTest extends GameTestCase {
    static boolean shows(String popup) {
        return flag(careerMenu(), popup);
    }

    @Test
    public static void careerWalksSlotsCharacterIslandsAndMap() {
        mainMenu();
        Game.levelsCleared[0] = false;
        openMenu(0, 0);
        press(-5);
        assertEquals(1, careerMenu().stage);
        assertEquals(0, Game.scoreboard.getSlot());
        // The character choice takes Left/Right once its 2 s turn-in is over.
        for (int i = 0; i < 250 && number(careerMenu(), "inputDelay") > 0; i++) {
            sleep(20);
        }
        press(-4);
        assertEquals("next character", 1, Game.scoreboard.getSlot());
        assertEquals("its voice sample", Game.channelIds[1], number(Game.sound, "currentSfx"));
        press(-5);
        assertTrue("tutorial prompt", shows("dialogShowing"));
        press(-5);
        assertEquals(2, careerMenu().stage);
        closePopups();
        press(-4);
        press(-5);
        assertEquals("island 1 is locked", 2, careerMenu().stage);
        press(-3);
        press(-5);
        assertEquals(3, careerMenu().stage);
        assertEquals(0, Game.scoreboard.getStage().getSelectedRow().getStageId());
        assertTrue("story of the first visit", shows("messageShowing"));
        closePopups();
        Game.scoreboard.loadStage();
        assertTrue(SaveStore.loadSlot(1));
        assertEquals("story seen, saved in slot 1", 1, Game.scoreboard.getStage().getRow(0).getProgress());
    }

    /** A fresh career in the slot, on island 0 after its first story, with races 0 and 1 run: bronze, then gold. */
    static StageController twoRacesRun(int slot) {
        mainMenu();
        Game.scoreboard.loadStage();
        Game.scoreboard.setSlot(slot);
        StageController stage = Game.scoreboard.getStage();
        stage.setSelectedRow(0);
        stage.getRow(0).setProgress(1);
        stage.addRowScore(0);
        Game.scoreboard.apply(2, 30000, 90000, 1);
        stage.addRowScore(1);
        Game.scoreboard.apply(0, 30000, 70000, 3);
        return stage;
    }

    @Test
    public static void rewardThenStoryThenTheNextIslandUnlocks() {
        StageController stage = twoRacesRun(3);
        // back from the race on the map: reward, story 2, island complete, the walk unlocks island 1
        openMenu(3, 0);
        assertTrue("reward", shows("dialogShowing"));
        assertEquals(230, stage.getMoney());
        press(-5);
        assertTrue("second story", shows("messageShowing"));
        long end = System.currentTimeMillis() + 20000;
        while (stage.getRow(1).isLocked() || shows("autoPlaying")) {
            assertTrue("unlock walk ends", System.currentTimeMillis() < end);
            if (shows("messageShowing") || shows("dialogShowing")) {
                press(-5);
            }
            sleep(100);
        }
        assertEquals(3, careerMenu().stage);
        assertEquals(0, stage.getSelectedRow().getStageId());
        Game.scoreboard.loadStage();
        assertTrue(SaveStore.loadSlot(3));
        assertFalse("island 1 unlocked, saved", Game.scoreboard.getStage().getRow(1).isLocked());
    }

    @Test
    public static void aMedalWithoutRewardStillLeadsToTheStory() {
        StageController stage = twoRacesRun(2);
        Game.scoreboard.clearReward();
        // back from a race that beat its best without new money: the unlock notice, then the story
        openMenu(3, 0);
        assertTrue("notice", shows("dialogShowing"));
        press(-5);
        assertTrue("second story", shows("messageShowing"));
        closePopups();
    }
}
