/*
 * Holds effect sprites and, in updateAll, renders the live ones and discards finished ones in a
 * single pass.
 */
package iptv.geom;

import app.draw.Graphics;
import game.enemy.EffectSprite;

import java.util.Vector;

public class EffectLayer {
   public Vector items = new Vector();

   public void add(int x, int y, byte typ, String txt) {
      this.items.addElement(new EffectSprite(x, y, typ, txt));
   }

   public void add(int x, int y, String txt) {
      this.items.addElement(new EffectSprite(x, y, txt));
   }

   public void add(int x, int y, String txt, byte effect) {
      this.items.addElement(new EffectSprite(x, y, txt, effect));
   }

   public void updateAll(Graphics g) {
      for(int i = 0; i < this.items.size(); ++i) {
         EffectSprite sprite = (EffectSprite)this.items.elementAt(i);
         if(sprite.isFinished()) {
            // Release runs before removal; a sprite not yet ready stays in the list and is simply
            // not rendered this pass.
            sprite.release();
            this.items.removeElementAt(i);
            --i;
         } else if(sprite.isSpriteReady()) {
            sprite.render(g);
         }
      }

   }
}
