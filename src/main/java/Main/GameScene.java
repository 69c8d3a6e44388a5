/*
 * Builds and runs an equipment screen that previews car parts on a 3D model of the player's car.
 * getState builds the scene over several calls by counting initStep down from 10. onKey moves the
 * EquipMenu selection and retargets four RangeAnimators from tables indexed by slot, category and
 * index. onPause advances those animators and applies them to the car body, and onStop draws the
 * model, menu, stat bars and any message or dialog. updateItemStates keeps the visible meshes in
 * step with the equipped flags and the previewed item, and reset drops the scene so the next
 * getState rebuilds it from step 10.
 */
package Main;

import unnamed.Assets;
import unnamed.AlignedDraw;
import unnamed.Camera;
import unnamed.CarController;
import unnamed.CarSpec;
import unnamed.ChaseCamera;
import unnamed.Dialog;
import unnamed.DrawableNode;
import unnamed.EquipMenu;
import unnamed.Game;
import unnamed.Item;
import unnamed.Localization;
import unnamed.MeshLoader;
import unnamed.RangeAnimator;
import unnamed.SaveStore;
import unnamed.Scene3D;
import unnamed.Vehicle;
import unnamed.TextBox;
import unnamed.TimedInput;
import unnamed.Vector3D;

public final class GameScene extends TimedInput {
    /**
     * Set by getState once initialization finishes; onKey ignores every key until then.
     */
    private boolean ready = false;
    /**
     * getState runs case 10 first, then 9, then 8, and steps 7 to 1 only count down. This order
     * matters because case 8 calls updateTargets, which needs the menu from case 9 and the
     * animators from case 10.
     */
    private int initStep = 10;
    private ChaseCamera modelView;
    private Scene3D renderer;
    private Camera light;
    private CarController world;
    private EquipMenu menu;
    private RangeAnimator xAnim;
    private RangeAnimator yAnim;
    private RangeAnimator zAnim;
    private RangeAnimator angleAnim;
    private DrawableNode[] items;
    private TextBox messageBox;
    private boolean showingMessage;
    /**
     * Current and target pairs fed to the animators. reset does not clear the current values, so
     * on re-entry the animators start from where the last visit ended.
     */
    private int xCurrent;
    private int xTarget;
    private int yCurrent;
    private int yTarget;
    private int zCurrent;
    private int zTarget;
    private int angleTarget;
    private int angleCurrent;
    /**
     * Four category titles, indexed by the menu's category in onStop.
     */
    private String[] labels;
    /**
     * When transitioning is set, onStop runs only the screen transition; leaving decides whether
     * the end of that transition saves and leaves the screen.
     */
    private boolean transitioning;
    private boolean leaving;
    private int level;
    private Dialog dialog;
    private boolean dialogShown;

