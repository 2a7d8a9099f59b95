/*
 * Starts a tower battle from the tower panel's left button. A release in state 6 fixes stage 0 and
 * type 1, then asks the canvas for state 11 with a bundle holding stage, type, build and a random
 * boss index.
 */
package app.battle2;

import android.util.Log;

import iptv.core.GameProgress;
import iptv.geom.TouchHandler;
import iptv.graphics.GraphicsUtils;

import java.util.HashMap;

class TowerButtonListener implements TouchHandler {
   final TowerMapScreen screen;

   TowerButtonListener(TowerMapScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean onPress(int x, int y) {
      Log.v("GameLog", "tc_msgY onTouch");
      return false;
   }

   @Override
   public boolean onRelease(int x, int y) {
      boolean handled = false;
      Log.v("GameLog", "tc_msgY onReleased");
      // The panel is reset on every release, even outside state 6.
      this.screen.towerPanel.reset();
      if(this.screen.state == 6) {
         this.screen.selectedStage = 0;
         this.screen.selectedType = 1;
         HashMap bundle = new HashMap();
         bundle.put("stage", "0");
         bundle.put("type", String.valueOf(this.screen.selectedType));
         // The build value is selectedBuild plus the tower level, so build 12 at level 3 sends 15.
         bundle.put("build", String.valueOf(this.screen.selectedBuild + GameProgress.getTowerLevel()));
         bundle.put("wujinbossindex", String.valueOf(GraphicsUtils.randomInt(5, 27) + 1));
         Log.v("GameLog", "bundle.build = " + (this.screen.selectedBuild + GameProgress.getTowerLevel()));
         this.screen.canvas.setPendingStateAsync((byte)11, bundle);
         handled = true;
      }

      return handled;
   }

   @Override
   public boolean onDrag(int x, int y) {
      return false;
   }
}
