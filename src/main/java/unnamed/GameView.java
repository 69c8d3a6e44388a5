/*
 * Wraps the full-screen game canvas: it routes the platform's key and visibility callbacks to the
 * screen manager and the MIDlet, and fills the shared Globals state. initCanvas must be called at
 * least twice. The first call only switches to full-screen mode. A later call creates texts,
 * sound, layout and the ScreenManager and starts the game loop. While pauseGame has set
 * inBackground, key presses are dropped, and releasing 5 or select only sets resumePending;
 * drawContinuePrompt consumes that flag by calling the MIDlet's resume. suspendGame undoes
 * pauseGame: it restarts sound, clears both pause flags, resumes the current screen and blanks the
 * display.
 */
package unnamed;

import Main.MainMIDlet;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
	
	/**
	 * Synchronized so that one caller's paint and flush are never interleaved with another call of
	 * this method.
	 */
	public final synchronized void repaintCurrent() {
		this.currentScreen.paint();
		this.flushGraphics();
	}
	
	public final void drawContinuePrompt() {
		if(!this.showingMessage) {
			Globals.graphics.setColor(0xFF003B4F);
			Globals.graphics.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
			Globals.graphics.setColor(0xFFFFFF);
			TextRenderer.setFont((byte)0);
			final String press;
			// Cases 0, 2, 3, 4 and 6 have their own text; any other language index, such as 1 or
			// 5, gets the default text.
			switch (Globals.language) {
			default:
				press = "Press 5";
				TextRenderer.drawText(press, (Globals.screenWidth >> 1) - (TextRenderer.textWidth(press) >> 1), Globals.screenHeight >> 1, 0);
				TextRenderer.drawText("to continue!", (Globals.screenWidth >> 1) - (TextRenderer.textWidth("to continue!") >> 1), (Globals.screenHeight >> 1) + 8, 0);
				break;
			case 0:
				press = "Dr\u00fccke 5";
				TextRenderer.drawText(press, (Globals.screenWidth >> 1) - (TextRenderer.textWidth(press) >> 1), Globals.screenHeight >> 1, 0);
				TextRenderer.drawText("zum weiterspielen!", (Globals.screenWidth >> 1) - (TextRenderer.textWidth("zum weiterspielen!") >> 1), (Globals.screenHeight >> 1) + 8, 0);
				break;
			case 2:
				press = "Pulsar 5";
				TextRenderer.drawText(press, (Globals.screenWidth >> 1) - (TextRenderer.textWidth(press) >> 1), Globals.screenHeight >> 1, 0);
				TextRenderer.drawText("para continuar!", (Globals.screenWidth >> 1) - (TextRenderer.textWidth("para continuar!") >> 1), (Globals.screenHeight >> 1) + 8, 0);
				break;
			case 3:
				press = "Appuyer 5";
				TextRenderer.drawText(press, (Globals.screenWidth >> 1) - (TextRenderer.textWidth(press) >> 1), Globals.screenHeight >> 1, 0);
				TextRenderer.drawText("pour continuer!", (Globals.screenWidth >> 1) - (TextRenderer.textWidth("pour continuer!") >> 1), (Globals.screenHeight >> 1) + 8, 0);
				break;
			case 4:
				press = "Prema 5";
				TextRenderer.drawText(press, (Globals.screenWidth >> 1) - (TextRenderer.textWidth(press) >> 1), Globals.screenHeight >> 1, 0);
				TextRenderer.drawText("per continuare!", (Globals.screenWidth >> 1) - (TextRenderer.textWidth("per continuare!") >> 1), (Globals.screenHeight >> 1) + 8, 0);
				break;
			case 6:
				press = "\u043d\u0430\u0436\u043c\u0438\u0442\u0435 5";
				TextRenderer.drawText(press, (Globals.screenWidth >> 1) - (TextRenderer.textWidth(press) >> 1), Globals.screenHeight >> 1, 0);
				TextRenderer.drawText("\u0434\u043b\u044f \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0435\u043d\u0438\u044f", (Globals.screenWidth >> 1) - (TextRenderer.textWidth("\u0434\u043b\u044f \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0435\u043d\u0438\u044f") >> 1), (Globals.screenHeight >> 1) + 8, 0);
				break;
			}
		}
		// The resume requested by keyReleased is carried out here, after the prompt is drawn; the
		// flag is cleared first so one key release triggers one resume.
		if(this.resumePending) {
			this.resumePending = false;
			this.midlet.resume();
		}
		this.flushGraphics();
	}
	
	public final void suspendGame() {
		// Sound is touched only when it exists and is enabled, the same condition pauseGame uses.
		if(Globals.sound != null && Globals.soundEnabled) {
			Globals.sound.resume();
		}
		Globals.paused = false;
		
		if(this.currentScreen != null) {
			this.currentScreen.resume();
		}
		
		this.inBackground = false;
		
		// Clears the screen to black so the paused frame does not stay visible.
		Globals.graphics.setColor(0);
		Globals.graphics.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
		this.flushGraphics();
	}

	public final void keyPressed(int keyCode) {
		// Key presses are ignored while paused; only keyReleased reacts then.
		if(!this.inBackground) {
			Globals.screenManager.keyPressed(keyCode);
		}
	}

	public final void keyRepeated(int keyCode) {}

	public final void hideNotify() {
		this.midlet.pauseApp();
	}

	public final void keyReleased(int keyCode) {
		// While paused, only the release of 5 (53) or select (-5) requests a resume; every other
		// key is dropped.
		if(this.inBackground) {
			// 53 is the '5' key, -5 the select key
			if(keyCode == 53 || keyCode == -5) {
				this.resumePending = true;
			}
		} else {
			this.currentScreen.keyReleased(keyCode);
		}
	}
	
	public final void pauseGame() {
		this.inBackground = true;
		Globals.paused = true;
		if(Globals.sound != null && Globals.soundEnabled) {
			Globals.sound.pause();
		}
	}
	
	public final boolean initCanvas() {
		// The first call reads graphics and size, switches to full-screen mode and returns false
		// without further setup, so the next call reads the size again after the mode change.
		if(this.firstFrame) {
			this.firstFrame = false;
			Globals.graphics = this.getGraphics();
			Globals.screenWidth = this.getWidth();
			Globals.screenHeight = this.getHeight();
			this.flushGraphics();
			Globals.graphics = this.getGraphics();
			Globals.screenWidth = this.getWidth();
			Globals.screenHeight = this.getHeight();
			this.setFullScreenMode(true);
			this.flushGraphics();
			return false;
		}
		// Later calls re-read graphics and size, which may differ once full-screen mode applies,
		// before Layout is computed from them.
		Globals.graphics = this.getGraphics();
		Globals.screenWidth = this.getWidth();
		Globals.screenHeight = this.getHeight();
		this.setFullScreenMode(true);
		Globals.texts = new Texts();
		Globals.texts.load(Globals.language);
		Font.getFont(32, 1, 8);
		Globals.sound = new SoundPlayer();
		Globals.midlet = this.midlet;
		Layout.init(this.getWidth(), this.getHeight());
		// The manager is kept both here and in Globals because key presses go through
		// Globals.screenManager while painting and key releases go through currentScreen.
		this.currentScreen = new ScreenManager(this);
		Globals.screenManager = this.currentScreen;
		GameLoop.start(this.currentScreen);
		return true;
	}
	
	public GameView(MainMIDlet midlet) {
		// Passing false keeps the platform's key events, so keyPressed and keyReleased are
		// delivered.
		super(false);
        this.currentScreen = null;
        this.firstFrame = true;
		this.showingMessage = false;
        this.inBackground = false;
		this.resumePending = false;
		this.midlet = midlet;
		Globals.display = midlet.getDisplay();
		Globals.random = new Random();
	}

	public MainMIDlet midlet;
    public ScreenManager currentScreen;
	public boolean firstFrame;
	public boolean showingMessage;
	public boolean inBackground;
	/**
	 * Set by keyReleased while paused and consumed by drawContinuePrompt.
	 */
	private boolean resumePending;
	
	

}
