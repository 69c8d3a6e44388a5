/*
 * Builds and drives an in-game pause menu as a tree of labelled entries, some with cyclable
 * choices. The constructor builds the tree from localized strings and the current Game settings,
 * then sizes and centers a panel around the widest label. The caller feeds key codes to handleKey,
 * which moves through the tree, shows yes/no popups and writes changed choices back to Game
 * through applyOption. A true return asks the caller to close the menu, and quitRequested and
 * restartRequested say why. paint draws the panel, rows, highlight bar and any popup from the same
 * tree state.
 */
package unnamed;

public final class GameMenu
{
	private MenuTree menuModel;
	private MessageBox popup;
	/**
	 * True while the popup is drawn; handleKey then sends cursor and back keys to the popup
	 * instead of the tree.
	 */
	private boolean popupShown;
	private int menuX;
	private int menuY;
	private int menuWidth;
	public boolean quitRequested;
	public boolean restartRequested;
	/**
	 * Holds Game.pendingSwitch as it was when the menu was built; applyOption shows a notice only
	 * when that setting is turned on from off.
	 */
	private boolean soundWasOn;
	/**
	 * Set for the length of applyOption so handleKey ignores keys while settings change and the
	 * tree may be rebuilt.
	 */
	private boolean busy;
	/**
	 * In simplified mode the root has three entries and there are no option submenus.
	 */
	private boolean simplified;

	public GameMenu(boolean var_1)
	{
		this.simplified = var_1;
		this.buildMenu();
		this.reset();
	}

	/**
	 * The popup and tree are cleared and dropped, so the menu must not be painted or given keys
	 * afterwards.
	 */
	public final void dispose()
	{
		if(this.popup != null)
		{
			this.popup.clear();
			this.popup = null;
		}

		if(this.menuModel != null)
		{
			this.menuModel.clear();
			this.menuModel = null;
		}

	}

	/**
	 * Also used by applyOption after a language change, because every label and width depends on
	 * the loaded strings.
	 */
	private void buildMenu()
	{
		this.menuModel = null;
		this.menuModel = new MenuTree();
		this.busy = false;
		Object var_1 = null;

		Message[] var_2;
		(var_2 = new Message[this.simplified?3:4])[0] = new Message(Language.getString(21), null);
		if(this.simplified)
		{
			var_2[1] = new Message(Language.getString(289), null);
			var_2[2] = new Message(Language.getString(290), null);
		}
		else
		{
			var_2[1] = new Message(Language.getString(32), null);
			var_2[2] = new Message(Language.getString(1), null);
			var_2[3] = new Message(Language.getString(33), null);
		}

		Message[] var_3;
		(var_3 = new Message[3])[0] = new Message(Language.getString(72), new String[]{Language.getString(17), Language.getString(18)});
		var_3[1] = new Message(Language.getString(73), new String[]{Language.getString(17), Language.getString(18)});
		var_3[2] = new Message(Language.getString(74), new String[]{Language.getString(17), Language.getString(18)});
		Message[] var_4;
		(var_4 = new Message[4])[0] = new Message(Language.getString(6), new String[]{Language.getString(7), Language.getString(8), Language.getString(9), Language.getString(18)});
		var_4[1] = new Message(Language.getString(10), new String[]{Language.getString(17), Language.getString(18)});
		var_4[2] = new Message(Language.getString(11), new String[]{Language.getString(12), Language.getString(13), Language.getString(15), Language.getString(14), Language.getString(16)});
		var_4[3] = new Message(Language.getString(71), null);
		// The full menu's root gets id 0 and the simplified one id 3; handleKey and paint switch
		// on these ids.
		this.menuModel.addNodes(this.simplified?3:0, null, var_2);
		if(!this.simplified)
		{
			this.menuModel.addNodes(1, new int[]{2}, var_4);
			this.menuModel.addNodes(2, new int[]{2, 3}, var_3);
			// Maps the stored volume onto a choice index: volume 40 gives 0, 70 gives 1, any other
			// value 2, and sound off gives 3, the index applyOption treats as off.
			var_4[0].index = !Game.soundOn?3:(Game.musicVolume == 40?0:(Game.musicVolume == 70?1:2));
			var_4[1].index = Game.musicOn?0:1;
			var_4[2].index = Game.buttonL;
			var_3[0].index = Game.musicPlaying?0:1;
			var_3[1].index = Game.pendingSwitch?0:1;
			var_3[2].index = Game.raceFinished?0:1;
			this.soundWasOn = Game.pendingSwitch;
		}

		this.menuWidth = 0;

		int var_7;
		for(var_7 = 0; var_7 < var_2.length; ++var_7)
		{
			int var_5;
			if((var_5 = TextDrawer.measureTextWithFont(var_2[var_7].getLabel(), (byte)0)) > this.menuWidth)
			{
				this.menuWidth = var_5;
			}
		}

		// A row with choices is measured once per choice as name, space and choice, so a row
		// "Sound" with choices "Low" and "High" is as wide as "Sound High".
		for(var_7 = 0; var_7 < var_4.length; ++var_7)
		{
			int var_6 = 0;
			if(var_4[var_7].getLineCount() > 0)
			{
				for(int var_8 = 0; var_8 < var_4[var_7].getLineCount(); ++var_8)
				{
					var_6 = Math.max(var_6, TextDrawer.measureTextWithFont(var_4[var_7].name + " " + var_4[var_7].getLine(var_8), (byte)0));
				}

				if(var_6 > this.menuWidth)
				{
					this.menuWidth = var_6;
				}
			}
			else if((var_6 = TextDrawer.measureTextWithFont(var_4[var_7].getLabel(), (byte)0)) > this.menuWidth)
			{
				this.menuWidth = var_6;
			}
		}

		// Centers the panel with 10 pixels of padding on each side: screen width 240 and label
		// width 100 give x = 120 - 50 - 10 = 60 and a final width of 120, spanning 60 to 180.
		this.menuX = (Game.screenWidth >> 1) - (this.menuWidth >> 1) - 10;
		this.menuY = ImageLoader.scaleY(112) - TextDrawer.getFontHeight(0) / 2 - 10;
		this.menuWidth += 20;
	}

