/*
 * Holds program-wide static state: sound tables, option and pause flags, key codes, screen size
 * and layout, the graphics context and references to shared components. setScreenMode changes the
 * layout: it remaps direction, fire, select, pause and menu keys, picks the interface image
 * folder, and sets screen size and alignment mode. It then calls initResources and
 * Assets.loadImages in that order, because both read the alignment mode and interface path set
 * just before. quitGame stops sound, if a sound manager exists, before ending the MIDlet.
 */
package unnamed;

import Main.AppRoot;
import Main.MainCanvas;
import Main.MainMIDlet;

public final class Game
{
  
  public static final int[] volumes = new int[]{40,70,100};
  
  public static final String[] musicPaths = new String[]{
        "/data/sound/rr_chill.mid",
        "/data/sound/rr_menu.mid", 
        "/data/sound/rr_ingame.mid",
        "/data/sound/rr_fin1.mid",
        "/data/sound/rr_fin2.mid",
        "/data/sound/rr_fin3.mid"
    };
    
  public static final byte[] channelIds = new byte[]{5,6,7,8};
  
  /**
   * Paths carry no file extension. sfxVolumes and sfxPitches are matched to these paths by index,
   * and all three arrays hold 13 entries.
   */
  public static final String[] sfxPaths = new String[]{
        "/data/sound/wav/fx_boost",
        "/data/sound/wav/fx_boostch",
        "/data/sound/wav/fx_mount",

        "/data/sound/wav/fx_start_s",
        "/data/sound/wav/fx_start_l",

        "/data/sound/wav/ch_ami",
        "/data/sound/wav/ch_kor",
        "/data/sound/wav/ch_irl",
        "/data/sound/wav/ch_swe",
        
        "/data/sound/wav/fx_missed",
        "/data/sound/wav/fx_perfect1",
        "/data/sound/wav/fx_perfect2",
        "/data/sound/wav/fx_perfect3",
    }; 
  
  /**
   * Per-effect volume, with the same index as sfxPaths.
   */
  public static final int[] sfxVolumes = new int[]{
      100, 
      60, 
      100,
      
      40,
      40,
      
      70, 
      60, 
      70,
      70,
      
      100, 
      90, 
      90,
      90,
    }; 
  
  /**
   * Per-effect pitch, with the same index as sfxPaths. Unlike the other sound tables, this array
   * reference is not final.
   */
  public static byte[] sfxPitches = new byte[]{
      95, 
      90, 
      100,
      95,
      100,
      
      100,
      100,
      100,
      100,
      
      100,
      95,
      96,
      97,
    };  
  
  public static boolean running = false;
  public static boolean isLoading = false;
  public static boolean isDebug = false;
  public static boolean soundOff = false;
  public static int volume = 70;

  public static boolean soundOn = true;
  public static boolean vibrateEnabled = true;
  public static boolean isVisible = true;
  public static boolean isFullScreen = false;

  /**
   * The cast makes the starting value -1.
   */
  public static byte midiIndex = (byte) 0xFFFFFFFF;
  public static boolean isTouchEnabled = true;

  /**
   * Starts at -1 until setScreenMode sets 0xF00F0, 0xF00F00 or 61455.
   */
  public static int screenType = 0xFFFFFFFF;

  public static boolean isPlaying = false;

  // === KEY BINDINGS ===
  public static int keyFire   = 4096;        // Fire/Action
  /**
   * These starting values match setScreenMode's default branch. keyFire, keyStart, keyBack,
   * keyHelp, keyOk and keyCancel are never remapped there.
   */
  public static int keyLeft   = 8192;        // Left
  public static int keyUp     = 32768;         // Up
  public static int keyRight  = 16384;       // Right
  public static int keyDown   = 65536;       // Down

  public static int keyStart  = 1;
  public static int keySelect = 4096;

  public static int keyBack   = 1024;   // Back
  public static int keyPause  = 524288;
  public static int keyMenu   = 1048576;

  public static int keyHelp   = 131072;
  public static int keyOk     = 262144;
  /**
   * keyCancel has the same code as keyStart, so a test for one also matches the other.
   */
  public static int keyCancel = 1;
  public static int keyBrake = 2048;

  public static Localization localization;
  public static int language;

  public static javax.microedition.lcdui.Graphics graphics;
  public static int screenWidth;   // Screen width in pixels
  public static int screenHeight;  // Screen height in pixels

  public static SoundManager sound;
  public static javax.microedition.lcdui.Display display;
  public static MainMIDlet midlet;
  public static java.util.Random random;
  public static MainCanvas canvas;

  public static Renderer3D renderer3D;
  public static SceneUpdater renderContext;
  public static boolean isReady;
  public static int frameCount;
  public static boolean isReady2 = false;

  public static InputHandler inputHandler;

  public static TimedInput[] screens;
  
  public static int lineSpacing = 2;

  public static Battler scoreboard;