    /**
     * Each table is indexed [slot][menu category][selected index], 4 by 4 by 4. onPause uses the x
     * and z values as body angles, the y value as a uniform scale and the angle value as an x
     * offset from 350.
     */
    private static int[][][] xOffsets = {new int[][]{new int[]{-640, -1664, -3712, 1344}, new int[]{1408, 1792, 1792, 1792}, new int[]{0, 0, 0, 0}, new int[]{-2816, -4288, -4288, 0}}, new int[][]{new int[]{2176, 1728, 1728, 1216}, new int[]{1856, 1536, 2304, 2240}, new int[]{0, 0, 0, 0}, new int[]{-1088, -1088, -832, 0}}, new int[][]{new int[]{1664, 1536, 1408, 1344}, new int[]{1600, 1408, 2624, 1408}, new int[]{0, 0, 0, 0}, new int[]{1344, 1216, -256, 0}}, new int[][]{new int[]{0, -384, -768, -1724}, new int[]{-1792, -1920, -1664, -2304}, new int[]{0, 0, 0, 0}, new int[]{1216, 1472, 0, 0}}};
    private static int[][][] yOffsets = {new int[][]{new int[]{16000, 10496, 16256, 11392}, new int[]{17664, 18048, 18176, 18176}, new int[]{4096, 4096, 4096, 4096}, new int[]{11008, 8704, 8960, 0}}, new int[][]{new int[]{15104, 15104, 12288, 13568}, new int[]{20224, 20096, 12160, 16256}, new int[]{0, 0, 0, 0}, new int[]{13568, 13184, 12672, 0}}, new int[][]{new int[]{24448, 23552, 23424, 20480}, new int[]{12928, 16896, 16896, 16896}, new int[]{0, 0, 0, 0}, new int[]{12928, 12928, 11264, 0}}, new int[][]{new int[]{15232, 15360, 18944, 11000}, new int[]{10880, 15744, 15360, 15488}, new int[]{0, 0, 0, 0}, new int[]{11136, 10752, 7424, 0}}};
    private static int[][][] zOffsets = {new int[][]{new int[]{0, -96, -96, -128}, new int[]{-192, -160, -128, -128}, new int[]{0, 0, 0, 0}, new int[]{-96, 192, 0, 0}}, new int[][]{new int[]{-288, -256, -160, -96}, new int[]{0, -320, -288, 0}, new int[]{0, 0, 0, 0}, new int[]{-64, -32, -192, 0}}, new int[][]{new int[]{0, 0, 32, 160}, new int[]{-64, -64, 352, -32}, new int[]{0, 0, 0, 0}, new int[]{-64, -32, 128, 0}}, new int[][]{new int[]{0, -160, -192, -128}, new int[]{-64, -256, -160, -224}, new int[]{0, 0, 0, 0}, new int[]{-64, -224, -256, 0}}};
    private static int[][][] angleOffsets = {new int[][]{new int[]{320, -384, -352, 512}, new int[]{512, 160, 160, 160}, new int[]{0, 0, 0, 0}, new int[]{416, 0, 96, 0}}, new int[][]{new int[]{-192, 192, 128, 416}, new int[]{0, 96, -256, 32}, new int[]{0, 0, 0, 0}, new int[]{-480, -128, 512, 0}}, new int[][]{new int[]{96, 96, 288, 352}, new int[]{288, 512, 0, 512}, new int[]{0, 0, 0, 0}, new int[]{544, 544, 0, 0}}, new int[][]{new int[]{0, 96, 256, -384}, new int[]{-224, -320, -416, 128}, new int[]{0, 0, 0, 0}, new int[]{512, -32, -32, 0}}};

