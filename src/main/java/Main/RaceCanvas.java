/*
 * Runs one race screen. getState builds the level over ten calls. onKey reacts to key presses,
 * onPause advances the race each frame, onResume draws the 3D world, and onStop draws the 2D
 * overlay on top of it. Progress is held as flag bits read through getFlags: 64 is the pre-race
 * target screen, 1024 the camera tour of the grid, 128 the start lights, 256 the race, 512 the
 * results and 16384 the playback of what MotionRecorder captured. setFlags moves between phases,
 * and onFlags prepares each phase when its bit arrives as the first argument. cars[0] tracks the
 * player, and cars[i + 1] tracks opponents[i]. Several counters are static, so resetRace and
 * getState set them up again for each race.
 */
package Main;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Image;

import unnamed.TrackNode;
import unnamed.TutorialSequence;
import unnamed.SceneNode;
import unnamed.Assets;
import unnamed.Game;
import unnamed.ResourceLoader;
import unnamed.CarController;
import unnamed.Camera;
import unnamed.MotionRecorder;
import unnamed.Localization;
import unnamed.AlignedDraw;
import unnamed.TimedInput;
import unnamed.TextWindows;
import unnamed.MeshLoader;
import unnamed.Collision;
import unnamed.Kart;
import unnamed.TextBox;
import unnamed.StrokeTracker;
import unnamed.ResultScreen;
import unnamed.SaveStore;
import unnamed.RangeAnimator;
import unnamed.Cell;
import unnamed.MathUtil;
import unnamed.AiCar;
import unnamed.CarSpec;
import unnamed.ParallaxBackground;
import unnamed.ChaseCamera;
import unnamed.RaceBoat;
import unnamed.RaceStandings;
import unnamed.ContainerNode;
import unnamed.Vector3D;
import unnamed.GameScreen;
import unnamed.InputEvent;
import unnamed.Scene3D;

/**
 * Per-frame timing comes from the inherited delta, accumulated, state, prevTime and lastTime
 * fields. Flags are read and written through the inherited getFlags and setFlags.
 */
public final class RaceCanvas extends TimedInput {
    /**
     * Per-mode limit chosen in loader step 9: 1 for modes 1 and 5 and in the tutorial,
     * numOpponents for mode 2, 3 for mode 3, Integer.MAX_VALUE for mode 4 and 2 otherwise. It is
     * handed to every tracker and the results display and bounds the progress checks in the race
     * loop.
     */
    private static int maxStep = 1;
    /**
     * Opponent count, taken from CarIds.length unless mode 1, 4 or 5 or the tutorial forces it to
     * 0. cars, recorders and the smoothing arrays all hold one slot more than this, for the
     * player.
     */
    private static int numOpponents;
    /**
     * Loader step still to run. getState executes the case for this value and then decrements it,
     * so a full load takes ten calls, from 10 down to 1. reset sets it back to 10.
     */
    private int stage = 10;
    private ResultScreen replayer;
    private TrackNode track;
    /**
     * Race mode, read from track.getTileSize() in step 9. It selects the start settings, the
     * ranking rules, the elimination logic of mode 2 and the timed lane flipping of mode 4.
     */
    private int mode;
    /**
     * Milliseconds of delta not yet used up by the fixed 50 ms simulation steps, carried into the
     * next frame.
     */
    private int timeAccum;
    /**
     * The player's car. Its camera, pivot, root and body2 nodes feed the chase camera, the
     * recorders and the start placement.
     */
    private CarController playerCar;
    private InputEvent renderer;
    private Scene3D scene;
    private ChaseCamera cameraRig;
    private Camera cameraView;
    private Camera rearView;
    private Camera activeView;
    private int cameraFov;
    private int maxFov;
    /**
     * Opponent models. opponents[i] is tracked by cars[i + 1] and recorded by recorders[i + 1].
     */
    private GameScreen[] opponents;
    /**
     * Per-racer progress trackers. Slot 0 is the player's RaceBoat and every later slot is an
     * AiCar. The combo value of each slot holds its current rank, counted from 0 for the leader.
     */
    private StrokeTracker[] cars;
    private boolean rearViewOn;
    /**
     * True while the pause menu held in controls is shown. Most update and draw branches return
     * early while it is set.
     */
    private boolean paused;
    private unnamed.MenuScreen controls;
    /**
     * Milliseconds until the standings are recomputed. It is set to 1000 after each recompute and
     * forced to 0 whenever the player's progress check trips, so the order can refresh sooner than
     * once a second.
     */
    private static int penaltyTimer;
    private Image pauseIcon;
    /**
     * Grace time in milliseconds after the player is complete or locked out, before the results
     * phase starts. penaltyActive marks that this grace period is running.
     */
    private int penaltyCountdown;
    private boolean penaltyActive;
    /**
     * Set once the full-streak sound has played. spendStreak clears it, so the next full streak
     * plays the sound again.
     */
    private boolean finishedFlag;
    /**
     * Last pickup type seen on the player. It starts at -1, so any type from 0 to 3 counts as a
     * change and plays its sound.
     */
    private int lastPosition;
    /**
     * Counts from 0 to 10 and wraps, once per race frame. Each simulation step passes it to every
     * tracker's setLevel.
     */
    private byte tickCounter;
    private ParallaxBackground minimap;
    private Vector3D minimapCamera;
    /**
     * One MotionRecorder per racer, indexed like cars. They are created when the race phase starts
     * and replayed in phase 16384.
     */
    private MotionRecorder[] recorders;
    /**
     * Scratch 16-float matrix reused for every pose written to or read from the recorders.
     * computeMatrix may return a different array, and the field is updated to that array.
     */
    private float[] matrix = null;
    private Vector3D replayCamera;
    /**
     * Playback clock of the replay in milliseconds. It advances by delta and wraps to 0 once it
     * passes raceTime.
     */
    private long recordTime = 0L;
    /**
     * In playback, true while the free orbit camera replaces the camera picked from the recorded
     * path. In the race it stays false, and the same value is passed to every car's setVisible.
     */
    private boolean replayMode;
    /**
     * True while left or right is held during free-camera playback. The orbit tracking is
     * suspended so the manual rotation is not undone.
     */
    private boolean cameraLocked;
    private boolean replayDone;
    /**
     * Millisecond cycle for the replay icon. The icon is drawn between 1250 and 2500, then the
     * timer restarts at 0.
     */
    private int blinkTimer;
    private Image replayIcon;
    /**
     * Milliseconds of race time since resetRace. It stamps each recorded frame and bounds the
     * replay loop.
     */
    private int raceTime;
    /**
     * Per-racer frame and sub-index last read from the recorders. A change restarts the matching
     * smoothing animator toward the new value.
     */
    private int[] lastPlaces;
    private int[] lastPositions;
    /**
     * Per-racer animators that ease the replayed wobble and drift values instead of letting them
     * jump between recorded frames.
     */
    private RangeAnimator[] smoothPos;
    private RangeAnimator[] smoothRot;
    /**
     * Millisecond countdown for the grid tour: 500 ms pause at each racer and 8000 ms for the
     * closing camera sweep.
     */
    private static int countdown = 500;
    /**
     * Set when the 500 ms pause at a racer has run out. The next frame then moves the tour on to
     * the next grid slot.
     */
    private static boolean countdownRunning = false;
    /**
     * Grid slot, matched against combo values, of the racer the tour camera is showing.
     */
    private static int checkpointIndex;
    /**
     * Index into cars of the racer the tour camera is on. onStop uses it to draw that racer's
     * marker and name.
     */
    private static int leaderIndex;
    private Vector3D tmpVector;
    /**
     * X, Y and Z animators that move a scene node toward a target point. targetAbove records, per
     * axis, whether the target lies above the start value, so checkTargets knows which way counts
     * as arrived.
     */
    private RangeAnimator[] targetSmoothers;
    private boolean[] targetAbove;
    /**
     * Opponent ids. Each id loads one opponent model, is stored as that racer's missCount and
     * strokeCount, and decides the points split for cup races.
     */
    private static int[] CarIds;
    private boolean finishing;
    private int introTimer;
    private boolean outroStarted;
    private boolean menuOpen;
    private boolean menuRequested;
    private Image hudFrame;
    /**
     * Start-light images. Slots 0 and 1 are shown during phase 128 and slot 2 when the race
     * begins. lightShown makes each light's sound play once per start.
     */
    private Image[] lightImages;
    /**
     * Milliseconds left on the current light. It is set to 3000 when phase 128 starts and to 800
     * when the race starts. Select during the lights sets it to 0, which skips to the race.
     */
    private int lightTimer;
    private boolean[] lightShown;
    private TutorialSequence replayCtl;
    /**
     * Set by setModes. When true, the race runs under a TutorialSequence with no opponents and a
     * maxStep of 1, and skips the pre-race screen and the grid tour.
     */
    private static boolean replayMode2;
    /**
     * True while the tutorial sequence holds the race. Key input and race updates wait until it
     * turns false.
     */
    private boolean replayPaused;
    /**
     * Set by setModes. Selects whether leaving the tutorial returns to screen 0 instead of screen
     * 3, and which menu stage is restored.
     */
    private static boolean replayFromMenu;
    private TextBox popup;
    /**
     * Mode 4 only: period in milliseconds after which Game.altLane flips. penaltyLeft counts down
     * to the next flip, and its rounded-up seconds are drawn over the next target cell.
     */
    private int penaltyLimit;
    private static int penaltyLeft;
    private Vector3D rankVector;
    /**
     * Mode 4 offset added to the player's checkpoint cursor to choose which cell is drawn and
     * labelled. onResume recomputes it each frame.
     */
    private int rankOffset;
    /**
     * Mode 2 elimination state. anyFinished is set when any racer finishes, and firstFinishDone
     * once the other racers have been locked out because of it.
     */
    private boolean anyFinished;
    private boolean firstFinishDone;

    /**
     * Stores the tutorial flag and the return-to-menu flag for the next race. Both are static, so
     * they must be set before getState runs step 9.
     */
    public static void setModes(boolean replay, boolean fromMenu) {
        replayMode2 = replay;
        replayFromMenu = fromMenu;
    }

    /**
     * With on true, stops all sounds, applies Game.volume and starts midi track 2. With on false,
     * only the effects are stopped. Nothing happens when Game.sound is null.
     */
    private static void updateAudio(boolean on) {
        if (on) {
            if (Game.sound != null) {
                Game.sound.stopAll();
                Game.sound.setVolume(Game.volume);
                Game.sound.playMidi(2);
                return;
            }
            return;
        }
        if (Game.sound != null) {
            Game.sound.stopSfx();
        }
    }

