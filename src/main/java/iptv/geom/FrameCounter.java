/*
 * Counter cycling through eight frame values, 0 to 7, wrapping to 0 after 7 on advance.
 */
package iptv.geom;

public class FrameCounter {
   byte frame;

   public FrameCounter() {
      this.reset();
   }

   public void advance() {
      ++this.frame;
      if(this.frame > 7) {
         this.frame = 0;
      }

   }

   public void reset() {
      this.frame = 0;
   }
}
