package iptv.geom;

import app.draw.Graphics;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.ui.NumberPainter;

/**
 * Moves at 10 pixels per step in a straight line from start to target.
 */
public class FlyingText {
   public double x;
   public double y;
   public double targetX;
   public double targetY;
   public double stepX;
   public double stepY;
   public int value;
   public boolean arrived;

   public FlyingText(int fx, int fy, int tx, int ty, int value) {
      this.x = fx;
      this.y = fy;
      this.targetX = tx;
      this.targetY = ty;
      this.value = value;
      // Start and target equal give a distance of 0; 1 in its place gives steps of 0, not NaN.
      int dist = Math.max((tx - fx) * (tx - fx) + (ty - fy) * (ty - fy), 1);
      // E.g. from (0,0) to (30,40): distance 50, steps 6 and 8.
      this.stepX = (tx - fx) * 10 / Math.sqrt(dist);
      this.stepY = (ty - fy) * 10 / Math.sqrt(dist);
   }

   public void onFinish() {
   }

   public void draw(Graphics g, String prefix, String suffix, NumberPainter paint) {
      GraphicsUtils.drawText(g, prefix, this.x, this.y, 36);
      // Each part is placed after the width of the one before it, measured by ResourceCache.
      GraphicsUtils.drawText(g, suffix, this.x + ResourceCache.getWidth(prefix), this.y, 36);
      paint.drawDigitsAt(g, this.x + ResourceCache.getWidth(prefix) + ResourceCache.getWidth(suffix), this.y, this.value, 36);
   }

   public void update() {
      this.step();
   }

   private void step() {
      if(!this.arrived) {
         // Snaps to the target once both axes are within one step, so a purely horizontal or
         // vertical path still moves 10 pixels a step along its other axis.
         if(!(Math.abs(this.targetX - this.x) <= Math.abs(this.stepX)) || !(Math.abs(this.targetY - this.y) <= Math.abs(this.stepY))) {
            this.x += this.stepX;
            this.y += this.stepY;
         } else {
            this.x = this.targetX;
            this.y = this.targetY;
            this.arrived = true;
         }
      }

   }
}