    /**
     * Runs one loader step per call, from 10 down to 1, so a caller can spread loading over
     * frames. Each step relies on fields filled by the higher steps, for example step 1 reads cars
     * from step 2, which reads opponents from step 4. Returns the number of steps still to run, 0
     * once loading is complete, or -1 if a step throws.
     */
    @Override
    public final int getState() {
        try {
            switch (this.stage) {
                // Final step: fills the tracker ids, builds the results display, loads the HUD
                // images and enters either the tutorial or the pre-race screen.
                case 1: {
                    // The player's tracker gets the save slot as both missCount and strokeCount.
                    // During the grid tour, missCount supplies the name drawn above each racer.
                    this.cars[0].strokeCount = Game.scoreboard.getSlot();
                    this.cars[0].missCount = this.cars[0].strokeCount;
                    switch (this.mode) {
                        case 0:
                        case 2:
                        case 3: {
                            int i = 0;
                            // Opponent i's tracker sits at cars[i + 1] and takes CarIds[i]. The i
                            // < cars.length bound is looser than the array, so numOpponents must
                            // stay at cars.length - 1.
                            while (i < numOpponents && i < this.cars.length) {
                                this.cars[i + 1].missCount = CarIds[i];
                                this.cars[i + 1].strokeCount = CarIds[i];
                                i++;
                            }
                            break;
                        }
                        case 4: {
                            // Finds the first checkpoint whose x equals 101 and stores its index
                            // in Game.finishIndex. If no checkpoint matches, finishIndex keeps its
                            // previous value. onResume uses it to offset the drawn cell while
                            // altLane is set.
                            int i2 = 0;
                            while (true) {
                                if (i2 >= Collision.checkPoints.length) {
                                    break;
                                }
                                if (Collision.checkPoints[i2].x == 101) {
                                    Game.finishIndex = i2;
                                    break;
                                }
                                i2++;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    this.replayer = new ResultScreen(replayMode2);
                    this.replayer.load(Game.scoreboard.getStage().getSelectedCell().isKindOne(), this.mode, maxStep, this.cars);
                    // All racer markers start hidden. The grid tour shows them one at a time, and
                    // phase 128 shows them all.
                    for (int i3 = 0; i3 < numOpponents + 1; i3++) {
                        this.replayer.setCharacterVisible(i3, false);
                    }
                    Collision.track.dirty = false;
                    switch (this.mode) {
                        case 1:
                            this.replayer.setRanks(this.track.getYCoords());
                            break;
                        case 4:
                            // Timed mode: the player boat starts with 14900 and uses the track's Y
                            // coordinates as its thresholds. The lane-flip period depends on the
                            // track index: 26 gives 7900 ms, 27 gives 5900 ms and any other index
                            // 3900 ms.
                            this.rankVector = new Vector3D();
                            ((RaceBoat) this.cars[0]).timeLeft = 14900;
                            this.replayer.setRanks(this.track.getYCoords());
                            ((RaceBoat) this.cars[0]).thresholds = new int[this.track.getYCoords().length];
                            ((RaceBoat) this.cars[0]).thresholds = this.track.getYCoords();
                            penaltyLeft = this.track.getIndex() == 26 ? 7900 : this.track.getIndex() == 27 ? 5900 : 3900;
                            this.penaltyLimit = penaltyLeft;
                            Game.altLane = false;
                            Collision.track.dirty = true;
                            break;
                        default:
                            break;
                    }
                    new ContainerNode();
                    this.tmpVector = new Vector3D();
                    checkpointIndex = 0;
                    this.targetSmoothers = new RangeAnimator[3];
                    this.targetAbove = new boolean[this.targetSmoothers.length];
                    // Three animators, one each for X, Y and Z, are used by setTargets and
                    // checkTargets.
                    for (int i4 = 0; i4 < this.targetSmoothers.length; i4++) {
                        this.targetSmoothers[i4] = new RangeAnimator(0, 5);
                    }
                    // The player's camera node is registered with the level collision before the
                    // views are set up.
                    Collision.addModel(this.playerCar.camera);
                    this.tickCounter = 0;
                    initViews();
                    this.pauseIcon = ResourceLoader.loadImage(new StringBuffer().append(AppRoot.interfacePath).append("pause.png").toString());
                    // Light images load from the interface path as ampel_1 to ampel_3, and ampel_0
                    // is the frame they are drawn on.
                    this.lightImages = new Image[3];
                    this.hudFrame = ResourceLoader.loadImage(new StringBuffer().append(AppRoot.interfacePath).append("ampel_0.png").toString());
                    this.lightShown = new boolean[this.lightImages.length];
                    for (int i5 = 0; i5 < this.lightImages.length; i5++) {
                        this.lightImages[i5] = ResourceLoader.loadImage(new StringBuffer().append(AppRoot.interfacePath).append("ampel_").append(i5 + 1).append(".png").toString());
                    }
                    this.menuRequested = false;
                    this.menuOpen = false;
                    // In the tutorial, replayPaused starts true, so race updates wait until the
                    // sequence releases them.
                    this.replayPaused = replayMode2;
                    // The tutorial skips the pre-race screen and the tour. It resets the race,
                    // enters phase 256 directly and puts the camera 300 units above the player, a
                    // quarter of the forward vector behind it.
                    if (replayMode2) {
                        this.replayCtl = new TutorialSequence(this.cars[0], this.replayer, replayFromMenu);
                        resetRace();
                        setFlags(256L, 0L);
                        this.cameraRig.setTarget(this.playerCar.camera);
                        this.activeView.setTranslation(this.playerCar.pivot.getWorldX() - (this.playerCar.pivot.getWorldForwardX() >> 2), this.playerCar.pivot.getWorldY() + 300, this.playerCar.pivot.getWorldZ() - (this.playerCar.pivot.getWorldForwardZ() >> 2));
                        this.replayer.setCharacterVisible(0, true);
                    } else {
                        // Outside the tutorial, at most one message is queued. A levelsCleared
                        // slot that is still unset shows its text and sets the slot. Otherwise, if
                        // the intro flag is unset and the cell reports its bonus or entered state,
                        // text 268 is shown once. Either message saves the options.
                        Cell cell = Game.scoreboard.getStage().getSelectedCell();
                        boolean done = cell.isKindOne() ? ((RaceStandings) cell).hasBonus() : ((TrackNode) cell).isEntered();
                        // Cup cells use the last levelsCleared slot, and single tracks use the
                        // slot of their mode.
                        int i6 = Game.scoreboard.getStage().getSelectedCell().isKindOne() ? Game.levelsCleared.length - 1 : this.track.getTileSize();
                        if (!Game.levelsCleared[i6]) {
                            Game.levelsCleared[i6] = true;
                            this.popup = new TextBox();
                            this.popup.setText(Localization.getText(Localization.ALT_OPTION_TEXT_IDS[i6]), 4);
                            SaveStore.saveOptions();
                        } else if (!Game.introShown && done) {
                            Game.introShown = true;
                            this.popup = new TextBox();
                            this.popup.setText(Localization.getText(268), 4);
                            SaveStore.saveOptions();
                        }
                        setFlags(64L, 0L);
                    }
                    // While menuOpen is true, onStop only drives the transition and onResume draws
                    // nothing.
                    this.menuOpen = Assets.startTransition(false);
                    break;
                }
                // Builds the trackers and tunes the player's boat from the active car spec. Each
                // stat adds a fixed base plus a per-point step. For example, a spec with totalA
                // 100 gives speed 0.1 + 0.085 = 0.185 and a widest camera value of 1100 + 180 =
                // 1280.
                case 2: {
                    this.cars = new StrokeTracker[numOpponents + 1];
                    this.cars[0] = new RaceBoat(this.playerCar, maxStep, Collision.checkPointPositions, this.mode);
                    for (int i7 = 1; i7 < this.cars.length; i7++) {
                        this.cars[i7] = new AiCar(this.opponents[i7 - 1], maxStep, Collision.checkPointPositions, this.mode);
                    }
                    CarSpec carSpec = Game.scoreboard.getStage().getActiveSpec();
                    float acceleration = 7.0E-4f + (carSpec.getTotalC() * 1.5E-4f);
                    float speed = 0.1f + (carSpec.getTotalA() * 8.5E-4f);
                    float handling = 0.135f + (carSpec.getTotalB() * 0.002f);
                    float boost = 0.081f + (carSpec.getTotalD() * 0.0071f);
                    this.maxFov = 1100 + ((180 * carSpec.getTotalA()) / 100);
                    ((RaceBoat) this.cars[0]).setTransform(speed, handling, acceleration, boost);
                    int pointCount = this.track.getPointCount();
                    // Seeding with the track index makes every race on the same track draw the
                    // same sequence of opponent strengths.
                    Game.random.setSeed(this.track.getIndex());
                    for (int i8 = 1; i8 < this.cars.length; i8++) {
                        // max falls between 0.1 and 10. A higher value raises the second skill
                        // argument and lowers the first and third.
                        float max = Math.max(0.1f, 10.0f * Game.random.nextFloat());
                        ((AiCar) this.cars[i8]).setSkill((7.8f + (0.095f * pointCount)) * ((100.0f + ((5.0f - max) / 2.0f)) / 100.0f), (20.0f + (0.21f * pointCount)) * ((max + 95.0f) / 100.0f), (0.7f + (0.0085f * pointCount)) * ((105.0f - max) / 100.0f), pointCount);
                    }
                    break;
                }
                // Attaches the chase camera to the player and mounts the rear view on the player's
                // root. The rear view takes the body camera offset with x zeroed, 80 higher and 10
                // further along z. Its second angle is 2048, half of the 4096 units used for a
                // full turn, which points it backward.
                case 3: {
                    this.cameraRig = new ChaseCamera(this.playerCar.camera, this.cameraView);
                    this.scene.setCamera(this.cameraRig);
                    Vector3D camera = this.playerCar.body2.getCamera();
                    camera.vz += 10;
                    camera.vy += 80;
                    camera.vx = 0;
                    this.rearView.translate(camera);
                    this.rearView.setAngles(0, 2048, 0);
                    this.playerCar.root.addChild(this.rearView);
                    break;
                }
                case 4:
                    // Each opponent model is loaded from its id with the shared renderer and added
                    // to the scene. The renderer starts even when there are no opponents.
                    if (numOpponents > 0) {
                        this.opponents = new GameScreen[numOpponents];
                        for (int i9 = 0; i9 < numOpponents; i9++) {
                            this.opponents[i9] = new GameScreen();
                            this.opponents[i9].open(CarIds[i9], this.renderer);
                            this.scene.addNode(this.opponents[i9].root);
                        }
                    }
                    this.renderer.start();
                    break;
                case 5:
                    // The player model loads for the current save slot. Automatic acceleration is
                    // switched on, so the car drives unless braking clears it.
                    this.playerCar = new CarController();
                    this.playerCar.spawn(Game.scoreboard.getSlot(), this.renderer);
                    Kart.autoAccelerate = true;
                    this.playerCar.body2.vibrateEnabled = Game.vibrateEnabled;
                    break;
                case 6:
                    this.scene = new Scene3D();
                    // 1000 is the resting value of cameraFov. It widens toward maxFov while the
                    // player has a cooldown and falls back to 1000 afterward.
                    this.cameraFov = 1000;
                    this.cameraView = Camera.create(Game.screenWidth, Game.screenHeight, this.cameraFov, 200, 8192);
                    this.rearView = Camera.create(Game.screenWidth, Game.screenHeight, 1100, 10, 8192);
                    this.activeView = this.cameraView;
                    this.rearViewOn = false;
                    this.scene.addNode(this.activeView);
                    Game.renderContext.setRoot(this.activeView);
                    break;
                case 7:
                    this.renderer = new InputEvent();
                    this.renderer.setWorld(Collision.track);
                    break;
                case 8:
                    this.replayIcon = ResourceLoader.loadImage(new StringBuffer().append(AppRoot.interfacePath).append("replay.png").toString());
                    Collision.sortCheckPoints();
                    break;
                // Chooses the track, mode, level data and opponent ids, then sets the opponent
                // count and maxStep from the mode. For example, three ids in mode 2 give
                // numOpponents 3 and maxStep 3, while mode 0 keeps three opponents with maxStep 2.
                case 9:
                    this.track = Game.scoreboard.getStage().getSelectedTarget();
                    this.mode = this.track.getTileSize();
                    Collision.loadLevel(this.track.getIndex());
                    // Cup cells supply their own opponent roll, and other cells pick random ids.
                    if (Game.scoreboard.getStage().getSelectedCell().isKindOne()) {
                        CarIds = ((RaceStandings) Game.scoreboard.getStage().getSelectedCell()).getRoll();
                    } else {
                        CarIds = Game.scoreboard.getStage().pickRandomValues();
                    }
                    numOpponents = CarIds.length;
                    switch (this.mode) {
                        case 1:
                        case 5:
                            numOpponents = 0;
                            maxStep = 1;
                            break;
                        case 2:
                            maxStep = numOpponents;
                            this.anyFinished = false;
                            this.firstFinishDone = false;
                            break;
                        case 3:
                            maxStep = 3;
                            break;
                        case 4:
                            numOpponents = 0;
                            maxStep = Integer.MAX_VALUE;
                            break;
                        default:
                            maxStep = 2;
                            break;
                    }
                    if (replayMode2) {
                        numOpponents = 0;
                        maxStep = 1;
                    }
                    break;
                // First step to run: unloads the previous level, clears the step remainder and
                // creates the pause menu.
                case 10:
                    Collision.unload();
                    this.timeAccum = 0;
                    this.controls = new unnamed.MenuScreen(false);
                    this.paused = false;
                    break;
                default:
                    break;
            }
            // A garbage collection after every step frees what the step replaced before the next
            // one allocates.
            System.gc();
            this.stage--;
            // After the last step, both inherited frame clocks are set to the current time.
            if (this.stage <= 0) {
                this.prevTime = System.currentTimeMillis();
                this.lastTime = this.prevTime;
                return 0;
            }
            return this.stage;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Creates the overlay layer and its fixed camera offset (0, 350, 4096) only when the minimap
     * option is on. onKey calls it again if the option is switched on while paused.
     */
    private void initViews() {
        if (Game.minimapEnabled) {
            this.minimap = new ParallaxBackground(Game.screenWidth);
            this.minimapCamera = new Vector3D(0, 350, 4096);
        }
    }

    /**
     * Puts every racer back on the grid and clears per-race state. Called when the pre-race phase
     * starts, when the tutorial starts or restarts, and from nothing else. It needs cars,
     * opponents, the cameras, replayer and tmpVector to exist.
     */
    private void resetRace() {
        this.anyFinished = false;
        this.firstFinishDone = false;
        this.penaltyCountdown = 0;
        this.penaltyActive = false;
        this.rearViewOn = false;
        this.playerCar.body2.vibrateEnabled = Game.vibrateEnabled;
        this.finishedFlag = false;
        for (int i = 0; i < this.lightShown.length; i++) {
            this.lightShown[i] = false;
        }
        this.cameraFov = 1000;
        this.cameraView.setYaw(this.cameraFov);
        // startPoint[3] holds degrees and becomes a turn of 4096 units, negated, so 90 becomes
        // -1024. The grid alternates sides by 350 and steps back 500 per slot. With 3 opponents,
        // they start at (-350, 0), (350, -500) and (-350, -1000), and the player starts last at
        // (350, -1500).
        if (Collision.startPoint != null) {
            this.playerCar.body2.placeAt(Collision.startPoint[0], Collision.startPoint[1], Collision.startPoint[2], -((int) ((Collision.startPoint[3] / 360.0f) * 4096.0f)), numOpponents % 2 == 0 ? -350 : 350, numOpponents * -500);
        } else {
            System.out.println("Warning: The starting point was not properly set!");
            this.playerCar.body2.resetPosition(7572, 400, 8358, 1024);
        }
        // Each racer's combo starts as its grid slot: opponent i gets i and the player gets
        // numOpponents. The ranking loop later replaces these values with the live order.
        this.cars[0].setCombo(numOpponents);
        for (int i2 = 0; i2 < numOpponents; i2++) {
            this.opponents[i2].gameView.respawnAt(i2 % 2 == 0 ? -350 : 350, i2 * -500, Collision.startPoint != null ? -((int) ((Collision.startPoint[3] / 360.0f) * 4096.0f)) : 1024);
            this.cars[i2 + 1].setCombo(i2);
        }
        this.activeView = this.cameraView;
        Game.renderContext.setRoot(this.activeView);
        this.playerCar.root.translate(0, 0, 0);
        this.playerCar.root.setActive(false);
        for (int i3 = 0; i3 < this.cars.length; i3++) {
            this.cars[i3].resetStage();
        }
        this.playerCar.resetState();
        for (int i4 = 0; i4 < numOpponents; i4++) {
            this.opponents[i4].resetState();
            this.opponents[i4].root.translate(0, 0, 0);
            this.opponents[i4].root.setActive(false);
        }
        this.replayMode = false;
        this.playerCar.setVisible(this.replayMode);
        for (int i5 = 0; i5 < numOpponents; i5++) {
            this.opponents[i5].setVisible(this.replayMode);
        }
        this.replayDone = false;
        this.raceTime = 0;
        this.replayer.reset();
        this.tmpVector.setComponents(0, 0, 0);
        // Finds the racer in slot 0, which is opponent 0 or the player when racing alone. The
        // camera starts half a forward vector ahead and 750 above that racer, and setTargets aims
        // it a quarter forward vector ahead and 500 above, where the tour begins.
        int i6 = 0;
        while (true) {
            if (i6 < numOpponents + 1) {
                this.cars[i6].complete = false;
                this.cars[i6].locked = false;
                if (this.cars[i6].getCombo() == 0) {
                    this.cars[i6].host.root.translate(0, 0, 0);
                    this.cars[i6].host.root.setActive(false);
                    this.activeView.setTranslation(this.cars[i6].host.pivot.getWorldX() + (this.cars[i6].host.pivot.getWorldForwardX() >> 1), this.cars[i6].host.pivot.getWorldY() + 750, this.cars[i6].host.pivot.getWorldZ() + (this.cars[i6].host.pivot.getWorldForwardZ() >> 1));
                    this.activeView.translate(0, 0, 0);
                    this.activeView.setActive(false);
                    setTargets(this.activeView, this.cars[i6].host.pivot.getWorldX() + (this.cars[i6].host.pivot.getWorldForwardX() >> 2), this.cars[i6].host.pivot.getWorldY() + 500, this.cars[i6].host.pivot.getWorldZ() + (this.cars[i6].host.pivot.getWorldForwardZ() >> 2));
                    this.cameraRig.setTarget(this.cars[i6].host.pivot);
                    leaderIndex = i6;
                    break;
                } else {
                    i6++;
                }
            } else {
                break;
            }
        }
        checkpointIndex = 0;
        countdown = 500;
        this.finishing = false;
        // Mode 4 restores the boat's 14900 and the full lane-flip period, and starts on the normal
        // lane.
        switch (this.mode) {
            case 4:
                ((RaceBoat) this.cars[0]).timeLeft = 14900;
                penaltyLeft = this.penaltyLimit;
                Game.altLane = false;
                Collision.track.dirty = true;
                break;
            default:
                break;
        }
        // -1 matches no pickup type, so the first type read after a reset counts as a change.
        this.lastPosition = -1;
    }

    /**
     * Releases every model, view, loader and menu built by getState and sets stage back to 10, so
     * the next getState call starts loading from scratch. Static counters such as numOpponents and
     * CarIds are left for the next load to overwrite.
     */
    @Override
    public final void reset() {
        this.stage = 10;
        this.scene = null;
        if (this.playerCar != null) {
            this.playerCar.release();
            this.playerCar = null;
        }
        if (this.opponents != null) {
            for (int i = 0; i < this.opponents.length; i++) {
                this.opponents[i].release();
                this.opponents[i] = null;
            }
            this.opponents = null;
        }
        this.activeView = null;
        this.cameraView = null;
        this.rearView = null;
        this.cameraRig = null;
        MeshLoader.clear();
        if (this.cars != null) {
            for (int i2 = 0; i2 < this.cars.length; i2++) {
                this.cars[i2] = null;
            }
        }
        if (this.lightImages != null) {
            for (int i3 = 0; i3 < this.lightImages.length; i3++) {
                this.lightImages[i3] = null;
            }
            this.lightImages = null;
        }
        this.hudFrame = null;
        this.lightShown = null;
        if (this.renderer != null) {
            this.renderer.release();
            this.renderer = null;
        }
        if (this.minimap != null) {
            this.minimap.dispose();
        }
        this.minimap = null;
        this.minimapCamera = null;
        if (this.replayer != null) {
            this.replayer.release();
            this.replayer = null;
        }
        this.track = null;
        if (this.replayCtl != null) {
            this.replayCtl.dispose();
        }
        this.replayCtl = null;
        if (this.controls != null) {
            this.controls.release();
            this.controls = null;
        }
    }

    /**
     * Handles one key event, given as a bit mask in i. The tutorial and the pause menu get the key
     * first, then the branch for the current phase flag runs. Every phase except 512 and 16384
     * toggles the pause menu on the back key and restarts or stops music through updateAudio.
     */
    @Override
    public final void onKey(int i) {
        if (replayMode2 && !this.paused) {
            // In the tutorial, '*' opens the pause menu before the sequence sees the key.
            if ((i & Game.keyBack) != 0) {
                // In the tutorial, back always opens the pause menu, because paused is false on
                // entry here. The menu selection is reset first.
                this.controls.reset();
                this.paused = !this.paused;
                if (!this.paused) {
                    this.replayer.reloadPraiseImages();
                    return;
                }
                updateAudio(!this.paused);
                return;
            }
            // Select asks the tutorial sequence whether it still holds the race. The key is
            // swallowed while it holds, and also on the press that releases it.
            boolean wasPaused = this.replayPaused;
            if (i == Game.keySelect) {
                this.replayPaused = this.replayCtl.pollSound();
            }
            if (this.replayPaused || (!this.replayPaused && wasPaused)) {
                return;
            }
        }
        // While paused, the key goes to the menu. The menu's current option values are then
        // applied to the running race, whatever the outcome.
        if (this.paused) {
            if (this.controls.handleKey(i)) {
                if (this.controls.isBackPending()) {
                    // Leaving a cup mid-race restarts its round with three zero entries and marks
                    // it not done before returning to the menus.
                    if (Game.scoreboard.getStage().getSelectedCell().isKindOne()) {
                        ((RaceStandings) Game.scoreboard.getStage().getSelectedCell()).startRound(new int[3]);
                        ((RaceStandings) Game.scoreboard.getStage().getSelectedCell()).setDone(false);
                    }
                    // Normal races and menu-started tutorials return to menu stage 3 on the
                    // current level. Other tutorials return to stage 2 at index 0.
                    if (!replayMode2 || replayFromMenu) {
                        ((MenuScreen) Game.screens[3]).stage = 3;
                        MenuScreen.selectedIndex = Game.scoreboard.getStage().getSelectedCell().getLevel();
                    } else {
                        ((MenuScreen) Game.screens[3]).stage = 2;
                        MenuScreen.selectedIndex = 0;
                    }
                    SaveStore.saveSlot(Game.scoreboard.getSlot());
                    if (replayFromMenu) {
                        Game.inputHandler.setScreen(Game.screens[0]);
                        return;
                    } else {
                        Game.inputHandler.setScreen(Game.screens[3]);
                        return;
                    }
                }
                // The restart choice reruns the tutorial from the start, or puts the race back
                // into the pre-race phase. Setting 64 again triggers resetRace through onFlags.
                if (this.controls.isSubmenuOpen()) {
                    if (replayMode2 && this.replayCtl != null) {
                        this.replayCtl.reset();
                        resetRace();
                        setFlags(256L, 0L);
                        this.cameraRig.setTarget(this.playerCar.camera);
                        this.activeView.setTranslation(this.playerCar.pivot.getWorldX() - (this.playerCar.pivot.getWorldForwardX() >> 2), this.playerCar.pivot.getWorldY() + 300, this.playerCar.pivot.getWorldZ() - (this.playerCar.pivot.getWorldForwardZ() >> 2));
                        this.replayer.setCharacterVisible(0, true);
                    } else {
                        // Clears whatever phase bits are set, unless the flags are exactly 64. For
                        // example, restarting during the race calls setFlags(64, 256), and
                        // restarting on the pre-race screen calls setFlags(64, 0).
                        setFlags(64L, getFlags() == 64 ? 0L : getFlags());
                    }
                }
                this.paused = false;
                updateAudio(!this.paused);
                if (!this.paused) {
                    this.replayer.reloadPraiseImages();
                }
                this.controls.rewindSelection();
            }
            if (Game.minimapEnabled && this.minimap == null) {
                initViews();
            }
            this.playerCar.body2.vibrateEnabled = Game.vibrateEnabled;
            if (Game.modelsDirty) {
                this.playerCar.initWake();
                for (int i2 = 0; i2 < numOpponents; i2++) {
                    this.opponents[i2].initWake();
                }
                return;
            }
            return;
        }
        // Start lights: select, unless input is locked, zeroes the light timer, so the next update
        // enters the race.
        if ((getFlags() & 128) != 0) {
            if ((i & Game.keyBack) != 0) {
                this.paused = !this.paused;
                if (!this.paused) {
                    this.replayer.reloadPraiseImages();
                }
                updateAudio(!this.paused);
            }
            if ((i & Game.keySelect) != 0 && !Game.inputHandler.keyLocked) {
                this.lightTimer = 0;
            }
        }
        // Pre-race screen: select first pages through any popup. It starts the grid tour only once
        // no popup is left. The select test needs exactly the select bit, with no other key
        // combined.
        if ((getFlags() & 64) != 0) {
            if ((i & Game.keyBack) != 0) {
                this.paused = !this.paused;
                if (!this.paused) {
                    this.replayer.reloadPraiseImages();
                }
                updateAudio(!this.paused);
            }
            if (i == Game.keySelect && !Game.inputHandler.keyLocked) {
                if (this.popup != null) {
                    if (this.popup.advance()) {
                        this.popup = null;
                        return;
                    }
                    return;
                }
                setFlags(1024L, 64L);
                return;
            }
            return;
        }
        // Grid tour: select cuts the tour short and goes straight to the start lights, with the
        // camera back on the player.
        if ((getFlags() & 1024) != 0) {
            if ((i & Game.keyBack) != 0) {
                this.paused = !this.paused;
                if (!this.paused) {
                    this.replayer.reloadPraiseImages();
                }
                updateAudio(!this.paused);
            }
            if ((i & Game.keySelect) != 0 && !Game.inputHandler.keyLocked) {
                this.finishing = false;
                this.cameraRig.setTarget(this.playerCar.camera);
                setFlags(128L, 1024L);
                return;
            }
            return;
        }
        if ((getFlags() & 256) != 0) {
            if ((i & Game.keyBack) != 0) {
                this.paused = !this.paused;
                if (!this.paused) {
                    this.replayer.reloadPraiseImages();
                }
                updateAudio(!this.paused);
            }
            // With brake held, readInput() above 1 calls resetWorld on the player's boat.
            if ((i & Game.keyBrake) != 0 && ((RaceBoat) this.cars[0]).readInput() > 1) {
                ((RaceBoat) this.cars[0]).resetWorld();
            }
            if (this.paused) {
                return;
            }
            // The rear view toggle works only on screen type 61455.
            if ((i & Game.keyStart) != 0 && Game.screenType == 61455) {
                this.rearViewOn = !this.rearViewOn;
                Game.renderContext.setRoot(this.rearViewOn ? this.rearView : this.cameraView);
            }
            // Select spends a full streak, as long as the player's tracker is not inactive.
            // Clearing finishedFlag lets the full-streak sound play again next time.
            if ((i & Game.keySelect) != 0 && this.cars[0].isStreakFull() && !this.cars[0].isInactive()) {
                this.cars[0].spendStreak();
                this.finishedFlag = false;
                if (Game.sound != null) {
                    Game.sound.playSfx(0);
                    return;
                }
                return;
            }
            return;
        }
        if ((getFlags() & 512) != 0) {
            // Results: the first select starts the outro. After that, back opens the replay and
            // select leaves, and both also need consumeFirstFrame to return true. Cup cells return
            // to screen 5 and other cells to screen 3.
            if ((i & Game.keySelect) != 0 && !Game.inputHandler.keyLocked && !this.outroStarted) {
                this.outroStarted = true;
                return;
            }
            if ((i & Game.keyBack) != 0 && this.outroStarted && this.replayer.consumeFirstFrame()) {
                setFlags(16384L, 0L);
            }
            if ((i & Game.keySelect) != 0 && !Game.inputHandler.keyLocked && this.outroStarted && this.replayer.consumeFirstFrame()) {
                if (Game.scoreboard.getStage().getSelectedCell().isKindOne()) {
                    Game.inputHandler.setScreen(Game.screens[5]);
                } else {
                    Game.inputHandler.setScreen(Game.screens[3]);
                }
            }
            // Start begins the menu transition. When menuRequested is set, onStop switches to
            // screen 3 as soon as the transition reports done.
            if ((i & Game.keyStart) != 0) {
                this.menuOpen = Assets.startTransition(true);
                this.menuRequested = this.menuOpen;
                return;
            }
            return;
        }
        if ((getFlags() & 16384) != 0) {
            // Leaving the replay clears its bit and the results bit. Cup cells also set 2048
            // before switching to screen 5.
            if ((i & Game.keySelect) != 0 && !Game.inputHandler.keyLocked) {
                setFlags(0L, 16384L);
                if (Game.scoreboard.getStage().getSelectedCell().isKindOne()) {
                    setFlags(2048L, 512L);
                    Game.inputHandler.setScreen(Game.screens[5]);
                    return;
                } else {
                    setFlags(0L, 512L);
                    Game.inputHandler.setScreen(Game.screens[3]);
                    return;
                }
            }
            // The free-camera toggle reads the held key state rather than this event's mask.
            // Entering free-camera mode copies the current view's inverse transform into
            // cameraView, so the orbit starts where the picked camera was.
            if ((this.state & Game.keyBack) != 0) {
                this.replayMode = !this.replayMode;
                this.playerCar.setVisible(this.replayMode);
                for (int i2 = 0; i2 < numOpponents; i2++) {
                    this.opponents[i2].setVisible(this.replayMode);
                }
                if (this.replayMode) {
                    this.cameraView.setTransform(this.activeView.getInverseTransform());
                    this.cameraView.translate(0, 0, 0);
                    this.cameraView.setActive(false);
                    this.activeView = this.cameraView;
                    Game.renderContext.setRoot(this.activeView);
                }
            }
        }
    }

    /**
     * Reacts to setFlags calls. j is tested for the phase bits passed as the first argument of
     * setFlags, and j2 for bits 2 and 256. Several blocks can run in one call, in the order
     * written.
     */
    @Override
    public final void onFlags(long j, long j2) {
        // When bit 2 is in j2, the chosen background midi track is started, but only with sound
        // present and switched on.
        if ((j2 & 2) != 0 && Game.sound != null && Game.soundOn) {
            Game.sound.playMidi(Game.midiIndex);
        }
        if ((j & 1024) != 0) {
            this.cameraRig.setFrozen(false);
        }
        // Race start: freezes the chase camera, unpauses, restarts music and shows the last light
        // for 800 ms. It also gives each racer a fresh recorder seeded with its current pose.
        if ((j & 256) != 0) {
            this.cameraRig.setFrozen(true);
            this.paused = false;
            if (!this.paused) {
                this.replayer.reloadPraiseImages();
            }
            updateAudio(!this.paused);
            this.lightTimer = 800;
            this.matrix = new float[16];
            this.replayCamera = new Vector3D();
            this.recorders = new MotionRecorder[numOpponents + 1];
            for (int i = 0; i < this.recorders.length; i++) {
                this.recorders[i] = new MotionRecorder(250L, 300000L);
                this.recorders[i].clearRecording((byte[]) null);
            }
            this.recorders[0].setRotation(this.playerCar.body2.transform(this.matrix));
            for (int i2 = 1; i2 < this.recorders.length; i2++) {
                this.recorders[i2].setRotation(this.opponents[i2 - 1].gameView.transformPoint(this.matrix));
            }
            this.recordTime = 0L;
            this.blinkTimer = 0;
        }
        // Losing bit 256 also leaves the pause menu and resumes music.
        if ((j2 & 256) != 0) {
            this.paused = false;
            if (!this.paused) {
                this.replayer.reloadPraiseImages();
            }
            updateAudio(!this.paused);
        }
        // Start lights: all racer markers are shown, the camera returns to the player and the
        // lights run for 3000 ms.
        if ((j & 128) != 0) {
            for (int i3 = 0; i3 < numOpponents + 1; i3++) {
                this.replayer.setCharacterVisible(i3, true);
            }
            this.cameraRig.setTarget(this.playerCar.camera);
            this.lightTimer = 3000;
        }
        // Results: the camera is picked from the level at the player's position and the results
        // display starts at the track's exit point. For cup cells, points are awarded, then the
        // scoreboard records the player's phase, best time, score and stars.
        if ((j & 512) != 0) {
            this.cameraRig.setFrozen(false);
            this.outroStarted = false;
            this.playerCar.body2.vibrateEnabled = false;
            Camera locate = Collision.cameraAt(this.playerCar.root.getWorldX(), this.playerCar.root.getWorldZ());
            setTargets(this.activeView, locate.getWorldX(), locate.getWorldY(), locate.getWorldZ());
            Game.renderContext.setRoot(this.activeView);
            this.introTimer = 3500;
            this.cameraRig.setTarget(this.cars[0].host.pivot);
            this.replayer.start(this.track.getExitX(), this.track.getExitY());
            if (Game.scoreboard.getStage().getSelectedCell().isKindOne()) {
                // In modes 1 and 4 the race has no live opponents, so the cup opponents are given
                // places around the player's phase. Slot 0 holds the player's phase and slot k
                // holds the place given to CarIds[k - 1]. i4 is one above the last id below 4, and
                // length counts those ids.
                if (this.mode == 4 || this.mode == 1) {
                    RaceStandings standings = (RaceStandings) Game.scoreboard.getStage().getSelectedCell();
                    int[] iArr = new int[CarIds.length + 1];
                    iArr[0] = this.cars[0].getPhase();
                    int i4 = 1;
                    int length = 0;
                    for (int i5 = 0; i5 < CarIds.length; i5++) {
                        if (CarIds[i5] < 4) {
                            i4 = i5 + 1;
                            length++;
                        }
                    }
                    // With two or more ids below 4, each opponent takes its own slot index, and
                    // the one that would tie the player takes an index no slot uses. For example,
                    // with three ids and player phase 2, [2,1,2,3] becomes [2,1,0,3].
                    if (length > 1) {
                        boolean[] zArr = new boolean[iArr.length];
                        zArr[iArr[0]] = true;
                        for (int i6 = 1; i6 < iArr.length; i6++) {
                            iArr[i6] = i6;
                            zArr[iArr[i6]] = true;
                        }
                        for (int i7 = 1; i7 < iArr.length; i7++) {
                            if (iArr[i7] == iArr[0]) {
                                for (int i8 = 0; i8 < zArr.length; i8++) {
                                    if (!zArr[i8]) {
                                        iArr[i7] = i8;
                                    }
                                }
                            }
                        }
                    } else {
                        // Otherwise the places after the player's shift down by one. The opponent
                        // at i4 then swaps into the best place left: 1 if the player took 0,
                        // otherwise 0. For example, with player phase 1 and i4 = 3, [1,0,2,3]
                        // becomes [1,3,2,0].
                        for (int i9 = 1; i9 < iArr.length; i9++) {
                            iArr[i9] = iArr[0] == i9 ? i9 - 1 : i9;
                        }
                        if (iArr[0] == 0) {
                            for (int i10 = 1; i10 < iArr.length; i10++) {
                                if (iArr[i10] == 1 && i10 != i4) {
                                    int i11 = iArr[i4];
                                    iArr[i4] = iArr[i10];
                                    iArr[i10] = i11;
                                }
                            }
                        } else {
                            for (int i12 = 1; i12 < iArr.length; i12++) {
                                if (iArr[i12] == 0 && i12 != i4) {
                                    int i13 = iArr[i4];
                                    iArr[i4] = iArr[i12];
                                    iArr[i12] = i13;
                                }
                            }
                        }
                    }
                    standings.addPoints(iArr);
                } else if (this.mode == 2) {
                    // Mode 2 cups give each racer 2 for phase 0 and 3 for any other phase.
                    int[] iArr2 = new int[this.cars.length];
                    for (int i14 = 0; i14 < iArr2.length; i14++) {
                        iArr2[i14] = this.cars[i14].getPhase() == 0 ? 2 : 3;
                    }
                    ((RaceStandings) Game.scoreboard.getStage().getSelectedCell()).addPoints(iArr2);
                } else {
                    ((RaceStandings) Game.scoreboard.getStage().getSelectedCell()).addPoints(new int[]{this.cars[0].getPhase(), this.cars[1].getPhase(), this.cars[2].getPhase(), this.cars[3].getPhase()});
                }
            }
            // The scoreboard receives the player's phase, the boat's best time, the score and the
            // stars the results display counted.
            Game.scoreboard.apply(this.cars[0].getPhase(), ((RaceBoat) this.cars[0]).getBestTime(), this.cars[0].getScore(), this.replayer.getStarsEarned());
        }
        // Replay: recorders are rewound, the free camera is off, and a pair of smoothing animators
        // is created per racer starting from 0. The results bit is then cleared, so phase 16384
        // runs on its own.
        if ((j & 16384) != 0) {
            this.cameraRig.setFrozen(false);
            for (int i15 = 0; i15 < this.recorders.length; i15++) {
                this.recorders[i15].rewind();
            }
            this.rearViewOn = false;
            this.replayMode = false;
            this.playerCar.setVisible(this.replayMode);
            for (int i16 = 0; i16 < numOpponents; i16++) {
                this.opponents[i16].setVisible(this.replayMode);
            }
            this.smoothPos = new RangeAnimator[numOpponents + 1];
            this.smoothRot = new RangeAnimator[this.smoothPos.length];
            this.lastPlaces = new int[this.smoothPos.length];
            this.lastPositions = new int[this.smoothPos.length];
            for (int i17 = 0; i17 < this.smoothPos.length; i17++) {
                this.smoothPos[i17] = new RangeAnimator(0, 0);
                this.smoothRot[i17] = new RangeAnimator(0, 0);
                this.lastPlaces[i17] = 0;
                this.lastPositions[i17] = 0;
            }
            this.replayDone = false;
            this.cameraRig.setTarget(this.playerCar.camera);
            setFlags(0L, 512L);
        }
        // Pre-race screen: unfreezes the camera and puts everyone back on the grid.
        if ((j & 64) != 0) {
            this.cameraRig.setFrozen(false);
            resetRace();
        }
    }

    /**
     * Starts moving a node from its current world position toward (i, i2, i3), one animator per
     * axis. Each axis records whether the target lies above its start, because checkTargets tests
     * arrival in that direction.
     */
    private void setTargets(SceneNode sceneNode, int i, int i2, int i3) {
        this.targetSmoothers[0].reset(sceneNode.getWorldX(), i);
        if (sceneNode.getWorldX() < i) {
            this.targetAbove[0] = true;
        } else {
            this.targetAbove[0] = false;
        }
        this.targetSmoothers[1].reset(sceneNode.getWorldY(), i2);
        if (sceneNode.getWorldY() < i2) {
            this.targetAbove[1] = true;
        } else {
            this.targetAbove[1] = false;
        }
        this.targetSmoothers[2].reset(sceneNode.getWorldZ(), i3);
        if (sceneNode.getWorldZ() < i3) {
            this.targetAbove[2] = true;
        } else {
            this.targetAbove[2] = false;
        }
    }

    /**
     * Advances the three axis animators by i and moves the node to their values. Returns true only
     * when every axis has reached or passed its target in its recorded direction. For example, X
     * going from 100 to 400 counts as arrived once its value is at least 400.
     */
    private boolean checkTargets(SceneNode sceneNode, int i) {
        boolean z = true;
        for (int i2 = 0; i2 < this.targetAbove.length; i2++) {
            if (this.targetAbove[i2]) {
                this.targetSmoothers[i2].advance(i);
                z &= this.targetSmoothers[i2].getValue() >= this.targetSmoothers[i2].getMax();
            } else {
                this.targetSmoothers[i2].advance(i);
                z &= this.targetSmoothers[i2].getValue() <= this.targetSmoothers[i2].getMax();
            }
        }
        sceneNode.setTranslation(this.targetSmoothers[0].getValue(), this.targetSmoothers[1].getValue(), this.targetSmoothers[2].getValue());
        return z;
    }

    /**
     * Per-frame update, driven by the inherited delta. The tutorial sequence runs first and can
     * hold everything else. Each set phase bit then gets its own block: pre-race animation,
     * lights, grid tour, race simulation, results camera and replay playback.
     */
    @Override
    public final void onPause() {
        try {
            // Sets display light 0 to level 100 on every frame where neither the tutorial nor the
            // pause menu holds the race.
            if (!this.replayPaused && !this.paused) {
                DeviceControl.setLights(0, 100);
            }
            // The tutorial sequence advances and reports whether it still holds the race, in which
            // case the rest of the frame is skipped.
            if (replayMode2) {
                this.replayPaused = this.replayCtl.update((int) this.delta);
                this.cameraRig.reset();
                this.scene.setActive(false);
                if (this.replayPaused) {
                    return;
                }
            }
            if ((getFlags() & 64) != 0) {
                if (this.paused) {
                    return;
                }
                Assets.advance((int) this.delta);
            }
            if ((getFlags() & 128) != 0) {
                if (this.paused) {
                    return;
                }
                // Counts the light timer down while easing the chase camera. The race starts once
                // the timer reaches 0.
                this.lightTimer = (int) (this.lightTimer - this.delta);
                this.cameraRig.moveTowardTarget();
                this.cameraRig.reset();
                if (this.lightTimer <= 0) {
                    setFlags(256L, 128L);
                }
            }
            if ((getFlags() & 1024) != 0) {
                if (this.paused) {
                    return;
                }
                this.cameraRig.reset();
                // Closing sweep of the grid tour: for up to 8000 ms the camera turns and, above
                // height 250, sinks by a quarter of delta and backs off. For delta 64, it turns 21
                // units and drops 16. At the end, the lights start.
                if (this.finishing) {
                    countdown = (int) (countdown - this.delta);
                    if (countdown <= 0) {
                        this.finishing = false;
                        countdown = 500;
                        setFlags(128L, 1024L);
                    }
                    this.activeView.rotateAboutAxis1((int) (this.delta / 3L));
                    if (this.activeView.getWorldY() > 250) {
                        this.activeView.translate(0, -(int) this.delta >> 2, 0);
                        this.activeView.moveAlongRow2(-(int) this.delta);
                    }
                } else if (checkTargets(this.activeView, ((int) this.delta) << 1)) {
                    if (countdownRunning) {
                        countdownRunning = false;
                        countdown = 500;
                        checkpointIndex++;
                        this.replayer.setCharacterVisible(leaderIndex, true);
                        // The racer whose combo equals the next grid slot becomes the leader. The
                        // camera aims a quarter forward vector ahead of it and 500 above.
                        if (checkpointIndex < numOpponents + 1) {
                            int i = 0;
                            while (true) {
                                if (i >= numOpponents + 1) {
                                    break;
                                }
                                if (this.cars[i].getCombo() == checkpointIndex) {
                                    leaderIndex = i;
                                    this.cars[i].host.pivot.translate(0, 0, 0);
                                    this.cars[i].host.pivot.setActive(false);
                                    setTargets(this.activeView, this.cars[i].host.pivot.getWorldX() + (this.cars[i].host.pivot.getWorldForwardX() >> 2), this.cars[i].host.pivot.getWorldY() + 500, this.cars[i].host.pivot.getWorldZ() + (this.cars[i].host.pivot.getWorldForwardZ() >> 2));
                                    this.cameraRig.setTarget(this.cars[i].host.pivot);
                                    break;
                                }
                                i++;
                            }
                        } else {
                            countdown = 8000;
                            this.finishing = true;
                        }
                    } else {
                        countdown = (int) (countdown - this.delta);
                        if (countdown <= 0) {
                            countdownRunning = true;
                        }
                    }
                }
            }
            if ((getFlags() & 256) != 0) {
                if (this.paused) {
                    return;
                }
                // During the race the light timer keeps falling. onStop draws the green light
                // while it is still non-negative.
                this.lightTimer = (int) (this.lightTimer - this.delta);
                if (this.rearViewOn) {
                    this.rearView.setAngles(0, 2048, -this.playerCar.getDriftAmount());
                }
                // The full-streak sound plays once per full streak.
                if (!this.finishedFlag && this.cars[0].isStreakFull()) {
                    this.finishedFlag = true;
                    if (Game.sound != null) {
                        Game.sound.playSfx(1);
                    }
                }
                // Standings are recomputed at most once every 1000 ms. The check just below forces
                // an earlier refresh whenever the player's readInput() + 2 exceeds readSensor()
                // times the stage count (modes 2 and 3) or times maxStep.
                if (numOpponents > 0) {
                    if (this.mode == 3 || this.mode == 2) {
                        if (this.cars[0].readInput() + 2 > this.cars[0].readSensor() * this.cars[0].getStage()) {
                            penaltyTimer = 0;
                        }
                    } else if (this.cars[0].readInput() + 2 > this.cars[0].readSensor() * maxStep) {
                        penaltyTimer = 0;
                    }
                    if (penaltyTimer <= 0) {
                        // Each tracker's previous rank is saved with setTimer before all ranks are
                        // zeroed for the recount.
                        for (int i2 = 0; i2 < this.cars.length; i2++) {
                            this.cars[i2].setTimer(this.cars[i2].getCombo());
                            this.cars[i2].setCombo(0);
                        }
                        // A racer's rank is the number of other racers ahead of it, so the leader
                        // gets 0. Racer A is ahead of B when A is finished and B is not. Next, A
                        // wins if it is not complete while B is, then if it is not locked while B
                        // is. If both are finished, the lower score wins. Otherwise the higher
                        // stage, then the higher readInput, then the lower readState decides.
                        for (int i3 = 0; i3 < this.cars.length; i3++) {
                            this.cars[i3].setCombo(0);
                            for (int i4 = 0; i4 < this.cars.length; i4++) {
                                if (i3 != i4) {
                                    StrokeTracker strokeTracker = this.cars[i4];
                                    StrokeTracker strokeTracker2 = this.cars[i3];
                                    // true when strokeTracker is ahead of strokeTracker2
                                    boolean z;
                                    if (strokeTracker.isFinished() && !strokeTracker2.isFinished()) {
                                        z = true;
                                    } else if (!strokeTracker.isFinished() && strokeTracker2.isFinished()) {
                                        z = false;
                                    } else if (!strokeTracker.complete && strokeTracker2.complete) {
                                        z = true;
                                    } else if (strokeTracker.complete && !strokeTracker2.complete) {
                                        z = false;
                                    } else if (!strokeTracker.locked && strokeTracker2.locked) {
                                        z = true;
                                    } else if (strokeTracker.locked && !strokeTracker2.locked) {
                                        z = false;
                                    } else if (strokeTracker.isFinished() && strokeTracker2.isFinished()) {
                                        z = strokeTracker.getScore() < strokeTracker2.getScore();
                                    } else if (strokeTracker.getStage() > strokeTracker2.getStage()) {
                                        z = true;
                                    } else if (strokeTracker.getStage() < strokeTracker2.getStage()) {
                                        z = false;
                                    } else if (strokeTracker.readInput() > strokeTracker2.readInput()) {
                                        z = true;
                                    } else {
                                        z = strokeTracker.readInput() >= strokeTracker2.readInput() && strokeTracker.readState() < strokeTracker2.readState();
                                    }
                                    if (z) {
                                        this.cars[i3].incrementCombo();
                                    }
                                }
                            }
                        }
                        penaltyTimer = 1000;
                    } else {
                        penaltyTimer = (int) (penaltyTimer - this.delta);
                    }
                    // This loop starts at car 1 and runs over every opponent car.
                    for (int i5 = 1; i5 < this.cars.length; i5++) {
                        // A higher combo means further back, so an opponent behind the player
                        // spends its streak as soon as it is full.
                        if (this.cars[i5].isStreakFull() && this.cars[i5].getCombo() > this.cars[0].getCombo()) {
                            this.cars[i5].spendStreak();
                        }
                    }
                }
                switch (this.mode) {
                    // Mode 2 elimination. i6 counts the racers already locked out. The first
                    // finisher locks every other racer out with phase and rank 3. Otherwise, when
                    // the racer ranked 2 - i6 sets its retried flag, the racer ranked 3 - i6 is
                    // locked out. For example, with four racers and none out, a retry by the racer
                    // in third place eliminates the one in last place.
                    case 2: {
                        boolean z2 = false;
                        int i6 = 0;
                        for (int i7 = 0; i7 < numOpponents + 1; i7++) {
                            if (this.cars[i7].locked) {
                                i6++;
                            }
                            if (this.cars[i7].isFinished() && !this.anyFinished) {
                                this.anyFinished = true;
                            }
                        }
                        for (int i8 = 0; i8 < numOpponents + 1; i8++) {
                            if (!this.anyFinished || this.firstFinishDone || !this.cars[i8].isFinished()) {
                                if (this.cars[i8].retried) {
                                    this.cars[i8].retried = false;
                                    if (this.cars[i8].getCombo() == 2 - i6) {
                                        z2 = true;
                                    }
                                }
                            } else {
                                this.firstFinishDone = true;
                                for (int i9 = 0; i9 < numOpponents + 1; i9++) {
                                    if (i8 != i9) {
                                        this.cars[i9].locked = true;
                                        this.cars[i9].setPhase(3);
                                        this.cars[i9].setCombo(3);
                                    }
                                }
                            }
                        }
                        if (z2) {
                            for (int i10 = 0; z2 && i10 < numOpponents + 1; i10++) {
                                if (this.cars[i10].getCombo() == 3 - i6) {
                                    this.cars[i10].locked = true;
                                    this.cars[i10].setPhase(3);
                                    this.cars[i10].setCombo(3);
                                    i6++;
                                    z2 = false;
                                }
                            }
                            break;
                        }
                        break;
                    }
                    case 4:
                        // Mode 4 flips Game.altLane each time penaltyLeft runs out, then restarts
                        // the count from the full period.
                        penaltyLeft = (int) (penaltyLeft - this.delta);
                        if (penaltyLeft <= 0) {
                            Game.altLane = !Game.altLane;
                            penaltyLeft = this.penaltyLimit;
                            break;
                        }
                        break;
                    default:
                        break;
                }
                // number of fixed 50 ms steps to simulate this frame, capped at 7
                int steps = Math.min(Math.max((int) (this.delta + this.timeAccum) / 50, 0), 7);
                // For example, delta 130 with nothing carried gives 2 steps and carries 30 ms. A
                // following delta of 40 gives (40 + 30) / 50 = 1 step and carries 20. A 500 ms
                // frame gives 7 steps and carries 150 ms into the next frame.
                this.timeAccum = (int) (this.timeAccum + (this.delta - steps * 50));
                // tickCounter is shared by every simulation step of this frame.
                this.tickCounter++;
                if (this.tickCounter > 10) {
                    this.tickCounter = 0;
                }
                this.raceTime = (int) (this.raceTime + this.delta);
                for (int i12 = 0; i12 < steps; i12++) {
                    // Tilt steering uses the canvas X reading. Tilting past -2.0 on Y, or holding
                    // up or down on the keys, brakes and turns automatic acceleration off until
                    // released.
                    if (Game.tiltEnabled) {
                        this.playerCar.steer(Game.canvas.scaleX);
                    } else {
                        if ((this.state & Game.keyLeft) != 0) {
                            this.playerCar.steerLeft();
                        }
                        if ((this.state & Game.keyRight) != 0) {
                            this.playerCar.steerRight();
                        }
                    }
                    if (Game.tiltEnabled) {
                        if (Game.canvas.scaleY < -2.0f) {
                            this.playerCar.body2.brake();
                            Kart.autoAccelerate = false;
                        } else {
                            Kart.autoAccelerate = true;
                        }
                    } else if ((this.state & Game.keyUp) != 0 || (this.state & Game.keyDown) != 0) {
                        this.playerCar.body2.brake();
                        Kart.autoAccelerate = false;
                    } else {
                        Kart.autoAccelerate = true;
                    }
                    // Every tracker is advanced while it reports inactive, and every tracker
                    // receives the tick counter, before the renderer steps the world by a fixed 50
                    // ms.
                    for (int i13 = 0; i13 < this.cars.length; i13++) {
                        if (this.cars[i13].isInactive()) {
                            this.cars[i13].advance();
                        }
                        this.cars[i13].setLevel(this.tickCounter);
                    }
                    this.renderer.update(50L);
                    this.cameraRig.moveTowardTarget();
                    this.scene.setActive(false);
                    // Each racer's pose, speed, lap count, wobble, drift and rank go to its
                    // recorder on every step. Opponents record 0 for speed and laps. record is
                    // used while the player's tracker is inactive, and recordFrame otherwise.
                    if (this.cars[0].isInactive()) {
                        this.rearViewOn = false;
                        this.cars[0].advance();
                        this.recorders[0].record(this.playerCar.body2.transform(this.matrix), this.raceTime, this.playerCar.body2.getSpeed(), this.playerCar.body2.getLapCount(), this.playerCar.getWobble(), this.playerCar.getDrift(), this.cars[0].getCombo());
                        for (int i14 = 1; i14 < this.recorders.length; i14++) {
                            this.recorders[i14].record(this.opponents[i14 - 1].gameView.transformPoint(this.matrix), this.raceTime, 0, 0, this.opponents[i14 - 1].getWobble(), this.opponents[i14 - 1].getDrift(), this.cars[i14].getCombo());
                        }
                    } else {
                        this.recorders[0].recordFrame(this.playerCar.body2.transform(this.matrix), this.raceTime, this.playerCar.body2.getSpeed(), this.playerCar.body2.getLapCount(), this.playerCar.getWobble(), this.playerCar.getDrift(), this.cars[0].getCombo());
                        for (int i15 = 1; i15 < this.recorders.length; i15++) {
                            this.recorders[i15].recordFrame(this.opponents[i15 - 1].gameView.transformPoint(this.matrix), this.raceTime, 0, 0, this.opponents[i15 - 1].getWobble(), this.opponents[i15 - 1].getDrift(), this.cars[i15].getCombo());
                        }
                    }
                }
                // The player's effect depth follows speed as a fraction of maxTravel. Opponents
                // use 46 / speed above speed 5, so speed 23 gives 2.0, and 0.1 when slower.
                float f = this.playerCar.body2.speedFraction / this.playerCar.body2.maxTravel;
                this.playerCar.updateDepth(f);
                for (int i16 = 0; i16 < numOpponents; i16++) {
                    this.opponents[i16].updateDepth(this.opponents[i16].gameView.speed > 5.0f ? 46.0f / this.opponents[i16].gameView.speed : 0.1f);
                }
                // Only the checkpoint under the player's cursor is animated.
                Collision.checkPoints[this.cars[0].cursor].sway((int) this.delta);
                // A change of pickup type plays its sound: type 0 plays 9, types 1 to 3 play 10 to
                // 12, and any of those plays 1 instead when the streak is full.
                if (Game.sound != null && Game.soundOn && this.lastPosition != ((RaceBoat) this.cars[0]).getPickupType()) {
                    this.lastPosition = ((RaceBoat) this.cars[0]).getPickupType();
                    switch (this.lastPosition) {
                        case 0:
                            Game.sound.playSfx(9);
                            break;
                        case 1:
                            if (!((RaceBoat) this.cars[0]).isStreakFull()) {
                                Game.sound.playSfx(10);
                                break;
                            } else {
                                Game.sound.playSfx(1);
                                break;
                            }
                        case 2:
                            if (!((RaceBoat) this.cars[0]).isStreakFull()) {
                                Game.sound.playSfx(11);
                                break;
                            } else {
                                Game.sound.playSfx(1);
                                break;
                            }
                        case 3:
                            if (!((RaceBoat) this.cars[0]).isStreakFull()) {
                                Game.sound.playSfx(12);
                                break;
                            } else {
                                Game.sound.playSfx(1);
                                break;
                            }
                        default:
                            break;
                    }
                }
                // Trackers that are not inactive update once per frame with the whole delta,
                // unlike the fixed-step loop above.
                for (int i17 = 0; i17 < numOpponents + 1; i17++) {
                    if (!this.cars[i17].isInactive()) {
                        this.cars[i17].update((int) this.delta);
                    }
                }
                this.replayer.update((int) this.delta);
                if (Game.minimapEnabled && this.minimap != null) {
                    this.minimap.updateLayers(this.activeView, this.minimapCamera, 300, Game.screenWidth, Game.screenHeight);
                }
                // While the player has a cooldown, the camera value widens toward maxFov, then
                // narrows back to 1000. Each frame moves it by (maxFov - 1000) * delta / 1024. For
                // maxFov 1190 and delta 64, that is 12160 >> 10 = 11.
                if (this.cars[0].hasCooldown()) {
                    if (this.cameraFov < this.maxFov) {
                        this.cameraFov += (this.maxFov - 1000) * (int) this.delta >> 10;
                        if (this.cameraFov > this.maxFov) {
                            this.cameraFov = this.maxFov;
                        }
                        this.cameraView.setYaw(this.cameraFov);
                    }
                } else if (this.cameraFov > 1000) {
                    this.cameraFov -= (this.maxFov - 1000) * (int) this.delta >> 10;
                    if (this.cameraFov < 1000) {
                        this.cameraFov = 1000;
                    }
                    this.cameraView.setYaw(this.cameraFov);
                }
                // End-of-race checks run outside the tutorial while the player's tracker is
                // inactive and results have not started. Complete racers are given phase 3 first.
                if (!replayMode2 && this.cars[0].isInactive() && (getFlags() & 512) == 0) {
                    for (int i18 = 0; i18 < this.cars.length; i18++) {
                        if (this.cars[i18].complete) {
                            this.cars[i18].setPhase(3);
                        }
                    }
                    switch (this.mode) {
                        // Solo modes: finishing makes the player's phase its rank and opens
                        // results. Being complete without finishing sets phase 3 at once, then
                        // waits 3500 ms before results.
                        case 1:
                        case 4:
                            if (this.cars[0].isFinished()) {
                                this.cars[0].setPhase(this.cars[0].getCombo());
                                setFlags(512L, 256L);
                                break;
                            } else if (this.cars[0].complete) {
                                if (!this.penaltyActive) {
                                    this.cars[0].setPhase(3);
                                    this.penaltyCountdown = 3500;
                                    this.penaltyActive = true;
                                } else if (this.penaltyCountdown > 0) {
                                    this.penaltyCountdown = (int) (this.penaltyCountdown - this.delta);
                                } else {
                                    this.cars[0].setPhase(3);
                                    setFlags(512L, 256L);
                                    this.penaltyActive = false;
                                }
                                break;
                            }
                            break;
                        case 2:
                            // Mode 2: a player who finishes while still in the race takes phase 0,
                            // and every racer that is locked, complete or not leading is marked
                            // out. A player who is locked or complete instead waits 3500 ms, then
                            // gets phase 3 and the same marking before results.
                            if (!this.cars[0].locked && !this.cars[0].complete) {
                                if (this.cars[0].isFinished()) {
                                    for (int i19 = 0; i19 < this.cars.length; i19++) {
                                        if (this.cars[i19].locked || this.cars[i19].complete || this.cars[i19].getCombo() > 0) {
                                            this.cars[i19].setPhase(3);
                                            this.cars[i19].locked = true;
                                        }
                                    }
                                    this.cars[0].setPhase(0);
                                    setFlags(512L, 256L);
                                    break;
                                }
                            } else if (!this.penaltyActive) {
                                this.penaltyCountdown = 3500;
                                this.penaltyActive = true;
                                break;
                            } else if (this.penaltyCountdown > 0) {
                                this.penaltyCountdown = (int) (this.penaltyCountdown - this.delta);
                                break;
                            } else {
                                this.cars[0].setPhase(3);
                                this.penaltyActive = false;
                                for (int i20 = 0; i20 < this.cars.length; i20++) {
                                    if (this.cars[i20].locked || this.cars[i20].complete || this.cars[i20].getCombo() > 0) {
                                        this.cars[i20].setPhase(3);
                                        this.cars[i20].locked = true;
                                    }
                                }
                                setFlags(512L, 256L);
                                break;
                            }
                            break;
                        case 3:
                            // Mode 3: an opponent still running fills every remaining pattern
                            // score from its current stage up to maxStep with its current rank,
                            // then recomputes its total, so its result is complete at the end.
                            for (int i21 = 1; i21 < this.cars.length; i21++) {
                                if (this.cars[i21].complete) {
                                    this.cars[i21].setPhase(3);
                                } else if (!this.cars[i21].isFinished() && this.cars[i21].getStage() - 1 < maxStep) {
                                    for (int stage = this.cars[i21].getStage() - 1; stage < maxStep; stage++) {
                                        this.cars[i21].setPatternScore(stage, this.cars[i21].getCombo());
                                    }
                                    this.cars[i21].recomputeTotal();
                                }
                            }
                            // falls through to the default handling
                        default:
                            // Opponents take their rank as their phase, or 3 if complete. The
                            // player then either finishes with its rank or waits 3500 ms after
                            // becoming complete.
                            for (int i22 = 1; i22 < this.cars.length; i22++) {
                                if (this.cars[i22].complete) {
                                    this.cars[i22].setPhase(3);
                                } else {
                                    this.cars[i22].setPhase(this.cars[i22].getCombo());
                                }
                            }
                            if (this.cars[0].isFinished()) {
                                this.cars[0].setPhase(this.cars[0].getCombo());
                                setFlags(512L, 256L);
                                break;
                            } else if (this.cars[0].complete) {
                                if (!this.penaltyActive) {
                                    this.penaltyCountdown = 3500;
                                    this.penaltyActive = true;
                                    break;
                                } else if (this.penaltyCountdown > 0) {
                                    this.penaltyCountdown = (int) (this.penaltyCountdown - this.delta);
                                    break;
                                } else {
                                    this.cars[0].setPhase(3);
                                    this.penaltyActive = false;
                                    setFlags(512L, 256L);
                                    break;
                                }
                            }
                            break;
                    }
                    // The tune is chosen by the player's phase: 0 plays 3, 3 plays 5, and any
                    // other phase plays 4. This runs on every frame this block runs, including
                    // frames of the 3500 ms wait.
                    if (Game.sound != null) {
                        if (this.cars[0].getPhase() == 0) {
                            Game.sound.playMidi(3, 1);
                        } else if (this.cars[0].getPhase() == 3) {
                            Game.sound.playMidi(5, 1);
                        } else {
                            Game.sound.playMidi(4, 1);
                        }
                    }
                }
            }
            // Results: the world keeps simulating in fixed 50 ms steps while the camera eases
            // toward the spot chosen in onFlags. After introTimer's 3500 ms the outro starts on
            // its own.
            if ((getFlags() & 512) != 0) {
                for (int i23 = 0; i23 < this.cars.length; i23++) {
                    if (this.cars[i23].isInactive()) {
                        this.cars[i23].advance();
                    }
                    this.cars[i23].setLevel(this.tickCounter);
                }
                this.renderer.update(50L);
                this.scene.setActive(false);
                if (this.introTimer > 0) {
                    this.introTimer = (int) (this.introTimer - this.delta);
                } else {
                    this.outroStarted = true;
                }
                // The camera eases to the position returned by Collision.cameraAt at a quarter of
                // the frame time.
                checkTargets(this.activeView, ((int) this.delta) >> 2);
                // The camera value shrinks back to 1000 by 280 * delta / 1024 per frame. For delta
                // 64, that is 17.
                if (this.cameraFov > 1000) {
                    this.cameraFov -= 280 * (int) this.delta >> 10;
                    if (this.cameraFov < 1000) {
                        this.cameraFov = 1000;
                    }
                    this.cameraView.setYaw(this.cameraFov);
                }
                float f2 = this.playerCar.body2.speedFraction / this.playerCar.body2.maxTravel;
                this.playerCar.updateDepth(f2);
                for (int i24 = 0; i24 < numOpponents; i24++) {
                    this.opponents[i24].updateDepth(1.0f);
                }
                if (Game.minimapEnabled && this.minimap != null) {
                    this.minimap.updateLayers(this.activeView, this.minimapCamera, 300, Game.screenWidth, Game.screenHeight);
                }
            }
            // Replay playback. With the free camera off, each racer's pose is read back at
            // recordTime and the view is picked from the level at the player's replayed position.
            // With it on, the chase camera orbits instead.
            if ((getFlags() & 16384) != 0) {
                if (!this.replayMode) {
                    this.replayDone = false;
                    this.matrix = this.recorders[0].computeMatrix(this.matrix, this.recordTime);
                    // computeMatrix leaves matrix[10] at -10000.0 when it has no pose to give, and
                    // the model then keeps its last transform.
                    if (this.matrix[10] != -10000.0f) {
                        // Rotation entries are scaled by 4096 to the node's fixed-point form and
                        // entries 9 to 11 are used as the translation. The second and third rows
                        // of the transform are negated.
                        this.playerCar.root.getTransform().setElements((int) (this.matrix[0] * 4096.0f), (int) (this.matrix[3] * 4096.0f), (int) (this.matrix[6] * 4096.0f), (int) this.matrix[9], -((int) (this.matrix[1] * 4096.0f)), -((int) (this.matrix[4] * 4096.0f)), -((int) (this.matrix[7] * 4096.0f)), -((int) this.matrix[10]), -((int) (this.matrix[2] * 4096.0f)), -((int) (this.matrix[5] * 4096.0f)), -((int) (this.matrix[8] * 4096.0f)), -((int) this.matrix[11]));
                        this.playerCar.root.translate(0, 0, 0);
                        this.playerCar.root.setActive(false);
                        this.replayCamera = this.playerCar.root.inversePoint(this.replayCamera);
                        this.activeView = Collision.cameraAt(this.replayCamera.vx, this.replayCamera.vz);
                        Game.renderContext.setRoot(this.activeView);
                    }
                    // The player's playback rate is read before the opponents' matrices overwrite
                    // the shared scratch matrix. A positive rate gives full effect depth,
                    // otherwise none.
                    float rate = this.recorders[0].getRate();
                    for (int i25 = 1; i25 < this.recorders.length; i25++) {
                        this.matrix = this.recorders[i25].computeMatrix(this.matrix, this.recordTime);
                        if (this.matrix[10] != -10000.0f) {
                            this.opponents[i25 - 1].root.getTransform().setElements((int) (this.matrix[0] * 4096.0f), (int) (this.matrix[3] * 4096.0f), (int) (this.matrix[6] * 4096.0f), (int) this.matrix[9], -((int) (this.matrix[1] * 4096.0f)), -((int) (this.matrix[4] * 4096.0f)), -((int) (this.matrix[7] * 4096.0f)), -((int) this.matrix[10]), -((int) (this.matrix[2] * 4096.0f)), -((int) (this.matrix[5] * 4096.0f)), -((int) (this.matrix[8] * 4096.0f)), -((int) this.matrix[11]));
                            this.opponents[i25 - 1].root.translate(0, 0, 0);
                            this.opponents[i25 - 1].root.setActive(false);
                        }
                    }
                    this.recordTime += this.delta;
                    // Playback loops back to the start once recordTime passes the race time.
                    if (this.recordTime > this.raceTime) {
                        this.recordTime = 0L;
                        for (int i26 = 0; i26 < this.recorders.length; i26++) {
                            this.recorders[i26].rewind();
                        }
                    }
                    this.playerCar.updateWobble(50);
                    if (rate > 0.0f) {
                        this.playerCar.updateDepth(1.0f);
                    } else {
                        this.playerCar.updateDepth(0.0f);
                    }
                    for (int i27 = 0; i27 < numOpponents; i27++) {
                        this.opponents[i27].updateDepth(1.0f);
                    }
                    // Wobble and drift ease toward the recorder's current frame and sub-index at
                    // three times delta, for the player first and then for each opponent.
                    int frameIndex = this.recorders[0].getFrameIndex();
                    if (this.lastPlaces[0] != frameIndex) {
                        this.lastPlaces[0] = frameIndex;
                        this.smoothPos[0].reset(this.smoothPos[0].getValue(), frameIndex);
                    }
                    int subIndex = this.recorders[0].getSubIndex();
                    if (subIndex != this.lastPositions[0]) {
                        this.lastPositions[0] = subIndex;
                        this.smoothRot[0].reset(this.smoothRot[0].getValue(), subIndex);
                    }
                    this.smoothPos[0].advance(((int) this.delta) * 3);
                    this.smoothRot[0].advance(((int) this.delta) * 3);
                    this.playerCar.setWobble(this.smoothPos[0].getValue());
                    this.playerCar.setDrift(this.smoothRot[0].getValue());
                    for (int i28 = 0; i28 < this.recorders.length - 1; i28++) {
                        int frameIndex2 = this.recorders[i28 + 1].getFrameIndex();
                        if (this.lastPlaces[i28 + 1] != frameIndex2) {
                            this.lastPlaces[i28 + 1] = frameIndex2;
                            this.smoothPos[i28 + 1].reset(this.smoothPos[i28 + 1].getValue(), frameIndex2);
                        }
                        int subIndex2 = this.recorders[i28 + 1].getSubIndex();
                        if (this.lastPositions[i28 + 1] != subIndex2) {
                            this.lastPositions[i28 + 1] = subIndex2;
                            this.smoothRot[i28 + 1].reset(this.smoothRot[i28 + 1].getValue(), subIndex2);
                        }
                        this.smoothPos[i28 + 1].advance(((int) this.delta) * 3);
                        this.smoothRot[i28 + 1].advance(((int) this.delta) * 3);
                        this.opponents[i28].setWobble(this.smoothPos[i28 + 1].getValue());
                        this.opponents[i28].setDrift(this.smoothRot[i28 + 1].getValue());
                    }
                } else {
                    // Free camera: the orbit follows at full delta until it first reports reaching
                    // its target, then at half delta. It is skipped while the user turns the view
                    // with left or right.
                    this.activeView = this.cameraView;
                    if (!this.cameraLocked) {
                        if (this.replayDone) {
                            this.replayDone |= this.cameraRig.trackWithin(((int) this.delta) >> 1);
                        } else {
                            this.replayDone |= this.cameraRig.trackWithin((int) this.delta);
                        }
                    } else {
                        this.replayDone = false;
                    }
                    Game.renderContext.setRoot(this.cameraView);
                }
                if (this.replayMode && (this.state & Game.keyLeft) != 0) {
                    this.cameraView.rotateAboutAxis1(-((int) this.delta));
                    this.cameraLocked = true;
                } else if (!this.replayMode || (this.state & Game.keyRight) == 0) {
                    this.cameraLocked = false;
                } else {
                    this.cameraView.rotateAboutAxis1((int) this.delta);
                    this.cameraLocked = true;
                }
                if (Game.minimapEnabled && this.minimap != null) {
                    this.minimap.updateLayers(this.activeView, this.minimapCamera, 300, Game.screenWidth, Game.screenHeight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the 2D overlay for the current phase after the 3D frame. While the menu transition
     * runs, only the transition is advanced. Every phase shows the pause menu instead of its
     * overlay while paused.
     */
    @Override
    public final void onStop() {
        if (this.menuOpen) {
            if (Assets.updateTransition()) {
                if (this.menuRequested) {
                    Game.inputHandler.setScreen(Game.screens[3]);
                    return;
                }
                this.menuOpen = false;
            }
            return;
        }
        // Pre-race screen: the mode title, the target list from the track's X coordinates when the
        // first one is non-zero, any popup, a blinking prompt when no popup is shown, and the
        // pause icon.
        if ((getFlags() & 64) != 0) {
            if (this.paused) {
                this.controls.render();
                return;
            }
            TextWindows.setMode((byte) 0);
            int[] xCoords = this.track.getXCoords();
            if (xCoords[0] != 0) {
                int screenWidth = (Game.screenWidth >> 1) - (TextWindows.getTextWidth(new StringBuffer().append(xCoords[0]).append("$").toString()) >> 1);
                int lineSpacing = 5 + (3 * TextWindows.getLineSpacing());
                // The list is centred on the width of the first value, with medal icons three
                // medal-widths to its left and a framed box behind it.
                int i = screenWidth - (3 * Assets.medalWidth);
                int lineSpacing2 = lineSpacing - TextWindows.getLineSpacing();
                Assets.drawPattern();
                Assets.drawFrame(i, lineSpacing2 - (TextWindows.getLineSpacing() / 2), Game.screenWidth - (2 * i), 5 * TextWindows.getLineSpacing());
                TextWindows.setMode((byte) 0);
                AlignedDraw.drawStringWithAlign(Localization.getText(35), 0, (lineSpacing - TextWindows.getLineSpacing()) - (TextWindows.getLineSpacing() / 2), 7827456);
                Game.graphics.setColor(-16759960);
                AlignedDraw.drawLine(i + 10, lineSpacing - 5, Game.screenWidth - (i + 10), lineSpacing - 5);
                TextWindows.setMode((byte) 0);
                Cell currentCell = Game.scoreboard.getStage().getSelectedCell();
                int entryY = currentCell.isKindOne() ? ((RaceStandings) currentCell).getBonus() : ((TrackNode) currentCell).getEntryY();
                // Each value is shown minus the entryY'th value and never below 0. An entryY of -1
                // shows the raw values. For example, {500, 300, 100} with entryY 1 shows 200, 0
                // and 0.
                for (int i2 = 0; i2 < xCoords.length; i2++) {
                    int clamp = MathUtil.max(0, xCoords[i2] - (entryY == -1 ? 0 : xCoords[entryY]));
                    Assets.drawMedalWithGlow(i2, (screenWidth - Assets.medalWidth) - 3, lineSpacing + (i2 * TextWindows.getLineSpacing()), 0);
                    AlignedDraw.drawStringDefault(new StringBuffer().append(clamp).append(" $").toString(), screenWidth, lineSpacing + (i2 * TextWindows.getLineSpacing()));
                }
            }
            AlignedDraw.drawStringWithAlign(Localization.getText(Localization.MENU_TEXT_IDS[this.mode]), 0, 8, 7827456);
            if (this.popup == null && Assets.checkCycle()) {
                AlignedDraw.drawStringWithAlign(Localization.getText(33), 0, Game.screenHeight - ResourceLoader.scaleHeight(30), 7827456);
            }
            // The popup is dropped once its draw call reports that it is finished.
            if (this.popup != null && this.popup.draw((int) this.delta)) {
                this.popup = null;
            }
            if (Game.screenType == 61455) {
                Game.graphics.drawImage(this.pauseIcon, Game.screenWidth - 3, Game.screenHeight - 3, 40);
            } else {
                AlignedDraw.drawImageAligned(this.pauseIcon, 3, 3, 6709248);
            }
        }
        // Grid tour: the current racer's marker and name are drawn at its projected screen
        // position. They are left out during the closing sweep or when the racer projects off
        // screen.
        if ((getFlags() & 1024) != 0) {
            if (this.paused) {
                this.controls.render();
                return;
            }
            TextWindows.setMode((byte) 0);
            if (leaderIndex >= 0 && leaderIndex < this.cars.length && !this.finishing && this.cameraView.projectToScreen(this.cars[leaderIndex].host.pivot.inversePoint(this.tmpVector))) {
                this.replayer.drawCharacter(leaderIndex, this.tmpVector.vx, this.tmpVector.vy);
                drawText(Localization.getName(this.cars[leaderIndex].missCount), this.tmpVector.vx, this.tmpVector.vy, (byte) 0);
            }
            this.replayer.paintCharacters();
            if (Game.screenType == 61455) {
                AlignedDraw.drawImageAligned(this.pauseIcon, 3, 3, 11182080);
            } else {
                AlignedDraw.drawImageAligned(this.pauseIcon, 3, 3, 6709248);
            }
        }
        if ((getFlags() & 128) != 0) {
            if (this.paused) {
                this.controls.render();
                return;
            }
            this.replayer.paint();
            AlignedDraw.drawImageAligned(this.hudFrame, 0, this.hudFrame.getHeight() << 1, 7827456);
            // The lights step with the timer: the first light shows from 2000 to 1001 ms and the
            // second from 1000 to 1 ms. Each plays sound 3 once.
            if (this.lightTimer <= 2000) {
                if (this.lightTimer > 1000) {
                    AlignedDraw.drawImageAligned(this.lightImages[0], 0, this.hudFrame.getHeight() << 1, 7827456);
                    if (!this.lightShown[0]) {
                        if (Game.sound != null) {
                            Game.sound.playSfx(3);
                        }
                        this.lightShown[0] = true;
                    }
                } else if (this.lightTimer > 0) {
                    AlignedDraw.drawImageAligned(this.lightImages[1], 0, this.hudFrame.getHeight() << 1, 7827456);
                    if (!this.lightShown[1]) {
                        if (Game.sound != null) {
                            Game.sound.playSfx(3);
                        }
                        this.lightShown[1] = true;
                    }
                }
            }
            this.replayer.paintCharacters();
            if (Game.screenType == 61455) {
                Game.graphics.drawImage(this.pauseIcon, Game.screenWidth - 3, Game.screenHeight - 3, 40);
            } else {
                AlignedDraw.drawImageAligned(this.pauseIcon, 3, 3, 6709248);
            }
        }
        // Race HUD: the green light and its sound while lightTimer is still non-negative, then the
        // results display. The disqualified notice appears during the 3500 ms grace period.
        if ((getFlags() & 256) != 0) {
            if (this.paused) {
                this.controls.render();
                return;
            }
            if (Game.screenType == 61455) {
                Game.graphics.drawImage(this.pauseIcon, Game.screenWidth - 3, Game.screenHeight - 3, 40);
            } else {
                AlignedDraw.drawImageAligned(this.pauseIcon, 3, 3, 6709248);
            }
            if (this.lightTimer >= 0) {
                AlignedDraw.drawImageAligned(this.hudFrame, 0, -(this.hudFrame.getHeight() << 1), 3);
                AlignedDraw.drawImageAligned(this.lightImages[2], 0, -(this.hudFrame.getHeight() << 1), 3);
                if (!this.lightShown[2]) {
                    if (Game.sound != null) {
                        Game.sound.playSfx(4);
                    }
                    this.lightShown[2] = true;
                }
            }
            this.replayer.paint();
            if ((this.cars[0].complete || this.cars[0].locked) && this.penaltyCountdown > 0) {
                this.replayer.paintDisqualified();
            }
            switch (this.mode) {
                case 4:
                    // Mode 4 labels the current target cell with the rounded-up seconds until the
                    // lane flip, for example 3900 ms shows 4 and 999 ms shows 1. The label is
                    // drawn only if the cell projects on screen.
                    this.rankVector.copyFrom(Collision.checkPoints[this.cars[0].cursor + this.rankOffset].getStartPoint());
                    if ((this.rearViewOn && this.rearView.projectToScreen(this.rankVector)) || this.activeView.projectToScreen(this.rankVector)) {
                        drawText(new StringBuffer().append("").append((penaltyLeft + 1000) / 1000).toString(), this.rankVector.vx, this.rankVector.vy, (byte) 0);
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
        if ((getFlags() & 16384) != 0) {
            if (this.replayMode) {
                Assets.drawButtons(Localization.getText(25), Localization.getText(262), true);
            } else {
                Assets.drawButtons(Localization.getText(25), Localization.getText(262), false);
            }
            // The replay icon blinks: it is hidden for 1250 ms, shown for the next 1250 ms, and
            // then the cycle restarts.
            this.blinkTimer = (int) (this.blinkTimer + this.delta);
            if (this.blinkTimer > 1250) {
                AlignedDraw.drawImageAligned(this.replayIcon, 5 + (Game.screenType == 15732480 ? 20 : 0), 5, 6709248);
                if (this.blinkTimer > 2500) {
                    this.blinkTimer = 0;
                }
            }
        }
        if ((getFlags() & 512) != 0 && this.outroStarted) {
            this.replayer.paintResults((int) this.delta);
            Assets.drawButtons(Localization.getText(25), Localization.getText(40), true);
        }
        if (Game.minimapEnabled && this.minimap != null) {
            this.minimap.updateAnchor(this.activeView, Game.screenWidth, Game.screenHeight);
        }
        // In the tutorial, the sequence's voice state can also hold the race, and the pause icon
        // is always drawn.
        if (replayMode2) {
            this.replayPaused = this.replayCtl.pollVoice();
            if (Game.screenType == 61455) {
                Game.graphics.drawImage(this.pauseIcon, Game.screenWidth - 3, Game.screenHeight - 3, 40);
            } else {
                AlignedDraw.drawImageAligned(this.pauseIcon, 3, 3, 6709248);
            }
        }
    }

    /**
     * Draws text at (i, i2) in the style of the screen type. Type 15732480 passes a second
     * coordinate shifted by half the text width. The byte argument is not read.
     */
    private static void drawText(String str, int i, int i2, byte b) {
        switch (Game.screenType) {
            case 15732480:
                TextWindows.drawPlain(str, i, i2 - (TextWindows.getTextWidth(str) >> 1));
                break;
            case 983280:
                TextWindows.drawStyled(str, i, i2);
                break;
            default:
                TextWindows.drawCenteredText(str, i, i2, 12);
                break;
        }
    }

    /**
     * Draws the 3D frame: a background colour chosen by the cell kind, the level seen from the
     * active view, the relevant checkpoint cell, every opponent, the player and the minimap.
     * Nothing is drawn while the menu transition runs.
     */
    @Override
    public final void onResume() {
        if (this.menuOpen) {
            return;
        }
        switch (Game.scoreboard.getStage().getSelectedCell().getKind()) {
            case 0:
                Game.graphics.setColor(-12430008);
                break;
            case 1:
                Game.graphics.setColor(-15589599);
                break;
            case 2:
                Game.graphics.setColor(-13025257);
                break;
            case 3:
                Game.graphics.setColor(-13481403);
                break;
            default:
                break;
        }
        AlignedDraw.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        Game.renderer3D.paint(Game.graphics);
        if (Collision.skybox != null) {
            Game.renderContext.attachUnculled(Collision.skybox);
        }
        // In replay the level is drawn around the replay camera point, otherwise around the
        // player's start position.
        if ((getFlags() & 16384) != 0) {
            Collision.render(this.activeView, Game.renderContext, this.replayCamera, this.replayMode);
        } else {
            Collision.render(this.activeView, Game.renderContext, this.cars[0].startPos, this.paused);
        }
        // Checkpoint cells are drawn only during the lights and the race.
        if ((getFlags() & 256) != 0 || (getFlags() & 128) != 0) {
            switch (this.mode) {
                case 4:
                    // In mode 4 the rendered cell is picked relative to the player's cursor. With
                    // altLane set it is shifted by Game.finishIndex, but only while that stays
                    // inside Collision.checkPoints.
                    this.rankOffset = 0;
                    if (Game.altLane && this.cars[0].cursor + Game.finishIndex < Collision.checkPoints.length) {
                        this.rankOffset = Game.finishIndex;
                    }
                    // A ship cell is skipped by moving one further. If that runs past the end of
                    // the list, the offset is pulled back by Game.finishIndex.
                    if (Collision.checkPoints[this.cars[0].cursor + this.rankOffset].isShip()) {
                        this.rankOffset++;
                        if (this.cars[0].cursor + this.rankOffset > Collision.checkPoints.length - 1) {
                            this.rankOffset -= Game.finishIndex;
                        }
                    }
                    Collision.checkPoints[this.cars[0].cursor + this.rankOffset].render(Game.renderContext);
                    break;
                default:
                    Collision.checkPoints[this.cars[0].cursor].render(Game.renderContext);
                    break;
            }
        }
        for (int i = 0; i < numOpponents; i++) {
            this.opponents[i].renderWithEffects(Game.renderContext);
        }
        this.playerCar.renderWithEffects(Game.renderContext);
        // The minimap layer is hidden while the rear view is on.
        if (Game.minimapEnabled && !this.rearViewOn) {
            this.minimap.render(Game.renderContext);
        }
        if (replayMode2) {
            this.replayCtl.releaseActors();
        }
        Game.renderContext.tick(this.accumulated);
        Game.renderer3D.paintOverlay(Game.graphics);
    }

    /**
     * Clears the held key state and opens the pause menu, which also stops sound effects through
     * updateAudio(false).
     */
    @Override
    public final void onStart() {
        this.state = 0;
        this.paused = true;
        updateAudio(!this.paused);
    }
}
