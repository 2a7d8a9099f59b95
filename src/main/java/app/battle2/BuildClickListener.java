/*
 * Picks one build on the world map when its button is released in build select (state 0). Build
 * index 12 requests tower start (state 6), and any other index requests stage select (state 3).
 * The request goes through setLastState and is applied on the next update.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class BuildClickListener implements TouchHandler {
   final TowerMapScreen screen;
   private final byte buildIndex;

   BuildClickListener(TowerMapScreen screen, byte buildIndex) {
      this.screen = screen;
      this.buildIndex = buildIndex;
   }

   @Override
   public boolean onPress(int x, int y) {
      return false;
   }

   @Override
   public boolean onRelease(int x, int y) {
      boolean handled = false;
      if(this.screen.state == 0) {
         this.screen.selectedBuild = this.buildIndex;
         if(this.screen.selectedBuild == 12) {
            this.screen.setLastState((byte)6);
         } else {
            this.screen.setLastState((byte)3);
         }

         handled = true;
      }

      return handled;
   }

   @Override
   public boolean onDrag(int x, int y) {
      return false;
   }
}
