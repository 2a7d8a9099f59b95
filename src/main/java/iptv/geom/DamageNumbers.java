/*
 * Keeps floating popup numbers and paints them each frame. draw also advances them: each
 * FloatNumber is updated, its state picks a digit painter and an icon, its life sets the fade, and
 * an entry whose life has reached 0 is dropped on the next draw.
 */
package iptv.geom;

import app.draw.Graphics;
import app.battle.BattleStage;
import iptv.graphics.ResourceCache;
import iptv.ui.NumberPainter;

import java.util.Vector;

public class DamageNumbers {
   public Vector numbers = new Vector();
   private NumberPainter minusDigits = new NumberPainter("game/num3.png");
   private NumberPainter plusDigits = new NumberPainter("game/num4.png");
   private NumberPainter blockDigits = new NumberPainter("game/m1.png");

   public DamageNumbers() {
      // Queues the three icon images in ResourceCache up front; draw then loads them by path on
      // every frame.
      ResourceCache.enqueue("game/jia.png");
      ResourceCache.enqueue("game/jian.png");
      ResourceCache.enqueue("game/shanbi.png");
   }

   public void spawn(int value, int x, int y, byte state, boolean flip) {
      // Subtracts the camera offset and lifts the point 88 pixels, so stored positions are in
      // screen space and do not follow later camera moves.
      this.numbers.addElement(new FloatNumber(value, x - BattleStage.cameraPos, y - 88, state, flip));
   }

   public void spawn(int x, int y, boolean flip) {
      this.numbers.addElement(new FloatNumber(x - BattleStage.cameraPos, y - 88, flip));
   }

   public void draw(Graphics g) {
      for(int i = 0; i < this.numbers.size(); ++i) {
         FloatNumber num = (FloatNumber)this.numbers.elementAt(i);
         if(num.life <= 0) {
            this.numbers.removeElementAt(i);
            --i;
         } else {
            // Updating before painting means the first draw already shows life 24 at alpha 244,
            // and the last shows life 0 at alpha 0.
            num.update();
            switch(num.state) {
            case 0:
               this.plusDigits.setAlpha(num.getAlpha());
               this.plusDigits.drawDigits(g, num.x, num.y, num.value, 20);
               // The icon's right edge meets num.x, and it uses the painter's paint so it fades
               // with the digits.
               g.getCanvas().drawBitmap(ResourceCache.load("game/jia.png").getBitmap(), num.x - ResourceCache.getWidth("game/jia.png"), num.y, this.plusDigits.getPaint());
               break;
            case 1:
               this.minusDigits.setAlpha(num.getAlpha());
               this.minusDigits.drawDigits(g, num.x, num.y, num.value, 20);
               g.getCanvas().drawBitmap(ResourceCache.load("game/jian.png").getBitmap(), num.x - ResourceCache.getWidth("game/jian.png"), num.y, this.minusDigits.getPaint());
               break;
            case 2:
               this.blockDigits.setAlpha(num.getAlpha());
               this.blockDigits.drawDigits(g, num.x, num.y, num.value, 20);
               g.getCanvas().drawBitmap(ResourceCache.load("game/jian.png").getBitmap(), num.x - ResourceCache.getWidth("game/jian.png"), num.y, this.blockDigits.getPaint());
               break;
            case 3:
               this.blockDigits.setAlpha(num.getAlpha());
               g.getCanvas().drawBitmap(ResourceCache.load("game/shanbi.png").getBitmap(), num.x - ResourceCache.getWidth("game/shanbi.png"), num.y, this.blockDigits.getPaint());
            }
         }
      }

   }
}
