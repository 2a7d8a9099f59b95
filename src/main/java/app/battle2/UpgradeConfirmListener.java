/*
 * Acts on the yes button of the upgrade screen's prompts according to its state: 1 spends coins, 3
 * uses a peach, and 5 and 6 open the shop.
 */
package app.battle2;

import iptv.debug.DebugLog;
import iptv.geom.TouchHandler;

import java.util.HashMap;

class UpgradeConfirmListener implements TouchHandler {

    final HeroUpgradeScreen screen;

    UpgradeConfirmListener(HeroUpgradeScreen heroUpgradeScreen) {
        this.screen = heroUpgradeScreen;
    }

    @Override
    public boolean onPress(int x, int y) {
        return true;
    }

    @Override
    public boolean onRelease(int x, int y) {
        // Ignored while changeState runs. The dialog is reset before the state switch, so it is
        // gone whatever comes next.
        if (!this.screen.busy) {
            DebugLog.logMessage("fuck");
            this.screen.dialog.reset();
            switch (this.screen.state) {
                case 1:
                    this.screen.tryUpgradeByCoins();
                    break;
                case 3:
                    this.screen.useOnePeach();
                    break;
                case 5:
                    // States 5 and 6 leave pendingState alone and hand off to canvas state 3. They
                    // use the same shopIndex values as the title-bar coin and peach buttons.
                    HashMap coinShopParams = new HashMap();
                    coinShopParams.put("shopIndex", "2");
                    this.screen.canvas.setPendingStateAsync((byte) 3, coinShopParams);
                    break;
                case 6:
                    HashMap peachShopParams = new HashMap();
                    peachShopParams.put("shopIndex", "3");
                    this.screen.canvas.setPendingStateAsync((byte) 3, peachShopParams);
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onDrag(int x, int y) {
        return true;
    }
}
