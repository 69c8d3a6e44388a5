package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tutorial from Help (job 5): a solo lap on cell 0 whose prompts wait for the player to do what they ask. */
public class TutorialTest extends GameTestCase {
    static TutorialSequence sequence() {
        return (TutorialSequence) field(race(), "replayCtl");
    }

    static int state() {
        return number(sequence(), "state");
    }

    static boolean waiting() {
        return flag(sequence(), "waiting");
    }

    /** Fire until the prompt's text is read (the race stands still meanwhile). */
    static void read() {
        int state = state();
        for (int i = 0; i < 20 && waiting() && state() == state; i++) {
            key(-5);
        }
    }

    /** Reads the prompt, then the next one is shown. */
    static void next(int state) {
        read();
        if (!waiting()) {
            frames(1, 50);
        }
        assertEquals(state, state());
        assertTrue(waiting());
    }

    /** Frames until the next prompt shows (after the praise for the gate has gone). */
    static void until(int state) {
        for (int i = 0; i < 100 && state() < state; i++) {
            frames(1, 50);
        }
        assertEquals(state, state());
    }

    /** Reads the prompt, which then waits for the player. */
    static void act() {
        read();
        assertFalse(waiting());
    }

    @Test
    public static void promptsAdvanceWithThePlayerAndTheTutorialEndsInTheMainMenu() {
        mainMenu();
        Game.scoreboard.getStage().addRowScore(3);
        press(-2);
        press(-2);
        press(-5);
        press(-5);
        waitForScreen(2);
        synchronized (Game.canvas) {
            assertTrue(flag(Main.RaceCanvas.class, "replayMode2"));
            assertTrue(flag(Main.RaceCanvas.class, "replayFromMenu"));
            assertSame(Game.scoreboard.getStage().getCell(0), Game.scoreboard.getStage().getSelectedCell());
            assertTrue(in(256));
            // The welcome text, then prompt 1.
            assertEquals(0, state());
            next(1);
            next(2);
            // Prompt 2 waits for 11 s of racing (here braking near the start).
            act();
            Game.canvas.keyPressed(-1);
            frames(200, 50);
            assertEquals(2, state());
            frames(30, 50);
            Game.canvas.keyReleased(-1);
            assertEquals(3, state());
            next(4);
            next(5);
            next(6);
            // Prompt 6 waits for a perfect gate, prompt 9 for a missed one.
            act();
            pass(0, 3);
            until(7);
            next(8);
            next(9);
            act();
            pass(1, 0);
            until(10);
            next(11);
            next(12);
            // Prompt 12 waits for a full streak: the next three gates perfect.
            act();
            pass(2, 3);
            pass(3, 3);
            pass(4, 3);
            assertTrue(car(0).isStreakFull());
            until(13);
            // Prompt 13 waits for the boost to be spent and run out, prompt 14 for the finish.
            act();
            key(-5);
            assertTrue(car(0).hasCooldown());
            Game.canvas.keyPressed(-1);
            until(14);
            Game.canvas.keyReleased(-1);
            act();
            for (int g = 5; g < 12; g++) {
                pass(g, 3);
            }
            assertTrue(car(0).isFinished());
            until(15);
            // The last prompt read, the tutorial started from Help ends in the main menu.
            for (int i = 0; i < 20 && screen() == 2; i++) {
                key(-5);
            }
            load(0);
            assertFalse(flag(Main.RaceCanvas.class, "replayMode2"));
        }
    }
}
