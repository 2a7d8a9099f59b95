package game.enemy;

import app.battle.BattleStage;
import app.draw.Graphics;
import iptv.core.Hero;
import iptv.graphics.GraphicsUtils;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.timer.CountdownTimer;
import iptv.timer.TimerPool;

/**
 * One of the two leaders of a battle: the player's hero (type 10, Battle.hero) or the enemy
 * boss (type 9, Battle.boss), built from its Hero record. Battle picks the targets and lands
 * the strikes; this class moves the leader, plays its actions, and shows its speech bubble.
 */
public class EnemySprite extends BattleUnit {
    /** The leader's Hero record. */
    public Hero profile;
    /** True for the hero, whose skills face right; false for the boss. */
    public boolean facingRight;
    /** The leader has spoken its line (BattleStage's boss intro waits for it). */
    public boolean spoken;
    /**
     * It runs only from refresh; isRetreating reads it.
     */
    private CountdownTimer speechTimer;

    /**
     * The boss's scale multiplies its HP and attack, like the lane units' speedFactor. HP, attack
     * and MP are the first three stats the hero screens show (bone*30+500, strength*3+100,
     * cultivation*2+50); dodge and crit both come from agility/3 (capped at 60), as a soldier's
     * both come from one value. Ranges are scaled like the soldiers' (Enemy): distance*88/10 with
     * the melee types' extra 20, and detection distance*88.
     */
    public EnemySprite(int x, int y, Hero hero, byte type, boolean friendly, float scale) {
        this.profile = hero;
        this.type = type;
        this.friendly = friendly;
        this.facingRight = friendly;
        this.setPosX(x);
        this.setPosY(y);
        // Leaders step 3, the enemy soldiers' pace (EnemyUnit), so the player's soldiers (8) catch
        // up with the hero.
        this.setPathOffset(3);
        this.setMaxHp((int) (hero.getMaxDamage() * scale));
        this.setHp(this.getMaxHp());
        this.setAttackPower((int) (hero.getMinDamage() * scale));
        this.setMaxMp(hero.getCritRate());
        this.setMp(this.getMaxMp());
        this.setMoveSpeed(hero.getDodgeRate());
        this.setAttackRate(hero.getDodgeRate());
        this.attackRange = hero.getAttackDistance() * 88 / 10 + 20;
        this.sightRange = hero.getDetectDistance() * 88;
        // The attack timer comes from the pool and is restarted each time an attack action begins.
        this.controller = TimerPool.create();
        this.controller.reset(hero.getAttackInterval());
        this.speechTimer = TimerPool.create();
        // -1 means no target yet.
        this.targetSerial = -1;
        this.attackMode = 0;
        // Ten actions: 0-4 facing right for the hero, 5-9 facing left for the boss (setAction).
        this.sprite = new SpriteActor("role/player_" + hero.getId() + ".role", 1);
        this.setAction((byte) 0);
    }

    /**
     * Per frame: places the sprite, then plays death once HP is gone (actions 3, then 4, then
     * finished), or the attack while attackMode is 2 (action 2 each time the attack timer runs
     * out, back to 0 at its end). The strike itself lands in Battle on frame 3 of action 2.
     */
    public void update() {
        // Effects tick before the death check, so they still run down on a dying leader.
        this.tickEffects();
        this.sprite.updatePosition(this.getPosX() - BattleStage.cameraPos, this.getPosY());
        if (this.dead || this.getHp() <= 0) {
            // Action 4 is group 4 for the hero and 9 for the boss; % 5 spots it in both, so death
            // stays on 4 once reached.
            if (this.sprite.group % 5 != 4) {
                this.setAction((byte) 3);
            }
            if (this.sprite.hasMoreFrames()) {
                this.setAction((byte) 4);
                this.finished = true;
            }
            return;
        }
        // Attacks are only started while canAct holds. A leader that cannot act keeps its current
        // action.
        if (this.attackMode == 2 && this.canAct()) {
            if (this.isReady()) {
                // The timer restarts as the swing begins, so the interval counts from the start of
                // each swing.
                this.controller.restart();
                this.setAction((byte) 2);
            }
            if (this.sprite.hasMoreFrames()) {
                this.setAction((byte) 0);
                // Mode 1 waits for the next startAttackMode; it does not swing again on its own.
                this.attackMode = 1;
            }
        }
    }

    public void draw(Graphics g) {
        this.sprite.paint(g);
        this.renderEffects(g);
    }

    /**
     * One step in the facing direction (the hero's walk onto the field).
     */
    public void advance() {
        // Unlike walkForward and walkBackward, this ignores canAct and effects.
        this.movePosX(this.facingRight ? this.getPathOffset() : -this.getPathOffset());
    }

    /**
     * One step to the left (toward the player's side).
     */
    public void walkForward() {
        // Walking always leaves attack mode (0), whatever the facing.
        if (this.canMove()) {
            this.attackMode = 0;
            this.movePosX(-this.getPathOffset());
        }
    }

    /**
     * One step to the right (toward the enemy's side).
     */
    public void walkBackward() {
        if (this.canMove()) {
            this.attackMode = 0;
            this.movePosX(this.getPathOffset());
        }
    }

    private boolean canMove() {
        if (this.canAct() && !this.hasEffect((byte) 0)) {
            return true;
        }
        // A leader that cannot move is set back to idle, even during an attack swing.
        this.setAction((byte) 0);
        return false;
    }

    public void startAttackMode() {
        this.attackMode = 2;
    }

    /**
     * Starts the leader's speech bubble: the hero says its catchphrase, the boss its taunt. It
     * shows as long as a soldier's line in iptv.geom.SpeechBubble (15).
     */
    public void refresh() {
        this.spoken = true;
        // The timer counts from 15 each call, so a second call restarts the bubble.
        this.speechTimer.start(15);
    }

    /**
     * True while the speech bubble shows (BattleStage waits for it to end).
     */
    public boolean isRetreating() {
        return !this.speechTimer.isFinished();
    }

    public String getLabel() {
        return this.facingRight ? this.profile.getCatchphrase() : this.profile.getTitle();
    }

    /**
     * Whether the boss may cast its skill now: the front-most unit of the player's side is within
     * its sight, and the Hero record's skill chance is rolled.
     */
    public boolean isInRange() {
        // The call may return null when no player unit is left; the check handles that.
        BattleUnit front = MainCanvas.instance.battleStage.battleField.rearEnemy();
        return front != null && this.withinSightOf(front) && GraphicsUtils.randomPercent() < this.profile.getEnemySkillChance();
    }

    /**
     * Full HP and MP, no effects, idle and alive again: both leaders before the boss's entrance
     * and before its death scene (the same as BattleStage.resetBossStats does for the hero).
     */
    public void resetBossStats() {
        this.setHp(this.getMaxHp());
        this.setMp(this.getMaxMp());
        this.clearEffects();
        // Mode 1 is idle but not walking, so the next attack needs startAttackMode.
        this.attackMode = 1;
        this.setAction((byte) 0);
        this.dead = false;
        this.finished = false;
    }

    public void release() {
        super.release();
        if (this.speechTimer != null) {
            // The timer is marked cancelled for the pool and dropped, so release is safe to call
            // twice.
            this.speechTimer.cancelled = true;
            this.speechTimer = null;
        }
    }
}
