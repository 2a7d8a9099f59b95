/*
 * Opens the shop with shopIndex 3 when the peach area at the title panel's top left is released,
 * but only in state 0. In other states it returns false and leaves the release unhandled.
 */
package app.battle2;

import iptv.geom.TouchHandler;

import java.util.HashMap;

class PeachShopListener implements TouchHandler {

    final HeroUpgradeScreen screen;

    PeachShopListener(HeroUpgradeScreen heroUpgradeScreen) {
        this.screen = heroUpgradeScreen;
    }

    @Override
    public boolean onPress(int x, int y) {
        return false;
    }

    @Override
    public boolean onRelease(int x, int y) {
        if (this.screen.state != 0) {
            return false;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("shopIndex", "3");
        this.screen.canvas.setPendingStateAsync((byte) 3, hashMap);
        return true;
    }

    @Override
    public boolean onDrag(int x, int y) {
        return false;
    }
}
