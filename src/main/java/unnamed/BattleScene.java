/*
 * Runs an equipment screen that previews a vehicle's parts as 3D figures attached to a creature
 * model, and shows how the selected menu item would change the loadout's stats. update must be
 * called again and again: each call runs one setup step (vehicle tables and smoothers, then menu
 * and models, then labels, fade and targets), and ready is set only after the last step.
 * handleInput moves the EquipMenu and retargets four SmoothValues from the static tables. finish
 * advances them each frame into the rotation, scale and offset of creature.scene, and paint draws
 * the preview, menu, stat bars and overlays. reset drops all of it and rewinds initStep so update
 * can rebuild it.
 */
package unnamed;

public final class BattleScene extends Stopwatch {
	/**
	 * Set by update once every setup step has run; handleInput ignores keys until then.
	 */
	private boolean ready = false;
	/**
	 * Counts down 10, 9, 8 through the setup cases of update, and goes back to 10 in reset.
	 */
	private int initStep = 10;
	
	private Camera2 cameraController;
	private SceneGraph sceneGraph;
	private Camera camera;
	private Creature creature;
	private Figure2[] figures;
	
	private EquipMenu menu;
	private Prompt prompt;
	
	/**
	 * While true, keys can only dismiss the prompt, and paint advances it each frame.
	 */
	private boolean promptShown;
	private MessageBox messageBox;
	private boolean messageOpen;
	
	// per vehicle, menu category and selection: Y rotation, scale, X rotation and X offset of the preview
	private static int[][][] tableA = new int[][][] {
		{ { -640, -1664, -3712, 1344 }, { 1408, 1792, 1792, 1792 }, { 0, 0, 0, 0 }, { -2816, -4288, -4288, 0 } },
		{ { 2176, 1728, 1728, 1216 }, { 1856, 1536, 2304, 2240 }, { 0, 0, 0, 0 }, { -1088, -1088, -832, 0 } },
		{ { 1664, 1536, 1408, 1344 }, { 1600, 1408, 2624, 1408 }, { 0, 0, 0, 0 }, { 1344, 1216, -256, 0 } },
		{ { 0, -384, -768, -1724 }, { -1792, -1920, -1664, -2304 }, { 0, 0, 0, 0 }, { 1216, 1472, 0, 0 } }
	};
	/**
	 * Uses the same [vehicleIndex][category][selection] layout as tableA; each index runs 0 to 3,
	 * so the menu's category and selected values must stay in that range.
	 */
	private static int[][][] tableB = new int[][][] {
		{ { 0x3E80, 0x2900, 0x3F80, 0x2C80 }, { 0x4500, 0x4680, 0x4700, 0x4700 }, { 0x1000, 0x1000, 0x1000, 0x1000 }, { 0x2B00, 0x2200, 0x2300, 0 } },
		{ { 0x3B00, 0x3B00, 0x3000, 0x3500 }, { 0x4F00, 0x4E80, 0x2F80, 0x3F80 }, { 0, 0, 0, 0 }, { 0x3500, 0x3380, 0x3180, 0 } },
		{ { 0x5F80, 0x5C00, 0x5B80, 0x5000 }, { 0x3280, 0x4200, 0x4200, 0x4200 }, { 0, 0, 0, 0 }, { 0x3280, 0x3280, 0x2C00, 0 } },
		{ { 0x3B80, 0x3C00, 0x4A00, 0x2AF8 }, { 0x2A80, 0x3D80, 0x3C00, 0x3C80 }, { 0, 0, 0, 0 }, { 0x2B80, 0x2A00, 0x1D00, 0 } }
	};
	private static int[][][] tableC = new int[][][] {
		{ { 0, -96, -96, -128 }, { -192, -160, -128, -128 }, { 0, 0, 0, 0 }, { -96, 192, 0, 0 } },
		{ { -288, -256, -160, -96 }, { 0, -320, -288, 0 }, { 0, 0, 0, 0 }, { -64, -32, -192, 0 } },
		{ { 0, 0, 32, 160 }, { -64, -64, 352, -32 }, { 0, 0, 0, 0 }, { -64, -32, 128, 0 } },
		{ { 0, -160, -192, -128 }, { -64, -256, -160, -224 }, { 0, 0, 0, 0 }, { -64, -224, -256, 0 } }
	};
	private static int[][][] tableD = new int[][][] {
		{ { 320, -384, -352, 512 }, { 512, 160, 160, 160 }, { 0, 0, 0, 0 }, { 416, 0, 96, 0 } },
		{ { -192, 192, 128, 416 }, { 0, 96, -256, 32 }, { 0, 0, 0, 0 }, { -480, -128, 512, 0 } },
		{ { 96, 96, 288, 352 }, { 288, 512, 0, 512 }, { 0, 0, 0, 0 }, { 544, 544, 0, 0 } },
		{ { 0, 96, 256, -384 }, { -224, -320, -416, 128 }, { 0, 0, 0, 0 }, { 512, -32, -32, 0 } }
	};
	/**
	 * Each one eases toward its matching target; finish copies its value back into angleA to
	 * angleD.
	 */
	private SmoothValue smoothA, smoothB, smoothC, smoothD;
	private int targetA, targetB, targetC, targetD;
	private int angleA, angleB, angleC, angleD;
	private int vehicleIndex;
	
