/*
 * Shows a waiting screen: a panel of four star slots with one highlighted slot cycling, above the
 * localized text 44. start launches a thread whose run loop draws a frame, flushes the canvas and
 * sleeps 500 ms. The loop ends when running is cleared, a newer thread has been started,
 * Game.resumePending is set or the sleep throws.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class SplashScreen2 implements Runnable {
   public boolean running = false;
   public GameCanvas canvas;
   private Thread thread;
   private Image starBackground;
   private Image activeStar = ImageLoader.loadImage(TrackLoader2.interfacePath + "star_3.png");
   private int frame;
   private long frameTime;
   private long elapsed;
   private long lastTime;
   private long now;

   public final void drawFrame() {
      this.now = System.currentTimeMillis();
      this.elapsed = this.now - this.lastTime;
      this.lastTime = this.now;
      this.frameTime += this.elapsed;
      // Frames advance only after more than 350 ms have built up, so with the 500 ms sleep each
      // drawn frame moves the highlight by one, wrapping from 3 back to 0.
      if(this.frameTime > 350L) {
         ++this.frame;
         this.frameTime = 0L;
         if(this.frame > 3) {
            this.frame = 0;
         }
      }

      Hud.drawStripedBackground();
      Hud.drawWave();
      TextDrawer.setFont((byte)0);
      // For a star 20 pixels wide the width is 4 * 26 - 3 = 101, and stars at offsets 6, 29, 52
      // and 75 end at 95.
      int stripWidth = 4 * (this.activeStar.getWidth() + 6) - 3;
      int stripHeight = this.activeStar.getHeight() + 6;
      int stripX = Game.screenWidth - stripWidth >> 1;
      // Subtraction binds before the shift, centring the panel horizontally; its bottom sits 2
      // pixels below mid-screen, above the text at mid + 10.
      int stripY = (Game.screenHeight >> 1) - stripHeight + 2;
      Hud.drawPanel(stripX, stripY, stripWidth, stripHeight);
      stripX += 6;
      stripY += 3;

      for(int starIndex = 0; starIndex < 4; ++starIndex) {
         if(starIndex != this.frame) {
            Game.graphics.drawImage(this.starBackground, stripX, stripY, 0);
         } else {
            Game.graphics.drawImage(this.activeStar, stripX, stripY, 0);
         }

         stripX += 3 + this.activeStar.getWidth();
      }
      TextDrawer.drawText(Language.getString(44), Game.screenWidth / 2 - TextDrawer.measureText(Language.getString(44)) / 2, Game.screenHeight / 2 + 10, 0);
      Hud.drawBottomLabels((String)null, (String)null);
   }

   public SplashScreen2() {
      this.starBackground = ImageLoader.loadImage(TrackLoader2.interfacePath + "star_bg.png");
      this.now = this.lastTime = System.currentTimeMillis();
      this.elapsed = 0L;
   }

   public void run() {
      while(true) {
         if(this.running && this.thread == Thread.currentThread() && !Game.resumePending) {
            this.drawFrame();
            if(this.canvas != null) {
               this.canvas.flushGraphics();
            }

            try {
               Thread.sleep(500L);
               continue;
            } catch (Exception exception) {
               this.running = false;
            }
         }

         return;
      }
   }

   public final void stop() {
      this.running = false;
   }

   public final void start() {
      this.running = true;
      this.now = this.lastTime = System.currentTimeMillis();
      this.elapsed = 0L;
      this.thread = new Thread(this);
      this.thread.start();
   }
}
