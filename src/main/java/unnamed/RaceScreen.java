/*
 * Runs one whole race: update() builds it over ten calls, and after that finish(), handleInput(),
 * hide() and paint() each branch on the inherited state bits in super.flags. The bits used are 4
 * for the start screen, 64 for the grid flyby, 8 for the start lights, 16 for racing, 32 for
 * results and 1024 for the replay. Every setState call pairs a bit to enter with a bit to leave,
 * and onElapsed sets up or tears down a state from those two masks. The racers array,
 * physicsSolvers and the smoothers share one index scheme: 0 is the player, and i wraps
 * opponents[i - 1]. Static fields carry the lap count, the opponent count, the grid order and the
 * flyby progress between the loading steps and the frame methods.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RaceScreen extends Stopwatch {
  /**
   * Set per game mode in load step 9, where it is forced to 1 during replay playback. Static, so
   * every instance sees the same value.
   */
  private static int lapCount = 1;
  /**
   * Counts down from 10 as update() runs one loading case per call. reset() puts it back to 10 so
   * that the race loads again.
   */
  private int loadStep = 10;
  private RaceResults track;
  private GraphNode levelInfo;
  private int gameMode;
  /**
   * Number of AI racers, taken from gridOrder.length in load step 9. Some modes force it to 0, and
   * the racers array always holds this count plus one.
   */
  private static int opponentCount;
  /**
   * Milliseconds of frame time not yet used up by the fixed 50 ms physics steps in finish(). The
   * value carries over from one frame to the next.
   */
  private int stepRemainder;
  private Creature playerVehicle;
  private Input physicsWorld;
  private SceneGraph sceneRoot;
  private Camera2 camera;
  private Camera frontView;
  private Camera rearView;
  private Camera activeView;
  private int viewDistance;
  private int maxViewDistance;
  private GameScene[] opponents;
  private RacerBase[] racers;
  private boolean rearViewActive;
  private boolean paused;
  private GameMenu pauseMenu;
  /**
   * Milliseconds until the next call to updateRanks(). It is forced to 0 near the end of the race
   * so that ranks refresh on every frame.
   */
  private static int rankTimer;
  private Image pauseIcon;
  /**
   * Grace time in milliseconds, from 3500 down, between the player crashing or dropping out and
   * the results state.
   */
  private int countdown;
  private boolean countdownStarted;
  /**
   * Set once the start-ready sound has played for racers[0]. The player's launch clears it again.
   */
  private boolean finished;
  /**
   * Last skill id announced with a sound. -1 means none, so the next racing frame counts as a
   * change.
   */
  private int lastRank;
  private byte animFrame;
  private TerrainBackdrop hud;
  private Vector3D hudPosition;
  /**
   * One recorded motion track per racer, used for the replay. Index 0 is the player and index i
   * belongs to opponents[i - 1].
   */
  private OrientationTrack[] physicsSolvers;
  /**
   * Scratch 4x4 float matrix. It is reused for every getMatrix and getRotation call, so no array
   * is allocated per frame.
   */
  private float[] matrix = null;
  private Vector3D cameraPoint;
  /**
   * Playback position in the replay, in milliseconds. It wraps to 0 once it passes
   * super.accumulated.
   */
  private long physicsTime = 0L;
  private boolean inReplay;
  private boolean cameraRotating;
  private boolean cameraOrbiting;
  private int blinkTimer;
  private Image replayIcon;
  /**
   * Racing time in milliseconds. It is the timestamp given to each recorded replay sample.
   */
  private int elapsedMs;
  /**
   * The last frameCount value seen from each replay track; lastFrameB does the same for
   * frameIndex. Only a change starts a new smoothing range.
   */
  private int[] lastFrameA;
  private int[] lastFrameB;
  private SmoothValue[] smoothX;
  private SmoothValue[] smoothY;
  /**
   * Flyby timer, shared through a static field: a 500 ms pause on each racer, then 8000 ms for the
   * closing orbit.
   */
  private static int countdownMs = 500;
  /**
   * Set when the pause on the current flyby racer has run out. The next arrival of the camera then
   * moves on to the racer of the next rank.
   */
  private static boolean lapPending = false;
  /**
   * Rank of the racer the flyby is showing. Once it reaches opponentCount + 1, the flyby switches
   * to the closing orbit.
   */
  private static int lapIndex;
  /**
   * Index in racers of the racer the flyby camera is on. paint() draws that racer's name label.
   */
  private static int focusIndex;
  private Vector3D focusPoint;
  /**
   * One SmoothValue per camera axis, x, y and z. smootherActive records whether that axis must
   * rise to reach its target.
   */
  private SmoothValue[] smoothers;
  private boolean[] smootherActive;
  /**
   * Vehicle ids of the opponents in grid order, filled from the player's Dice entry or from the
   * race setup.
   */
  private static int[] gridOrder;
  private boolean finishCameraActive;
  private int introTimer;
  private boolean introDone;
  private boolean menuOpen;
  private boolean exitRequested;
  private Image lightsBase;
  private Image[] lights;
  /**
   * Start-light timer in milliseconds. It starts at 3000 for the lights and at 800 for the green
   * light.
   */
  private int lightsTimer;
  /**
   * One flag per light image, so that each light's sound plays only once per start.
   */
  private boolean[] lightPlayed;
  private ReplayRecorder replayRecorder;
  private static boolean replayPlayback;
  private boolean replayPaused;
  private static boolean spectatorMode;
  private Prompt messageBox;
  /**
   * Length of one bonus period in mode 4, chosen by track id. bonusTimer counts the current period
   * down from this value.
   */
  private int bonusTimeLimit;
  private static int bonusTimer;
  private Vector3D bonusPoint;
  /**
   * How many checkpoints ahead of the player's current checkpoint mode 4 marks. It is set in
   * hide() and read by paint().
   */
  private int focusOffset;
  private boolean anyRacerFinished;
  private boolean mainRacerAdvanced;

 /**
  * Starts replay recording. It builds one OrientationTrack per racer and seeds each with its
  * model's current matrix, so the first sample matches the grid. It runs each time the racing
  * state (16) is entered, and it resets physicsTime and blinkTimer for the later playback.
  */
 private void initSolvers() {
  this.matrix = new float[16];
  this.cameraPoint = new Vector3D();
  this.physicsSolvers = new OrientationTrack[opponentCount + 1];

  for(int index = 0; index < this.physicsSolvers.length; ++index) {
   this.physicsSolvers[index] = new OrientationTrack(250L, 300000L);
   this.physicsSolvers[index].setPlayback((byte[]) null);
  }

  // Slot 0 records the player's model. The loop below fills slot i from opponents[i - 1].
  this.physicsSolvers[0].setFromMatrix(this.playerVehicle.model.getMatrix(this.matrix));

  for(int index = 1; index < this.physicsSolvers.length; ++index) {
   this.physicsSolvers[index].setFromMatrix(this.opponents[index - 1].model.getMatrix(this.matrix));
  }

  this.physicsTime = 0L;
  this.blinkTimer = 0;
 }

 /**
  * Static, so the flags apply to the next race that loads. Load step 9 reads replayPlayback to
  * drop the opponents, and step 1 reads both flags to build the ReplayRecorder.
  */
 public static void setReplayFlags(boolean playback, boolean spectator) {
  replayPlayback = playback;
  spectatorMode = spectator;
 }

 // Loads the race in steps, counting down from 10; returns 0 when done and -1 on failure.
 public final int update() {
  // An exception in a step is printed and -1 is returned. loadStep is not decremented in that
  // case, so the next call retries the same step.
  try {
   // The cases run from 10 down to 1, so each step can use what the higher-numbered steps built.
   // Step 3 needs the cameras from step 6, step 2 needs the opponents from step 4, and step 1
   // needs the racers from step 2.
   switch(this.loadStep) {
   case 1:
    this.racers[0].vehicleId = Game.vehicle.slot;
    ((RacerBase)this.racers[0]).displayId = this.racers[0].vehicleId;
    // In modes 0, 2 and 3, opponent slot i + 1 takes both its display id and its vehicle id from
    // gridOrder[i].
    switch(this.gameMode) {
    case 0:
    case 2:
    case 3:
     for(int index = 0; index < opponentCount && index < this.racers.length; ++index) {
      ((RacerBase)this.racers[index + 1]).displayId = gridOrder[index];
      this.racers[index + 1].vehicleId = gridOrder[index];
     }
     break;
    case 4:
     // Mode 4 stores the index of the first checkpoint of type 101 in Game.checkpointOffset.
     // hide() adds that offset to mark a checkpoint further ahead. If no checkpoint matches, the
     // old value stays.
     for(int index = 0; index < TrackLoader.checkPoints.length; ++index) {
      if(TrackLoader.checkPoints[index].type == 101) {
       Game.checkpointOffset = index;
       break;
      }
     }
     break;
    default:
     break;
    }

    this.track = new RaceResults(replayPlayback);
    this.track.setup(Game.vehicle.raceSetup.getEntry().isPlayer(), this.gameMode, lapCount, this.racers);

    // Every racer's character starts hidden, and entering the lights state (8) shows them all
    // again.
    for(int index = 0; index < opponentCount + 1; ++index) {
     this.track.setCharacterVisible(index, false);
    }

    TrackLoader.level.overlayVisible = false;
    // Modes 1 and 4 give the results their rank thresholds from the level's yCoords.
    switch(this.gameMode) {
    case 1:
     this.track.rankThresholds = this.levelInfo.yCoords;
     break;
    case 4:
     this.bonusPoint = new Vector3D();
     ((Attacker)this.racers[0]).bonusTime = 14900;
     this.track.rankThresholds = this.levelInfo.yCoords;
     ((Attacker)this.racers[0]).thresholds = new int[this.levelInfo.yCoords.length];
     ((Attacker)this.racers[0]).thresholds = this.levelInfo.yCoords;
     // Bonus period: 7900 ms on track 26, 5900 ms on track 27 and 3900 ms on any other track.
     // finish() flips Game.alternateCheckpoint each time the period runs out.
     bonusTimer = this.levelInfo.trackId == 26?7900:(this.levelInfo.trackId == 27?5900:3900);
     this.bonusTimeLimit = bonusTimer;
     Game.alternateCheckpoint = false;
     TrackLoader.level.overlayVisible = true;
     break;
    default:
     break;
    }

    new Transition();
    this.focusPoint = new Vector3D();
    lapIndex = 0;
    // The three axis smoothers drive both the flyby glide and the results-camera glide, through
    // moveCameraTo and advanceCamera.
    this.smoothers = new SmoothValue[3];
    this.smootherActive = new boolean[this.smoothers.length];

    for(int index = 0; index < this.smoothers.length; ++index) {
     this.smoothers[index] = new SmoothValue(0, 5);
    }

    TrackLoader.addModel(this.playerVehicle.shadow);
    this.animFrame = 0;
    this.initHud();
    this.pauseIcon = ImageLoader.loadImage(TrackLoader2.interfacePath + "pause.png");
    this.lights = new Image[3];
    this.lightsBase = ImageLoader.loadImage(TrackLoader2.interfacePath + "ampel_0.png");
    // lights[0] and lights[1] are drawn during the lights state, and lights[2] is drawn after
    // racing starts.
    this.lightPlayed = new boolean[this.lights.length];

    for(int index = 0; index < this.lights.length; ++index) {
     this.lights[index] = ImageLoader.loadImage(TrackLoader2.interfacePath + "ampel_" + (index + 1) + ".png");
    }

    this.exitRequested = false;
    this.menuOpen = false;
    // In playback, input stays blocked until the recorder reports itself finished; handleInput
    // checks this flag.
    this.replayPaused = replayPlayback;
    // Playback skips the start screen and the flyby. The race is reset and the racing state (16)
    // entered at once, with the camera 300 units up and offset by a quarter of the player's width
    // and length.
    if(replayPlayback) {
     this.replayRecorder = new ReplayRecorder(this.racers[0], this.track, spectatorMode);
     this.resetRace();
     this.setState(16L, 0L);
     this.camera.target = this.playerVehicle.shadow;
     this.activeView.setPosition(this.playerVehicle.center.getPosition() - (this.playerVehicle.center.getWidth() >> 2), this.playerVehicle.center.getDepth() + 300, this.playerVehicle.center.getHeight() - (this.playerVehicle.center.getLength() >> 2));
     this.track.setCharacterVisible(0, true);
    } else {
     Entity entry;
     // For a player entry (Dice), completion means hasRoll(); for any other entry it means the
     // GraphNode's isActive().
     boolean completed = (entry = Game.vehicle.raceSetup.getEntry()).isPlayer()?((Dice)entry).hasRoll():((GraphNode)entry).isActive();
     // A player entry unlocks the last slot of Game.trackUnlocked; any other entry unlocks the
     // slot numbered by its level mode. A new unlock shows string 238 plus the index. Message 312
     // can appear only when nothing new was unlocked, and only once, because Game.gameOver stays
     // set.
     int unlockIndex = Game.vehicle.raceSetup.getEntry().isPlayer()?Game.trackUnlocked.length - 1:this.levelInfo.mode;
     if(!Game.trackUnlocked[unlockIndex]) {
      Game.trackUnlocked[unlockIndex] = true;
      this.messageBox = new Prompt();
      this.messageBox.show(Language.getString(238 + unlockIndex), 4);
      SaveData.saveOptions();
     } else if(!Game.gameOver && completed) {
      Game.gameOver = true;
      this.messageBox = new Prompt();
      this.messageBox.show(Language.getString(312), 4);
      SaveData.saveOptions();
     }

     // A normal race opens on the start screen (state 4). Entering it runs resetRace through
     // onElapsed.
     this.setState(4L, 0L);
    }

    // menuOpen records whether a fade has started. paint() plays the fade out before it draws
    // anything else.
    this.menuOpen = Hud.startFade(false);
    break;
   case 2:
    this.racers = new RacerBase[opponentCount + 1];
    // The player is an Attacker and every opponent is an AiRacer, so the later casts of racers[0]
    // and racers[i] depend on this order.
    this.racers[0] = new Attacker(this.playerVehicle, lapCount, TrackLoader.spawnFlags, this.gameMode);

    for(int index = 1; index < this.racers.length; ++index) {
     this.racers[index] = new AiRacer(this.opponents[index - 1], lapCount, TrackLoader.spawnFlags, this.gameMode);
    }

    Loadout loadout = Game.vehicle.raceSetup.getLoadout();
    // Each loadout stat scales a base value linearly. A top speed of 50 gives 0.1 + 50 × 0.00085 =
    // 0.1425 and maxViewDistance 1100 + 9000 / 100 = 1190, which is how far the front camera may
    // pull back while boosting.
    float acceleration = 7.0E-4F + loadout.getAcceleration() * 1.5E-4F;
    float topSpeed = 0.1F + loadout.getTopSpeed() * 8.5E-4F;
    float handling = 0.135F + loadout.getHandling() * 0.002F;
    float boost = 0.081F + loadout.getBoost() * 0.0071F;
    this.maxViewDistance = 1100 + 180 * loadout.getTopSpeed() / 100;
    ((Attacker)this.racers[0]).setHandling(topSpeed, handling, acceleration, boost);
    int difficulty = this.levelInfo.difficulty;
    float offset = 0.0F;
    // Seeding with the track id means every race on one track rolls the same opponent variances.
    Game.random.setSeed(this.levelInfo.trackId);

    for(int index = 1; index < this.racers.length; ++index) {
     // variance lies in [0.1, 10). At 5 all three factors are 1. At 10 the first and third values
     // fall to 0.975 and 0.95 of their base and the second rises to 1.05. With difficulty 10 and
     // variance 5 the values are 8.75, 22.1 and 0.785.
     float variance = Math.max(0.1F, 10.0F * Game.random.nextFloat());
     ((AiRacer)this.racers[index]).setSkill((7.8F + difficulty * 0.095F) * ((100.0F + (5.0F - variance) / 2.0F) / 100.0F), (20.0F + difficulty * 0.21F) * ((95.0F + variance) / 100.0F), (0.7F + difficulty * 0.0085F) * ((105.0F - variance) / 100.0F), difficulty);
    }
    break;
   case 3:
    this.camera = new Camera2(this.playerVehicle.shadow, this.frontView);
    this.sceneRoot.addNode(this.camera);
    // viewPosition and startPosition are the same object, so the three edits below build one
    // point: z up by 10, y up by 80, x set to 0. The rear camera takes that point as its location.
    Vector3D startPosition = this.playerVehicle.model.getPosition();
    Vector3D viewPosition = startPosition;
    startPosition.z += 10;
    viewPosition.y += 80;
    viewPosition.x = 0;
    this.rearView.setLocation(viewPosition);
    // 2048 is half of the 4096 units per turn used by resetRace, so the rear camera is turned half
    // round before it is attached to the player's walker.
    this.rearView.setRotation(0, 2048, 0);
    this.playerVehicle.walker.attach(this.rearView);
    break;
   case 4:
    if(opponentCount > 0) {
     this.opponents = new GameScene[opponentCount];

     for(int index = 0; index < opponentCount; ++index) {
      this.opponents[index] = new GameScene();
      this.opponents[index].load(gridOrder[index], this.physicsWorld);
      this.sceneRoot.addNode(((Boat)(this.opponents[index])).body);
     }
    }

    // The physics world is reset only after every opponent body is loaded into it.
    this.physicsWorld.reset();
    break;
   case 5:
    this.playerVehicle = new Creature();
    this.playerVehicle.setup(Game.vehicle.slot, this.physicsWorld);
    this.playerVehicle.setEnabled(true);
    Racer.updating = true;
    // The model's visibility follows Game.musicOn here, in resetRace and again after the pause
    // menu closes.
    this.playerVehicle.model.visible = Game.musicOn;
    break;
   case 6:
    this.sceneRoot = new SceneGraph();
    // 1000 is the resting distance of the front camera. Boosting grows it toward maxViewDistance
    // and it decays back to 1000 afterwards.
    this.viewDistance = 1000;
    this.frontView = Camera.create(Game.screenWidth, Game.screenHeight, this.viewDistance, 100, 8192);
    this.rearView = Camera.create(Game.screenWidth, Game.screenHeight, 1100, 10, 8192);
    this.activeView = this.frontView;
    this.rearViewActive = false;
    this.sceneRoot.addNode(this.activeView);
    Game.model.setCamera(this.activeView);
    break;
   case 7:
    this.physicsWorld = new Input();
    this.physicsWorld.track = TrackLoader.level;
    break;
   case 8:
    this.replayIcon = ImageLoader.loadImage(TrackLoader2.interfacePath + "replay.png");
    TrackLoader.preload();
    break;
   case 9:
    this.levelInfo = Game.vehicle.raceSetup.getLevelInfo();
    this.gameMode = this.levelInfo.mode;
    TrackLoader.loadLevel(this.levelInfo.trackId);
    if(Game.vehicle.raceSetup.getEntry().isPlayer()) {
     gridOrder = ((Dice)Game.vehicle.raceSetup.getEntry()).gridOrder;
    } else {
     gridOrder = Game.vehicle.raceSetup.getGridOrder();
    }

    // The opponent count starts as the grid length, and the switch below then sets laps and
    // opponents per mode.
    opponentCount = gridOrder.length;
    switch(this.gameMode) {
    case 1:
    case 5:
     opponentCount = 0;
     lapCount = 1;
     break;
    case 2:
     // The elimination mode (2) runs one lap per opponent.
     lapCount = opponentCount;
     this.anyRacerFinished = false;
     this.mainRacerAdvanced = false;
     break;
    case 3:
     lapCount = 3;
     break;
    case 4:
     opponentCount = 0;
     // Mode 4 has no real lap limit, so its end comes from hasFinished or a crash.
     lapCount = Integer.MAX_VALUE;
     break;
    default:
     lapCount = 2;
     break;
    }

    // A replay runs the player alone for a single lap, whatever the mode.
    if(replayPlayback) {
     opponentCount = 0;
     lapCount = 1;
    }
    break;
   case 10:
    // Music track 1 plays with a chance of one in three, otherwise track 2.
    Game.view.setMusicTrack(Game.random.nextInt(3) == 0?1:2);
    TrackLoader.unload();
    this.stepRemainder = 0;
    this.pauseMenu = new GameMenu(false);
    this.paused = false;
    break;
   default:
    break;
   }

   System.gc();
   --this.loadStep;
   // At 0 the inherited start and last times are set to now, so the clock starts at the end of
   // loading. Until then the remaining step count is returned.
   if(this.loadStep <= 0) {
    super.startTime = super.lastTime = System.currentTimeMillis();
    return 0;
   } else {
    return this.loadStep;
   }
  } catch (Exception exception) {
   Exception caught = exception;
   exception.printStackTrace();
   return -1;
  }
 }

 private void initHud() {
  this.createHud(0, 350, 4096);
 }

 /**
  * The HUD is built only when Game.raceStarted is set. Otherwise hud stays null and the frame
  * methods skip it.
  */
 private void createHud(int x, int y, int z) {
  if(Game.raceStarted) {
   this.hud = new TerrainBackdrop(Game.screenWidth);
   this.hudPosition = new Vector3D(x, y, z);
  }
 }

 /**
  * Puts every racer back on the grid and clears per-race state. It runs on entering the start
  * screen (4) and on each replay start or restart.
  */
 private void resetRace() {
  this.anyRacerFinished = false;
  this.mainRacerAdvanced = false;
  this.countdown = 0;
  this.countdownStarted = false;
  this.rearViewActive = false;
  this.playerVehicle.model.visible = Game.musicOn;
  this.finished = false;

  for(int index = 0; index < this.lightPlayed.length; ++index) {
   this.lightPlayed[index] = false;
  }

  this.viewDistance = 1000;
  this.frontView.setDistance(this.viewDistance);
  if(TrackLoader.startPoint != null) {
   // Degrees become 4096 units per turn, so a heading of 90 gives -1024. The player sits in row
   // opponentCount, 500 units per row, on the side set by that row's parity. With three opponents
   // that is -1500 on the +350 side, behind opponent 2 at -1000 on the -350 side.
   this.playerVehicle.model.placeWithRoll(TrackLoader.startPoint[0], TrackLoader.startPoint[1], TrackLoader.startPoint[2], -(int)(TrackLoader.startPoint[3] / 360.0F * 4096.0F), opponentCount % 2 == 0?-350:350, opponentCount * -500);
  } else {
   System.out.println("Warning: The starting point was not properly set!");
   this.playerVehicle.model.placeAt(7572, 400, 8358, 1024);
  }

  // Ranks start as the grid order: opponent i has rank i and the player, at the back, has rank
  // opponentCount.
  this.racers[0].rank = opponentCount;

  for(int index = 0; index < opponentCount; ++index) {
   this.opponents[index].model.placeRelative(index % 2 == 0?-350:350, index * -500, -(int)(TrackLoader.startPoint[3] / 360.0F * 4096.0F));
   this.racers[index + 1].rank = index;
  }

  this.activeView = this.frontView;
  Game.model.setCamera(this.activeView);
  this.playerVehicle.walker.moveTo(0, 0, 0);
  this.playerVehicle.walker.update(false);

  // Racers are reset after their vehicles are placed, so each one starts from its grid position.
  for(int index = 0; index < this.racers.length; ++index) {
   this.racers[index].reset();
  }

  this.playerVehicle.update();

  for(int index = 0; index < opponentCount; ++index) {
   this.opponents[index].update();
   this.opponents[index].walker.moveTo(0, 0, 0);
   this.opponents[index].walker.update(false);
  }

  this.inReplay = false;
  this.playerVehicle.setPaused(this.inReplay);

  for(int index = 0; index < opponentCount; ++index) {
   this.opponents[index].setPaused(this.inReplay);
  }

  this.cameraOrbiting = false;
  this.elapsedMs = 0;
  // The racers' crashed and eliminated flags are cleared in the loop below, together with the
  // choice of the flyby's first racer.
  this.track.reset();
  this.focusPoint.set(0, 0, 0);

  // The camera starts on the racer in the leading grid position.
  for(int index = 0; index < opponentCount + 1; ++index) {
   this.racers[index].crashed = false;
   this.racers[index].eliminated = false;
   if(this.racers[index].rank == 0) {
    ((Boat)(((RacerBase)this.racers[index]).vehicle)).body.moveTo(0, 0, 0);
    ((Boat)(((RacerBase)this.racers[index]).vehicle)).body.update(false);
    this.activeView.setPosition(((RacerBase)this.racers[index]).vehicle.center.getPosition() + (((RacerBase)this.racers[index]).vehicle.center.getWidth() >> 1), ((RacerBase)this.racers[index]).vehicle.center.getDepth() + 750, ((RacerBase)this.racers[index]).vehicle.center.getHeight() + (((RacerBase)this.racers[index]).vehicle.center.getLength() >> 1));
    this.activeView.moveTo(0, 0, 0);
    this.activeView.update(false);
    this.moveCameraTo(this.activeView, ((RacerBase)this.racers[index]).vehicle.center.getPosition() + (((RacerBase)this.racers[index]).vehicle.center.getWidth() >> 2), ((RacerBase)this.racers[index]).vehicle.center.getDepth() + 500, ((RacerBase)this.racers[index]).vehicle.center.getHeight() + (((RacerBase)this.racers[index]).vehicle.center.getLength() >> 2));
    this.camera.target = ((RacerBase)this.racers[index]).vehicle.center;
    focusIndex = index;
    break;
   }
  }

  // Flyby restarts at rank 0 with a 500 ms pause on each racer.
  lapIndex = 0;
  countdownMs = 500;
  this.finishCameraActive = false;
  // Mode 4 also restarts the bonus time, the bonus period and the checkpoint alternation.
  switch(this.gameMode) {
  case 4:
   ((Attacker)this.racers[0]).bonusTime = 14900;
   bonusTimer = this.bonusTimeLimit;
   Game.alternateCheckpoint = false;
   TrackLoader.level.overlayVisible = true;
   break;
  default:
   break;
  }

  // -1 never matches a skill id, so the first racing frame counts as a change.
  this.lastRank = -1;
 }

 /**
  * Drops everything the loading steps built and sets loadStep back to 10, so the next update()
  * calls load the race again. The null checks let it run on a screen that was only partly loaded.
  */
 public final void reset() {
  this.loadStep = 10;
  this.sceneRoot = null;
  if(this.playerVehicle != null) {
   this.playerVehicle.release();
   this.playerVehicle = null;
  }

  if(this.opponents != null) {
   for(int index = 0; index < this.opponents.length; ++index) {
    this.opponents[index].dispose();
    this.opponents[index] = null;
   }

   this.opponents = null;
  }

  this.activeView = null;
  this.frontView = null;
  this.rearView = null;
  this.camera = null;
  ModelLoader.hide();
  if(this.racers != null) {
   for(int index = 0; index < this.racers.length; ++index) {
    this.racers[index] = null;
   }
  }

  if(this.lights != null) {
   for(int index = 0; index < this.lights.length; ++index) {
    this.lights[index] = null;
   }

   this.lights = null;
  }

  this.lightsBase = null;
  this.lightPlayed = null;
  if(this.physicsWorld != null) {
   this.physicsWorld.clear();
   this.physicsWorld = null;
  }

  if(this.hud != null) {
   this.hud.release();
  }

  this.hud = null;
  this.hudPosition = null;
  if(this.track != null) {
   this.track.release();
   this.track = null;
  }

  this.levelInfo = null;
  if(this.replayRecorder != null) {
   this.replayRecorder.dispose();
  }

  this.replayRecorder = null;
  if(this.pauseMenu != null) {
   this.pauseMenu.dispose();
   this.pauseMenu = null;
  }

 }

 /**
  * Input is handled by state. In states 4, 8, 16 and 64 the K button toggles the pause menu, and
  * each unpause calls track.resume().
  */
 public final void handleInput(int keys) {
  // During playback the K button opens the pause menu before any other handling.
  if(replayPlayback && !this.paused) {
   if((keys & Game.buttonK) != 0) {
    this.pauseMenu.open();
    this.paused = !this.paused;
    if(!this.paused) {
     this.track.resume();
    }

    return;
   }

   boolean wasPaused = this.replayPaused;
   // Keys 4096 and 131072 are compared as whole values, so they count only when pressed alone.
   // Either one updates replayPaused from the recorder.
   if(keys == 4096 || keys == 131072) {
    this.replayPaused = this.replayRecorder.isFinished();
   }

   // The test works out to replayPaused || wasPaused. Input is swallowed while playback is held
   // and on the frame it is released.
   if(this.replayPaused || !this.replayPaused && wasPaused) {
    return;
   }
  }

  if(this.paused) {
   // A true result is treated as the menu finishing. The quit and restart flags are checked before
   // the menu closes.
   if(this.pauseMenu.handleKey(keys)) {
    if(this.pauseMenu.quitRequested) {
     // Quitting with a player entry passes a fresh three-slot array to the Dice's reset and clears
     // its finished flag before the slot is saved.
     if(Game.vehicle.raceSetup.getEntry().isPlayer()) {
      ((Dice)Game.vehicle.raceSetup.getEntry()).reset(new int[3]);
      ((Dice)Game.vehicle.raceSetup.getEntry()).finished = false;
     }

     ((Settings)Game.sprites[3]).startPage = 3;
     Settings.lastTrackId = Game.vehicle.raceSetup.getEntry().trackId;
     SaveData.saveSlot(Game.vehicle.slot);
     if(spectatorMode) {
      Game.level.setScreen(Game.sprites[0]);
      return;
     }

     Game.level.setScreen(Game.sprites[3]);
     return;
    }

    if(this.pauseMenu.restartRequested) {
     if(replayPlayback && this.replayRecorder != null) {
      this.replayRecorder.restart();
      this.resetRace();
      this.setState(16L, 0L);
      this.camera.target = this.playerVehicle.shadow;
      this.activeView.setPosition(this.playerVehicle.center.getPosition() - (this.playerVehicle.center.getWidth() >> 2), this.playerVehicle.center.getDepth() + 300, this.playerVehicle.center.getHeight() - (this.playerVehicle.center.getLength() >> 2));
      this.track.setCharacterVisible(0, true);
     } else {
      // Outside playback a restart enters the start screen (4) and leaves the current bits, or
      // leaves nothing when the state is already 4.
      this.setState(4L, super.flags == 4L?0L:super.flags);
     }
    }

    this.paused = false;
    if(!this.paused) {
     this.track.resume();
    }

    this.pauseMenu.close();
   }

   // If Game.raceStarted is set but no HUD exists yet, the HUD is built here.
   if(Game.raceStarted && this.hud == null) {
    this.initHud();
   }

   this.playerVehicle.model.visible = Game.musicOn;
   if(Game.menuOpen) {
    this.playerVehicle.reloadSettings();

    for(int index = 0; index < opponentCount; ++index) {
     this.opponents[index].reloadSettings();
    }
   }

  } else {
   if((super.flags & 8L) != 0L) {
    if((keys & Game.buttonK) != 0) {
     this.paused = !this.paused;
     if(!this.paused) {
      this.track.resume();
     }
    }

    // Up during the lights sets the timer to 0, so the next finish() call starts the race.
    if((keys & Game.buttonUp) != 0) {
     this.lightsTimer = 0;
    }
   }

   if((super.flags & 4L) != 0L) {
    if((keys & Game.buttonK) != 0) {
     this.paused = !this.paused;
     if(!this.paused) {
      this.track.resume();
     }
    }

    // While a message box is up, the confirm key only clears it once it is done. Otherwise the key
    // moves from the start screen to the flyby (64).
    if(keys == 4096 || keys == 131072) {
     if(this.messageBox != null) {
      if(this.messageBox.isDone()) {
       this.messageBox = null;
      }

      return;
     }

     this.setState(64L, 4L);
    }
   } else {
    if((super.flags & 64L) != 0L) {
     if((keys & Game.buttonK) != 0) {
      this.paused = !this.paused;
      if(!this.paused) {
       this.track.resume();
      }
     }

     // Up skips the rest of the flyby and goes straight to the lights (8).
     if((keys & Game.buttonUp) != 0) {
      this.finishCameraActive = false;
      this.camera.target = this.playerVehicle.shadow;
      this.setState(8L, 64L);
     }

     return;
    }

    if((super.flags & 16L) != 0L) {
     if((keys & Game.buttonK) != 0) {
      this.paused = !this.paused;
      if(!this.paused) {
       this.track.resume();
      }
     }

     // The item cycle is available only after the player's progress passes 1.
     if((keys & Game.buttonM) != 0 && ((Attacker)this.racers[0]).getProgress() > 1) {
      ((Attacker)this.racers[0]).nextItem();
     }

     if(this.paused) {
      return;
     }

     // A switches the rendering camera between the front view and the rear view without changing
     // activeView.
     if((keys & Game.buttonA) != 0) {
      this.rearViewActive = !this.rearViewActive;
      Game.model.setCamera(this.rearViewActive?this.rearView:this.frontView);
     }

     // The player launches only on Up, once racers[0] reports ready and is not yet active. Sound 0
     // marks the launch.
     if((keys & Game.buttonUp) != 0 && this.racers[0].isReady() && !this.racers[0].active) {
      this.racers[0].launch();
      this.finished = false;
      Game.view.playSfx(0);
      return;
     }
    } else if((super.flags & 32L) != 0L) {
     // In results the first Up only ends the intro. After that, once track.isDone(), K opens the
     // replay (1024) and J or Up leaves the race.
     if((keys & Game.buttonUp) != 0 && !this.introDone) {
      this.introDone = true;
      return;
     }

     if((keys & Game.buttonK) != 0 && this.introDone && this.track.isDone()) {
      this.setState(1024L, 0L);
     }

     if(((keys & Game.buttonJ) != 0 || (keys & Game.buttonUp) != 0) && this.introDone && this.track.isDone()) {
      // A player entry goes on to sprites[5]; any other entry returns to sprites[3].
      if(Game.vehicle.raceSetup.getEntry().isPlayer()) {
       Game.level.setScreen(Game.sprites[5]);
      } else {
       Game.level.setScreen(Game.sprites[3]);
      }
     }

     // A starts a fade with exitRequested set, and paint() switches to sprites[3] when the fade
     // ends.
     if((keys & Game.buttonA) != 0) {
      this.menuOpen = Hud.startFade(true);
      this.exitRequested = this.menuOpen;
      return;
     }
    } else if((super.flags & 1024L) != 0L) {
     // The replay state reads the held inputFlags rather than the keys argument.
     if((keys & Game.buttonUp) != 0 || (this.inputFlags & Game.buttonJ) != 0) {
      this.setState(0L, 1024L);
      if(Game.vehicle.raceSetup.getEntry().isPlayer()) {
       this.setState(128L, 32L);
       Game.level.setScreen(Game.sprites[5]);
       return;
      }

      this.setState(0L, 32L);
      Game.level.setScreen(Game.sprites[3]);
      return;
     }

     if((this.inputFlags & Game.buttonK) != 0) {
      // K switches between the recorded trackside cameras and a free camera. Entering free mode
      // copies the current view's location into frontView, so the picture starts where it was.
      this.inReplay = !this.inReplay;
      this.playerVehicle.setPaused(this.inReplay);

      for(int index = 0; index < opponentCount; ++index) {
       this.opponents[index].setPaused(this.inReplay);
      }

      if(this.inReplay) {
       this.frontView.setLocation(this.activeView.location);
       this.frontView.moveTo(0, 0, 0);
       this.frontView.update(false);
       this.activeView = this.frontView;
       Game.model.setCamera(this.activeView);
      }
     }
    }
   }

  }
 }

 /**
  * Receives the bits just entered and just left; each block below sets up or tears down one state.
  */
 public final void onElapsed(long entered, long left) {
  if((left & 2L) != 0L && Game.soundOn) {
   Game.view.setMusicTrack(Game.currentMusic);
  }

  if((entered & 64L) != 0L) {
   this.camera.paused = false;
  }

  // The racing state pauses the chase camera, clears the pause, starts recording with initSolvers
  // and gives the green light 800 ms.
  if((entered & 16L) != 0L) {
   this.camera.paused = true;
   this.paused = false;
   if(!this.paused) {
    this.track.resume();
   }

   this.lightsTimer = 800;
   this.initSolvers();
  }

  if((left & 16L) != 0L) {
   this.paused = false;
   if(!this.paused) {
    this.track.resume();
   }
  }

  // The start sequence lasts 3000 ms. paint() shows only the base for the first 1000 ms, then
  // lights[0] from 2000 down to 1000 and lights[1] for the last 1000. finish() enters racing at 0.
  if((entered & 8L) != 0L) {
   for(int index = 0; index < opponentCount + 1; ++index) {
    this.track.setCharacterVisible(index, true);
   }

   this.camera.target = this.playerVehicle.shadow;
   this.lightsTimer = 3000;
  }

  if((entered & 32L) != 0L) {
   this.camera.paused = false;
   this.introDone = false;
   this.playerVehicle.model.visible = false;
   // The results view glides to the camera node that TrackLoader.cameraAt picks from the player's
   // body position. introTimer gives that glide 3500 ms before the results are painted.
   Node cameraNode = TrackLoader.cameraAt(((Boat)(this.playerVehicle)).body.getPosition(), ((Boat)(this.playerVehicle)).body.getHeight());
   this.moveCameraTo(this.activeView, cameraNode.getPosition(), cameraNode.getDepth(), cameraNode.getHeight());
   this.introTimer = 3500;
   this.camera.target = ((RacerBase)this.racers[0]).vehicle.center;
   this.track.setPrize(this.levelInfo.prizeTier, this.levelInfo.prizeBonus);
   if(Game.vehicle.raceSetup.getEntry().isPlayer()) {
    // A player entry records places as dice faces. The elimination mode records 2 for the winner
    // and 3 for everyone else, modes 1 and 4 record buildLaneOrder(), and the others record racers
    // 0 to 3.
    if(this.gameMode != 4 && this.gameMode != 1) {
     if(this.gameMode == 2) {
      int[] places = new int[this.racers.length];

      for(int index = 0; index < places.length; ++index) {
       places[index] = this.racers[index].place == 0?2:3;
      }

      ((Dice)Game.vehicle.raceSetup.getEntry()).addFaces(places);
     } else {
      ((Dice)Game.vehicle.raceSetup.getEntry()).addFaces(new int[]{this.racers[0].place, this.racers[1].place, this.racers[2].place, this.racers[3].place});
     }
    } else {
     ((Dice)Game.vehicle.raceSetup.getEntry()).addFaces(this.buildLaneOrder());
    }
   }

   Game.vehicle.recordResult(this.racers[0].place, ((Attacker)this.racers[0]).bestLap, this.racers[0].raceTime, this.track.elapsedTime);
  }

  // Entering the replay rewinds every recorded track and gives each racer a fresh pair of
  // smoothers for steer and lean.
  if((entered & 1024L) != 0L) {
   this.camera.paused = false;

   for(int index = 0; index < this.physicsSolvers.length; ++index) {
    this.physicsSolvers[index].reset();
   }

   this.rearViewActive = false;
   this.inReplay = false;
   this.playerVehicle.setPaused(this.inReplay);

   for(int index = 0; index < opponentCount; ++index) {
    this.opponents[index].setPaused(this.inReplay);
   }

   this.smoothX = new SmoothValue[opponentCount + 1];
   this.smoothY = new SmoothValue[this.smoothX.length];
   this.lastFrameA = new int[this.smoothX.length];
   this.lastFrameB = new int[this.smoothX.length];

   for(int index = 0; index < this.smoothX.length; ++index) {
    this.smoothX[index] = new SmoothValue(0, 0);
    this.smoothY[index] = new SmoothValue(0, 0);
    this.lastFrameA[index] = 0;
    this.lastFrameB[index] = 0;
   }

   this.cameraOrbiting = false;
   this.camera.target = this.playerVehicle.shadow;
   // Clears the results bit (32).
   this.setState(0L, 32L);
  }

  // Entering the start screen (4) puts everything back on the grid.
  if((entered & 4L) != 0L) {
   this.camera.paused = false;
   this.resetRace();
  }

 }

 /**
  * Starts a glide from the node's current coordinates toward (x, y, z). When x moves from 100 to
  * 400 the flag is true, and advanceCamera waits until the value is at least 400; for a falling
  * axis it waits until the value is at or below the target.
  */
 private void moveCameraTo(Node node, int x, int y, int z) {
  this.smoothers[0].setRange(node.getPosition(), x);
  if(node.getPosition() < x) {
   this.smootherActive[0] = true;
  } else {
   this.smootherActive[0] = false;
  }

  this.smoothers[1].setRange(node.getDepth(), y);
  if(node.getDepth() < y) {
   this.smootherActive[1] = true;
  } else {
   this.smootherActive[1] = false;
  }

  this.smoothers[2].setRange(node.getHeight(), z);
  if(node.getHeight() < z) {
   this.smootherActive[2] = true;
  } else {
   this.smootherActive[2] = false;
  }

 }

 // Returns true once every axis has reached its target.
 private boolean advanceCamera(Node node, int step) {
  // The node is moved on every call even before arrival, so each call brings it one step closer.
  boolean arrived = true;

  for(int index = 0; index < this.smootherActive.length; ++index) {
   if(this.smootherActive[index]) {
    this.smoothers[index].advance(step);
    arrived &= this.smoothers[index].value >= this.smoothers[index].getMax();
   } else {
    this.smoothers[index].advance(step);
    arrived &= this.smoothers[index].value <= this.smoothers[index].getMax();
   }
  }

  node.setPosition(this.smoothers[0].value, this.smoothers[1].value, this.smoothers[2].value);
  return arrived;
 }

 /**
  * Advances the screen by super.delta ms, with one block per state bit that is set. If an
  * exception occurs it is printed and the rest of the call is skipped.
  */
 public final void finish() {
  try {
   // In playback the recorder moves the player first. While it reports held, nothing else is
   // updated.
   if(replayPlayback) {
    this.replayPaused = this.replayRecorder.update((int)super.delta);
    this.camera.refresh();
    this.sceneRoot.update(false);
    if(this.replayPaused) {
     return;
    }
   }

   if((super.flags & 4L) != 0L) {
    if(this.paused) {
     return;
    }

    Hud.advance((int)super.delta);
   }

   // Lights state: the timer counts down while the chase camera keeps moving, and at 0 the racing
   // state (16) replaces the lights.
   if((super.flags & 8L) != 0L) {
    if(this.paused) {
     return;
    }

    this.lightsTimer = (int)(this.lightsTimer - super.delta);
    this.camera.advance();
    this.camera.refresh();
    if(this.lightsTimer <= 0) {
     this.setState(16L, 8L);
    }
   }

   if((super.flags & 64L) != 0L) {
    if(this.paused) {
     return;
    }

    this.camera.refresh();
    // After the last racer has been shown, the camera orbits for 8000 ms. It turns by delta / 3
    // and backs off and sinks while its depth is above 250, then the lights (8) start.
    if(this.finishCameraActive) {
     countdownMs = (int)(countdownMs - super.delta);
     if(countdownMs <= 0) {
      this.finishCameraActive = false;
      countdownMs = 500;
      this.setState(8L, 64L);
     }

     this.activeView.turn((int)(super.delta / 3L));
     if(this.activeView.getDepth() > 250) {
      this.activeView.moveTo(0, -(int)super.delta >> 2, 0);
      this.activeView.moveForward(-(int)super.delta);
     }
    } else if(this.advanceCamera(this.activeView, (int)super.delta << 1)) {
     if(lapPending) {
      lapPending = false;
      countdownMs = 500;
      ++lapIndex;
      this.track.setCharacterVisible(focusIndex, true);
      if(lapIndex < opponentCount + 1) {
       for(int index = 0; index < opponentCount + 1; ++index) {
        if(this.racers[index].rank == lapIndex) {
         focusIndex = index;
         ((RacerBase)this.racers[index]).vehicle.center.moveTo(0, 0, 0);
         ((RacerBase)this.racers[index]).vehicle.center.update(false);
         this.moveCameraTo(this.activeView, ((RacerBase)this.racers[index]).vehicle.center.getPosition() + (((RacerBase)this.racers[index]).vehicle.center.getWidth() >> 2), ((RacerBase)this.racers[index]).vehicle.center.getDepth() + 500, ((RacerBase)this.racers[index]).vehicle.center.getHeight() + (((RacerBase)this.racers[index]).vehicle.center.getLength() >> 2));
         this.camera.target = ((RacerBase)this.racers[index]).vehicle.center;
         break;
        }
       }
      } else {
       countdownMs = 8000;
       this.finishCameraActive = true;
      }
     } else {
      countdownMs = (int)(countdownMs - super.delta);
      if(countdownMs <= 0) {
       lapPending = true;
      }
     }
    }
   }

   if((super.flags & 16L) != 0L) {
    if(this.paused) {
     return;
    }

    this.lightsTimer = (int)(this.lightsTimer - super.delta);
    // The rear camera rolls against the player's lean so the rear picture follows the boat's tilt.
    if(this.rearViewActive) {
     this.rearView.setRotationOffset(0, 2048, -((Boat)(this.playerVehicle)).lean);
    }

    // Sound 1 plays the first time racers[0] reports ready.
    if(!this.finished && this.racers[0].isReady()) {
     this.finished = true;
     Game.view.playSfx(1);
    }

    // Ranks refresh every 1000 ms, or on every frame once the player is within two checkpoints of
    // the end (modes 2 and 3 check the current lap's end instead). With 10 checkpoints per lap and
    // 2 laps, progress 19 gives 21 > 20.
    if(opponentCount > 0) {
     if(this.gameMode != 3 && this.gameMode != 2) {
      if(this.racers[0].getProgress() + 2 > this.racers[0].getCheckpointsPerLap() * lapCount) {
       rankTimer = 0;
      }
     } else if(this.racers[0].getProgress() + 2 > this.racers[0].getCheckpointsPerLap() * this.racers[0].lap) {
      rankTimer = 0;
     }

     if(rankTimer <= 0) {
      this.updateRanks();
      rankTimer = 1000;
     } else {
      rankTimer = (int)(rankTimer - super.delta);
     }

     // An opponent that is ready launches only while it is ranked behind the player.
     for(int index = 1; index < this.racers.length; ++index) {
      if(this.racers[index].isReady() && this.racers[index].rank > this.racers[0].rank) {
       this.racers[index].launch();
      }
     }
    }

    switch(this.gameMode) {
    case 2:
     // Elimination mode: eliminatedCount is counted again every frame, so the rank tests below
     // move up as racers drop out.
     int eliminatedCount = 0;
     for(int index = 0; index < opponentCount + 1; ++index) {
      if(this.racers[index].eliminated) {
       ++eliminatedCount;
      }

      if(this.racers[index].hasFinished && !this.anyRacerFinished) {
       this.anyRacerFinished = true;
      }
     }

     boolean eliminateNext = false;

     for(int index = 0; index < opponentCount + 1; ++index) {
      // The first racer found with hasFinished wins outright. Every other racer gets place and
      // rank 3 and is eliminated, and mainRacerAdvanced stops this from running twice.
      if(this.anyRacerFinished && !this.mainRacerAdvanced && this.racers[index].hasFinished) {
       this.mainRacerAdvanced = true;

       for(int other = 0; other < opponentCount + 1; ++other) {
        if(index != other) {
         this.racers[other].eliminated = true;
         this.racers[other].place = 3;
         this.racers[other].rank = 3;
        }
       }
      } else if(this.racers[index].lapCompleted) {
       this.racers[index].lapCompleted = false;
       // With four racers and none out, a lap completed by the rank-2 racer drops the rank-3
       // racer. Once one racer is out, a lap by the rank-1 racer drops the rank-2 racer, and so
       // on.
       if(this.racers[index].rank == 2 - eliminatedCount) {
        eliminateNext = true;
       }
      }
     }

     // The last racer still in the field drops out when the lap is completed.
     if(eliminateNext) {
      for(int index = 0; eliminateNext && index < opponentCount + 1; ++index) {
       if(this.racers[index].rank == 3 - eliminatedCount) {
        this.racers[index].eliminated = true;
        this.racers[index].place = 3;
        this.racers[index].rank = 3;
        ++eliminatedCount;
        eliminateNext = false;
       }
      }
     }
     break;
    case 4:
     // Mode 4 flips which checkpoint is marked each time the bonus period runs out, and then
     // starts the next period.
     bonusTimer = (int)(bonusTimer - super.delta);
     if(bonusTimer <= 0) {
      Game.alternateCheckpoint = !Game.alternateCheckpoint;
      bonusTimer = this.bonusTimeLimit;
     }
     break;
    default:
     break;
    }

    // Physics runs in fixed 50 ms steps, at most 7 per frame.
    int steps = Math.min(Math.max((int)(super.delta + this.stepRemainder) / 50, 0), 7);
    // With delta 130 and remainder 0 this gives two steps and 30 ms left over; the next delta of
    // 30 gives one step and 10 ms left. Time beyond seven steps stays in the remainder.
    this.stepRemainder = (int)(this.stepRemainder + (super.delta - steps * 50));
    // animFrame cycles from 0 to 10 and is passed to every racer's animate().
    ++this.animFrame;
    if(this.animFrame > 10) {
     this.animFrame = 0;
    }

    this.elapsedMs = (int)(this.elapsedMs + super.delta);

    for(int step = 0; step < steps; ++step) {
     if((this.inputFlags & Game.buttonD) != 0) {
      this.playerVehicle.steerLeft();
     }

     if((this.inputFlags & Game.buttonF) != 0) {
      this.playerVehicle.steerRight();
     }

     // Holding G or the brake button brakes and clears Racer.updating for that step. Otherwise
     // Racer.updating is set.
     if((this.inputFlags & Game.buttonG) == 0 && (this.inputFlags & Game.buttonBrake) == 0) {
      Racer.updating = true;
     } else {
      this.playerVehicle.brake();
      Racer.updating = false;
     }

     // Racers step only while active, but all of them animate.
     for(int index = 0; index < this.racers.length; ++index) {
      if(this.racers[index].active) {
       this.racers[index].step();
      }

      this.racers[index].animate(this.animFrame);
     }

     this.physicsWorld.tick(50L);
     this.camera.advance();
     this.sceneRoot.update(false);
     // While the player is active, recordKey stores one sample per racer at elapsedMs: matrix,
     // gear, throttle, steer, lean and rank, with gear and throttle 0 for opponents. Before the
     // launch, recordIdle takes the same data.
     if(this.racers[0].active) {
      this.rearViewActive = false;
      this.racers[0].step();
      this.physicsSolvers[0].recordKey(this.playerVehicle.model.getMatrix(this.matrix), this.elapsedMs, this.playerVehicle.model.getGear(), this.playerVehicle.model.throttle, ((Boat)(this.playerVehicle)).steer, ((Boat)(this.playerVehicle)).lean, this.racers[0].rank);

      for(int index = 1; index < this.physicsSolvers.length; ++index) {
       this.physicsSolvers[index].recordKey(this.opponents[index - 1].model.getMatrix(this.matrix), this.elapsedMs, 0, 0, ((Boat)(this.opponents[index - 1])).steer, ((Boat)(this.opponents[index - 1])).lean, this.racers[index].rank);
      }
     } else {
      this.physicsSolvers[0].recordIdle(this.playerVehicle.model.getMatrix(this.matrix), this.elapsedMs, this.playerVehicle.model.getGear(), this.playerVehicle.model.throttle, ((Boat)(this.playerVehicle)).steer, ((Boat)(this.playerVehicle)).lean, this.racers[0].rank);

      for(int index = 1; index < this.physicsSolvers.length; ++index) {
       this.physicsSolvers[index].recordIdle(this.opponents[index - 1].model.getMatrix(this.matrix), this.elapsedMs, 0, 0, ((Boat)(this.opponents[index - 1])).steer, ((Boat)(this.opponents[index - 1])).lean, this.racers[index].rank);
      }
     }
    }

    // The player's rudder is its speed as a fraction of its top speed.
    float rudder = this.playerVehicle.model.speed / this.playerVehicle.model.maxSpeed;
    this.playerVehicle.setRudder(rudder);

    for(int index = 0; index < opponentCount; ++index) {
     float opponentRudder;
     // Opponents above velocity 5 get 46 / velocity, so velocity 23 gives 2.0 and velocity 92
     // gives 0.5. Slower opponents get 0.1.
     if(this.opponents[index].model.velocity > 5.0F) {
      opponentRudder = 46.0F / this.opponents[index].model.velocity;
     } else {
      opponentRudder = 0.1F;
     }

     this.opponents[index].setRudder(opponentRudder);
    }

    // Only the checkpoint the player is heading for is updated.
    TrackLoader.checkPoints[this.racers[0].checkpoint].update((int)super.delta);
    // A change of the player's skill id plays sound 9, 10, 11 or 12 for ids 0 to 3. For ids 1 to
    // 3, sound 1 plays instead while the player reports ready.
    if(Game.soundOn && this.lastRank != ((Attacker)this.racers[0]).getSkillId()) {
     this.lastRank = ((Attacker)this.racers[0]).getSkillId();
     switch(this.lastRank) {
     case 0:
      Game.view.playSfx(9);
      break;
     case 1:
      if(((Attacker)this.racers[0]).isReady()) {
       Game.view.playSfx(1);
      } else {
       Game.view.playSfx(10);
      }
      break;
     case 2:
      if(((Attacker)this.racers[0]).isReady()) {
       Game.view.playSfx(1);
      } else {
       Game.view.playSfx(11);
      }
      break;
     case 3:
      if(((Attacker)this.racers[0]).isReady()) {
       Game.view.playSfx(1);
      } else {
       Game.view.playSfx(12);
      }
      break;
     default:
      break;
     }
    }

    for(int index = 0; index < opponentCount + 1; ++index) {
     if(!this.racers[index].active) {
      this.racers[index].idle((int)super.delta);
     }
    }

    this.track.tick((int)super.delta);
    if(Game.raceStarted && this.hud != null) {
     this.hud.updateTarget(this.activeView, this.hudPosition, 300, Game.screenWidth, Game.screenHeight);
    }

    if(this.racers[0].isBoosting()) {
     if(this.viewDistance < this.maxViewDistance) {
      // The distance grows by (max − 1000) × delta / 1024 per frame: with max 1190 and delta 64
      // that is 11 units. It is clamped at max, and it decays at the same rate back to 1000.
      this.viewDistance += (this.maxViewDistance - 1000) * (int)super.delta >> 10;
      if(this.viewDistance > this.maxViewDistance) {
       this.viewDistance = this.maxViewDistance;
      }

      this.frontView.setDistance(this.viewDistance);
     }
    } else if(this.viewDistance > 1000) {
     this.viewDistance -= (this.maxViewDistance - 1000) * (int)super.delta >> 10;
     if(this.viewDistance < 1000) {
      this.viewDistance = 1000;
     }

     this.frontView.setDistance(this.viewDistance);
    }

    // The end of the race is judged only outside playback, while the player is active and before
    // the results state.
    if(!replayPlayback && this.racers[0].active && (super.flags & 32L) == 0L) {
     for(int index = 0; index < this.racers.length; ++index) {
      if(this.racers[index].crashed) {
       this.racers[index].place = 3;
      }
     }

     switch(this.gameMode) {
     case 1:
     case 4:
      if(this.racers[0].hasFinished) {
       this.racers[0].place = this.racers[0].rank;
       this.setState(32L, 16L);
      } else if(this.racers[0].crashed) {
       // After a crash the player gets place 3 and a 3500 ms countdown, during which paint() shows
       // the disqualified banner, then the results state (32).
       if(!this.countdownStarted) {
        this.racers[0].place = 3;
        this.countdown = 3500;
        this.countdownStarted = true;
       } else if(this.countdown > 0) {
        this.countdown = (int)(this.countdown - super.delta);
       } else {
        this.racers[0].place = 3;
        this.setState(32L, 16L);
        this.countdownStarted = false;
       }
      }
      break;
     case 2:
      // When the player wins, every racer that is out, crashed or ranked below first gets place 3
      // and is eliminated, and the player takes place 0.
      if(!this.racers[0].eliminated && !this.racers[0].crashed) {
       if(this.racers[0].hasFinished) {
        for(int index = 0; index < this.racers.length; ++index) {
         if(this.racers[index].eliminated || this.racers[index].crashed || this.racers[index].rank > 0) {
          this.racers[index].place = 3;
          this.racers[index].eliminated = true;
         }
        }

        this.racers[0].place = 0;
        this.setState(32L, 16L);
       }
      } else if(!this.countdownStarted) {
       this.countdown = 3500;
       this.countdownStarted = true;
      } else if(this.countdown > 0) {
       this.countdown = (int)(this.countdown - super.delta);
      } else {
       this.racers[0].place = 3;
       this.countdownStarted = false;

       for(int index = 0; index < this.racers.length; ++index) {
        if(this.racers[index].eliminated || this.racers[index].crashed || this.racers[index].rank > 0) {
         this.racers[index].place = 3;
         this.racers[index].eliminated = true;
        }
       }

       this.setState(32L, 16L);
      }
      break;
     // For each opponent that is not crashed and not finished, with laps left, fillLap writes its
     // current rank into every remaining lap before finishRace. There is no break, so mode 3 runs
     // on into the default placement.
     case 3:
      for(int index = 1; index < this.racers.length; ++index) {
       if(this.racers[index].crashed) {
        this.racers[index].place = 3;
       } else if(!this.racers[index].hasFinished && this.racers[index].lap - 1 < lapCount) {
        for(int lap = this.racers[index].lap - 1; lap < lapCount; ++lap) {
         this.racers[index].fillLap(lap, this.racers[index].rank);
        }

        this.racers[index].finishRace();
       }
      }
     default:
      // Opponents take their current rank as their place, or 3 if they crashed.
      for(int index = 1; index < this.racers.length; ++index) {
       if(this.racers[index].crashed) {
        this.racers[index].place = 3;
       } else {
        this.racers[index].place = this.racers[index].rank;
       }
      }

      if(this.racers[0].hasFinished) {
       this.racers[0].place = this.racers[0].rank;
       this.setState(32L, 16L);
      } else if(this.racers[0].crashed) {
       if(!this.countdownStarted) {
        this.countdown = 3500;
        this.countdownStarted = true;
       } else if(this.countdown > 0) {
        this.countdown = (int)(this.countdown - super.delta);
       } else {
        this.racers[0].place = 3;
        this.countdownStarted = false;
        this.setState(32L, 16L);
       }
      }
      break;
     }

     // The music follows the player's place: track 3 for first, 5 for place 3, 4 otherwise.
     if(this.racers[0].place == 0) {
      Game.view.playMusic(3, 1);
     } else if(this.racers[0].place == 3) {
      Game.view.playMusic(5, 1);
     } else {
      Game.view.playMusic(4, 1);
     }
    }
   }

   // Results state: the race keeps simulating behind the results with one fixed 50 ms physics tick
   // per call, whatever the delta.
   if((super.flags & 32L) != 0L) {
    for(int index = 0; index < this.racers.length; ++index) {
     if(this.racers[index].active) {
      this.racers[index].step();
     }

     this.racers[index].animate(this.animFrame);
    }

    this.physicsWorld.tick(50L);
    this.sceneRoot.update(false);
    if(this.introTimer > 0) {
     this.introTimer = (int)(this.introTimer - super.delta);
    } else {
     this.introDone = true;
    }

    // The results camera glides at a quarter of delta, slower than the flyby's double rate.
    this.advanceCamera(this.activeView, (int)super.delta >> 2);
    if(this.viewDistance > 1000) {
     // With delta 64 the front camera pulls in by 280 × 64 / 1024 = 17 units per frame, down to
     // 1000.
     this.viewDistance -= 280 * (int)super.delta >> 10;
     if(this.viewDistance < 1000) {
      this.viewDistance = 1000;
     }

     this.frontView.setDistance(this.viewDistance);
    }

    float rudder = this.playerVehicle.model.speed / this.playerVehicle.model.maxSpeed;
    this.playerVehicle.setRudder(rudder);

    for(int index = 0; index < opponentCount; ++index) {
     this.opponents[index].setRudder(1.0F);
    }

    if(Game.raceStarted && this.hud != null) {
     this.hud.updateTarget(this.activeView, this.hudPosition, 300, Game.screenWidth, Game.screenHeight);
    }
   }

   if((super.flags & 1024L) != 0L) {
    if(!this.inReplay) {
     this.cameraOrbiting = false;
     this.matrix = this.physicsSolvers[0].getRotation(this.matrix, this.physicsTime);
     // getRotation fills matrix with the sample at physicsTime, and a value of -10000 in element
     // 10 leaves the body untouched. For setTransform, elements 0–8 are scaled by 4096 as
     // fixed-point 1.0, elements 9–11 are passed unscaled, and the entries taken from elements 1,
     // 4, 7, 10 and 2, 5, 8, 11 are negated.
     if(this.matrix[10] != -10000.0F) {
      ((Boat)(this.playerVehicle)).body.transform.setTransform((int)(this.matrix[0] * 4096.0F), (int)(this.matrix[3] * 4096.0F), (int)(this.matrix[6] * 4096.0F), (int)this.matrix[9], -((int)(this.matrix[1] * 4096.0F)), -((int)(this.matrix[4] * 4096.0F)), -((int)(this.matrix[7] * 4096.0F)), -((int)this.matrix[10]), -((int)(this.matrix[2] * 4096.0F)), -((int)(this.matrix[5] * 4096.0F)), -((int)(this.matrix[8] * 4096.0F)), -((int)this.matrix[11]));
      ((Boat)(this.playerVehicle)).body.moveTo(0, 0, 0);
      ((Boat)(this.playerVehicle)).body.update(false);
      this.cameraPoint = ((Boat)(this.playerVehicle)).body.getPositionInto(this.cameraPoint);
      // The trackside camera is picked from the player's replayed x and z, and it becomes both the
      // active view and the rendering camera.
      this.activeView = TrackLoader.cameraAt(this.cameraPoint.x, this.cameraPoint.z);
      Game.model.setCamera(this.activeView);
     }

     // The sign of the player's track interval, read before the opponents are replayed, decides
     // whether the player's rudder is 1 or 0.
     float interval = this.physicsSolvers[0].getInterval();

     for(int index = 1; index < this.physicsSolvers.length; ++index) {
      this.matrix = this.physicsSolvers[index].getRotation(this.matrix, this.physicsTime);
      if(this.matrix[10] != -10000.0F) {
       ((Boat)(this.opponents[index - 1])).body.transform.setTransform((int)(this.matrix[0] * 4096.0F), (int)(this.matrix[3] * 4096.0F), (int)(this.matrix[6] * 4096.0F), (int)this.matrix[9], -((int)(this.matrix[1] * 4096.0F)), -((int)(this.matrix[4] * 4096.0F)), -((int)(this.matrix[7] * 4096.0F)), -((int)this.matrix[10]), -((int)(this.matrix[2] * 4096.0F)), -((int)(this.matrix[5] * 4096.0F)), -((int)(this.matrix[8] * 4096.0F)), -((int)this.matrix[11]));
       ((Boat)(this.opponents[index - 1])).body.moveTo(0, 0, 0);
       ((Boat)(this.opponents[index - 1])).body.update(false);
      }
     }

     // Playback time runs on by delta. Once it passes super.accumulated, it wraps to 0 and every
     // track is reset, so the replay loops.
     this.physicsTime += super.delta;
     if(this.physicsTime > super.accumulated) {
      this.physicsTime = 0L;

      for(int index = 0; index < this.physicsSolvers.length; ++index) {
       this.physicsSolvers[index].reset();
      }
     }

     this.playerVehicle.setSpeed(50);
     if(interval > 0.0F) {
      this.playerVehicle.setRudder(1.0F);
     } else {
      this.playerVehicle.setRudder(0.0F);
     }

     for(int index = 0; index < opponentCount; ++index) {
      this.opponents[index].setRudder(1.0F);
     }

     // A track's frameCount and frameIndex become new targets for smoothX and smoothY only when
     // they change. Both then move by 3 × delta per call and feed the boat's steer and lean.
     int frameCount = this.physicsSolvers[0].frameCount;
     if(this.lastFrameA[0] != frameCount) {
      this.lastFrameA[0] = frameCount;
      this.smoothX[0].setRange(this.smoothX[0].value, frameCount);
     }

     int frameIndex;
     if((frameIndex = this.physicsSolvers[0].frameIndex) != this.lastFrameB[0]) {
      this.lastFrameB[0] = frameIndex;
      this.smoothY[0].setRange(this.smoothY[0].value, frameIndex);
     }

     this.smoothX[0].advance((int)super.delta * 3);
     this.smoothY[0].advance((int)super.delta * 3);
     ((Boat)(this.playerVehicle)).steer = this.smoothX[0].value;
     ((Boat)(this.playerVehicle)).lean = this.smoothY[0].value;

     for(int index = 0; index < this.physicsSolvers.length - 1; ++index) {
      int opponentFrameCount = this.physicsSolvers[index + 1].frameCount;
      if(this.lastFrameA[index + 1] != opponentFrameCount) {
       this.lastFrameA[index + 1] = opponentFrameCount;
       this.smoothX[index + 1].setRange(this.smoothX[index + 1].value, opponentFrameCount);
      }

      int opponentFrameIndex = this.physicsSolvers[index + 1].frameIndex;
      if(this.lastFrameB[index + 1] != opponentFrameIndex) {
       this.lastFrameB[index + 1] = opponentFrameIndex;
       this.smoothY[index + 1].setRange(this.smoothY[index + 1].value, opponentFrameIndex);
      }

      this.smoothX[index + 1].advance((int)super.delta * 3);
      this.smoothY[index + 1].advance((int)super.delta * 3);
      ((Boat)(this.opponents[index])).steer = this.smoothX[index + 1].value;
      ((Boat)(this.opponents[index])).lean = this.smoothY[index + 1].value;
     }
    } else {
     // Free-camera replay: the chase camera moves toward its target at delta, or at half delta
     // once it has reached it, and stays still while the user is turning it.
     this.activeView = this.frontView;
     if(!this.cameraRotating) {
      if(this.cameraOrbiting) {
       this.cameraOrbiting |= this.camera.moveToward((int)super.delta >> 1);
      } else {
       this.cameraOrbiting |= this.camera.moveToward((int)super.delta);
      }
     } else {
      this.cameraOrbiting = false;
     }

     Game.model.setCamera(this.frontView);
    }

    // D and F turn the free camera by delta per frame and set cameraRotating, which stops the
    // follow motion.
    if(this.inReplay && (this.inputFlags & Game.buttonD) != 0) {
     this.frontView.turn(-(int)super.delta);
     this.cameraRotating = true;
    } else if(this.inReplay && (this.inputFlags & Game.buttonF) != 0) {
     this.frontView.turn((int)super.delta);
     this.cameraRotating = true;
    } else {
     this.cameraRotating = false;
    }

    if(Game.raceStarted && this.hud != null) {
     this.hud.updateTarget(this.activeView, this.hudPosition, 300, Game.screenWidth, Game.screenHeight);
    }
   }

  } catch (Exception exception) {
   Exception caught = exception;
   exception.printStackTrace();
  }
 }

 /**
  * Builds the result order for modes 1 and 4. Slot 0 holds the player's place and slots 1 onward
  * hold one value each for the grid opponents.
  */
 private int[] buildLaneOrder() {
  int[] order;
  (order = new int[gridOrder.length + 1])[0] = this.racers[0].place;
  int lastLocalSlot = 1;
  int localCount = 0;

  for(int index = 0; index < gridOrder.length; ++index) {
   // lastLocalSlot ends as one more than the last grid index whose id is below 4, and localCount
   // counts those ids.
   if(gridOrder[index] < 4) {
    lastLocalSlot = index + 1;
    ++localCount;
   }
  }

  // With more than one such id, the slots are filled with random draws from 0 to length − 1, and
  // slot moves on only past draws that differ from the others. After 15 attempts the fixed pattern
  // below is used instead.
  if(localCount > 1) {
   int slot = 1;

   int attempts;
   for(attempts = 0; slot < order.length && attempts < 15; ++attempts) {
    order[slot] = Game.random.nextInt(order.length);
    int unique = 1;

    for(int other = 0; slot < order.length && other < order.length; ++other) {
     if(slot != other) {
      unique &= order[slot] != order[other]?1:0;
     }

     if(unique != 0) {
      ++slot;
     }
    }
   }

   if(attempts >= 15) {
    for(int index = 1; index < order.length; ++index) {
     // Fixed pattern: slot i takes i, except the slot whose index equals order[0], which takes i −
     // 1.
     order[index] = order[0] == index?index - 1:index;
    }
   }
  } else {
   for(int index = 1; index < order.length; ++index) {
    order[index] = order[0] == index?index - 1:index;
   }

   // The value 1 when the player's place is 0, or the value 0 otherwise, is swapped into
   // lastLocalSlot.
   if(order[0] == 0) {
    for(int index = 1; index < order.length; ++index) {
     if(order[index] == 1 && index != lastLocalSlot) {
      int swap = order[lastLocalSlot];
      order[lastLocalSlot] = order[index];
      order[index] = swap;
     }
    }
   } else {
    for(int index = 1; index < order.length; ++index) {
     if(order[index] == 0 && index != lastLocalSlot) {
      int swap = order[lastLocalSlot];
      order[lastLocalSlot] = order[index];
      order[index] = swap;
     }
    }
   }
  }

  return order;
 }

 /**
  * Draws the 2D overlay for each state bit that is set. While a fade runs, nothing else is drawn.
  */
 public final void paint() {
  if(this.menuOpen) {
   // When the fade ends, an exit request switches to sprites[3]; otherwise drawing resumes from
   // the next call.
   if(Hud.updateFade()) {
    if(this.exitRequested) {
     Game.level.setScreen(Game.sprites[3]);
     return;
    }

    this.menuOpen = false;
   }

  } else {
   if((super.flags & 4L) != 0L) {
    if(this.paused) {
     this.pauseMenu.paint();
     return;
    }

    TextDrawer.setFont((byte)0);
    int[] prizes;
    // A prize panel appears only when the level's first prize is non-zero.
    if((prizes = this.levelInfo.xCoords)[0] != 0) {
     int textX = (Game.screenWidth >> 1) - (TextDrawer.measureText(prizes[0] + "$") >> 1);
     int textY = 5 + 3 * TextDrawer.getCurrentFontHeight();
     int panelX = textX - 3 * Hud.iconWidth;
     int panelY = textY - TextDrawer.getCurrentFontHeight();
     Hud.drawPatternBackground();
     Hud.drawPanel(panelX, panelY - TextDrawer.getCurrentFontHeight() / 2, Game.screenWidth - 2 * panelX, 5 * TextDrawer.getCurrentFontHeight());
     TextDrawer.setFont((byte)1);
     TextDrawer.drawText(Language.getString(293), Game.screenWidth >> 1, textY - TextDrawer.getCurrentFontHeight() - TextDrawer.getCurrentFontHeight() / 2, 24);
     Game.graphics.setColor(-16759960);
     Game.graphics.drawLine(panelX + 10, textY - 5, Game.screenWidth - (panelX + 10), textY - 5);
     TextDrawer.setFont((byte)0);
     Entity entry;
     // A player entry takes its best place from the Dice's lastRoll, any other entry from the
     // GraphNode's linkB, and -1 means none.
     int bestPlace = (entry = Game.vehicle.raceSetup.getEntry()).isPlayer()?((Dice)entry).lastRoll:((GraphNode)entry).linkB;

     for(int index = 0; index < prizes.length; ++index) {
      // Each row shows a prize minus the prize already won. With prizes 300, 200, 100 and best
      // place 1, the differences are 100, 0 and −100 before MathUtil.clamp is applied with 0.
      int amount = MathUtil.clamp(0, prizes[index] - (bestPlace == -1?0:prizes[bestPlace]));
      Hud.drawMedalGlow(index, textX - Hud.iconWidth - 3, textY + index * TextDrawer.getCurrentFontHeight(), 0);
      TextDrawer.drawTextAt(amount + " $", textX, textY + index * TextDrawer.getCurrentFontHeight());
     }
    }

    // The title is the string numbered 76 plus the game mode.
    TextDrawer.drawText(Language.getString(76 + this.gameMode), Game.screenWidth >> 1, 8, 8);
    if(this.messageBox == null && Hud.isBlinkDue()) {
     TextDrawer.drawText(Language.getString(263), Game.screenWidth >> 1, Game.screenHeight - ImageLoader.scaleY(30), 8);
    }

    // A message box is dropped once its update reports it done.
    if(this.messageBox != null && this.messageBox.update((int)super.delta)) {
     this.messageBox = null;
    }

    // Anchor 40 is bottom-right in MIDP, so the icon sits 3 pixels in from the screen corner.
    Game.graphics.drawImage(this.pauseIcon, Game.screenWidth - 3, Game.screenHeight - 3, 40);
   }

   if((super.flags & 64L) != 0L) {
    if(this.paused) {
     this.pauseMenu.paint();
     return;
    }

    TextDrawer.setFont((byte)0);
    int offset = 0;
    boolean onScreen;
    // During the flyby, the focused racer's character and name are drawn above its on-screen
    // point. They are skipped during the orbit.
    if(focusIndex >= 0 && focusIndex < this.racers.length && !this.finishCameraActive && (onScreen = this.frontView.isOnScreen(((RacerBase)this.racers[focusIndex]).vehicle.center.getPositionInto(this.focusPoint)))) {
     this.track.drawCharacter(focusIndex, this.focusPoint.x, this.focusPoint.y - this.track.getCharacterHeight());
     TextDrawer.drawText(Language.getName(((RacerBase)this.racers[focusIndex]).displayId), this.focusPoint.x, this.focusPoint.y - this.track.getCharacterHeight() + (TextDrawer.getFontBaseline(0) * 3 >> 1) + 5, 12);
    }

    this.track.paintCharacters();
    Game.graphics.drawImage(this.pauseIcon, Game.screenWidth - 3, Game.screenHeight - 3, 40);
   }

   if((super.flags & 8L) != 0L) {
    if(this.paused) {
     this.pauseMenu.paint();
     return;
    }

    this.track.drawBanner();
    // Anchor 3 centres the images, which are placed twice the base image's height above the screen
    // centre.
    Game.graphics.drawImage(this.lightsBase, Game.screenWidth >> 1, (Game.screenHeight >> 1) - (this.lightsBase.getHeight() << 1), 3);
    if(this.lightsTimer <= 2000) {
     if(this.lightsTimer > 1000) {
      Game.graphics.drawImage(this.lights[0], Game.screenWidth >> 1, (Game.screenHeight >> 1) - (this.lightsBase.getHeight() << 1), 3);
      if(!this.lightPlayed[0]) {
       Game.view.playSfx(3);
       this.lightPlayed[0] = true;
      }
     } else if(this.lightsTimer > 0) {
      Game.graphics.drawImage(this.lights[1], Game.screenWidth >> 1, (Game.screenHeight >> 1) - (this.lightsBase.getHeight() << 1), 3);
      if(!this.lightPlayed[1]) {
       Game.view.playSfx(3);
       this.lightPlayed[1] = true;
      }
     }
    }

    this.track.paintCharacters();
    Game.graphics.drawImage(this.pauseIcon, Game.screenWidth - 3, Game.screenHeight - 3, 40);
   }

   if((super.flags & 16L) != 0L) {
    if(this.paused) {
     this.pauseMenu.paint();
     return;
    }

    Game.graphics.drawImage(this.pauseIcon, Game.screenWidth - 3, Game.screenHeight - 3, 40);
    // The green light stays up while lightsTimer is at or above 0, which is the first 800 ms of
    // racing.
    if(this.lightsTimer >= 0) {
     Game.graphics.drawImage(this.lightsBase, Game.screenWidth >> 1, (Game.screenHeight >> 1) - (this.lightsBase.getHeight() << 1), 3);
     Game.graphics.drawImage(this.lights[2], Game.screenWidth >> 1, (Game.screenHeight >> 1) - (this.lightsBase.getHeight() << 1), 3);
     if(!this.lightPlayed[2]) {
      Game.view.playSfx(4);
      this.lightPlayed[2] = true;
     }
    }

    this.track.drawBanner();
    // The disqualified banner shows only while the crash countdown is running.
    if((this.racers[0].crashed || this.racers[0].eliminated) && this.countdown > 0) {
     this.track.drawDisqualified();
    }

    switch(this.gameMode) {
    case 4:
     this.bonusPoint.copyFrom(TrackLoader.checkPoints[this.racers[0].checkpoint + this.focusOffset].position);
     if(this.rearViewActive && this.rearView.isOnScreen(this.bonusPoint)) {
      // Bonus seconds are shown as (bonusTimer + 1000) / 1000, so 3900 ms shows 4 and 100 ms shows
      // 1.
      TextDrawer.drawTextWithFont((new StringBuffer()).append("").append((bonusTimer + 1000) / 1000).toString(), this.bonusPoint.x, this.bonusPoint.y - 20, (byte)0, 12);
      break;
     }

     if(this.activeView.isOnScreen(this.bonusPoint)) {
      TextDrawer.drawTextWithFont((new StringBuffer()).append("").append((bonusTimer + 1000) / 1000).toString(), this.bonusPoint.x, this.bonusPoint.y - 20, (byte)0, 12);
     }
     break;
    default:
     break;
    }
   }

   if((super.flags & 1024L) != 0L) {
    if(this.inReplay) {
     Hud.drawBottomLabelsWithIcon(Language.getString(42), Language.getString(21), true);
    } else {
     Hud.drawBottomLabels(Language.getString(42), Language.getString(20));
    }

    this.blinkTimer = (int)(this.blinkTimer + super.delta);
    // The replay icon is shown from 1250 to 2500 ms of each 2500 ms cycle.
    if(this.blinkTimer > 1250) {
     Game.graphics.drawImage(this.replayIcon, Game.screenWidth - this.replayIcon.getWidth() - 5, 5, 0);
     if(this.blinkTimer > 2500) {
      this.blinkTimer = 0;
     }
    }
   }

   // Results are painted only after the intro has ended.
   if((super.flags & 32L) != 0L && this.introDone) {
    this.track.paintResults((int)super.delta);
    Hud.drawBottomLabels(Language.getString(42), Language.getString(259));
   }

   if(Game.raceStarted && this.hud != null) {
    this.hud.draw(this.activeView, Game.screenWidth, Game.screenHeight);
   }

   if(replayPlayback) {
    // The playback overlay also refreshes replayPaused, which handleInput and finish() read.
    this.replayPaused = this.replayRecorder.drawOverlay();
    Game.graphics.drawImage(this.pauseIcon, Game.screenWidth - 3, Game.screenHeight - 3, 40);
   }

  }
 }

 /**
  * Orders two racers by these tests, each used only when the ones before it tie: finished first,
  * then not crashed, then not eliminated, then the lower race time when both finished, then the
  * higher lap, then more progress, then less distance to the next checkpoint. Equal racers return
  * false both ways.
  */
 private static boolean racerAhead(RacerBase first, RacerBase second) {
  if(first.hasFinished && !second.hasFinished) {
   return true;
  } else if(!first.hasFinished && second.hasFinished) {
   return false;
  } else if(!first.crashed && second.crashed) {
   return true;
  } else if(first.crashed && !second.crashed) {
   return false;
  } else if(!first.eliminated && second.eliminated) {
   return true;
  } else if(first.eliminated && !second.eliminated) {
   return false;
  } else if(first.hasFinished && second.hasFinished) {
   if(first.raceTime < second.raceTime) {
    return true;
   } else {
    return false;
   }
  } else if(first.lap > second.lap) {
   return true;
  } else if(first.lap < second.lap) {
   return false;
  } else if(first.getProgress() > second.getProgress()) {
   return true;
  } else if(first.getProgress() < second.getProgress()) {
   return false;
  } else if(first.getDistanceToNext() < second.getDistanceToNext()) {
   return true;
  } else {
   return false;
  }
 }

 /**
  * Saves each rank as previousRank, then rebuilds it from 0 by calling rankDown once for each
  * other racer that racerAhead puts in front. Racers that tie get the same rank.
  */
 private void updateRanks() {
  for(int index = 0; index < this.racers.length; ++index) {
   this.racers[index].previousRank = this.racers[index].rank;
   this.racers[index].rank = 0;
  }

  for(int index = 0; index < this.racers.length; ++index) {
   this.racers[index].rank = 0;

   for(int other = 0; other < this.racers.length; ++other) {
    if(index != other && racerAhead(this.racers[other], this.racers[index])) {
     this.racers[index].rankDown();
    }
   }
  }

 }

 /**
  * Draws the 3D frame unless a fade is running: a background colour by theme, the stage, the
  * track, checkpoints, boats, HUD and replay marks.
  */
 public final void hide() {
  if(!this.menuOpen) {
   switch(Game.vehicle.raceSetup.getEntry().theme) {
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

   Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
   Game.stage.render(Game.graphics);
   if(TrackLoader.skybox != null) {
    Game.model.addNode(TrackLoader.skybox);
   }

   // The track is rendered around the replay camera point in state 1024 and around the player's
   // position otherwise.
   if((super.flags & 1024L) != 0L) {
    TrackLoader.render(this.activeView, Game.model, this.cameraPoint, this.inReplay);
   } else {
    TrackLoader.render(this.activeView, Game.model, this.racers[0].position, this.paused);
   }

   // The next checkpoint is drawn only while racing or during the lights.
   if((super.flags & 16L) != 0L || (super.flags & 8L) != 0L) {
    switch(this.gameMode) {
    case 4:
     this.focusOffset = 0;
     // Mode 4 marks a checkpoint ahead. With offset 5 and checkpoint 3 it marks 8; if 8 is passed
     // it marks 9; if that runs past the last index, the offset falls back by 5.
     if(Game.alternateCheckpoint && this.racers[0].checkpoint + Game.checkpointOffset < TrackLoader.checkPoints.length) {
      this.focusOffset = Game.checkpointOffset;
     }

     if(TrackLoader.checkPoints[this.racers[0].checkpoint + this.focusOffset].passed) {
      ++this.focusOffset;
      if(this.racers[0].checkpoint + this.focusOffset > TrackLoader.checkPoints.length - 1) {
       this.focusOffset -= Game.checkpointOffset;
      }
     }

     TrackLoader.checkPoints[this.racers[0].checkpoint + this.focusOffset].draw(Game.model);
     break;
    default:
     TrackLoader.checkPoints[this.racers[0].checkpoint].draw(Game.model);
     break;
    }
   }

   for(int index = 0; index < opponentCount; ++index) {
    this.opponents[index].render(Game.model);
   }

   this.playerVehicle.render(Game.model);
   // The HUD is hidden while the rear camera is in use.
   if(Game.raceStarted && !this.rearViewActive) {
    this.hud.render(Game.model);
   }

   if(replayPlayback) {
    this.replayRecorder.draw();
   }

   // super.accumulated is passed to setRefresh, and then the stage's overlay is drawn over the
   // scene.
   Game.model.setRefresh(super.accumulated);
   Game.stage.renderOverlay(Game.graphics);
  }
 }
}
