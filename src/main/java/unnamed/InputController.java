/*
 * Runs a screen lifecycle and buffers key events for it. Key callbacks append codes to two fixed
 * queues under the object lock, and update drains those queues into the current Stopwatch, then
 * ticks, finishes, hides and paints it. A screen passed to setScreen is swapped in on the next
 * update. Its update is then polled each frame until it returns at most zero, after which it is
 * started and input flows. The optional SplashScreen2 is started when a screen is left and stopped
 * once the next one is ready.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

public final class InputController {
   private GameCanvas canvas;
   private SplashScreen2 pauseMenu;
   private Stopwatch currentScreen;
   private Stopwatch pendingScreen;
   /**
    * 0 means running and accepting keys, 1 means a switch is requested, and 2 means waiting for
    * the new screen to initialise. It starts at 2, where nothing happens until a screen is
    * current.
    */
   private short state = 2;
   public boolean paused;
   /**
    * Each queue has ten slots, but the add checks stop at nine, so a tenth or later key event in
    * one frame is dropped.
    */
   private int[] pressedKeys;
   private int[] releasedKeys;
   private int releasedCount;
   private int pressedCount;

   private InputController(GameCanvas displayCanvas, SplashScreen2 menuScreen) {
      this.canvas = displayCanvas;
      this.pauseMenu = menuScreen;
      this.releasedKeys = new int[10];
      this.releasedCount = 0;
      this.pressedKeys = new int[10];
      this.pressedCount = 0;
      this.paused = false;
      if (menuScreen != null) {
         this.pauseMenu.canvas = this.canvas;
      }

   }

   public InputController(GameCanvas displayCanvas) {
      this(displayCanvas, null);
   }

   /**
    * Nothing is switched here; update performs the swap on its next call. Setting state 1 stops
    * key queueing at once, while the old screen stays current until then.
    */
   public final void setScreen(Stopwatch view) {
      this.pendingScreen = view;
      this.state = 1;
      if (this.pendingScreen != null) {
         this.pendingScreen.resetFlags();
      }
   }

   public final synchronized void keyPressed(int keyCode) {
      // Only these two codes leave pause. Other presses made while paused still queue if a screen
      // is running, and they are delivered after resuming because update skips draining while
      // paused.
      if (this.paused && (keyCode == -5 || keyCode == 53)) {
         // unpause
         this.paused = false;
         if (this.currentScreen != null) {
            this.currentScreen.applyFlags(0L, 2L);
         }
         return;
      }
      if (this.currentScreen != null && this.state == 0) {
         if (this.pressedCount < this.pressedKeys.length - 1) {
            this.pressedKeys[this.pressedCount] = keyCode;
            this.pressedCount++;
         }
      }
   }

   public final synchronized void keyReleased(int keyCode) {
      // Releases are only queued in state 0 with a current screen; in any other state they are
      // lost.
      if (this.currentScreen != null && this.state == 0) {
         if (this.releasedCount < this.releasedKeys.length - 1) {
            this.releasedKeys[this.releasedCount] = keyCode;
            this.releasedCount++;
         }
      }
   }

   public final void update() {
      switch(this.state) {
      case 0:
         if (this.currentScreen != null && !this.paused) {
            // The lock covers only the draining, so key callbacks cannot write while the counts
            // are reset. Presses are delivered before releases, so a press and release in the same
            // frame arrive in that order.
            synchronized (this) {
            if (this.pressedCount > 0) {
               for(int i = 0; i < this.pressedCount; ++i) {
                  this.currentScreen.pressKey(this.pressedKeys[i]);
               }
               this.pressedCount = 0;
            }

            if (this.releasedCount > 0) {
               for(int i = 0; i < this.releasedCount; ++i) {
                  this.currentScreen.releaseKey(this.releasedKeys[i]);
               }
               this.releasedCount = 0;
            }
            }

            this.currentScreen.tick();
            this.currentScreen.finish();
            this.currentScreen.hide();
            this.currentScreen.paint();
         }
         break;
      case 1:
         // The outgoing screen is reset, and the splash is started, before the pointer moves. On
         // the first switch no screen is current, so neither happens.
         if (this.currentScreen != null) {
            if (this.pauseMenu != null && !this.pauseMenu.running) {
               this.pauseMenu.start();
            }
            this.currentScreen.reset();
         }

         // pendingScreen may be null, and then state 2 does nothing and the controller idles.
         this.currentScreen = this.pendingScreen;
         if (this.currentScreen != null) {
            this.currentScreen.clearInputFlags();
         }
         this.state = 2;
         break;
      case 2:
         if (this.currentScreen != null) {
            // This is called once per frame. A positive result keeps the screen in state 2, so
            // start runs once, on the first non-positive result.
            int initCode = this.currentScreen.update();
            if (initCode <= 0) {
               if (this.pauseMenu != null) {
                  this.pauseMenu.stop();
               }
               this.currentScreen.start();
               this.state = 0;
            }
         }
         break;
      default:
         break;
      }

      // The pause screen is drawn after the state step, so it overwrites whatever the screen
      // painted this frame.
      if (this.paused) {
         if (Game.view != null) {
            Game.view.pause();
            Game.view.release();
         }
         this.drawPauseScreen();
      }
   }

   public final void handlePauseTick() {
      if (this.pauseMenu.running) {
         this.pauseMenu.start();
      }
   }

   private void drawPauseScreen() {
      Game.graphics.setColor(0);
      Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      // Colours are 0xRRGGBB ints. Anchor 17 is HCENTER|TOP, so the text's top-middle sits at the
      // screen centre.
      Game.graphics.setColor(16777215);
      Game.graphics.drawString("RESUME", Game.screenWidth / 2, Game.screenHeight / 2, 17);
      this.canvas.flushGraphics();
   }

   /**
    * The splash gets this controller's GameCanvas, so both draw onto the same canvas.
    */
   public final void setPauseMenu(SplashScreen2 overlay) {
      this.pauseMenu = overlay;
      if (this.pauseMenu != null) {
         this.pauseMenu.canvas = this.canvas;
      }
   }

}
