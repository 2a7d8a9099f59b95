/*
 * Back button of build select: a release in state 0 asks for the menu through exitToMenu, and any
 * other state, press or drag is left unhandled.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class MapBackListener implements TouchHandler {
   final TowerMapScreen screen;

   MapBackListener(TowerMapScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean onPress(int x, int y) {
      return false;
   }

   @Override
   public boolean onRelease(int x, int y) {
      boolean handled = false;
      if(this.screen.state == 0) {
         this.screen.exitToMenu();
         handled = true;
      }

      return handled;
   }

   @Override
   public boolean onDrag(int x, int y) {
      return false;
   }
}
