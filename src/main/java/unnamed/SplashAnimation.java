/*
 * Draws a waiting screen on its own thread: a frame of four star images with one highlighted, a
 * localized message and the confirm bar, flushed to the canvas every 500 ms. start spawns a fresh
 * thread and stop clears the flag the loop checks; the loop also runs only while Game.running is
 * false.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class SplashAnimation implements Runnable {
	private boolean running = false;
	private GameCanvas canvas;
	private Thread thread;
	private Image starBackground;
	private Image starActive = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "star_3.png");
	private int frame;
	private long elapsedMillis;
	private long deltaMillis;
	private long lastTime;
	private long now;

	public SplashAnimation() {
		this.starBackground = ResourceLoader.loadImage(Main.AppRoot.interfacePath + "star_bg.png");
		this.lastTime = this.now = System.currentTimeMillis();
		this.deltaMillis = 0L;
	}

	public final void setCanvas(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		// The loop ends when stop() clears running, when start() hands the loop to a new thread,
		// when the engine exits, or when the sleep throws.
		while (this.running && this.thread == Thread.currentThread() && !Game.running) {
			SplashAnimation self = this;
			self.now = System.currentTimeMillis();
			self.deltaMillis = self.now - self.lastTime;
			self.lastTime = self.now;
			self.elapsedMillis += self.deltaMillis;
			// Because each pass sleeps 500 ms, more than 350 ms has built up by every check, so
			// the highlight moves to the next of the four stars on nearly every pass.
			if (self.elapsedMillis > 350L) {
				self.frame++;
				self.elapsedMillis = 0L;
				if (self.frame > 3)
					self.frame = 0;
			}

			Assets.drawBackground();
			Assets.drawWave();
			TextWindows.setMode((byte) 0);
			// The + binds before <<, so the width is 4*(starWidth+6)-3; a 20-pixel star gives 101.
			int boxWidth = (self.starActive.getWidth() + 6 << 2) - 3;
			int boxHeight = self.starActive.getHeight() + 6;
			// drawX centres the box, since - binds before >>; drawY puts the bottom of the box 2
			// pixels below the middle of the screen.
			int drawX = Game.screenWidth - boxWidth >> 1;
			int drawY = (Game.screenHeight >> 1) - boxHeight + 2;
			Assets.drawFrame(drawX, drawY, boxWidth, boxHeight);
			drawX += 6;
			drawY += 3;

			for (int star = 0; star < 4; star++) {
				if (star != self.frame)
					AlignedDraw.drawImageAligned(self.starBackground, drawX, drawY, 5591040);
				else
					AlignedDraw.drawImageAligned(self.starActive, drawX, drawY, 5591040);

				drawX += 3 + self.starActive.getWidth();
			}

			AlignedDraw.drawStringDefault(Localization.getText(265),
					Game.screenWidth / 2 - TextWindows.getTextWidth(Localization.getText(265)) / 2,
					Game.screenHeight / 2 + 10);
			Assets.drawConfirmBar(null, null);
			if (canvas != null) {
				canvas.flushGraphics();
			}

			try {
				Thread.sleep(500L);
			} catch (Exception e) {
				this.running = false;
			}
		}

	}

	public final void stop() {
		this.running = false;
	}

	/**
	 * Resetting the timing keeps the idle gap out of the first delta, and replacing thread makes
	 * any older loop fail its thread check and exit.
	 */
	public final void start() {
		this.running = true;
		this.lastTime = this.now = System.currentTimeMillis();
		this.deltaMillis = 0L;
		this.thread = new Thread(this);
		this.thread.start();
	}

	public final boolean isRunning() {
		return this.running;
	}
}