	/**
	 * Moves the cursor up only until the current level's index is 0; it does not leave the
	 * submenu.
	 */
	public final void popToRoot()
	{
		while(this.menuModel.getIndex() != 0)
		{
			this.menuModel.moveUp();
		}

	}

	public final void reset()
	{
		this.restartRequested = false;
		this.quitRequested = false;
		// Leaves any open submenu so the menu reopens at its top level.
		this.menuModel.moveOut();
		this.popupShown = false;
	}

	/**
	 * Keys 4096 and 131072 act as confirm, 262144 as back, 32768 and 65536 as up and down, and
	 * 8192 and 16384 cycle a choice. Returns true when the caller should close the menu.
	 */
	public final boolean handleKey(int var_1)
	{
		if(this.busy)
		{
			return false;
		}
		else
		{
			int var_2 = this.menuModel.getCurrentId();
			int var_3 = this.menuModel.getIndex();
			switch(var_2)
			{
			case 0:
				switch(var_3)
				{
				// The first root entry resumes: confirm closes the menu with both request flags
				// cleared.
				case 0:
					if(var_1 == 4096 || var_1 == 131072)
					{
						this.quitRequested = false;
						this.restartRequested = false;
						return true;
					}
					break;
				case 1:
				case 3:
					if(var_1 != 4096 && var_1 != 131072)
					{
						break;
					}

					// A second confirm answers the popup shown by the first; the popup's cursor
					// picks yes or no.
					if(this.popupShown)
					{
						if(this.popup.isCursorOn())
						{
							this.popupShown = false;
							if(var_3 == 1)
							{
								this.quitRequested = true;
							}
							else
							{
								this.restartRequested = true;
							}

							return true;
						}

						this.popupShown = false;
						return false;
					}

					if(this.popup == null)
					{
						this.popup = new MessageBox();
					}

					// Index 1 asks to quit; index 3 asks to restart, with the wording chosen by
					// the vehicle sprite's flipped state.
					this.popup.show(Language.getString(var_3 == 1?35:(Game.vehicle.activeSprite.getTransform().isFlipped()?291:34)), true);
					this.popupShown = true;
				}
				break;
			case 2:
				// In submenu 2 a confirm or back key only closes a popup such as the notice from
				// applyOption.
				if(this.popupShown && (var_1 == 4096 || var_1 == 131072 || var_1 == 262144))
				{
					this.popupShown = false;
					return false;
				}
				break;
			case 3:
				// The cases fall through on purpose: index 0 confirm closes at once, indexes 1 and
				// 2 ask before quitting or restarting, and back from any row closes the menu.
				switch(var_3)
				{
				case 0:
					if(var_1 == 4096 || var_1 == 131072)
					{
						return true;
					}
				case 1:
				case 2:
					if(var_1 == 4096 || var_1 == 131072)
					{
						if(this.popupShown)
						{
							if(this.popup.isCursorOn())
							{
								if(var_3 == 1)
								{
									this.quitRequested = true;
								}
								else
								{
									this.restartRequested = true;
								}

								return true;
							}

							this.popupShown = false;
						}
						else
						{
							if(this.popup == null)
							{
								this.popup = new MessageBox();
							}

							this.popup.show(Language.getString(var_3 == 1?292:291), true);
							this.popupShown = true;
						}
					}
				default:
					if(var_1 == 262144)
					{
						return true;
					}
				}
			}

			// Any key not handled above reaches here; an open popup takes the cursor keys so the
			// tree does not move beneath it.
			if(this.popupShown)
			{
				if(var_1 == 262144)
				{
					this.popupShown = false;
				}

				if(var_1 == 32768)
				{
					this.popup.toggleCursor();
				}

				if(var_1 == 65536)
				{
					this.popup.updateCursor();
				}
			}
			else
			{
				if(var_1 == 32768)
				{
					this.menuModel.moveUp();
				}

				if(var_1 == 65536)
				{
					this.menuModel.moveDown();
				}

				if(var_1 == 8192)
				{
					this.menuModel.selectCurrent();
				}

				if(var_1 == 16384)
				{
					this.menuModel.activateCurrent();
				}

				if(var_1 == 4096 || var_1 == 131072)
				{
					this.menuModel.moveIn();
				}

				if(var_1 == 262144)
				{
					// Leaving the options submenu saves its settings first; back at the top level
					// closes the menu instead of moving out.
					if(this.menuModel.getCurrentId() == 1)
					{
						SaveData.saveOptions();
					}

					if(this.menuModel.getCurrentId() == 0)
					{
						this.quitRequested = false;
						this.restartRequested = false;
						return true;
					}

					this.menuModel.moveOut();
				}

				// Choices are applied on each confirm or cycle key, so the stored setting follows
				// the row's current choice.
				if((this.menuModel.getCurrentId() == 1 || this.menuModel.getCurrentId() == 2) && (var_1 == 4096 || var_1 == 131072 || var_1 == 8192 || var_1 == 16384))
				{
					this.applyOption(this.menuModel.getIndex(), this.menuModel.getNode(this.menuModel.getIndex()).index);
				}
			}

			return false;
		}
	}