	private String[] labels;
	/**
	 * awaiting makes paint run only the fade; confirmed decides whether the finished fade leaves
	 * the scene.
	 */
	private boolean confirmed, awaiting;
	
	/**
	 * Returns the number of steps still left, 0 once ready, or -1 if a step threw; a fresh scene
	 * returns 9, then 8, then 0.
	 */
	public final int update () {
		try {
			switch(initStep) {
			case 8:
				labels = new String[4];
				for (int i = 0; i < labels.length; i++)
					labels[i] = Language.getString(45 + i);
				confirmed = awaiting = false;
				
				// A true result from Hud.startFade makes paint run only the fade until it ends.
				awaiting = Hud.startFade(false);
				updateTargets();
				break;
				
			case 9:
				// The menu starts at y 189 with a 2 pixel margin and stops 20 pixels above the
				// bottom of the screen.
				menu = new EquipMenu(2, 189, Game.screenWidth - 4, Game.screenHeight - 20 - 189 - 2);
				menu.loadItems();
				
				// The menu must exist first, because initObjects ends by reading its selected
				// item.
				this.initObjects();
				break;
				
			case 10:
				// This step runs first because step 8 calls updateTargets, which only resets
				// smoothers that must already exist.
				vehicleIndex = Game.vehicle.index;
				targetA = tableA[vehicleIndex][0][0];
				targetB = tableB[vehicleIndex][0][0];
				targetC = tableC[vehicleIndex][0][0];
				
				// The smoothers start from the current angles, so a rebuilt scene eases on from
				// where the last one left the preview.
				smoothA = new SmoothValue(angleA, targetA);
				smoothB = new SmoothValue(angleB, targetB);
				smoothC = new SmoothValue(angleC, targetC);
				smoothD = new SmoothValue(angleD, targetD);
				
				messageOpen = false;
				promptShown = false;
				// A spec state of 1 shows the item's hint once; setting it to 2 keeps the hint
				// from showing again.
				if(Game.vehicle.activeSprite.getSpec().state == 1) {
					prompt = new Prompt();
					prompt.show(Language.getString(Game.vehicle.activeSprite.getInfo().type + 244), 4);
					promptShown = true;
					Game.vehicle.activeSprite.getSpec().state = 2;
				}
			}
			
			// This is skipped when a step throws, so the next call retries the same step.
			initStep--;
			if(initStep > 0)
				return initStep;
			
			// The inherited timestamps are reset here, so timing starts only after setup.
			super.startTime = super.lastTime = System.currentTimeMillis();
			ready = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			ready = false;
			return -1;
		}
		
		return 0;
	}
	
	//=================================================================================
	
	private void initObjects () {
		// Unloads any previous creature, so repeated setup does not keep two.
		if(this.creature != null)
			creature.unload();
		creature = new Creature(true);
		creature.setup(Game.vehicle.index, null);
		creature.scene.translate(350, 350, 0);
		
		camera = Camera.create(Game.screenWidth, Game.screenHeight, 600, 100, 8192);
		camera.setPosition(0, 1000, 1500);
		Game.model.add(camera);
		
		cameraController = new Camera2(creature.shadow, camera);
		sceneGraph = new SceneGraph();
		sceneGraph.add(cameraController);
		sceneGraph.add(camera);
		
		Loadout loadout = Game.vehicle.activeSprite.getLoadout();
		String[] sprites = EquipMenu.buildItemNames(Game.vehicle.index, true, true);
		
		// There is one figure per loadout slot; a slot whose model is not found stays null.
		figures = new Figure2[loadout.equipped.length];
		
		for(int i = 0; i < figures.length; i++) {
			// Slots 8 to 11 use their own extra models, so later slots skip four names: slot 12
			// takes sprites[8] and slot 13 takes sprites[9].
			int iTable = i < 8 ? i : i - 4;
			
			// These figures start hidden, are placed and scaled on their own, and are not added to
			// creature.scene.
			if(i >= 8 && i <= 11) {
				String name = "extra_x_2_" + (i - 8);
				int modelIndex = ModelLoader.findIndex(TrackLoader2.modelPath + name);
				if(modelIndex != -1) {
					figures[i] = ModelLoader.load(modelIndex);
					
					figures[i].index = 3;
					figures[i].active = false;
					figures[i].translate(350, 350, 0);
					figures[i].scale(8192, 8192, 8192);
				}
			} else {
				int modelIndex = ModelLoader.findIndex(TrackLoader2.modelPath + sprites[iTable]);
				if(modelIndex != -1) {
					figures[i] = ModelLoader.load(modelIndex);
					figures[i].index = 3;
					// Visibility starts out matching whether the slot is equipped.
					figures[i].active = Game.vehicle.activeSprite.getLoadout().equipped[i];
					
					Vector3D dest = new Vector3D();
					// Places the figure at the creature's position, mapped through the scene
					// transformer.
					Vector3D position = creature.scene.transformer.transform(creature.getPosition(), dest);
					figures[i].setPosition(position);
				}
				creature.scene.add(figures[i]);
			}
		}
		// Applies the preview for the menu's starting item.
		updateSelection(menu.getSelectedItem().index);
	}
	
