/*
 * Builds a unit from StageInfo values scaled by a factor and level, then steps it each frame. The
 * constructor derives attack, HP, speeds and attack range, arms the controller timer and loads a
 * sprite, a structure image or both, depending on type. update positions the sprite and, once
 * dead, plays the death sequence chosen by state; otherwise it completes an attack swing when
 * markAttack has set attackMode to 2. think, retreat, moveBack and moveForward shift living units
 * horizontally by pathOffset or one pixel. render draws structure images, sprites, an HP bar and
 * effects.
 */
package game.enemy;

import app.draw.Graphics;
import app.battle.BattleStage;
import iptv.core.GameTables;
import iptv.core.StageInfo;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.timer.TimerPool;

public class EnemyUnit extends BattleUnit {
    /**
     * offsetX, offsetY and cooldown drive the state 1 death arc. Each frame moves x by 24 and y by
     * offsetY, which starts at -18 and grows by 3, for 12 frames, then waits 4 frames.
     */
    protected int offsetX;
    protected int offsetY;
    protected int cooldown;

    private String imagePath;

    /**
     * Example: cost 10, level 10, max level 30, scale 1.0 and unit level 20 give attack (20 + 50)
     * * 110 / 100 = 77. Base HP is 10 * 14 + 60 = 200, so max HP is 200 + 200 * 20 / 200 = 220.
     * Move speed and attack rate are 10. pathOffset -3 makes think move the unit 3 pixels left per
     * call.
     */
    public EnemyUnit(int x, int y, byte type, StageInfo stageInfo, int level, boolean friendly, int roleIndex, float scale) {
        this.offsetX = 24;
        this.offsetY = -18;
        this.cooldown = 12;
        this.setPosX(x);
        this.setPosY(y);
        this.setPathOffset(-3);
        this.type = type;
        this.friendly = friendly;
        int attack = (int) (stageInfo.getCost() * scale);
        int health = (int) (stageInfo.getLevel() * scale);
        int speed = (int) (stageInfo.getMaxLevel() * scale);
        this.setMoveSpeed(speed / 3);
        this.setAttackRate(speed / 3);
        this.setAttackPower((attack * 2 + 50) * (100 + level / 2) / 100);
        int baseHp = health * 14 + 60;
        this.setMaxHp(baseHp + baseHp * level / 200);
        this.setHp(this.getMaxHp());

        // Types 1 and 2 get 20 extra range: count 10 gives 88 for other types and 108 for these
        // two.
        if (type != 1 && type != 2) {
            this.attackRange = stageInfo.getCount() * 88 / 10;
        } else {
            this.attackRange = stageInfo.getCount() * 88 / 10 + 20;
        }

        this.sightRange = 528;
        // The controller starts at the stage's rank value, and update restarts it after each
        // swing.
        this.controller = TimerPool.create();
        this.controller.reset(stageInfo.getRankValue());
        this.targetSerial = 0;
        this.attackMode = 0;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // The sprite file is chosen by roleIndex + 1 and type. Types 6 and 8 get only an
                // image and no sprite, so sprite-based methods must not be called on them.
                this.sprite = new SpriteActor("role/enemy_" + (roleIndex + 1) + "_" + (int) type + ".role", 1);
                break;
            case 6:
                this.imagePath = "castle/" + GameTables.castleNames[MainCanvas.instance.battleStage.build] + "_2.png";
                ResourceCache.acquire(this.imagePath);
                break;
            case 7:
                this.imagePath = "castle/" + GameTables.castleNames[MainCanvas.instance.battleStage.build] + "_1.png";
                ResourceCache.acquire(this.imagePath);
                this.sprite = new SpriteActor("role/enemy_" + (roleIndex + 1) + "_3.role", 1);
                break;
            case 8:
                this.imagePath = "castle/" + GameTables.castleNames[MainCanvas.instance.battleStage.build] + "_3.png";
                ResourceCache.acquire(this.imagePath);
                break;
            default:
                break;
        }

    }

    /**
     * State 0 plays action 3, then switches to action 4 and sets finished once hasMoreFrames
     * reports true. State 1 moves for 12 calls, counts cooldown from 0 down to -4 over 4 more
     * calls, and sets finished on the 17th call. Its net shift is +288 in x and -18 in y.
     */
    private void updateState() {
        switch (this.state) {
            case 0:
                this.setAction((byte) 3);
                if (this.sprite.hasMoreFrames()) {
                    this.setAction((byte) 4);
                    this.finished = true;
                }
                break;
            case 1:
                if (this.cooldown > 0) {
                    if (this.sprite.group != 4) {
                        this.setAction((byte) 3);
                    }

                    if (this.sprite.hasMoreFrames()) {
                        this.setAction((byte) 4);
                    }

                    this.movePosX(this.offsetX);
                    this.movePosY(this.offsetY);
                    this.offsetY += 3;
                    --this.cooldown;
                } else if (this.cooldown > -4) {
                    --this.cooldown;
                } else {
                    this.finished = true;
                }
                break;
            // Slides the unit right by 44 per frame and by moveTimer vertically while isOnScreen
            // holds, then marks it dead and finished.
            case 2:
                this.setAction((byte) 0);
                if (this.isOnScreen()) {
                    this.movePosY(this.moveTimer);
                    this.movePosX(44);
                } else {
                    this.dead = true;
                    this.finished = true;
                }
        }

    }

    /**
     * Type 7's sprite sits 88 above posY. Live units in attackMode 2 restart the controller and
     * play action 2 when ready, then return to action 0 and attackMode 1 once the swing's frames
     * run out. Types 6 and 8 finish as soon as they are dead.
     */
    public void update() {
        this.tickEffects();
        switch (this.type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
                if (this.type == 7) {
                    this.sprite.updatePosition(this.getPosX() - BattleStage.cameraPos, this.getPosY() - 88);
                } else {
                    this.sprite.updatePosition(this.getPosX() - BattleStage.cameraPos, this.getPosY());
                }

                if (this.dead) {
                    this.updateState();
                    break;
                }

                switch (this.attackMode) {
                    case 2:
                        if (this.isReady()) {
                            this.controller.restart();
                            this.setAction((byte) 2);
                        }

                        if (this.sprite.hasMoreFrames()) {
                            this.setAction((byte) 0);
                            this.attackMode = 1;
                        }
                        return;
                    default:
                        return;
                }
            case 6:
            case 8:
                if (this.dead) {
                    this.finished = true;
                }
        }
    }

    public void render(Graphics g) {
        switch (this.type) {
            case 6:
            case 7:
            case 8:
                // Types 6–8 draw their structure image at the camera-adjusted position before any
                // sprite.
                GraphicsUtils.drawLabel(g, this.imagePath, this.getPosX() - BattleStage.cameraPos, this.getPosY(), 66);
        }

        switch (this.type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
                this.sprite.paint(g);
        }

        // A 30-pixel bar whose filled width is hp * 30 / maxHp, so 50 of 100 fills 15 pixels. It
        // is drawn only when isInvulnerable returns true.
        if (!this.isDead() && this.isInvulnerable()) {
            GraphicsUtils.drawRectWithColor(g, this.getPosX() - BattleStage.cameraPos - 10, this.getPosY() - 88, 30, 3, 3670028);
            GraphicsUtils.drawRectWithColor(g, this.getPosX() - BattleStage.cameraPos - 10, this.getPosY() - 88, this.getHp() * 30 / this.getMaxHp(), 3, 16711680);
        }

        this.renderEffects(g);
    }

    /**
     * Drops the sprite reference and cancels both pooled timers by flag.
     */
    @Override
    public void release() {
        this.sprite = null;
        if (this.controller != null) {
            this.controller.cancelled = true;
            this.controller = null;
        }
        if (this.shooter != null) {
            this.shooter.cancelled = true;
            this.shooter = null;
        }
    }

    /**
     * Any of effects 0–3 holds the unit in action 0. Otherwise living types 1–5 leave attack mode
     * and advance by pathOffset.
     */
    public void think() {
        if (!this.hasEffect((byte) 2) && !this.hasEffect((byte) 0) && !this.hasEffect((byte) 1) && !this.hasEffect((byte) 3)) {
            switch (this.type) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    if (!this.dead) {
                        if (this.attackMode != 0) {
                            this.attackMode = 0;
                        }

                        this.movePosX(this.getPathOffset());
                    }
                    break;
                default:
                    break;
            }
        } else {
            this.setAction((byte) 0);
        }
    }

    /**
     * Reads the controller without a null check. The constructor always creates it, and only
     * release clears it.
     */
    @Override
    public boolean isReady() {
        return this.controller.isFinished();
    }

    /**
     * Steps 1 pixel left while pathOffset is non-zero, ending any attack mode.
     */
    public void retreat() {
        if (!this.dead) {
            if (this.attackMode != 0) {
                this.attackMode = 0;
            }

            if (this.getPathOffset() != 0) {
                this.movePosX(-1);
            }
        }
    }

    /**
     * Undoes one think step: with pathOffset -3 it moves 3 pixels right.
     */
    public void moveBack() {
        if (!this.dead) {
            this.movePosX(-this.getPathOffset());
            this.setAction((byte) 0);
        }
    }

    public void moveForward() {
        if (!this.dead) {
            if (this.getPathOffset() != 0) {
                this.movePosX(1);
            }

            this.setAction((byte) 0);
        }
    }

    /**
     * The next update call plays the swing once the controller is ready.
     */
    public void markAttack() {
        this.attackMode = 2;
    }
}
