/*
 * Handles a tavern button by acting on release, with the action picked by the mode given at
 * construction. Modes 0 and 2 try to recruit the hero in the first or second offered slot into the
 * shared GameProgress.units. Mode 1 drops the offer and returns the tavern to state 0, and mode 3
 * asks the canvas for state 7. An emptied slot holds a fresh Hero whose id is Integer.MIN_VALUE,
 * which the id > 0 check then skips.
 */
package app.battle2;

import iptv.core.GameProgress;
import iptv.core.Hero;
import iptv.geom.TouchHandler;
import iptv.graphics.ToastHelper;

class RecruitAction implements TouchHandler {
   final TavernView game;
   /**
    * 0 and 2 pick slot 0 or 1 of TavernView.roles; 1 and 3 leave the offer view.
    */
   private final int mode;

   RecruitAction(TavernView tavernView, int mode) {
      this.game = tavernView;
      this.mode = mode;
   }

   @Override
   public boolean onPress(int x, int y) {
      // Press and drag only report the event as consumed; all work happens on release.
      return true;
   }

   @Override
   public boolean onRelease(int x, int y) {
      try {
         switch(this.mode) {
            case 0:
               // A hero with the same id is already owned: hand it over instead of recruiting it again
               for(int i = 0; i < GameProgress.units.length; ++i) {
                  if (GameProgress.units[i] != null && TavernView.roles[0].getId() == GameProgress.units[i].getId()) {
                     // Records which owned unit matches, so state 8 can work on it together with
                     // ForgeScreen.chosenHero.
                     this.game.selectedIndex = i;
                     this.game.setState((byte)8);
                     ForgeScreen.chosenHero = TavernView.roles[0];
                     TavernView.roles[0] = new Hero();
                     TavernView.roles[0].setId(Integer.MIN_VALUE);
                     return true;
                  }
               }

               if (TavernView.roles[0].getId() > 0) {
                  // If addUnit returns false, the tavern goes to state 7 and the hero stays in its
                  // slot.
                  if (GameProgress.addUnit(TavernView.roles[0])) {
                     ToastHelper.showToast("[" + TavernView.roles[0].getName() + "]招募成功!");
                     TavernView.roles[0] = new Hero();
                     TavernView.roles[0].setId(Integer.MIN_VALUE);
                     // Only on the first recruit: tutorial flag 3 is set, the role buttons' touch
                     // clips are removed and added again, and the teaching hand is hidden; slot 1
                     // does not run this step.
                     if (GameProgress.getTutorialFlag(3) == 0) {
                        GameProgress.setTutorialFlag(3, 1);
                        this.game.canvas.removeTouchClips(this.game.roleButtons);
                        this.game.canvas.addTouchClips(this.game.roleButtons);
                        this.game.canvas.teachHand.hide();
                     }

                     this.game.resetIfEmpty();
                  } else {
                     this.game.setState((byte)7);
                  }
               }

               // Progress is saved even when the slot was already empty and nothing changed.
               GameProgress.saveState();
               break;
            case 1:
               // The whole static offer list is dropped, not just emptied slot by slot.
               TavernView.roles = null;
               this.game.setState((byte)0);
               break;
            case 2:
               for(int i = 0; i < GameProgress.units.length; ++i) {
                  if (GameProgress.units[i] != null && TavernView.roles[1].getId() == GameProgress.units[i].getId()) {
                     this.game.selectedIndex = i;
                     this.game.setState((byte)8);
                     ForgeScreen.chosenHero = TavernView.roles[1];
                     TavernView.roles[1] = new Hero();
                     TavernView.roles[1].setId(Integer.MIN_VALUE);
                     return true;
                  }
               }

               if (TavernView.roles[1].getId() > 0) {
                  if (GameProgress.addUnit(TavernView.roles[1])) {
                     ToastHelper.showToast("[" + TavernView.roles[1].getName() + "]招募成功!");
                     TavernView.roles[1] = new Hero();
                     TavernView.roles[1].setId(Integer.MIN_VALUE);
                     this.game.resetIfEmpty();
                  } else {
                     this.game.setState((byte)7);
                  }
               }

               GameProgress.saveState();
               break;
            case 3:
               // Falls through to default, which does nothing more.
               this.game.canvas.setPendingStateAsync((byte)7, null);
            default:
               break;
         }
      } catch (Exception e) {
         // Any exception is only printed, and the release is still reported as handled.
         e.printStackTrace();
      }

      return true;
   }

   @Override
   public boolean onDrag(int x, int y) {
      return true;
   }
}
