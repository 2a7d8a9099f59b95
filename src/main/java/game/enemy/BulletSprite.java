package game.enemy;

import app.battle.BattleStage;
import app.draw.Graphics;
import iptv.io.SpriteActor;

/**
 * A projectile fired by an archer (type 3), a sorcerer (4), a tower (7) or a catapult (5). It
 * carries its shooter's type, side, attack and crit chance, so Battle resolves its hit as if the
 * shooter struck. Arrows and spells fly straight at the point where the target stood and hit the
 * first live unit they touch; a catapult stone flies an arc and lands on that point, where Battle
 * hurts every unit it collidesWith.
 */
public class BulletSprite extends BattleUnit {
    // Frames a catapult stone is in the air, and how high its arc rises.
    private static final int ARC_FRAMES = 16;
    /**
     * At mid-flight (step 8 of 16) the arc offset is 4*176*8*8/256 = 176, the full height.
     */
    private static final int ARC_HEIGHT = 176;
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;
    private int frame;
    private int flightFrames;

    /**
     * race picks the art set like the soldiers' role files: side A always passes 0
     * (bullet/enemy_1_*), side B the boss's race (bullet/enemy_2..4_*).
     */
    public BulletSprite(BattleUnit attacker, BattleUnit target, byte race) {
        this.type = attacker.type;
        this.friendly = attacker.friendly;
        // Only the base attack is copied: getDamage adds the treasure bonuses again when it hits.
        this.setAttackPower(attacker.getAttackPower());
        this.setAttackRate(attacker.getAttackRate());
        // The start point is taken from the shooter and the target point is fixed now. A target
        // that moves later is not followed.
        this.startX = attacker.getPosX();
        this.startY = attacker.getPosY();
        this.targetX = target.getPosX();
        this.targetY = target.getPosY();
        // The position must be set before the distance below is measured, so that it is measured
        // from the shooter.
        this.setPosX(this.startX);
        this.setPosY(this.startY);
        if (this.type == 5) {
            this.flightFrames = ARC_FRAMES;
        } else {
            // Arrows and spells move 32 px a frame and fly on 8 frames past the point.
            this.flightFrames = (int) Math.sqrt(this.distanceSquared(this.targetX, this.targetY)) / 32 + 8;
        }
        // Towers shoot the archers' arrows (their sprite is the archer's too).
        this.sprite = new SpriteActor("bullet/enemy_" + (race + 1) + "_" + (this.type == 7 ? 3 : this.type) + ".role", 7);
        this.sprite.updatePosition(this.getPosX() - BattleStage.cameraPos, this.getPosY());
    }

    /**
     * Moves one frame along the flight and advances the animation.
     */
    public void update() {
        ++this.frame;
        if (this.type == 5) {
            // The step is clamped so a stone stays on its landing point after flightFrames.
            int step = this.frame > this.flightFrames ? this.flightFrames : this.frame;
            this.setPosX(this.startX + (this.targetX - this.startX) * step / this.flightFrames);
            // A parabola through both ends whose top is ARC_HEIGHT above the middle.
            this.setPosY(this.startY + (this.targetY - this.startY) * step / this.flightFrames - 4 * ARC_HEIGHT * step * (this.flightFrames - step) / (this.flightFrames * this.flightFrames));
        } else {
            int span = (int) Math.sqrt((this.targetX - this.startX) * (this.targetX - this.startX) + (this.targetY - this.startY) * (this.targetY - this.startY));
            // Shooter and target at the same point would divide by zero.
            if (span == 0) {
                span = 1;
            }
            // The frame is not clamped here, so an arrow keeps going past the point on the same
            // line.
            this.setPosX(this.startX + (this.targetX - this.startX) * 32 * this.frame / span);
            this.setPosY(this.startY + (this.targetY - this.startY) * 32 * this.frame / span);
        }
        this.sprite.updatePosition(this.getPosX() - BattleStage.cameraPos, this.getPosY());
    }

    /**
     * A catapult stone has landed.
     */
    public boolean reachedTarget() {
        // This is true from the landing frame on. isExpired turns true one frame later, so the
        // landing frame is seen once.
        return this.frame >= this.flightFrames;
    }

    /**
     * An arrow or spell that met nobody is dropped after its flight; a stone once it has landed.
     */
    public boolean isExpired() {
        return this.frame > this.flightFrames;
    }

    /**
     * A landing stone hurts units within one lane (88 px) of its point, in x and in y.
     */
    public boolean collidesWith(BattleUnit unit) {
        // The area is a square of 176 px a side, not a circle.
        return Math.abs(unit.getPosX() - this.getPosX()) <= 88 && Math.abs(unit.getPosY() - this.getPosY()) <= 88;
    }

    public void render(Graphics g) {
        this.sprite.paint(g);
    }
}
