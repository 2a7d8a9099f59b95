/*
 * Handles releases on one of the five soldier slot buttons, asking the stage to spawn a unit for
 * that slot.
 */
package app.battle.ui;

import game.skill.SkillEffect;

import iptv.core.GameProgress;
import iptv.geom.TouchHandler;

class ItemUseListener implements TouchHandler {

    final BattleHud hud;
    private final byte slot; // 槽位（0-4）

    ItemUseListener(BattleHud hud, byte slot) {
        this.hud = hud;
        this.slot = slot;
    }

    @Override
    public boolean onPress(int pointerId, int eventType) {
        return false;
    }

    @Override
    public boolean onRelease(int pointerId, int eventType) {
        if (SkillEffect.active) return false;
        // Locked slots, those with soldier level 0, do nothing.
        if (GameProgress.getSoldierLevel(slot) > 0) {
            switch (hud.canvas.battleStage.stateId) {
                case 2:
                    hud.canvas.battleStage.trySpawnUnit(slot);
                    break;
                // State 14 first schedules state 2 and then spawns.
                case 14:
                    hud.canvas.battleStage.setPendingState((byte) 2);
                    hud.canvas.battleStage.trySpawnUnit(slot);
                    break;
                default:
                    break;
            }
        }
        // Returns false in every case, so the release is never reported as consumed.
        return false;
    }

    @Override
    public boolean onDrag(int pointerId, int eventType) {
        return false;
    }
}
