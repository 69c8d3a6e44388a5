/*
 * Full-screen game canvas that ties the MIDlet, the shared Game statics and the InputController
 * together, forwards key events and runs the pause and resume handshake. setup has to be called
 * twice: the first call only picks up the graphics context and screen size, and the second builds
 * the language texts, the sound player and the controller, then publishes the controller as
 * Game.level. After that, each refresh call runs one game update and one flush. While paused, key
 * releases are swallowed except the resume key, which sets a flag that drawPrompt consumes to call
 * the MIDlet's resume.
 */
package unnamed;

import Main.MainMIDlet;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;

final public class MainCanvas extends GameCanvas
{
  public MainCanvas(MainMIDlet midlet)
  {
    super(false);
    // initialized starts true so that the first setup call takes the screen-fetching branch only.
    this.initialized = true;
    this.showPrompt = false;
    this.midlet = midlet;
    Game.display = midlet.getDisplay();
    Game.random = new Random();
  }

  public final void keyPressed(int keyCode)
  {
    // Game.level points to the same controller as this.game once setup has finished; presses are
    // dropped while paused.
    if (!this.paused)
      Game.level.keyPressed(keyCode);
  }

  public final void hideNotify()
  {
    // Called by the platform when the canvas leaves the screen, so hiding the canvas goes through
    // the MIDlet's pause path.
    this.midlet.pauseApp();
  }

  public final void pause()
  {
    this.paused = true;
    Game.resumePending = true;
    // Game.view exists only after the second setup call, so muting is skipped before that or when
    // sound is off.
    if ((Game.view != null) && (Game.soundOn))
      Game.view.muteAll();
  }

  public final void keyReleased(int keyCode)
  {
    if (this.paused)
    {
      // 53 is Canvas.KEY_NUM5, the "5" named in the prompt, and -5 is also accepted. Only a flag
      // is set here; the actual resume happens in drawPrompt.
      if ((keyCode == 53) || (keyCode == -5))
        this.resumePending = true;
    }
    else
      this.game.keyReleased(keyCode);
  }

  // The first call only fetches the screen; the second one builds the game.
  public final boolean setup()
  {
    if (this.initialized)
    {
      // The graphics and size are read, flushed, then read again after switching to full-screen
      // mode so Game holds the full-screen dimensions. Returning false tells the caller to call
      // setup again.
      this.initialized = false;
      Game.graphics = getGraphics();
      Game.screenWidth = getWidth();
      Game.screenHeight = getHeight();
      flushGraphics();
      Game.graphics = getGraphics();
      Game.screenWidth = getWidth();
      Game.screenHeight = getHeight();
      setFullScreenMode(true);
      flushGraphics();
      return false;
    }
    // Queries the screen again because the size can differ from what the first pass saw.
    Game.graphics = getGraphics();
    Game.screenWidth = getWidth();
    Game.screenHeight = getHeight();
    setFullScreenMode(true);
    Game.texts = new Language();
    // Game.buttonL picks the language here and also picks the prompt text in drawPrompt.
    Game.texts.loadLanguage(Game.buttonL);
    Font.getFont(32, 1, 8);
    Game.view = new SoundPlayer();
    Game.midlet = this.midlet;
    ImageLoader.setScreen(getWidth(), getHeight());
    // ImageLoader gets the screen size before the controller is built, and the controller is
    // published as Game.level before TrackLoader2.initGame runs.
    this.game = new InputController(this);
    Game.level = this.game;
    TrackLoader2.initGame(this.game);
    return true;
  }

  /**
   * synchronized so that one update-and-flush cycle finishes before another refresh call starts.
   */
  public final synchronized void refresh()
  {
    this.game.update();
    flushGraphics();
  }

  public final void drawPrompt()
  {
    // Each line is centred as half the screen width minus half the text width; for example, a
    // 240-pixel screen and 60-pixel text give x = 90. The second line sits 12 pixels lower.
    if (!this.showPrompt)
    {
      Game.graphics.setColor(-16762033);
      Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      Game.graphics.setColor(16777215);
      TextDrawer.setFont((byte)0);
      // Language choice: 0 German, 2 Spanish, 3 French, 4 Italian, 6 Russian, and any other value
      // English.
      switch (Game.buttonL)
      {
      case 0:
        TextDrawer.drawText("Dr\u00fccke 5", (Game.screenWidth >> 1) - (TextDrawer.measureText("Dr\u00fccke 5") >> 1), Game.screenHeight >> 1, 0);
        TextDrawer.drawText("zum weiterspielen!", (Game.screenWidth >> 1) - (TextDrawer.measureText("zum weiterspielen!") >> 1), (Game.screenHeight >> 1) + 12, 0);
        break;
      case 2:
        TextDrawer.drawText("Pulsar 5", (Game.screenWidth >> 1) - (TextDrawer.measureText("Pulsar 5") >> 1), Game.screenHeight >> 1, 0);
        TextDrawer.drawText("para continuar!", (Game.screenWidth >> 1) - (TextDrawer.measureText("para continuar!") >> 1), (Game.screenHeight >> 1) + 12, 0);
        break;
      case 3:
        TextDrawer.drawText("Appuyer 5", (Game.screenWidth >> 1) - (TextDrawer.measureText("Appuyer 5") >> 1), Game.screenHeight >> 1, 0);
        TextDrawer.drawText("pour continuer!", (Game.screenWidth >> 1) - (TextDrawer.measureText("pour continuer!") >> 1), (Game.screenHeight >> 1) + 12, 0);
        break;
      case 4:
        TextDrawer.drawText("Prema 5", (Game.screenWidth >> 1) - (TextDrawer.measureText("Prema 5") >> 1), Game.screenHeight >> 1, 0);
        TextDrawer.drawText("per continuare!", (Game.screenWidth >> 1) - (TextDrawer.measureText("per continuare!") >> 1), (Game.screenHeight >> 1) + 12, 0);
        break;
      case 6:
        TextDrawer.drawText("нажмите 5", (Game.screenWidth >> 1) - (TextDrawer.measureText("нажмите 5") >> 1), Game.screenHeight >> 1, 0);
        TextDrawer.drawText("для продолжения", (Game.screenWidth >> 1) - (TextDrawer.measureText("для продолжения") >> 1), (Game.screenHeight >> 1) + 12, 0);
        break;
      default:
        TextDrawer.drawText("Press 5", (Game.screenWidth >> 1) - (TextDrawer.measureText("Press 5") >> 1), Game.screenHeight >> 1, 0);
        TextDrawer.drawText("to continue!", (Game.screenWidth >> 1) - (TextDrawer.measureText("to continue!") >> 1), (Game.screenHeight >> 1) + 12, 0);
        break;
      }
    }
    if (this.resumePending)
    {
      // The flag is cleared before calling resume, so one key release resumes only once.
      this.resumePending = false;
      this.midlet.resume();
    }
    flushGraphics();
  }

  public final void resume()
  {
    // Mirrors pause: unmute only when a player exists and sound is on.
    if ((Game.view != null) && (Game.soundOn))
      Game.view.unmuteAll();
    Game.resumePending = false;
    // game is still null if resume arrives before setup has built the controller.
    if (this.game != null)
      this.game.handlePauseTick();
    this.paused = false;
    // Clears the whole screen to black so that no prompt text remains.
    Game.graphics.setColor(0);
    Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
    flushGraphics();
  }

  public final void keyRepeated(int keyCode)
  {
  }

  public InputController game = null;
  public boolean initialized;
  public boolean showPrompt = false;
  public boolean paused = false;
  private boolean resumePending = false;
  public MainMIDlet midlet;
}
