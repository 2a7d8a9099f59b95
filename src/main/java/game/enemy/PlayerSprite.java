package game.enemy;

import app.battle.BattleStage;
import app.draw.Graphics;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.timer.CountdownTimer;
import iptv.timer.TimerPool;

/**
 * A clone summoned by the hero's skill 1 (Battle.addAttacker): a copy of its side's leader, with
 * the leader's art and stats. It jumps from the leader to its row, fights there like a melee
 * soldier and vanishes when its time is up or when it dies. As a damage source it is type 14, so
 * its kills count as the hero's.
 */
public class PlayerSprite extends BattleUnit {
    // Frames of the jump from the leader to the row.
    private static final int JUMP_FRAMES = 8;
    /** Draw layer: 2 the top row (lane 0), 1 the leader's row, 0 the bottom row (lane 4). */
    public int drawLayer;
    private int jumpFrame;
    private int startX;
    private int startY;
    private int rowX;
    private int rowY;
    private CountdownTimer lifeTimer;

    /**
     * x, y is the leader's position; seconds is how long the clone stays; row is the draw layer,
     * which also places it 176 px ahead of the leader and 176 px above (2), level with (1) or
     * below (0) it, where skill 1's bursts appear.
     */
    public PlayerSprite(int x, int y, int seconds, byte row, boolean friendly) {
        // The leader must already exist on the battle field; its stats are read here.
        EnemySprite leader = friendly ? MainCanvas.instance.battleStage.battleField.hero : MainCanvas.instance.battleStage.battleField.boss;
        this.type = 14;
        this.drawLayer = row;
        this.friendly = friendly;
        this.startX = x;
        this.startY = y;
        // The clone lands 176 px further toward the enemy side: right for the player, left for the
        // boss.
        this.rowX = x + (friendly ? 176 : -176);
        // Row 2 gives y-176, row 1 gives y, row 0 gives y+176.
        this.rowY = y + (1 - row) * 176;
        this.setPosX(x);
        this.setPosY(y);
        // The step is 8 px, the player soldiers' pace, not the leaders' 3.
        this.setPathOffset(8);
        this.setAttackPower(leader.getAttackPower());
        this.setMaxHp(leader.getMaxHp());
        this.setHp(this.getMaxHp());
        this.setMoveSpeed(leader.getMoveSpeed());
        this.setAttackRate(leader.getAttackRate());
        this.attackRange = leader.attackRange;
        this.sightRange = leader.sightRange;
        this.controller = TimerPool.create();
        this.controller.reset(leader.profile.getAttackInterval());
        // CountdownTimer counts two updates per unit; the battle runs 1000 / frameInterval frames
        // a second.
        this.lifeTimer = TimerPool.create();
        // Example: 5 seconds at a 50 ms frame interval gives 5*1000/50/2 = 50.
        this.lifeTimer.start((int) (seconds * 1000 / MainCanvas.instance.frameInterval / 2));
        this.targetSerial = -1;
        this.attackMode = 0;
        this.sprite = new SpriteActor("role/player_" + leader.profile.getId() + ".role", 1);
        // It starts on action 1 during the jump.
        this.setAction((byte) 1);
    }

    /**
     * True while the clone is still jumping to its row.
     */
    public boolean isRecovering() {
        // This is false from the eighth animateJump on.
        return this.jumpFrame < JUMP_FRAMES;
    }

    public void animateJump() {
        ++this.jumpFrame;
        // At jumpFrame 8 the product over 8 lands exactly on the row; nothing stops further calls
        // overshooting.
        this.setPosX(this.startX + (this.rowX - this.startX) * this.jumpFrame / JUMP_FRAMES);
        this.setPosY(this.startY + (this.rowY - this.startY) * this.jumpFrame / JUMP_FRAMES);
    }

    public void moveRight() {
        if (this.canMove()) {
            this.attackMode = 0;
            this.movePosX(this.getPathOffset());
        }
    }

    public void moveLeft() {
        if (this.canMove()) {
            this.attackMode = 0;
            this.movePosX(-this.getPathOffset());
        }
    }

    private boolean canMove() {
        // Unlike EnemySprite.canMove, this leaves the action unchanged when the clone cannot move.
        return this.canAct() && !this.hasEffect((byte) 0);
    }

    public void startAttack() {
        this.attackMode = 2;
    }

    /**
     * Per frame: places the sprite, then plays death (actions 3, then 4, then finished) or the
     * attack (action 2 each time the attack timer runs out, back to 0 at its end). The clone is
     * finished when its time is up.
     */
    public void update() {
        this.tickEffects();
        this.sprite.updatePosition(this.getPosX() - BattleStage.cameraPos, this.getPosY());
        // Death is checked before the life timer, so a clone that dies plays its death even if its
        // time runs out.
        if (this.dead) {
            this.setAction((byte) 3);
            if (this.sprite.hasMoreFrames()) {
                this.setAction((byte) 4);
                this.finished = true;
            }
            return;
        }
        // When time is up the clone ends at once, without a death animation.
        if (this.lifeTimer.isFinished()) {
            this.finished = true;
            return;
        }
        // Unlike the leader, the clone does not check canAct here.
        if (this.attackMode == 2) {
            if (this.isReady()) {
                this.controller.restart();
                this.setAction((byte) 2);
            }
            if (this.sprite.hasMoreFrames()) {
                this.setAction((byte) 0);
                this.attackMode = 1;
            }
        }
    }

    public void render(Graphics g) {
        this.sprite.paint(g);
        this.renderEffects(g);
    }

    public void release() {
        super.release();
        if (this.lifeTimer != null) {
            // The timer is marked cancelled for the pool and dropped, so release is safe to call
            // twice.
            this.lifeTimer.cancelled = true;
            this.lifeTimer = null;
        }
    }
}
