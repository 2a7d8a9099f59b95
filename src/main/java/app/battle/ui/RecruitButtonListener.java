/*
 * Handles the two recruit dialog buttons: index 0 tries to hire the captured boss and index 1
 * leaves the dialog.
 */
package app.battle.ui;

import iptv.core.GameProgress;
import iptv.geom.TouchHandler;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ToastHelper;

class RecruitButtonListener implements TouchHandler {
    final RecruitDialog dialog;

    private final int index;

    RecruitButtonListener(RecruitDialog dialog, int i) {
        this.dialog = dialog;
        this.index = i;
    }

    @Override
    public boolean onPress(int pointerId, int eventType) {
        return true;
    }

    @Override
    public boolean onRelease(int pointerId, int eventType) {
        switch (index) {
            case 0:
                // The cost is (star + 1) * 10000 coins, checked against GameProgress.getCoins.
                if (GameProgress.getCoins() >= dialog.getRecruitCost()) {
                    if (dialog.getRecruitCost() <= dialog.getMaxGold()) {
                        GraphicsUtils.warnAndThrow();
                    }
                    // If a unit with the boss's id is already owned, its index goes to
                    // scene.extraLevel and the stage moves to state 17, without charging or
                    // adding.
                    for (int i = 0; i < GameProgress.units.length; i++) {
                        if (GameProgress.units[i] != null && dialog.scene.battleField.boss.profile.getId() == GameProgress.units[i].getId()) {
                            dialog.scene.extraLevel = i;
                            dialog.scene.setPendingState((byte) 17);
                            return true;
                        }
                    }
                    // A false result from addUnit is reported as a full camp. The cost is deducted
                    // through addGold only after a successful add, and then the canvas switches to
                    // state 10.
                    boolean added = GameProgress.addUnit(dialog.scene.battleField.boss.profile);
                    if (added) {
                        GameProgress.addGold((-dialog.getRecruitCost()));
                        ToastHelper.showToast("恭喜！[" + dialog.scene.battleField.boss.profile.getName() + "]招募成功");
                        dialog.scene.canvas.setPendingStateAsync((byte) 10, null);
                    } else {
                        ToastHelper.showToast("武将营已满,招募失败!");
                    }
                } else {
                    ToastHelper.showToast("您的金币不足,招募失败!");
                }
                break;
            case 1:
                dialog.exitRecruit();
                break;
            default:
                break;
        }
        // Every release is consumed, whatever the outcome.
        return true;
    }

    @Override
    public boolean onDrag(int pointerId, int eventType) {
        return false;
    }
}