  public static boolean flagA;
  public static boolean flagB;
  public static boolean flagC;
  public static boolean flagD;
  public static boolean flagE;
  public static boolean flagF;
  public static boolean flagG;
  public static boolean[] levelsCleared = new boolean[6];
  public static boolean flagH;
  public static boolean flagI = false;

  // TileGrid draws the cells within difficulty of the camera's cell (the far plane, 8192, is two
  // cells); soundsLoaded is set when the loaded map has reflection ("ref") sets.
  public static int difficulty = 2;
  public static boolean soundsLoaded;
  // Options saved by SaveStore besides the ones above.
  public static boolean optionsSaved;
  public static boolean optionsLoaded;
  public static boolean sfxOn = true;
  public static boolean tiltEnabled;
  public static boolean sensorEnabled;
  public static boolean minimapEnabled;
  public static boolean modelsDirty;
  public static boolean pendingSwitch = true;
  public static boolean introShown;
  public static boolean debugKeys;
  public static boolean extended;

  public static boolean sensorsAvailable;
  public static boolean shakeDetected;
  public static boolean gameReady;
  public static boolean titleReady;
  public static boolean musicFailed;
  public static boolean altLane;
  public static int finishIndex;


  /**
   * Initialize text windows and the number font for the current layout,
   * and set the bar height and font size.
   */
  public static void initResources()
  {
    TextWindows.clearAll();
    
    // All existing text windows are cleared first, so calling this again after a layout change
    // does not stack windows.
    TextWindows.addWindow("/data/lang_se/zs_en/zs_en.png", (byte) 1, 32, 32);
    
    DigitFont.load((new StringBuffer())
               .append(AppRoot.interfacePath).append("font_num.png").toString(), Game.graphics);

    DigitFont.setSpacing((int) -2);

    // This branches on the alignment mode, so setScreenMode must set it first. The 61455 layout
    // gets bar height 15 and font size 12; the other two get 12 and 9.
    if(AlignedDraw.getAlignMode() != 61455)
    {
      TextWindows.scrollWindow(5);
      DigitFont.setOffsetY((byte) 1);
      Assets.barHeight = 12;
      Assets.fontSize = 9;
    }else
    {
      TextWindows.setSelection(-1);
      TextWindows.setSelection(1);
      TextWindows.setSelection(1);
      DigitFont.setOffsetY((byte) 3);
      
      Assets.barHeight = 15;
      Assets.fontSize = 12;
    }

  }

  /**
   * Stop the sound manager, if any, and quit the MIDlet.
   */
  public static void exitGame()
  {
    // The sound manager may not exist yet, so it is only stopped when set.
    if(sound != null)
    {
      sound.stopAll();
    }
    midlet.quit();
  }

  /**
   * Set the screen layout globally: key codes, interface folder,
   * screen size and alignment mode, then reload text resources and images.
   * @param resolution Layout id (0xF00F0, 0xF00F00, anything else selects 0xF00F)
   */
  public static void setScreenMode(int resolution)
  {
    // Each branch remaps the direction, fire, select, pause and menu keys for its layout; the
    // default branch restores the starting values.
    switch(resolution)
    {
    case 0xF00F0:
      keyLeft = 65536;
      keyUp = 8192;
      keyRight = 32768;
      keyDown = 16384;

      keySelect = 4096;
      keyPause = 1048576;
      keyMenu = 524288;

      AppRoot.interfacePath = "/data/interface/res220x176/";
      
      // Both 0xF00F0 and 0xF00F00 swap AlignedDraw's width and height and share the 220x176
      // interface folder.
      screenWidth = AlignedDraw.getScreenHeight();
      screenHeight = AlignedDraw.getScreenWidth();

      screenType = 0xF00F0;

      break;

    case 0xF00F00:
      keyLeft = 32768;
      keyUp = 16384;
      keyRight = 65536;
      keyDown = 8192;

      keySelect = 4096;
      keyPause = 524288;
      keyMenu = 1048576;

      AppRoot.interfacePath = "/data/interface/res220x176/";
      
      screenWidth = AlignedDraw.getScreenHeight();
      screenHeight = AlignedDraw.getScreenWidth();

      screenType = 0xF00F00;

      break;

      // Any other value selects the 320x240 folder, the unswapped screen size and layout 61455.
      default:
      keyLeft = 8192;
      keyUp = 32768;
      keyRight = 16384;
      keyDown = 65536;

      keySelect = 4096;
      keyPause = 524288;
      keyMenu = 1048576;
      
      AppRoot.interfacePath = "/data/interface/res320x240/";

      screenWidth = AlignedDraw.getScreenWidth();
      screenHeight = AlignedDraw.getScreenHeight();

      screenType = 61455;
      break;
    }

    // This must come before initResources and loadImages, which both branch on the alignment mode.
    AlignedDraw.setAlignMode(screenType);

    // initResources runs before loadImages. Both read the interface path set above, and loadImages
    // also resets the bar animation arrays.
    initResources();
    Assets.loadImages();
  }

}
