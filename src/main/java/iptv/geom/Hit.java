/*
 * Static hit tests for points, rectangles and battle units. Point tests count both edges as
 * inside, so a box w wide covers w+1 columns; unit tests use each unit's draw box, except
 * overlapsBox, which takes a's hitbox against b's draw box.
 */
package iptv.geom;

import android.graphics.Rect;
import game.enemy.BattleUnit;
import iptv.core.GameConfig;
import iptv.io.SpriteActor;

public class Hit {
   public static BattleUnit sprite = new BattleUnit();

   public static boolean inRect(int x, int y, int left, int top, int w, int h) {
      return x >= left && x <= left + w && y >= top && y <= top + h;
   }

   public static boolean inRect(int x, int y, Rect r) {
      return x >= r.left && x <= r.right && y >= r.top && y <= r.bottom;
   }

   public static boolean inRect(int x, int y, Area b) {
      return x >= b.x && x <= b.x + b.width && y >= b.y && y <= b.y + b.height;
   }

   public static boolean onScreen(BattleUnit ob) {
      // Only the horizontal extent is checked; a unit above or below the screen still counts as on
      // screen.
      return ob.getDrawX() <= GameConfig.screenWidth && ob.getDrawX() + ob.getDrawWidth() >= 0;
   }

   public static boolean overlaps(BattleUnit a, BattleUnit b) {
      // A unit with zero draw width never overlaps anything, even when its box lies inside the
      // other's.
      return a.getDrawWidth() != 0 && b.getDrawWidth() != 0 && a.getDrawX() <= b.getDrawX() + b.getDrawWidth() && a.getDrawX() + a.getDrawWidth() >= b.getDrawX() && a.getDrawY() <= b.getDrawY() + b.getDrawHeight() && a.getDrawY() + a.getDrawHeight() >= b.getDrawY();
   }

   public static boolean onScreen(SpriteActor ob) {
      return ob.getDrawX() <= GameConfig.screenWidth && ob.getDrawX() + ob.getDrawWidth() >= 0;
   }

   public static boolean contains(SpriteActor ob, int x, int y) {
      return x >= ob.getDrawX() && x <= ob.getDrawX() + ob.getDrawWidth() && y >= ob.getDrawY() && y <= ob.getDrawY() + ob.getDrawHeight();
   }

   public static boolean overlapsX(BattleUnit a, BattleUnit b) {
      // Horizontal test only, and without the zero-width check that overlaps makes.
      return a.getDrawX() <= b.getDrawX() + b.getDrawWidth() && a.getDrawX() + a.getDrawWidth() >= b.getDrawX();
   }

   public static boolean containsReversed(int left, int top, int w, int h, int x, int y) {
      // Same test as the first inRect, with the box given before the point.
      return x >= left && x <= left + w && y >= top && y <= top + h;
   }

   public static boolean overlapsBox(BattleUnit a, BattleUnit b) {
      return a.getHitboxX() <= b.getDrawX() + b.getDrawWidth() && a.getHitboxX() + a.getHitboxWidth() >= b.getDrawX() && a.getHitboxY() <= b.getDrawY() + b.getDrawHeight() && a.getHitboxY() + a.getHitboxHeight() >= b.getDrawY();
   }
}
