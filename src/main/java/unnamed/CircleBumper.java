/*
 * Keeps particles off one side of a circle's rim. bounce ignores particles whose values at base+4
 * and base+6 lie outside the bounding box. Otherwise, when a particle is on the blocked side, it
 * is moved radially onto the rim, the values at base+7 to base+9 ease toward base+4 to base+6 by
 * particle.blend, and base is recorded in hitIndex.
 */
package unnamed;

public final class CircleBumper implements Bouncer {
   private float radius;
   private float initialCenterX;
   private float initialCenterY;
   private float centerX;
   private float centerY;
   private float initialMinX;
   private float initialMaxX;
   private float initialMinY;
   private float initialMaxY;
   private float minX;
   private float maxX;
   private float minY;
   private float maxY;
   private boolean inside;

   public CircleBumper(float minX, float maxX, float minY, float maxY, float radius, float centerX, float centerY, boolean inside) {
      this.minX = this.initialMinX = minX;
      this.maxX = this.initialMaxX = maxX;
      this.minY = this.initialMinY = minY;
      this.maxY = this.initialMaxY = maxY;
      this.radius = radius;
      this.centerX = this.initialCenterX = centerX;
      this.centerY = this.initialCenterY = centerY;
      this.inside = inside;
   }

   // Pushes the particle back onto the circle, keeping it inside or outside depending on the inside flag.
   public final boolean bounce(Particle particle, int base) {
      if(!(particle.data[base + 4] > this.minX) || !(particle.data[base + 4] < this.maxX) || !(particle.data[base + 6] > this.minY) || !(particle.data[base + 6] < this.maxY)) {
         return false;
      } else {
         float dx = particle.data[base + 4] - this.centerX;
         float dz = particle.data[base + 6] - this.centerY;
         float distance = (float)Math.sqrt((double)(dx * dx + dz * dz));
         // With inside true, a particle within the radius is blocked; with it false, one beyond
         // the radius is. A particle exactly on the rim is left alone.
         if(distance < this.radius && this.inside || distance > this.radius && !this.inside) {
            // Adds (radius - distance) along the unit vector from the centre: centre (0,0), radius
            // 10 and particle (3,4) give distance 5 and a shift of 3 and 4, landing at (6,8).
            particle.data[base + 4] = particle.data[base + 4] + (this.radius - distance) * dx / distance;
            particle.data[base + 6] = particle.data[base + 6] + (this.radius - distance) * dz / distance;
            particle.data[base + 7] = particle.data[base + 7] + (particle.data[base + 4] - particle.data[base + 7]) * particle.blend;
            particle.data[base + 8] = particle.data[base + 8] + (particle.data[base + 5] - particle.data[base + 8]) * particle.blend;
            particle.data[base + 9] = particle.data[base + 9] + (particle.data[base + 6] - particle.data[base + 9]) * particle.blend;
            particle.hitIndex = base;
         }

         return false;
      }
   }

   public final void translate(int x, int y) {
      // Offsets apply to the constructor values and do not accumulate: calling translate(5,0)
      // twice leaves minX at initialMinX + 5.
      this.minX = this.initialMinX + (float)x;
      this.maxX = this.initialMaxX + (float)x;
      this.centerX = this.initialCenterX + (float)x;
      this.minY = this.initialMinY + (float)y;
      this.maxY = this.initialMaxY + (float)y;
      this.centerY = this.initialCenterY + (float)y;
   }

   public final int passThrough(int i, int j, int deltaTime) {
      return deltaTime;
   }
}
