/*
 * Keeps particles on one side of a diagonal across its bounding box. bounce skips particles
 * outside the box. Otherwise it computes where the perpendicular from the particle meets the
 * diagonal and, if that x lies on the side the mode requires, moves the particle to that x and to
 * the line's height at its old x, recording base in hitIndex. translate moves the box, and the
 * line moves with it because every formula is built from minX, maxX and minY.
 */
package unnamed;

public final class SlopedWall implements Bouncer {
   private float initialMinX;
   private float initialMaxX;
   private float initialMinY;
   private float initialMaxY;
   private float minX;
   private float maxX;
   private float minY;
   private float maxY;
   private float width;
   private float height;
   private float inverseSlope;
   private float slope;
   private short mode;

   public SlopedWall(float minX, float maxX, float minY, float maxY, short mode) {
      this.minX = this.initialMinX = minX;
      this.minY = this.initialMinY = minY;
      this.maxX = this.initialMaxX = maxX;
      this.maxY = this.initialMaxY = maxY;
      this.width = maxX - minX;
      this.height = maxY - minY;
      // A box with zero height or width makes these ratios infinite or NaN in float arithmetic
      // instead of throwing.
      this.inverseSlope = this.width / this.height;
      this.slope = this.height / this.width;
      this.mode = mode;
   }

   // Moves a particle inside the bounding box back onto the sloped line; the mode picks the slope direction and the side.
   public final boolean bounce(Particle particle, int base) {
      if(!(particle.data[base + 4] > this.minX) || !(particle.data[base + 4] < this.maxX) || !(particle.data[base + 6] > this.minY) || !(particle.data[base + 6] < this.maxY)) {
         return false;
      } else {
         float x;
         float y;
         float newX;
         float newY;
         switch(this.mode) {
         // Modes 0 and 3 use the falling diagonal y = minY + slope * (maxX - x), from (minX, maxY)
         // to (maxX, minY); mode 0 moves particles whose foot x lies left of them, mode 3 those
         // whose foot lies right.
         case 0:
            x = particle.data[base + 4];
            y = particle.data[base + 6];
            newX = (y - this.inverseSlope * x - (this.minY + this.slope * this.maxX)) / (-this.slope - this.inverseSlope);
            newY = -this.slope * x + this.minY + this.slope * this.maxX;
            if(newX < x) {
               particle.data[base + 4] = newX;
               particle.data[base + 6] = newY;
               particle.hitIndex = base;
            }
            break;
         // Modes 1 and 2 use the rising diagonal y = minY + slope * (x - minX). In a 0..10 box,
         // particle (8,2) gives newX = (2 + 8 - 0) / 2 = 5 and newY = 8; mode 1 accepts it since 5
         // < 8, mode 2 does not.
         case 1:
            x = particle.data[base + 4];
            y = particle.data[base + 6];
            newX = (y + this.inverseSlope * x - (this.minY - this.slope * this.minX)) / (this.slope + this.inverseSlope);
            newY = this.slope * x + this.minY - this.slope * this.minX;
            if(newX < x) {
               particle.data[base + 4] = newX;
               particle.data[base + 6] = newY;
               particle.hitIndex = base;
            }
            break;
         case 2:
            x = particle.data[base + 4];
            y = particle.data[base + 6];
            newX = (y + this.inverseSlope * x - (this.minY - this.slope * this.minX)) / (this.slope + this.inverseSlope);
            newY = this.slope * x + this.minY - this.slope * this.minX;
            if(newX > x) {
               particle.data[base + 4] = newX;
               particle.data[base + 6] = newY;
               particle.hitIndex = base;
            }
            break;
         case 3:
            x = particle.data[base + 4];
            y = particle.data[base + 6];
            newX = (y - this.inverseSlope * x - (this.minY + this.slope * this.maxX)) / (-this.slope - this.inverseSlope);
            newY = -this.slope * x + this.minY + this.slope * this.maxX;
            if(newX > x) {
               particle.data[base + 4] = newX;
               particle.data[base + 6] = newY;
               particle.hitIndex = base;
            }
            break;
         default:
            break;
         }

         return false;
      }
   }

   public final void translate(int x, int y) {
      this.minX = this.initialMinX + (float)x;
      this.maxX = this.initialMaxX + (float)x;
      this.minY = this.initialMinY + (float)y;
      this.maxY = this.initialMaxY + (float)y;
   }

   public final int passThrough(int i, int j, int deltaTime) {
      return deltaTime;
   }
}
