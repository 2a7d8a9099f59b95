/*
 * State and position of one popup number that rises 5 pixels and loses one life point per update,
 * starting from 25.
 */
package iptv.geom;

public class FloatNumber {
   public int x;
   public int y;
   public byte state;
   public byte life;
   public int value;
   public boolean flip;

   public FloatNumber(int value, int x, int y, byte state, boolean flip) {
      this.x = x;
      this.y = y;
      this.state = state;
      this.life = 25;
      this.value = value;
      this.flip = flip;
   }

   public FloatNumber(int x, int y, boolean flip) {
      this.x = x;
      this.y = y;
      this.state = 3;
      this.life = 25;
      this.value = 0;
      this.flip = flip;
   }

   public void update() {
      this.y -= 5;
      --this.life;
      // State 2 turns into state 1 on the fourth update, when life drops from 22 to 21.
      if(this.state == 2 && this.life < 22) {
         this.state = 1;
      }

   }

   public int getAlpha() {
      return this.life * 255 / 25;
   }
}
