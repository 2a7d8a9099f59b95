/*
 * Handles releases on the item button at (978, 585), which spends item 0 during battle.
 */
package app.battle.ui;

import game.skill.SkillEffect;

import iptv.core.GameProgress;
import iptv.geom.TouchHandler;
import iptv.main.MainCanvas;

import mm.activation.AnalyticsHelper;

class ItemAddListener implements TouchHandler {
    final BattleHud hud;

    ItemAddListener(BattleHud hud) {
        this.hud = hud;
    }

    @Override
    public boolean onPress(int pointerId, int eventType) {
        return false;
    }

    @Override
    public boolean onRelease(int pointerId, int eventType) {
        if (SkillEffect.active) return false;
        // Works only in stage state 2 with timer B finished; otherwise sound 16 plays and the
        // release is not consumed.
        if (hud.canvas.battleStage.stateId == 2 && hud.canvas.battleStage.battleField.spawnTimerB.isFinished()) {
            // With an item left, one is consumed and logged, timer B restarts and skill B fires.
            // With none, targetSlot 0 is recorded and the stage moves to state 20. Both paths
            // consume the release.
            if (GameProgress.getItemCount(0) > 0) {
                GameProgress.addItemCount(0, -1);
                AnalyticsHelper.useItemOnce(0);
                hud.canvas.battleStage.battleField.spawnTimerB.restart();
                hud.canvas.battleStage.battleField.useSkillB();
            } else {
                hud.targetSlot = 0;
                hud.canvas.battleStage.setPendingState((byte) 20);
            }
            return true;
        } else {
            MainCanvas.instance.soundEffects.playIfReady(16);
        }
        return false;
    }

    @Override
    public boolean onDrag(int pointerId, int eventType) {
        return false;
    }
}
