/*
 * Keeps one model (tail) placed at another model's (head) position plus an optional offset, and
 * passes an orientation basis on to the tail when rendering. The constructor finds the last node
 * of the head's `next` chain and keeps it in `cursor`. If both chains end in the same node,
 * `cursor` is cleared. `updatePosition` hides that node and moves the tail. `enabled` starts true
 * only when both models are given.
 */
package unnamed;

public final class NodeChain implements RenderNode {
   public Model head;
   public Model cursor;
   public Model tail;
   /**
    * Displacement added to the head's position; when null the tail sits exactly on the head.
    */
   public Vector3D offset;
   public boolean enabled;

   public NodeChain(Model head, Model tail, Vector3D offset) {
      this.head = head;

      this.tail = tail;

      this.enabled = this.head!=null && this.tail!=null;

      // Walks `next` links to the head chain's last node; with a null head the cursor stays null.
      for(this.cursor = head; this.cursor!=null && this.cursor.next!=null; this.cursor = this.cursor.next) {
         ;
      }

      Model tailEnd;
      for(tailEnd = tail; tailEnd!=null && tailEnd.next!=null; tailEnd = tailEnd.next) {
         ;
      }

      // both chains end in the same node: nothing to disable
      if(tailEnd==this.cursor) {
         this.cursor = null;
      }

      this.offset = offset;

      Vector3D dirRight = new Vector3D();
      // Builds a basis from the offset: forward is the normalized offset, and right and up come
      // from cross products against a fixed up of (0,4096,0).
      if(offset!=null) {
         Vector3D defaultUp = new Vector3D(0, 4096, 0);
         Vector3D dirForward = new Vector3D(this.offset);
         Vector3D scratch = new Vector3D();
         dirForward.normalize();
         dirRight = defaultUp.cross(dirForward, scratch);
         Vector3D dirUp = dirForward.cross(dirRight, defaultUp);
         if(tail!=null) {
            tail.render(dirRight, dirUp, dirForward);
         }
      }

   }

   public final void render(Vector3D dirRight, Vector3D dirUp, Vector3D dirForward, Vector3D offset) {
      // A null offset keeps the current one, so the three-argument overload only re-renders the
      // tail.
      if(offset!=null) {
         this.offset = offset;
      }

      if(this.tail!=null) {
         this.tail.render(dirRight, dirUp, dirForward);
      }

   }

   public final void render(Vector3D dirRight, Vector3D dirUp, Vector3D dirForward) {
      this.render(dirRight, dirUp, dirForward, null);
   }

   /**
    * Requires non-null head and tail, which holds while `enabled` keeps its constructor value.
    * Example: head at (10,0,5) and offset (0,4096,0) put the tail at (10,4096,5).
    */
   public final void updatePosition() {
      if(this.enabled) {
         if(this.cursor!=null) {
            this.cursor.setEnabled(false);
         }

         if(this.offset==null) {
            this.tail.setPosition(this.head.getX(), this.head.getY(), this.head.getZ());
         } else {
            this.tail.setPosition(this.head.getX() + this.offset.x, this.head.getY() + this.offset.y, this.head.getZ() + this.offset.z);
         }
      }
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }
}
