/*
 * Runs the start-up screen: a splash for 1.5 seconds, then either a two-entry language menu or,
 * once options are loaded, a sound on/off prompt. getState loads all the images and builds the
 * menu and dialog in one call, returning 0 at once. Every frame, onStop redraws the current state
 * and, after the splash, picks that state from Game.optionsLoaded, while onKey acts on it.
 * Confirming the sound choice saves the options and moves to screen 0.
 */
package Main;

import javax.microedition.lcdui.Image;

import unnamed.Assets;
import unnamed.AlignedDraw;
import unnamed.Dialog;
import unnamed.Game;
import unnamed.Localization;
import unnamed.OptionSelector;
import unnamed.ResourceLoader;
import unnamed.SaveStore;
import unnamed.SoundManager;
import unnamed.TextWindows;
import unnamed.TimedInput;
import unnamed.TreeNavigator;

public final class TitleScreen extends TimedInput {
    private Image background;
    private Image abortImage;
    private long startTime;
    /**
     * 0 is the splash, 1 the language menu and 2 the sound prompt; in 3, fire saves and leaves.
     */
    private int state2;
    private Image logoImage;
    private TreeNavigator mainMenu;
    private Dialog infoBox;

    public final int getState() {
        try {
            // Load failures are swallowed, so the screen still reports ready with whatever did
            // load.
            this.background = ResourceLoader.loadImage(new StringBuffer().append(AppRoot.interfacePath).append("fishlabs_abyss.png").toString());
            this.abortImage = ResourceLoader.loadImage(new StringBuffer().append(AppRoot.interfacePath).append("abort.png").toString());
            this.logoImage = ResourceLoader.loadImage(new StringBuffer().append(AppRoot.interfacePath).append("logo.png").toString());
            this.state2 = 0;
            this.infoBox = new Dialog();
            this.infoBox.setText(Localization.getText(271), true);
            this.mainMenu = new TreeNavigator();
            OptionSelector[] arr;
            (arr = new OptionSelector[2])[0] = new OptionSelector(Localization.getText(246), null);
            arr[1] = new OptionSelector(Localization.getText(241), null);
            this.mainMenu.addNodes(0, null, arr);
        } catch (Exception e) {
        }
        this.startTime = System.currentTimeMillis();
        Game.titleReady = false;
        return 0;
    }

    public final void reset() {
        this.state2 = 0;
        this.background = null;
        this.abortImage = null;
        this.logoImage = null;
        if (this.infoBox != null) {
            this.infoBox.clear();
            this.infoBox = null;
        }
        if (this.mainMenu != null) {
            this.mainMenu.clear();
            this.mainMenu = null;
        }
    }

    public final void onKey(int i) {
        // Back exits the game from every state.
        if (this.state2 == 0 && i == Game.keyBack) {
            Game.exitGame();
        } else if (this.state2 == 1) {
            if (i == Game.keyUp) {
                this.mainMenu.previous();
            }
            if (i == Game.keyDown) {
                this.mainMenu.next();
            }
            if (i == Game.keyFire) {
                // The chosen menu index is used as the language id and loaded at once. Setting
                // optionsLoaded keeps onStop on state 2 from now on.
                this.mainMenu.descend();
                Game.localization.loadLanguage(this.mainMenu.getCurrentIndex());
                Game.language = this.mainMenu.getCurrentIndex();
                Game.optionsLoaded = true;
                this.infoBox.setText(Localization.getText(271), true);
                this.state2 = 2;
            }
            if (i == Game.keyBack) {
                Game.exitGame();
            }
        } else if (this.state2 == 2) {
            if (i == Game.keyUp) {
                this.infoBox.toggleBlink();
            } else if (i == Game.keyDown) {
                this.infoBox.tick();
            } else if (i == Game.keyFire) {
                // soundOn takes the dialog's blink state. When it is on, a SoundManager is created
                // with the stored volume; otherwise the sound manager is dropped.
                if (Game.soundOn = this.infoBox.isBlinkOn()) {
                    Game.sound = new SoundManager();
                    Game.sound.setVolume(Game.volume);
                } else {
                    Game.sound = null;
                }
                SaveStore.saveOptions();
                Game.inputHandler.setScreen(Game.screens[0]);
            }
            if (i == Game.keyBack) {
                Game.exitGame();
            }
        } else {
            if (this.state2 == 3) {
                if (i == Game.keyFire) {
                    SaveStore.saveOptions();
                    Game.inputHandler.setScreen(Game.screens[0]);
                }
                if (i == Game.keyBack) {
                    Game.exitGame();
                }
            }
        }
    }

    public final void onFlags(long l, long l2) {
    }

    public final void onPause() {
    }

    public final void onStop() {
        Game.graphics.setColor(-1);
        AlignedDraw.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        // The splash window is measured from startTime, which getState sets.
        if (System.currentTimeMillis() - this.startTime < 1500) {
            AlignedDraw.drawImageAligned(this.background, 0, 0, 16773120);
            if (AlignedDraw.getAlignMode() == 15732480) {
                AlignedDraw.drawImageAligned(this.abortImage, 4, 2, 6709248);
            } else {
                AlignedDraw.drawImageAligned(this.abortImage, 2, 4, 11182080);
            }
        } else {
            // After the splash, onStop recomputes the state every frame from optionsLoaded, so
            // state 0 never returns and the language menu shows only until a choice is made.
            this.state2 = Game.optionsLoaded ? 2 : 1;
        }
        if (this.state2 == 1) {
            Assets.drawBackground();
            Assets.drawWave();
            Assets.drawPattern();
            AlignedDraw.drawImageAligned(this.logoImage, 0, 5, 7827456);
            TextWindows.setMode((byte) 0);
            if (!this.mainMenu.isLeaf()) {
                // The highlight bar sits 4 pixels above the text row of the current index. With
                // fontSize 16 and index 1 it lands at scaled 189 plus 12, plus the scroll.
                AlignedDraw.drawImageAligned(Assets.getHighlightBar(), 0, (AlignedDraw.scaleX(189) - 4) + TextWindows.getScroll() + (this.mainMenu.getCurrentIndex() * Assets.fontSize), 5591040);
                for (int i = 0; i < this.mainMenu.getCount(); i++) {
                    String title = this.mainMenu.getNode(i).getDisplayText();
                    int row = i;
                    this.mainMenu.getCurrentIndex();
                    // Each entry is drawn one font height below the one before.
                    AlignedDraw.drawStringWithAlign(title, 0, AlignedDraw.scaleX(189) + TextWindows.getScroll() + (i * Assets.fontSize), 7827456);
                }
            }
            Assets.drawConfirmBar(Localization.getText(3), Localization.getText(252));
        } else if (this.state2 == 2) {
            Assets.drawBackground();
            Assets.drawWave();
            this.infoBox.draw();
            AlignedDraw.drawImageAligned(this.logoImage, 0, 5, 7827456);
            Assets.drawConfirmBar(Localization.getText(3), Localization.getText(252));
        }
    }

    public final void onResume() {
    }

    public final void onStart() {
    }
}
