package game.skill;

import app.battle.BattleStage;
import app.draw.Graphics;
import iptv.io.SpriteActor;

/**
 * A timed status effect on one battle unit, added by BattleUnit.addEffect (at most one per type).
 * Types: 0 rooted (no moving, may still strike), 1 asleep (any hit ends it), 2 stunned, 3
 * disabled, 4 invulnerable (blocks all damage), 5 the marker of an instant kill (the unit slides
 * off screen). The duration counts frames down in tick; Integer.MAX_VALUE never runs out.
 */
public class StatusEffect {
    private byte skillType;
    private int remaining;
    // Loops over the unit's head while the effect lasts; the kill marker has none.
    private SpriteActor sprite;

    public StatusEffect(byte skillType, int duration) {
        this.skillType = skillType;
        // A duration of 0 or less is finished at once.
        this.remaining = duration;
        if (skillType != 5) {
            // Resource type 8 is the "effect" folder: effect/state_0.role .. state_4.role.
            this.sprite = new SpriteActor("effect/state_" + skillType + ".role", 8);
        }
    }

    public byte getSkillType() {
        return this.skillType;
    }

    public boolean isFinished() {
        return this.remaining <= 0;
    }

    /**
     * Runs once per battle frame, so the effect waits while the battle is paused for a skill.
     */
    public void tick() {
        // Integer.MAX_VALUE is never counted down, so such an effect ends only when it is removed.
        if (this.remaining != Integer.MAX_VALUE) {
            --this.remaining;
        }
    }

    public void release() {
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
    }

    /**
     * x is a world coordinate (the unit's), y a screen one.
     */
    public void draw(Graphics g, int worldX, int y) {
        // It draws nothing for the kill marker or after release.
        if (this.sprite != null) {
            this.sprite.updatePosition(worldX - BattleStage.cameraPos, y);
            this.sprite.paint(g);
        }
    }
}
