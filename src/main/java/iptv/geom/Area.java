/*
 * Mutable integer rectangle given by its top-left corner and size; createDefault covers the full
 * screen size taken from GameConfig.
 */
package iptv.geom;

import iptv.core.GameConfig;

public class Area {
   public int x;
   public int y;
   public int width;
   public int height;

   public Area(int x, int y, int w, int h) {
      this.set(x, y, w, h);
   }

   public static Area createDefault() {
      return new Area(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
   }

   public int centerX() {
      // Halving rounds down, so x 10 with width 5 gives 12.
      return this.x + this.width / 2;
   }

   public void set(int x, int y, int w, int h) {
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;
   }

   public int centerY() {
      return this.y + this.height / 2;
   }
}
