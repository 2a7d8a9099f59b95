package app.battle2;

import iptv.core.GameTables;
import iptv.geom.TouchHandler;

import java.util.HashMap;

/**
 * Stage cell of the stage select grid. The constructor receives the column as stageIndex and the
 * row as typeIndex.
 */
class StageClickListener implements TouchHandler {
   final TowerMapScreen screen;
   private final byte stageIndex;
   private final byte typeIndex;

   StageClickListener(TowerMapScreen screen, byte stageIndex, byte typeIndex) {
      this.screen = screen;
      this.stageIndex = stageIndex;
      this.typeIndex = typeIndex;
   }

   @Override
   public boolean onPress(int x, int y) {
      // Claims press and drag so the cell keeps the gesture until release.
      return true;
   }

   @Override
   public boolean onRelease(int x, int y) {
      this.screen.selectedStage = this.stageIndex;
      this.screen.selectedType = this.typeIndex;
      HashMap bundle = new HashMap();
      bundle.put("stage", String.valueOf(this.screen.selectedStage));
      bundle.put("type", String.valueOf(this.screen.selectedType));
      bundle.put("build", String.valueOf(this.screen.selectedBuild));
      // Row 1 of the last column opens the build's guide rather than the battle. state is set to 8
      // directly, so the next update sees lastState 0 differ from 8, and the stage buttons are
      // removed because 8 hides like 3.
      if(this.screen.selectedType == 1 && GameTables.stageBossIds[this.screen.selectedBuild].length - 1 == this.screen.selectedStage) {
         this.screen.setLastState((byte)0);
         this.screen.state = 8;
         this.screen.canvas.tutorialDialog.open(this.screen.selectedBuild, bundle);
      } else {
         // Any other cell starts the battle state 11 with stage, type and build passed as strings.
         this.screen.canvas.setPendingStateAsync((byte)11, bundle);
      }

      return true;
   }

   @Override
   public boolean onDrag(int x, int y) {
      return true;
   }
}