	// shows the equipped parts and previews the selected item in its slot group
	private void updateSelection (int index) {
		boolean[] equips = Game.vehicle.activeSprite.getLoadout().equipped;
		int type = Game.vehicle.activeSprite.items[index].type;
		// Slots 8 to 11 keep their visibility; every other loaded figure mirrors the loadout.
		for(int i = 0; i < figures.length; i++)
			if((i < 8 || i > 11) && figures[i] != null)
				figures[i].active = equips[i];
		// Stops at the plain loadout view when the item is equipped and not of type 2, or when
		// Game.vehicle.canEquip accepts it; otherwise the item is previewed.
		if(equips[index] && type != 2 || Game.vehicle.canEquip(Game.vehicle.activeSprite.items[index]))
			return;
		if(type != 3) {
			// Hides the item's group of four slots so the preview replaces what is worn there:
			// index 6 clears slots 4 to 7 and then shows slot 6. Type 3 items skip this clearing.
			for(int i = index / 4 * 4; i < (index / 4 + 1) * 4; i++)
				figures[i].active = false;
		}
		figures[index].active = true;
	}
	
	/**
	 * Releases the models, camera and menu and rewinds initStep to 10, so later update calls
	 * rebuild the scene; the angle fields are kept.
	 */
	public final void reset () {
		for(int i = 0; i < figures.length; i++) {
			if(figures[i] != null)
				figures[i] = null;
		}
		figures = null;
		
		cameraController = null;
		sceneGraph = null;
		camera = null;
		creature.unload();
		creature = null;
		
		smoothA = smoothB = smoothC = smoothD = null;
		menu.clearItems();
		menu = null;
		
		prompt = null;
		
		ModelLoader.clear();
		
		ready = false;
		initStep = 10;
	}
	
	// retargets the preview animation for the selected category and item
	private void updateTargets () {
		// Each smoother restarts from the current angle, so a change in the middle of an animation
		// goes on smoothly instead of jumping.
		int category = menu.category;
		int selection = menu.selected;
		targetA = tableA[vehicleIndex][category][selection];
		smoothA.reset(angleA, targetA);
		targetB = tableB[vehicleIndex][category][selection];
		smoothB.reset(angleB, targetB);
		targetC = tableC[vehicleIndex][category][selection];
		smoothC.reset(angleC, targetC);
		targetD = tableD[vehicleIndex][category][selection];
		smoothD.reset(angleD, targetD);
	}
	
	//=================================================================================
	
	public final void handleInput (int key) {
		if(!ready) return;
		
		// An open message box or prompt takes every key; only the listed keys close it, and the
		// prompt closes only once it reports that it is finished.
		if(messageOpen) {
			if(key == 4096)
				messageOpen = false;
		} else if(promptShown) {
			if((key == 4096 || key == 131072) && prompt.isFinished())
				promptShown = false;
		} else {
			Hud.onKeyDown(key);
			if(key == 65536)
				menu.moveDown();
			if(key == 32768)
				menu.moveUp();
			boolean sel = false;
			if(key == 8192){
				menu.previousCategory();
				sel = true;
			}
			if(key == 16384){
				menu.nextCategory();
				sel = true;
			}
			// Any move or category change retargets the preview.
			if(sel || key == 32768 || key == 65536) {
				updateTargets();
			}
			// If a fade starts, the exit waits for paint to finish the fade; otherwise the slot is
			// saved and the level entered at once.
			if(key == 262144){
				awaiting = Hud.startFade(true);
				confirmed = awaiting;
				if(!awaiting) {
					SaveData.saveSlot(Game.vehicle.index);
					Game.level.enter(Game.sprites[3]);
					return;
				}
			}
			// When equipSelected returns false and the vehicle refuses the item, a message is
			// shown; the box is created once and reused.
			if((key == 131072 || key == 4096) && !menu.equipSelected()) {
				if(!Game.vehicle.canEquip(menu.getSelectedItem())) {
					if(messageBox == null)
						messageBox = new MessageBox();
					messageBox.show(Language.getString(309));
					messageOpen = true;
				}
			}
			
			// Runs for every key that reaches the menu, so the preview follows the equip state.
			updateSelection(menu.getSelectedItem().index);
		}
	}
	
