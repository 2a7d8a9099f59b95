/*
 * Selects the hero at this slot's fixed index when its grid area is released. Slot areas are
 * registered only in state 0, so the selection changes only on the idle screen.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class SlotTouchListener implements TouchHandler {

    final HeroUpgradeScreen screen;

    private final byte index;

    SlotTouchListener(HeroUpgradeScreen heroUpgradeScreen, byte index) {
        this.screen = heroUpgradeScreen;
        this.index = index;
    }

    @Override
    public boolean onPress(int x, int y) {
        return true;
    }

    @Override
    public boolean onRelease(int x, int y) {
        this.screen.selectHero(this.index);
        return true;
    }

    @Override
    public boolean onDrag(int x, int y) {
        return true;
    }
}
