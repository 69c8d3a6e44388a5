/*
 * Hosts the game on a full-screen MIDP GameCanvas. The constructor publishes the display, this
 * canvas and a shared Random through static fields on Game. initialize must be called twice: the
 * first call paints the splash and returns false, and the second creates the InputHandler, starts
 * the game through AppRoot and returns true. After that, repaintNow drives each frame through the
 * handler. suspend and resume bracket a pause, during which drawScreen shows a localized prompt
 * and key presses are withheld from the handler; releasing a resume key sets a flag that the next
 * drawScreen call acts on.
 */
package Main;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.AlignedDraw;
import unnamed.Game;
import unnamed.InputHandler;
import unnamed.Localization;
import unnamed.ResourceLoader;
import unnamed.TextWindows;

public final class MainCanvas extends GameCanvas {
   private MainMIDlet midlet;
   /**
    * Null until the second initialize call; repaintNow dereferences it without a check, so
    * repaintNow must not run before then.
    */
   private InputHandler gameScreen;
   public float scaleX;
   public float scaleY;
   /**
    * Selects which branch initialize takes; the first call clears it.
    */
   private boolean firstRun;
   private boolean ready;
   /**
    * True between suspend and resume; while set, keyPressed forwards nothing and keyReleased only
    * watches for the resume keys.
    */
   private boolean suspended;
   /**
    * Set by keyReleased during a pause and consumed by drawScreen, so the midlet's resume is
    * called from the drawing path, not from the key callback.
    */
   private boolean resumeRequested;

   MainCanvas(MainMIDlet player) {
      // Passing false keeps key events delivered to keyPressed and keyReleased.
      super(false);
      this.gameScreen = null;
      this.firstRun = true;
      this.ready = false;
      this.suspended = false;
      this.resumeRequested = false;
      this.midlet = player;
      Game.display = this.midlet.getDisplay();
      Game.canvas = this;
      Game.random = new Random();
   }

   public final void suspend() {
      this.suspended = true;
      Game.running = true;
      if (Game.sound != null && Game.soundOn) {
         Game.sound.stopSound();
      }

      if (Game.inputHandler != null && Game.inputHandler.getCurrentScreen() != null) {
         Game.inputHandler.getCurrentScreen().onStart();
      }

   }

   public final boolean initialize() {
      if (this.firstRun) {
         // first call only shows the splash screen
         this.firstRun = false;
         Game.graphics = this.getGraphics();
         Game.screenWidth = this.getWidth();
         Game.screenHeight = this.getHeight();
         this.flushGraphics();
         Game.graphics = this.getGraphics();
         Game.screenWidth = this.getWidth();
         Game.screenHeight = this.getHeight();
         // setFullScreenMode is only called after the size reads above, so the stored width and
         // height are the pre-full-screen values until the second call reads them again.
         this.setFullScreenMode(true);
         Game.midlet = this.midlet;
         ResourceLoader.setScreenSize(Game.screenWidth, Game.screenHeight);
         AlignedDraw.setTarget(Game.graphics, Game.screenWidth, Game.screenHeight);
         AlignedDraw.setAlignMode(Game.screenType);
         // Setting gameReady here enables the quit key in keyPressed while the splash is still
         // showing.
         Game.gameReady = true;
         Image splash = ResourceLoader.loadImage(AppRoot.interfacePath + "fishlabs_abyss.png");
         Image abortImage = ResourceLoader.loadImage(AppRoot.interfacePath + "abort.png");
         AlignedDraw.drawImageAligned(splash, 0, 0, 16773120);
         // The abort image is placed differently depending on the align mode that setAlignMode
         // just took from Game.screenType.
         if (AlignedDraw.getAlignMode() == 15732480) {
            AlignedDraw.drawImageAligned(abortImage, 4, 2, 6709248);
         } else {
            AlignedDraw.drawImageAligned(abortImage, 2, 4, 11182080);
         }

         this.flushGraphics();
         return false;
      } else {
         Game.graphics = this.getGraphics();
         Game.screenWidth = this.getWidth();
         Game.screenHeight = this.getHeight();
         this.setFullScreenMode(true);
         Font.getFont(32, 1, 8);
         this.gameScreen = new InputHandler(this);
         Game.inputHandler = this.gameScreen;
         // The handler is already stored in Game.inputHandler when AppRoot.initGame runs.
         AppRoot.initGame(this.gameScreen);
         return true;
      }
   }