	/**
	 * Restarts the current music on the second elapsed frame when sound is on.
	 */
	public final void onElapsed (long msElapsed, long framesElapsed) {
		if(framesElapsed == 2) {
			if(Game.soundOn)
				Game.view.playMusic(Game.currentMusic);
		}
	}
	
	/**
	 * Eases the four values at twice the frame delta and applies them to creature.scene; the
	 * rotation uses angleC from the previous call because smoothC advances after it.
	 */
	public final void finish () {
		if(creature == null || creature.scene == null)
			return;
		
		Hud.updateFade((int)super.delta);
		
		sceneGraph.setActive(false);
		smoothA.advance((int)super.delta << 1);
		angleA = smoothA.value;
		creature.scene.rotate(angleC, angleA, 0);

		smoothB.advance((int)super.delta << 1);
		angleB = smoothB.value;
		creature.scene.scale(angleB, angleB, angleB);
		
		smoothC.advance((int)super.delta << 1);
		angleC = smoothC.value;
		
		smoothD.advance((int)super.delta << 1);
		angleD = smoothD.value;
		creature.scene.moveTo(350 + angleD, 350, 0);
	}
	
	//====================================================================
	
	public final void paint () {	
		// While awaiting, only the fade runs. When Hud.updateFade returns true, a confirmed exit
		// saves and enters Game.sprites[3]; otherwise normal drawing resumes.
		if(awaiting) {
			if(Hud.updateFade()) {
				if(confirmed) {
					SaveData.saveSlot(Game.vehicle.index);
					Game.level.enter(Game.sprites[3]);
				}
				else
					awaiting = false;
			}
			return;
		}
		
		Hud.drawStripedBackground();
		Game.stage.enter(Game.graphics);
		
		// Items of type 2 are drawn on their own figure instead of the whole creature.
		if(menu.getSelectedItem().type == 2) {
			Game.model.add(figures[menu.getSelectedItem().index]);
			figures[menu.getSelectedItem().index].render(0, (int)delta, 0);
		} else {
			creature.render(Game.model);
		}
		Game.model.setTime(System.currentTimeMillis());
		
		Game.stage.leave(Game.graphics);
		
		Hud.drawPatternBackground();
		Hud.drawNavBar(labels[menu.category]);
		menu.paint();
		
		// Each bar shows the loadout total plus the gain from swapping in the selected item, which
		// is its stat minus the stat of the item in the same slot: statA 8 over an equipped 5
		// gives 3. Equipped items show 0.
		Loadout loadout = Game.vehicle.activeSprite.getLoadout(Game.vehicle.index);
		Item info = menu.getSelectedItem();
		boolean equipped = loadout.isEquipped(info.index);
		if(info != null) {
			Item equipInfo = loadout.findSlot(info);
			
			// B and C are crossed here, so bar 1 pairs statC with getTotalC and bar 2 pairs statB
			// with getTotalB.
			int changeA = equipInfo == null ? 0 : -equipInfo.statA;
			int changeB = equipInfo == null ? 0 : -equipInfo.statC;
			int changeC = equipInfo == null ? 0 : -equipInfo.statB;
			int changeD = equipInfo == null ? 0 : -equipInfo.statD;
			int valueA = info != null && !equipped ? info.statA + changeA : 0;
			int valueB = info != null && !equipped ? info.statC + changeB : 0;
			int valueC = info != null && !equipped ? info.statB + changeC : 0;
			int valueD = info != null && !equipped ? info.statD + changeD : 0;
			// When canEquip accepts the item, no difference is shown.
			if (Game.vehicle.canEquip(info)) {
				valueA = valueB = valueC = valueD = 0;
			}
			
			Hud.drawStatBar(0, loadout.getTotalA(), valueA, 0);
			Hud.drawStatBar(1, loadout.getTotalC(), valueB, 0);
			Hud.drawStatBar(2, loadout.getTotalB(), valueC, 0);
			Hud.drawStatBar(3, loadout.getTotalD(), valueD, 0);
		}
		String moneyText = Game.vehicle.activeSprite.money + " $";
		Hud.drawTopLabels(Language.getString(49),
							moneyText);
		// The bottom label depends on whether the selected item is equipped.
		Hud.drawBottomLabelsWithIcon(Language.getString(equipped ? 314 : 313), Language.getString(39), true);
		
		
		// The prompt takes precedence over the message box and is closed here once its update
		// reports that it is done.
		if(promptShown) {
			if(prompt.update((int)super.delta))
				promptShown = false;
		} else if(messageOpen) {
			messageBox.paint();
		}
	}
	
	public final void hide () {}
}