	private void applyOption(int var_1, int var_2)
	{
		// busy stays set until the end, including across the rebuild after a language change.
		this.busy = true;
		switch(this.menuModel.getCurrentId())
		{
		case 1:
			switch(var_1)
			{
			case 0:
				if(var_2 == 3)
				{
					Game.soundOn = false;
					Game.view.stop();
				}
				else
				{
					boolean var_3;
					// Remembers whether sound was off so the current track, if any, is restarted
					// after it is turned back on.
					if(var_3 = !Game.soundOn)
					{
						Game.soundOn = true;
					}

					Game.musicVolume = Game.volumeLevels[var_2];
					Game.view.setVolume(Game.musicVolume);
					if(var_3 && Game.currentMusic >= 0)
					{
						Game.view.play(Game.currentMusic);
					}
				}
				break;
			case 1:
				Game.musicOn = var_2 == 0;
				break;
			case 2:
				Game.texts.loadLanguage(var_2);
				Game.buttonL = Language.getLanguage();
				// The tree is rebuilt in the new language; the moves below replay the path from a
				// fresh tree, two rows down to the options entry, into it and two rows down to the
				// language row, whose choice is then restored.
				this.buildMenu();
				this.menuModel.moveDown();
				this.menuModel.moveDown();
				this.menuModel.moveIn();
				this.menuModel.moveDown();
				this.menuModel.moveDown();
				this.menuModel.getNode(this.menuModel.getIndex()).index = var_2;
			}
			break;
		case 2:
			switch(var_1)
			{
			case 0:
				// One choice sets three Game flags together.
				Game.musicPlaying = var_2 == 0;
				Game.raceStarted = var_2 == 0;
				Game.menuOpen = var_2 == 0;
				break;
			case 1:
				if((Game.pendingSwitch = var_2 == 0) && !this.soundWasOn)
				{
					if(this.popup == null)
					{
						this.popup = new MessageBox();
					}

					this.popup.show(Language.getString(75));
					this.popupShown = true;
				}
				break;
			case 2:
				Game.raceFinished = var_2 == 0;
			}
		}

		this.busy = false;
	}

	public final void paint()
	{
		Hud.resetScroll();
		if(this.menuModel.getCurrentId() != 0 && this.menuModel.getCurrentId() != 3)
		{
			Hud.drawBottomLabels(Language.getString(36), Language.getString(39));
		}
		else
		{
			Hud.drawBottomLabels(Language.getString(36), "");
		}

		// Panel height is one row per entry plus half a font height and 10 pixels, matching the
		// top padding set in buildMenu.
		Hud.drawPanel(this.menuX, this.menuY, this.menuWidth, this.menuModel.getCount() * Hud.rowCount + TextDrawer.getFontHeight(0) / 2 + 10);
		// Clips to the panel's inner width so long labels and the highlight bar stay inside its
		// border.
		Game.graphics.setClip(this.menuX + 1, 0, this.menuWidth - 2, Game.screenHeight);
		TextDrawer.setFont((byte) 0);
		if(!this.menuModel.isLeaf())
		{
			Game.graphics.drawImage(Hud.getHighlightBar(), 0, ImageLoader.scaleY(112) + this.menuModel.getIndex() * Hud.rowCount, 6);

			for(int var_1 = 0; var_1 < this.menuModel.getCount(); ++var_1)
			{
				String var_2 = this.menuModel.getNode(var_1).getLabel();
				if(var_1 == this.menuModel.getIndex())
				{
					;
				}

				TextDrawer.drawText(var_2, Game.screenWidth >> 1, ImageLoader.scaleY(112) + var_1 * Hud.rowCount, 12);
			}
		}

		Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		if(this.popupShown)
		{
			this.popup.paint();
		}

		// The bottom labels are drawn again after the popup, with the right-hand label naming the
		// first root entry at the top level.
		Hud.drawBottomLabels(Language.getString(36), this.menuModel.getCurrentId() == 0?Language.getString(21):Language.getString(39));
	}
}