    public final int getState() {
        try {
            switch (this.initStep) {
                case 8:
                    // The labels come from text ids 66 to 69.
                    this.labels = new String[4];
                    for (int i = 0; i < this.labels.length; i++) {
                        this.labels[i] = Localization.getText(i + 66);
                    }
                    this.leaving = false;
                    this.transitioning = false;
                    // A true result holds back normal drawing until onStop sees the transition
                    // finish.
                    this.transitioning = Assets.startTransition(false);
                    updateTargets();
                    break;
                case 9:
                    this.menu = new EquipMenu(2, AlignedDraw.scaleX(189), Game.screenWidth - 4, ((Game.screenHeight - 20) - 189) - 2);
                    this.menu.refresh();
                    GameScene self = this;

                    // A controller left over from an earlier run is released before a new one is
                    // built.
                    if (self.world != null) {
                        self.world.release();
                    }
                    self.world = new CarController(true);
                    self.world.spawn(Game.scoreboard.getSlot(), null);
                    // The body sits at (350, 350, 0); onPause later adds the animated offset to
                    // this same x of 350.
                    self.world.body.translate(350, 350, 0);
                    self.light = Camera.create(Game.screenWidth, Game.screenHeight, 600, 100, 8192);
                    self.light.setTranslation(0, 1000, 1500);
                    Game.renderContext.setRoot(self.light);
                    self.modelView = new ChaseCamera(self.world.camera, self.light);
                    self.renderer = new Scene3D();
                    self.renderer.setCamera(self.modelView);
                    self.renderer.addNode(self.light);
                    CarSpec carSpec = Game.scoreboard.getStage().getActiveSpec();
                    String[] names = EquipMenu.buildExtraLabels(Game.scoreboard.getSlot(), true, true);
                    // There is one mesh slot per equipped flag. Slots below 8 take names[i] and
                    // slots above 11 take names[i - 4], so i = 12 loads names[8].
                    self.items = new DrawableNode[carSpec.equipped.length];
                    for (int i = 0; i < self.items.length; i++) {
                        int meshIndex;
                        int nameIndex;
                        if (i < 8) {
                            nameIndex = i;
                        } else {
                            nameIndex = i - 4;
                        }
                        // slots 8..11 are the extra meshes, not part of the car
                        if (i < 8 || i > 11) {
                            String mesh_file_name = names[nameIndex];
                            // The mesh is found by meshPath plus its name and becomes a child of
                            // the car body, placed at the body's transformed centre offset so that
                            // it moves with the car. Its visibility starts from its equipped flag.
                            meshIndex = MeshLoader.find(new StringBuffer().append(AppRoot.meshPath).append(mesh_file_name).toString());
                            self.items[i] = MeshLoader.getMesh(meshIndex);
                            self.items[i].setLayer(3);
                            self.items[i].setVisible(Game.scoreboard.getStage().getActiveSpec().equipped[i]);
                            Vector3D origin = new Vector3D();
                            Vector3D transformed = self.world.body.getTransform().transform(self.world.getCenterOffset(), origin);
                            self.items[i].translate(transformed);
                            self.world.body.addChild(self.items[i]);
                        } else {
                            // Slots 8 to 11 load meshes named extra_x_2_0 to extra_x_2_3. They are
                            // not attached to the body, start hidden, and sit at (350, 350, 0)
                            // with a scale of 8192 on each axis.
                            String mesh_file_name2 = new StringBuffer().append("extra_x_2_").append(i - 8).toString();
                            meshIndex = MeshLoader.find(new StringBuffer().append(AppRoot.meshPath).append(mesh_file_name2).toString());
                            self.items[i] = MeshLoader.getMesh(meshIndex);
                            self.items[i].setLayer(3);
                            self.items[i].setVisible(false);
                            self.items[i].translate(350, 350, 0);
                            self.items[i].setScale(8192, 8192, 8192);
                        }
                    }
                    // Visibility is then set for the item the menu selects first.
                    updateItemStates(this.menu.getSelectedItem().getId());
                    break;
                case 10:
                    this.level = Game.scoreboard.getSlot();
                    // The first targets are the [slot][0][0] entries, and the angle target keeps
                    // whatever value it already had.
                    this.xTarget = xOffsets[this.level][0][0];
                    this.yTarget = yOffsets[this.level][0][0];
                    this.zTarget = zOffsets[this.level][0][0];
                    this.xAnim = new RangeAnimator(this.xCurrent, this.xTarget);
                    this.yAnim = new RangeAnimator(this.yCurrent, this.yTarget);
                    this.zAnim = new RangeAnimator(this.zCurrent, this.zTarget);
                    this.angleAnim = new RangeAnimator(this.angleCurrent, this.angleTarget);
                    this.dialogShown = false;
                    this.showingMessage = false;
                    // A selected cell in state 1 shows its stage message once. The text id is 174
                    // plus the stage id, and the cell moves to state 2 so the message does not
                    // show again.
                    if (Game.scoreboard.getStage().getSelectedCell().getState() == 1) {
                        this.messageBox = new TextBox();
                        this.messageBox.setText(Localization.getText(174 + Game.scoreboard.getStage().getSelectedRow().getStageId()), 4);
                        this.showingMessage = true;
                        Game.scoreboard.getStage().getSelectedCell().setState(2);
                        break;
                    }
                    break;
            }
        } catch (Exception e) {
            Exception ex;
            (ex = e).printStackTrace();
            // On an exception the call returns -1 without decrementing initStep, so the next call
            // retries the same step.
            this.ready = false;
            return -1;
        }
        this.initStep--;
        // Returns the number of steps left. The final call stamps both timers so the first frame
        // delta counts from now, then returns 0.
        if (this.initStep <= 0) {
            this.lastTime = this.prevTime = System.currentTimeMillis();
            this.ready = true;
            return 0;
        }
        return this.initStep;
    }

    /**
     * i is an item id and also serves as the slot index into items and equipped. Car slots are
     * first restored from their equipped state, then the selected item is previewed.
     */
    private void updateItemStates(int i) {
        boolean[] equipped = Game.scoreboard.getStage().getActiveSpec().equipped;
        // The item's category, called type below, decides how the preview treats its group.
        int type = Game.scoreboard.getStage().getItems()[i].category();
        for (int index = 0; index < this.items.length; index++) {
            // Slots 8 to 11 are left alone here, so only a preview shows them.
            if (index < 8 || index > 11) {
                this.items[index].setVisible(equipped[index]);
            }
        }
        // An item that is not on the car, or of type 2, is previewed unless it is locked. Unless its
        // type is 3, its whole group of four is hidden first: i=6 hides slots 4 to 7. Then the
        // item itself is shown.
        if (!equipped[i] || type == 2) {
            if (!Game.scoreboard.isLocked(Game.scoreboard.getStage().getItems()[i])) {
                if (type != 3) {
                    // hide the other items of the same group of four
                    for (int slot = (i / 4 << 2); slot < ((i / 4 + 1 << 2)); slot++) {
                        this.items[slot].setVisible(false);
                    }
                }
                this.items[i].setVisible(true);
            }
        }
    }

