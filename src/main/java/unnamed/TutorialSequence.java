/*
 * Runs an in-game tutorial as states 0 to 16, driven by update. Each call advances at most one
 * step, or jumps to 16, once its condition holds and no message is pending. Reaching a state above
 * maxState shows that state's localized text, tells the result screen, and sets waiting until
 * pollSound or pollVoice sees the box finish. Three tutorial meshes are placed at segments of the
 * current checkpoint, and releaseActors attaches as many as result says.
 */
package unnamed;

public final class TutorialSequence {
    private TextBox sound;
    private int state;
    private int maxState;
    private int elapsed;
    private int delta;
    private boolean waiting;
    private int pendingKind;
    private ResultScreen callback;
    private DrawableNode[] actors;
    private StrokeTracker game;
    private int result;
    private boolean firstRun;

    public TutorialSequence(StrokeTracker game, ResultScreen callback, boolean firstRun) {
        sound = new TextBox(true);
        this.firstRun = firstRun;
        this.callback = callback;
        this.game = game;
        // sound must exist first, since reset sets its intro text.
        reset();
        actors = new DrawableNode[3];
        int idx;
        Menu tex;
        // lookup returns -1 when the model is not loaded yet; otherwise the loaded model is
        // reused.
        if ((idx = MeshLoader.lookup(Main.AppRoot.texturePath + "ships")) == -1) {
            tex = Menu.create(new String[]{Main.AppRoot.texturePath + "ships"});
        } else {
            tex = MeshLoader.getModel(idx);
        }
        for (int i = 0; i < actors.length; i++) {
            // Actors 0, 1 and 2 sit at segments 2, 4 and 3 and load tut_2, tut_1 and tut_0.
            int slot = i == 0 ? 2 : i == 1 ? 4 : 3;
            actors[i] = DrawableNode.loadFromFile(Main.AppRoot.meshPath + "tut_" + (2 - i), 5000);
            actors[i].setTexture(tex);
            Transform3 xf = Collision.checkPoints[game.cursor].segments[slot].bounds;
            actors[i].setTranslation(xf.getTx(), xf.getTy(), xf.getTz());
            actors[i].setLayer(3);
        }
        // -1 makes releaseActors draw nothing until state 4.
        result = -1;
    }

    public final void dispose() {
        for (int i = 0; i < actors.length; i++) {
            actors[i].reset();
            actors[i] = null;
        }
        actors = null;
        sound = null;
    }

    // Advances the tutorial state machine; returns true while a message is being shown.
    public final boolean update(int dt) {
        delta = dt;
        Assets.advance(dt);
        if (!waiting) {
            // elapsed counts only time with no message pending, summed since reset, so state 2's
            // 11000 threshold includes time spent in states 0 and 1.
            elapsed += dt;
        }
        switch (state) {
            case 0:
                if (!waiting) {
                    state++;
                }
                break;
            case 1:
                if (!waiting) {
                    state++;
                }
                break;
            case 2:
                if (elapsed > 11000 && !waiting) {
                    state++;
                    sound.layout(false);
                }
                break;
            case 3:
                if (!waiting) {
                    state++;
                }
                break;
            case 4:
                // result is how many actors releaseActors draws: 1, 2 and 3 in states 4, 5 and
                // 6.
                result = 1;
                if (!waiting) {
                    state++;
                }
                break;
            case 5:
                result = 2;
                if (!waiting) {
                    state++;
                }
                break;
            case 6:
                result = 3;
                // Waits for lastResult 3; pendingKind latches it so a later change to lastResult
                // does not undo the wait.
                if (game.lastResult != 3 && pendingKind != 3) {
                    break;
                }
                pendingKind = 3;
                if (!callback.praiseVisible && !waiting) {
                    sound.layout(true);
                    pendingKind = -1;
                    state++;
                    // -1 hides every actor again as state 7 begins.
                    result = -1;
                }
                break;
            case 7:
                if (!waiting) {
                    state++;
                }
                break;
            case 8:
                if (!waiting) {
                    state++;
                }
                break;
            case 9:
                // Same latch as state 6, this time waiting for lastResult 0.
                if (game.lastResult != 0 && pendingKind != 0) {
                    break;
                }
                pendingKind = 0;
                if (!callback.praiseVisible && !waiting) {
                    pendingKind = -1;
                    state++;
                }
                break;
            case 10:
                if (!waiting) {
                    state++;
                }
                break;
            case 11:
                if (!waiting) {
                    state++;
                }
                break;
            case 12:
                if (game.isStreakFull() && !waiting) {
                    state++;
                }
                break;
            case 13:
                // Advances once a cooldown runs with under five updates' worth left; with dt 50 it
                // needs a cooldown below 250.
                if (game.hasCooldown() && game.cooldown < dt * 5 && !waiting) {
                    state++;
                }
                break;
            case 14:
                if (game.isFinished() && !waiting) {
                    state++;
                }
                break;
            case 15:
            case 16:
                if (!waiting) {
                    // Repeat runs return to screen 3 with its stage set to 2 and selection 0,
                    // while first runs go to screen 0; returning true ends the update early.
                    if (!firstRun) {
                        ((Main.MenuScreen) Game.screens[3]).stage = 2;
                        Main.MenuScreen.selectedIndex = 0;
                    }
                    Game.inputHandler.setScreen(Game.screens[firstRun ? 0 : 3]);
                    return true;
                }
                break;
            default:
                break;
        }
        // Inactivity before finishing, or finishing before state 14, jumps to 16 once no message
        // is pending; state 16's text then shows, and the next free update leaves the tutorial.
        if ((game.isInactive() && !game.isFinished() || game.isFinished() && state < 14) && !waiting) {
            state = 16;
        }
        // Show the message for a newly reached state
        if (state > maxState) {
            callback.setState(state);
            sound.setText(Localization.getText(Localization.LIST_TEXT_IDS[state]), 4);
            // Only states 3 to 6 turn the border on.
            if (state > 2 && state < 7) {
                sound.setShowBorder(true);
            }
            waiting = true;
            maxState = state;
        }
        return waiting;
    }

    /**
     * Both polls finish the same message: this one steps the box with advance, and pollVoice with
     * draw and the last dt. They return true while the message is still showing.
     */
    public final boolean pollSound() {
        if (waiting) {
            if (sound.advance()) {
                waiting = false;
                callback.setState(-1);
                return false;
            }
            return true;
        }
        return false;
    }

    public final void reset() {
        state = 0;
        elapsed = 0;
        maxState = 0;
        // Since maxState is 0, state 0 never shows list text; this intro text takes its place, and
        // waiting holds state 0 until it finishes.
        sound.setText(Localization.getText(315), 4);
        waiting = true;
        pendingKind = -1;
    }

    public final boolean pollVoice() {
        if (waiting) {
            if (sound.draw(delta)) {
                waiting = false;
                callback.setState(-1);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Draws the first result actors. The last of them is hidden while Assets.checkCycle() holds. A
     * result of -1 or 0 draws nothing.
     */
    public final void releaseActors() {
        if (result >= 0) {
            // For example, result 2 attaches actors 0 and 1, and skips actor 1 while checkCycle
            // holds.
            for (int i = 0; i < result; i++) {
                if (!Assets.checkCycle() || i != result - 1) {
                    Game.renderContext.attach(actors[i]);
                }
            }
        }
    }
}
