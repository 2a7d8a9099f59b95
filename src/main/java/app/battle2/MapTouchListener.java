/*
 * Full-screen background area used outside build select. In stage select (3), a release outside
 * mapLabel's bounds requests build select. In tower start (6), a release outside the tower panel
 * does the same, after resetting the panel.
 */
package app.battle2;

import iptv.geom.Hit;
import iptv.geom.TouchHandler;

class MapTouchListener implements TouchHandler {
   final TowerMapScreen screen;

   MapTouchListener(TowerMapScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean onPress(int x, int y) {
      return false;
   }

   @Override
   public boolean onRelease(int x, int y) {
      boolean handled = false;
      if(this.screen.state != 0) {
         switch(this.screen.state) {
         case 3:
            if(!Hit.inRect(x, y, this.screen.mapLabel.getBounds())) {
               this.screen.setLastState((byte)0);
            }
            break;
         case 6:
            if(!Hit.inRect(x, y, this.screen.towerPanel.getBounds())) {
               this.screen.towerPanel.reset();
               this.screen.setLastState((byte)0);
            }
         }

         // Any release while not in state 0 is consumed, even inside the panel or in a state such
         // as 8.
         handled = true;
      }

      return handled;
   }

   @Override
   public boolean onDrag(int x, int y) {
      return false;
   }
}