    public final void reset() {
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i] != null) {
                this.items[i] = null;
            }
        }
        this.items = null;
        this.modelView = null;
        this.renderer = null;
        this.light = null;
        // The controller is released before the reference is dropped. MeshLoader.clear empties the
        // loaded meshes, and initStep returns to 10 so getState builds everything again.
        this.world.release();
        this.world = null;
        this.xAnim = null;
        this.yAnim = null;
        this.zAnim = null;
        this.angleAnim = null;
        this.menu.clearItems();
        this.menu = null;
        this.messageBox = null;
        MeshLoader.clear();
        this.ready = false;
        this.initStep = 10;
    }

    private void updateTargets() {
        // Example: slot 0, category 0, index 1 gives targets x -1664, y 10496, z -96 and angle
        // -384. Each animator restarts from its current value toward the new target.
        int category = this.menu.getCategory();
        int index = this.menu.getSelectedIndex();
        this.xTarget = xOffsets[this.level][category][index];
        this.xAnim.reset(this.xCurrent, this.xTarget);
        this.yTarget = yOffsets[this.level][category][index];
        this.yAnim.reset(this.yCurrent, this.yTarget);
        this.zTarget = zOffsets[this.level][category][index];
        this.zAnim.reset(this.zCurrent, this.zTarget);
        this.angleTarget = angleOffsets[this.level][category][index];
        this.angleAnim.reset(this.angleCurrent, this.angleTarget);
    }

    public final void onKey(int i) {
        if (!this.ready) {
            return;
        }
        // While the dialog shows, only fire is handled, and all it does is close the dialog.
        if (this.dialogShown) {
            if (i == Game.keyFire) {
                this.dialogShown = false;
            }
            return;
        }
        if (this.showingMessage) {
            // Fire pages the message until advance returns true, which ends it.
            if (i == Game.keyFire && this.messageBox.advance()) {
                this.showingMessage = false;
            }
            return;
        }
        // Every other key goes to Assets.pressArrow before the menu handles it.
        Assets.pressArrow(i);
        if (i == Game.keyDown) {
            this.menu.selectNext();
        }
        if (i == Game.keyUp) {
            this.menu.selectPrevious();
        }
        if (i == Game.keyLeft) {
            this.menu.previousCategory();
        }
        if (i == Game.keyRight) {
            this.menu.nextCategory();
        }
        // Only the arrow keys change the selection, so only they retarget the animators.
        if (i == Game.keyDown || i == Game.keyRight || i == Game.keyUp || i == Game.keyLeft) {
            updateTargets();
        }
        if (i == Game.keyBack) {
            // When startTransition returns false, the slot is saved and the scene is left at once.
            // When it returns true, leaving lets onStop do the save and leave instead.
            this.transitioning = Assets.startTransition(true);
            this.leaving = this.transitioning;
            if (!this.transitioning) {
                SaveStore.saveSlot(Game.scoreboard.getSlot());
                Game.inputHandler.setScreen(Game.screens[3]);
                return;
            }
        }
        // Fire opens the dialog with text 266 when equipSelected returns false and the selected
        // item is not locked. The dialog is built once and then reused.
        if (i == Game.keyFire && !this.menu.equipSelected() && !Game.scoreboard.isLocked(this.menu.getSelectedItem())) {
            if (this.dialog == null) {
                this.dialog = new Dialog();
            }
            Dialog dialogRef = this.dialog;
            String text;
            dialogRef.setText(text = Localization.getText(266), false);
            this.dialogShown = true;
        }
        // This runs after every handled key, including back during a transition, so the preview
        // follows the current selection.
        updateItemStates(this.menu.getSelectedItem().getId());
    }

    public final void onFlags(long l, long flags_arg) {
        // Music restarts only for the flag value 2, and only when sound is on and a sound manager
        // exists.
        if (flags_arg == 2 && Game.soundOn && Game.sound != null) {
            Game.sound.playMidi(Game.midiIndex);
        }
    }

    public final void onPause() {
        // Nothing animates before case 9 of getState has built the body, or after reset.
        if (this.world == null || this.world.body == null) {
            return;
        }
        Assets.advance((int)this.delta);
        this.renderer.setActive(false);
        // Each animator advances by twice the frame delta; a delta of 16 moves it by 32.
        this.xAnim.advance((int)this.delta << 1);
        this.xCurrent = this.xAnim.getValue();
        // The z value goes in as the first angle and the x value as the second.
        this.world.body.setAngles(this.zCurrent, this.xCurrent, 0);
        this.yAnim.advance((int)this.delta << 1);
        this.yCurrent = this.yAnim.getValue();
        // The y animation drives a uniform scale on all three axes.
        this.world.body.setScale(this.yCurrent, this.yCurrent, this.yCurrent);
        this.zAnim.advance((int)this.delta << 1);
        this.zCurrent = this.zAnim.getValue();
        this.angleAnim.advance((int)this.delta << 1);
        this.angleCurrent = this.angleAnim.getValue();
        // The angle animation shifts the body along x from its base of 350.
        this.world.body.setTranslation(350 + this.angleCurrent, 350, 0);
    }

    public final void onStop() {
        // While transitioning is set, nothing else is drawn.
        if (this.transitioning) {
            // updateTransition returns true when the transition is done. If leaving, the slot is
            // saved and the scene switches to screen 3; otherwise transitioning is cleared and
            // normal drawing resumes on the next frame.
            if (Assets.updateTransition()) {
                if (this.leaving) {
                    SaveStore.saveSlot(Game.scoreboard.getSlot());
                    Game.inputHandler.setScreen(Game.screens[3]);
                } else {
                    this.transitioning = false;
                }
                return;
            }
            return;
        }
        Assets.drawBackground();
        Game.renderer3D.paint(Game.graphics);
        // An item of category 2 is drawn on its own and spun by delta each frame; any other
        // category shows the whole car body.
        if (this.menu.getSelectedItem().category() == 2) {
            Game.renderContext.attach(this.items[this.menu.getSelectedItem().getId()]);
            this.items[this.menu.getSelectedItem().getId()].rotateAboutAxis1((int)this.delta);
        } else {
            Vehicle car = this.world;
            Game.renderContext.attach(car.body);
        }
        Game.renderContext.tick(System.currentTimeMillis());
        Game.renderer3D.paintOverlay(Game.graphics);
        Assets.drawPattern();
        Assets.drawPanel(this.labels[this.menu.getCategory()]);
        this.menu.draw();
        // Each stat delta is the selected item minus the item equipped in its place. Example:
        // speed 12 against 8 gives +4. All deltas are 0 when the item is already on the car or
        // when the item is locked.
        CarSpec spec = Game.scoreboard.getStage().getSpec(Game.scoreboard.getSlot());
        Item item = this.menu.getSelectedItem();
        boolean itemEquipped = spec.isEquipped(item.getId());
        if (item != null) {
            Item equippedItem = spec.findSlot(item);
            int speedAdjust = equippedItem == null ? 0 : -equippedItem.getSpeed();
            int accelAdjust = equippedItem == null ? 0 : -equippedItem.getAcceleration();
            int handlingAdjust = equippedItem == null ? 0 : -equippedItem.getHandling();
            int brakingAdjust = equippedItem == null ? 0 : -equippedItem.getBraking();
            int speedDelta = (item != null && !itemEquipped) ? item.getSpeed() + speedAdjust : 0;
            int accelDelta = (item != null && !itemEquipped) ? item.getAcceleration() + accelAdjust : 0;
            int handlingDelta = (item != null && !itemEquipped) ? item.getHandling() + handlingAdjust : 0;
            int brakingDelta = (item != null && !itemEquipped) ? item.getBraking() + brakingAdjust : 0;
            if (Game.scoreboard.isLocked(item)) {
                speedDelta = 0;
                accelDelta = 0;
                handlingDelta = 0;
                brakingDelta = 0;
            }
            Assets.drawBar(0, spec.getTotalA(), speedDelta, 0);
            Assets.drawBar(1, spec.getTotalC(), accelDelta, 0);
            Assets.drawBar(2, spec.getTotalB(), handlingDelta, 0);
            Assets.drawBar(3, spec.getTotalD(), brakingDelta, 0);
        }
        // The title uses text 62, and the subtitle is the money followed by " $".
        Assets.drawTitleAndSubtitle(Localization.getText(62), new StringBuffer().append(Game.scoreboard.getStage().getMoney()).append(" $").toString());
        // The left label is text 50 when the item is on the car and text 7 otherwise.
        Assets.drawConfirmBar(Localization.getText(itemEquipped ? 50 : 7), Localization.getText(5));
        if (this.showingMessage) {
            // The message box's draw returns true when the message is done. The dialog is drawn
            // only when no message is showing.
            if (this.messageBox.draw((int)this.delta)) {
                this.showingMessage = false;
            }
        } else {
            if (this.dialogShown) {
                this.dialog.draw();
            }
        }
    }

    public final void onResume() {
    }

    public final void onStart() {
    }
}
