/*
 * Closes the state 7 hint dialog by resetting it and queueing state 0. Unlike the confirm and
 * cancel listeners, it does not check busy.
 */
package app.battle2;

import iptv.geom.TouchHandler;

class UpgradeCloseListener implements TouchHandler {

    final HeroUpgradeScreen screen;

    UpgradeCloseListener(HeroUpgradeScreen heroUpgradeScreen) {
        this.screen = heroUpgradeScreen;
    }

    @Override
    public boolean onPress(int x, int y) {
        return false;
    }

    @Override
    public boolean onRelease(int x, int y) {
        this.screen.dialog.reset();
        this.screen.setPendingState((byte) 0);
        return true;
    }

    @Override
    public boolean onDrag(int x, int y) {
        return false;
    }
}
