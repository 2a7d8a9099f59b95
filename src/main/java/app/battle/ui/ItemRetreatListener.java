/*
 * Handles releases on the item button at (1128, 585), which spends item 1 to make the battle field
 * surrender.
 */
package app.battle.ui;

import app.battle2.MissionPanel;

import game.skill.SkillEffect;

import iptv.core.GameProgress;
import iptv.geom.TouchHandler;
import iptv.main.MainCanvas;

import mm.activation.AnalyticsHelper;

class ItemRetreatListener implements TouchHandler {
    final BattleHud hud;

    ItemRetreatListener(BattleHud hud) {
        this.hud = hud;
    }

    @Override
    public boolean onPress(int pointerId, int eventType) {
        return false;
    }

    @Override
    public boolean onRelease(int pointerId, int eventType) {
        if (SkillEffect.active) return false;
        if (hud.canvas.battleStage.stateId == 2) {
            if (hud.canvas.battleStage.battleField.spawnTimerC.isFinished()) {
                // With an item left, one is consumed and logged, timer C restarts, mission event
                // 17 fires and the field surrenders. With none, targetSlot 1 is recorded and the
                // stage goes to state 20.
                if (GameProgress.getItemCount(1) > 0) {
                    GameProgress.addItemCount(1, -1);
                    AnalyticsHelper.useItemOnce(1);
                    hud.canvas.battleStage.battleField.spawnTimerC.restart();
                    MissionPanel.triggerMissionEvent((byte) 17);
                    hud.canvas.battleStage.battleField.surrender();
                } else {
                    hud.targetSlot = 1;
                    hud.canvas.battleStage.setPendingState((byte) 20);
                }
                return true;
            }
        } else {
            // State 18 surrenders without spending an item, logs event t4 and returns the stage to
            // state 2.
            if (hud.canvas.battleStage.stateId == 18) {
                hud.canvas.battleStage.battleField.spawnTimerC.restart();
                hud.canvas.battleStage.battleField.surrender();
                AnalyticsHelper.onEvent("t4");
                hud.canvas.battleStage.setPendingState((byte) 2);
                return true;
            }
        }
        // Reached when state 2 has timer C unfinished, or when the state is neither 2 nor 18;
        // plays sound 16.
        MainCanvas.instance.soundEffects.playIfReady(16);
        return false;
    }

    @Override
    public boolean onDrag(int pointerId, int eventType) {
        return false;
    }
}
