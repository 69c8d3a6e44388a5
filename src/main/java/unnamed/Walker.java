/*
 * Moves a Model along a SplineTrack by steering a PhysicsWorld body. moveTo places the body at the
 * track's first sample. update runs each frame: it copies the body's solved skeleton into the
 * model and pushes the body toward the current waypoint. tick re-places the body on the current
 * path segment once a condition on its state has held long enough. The waypoint is kept in pos and
 * advances by stepIndex, which wraps to zero and sets looped; the speed along the path is
 * progress, which ramps toward speed.
 */
package unnamed;

import java.util.Random;

public final class Walker {
  
  public float speed;
  
  public float accel;
  
  public int steps;
  
  private boolean turning;
  
  public boolean arrived;
  
  public float progress;
  
  private PhysicsWorld body;
  
  private Model target;
  
  private Matrix motion;
  
  public static float directionX;
  
  public static float directionY;

  private SplineTrack path;
  
  public int stepIndex;
  
  private int prevIndex;
  
  public boolean looped;
  
  private float[] pos;
  
  private float[] dir;
  
  private boolean halted;
  
  private long timer;
  
  public Walker(float bodyMass, float stiffness, float damping, float restitution, float jointRadius, float initialVelocity, Model model, SplineTrack splineTrack) {
    
    arrived = false;
    target = model;
    path = splineTrack;
    body = new PhysicsWorld(bodyMass, stiffness, damping, restitution, stiffness / 2.0F + jointRadius, initialVelocity, 0.35F, 0.75F);
    body.state.stationary = true;
    progress = 0.0F;
    stepIndex = 0;
    looped = false;
    motion = new Matrix();
    pos = new float[3];
    dir = new float[3];
    
    if (Game.random == null)
      Game.random = new Random();
    
    halted = false;
  
  }
  
  public final void reset() {
    
    progress = 0.0F;
    stepIndex = 0;
    looped = false;
    halted = false;
  
  }
  
  public final void dispose() {
    
    if (body != null) {
      
      body.release();
      body = null;
    
    }
    
    target = null;
    motion = null;
    path = null;
  
  }
  
  public final void attach(Input input) {
    
    body.attach(input);
  
  }
  
  public final void tick(int delta) {
    
    // While the body is grounded, or value 45 stays within 20 of value 5, the timer counts down by
    // delta; any other tick resets it to 2500. Once it fires it is not reset, so the re-placement
    // repeats on every tick while the condition holds.
    if (body.state.values[45] < body.state.values[5] + 20.0F || body.isGrounded()) {
      
      timer -= (long)delta;
      
      if (timer < 0L) {
        
        prevIndex = stepIndex - 1;
        
        if (prevIndex < 0)
          prevIndex = path.count - 1;
        
        float x1 = path.coordinate(prevIndex, 0);
        float y1 = path.coordinate(prevIndex, 1);
        float z1 = path.coordinate(prevIndex, 2);
        float x2 = path.coordinate(stepIndex, 0);
        float y2 = path.coordinate(stepIndex, 1);
        float z2 = path.coordinate(stepIndex, 2);
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;
        // Scales the segment to length 4096; for example, a segment of (3, 0, 4) gives (2457.6, 0,
        // 3276.8).
        float scale = 4096.0F / (float)Math.sqrt((double)(dx * dx + dy * dy + dz * dz));
        float ax = dx * scale;
        float ay = dy * scale;
        float az = dz * scale;
        motion.setTransform((int)az, 0, (int)ax, (int)x1, 0, -4096, -(int)ay, -((int)y1 + 50), (int)ax, 0, -(int)az, -(int)z1);
        
        body.applyMotion(motion);
        
        target.skeleton.setValues(body.solve(target.skeleton));
        target.setPosition(0, 0, 0);
        target.setDirty(true);
        
        return;
      
      }
      
    } else {
      
      timer = 2500L;
    
    }
  
  }
  
  public final float[] computePosition(float[] out) {
    
    out = body.solve(out);
    
    return out;
  
  }
  
  public final void moveTo(int angleX, int angleZ, int offsetY) {
    
    if (path != null) {
      
      stepIndex = 0;
      looped = false;
      motion.identity();
      pos = path.sample(0, pos);
      motion.setOffset(0, offsetY, 0);
      motion.translate((int)pos[0], (int)pos[1], (int)pos[2]);
      motion.setPosition(0, 0, 0);
      motion.rotateX(angleX);
      motion.rotateY(angleZ);
      body.applyMotion(motion);
      
      target.skeleton.setValues(body.solve(target.skeleton));
      target.setPosition(0, 0, 0);
      target.setDirty(true);
    
    }
  
  }
  
