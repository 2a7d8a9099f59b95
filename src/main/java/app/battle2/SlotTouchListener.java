package app.battle2;

import iptv.geom.TouchHandler;

/**
 * Touch handler for one hero slot. Selection happens on release, not on press.
 */
class SlotTouchListener implements TouchHandler {

    final HeroUpgradeScreen screen;

    private final byte index;

    SlotTouchListener(HeroUpgradeScreen heroUpgradeScreen, byte b) {
        this.screen = heroUpgradeScreen;
        this.index = b;
    }

    @Override
    public boolean onPress(int i, int i2) {
        return true;
    }

    @Override
    public boolean onRelease(int i, int i2) {
        this.screen.selectHero(this.index);
        return true;
    }

    @Override
    public boolean onDrag(int i, int i2) {
        return true;
    }
}
