/*
 * Handles two buttons on the army upgrade screen. Action 0 calls setPrevState(1) only when
 * usedPoints is above 0, and action 1 calls leave. Every release is reported as handled, including
 * one for any other action code.
 */
package app.battle2;

import iptv.geom.TouchHandler;
import iptv.graphics.ToastHelper;

class SkillWashListener implements TouchHandler {

    final ArmyUpgradeScreen screen;

    private final int action;

    SkillWashListener(ArmyUpgradeScreen armyUpgradeScreen, int action) {
        this.screen = armyUpgradeScreen;
        this.action = action;
    }

    @Override
    public boolean onPress(int x, int y) {
        return false;
    }

    @Override
    public boolean onRelease(int x, int y) {
        switch (this.action) {
            case 0:
                // With usedPoints at 0 or below, no state is requested and only the toast is
                // shown.
                if (this.screen.usedPoints <= 0) {
                    ToastHelper.showToast("\u60a8\u6ca1\u6709\u6fc0\u6d3b\u4efb\u4f55\u88ab\u52a8\u6280\u80fd\uff0c\u65e0\u9700\u6d17\u70b9\u3002");
                    break;
                } else {
                    this.screen.setPrevState((byte) 1);
                    break;
                }
            case 1:
                this.screen.leave();
                break;
        }
        return true;
    }

    @Override
    public boolean onDrag(int x, int y) {
        return false;
    }
}
