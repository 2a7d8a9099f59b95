/*
 * Handles releases on the first action button, the one drawn at (20, 585).
 */
package app.battle.ui;

import game.skill.SkillEffect;

import iptv.geom.TouchHandler;
import iptv.main.MainCanvas;

import mm.activation.AnalyticsHelper;

class HudAttackListener implements TouchHandler {
    final BattleHud hud;

    HudAttackListener(BattleHud hud) {
        this.hud = hud;
    }

    @Override
    public boolean onPress(int pointerId, int eventType) {
        return false;
    }

    @Override
    public boolean onRelease(int pointerId, int eventType) {
        // Releases are ignored while a skill effect plays.
        if (SkillEffect.active) return false;
        // In stage state 2, a finished timer A marks the HUD dirty so applyPending retreats later,
        // and an unfinished one plays sound 16. State 8 also sets the flag, logs event t3 and
        // returns the stage to state 2.
        if (hud.canvas.battleStage.stateId == 2) {
            if (hud.canvas.battleStage.battleField.spawnTimerA.isFinished()) {
                this.hud.dirty = true;
                return true;
            } else {
                MainCanvas.instance.soundEffects.playIfReady(16);
            }
        } else {
            if (hud.canvas.battleStage.stateId == 8) {
                this.hud.dirty = true;
                AnalyticsHelper.onEvent("t3");
                hud.canvas.battleStage.setPendingState((byte) 2);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onDrag(int pointerId, int eventType) {
        return false;
    }
}
