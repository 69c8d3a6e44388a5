/*
 * Acts as the MIDlet entry point. It builds the canvas, probes for an acceleration sensor, loads
 * saved options and the chosen language, and then runs one game thread. run loops forever over a
 * small state machine. In STATE_INIT it calls canvas.initialize until that returns true, and after
 * that each pass reads tilt, detects shakes, retries music and repaints. STATE_PAUSE only redraws
 * the pause screen. resume and pause switch the state from the lifecycle callbacks, and the loop
 * sleeps 2 ms while the canvas is shown and 500 ms otherwise.
 */
package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

import unnamed.Game;
import unnamed.Localization;
import unnamed.MathUtil;
import unnamed.SaveStore;
import unnamed.SensorReader;
import unnamed.TiltCalibration;

public class MainMIDlet extends MIDlet implements Runnable {
    private static final int STATE_INIT = 1;
    private static final int STATE_RESUME = 2;
    private static final int STATE_PAUSE = 3;
    private static final int STATE_PAUSE_PENDING = 4;

    private MainCanvas canvas;
    private Display display;
    private boolean threadStarted = false;
    private boolean resumed = false;
    private SensorReader sensorReader;
    private int rawX, rawY;
    public boolean cal; // set true to request a sensor recalibration
    private boolean busy;
    private int state;
    public boolean initialized = false;
    private Thread gameThread;
    /**
     * Last reading on the shake axis; firstSample makes the first reading only seed this value.
     */
    private int lastX;
    private boolean firstSample = true;

    public MainMIDlet() {
        // Probe optional JSR-256 sensor API availability.
        // A missing class raises an Error, not an Exception,
        // so it must be caught as Throwable.
        try {
            Class.forName("javax.microedition.sensor.SensorManager");
            SensorInfo[] infos;
            if ((infos = SensorManager.findSensors("acceleration", "user")) != null && infos.length > 0) {
                Game.sensorsAvailable = true;
            } else {
                Game.sensorsAvailable = false;
            }
        } catch (Throwable th) {
            Game.sensorsAvailable = false;
        }
        // Tilt control stays on only if it was already on and a sensor was found.
        Game.tiltEnabled &= Game.sensorsAvailable;
        try {
            if (Game.sensorsAvailable) {
                rawX = rawY = 0;
                // All three of these start at 0.
                lastX = rawY;
                firstSample = true;
                cal = false;
                sensorReader = new SensorReader();
            }
        } catch (Exception e) {
        }
        display = Display.getDisplay(this);
        canvas = new MainCanvas(this);
        // Level progress and the intro flag start cleared before the saved options load.
        for (int i = 0; i < Game.levelsCleared.length; i++) {
            Game.levelsCleared[i] = false;
        }
        Game.introShown = false;
        SaveStore.loadOptions();
        Game.localization = new Localization();
        // The language comes from the options just loaded.
        Game.localization.loadLanguage(Game.language);
        gameThread = new Thread(this);
        state = STATE_INIT;
        busy = false;
    }

    public Display getDisplay() {
        return display;
    }

    public void startApp() {
        display.setCurrent(canvas);
        canvas.setFullScreenMode(true);
        resumed = false;
        // startApp runs again after a pause, so the thread is started only on the first call.
        if (!threadStarted) {
            gameThread.start();
            threadStarted = true;
        }
    }

    public void pauseApp() {
        pause();
    }

    public void destroyApp(boolean aFlag) {
        notifyDestroyed();
    }

    public void createThread() {
        // A thread is started only when gameThread is null.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    public void run() {
        try {
            while (true) {
                switch (state) {
                    case STATE_INIT:
                        if (!initialized) {
                            // initialize may need several passes, so it is called on each loop
                            // until it returns true.
                            initialized = canvas.initialize();
                        } else {
                            // Tilt sensors: read both axes, remap them per tiltAxisMode.
                            try {
                                int sensorAxis;
                                if (Game.sensorsAvailable) {
                                    // A pending recalibration request is consumed once and passed
                                    // to the reader.
                                    if (cal) {
                                        cal = false;
                                        SensorReader.requestReset();
                                    }
                                    TiltCalibration calibration = SensorReader.getSensorData();
                                    // Both axes are read clamped to the range -100 to 100.
                                    rawX = calibration.getTiltX(-100, 100);
                                    rawY = calibration.getTiltY(-100, 100);
                                    // The screen type decides which axis is the shake axis and how
                                    // the two axes map to the canvas scale values. For any other
                                    // type, rawX = 10 and rawY = 20 give scaleX 40 and scaleY -40.
                                    if (Game.screenType != 61455) {
                                        sensorAxis = rawX;
                                        canvas.scaleX = ((float)rawY) * 2.0f;
                                        canvas.scaleY = (-((float)rawX)) * 4.0f;
                                    } else {
                                        sensorAxis = rawY;
                                        canvas.scaleX = (-((float)rawX)) * 0.5f;
                                        canvas.scaleY = -((float)rawY);
                                    }
                                    if (Game.tiltEnabled) {
                                        if (!firstSample) {
                                            Game.shakeDetected = false;
                                            // A change of more than 30 between consecutive
                                            // readings counts as a shake and is sent as key -5.
                                            // For example, lastX 10 and a new reading of 45 differ
                                            // by 35.
                                            if (MathUtil.abs(lastX - sensorAxis) > 30) {
                                                Game.shakeDetected = true;
                                                Game.inputHandler.keyPressed(-5);
                                            }
                                        } else {
                                            firstSample = false;
                                        }
                                        lastX = sensorAxis;
                                    }
                                }
                            } catch (Exception e2) {
                            }
                            // Music is retried every frame while an earlier start has failed and a
                            // track is set.
                            if (Game.sound != null && Game.musicFailed && Game.midiIndex != -1) {
                                Game.sound.playMidi(Game.midiIndex);
                            }
                            canvas.repaintNow();
                            canvas.idle();
                        }
                        break;
                    case STATE_RESUME:
                        // resume puts the loop here; the next pass continues in STATE_INIT.
                        state = STATE_INIT;
                        break;
                    case STATE_PAUSE:
                        canvas.drawScreen();
                        canvas.idle();
                        break;
                    case STATE_PAUSE_PENDING:
                        state = STATE_PAUSE;
                        break;
                }

                try {
                    // The short sleep keeps the loop responsive while the canvas is shown; the
                    // long one idles it while hidden.
                    if (canvas.isShown()) {
                        Thread.sleep(2L);
                    } else {
                        Thread.sleep(500L);
                    }
                } catch (InterruptedException ie) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        // The loop turns STATE_RESUME into STATE_INIT on its next pass.
        state = STATE_RESUME;
        canvas.resume();
    }

    public void pause() {
        // Before the game is built the pause screen has no fonts to draw with, so a pause then is
        // ignored.
        if (!initialized) {
            return;
        }
        state = STATE_PAUSE;
        canvas.suspend();
        canvas.drawScreen();
    }

    public void quit() {
        destroyApp(false);
    }
}
