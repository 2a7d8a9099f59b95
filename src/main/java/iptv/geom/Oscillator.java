/*
 * Counter that ramps frame up and down between 0 and 100 by speed per advance. With speed 30 it
 * goes 0, 30, 60, 90, 100, then 70, 40, 10, 0, each end clamped and flipping the direction.
 */
package iptv.geom;

public class Oscillator extends FrameCounter {
   boolean rising;
   private byte speed;

   public Oscillator(byte speed) {
      this.speed = (byte)Math.abs(speed);
      // A zero or too large speed only prints a stack trace; construction goes on.
      if(speed == 0 || speed >= 100) {
         new IllegalArgumentException().printStackTrace();
      }

      this.reset();
   }

   @Override
   public void advance() {
      if(this.rising) {
         // Frame is a byte, so the sum is clamped in int before it is stored.
         this.frame = (byte)Math.min(this.frame + this.speed, 100);
         if(this.frame >= 100) {
            this.frame = 100;
            this.rising = !this.rising;
         }
      } else {
         this.frame -= this.speed;
         if(this.frame <= 0) {
            this.frame = 0;
            this.rising = !this.rising;
         }
      }

   }

   @Override
   public void reset() {
      this.rising = true;
      this.frame = 0;
   }

   public byte getValue() {
      return this.frame;
   }
}
