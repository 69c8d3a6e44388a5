/*
 * Shows two timed logos, then a language menu (stage 1), then a sound menu (stage 2), after which
 * the first level loads. load creates the images and a five-entry root menu and records the start
 * time. paint picks what to draw from the time elapsed since then and sets stage, and onKeyDown
 * acts only in stages 1 and 2. Key presses therefore do nothing while the logos are shown.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen {
	
	private Image fishlabsLogo, abyssLogo, logo;
	private long startTime2;
	private int stage;
	private MenuController menu;
	private MenuModel menuTree;
	
	@Override
	public final int load() {
		try {
			fishlabsLogo = ImageLoader.loadImage(Config.interfacePath+"fishlabs_logo.png");
			abyssLogo = ImageLoader.loadImage(Config.interfacePath+"abyss_logo.png");
			logo = ImageLoader.loadImage(Config.interfacePath+"logo.png");
			this.stage = 0;
			this.menu = new MenuController();
			this.menu.show(StringTable.getString(310), true);
			this.menuTree = new MenuModel();
			MenuItem[] items = new MenuItem[5];
			items[0] = new MenuItem(StringTable.getString(12), null);
			items[1] = new MenuItem(StringTable.getString(13), null);
			items[2] = new MenuItem(StringTable.getString(15), null);
			items[3] = new MenuItem(StringTable.getString(14), null);
			items[4] = new MenuItem(StringTable.getString(16), null);
			// Id 0 and a null path make these five items the root list, with the cursor on the
			// first.
			this.menuTree.addNodes(0, null, items);
		} catch (Exception e) {
			// Any load failure is rethrown unchecked, keeping only the exception's text.
			throw new RuntimeException(e.toString());
		}
		this.startTime2 = System.currentTimeMillis();
		return 0;
	}

	@Override
	public final void unload() {
		this.fishlabsLogo = null;
		this.abyssLogo = null;
		this.logo = null;
		if (this.menu != null) {
			this.menu.clear();
			this.menu = null;
		}
		if (this.menuTree != null) {
			this.menuTree.clear();
			this.menuTree = null;
		}
	}
	
	@Override
	public final void onKeyDown(int key) {
		if (this.stage == 1) {
			if (key == 32768) {
				this.menuTree.moveUp();
			}
			if (key == 65536) {
				this.menuTree.moveDown();
			}
			if (key == 4096 || key == 131072) {
				this.menuTree.moveIn();
				// The selected entry's index in the root list is the language number, and it is
				// also stored in Game.buttonL.
				Game.texts.loadLanguage(this.menuTree.getIndex());
				Game.buttonL = this.menuTree.getIndex();
				// Setting paintNeeded makes paint's timed branch choose stage 2 rather than 1
				// while it is still inside the 6000 ms window.
				Game.paintNeeded = true;
				// The menu is shown again after the language load so its title comes from the
				// newly loaded strings.
				this.menu.show(StringTable.getString(310), true);
				this.stage = 2;
			}
		} else if (this.stage == 2) {
			if (key == 32768) {
				this.menu.toggleCursor();
			}
			if (key == 65536) {
				this.menu.updateCursor();
			}
			if (key == 4096 || key == 131072) {
				Game.soundOn = this.menu.isCursorOn();
				this.stage = 2;
				ScreenManager.reset();
				Game.level.load(Game.sprites[0]);
			}
		}
	}
	
	@Override
	public final void onElapsed(long timeMillis, long elapsedMillis) { }
	
	@Override
	public final void start() { }
	
	@Override
	public final void paint() {

		Game.graphics.setColor(0xFFFFFFFF);
		Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		// Before 1500 ms the first logo is drawn, before 3000 ms the second, and before 6000 ms
		// stage is set. After that, paint no longer changes stage, so a key press alone moves it
		// forward.
		if (System.currentTimeMillis()-this.startTime2 < 1500) {
			Game.graphics.drawImage(fishlabsLogo, 0, 0, 0);
		} else if (System.currentTimeMillis()-this.startTime2 < 3000) {
			Game.graphics.drawImage(abyssLogo, 0, 0, 0);
		} else if (System.currentTimeMillis()-this.startTime2 < 6000) {
			this.stage = Game.paintNeeded ? 2 : 1;
		}
		if (this.stage == 1) {
			Hud.drawStripedBackground();
			Hud.drawWave();
			Hud.drawPatternBackground();
			Game.graphics.drawImage(this.logo, Game.screenWidth>>1, 5, 17);
			Font2.setFont((byte)0);
			if (!this.menuTree.isLeaf()) {
				// The highlight bar uses the same y formula as the text rows below, so it lines up
				// with the selected entry.
				Game.graphics.drawImage(Hud.getHighlightBar(), 0, 189+Font2.getCurrentFontWidth()+this.menuTree.getIndex() * Font2.getCurrentFontHeight(), 6);
				for (int i = 0; i < this.menuTree.getCount(); i++) {
					String s = this.menuTree.getNode(i).getLabel();
					if (i == this.menuTree.getIndex()) {
					}
					Font2.drawText(s, Game.screenWidth>>1, 189+Font2.getCurrentFontWidth()+i * Font2.getCurrentFontHeight(), 12);
				}
			}
			Hud.drawBottomLabels(StringTable.getString(36), "");
		} else if (this.stage == 2) {
			Hud.drawStripedBackground();
			Hud.drawWave();
			this.menu.paint();
			Game.graphics.drawImage(this.logo, Game.screenWidth>>1, 5, 17);
			Hud.drawBottomLabels(StringTable.getString(36), "");
		}
	}
	
	@Override
	public final void hide() { }
	
}
