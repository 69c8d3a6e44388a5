/*
 * Queues key events from the canvas and runs a small state machine that switches between
 * TimedInput screens. setScreen only records the next screen. The following update retires the old
 * screen, installs the new one and moves to loading. Later updates poll the screen's getState
 * until it reports zero or less, and only then does it become active. Key events arrive on the
 * event thread into fixed buffers under the object lock and are handed to the active screen during
 * update.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Handles input events and manages screen transitions.
 */
public final class InputHandler {

    private GameCanvas canvas;
    private SplashAnimation overlay;

    // State constants
    private static final short STATE_ACTIVE = 0;
    private static final short STATE_TRANSITIONING = 1;
    private static final short STATE_LOADING = 2;

    private TimedInput currentScreen;
    private TimedInput nextScreen;
    /**
     * Starts in loading with no screen, so update does nothing and key events are dropped until
     * setScreen is called.
     */
    private short state = STATE_LOADING;
    
    public boolean keyLocked;

    /**
     * Each buffer takes at most nine codes per update (its length minus one); further events are
     * dropped until update drains it.
     */
    private int[] pressBuffer;
    private int[] releaseBuffer;
    private int releaseCount;
    private int pressCount;

    private InputHandler(GameCanvas canvas, SplashAnimation overlay) {
        this.canvas = canvas;
        // The overlay stays null until setOverlay supplies one.
        this.overlay = null;
        releaseBuffer = new int[10];
        releaseCount = 0;
        pressBuffer = new int[10];
        pressCount = 0;
        keyLocked = false;
    }

    public InputHandler(GameCanvas canvas) {
        this(canvas, null);
    }

    public final void setScreen(TimedInput screen) {
        nextScreen = screen;
        state = STATE_TRANSITIONING;
        if (nextScreen != null) {
            nextScreen.clearFlags();
        }
    }

    public final synchronized void keyPressed(int keyCode) {
        // Key code -7 quits as soon as Game.gameReady is set, whatever the state or screen.
        if (Game.gameReady && keyCode == -7) {
            Game.midlet.quit();
        } else if (currentScreen != null && state == STATE_ACTIVE) {
            if (pressCount < pressBuffer.length - 1) {
                pressBuffer[pressCount] = keyCode;
                pressCount++;
            }
        }
    }

    public final synchronized void keyReleased(int keyCode) {
        if (currentScreen != null && state == STATE_ACTIVE
                && releaseCount < releaseBuffer.length - 1) {
            releaseBuffer[releaseCount] = keyCode;
            releaseCount++;
        }
    }

    public final void update() {
        switch (state) {
            case STATE_TRANSITIONING:
                // The outgoing screen is reset, and the overlay started if present, only when a
                // screen was current; a null next screen leaves the handler loading with nothing
                // to poll.
                if (currentScreen != null) {
                    if (overlay != null && !overlay.isRunning()) {
                        overlay.start();
                    }
                    currentScreen.reset();
                }
                currentScreen = nextScreen;
                if (currentScreen != null) {
                    currentScreen.resetState();
                }
                state = STATE_LOADING;
                return;

            case STATE_ACTIVE:
                if (currentScreen != null) {
                    // Draining holds the same lock as the key callbacks. All presses from this
                    // update are delivered before all releases, so order is kept only within each
                    // kind.
                    synchronized (this) {
                    if (pressCount > 0) {
                        for (int i = 0; i < pressCount; i++) {
                            currentScreen.keyPressed(pressBuffer[i]);
                        }
                        pressCount = 0;
                    }
                    if (releaseCount > 0) {
                        for (int i = 0; i < releaseCount; i++) {
                            currentScreen.keyReleased(releaseBuffer[i]);
                        }
                        releaseCount = 0;
                    }
                    }
                    // These screen hooks run on every active update, in this fixed order.
                    currentScreen.tick();
                    currentScreen.onPause();
                    currentScreen.onResume();
                    currentScreen.onStop();
                    return;
                }
                break;

            case STATE_LOADING:
                if (currentScreen != null) {
                    int loadState = currentScreen.getState();
                    // A state of zero or less means loading is done; the overlay is stopped and
                    // the screen's timer started before input is accepted.
                    if (loadState <= 0) {
                        if (overlay != null) {
                            overlay.stop();
                        }
                        currentScreen.startTimer();
                        state = STATE_ACTIVE;
                    }
                }
                return;
            default:
                break;
        }
    }

    public final void updateOverlay() {
        // Must follow setOverlay with a non-null overlay, because overlay is used here without a
        // check.
        if (overlay.isRunning()) {
            overlay.start();
        }
    }

    public final TimedInput getCurrentScreen() {
        return currentScreen;
    }

    public final void setOverlay(SplashAnimation overlay) {
        this.overlay = overlay;
        if (this.overlay != null) {
            // The overlay is bound to this handler's canvas when it is set.
            this.overlay.setCanvas(canvas);
        }
    }
}
