/*
 * Places cameraNode relative to a target Model and turns it to face the target. applyMode and
 * moveToward set cameraNode's position from the target's coordinates and bounding box and mark the
 * camera dirty. applyTransform then builds an orthonormal basis from the look direction and an up
 * vector and passes it to lookAt. The up vector is offset if one was given, otherwise (0, 4096,
 * 0). The three static vectors are scratch space shared by all instances and are overwritten on
 * every transform. focus is the target's root node; it is deactivated before each transform.
 */
package unnamed;

public final class Camera2 implements RenderNode {

	public Model target;
	public Model focus;
	private boolean dirty;
	public boolean paused;
	public Model cameraNode;
	public static Vector3D tmpPos;
	public static Vector3D tmpLook;
	public static Vector3D tmpUp;
	public Vector3D offset;
	public boolean active;
	public int mode;

	public Camera2(final Model target, final Model cameraNode) {
		this(target, cameraNode, null);
	}

	private Camera2(final Model target, final Model cameraNode, final Vector3D offset) {
		this.target = target;
		this.cameraNode = cameraNode;
		this.active = true;
		this.offset = offset;
		// offset is stored without copying, so normalizing it changes the caller's vector as well.
		if (offset != null) {
			this.offset.normalize();
		}
		if (Camera2.tmpPos == null) {
			Camera2.tmpPos = new Vector3D();
		}
		if (Camera2.tmpLook == null) {
			Camera2.tmpLook = new Vector3D();
		}
		if (Camera2.tmpUp == null) {
			Camera2.tmpUp = new Vector3D();
		}
		if (target != null) {
			this.focus = target;
			while (this.focus.parent != null) {
				this.focus = this.focus.parent;
			}
		}
		// When the camera node and the target share one root, focus is cleared so that
		// applyTransform does not deactivate the camera's own tree.
		Model root = cameraNode;
		while (root.parent != null) {
			root = root.parent;
		}
		if (root == this.focus) {
			this.focus = null;
		}
		this.mode = 0;
		this.dirty = true;
	}

	public final void applyMode() {
		this.dirty = true;
		switch (this.mode) {
			case 0: {
				// Mode 0 sets a third of the gap to a point a sixth of the box back and 380 up.
				// Example: target x 900, box width 600, camera x 0 gives (900 - 100 - 0) / 3 =
				// 266. Mode 1 sets an absolute spot a twelfth back and 180 up. Mode 2 takes a
				// third of the gap at a twelfth back and 1000 up.
				this.cameraNode.setPosition((this.target.getX() - this.target.getBoxWidth() / 6 - this.cameraNode.getX()) / 3, (this.target.getY() - this.target.getBoxHeight() / 6 + 380 - this.cameraNode.getY()) / 3, (this.target.getZ() - this.target.getBoxDepth() / 6 - this.cameraNode.getZ()) / 3);
				break;
			}
			case 1: {
				this.cameraNode.setPosition(this.target.getX() - this.target.getBoxWidth() / 12, this.target.getY() - this.target.getBoxHeight() / 12 + 180, this.target.getZ() - this.target.getBoxDepth() / 12);
				break;
			}
			case 2: {
				this.cameraNode.setPosition((this.target.getX() - this.target.getBoxWidth() / 12 - this.cameraNode.getX()) / 3, (this.target.getY() - this.target.getBoxHeight() / 12 + 1000 - this.cameraNode.getY()) / 3, (this.target.getZ() - this.target.getBoxDepth() / 12 - this.cameraNode.getZ()) / 3);
				break;
			}
		}
	}
	
	public final boolean moveToward(int factor) {
		this.dirty = true;
		// Subtracting the negated box adds a sixth of the box. The horizontal gap is divided by
		// factor >> 3 and the vertical gap by factor >> 1, so factor must be at least 8 to keep
		// both divisors nonzero. Example: factor 16 divides by 2 and by 8.
		final int transX = (this.target.getX() - -this.target.getBoxWidth() / 6 - this.cameraNode.getX()) / (factor >> 3);
		final int transY = (this.target.getY() - -this.target.getBoxHeight() / 6 + 380 - this.cameraNode.getY()) / (factor >> 1);
		final int transZ = (this.target.getZ() - -this.target.getBoxDepth() / 6 - this.cameraNode.getZ()) / (factor >> 3);
		// When every step is within ±5 the node is left where it is, and true reports arrival.
		if (transX >= -5 && transX <= 5 && transY >= -5 && transY <= 5 && transZ >= -5 && transZ <= 5) {
			return true;
		}
		this.cameraNode.setPosition(transX, transY, transZ);
		return false;
	}

	public final void applyTransform() {
		// A paused camera still applies one transform after applyMode or moveToward sets dirty.
		if (this.paused && !this.dirty) {
			return;
		}
		this.dirty = false;
		if (this.active && this.target != null) {
			if (this.focus != null) {
				this.focus.setActive(false);
			}
			Camera2.tmpPos = this.target.toWorld(Camera2.tmpPos);
			if (this.cameraNode.parent != null) {
				Camera2.tmpPos = this.cameraNode.parent.rotation.apply(Camera2.tmpPos);
			}
			else {
				Camera2.tmpPos = this.cameraNode.rotation.apply(Camera2.tmpPos);
			}
			// tmpLook becomes the camera's local position minus the rotated target point,
			// normalized into the look direction.
			Camera2.tmpLook = this.cameraNode.toLocal(Camera2.tmpLook);
			Camera2.tmpLook.subtract(Camera2.tmpPos);
			Camera2.tmpLook.normalize();
			if (this.offset != null) {
				Camera2.tmpUp.set(this.offset);
			}
			else {
				Camera2.tmpUp.setComponents(0, 4096, 0);
			}
			// Build an orthonormal basis from the look direction and the up vector
			Camera2.tmpPos = Camera2.tmpUp.cross(Camera2.tmpLook, Camera2.tmpPos);
			Camera2.tmpPos.normalize();
			// With an offset, the up vector is kept and the look vector is recomputed. Without
			// one, look is kept and up is recomputed.
			if (this.offset != null) {
				Camera2.tmpLook = Camera2.tmpPos.cross(Camera2.tmpUp, Camera2.tmpLook);
			}
			else {
				Camera2.tmpUp = Camera2.tmpLook.cross(Camera2.tmpPos, Camera2.tmpUp);
			}
			this.cameraNode.lookAt(Camera2.tmpPos, Camera2.tmpUp, Camera2.tmpLook);
		}
	}

	public final boolean isActive() {
		return this.active;
	}

	public final void setActive(final boolean active) {
		this.active = active;
	}
}