   /**
    * Shares this canvas's lock with idle, so a frame update and its flush run as one step.
    */
   final synchronized void repaintNow() {
      this.gameScreen.update();
      this.flushGraphics();
   }

   /**
    * Paints the pause screen. Each prompt is centered by taking half the screen width minus half
    * the text width, so on a 240-pixel screen a 100-pixel prompt starts at x = 120 - 50 = 70, at
    * half the screen height.
    */
   public final void drawScreen() {
      Game.graphics.setColor(-16762033);
      AlignedDraw.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      Game.graphics.setColor(16777215);
      TextWindows.setMode((byte)0);
      // Language 0 and any unlisted value show English; language 0 prefers localized text 33 once
      // Game.localization exists.
      switch(Game.language) {
      case 0:
         if (Game.localization != null) {
            AlignedDraw.drawString(Localization.getText(33), (Game.screenWidth >> 1) - (TextWindows.measureWidth(Localization.getText(33)) >> 1), Game.screenHeight >> 1, (byte)0);
         } else {
            AlignedDraw.drawString("Press 5 to continue!", (Game.screenWidth >> 1) - (TextWindows.measureWidth("Press 5 to continue!") >> 1), Game.screenHeight >> 1, (byte)0);
         }
         break;
      case 10:
         AlignedDraw.drawString("Druecke 5 zum Weiterspielen!", (Game.screenWidth >> 1) - (TextWindows.measureWidth("Druecke 5 zum Weiterspielen!") >> 1), Game.screenHeight >> 1, (byte)0);
         break;
      case 11:
         AlignedDraw.drawString("Pulsar 5 para continuar!", (Game.screenWidth >> 1) - (TextWindows.measureWidth("Pulsar 5 para continuar!") >> 1), Game.screenHeight >> 1, (byte)0);
         break;
      case 12:
         AlignedDraw.drawString("Appuyer 5 pour continuer!", (Game.screenWidth >> 1) - (TextWindows.measureWidth("Appuyer 5 pour continuer!") >> 1), Game.screenHeight >> 1, (byte)0);
         break;
      case 13:
         AlignedDraw.drawString("Prema 5 per continuare!", (Game.screenWidth >> 1) - (TextWindows.measureWidth("Prema 5 per continuare!") >> 1), Game.screenHeight >> 1, (byte)0);
         break;
      case 14:
         AlignedDraw.drawString("нажмите 5 для продолжения", (Game.screenWidth >> 1) - (TextWindows.measureWidth("нажмите 5 для продолжения") >> 1), Game.screenHeight >> 1, (byte)0);
         break;
      default:
         AlignedDraw.drawString("Press 5 to continue!", (Game.screenWidth >> 1) - (TextWindows.measureWidth("Press 5 to continue!") >> 1), Game.screenHeight >> 1, (byte)0);
      }

      // A resume key released since the last call is acted on here, after the prompt is drawn and
      // before the flush.
      if (this.resumeRequested) {
         this.resumeRequested = false;
         this.midlet.resume();
      }

      this.flushGraphics();
   }

   public final void resume() {
      // Sound is only resumed when it is switched on, mirroring the check in suspend.
      if (Game.sound != null && Game.soundOn) {
         Game.sound.resumeSound();
      }

      Game.running = false;
      if (this.gameScreen != null) {
         this.gameScreen.updateOverlay();
      }

      this.suspended = false;
      Game.graphics.setColor(0);
      Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      this.flushGraphics();
   }

   final synchronized void idle() {
   }

   public final void keyPressed(int key) {
      // Quitting works from the splash onward because gameReady is set on the first initialize
      // call; the key is still forwarded below when not suspended.
      if (Game.gameReady && key == -7) {
         this.midlet.quit();
      }

      if (!this.suspended && Game.inputHandler != null) {
         Game.inputHandler.keyPressed(key);
      }
   }

   public final void keyRepeated(int key) {
   }

   /**
    * MIDP calls this when the canvas leaves the screen; it is forwarded to the midlet's pauseApp.
    */
   public final void hideNotify() {
      this.midlet.pauseApp();
   }

   public final void keyReleased(int key) {
      if (this.suspended) {
         // 53 is the MIDP key code for the 5 key named in the pause prompt.
         if (key == 53 || key == -5) {
            this.resumeRequested = true;
         }
      } else if (this.gameScreen != null) {
         this.gameScreen.keyReleased(key);
      }
   }
}
