/*
 * Confirm button of the tower panel: any release, in any state, resets the panel and requests
 * build select (state 0), and press and drag are left unhandled.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class TowerConfirmListener implements TouchHandler {
   final TowerMapScreen screen;

   TowerConfirmListener(TowerMapScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean onPress(int x, int y) {
      return false;
   }

   @Override
   public boolean onRelease(int x, int y) {
      this.screen.towerPanel.reset();
      this.screen.setLastState((byte)0);
      return true;
   }

   @Override
   public boolean onDrag(int x, int y) {
      return false;
   }
}
