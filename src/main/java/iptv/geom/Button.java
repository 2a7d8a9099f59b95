/*
 * Rectangular touch target that turns pointer events into calls on a TouchHandler, keeping pressed
 * and hovered flags between them. The expected order is arm on touch-down, updateHover on each
 * move, dispatchDrag while moving and dispatchRelease on lift, which clears both flags. Leaving
 * the bounds drops pressed until the next arm, so coming back inside re-enables release but not
 * drag.
 */
package iptv.geom;

import android.graphics.Rect;
import app.draw.Graphics;
import game.enemy.BattleUnit;

public class Button {
   public int x;
   public int y;
   public int width;
   public int height;
   /**
    * Taken from the static counter in BattleUnit, which each Button constructor increments first,
    * so each new Button gets the next value of that shared count.
    */
   public int serial;
   private boolean pressed;
   private boolean hovered;
   private TouchHandler listener;

   public Button(int left, int top, int w, int h, TouchHandler cb) {
      this.x = left;
      this.y = top;
      this.width = w;
      this.height = h;
      this.listener = cb;
      this.pressed = false;
      this.hovered = false;
      ++BattleUnit.instanceCount;
      this.serial = BattleUnit.instanceCount;
   }

   public Button(Area box, TouchHandler cb) {
      this.x = box.x;
      this.y = box.y;
      this.width = box.width;
      this.height = box.height;
      this.listener = cb;
      this.pressed = false;
      this.hovered = false;
      ++BattleUnit.instanceCount;
      this.serial = BattleUnit.instanceCount;
   }

   public void arm() {
      this.hovered = true;
      this.pressed = true;
   }

   public void draw(Graphics g) {
      g.setColor(0x00ff00);
      g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
   }

   public boolean contains(int px, int py) {
      // Both edges are inclusive, so a button 100 wide at x 0 accepts x from 0 to 100.
      return px >= this.x && px <= this.x + this.width && py >= this.y && py <= this.y + this.height;
   }

   public void setBounds(int left, int top, int w, int h) {
      this.x = left;
      this.y = top;
      this.width = w;
      this.height = h;
   }

   public void setBounds(Area box) {
      this.setBounds(box.x, box.y, box.width, box.height);
   }

   public void clearState() {
      this.pressed = false;
      this.hovered = false;
   }

   public boolean dispatchPress(int px, int py) {
      // Forwards without checking either flag or catching exceptions, unlike release and drag.
      return this.listener.onPress(px, py);
   }

   public boolean dispatchRelease(int x, int y) {
      boolean consumed = false;
      if(this.hovered) {
         try {
            // An exception from the handler is printed to stderr and the event counts as not
            // consumed.
            consumed = this.listener.onRelease(x, y);
         } catch (Exception ex) {
            System.err.println(ex);
         }
      }
      this.clearState();
      return consumed;
   }

   public void updateHover(int x, int y) {
      if(this.contains(x, y)) {
         this.hovered = true;
      } else {
         // Leaving the bounds clears pressed as well, and only arm sets it again.
         this.pressed = false;
         this.hovered = false;
      }

   }

   public boolean dispatchDrag(int x, int y) {
      boolean consumed = false;
      if(this.pressed) {
         try {
            consumed = this.listener.onDrag(x, y);
         } catch (Exception ex) {
            System.err.println(ex);
         }
      }

      return consumed;
   }

   public Rect bounds() {
      return new Rect(this.x, this.y, this.x + this.width, this.y + this.height);
   }

   public int centerX() {
      return this.x + this.width / 2;
   }

   public int centerY() {
      return this.y + this.height / 2;
   }

   public boolean isHovered() {
      return this.hovered;
   }

   public boolean isPressed() {
      return this.pressed;
   }
}
