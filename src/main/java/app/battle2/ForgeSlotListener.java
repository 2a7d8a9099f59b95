package app.battle2;

import iptv.geom.TouchHandler;

/**
 * Picks the hero in this slot as the one to sacrifice when the button is released.
 */
class ForgeSlotListener implements TouchHandler {
   final ForgeScreen owner;
   private final byte slotIndex;

   ForgeSlotListener(ForgeScreen owner, byte slotIndex) {
      this.owner = owner;
      this.slotIndex = slotIndex;
   }

   @Override
   public boolean onPress(int x, int y) {
      // Returns false so press and drag are not reported as handled, and only release acts.
      return false;
   }

   @Override
   public boolean onRelease(int x, int y) {
      this.owner.selectSubHero(this.slotIndex);
      return true;
   }

   @Override
   public boolean onDrag(int x, int y) {
      return false;
   }
}
