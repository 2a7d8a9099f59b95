package app.battle2;

import iptv.debug.DebugLog;
import iptv.geom.TouchHandler;

import java.util.HashMap;

/**
 * Confirm in the dialog: coin upgrade, eat a peach, or jump to the coin or peach shop. What
 * happens is chosen by the state the dialog was opened in.
 */
class UpgradeConfirmListener implements TouchHandler {

    final HeroUpgradeScreen screen;

    UpgradeConfirmListener(HeroUpgradeScreen heroUpgradeScreen) {
        this.screen = heroUpgradeScreen;
    }

    @Override
    public boolean onPress(int i, int i2) {
        return true;
    }

    @Override
    public boolean onRelease(int i, int i2) {
        if (!this.screen.busy) {
            DebugLog.logMessage("fuck");
            // The dialog is reset before the action runs, so a state change requested by the
            // action starts with the dialog already hidden.
            this.screen.dialog.reset();
            switch (this.screen.state) {
                case 1:
                    this.screen.tryUpgradeByCoins();
                    break;
                case 3:
                    this.screen.useOnePeach();
                    break;
                case 5:
                    HashMap hashMap = new HashMap();
                    hashMap.put("shopIndex", "2");
                    this.screen.canvas.setPendingStateAsync((byte) 3, hashMap);
                    break;
                case 6:
                    HashMap hashMap2 = new HashMap();
                    hashMap2.put("shopIndex", "3");
                    this.screen.canvas.setPendingStateAsync((byte) 3, hashMap2);
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onDrag(int i, int i2) {
        return true;
    }
}