  public final void update(Vector3D avoid, boolean boost) {
    
    target.skeleton.setValues(body.solve(target.skeleton));
    target.setPosition(0, 0, 0);
    target.setDirty(true);
    
    // The model is synced even when steering is skipped because the path is missing or the body
    // has not settled.
    if (path == null || !body.state.settled)
      return;
    
    if (boost && !halted)
      progress += 0.5F;
    
    // progress rises by accel (plus 0.5 with boost) until it reaches speed, then is clamped; once
    // halted, it decays by 2% per call. Example: speed 10, accel 2 and progress 9 give 11, clamped
    // to 10.
    if (progress < speed && !halted)
      progress += accel;
    else if (halted)
      progress *= 0.98F;
    else
      progress = speed;
    
    if (progress > speed)
      progress = speed;
    
    if (body.countdown == 1) {
      
      // nextInt(100) > 50 holds for 51 to 99, a 49% chance.
      arrived = Game.random.nextInt(100) > 50;
      
      if (arrived)
        body.countdown = 1;
    
    }
    
    float x, y, z;
    
    // While the countdown runs and the walker has not arrived, the step follows the static
    // direction; otherwise it points at the waypoint and is scaled to length progress.
    if (body.countdown > 0 && !arrived) {
      
      x = progress * directionX;
      y = 0.0F;
      z = progress * directionY;
      body.countdown--;
    
    } else {
      
      float dx = pos[0] - body.state.values[4];
      float dy = pos[1] - body.state.values[5];
      float dz = pos[2] - body.state.values[6];
      float distance = (float)Math.sqrt((double)(dx * dx + dy * dy + dz * dz));
      float scale = progress / distance;
      x = dx * scale;
      y = dy * scale;
      z = dz * scale;
      
      if (body.countdown > 0)
        body.countdown--;
    
    }
    
    if (body.state.flags[2]) {
      
      body.state.values[24] += x;
      body.state.values[25] += y;
      body.state.values[26] += z;
    
    }
    
    if (body.state.flags[3]) {
      
      body.state.values[34] += x;
      body.state.values[35] += y;
      body.state.values[36] += z;
    
    }
    
    // Skips every waypoint within 1000 units on both x and z. turning ends false only if the last
    // sampled waypoint lies within 100 of avoid on all three axes.
    if (Math.abs((int)body.state.values[4] - pos[0]) < 1000.0F && Math.abs((int)body.state.values[6] - pos[2]) < 1000.0F) {
      
      while (Math.abs((int)body.state.values[4] - pos[0]) < 1000.0F && Math.abs((int)body.state.values[6] - pos[2]) < 1000.0F) {
        
        stepIndex++;
        
        if (stepIndex >= path.count) {
          
          looped = true;
          stepIndex = 0;
        
        }
        
        pos = path.sample(stepIndex, pos);
        
        if (avoid != null && MathUtil.abs((int)pos[0] - avoid.x) < 100 && MathUtil.abs((int)pos[1] - avoid.y) < 100 && MathUtil.abs((int)pos[2] - avoid.z) < 100) {
          
          turning = false;
        
        } else {
          
          turning = true;
        
        }
      
      }
      
      dir = path.tangent(stepIndex, dir);
      
      int offset;
      
      // Pushes the waypoint along the path tangent by a random offset. With turning, the offset is
      // (steps >> 1) − nextInt(steps), so steps 20 gives −9 to 10; this needs steps above zero.
      // Without turning, it is −4 to 5. An offset of zero becomes 1.
      if (turning)
        offset = (steps >> 1) - Game.random.nextInt(steps);
      else
        offset = 5 - Game.random.nextInt(10);
      
      if (offset == 0)
        offset = 1;
      
      pos[0] = pos[0] + (float)offset * dir[0];
      pos[1] = pos[1] + (float)offset * dir[1];
      pos[2] = pos[2] + (float)offset * dir[2];
    
    }
    
    // A nonnegative contact value cuts progress by 15%.
    if (body.state.contact >= 0)
      progress *= 0.85F;
  
  }
  
  public final void halt() {
    
    halted = true;
  
  }
  
  /**
   * Returns the larger of the x and z gaps between the body and the current waypoint.
   */
  public final int distanceToTarget() {
    
    int max;
    return max = Math.max(Math.abs((int)body.state.values[4] - (int)pos[0]), Math.abs((int)body.state.values[6] - (int)pos[2]));
  
  }
  
  public final int getPathLength() {
    
    return path.count;
  
  }

}
