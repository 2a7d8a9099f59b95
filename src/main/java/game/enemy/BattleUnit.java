/*
 * Models one battlefield unit: position, HP/MP and combat stats kept behind offset accessors, a
 * lazily created list of timed StatusEffect entries, two pooled CountdownTimers and an optional
 * sprite. The controller timer gates readiness through isReady, and the shooter timer paces damage
 * queued by queueShot and delivered by fireQueuedShot. Incoming hits go through takeDamage into
 * applyDamage. There, treasure modifiers for type 10 are applied, a sound is played, damage
 * numbers are spawned and HP is subtracted. On the first drop to zero or below, rewards are
 * credited, a death state is chosen and the hero may be revived. release cancels both timers and
 * frees the sprite and effects. Types 6, 7 and 8 use fixed 88-pixel boxes for drawing and hit
 * tests, while the other types read their geometry from the sprite.
 */
package game.enemy;

import app.draw.Graphics;
import app.battle.BattleStage;
import app.battle2.MissionPanel;
import game.skill.StatusEffect;
import iptv.core.GameProgress;
import iptv.geom.Hit;
import iptv.graphics.GraphicsUtils;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.timer.CountdownTimer;
import iptv.timer.TimerPool;

import java.util.Vector;

public class BattleUnit {
    /**
     * Incremented by every constructor, so serial values start at 1 and rise by one per unit
     * created.
     */
    public static int instanceCount;
    /**
     * Kill reward per unit type, indexed by type - 1; the static block fills entries 0–4 with
     * 5,5,5,5,10, and the remaining five stay 0, so types 6–10 award nothing.
     */
    public static final int[] damageTable;
    public static final byte[] costTable;
    public int attackRange;
    public int sightRange;
    public byte attackMode;
    public boolean friendly;
    /**
     * Death sequence selector set in applyDamage: 0, 1 or 2 depending on the damage source and the
     * unit type; EnemyUnit.updateState runs a different sequence for each value.
     */
    public byte state;
    /**
     * Set the moment HP reaches zero. finished is set later, once the death sequence has
     * completed.
     */
    public boolean dead;
    public boolean finished;
    public Vector effects;
    /**
     * Created on the first queueShot. When it expires, fireQueuedShot delivers one hit of
     * shotPower and restarts it until shotsLeft reaches 0.
     */
    public CountdownTimer shooter;
    public int shotsLeft;
    public int shotPower;
    /**
     * Vertical step per frame for death state 2, computed in applyDamage from posY.
     */
    protected int moveTimer;
    /**
     * Set to 20 by resetTimer and decremented by tickEffects only while isInvulnerable returns
     * true.
     */
    public byte cooldownTimer;
    public int targetSerial;
    public byte type;
    /**
     * Readiness timer; isReady returns false while this is null.
     */
    public CountdownTimer controller;
    public int serial;
    public SpriteActor sprite;
    // Stat fields are stored offset by 5554; the accessors add and remove it.
    private int pathOffset;
    private int attackPower;
    private int defense;
    private int moveSpeed;
    private int attackRate;
    private int posX;
    private int posY;
    private int maxHp;
    private int maxMp;
    private int hp;
    private int mp;

    /**
     * Pre-increment gives the first unit serial 1, the second 2, and so on.
     */
    public BattleUnit() {
        this.serial = ++instanceCount;
        this.cooldownTimer = 0;
    }

    /**
     * Encodes friendly as 1 and non-friendly as 0 for the effect layer's side argument.
     */
    private byte getSide() {
        return (byte) (this.friendly ? 1 : 0);
    }

    /**
     * Linear scan returning the index of the first effect with this skill type. Returns -1 both
     * when none matches and when the list has never been created.
     */
    private int findEffectIndex(byte skillType) {
        if (this.effects != null) {
            for (int index = 0; index < this.effects.size(); ++index) {
                if (((StatusEffect) this.effects.elementAt(index)).getSkillType() == skillType) {
                    return index;
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Types 1–5 are the group that the kill-reward and tick-counter switches in applyDamage handle
     * together.
     */
    public static boolean isSoldierType(int unitType) {
        return unitType == 3 || unitType == 4 || unitType == 1 || unitType == 2 || unitType == 5;
    }

    /**
     * Reports false in this class, so the decrement only runs when a subclass overrides
     * isInvulnerable.
     */
    public void tickEffects() {
        if (this.isInvulnerable()) {
            --this.cooldownTimer;
        }

    }

    /**
     * Screen x is world x minus BattleStage.cameraPos; for example, posX 500 with cameraPos 200
     * places the sprite at 300. Type 7 is drawn 88 pixels higher, and types 6 and 8 have no sprite
     * to move. While dead with frames remaining, setPosition is used instead of updatePosition.
     */
    public void updateSprite() {
        switch (this.type) {
            case 6:
            case 8:
                break;
            case 7:
                if (this.dead && this.sprite.hasMoreFrames()) {
                    this.sprite.setPosition(this.getPosX() - BattleStage.cameraPos, this.getPosY() - 88);
                } else {
                    this.sprite.updatePosition(this.getPosX() - BattleStage.cameraPos, this.getPosY() - 88);
                }
                break;
            default:
                if (this.dead && this.sprite.hasMoreFrames()) {
                    this.sprite.setPosition(this.getPosX() - BattleStage.cameraPos, this.getPosY());
                } else {
                    this.sprite.updatePosition(this.getPosX() - BattleStage.cameraPos, this.getPosY());
                }
        }

    }

    /**
     * Each effect is released before the vector is emptied. shotsLeft is zeroed so that
     * fireQueuedShot stops delivering pending shots. The vector itself is kept for reuse.
     */
    public void clearEffects() {
        if (this.effects != null) {
            for (int index = 0; index < this.effects.size(); ++index) {
                ((StatusEffect) this.effects.elementAt(index)).release();
            }
            this.effects.removeAllElements();
            this.shotsLeft = 0;
        }

    }

    /**
     * Finished effects are released and removed, and the rest are ticked. The index-- after
     * removal re-checks the slot the next element shifted into: with [A finished, B], A is removed
     * at 0, the index returns to 0, and B is ticked.
     */
    public void updateEffects() {
        if (this.effects != null) {
            for (int index = 0; index < this.effects.size(); ++index) {
                StatusEffect effect = (StatusEffect) this.effects.elementAt(index);
                if (effect.isFinished()) {
                    effect.release();
                    this.effects.removeElementAt(index--);
                } else {
                    effect.tick();
                }
            }
        }

    }

    /**
     * Returns a fixed label per type 1–10, or "N/A" for any other value.
     */
    public String getTypeName() {
        String name;
        switch (this.type) {
            case 1:
                name = "\u6b65";
                break;
            case 2:
                name = "\u9a91";
                break;
            case 3:
                name = "\u5f13";
                break;
            case 4:
                name = "\u672f";
                break;
            case 5:
                name = "\u6295";
                break;
            case 6:
                name = "\u5899";
                break;
            case 7:
                name = "\u5854";
                break;
            case 8:
                name = "\u95e8";
                break;
            case 9:
                name = "\u5c06";
                break;
            case 10:
                name = "\u82f1\u96c4";
                break;
            default:
                name = "N/A";
        }

        return name;
    }

    /**
     * Integer percent truncated toward zero: hp 45 of max 200 gives 4500 / 200 = 22.
     */
    public int getHpPercent() {
        return this.getHp() * 100 / this.getMaxHp();
    }

    /**
     * Checks effects 1, 2 and 3 but not 0, whereas EnemyUnit.think also treats effect 0 as
     * blocking movement.
     */
    public boolean canAct() {
        return !this.isDead() && !this.hasEffect((byte) 2) && !this.hasEffect((byte) 1) && !this.hasEffect((byte) 3);
    }

    /**
     * Deals damage equal to current HP with source 13, which selects death state 2. Because it
     * takes the full applyDamage path, effect 4 or the type 10 treasure rolls can still stop the
     * kill.
     */
    public void killSelf() {
        this.takeDamage(this.getHp(), true, (byte) 13);
    }

    /**
     * Every get* subtracts the same 5554 that the matching set* adds. The move*, change* and add*
     * methods modify the stored field directly, since adding a delta is unaffected by a constant
     * offset.
     */
    public int getPosX() {
        return this.posX - 5554;
    }

    public int getPosY() {
        return this.posY - 5554;
    }

    public int getHp() {
        return this.hp - 5554;
    }

    public int getMp() {
        return this.mp - 5554;
    }

    public int getMaxHp() {
        return this.maxHp - 5554;
    }

    public int getMaxMp() {
        return this.maxMp - 5554;
    }

    public int getPathOffset() {
        return this.pathOffset - 5554;
    }

    public int getAttackPower() {
        return this.attackPower - 5554;
    }

    public int getMoveSpeed() {
        return this.moveSpeed - 5554;
    }

    public int getAttackRate() {
        return this.attackRate - 5554;
    }

    /**
     * Squared Euclidean distance with no square root; compare it against a squared range such as
     * attackRange * attackRange.
     */
    public int distanceSquared(int x, int y) {
        int distX = Math.abs(x - this.getPosX());
        int distY = Math.abs(y - this.getPosY());
        return distX * distX + distY * distY;
    }

    /**
     * Selects the sprite animation group. Type 9 uses groups shifted by 5, so action 0 maps to
     * group 5. Types 6 and 8, or a null sprite, leave nothing to change.
     */
    public void setAction(byte action) {
        if (this.sprite != null) {
            switch (this.type) {
                case 6:
                case 8:
                    break;
                case 9:
                    this.sprite.setGroup(action + 5);
                    break;
                default:
                    this.sprite.setGroup(action);
            }
        }

    }

    /**
     * Types 6–8 never carry effects. removeEffect first ensures at most one effect per skill type,
     * so re-adding a type restarts its duration. Skill types 0–2 also reset the animation to
     * action 0.
     */
    public void addEffect(byte skillType, int duration) {
        switch (this.type) {
            case 6:
            case 7:
            case 8:
                break;
            default:
                if (this.effects == null) {
                    this.effects = new Vector();
                }

                this.removeEffect(skillType);
                this.effects.addElement(new StatusEffect(skillType, duration));
                switch (skillType) {
                    case 0:
                    case 1:
                    case 2:
                        this.setAction((byte) 0);
                    default:
                }
        }

    }

    /**
     * Arms count hits of power each, spaced by interval on the shooter timer. Calling again
     * overwrites any pending count and power and restarts the timer. Types 6–8 are ignored.
     */
    public void queueShot(int power, int count, int interval) {
        switch (this.type) {
            case 6:
            case 7:
            case 8:
                break;
            default:
                if (this.shooter == null) {
                    this.shooter = TimerPool.create();
                }

                this.shotsLeft = count;
                this.shotPower = power;
                this.shooter.start(interval);
        }

    }

    /**
     * Same as applyDamage, using the battle field reached through the MainCanvas singleton.
     */
    public void takeDamage(int damage, boolean critical, byte source) {
        this.applyDamage(damage, critical, MainCanvas.instance.battleStage.battleField, source);
    }

    public void applyDamage(int damage, boolean critical, Battle battle, byte source) {
        int hpBefore = this.getHp();
        // Effect 4 absorbs the whole hit: only a marker is spawned, HP is untouched, and effect 1
        // is not removed at the end.
        if (this.hasEffect((byte) 4)) {
            battle.damageNumbers.spawn(this.getPosX(), this.getPosY(), this.friendly);
        } else {
            // Treasure 5 cuts type 10 damage by 30% with integer math: 100 becomes 100 - 30 = 70.
            if (this.type == 10) {
                if (battle.hero.profile.hasTreasure(5)) {
                    damage -= damage * 30 / 100;
                }

                if (source == 11) {
                    if (battle.hero.profile.hasTreasure(15)) {
                        // Treasure 15 gives a 20% chance to show the damage number and a hit
                        // effect but return before any HP is lost.
                        if (GraphicsUtils.randomPercent() < 20) {
                            battle.damageNumbers.spawn(damage, this.getPosX(), this.getPosY(), critical ? (byte) 3 : (byte) 2, this.friendly);
                            battle.canvas.battleStage.effectLayer.add(this.getPosX(), this.getPosY() - 29, "skill/j6_1.role");
                            return;
                        }
                    }

                    // Applied after the 30% cut, so with both treasures 100 becomes 70, then 70 -
                    // 35 = 35.
                    if (battle.hero.profile.hasTreasure(27)) {
                        damage -= damage * 50 / 100;
                    }
                } else if (battle.hero.profile.hasTreasure(20) && GraphicsUtils.randomPercent() < 20) {
                    return;
                }
            }

            // Only the hit sound depends on the source. Sources not listed under a sound case play
            // nothing.
            switch (source) {
                case 0:
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                case 11:
                default:
                    break;
                case 1:
                case 2:
                case 10:
                case 14:
                    MainCanvas.getInstance().soundEffects.playIfReady(0);
                    break;
                case 3:
                case 7:
                    MainCanvas.getInstance().soundEffects.playIfReady(2);
            }

            if (!this.friendly) {
                // Hits on enemy units count only while hero is alive; friendly units always
                // take damage.
                if (!battle.hero.isDead()) {
                    battle.damageNumbers.spawn(damage, this.getPosX(), this.getPosY(), critical ? (byte) 1 : (byte) 2, this.friendly);
                    battle.canvas.battleStage.effectLayer.add(this.getPosX() - 29, this.getPosY(), "bullet/sword1.role", this.getSide());
                    this.changeHp(-damage);
                }
            } else {
                battle.damageNumbers.spawn(damage, this.getPosX(), this.getPosY(), critical ? (byte) 1 : (byte) 2, this.friendly);
                battle.canvas.battleStage.effectLayer.add(this.getPosX() - 29, this.getPosY(), "bullet/sword1.role", this.getSide());
                this.changeHp(-damage);
            }

            // The !dead guard makes rewards and state selection run once, even if a dead unit is
            // hit again.
            if (this.getHp() <= 0 && !this.dead) {
                MainCanvas.getInstance().soundEffects.playIfReady(4);
                if (!this.friendly) {
                    // Sources 1–5 credit level progress and unitCounts[source]. Sources 10, 11, 13
                    // and 14 give experience and add to unitCounts[0]; treasure 2 adds 50%, so a
                    // type 5 kill worth 10 yields 15. Other sources award nothing.
                    switch (source) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            GameProgress.addLevelProgress(source, damageTable[this.type - 1]);
                            MainCanvas.instance.battleStage.unitCounts[source] += damageTable[this.type - 1];
                            break;
                        case 10:
                        case 11:
                        case 13:
                        case 14:
                            if (battle.hero.profile.hasTreasure(2)) {
                                battle.hero.profile.gainExperience(damageTable[this.type - 1] + damageTable[this.type - 1] * 50 / 100);
                                battle.canvas.battleStage.unitCounts[0] += damageTable[this.type - 1] + damageTable[this.type - 1] * 50 / 100;
                            } else {
                                battle.hero.profile.gainExperience(damageTable[this.type - 1]);
                                battle.canvas.battleStage.unitCounts[0] += damageTable[this.type - 1];
                            }
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 12:
                    }

                    // Type 1–5 kills add 2 to tickCounter and advance musicId. Type 9 adds 30 + 10
                    // * speedFactor, truncated, so speedFactor 1.5 adds 45; it also fires mission
                    // event 24.
                    switch (this.type) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            MainCanvas.instance.battleStage.tickCounter += 2;
                            ++MainCanvas.instance.battleStage.musicId;
                            break;
                        case 9:
                            MainCanvas.instance.battleStage.tickCounter += (int) (30.0F + 10.0F * battle.speedFactor);
                            MissionPanel.triggerMissionEvent((byte) 24);
                            break;
                        default:
                            break;
                    }
                }

                // Clamps overkill to exactly 0, so the HP bar and percent never go negative.
                this.setHp(0);
                this.dead = true;
                // Sources 9–12 select state 1, except types 6–8, which use state 0. Source 13
                // selects state 2 with a permanent effect 5. All other sources select state 0.
                switch (source) {
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        switch (this.type) {
                            case 6:
                            case 7:
                            case 8:
                                this.state = 0;
                                break;
                            default:
                                this.state = 1;
                        }
                        break;
                    case 13:
                        this.state = 2;
                        this.addEffect((byte) 5, Integer.MAX_VALUE);
                        // For example, posY 600 gives (600 - 88 - 160) / 88 = 4, then (4 - 2) * 88
                        // / 5 = 35 per frame.
                        this.moveTimer = ((this.getPosY() - 88 - 160) / 88 - 2) * 88 / 5;
                        break;
                    default:
                        this.state = 0;
                }

                // Skill 16 can revive type 10 at full HP 25% of the time; only a real death
                // changes battleStage phase or pending state.
                if (this.type == 10) {
                    if (battle.hero.profile.hasTreasure(16) && GraphicsUtils.randomPercent() < 25) {
                        this.setHp(this.getMaxHp());
                        this.dead = false;
                    }

                    // With phases left, one is consumed and pending state 4 is set. Otherwise
                    // pending state 21 is set.
                    if (this.dead) {
                        if (battle.canvas.battleStage.phase > 0) {
                            --battle.canvas.battleStage.phase;
                            battle.canvas.battleStage.setPendingState((byte) 4);
                        } else {
                            battle.canvas.battleStage.setPendingState((byte) 21);
                        }
                    }
                }
            }

            // Also runs for a type 10 unit just revived above, because dead was cleared again.
            if (!this.dead && this.type == 10) {
                if (battle.hero.profile.hasTreasure(11)) {
                    if (GraphicsUtils.randomPercent() < 20) {
                        // restoreHp clamps to max HP, resets cooldownTimer and shows the full 300
                        // even when less is actually healed.
                        this.restoreHp(300);
                    }
                }

                if (battle.hero.profile.hasTreasure(13)) {
                    // Triggers only when HP crosses the mark: it must start above 15% and end
                    // below it. With max 1000, a drop from 200 to 140 triggers, but starting at
                    // exactly 150 does not.
                    if (hpBefore * 100 / this.getMaxHp() > 15 && this.getHp() * 100 / this.getMaxHp() < 15) {
                        this.addEffect((byte) 4, 50);
                    }
                }

                if (battle.hero.profile.hasTreasure(19)) {
                    if (hpBefore * 100 / this.getMaxHp() > 20 && this.getHp() * 100 / this.getMaxHp() < 20) {
                        // The same crossing rule at 20% refills MP to maximum.
                        this.setMp(this.getMaxMp());
                    }
                }
            }

            // Every hit that gets this far ends effect 1. Hits absorbed or skipped earlier keep
            // it.
            this.removeEffect((byte) 1);
        }
    }

    /**
     * Delivers at most one hit per expiry. The source is 12 for friendly units and 11 otherwise,
     * which is what the type 10 source-11 treasures react to. queueShot creates the shooter before
     * shotsLeft becomes positive.
     */
    public void fireQueuedShot(Battle battle) {
        if (this.shotsLeft > 0) {
            if (this.shooter.finished) {
                this.applyDamage(this.shotPower, false, battle, this.friendly ? (byte) 12 : (byte) 11);
                this.shooter.restart();
                --this.shotsLeft;
            }
        }
    }

    /**
     * Strict comparison of squared distance against attackRange squared.
     */
    public boolean inAttackRangeOf(BattleUnit other) {
        return this.withinAttackRange(this.distanceTo(other));
    }

    /**
     * Pooled timers are stopped by setting cancelled rather than being destroyed. Effects are
     * released before the list is dropped.
     */
    public void release() {
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }

        if (this.controller != null) {
            this.controller.cancelled = true;
            this.controller = null;
        }

        if (this.shooter != null) {
            this.shooter.cancelled = true;
            this.shooter = null;
        }

        this.clearEffects();
        this.effects = null;
    }

    /**
     * Removes only the first match; addEffect keeps at most one per type.
     */
    public void removeEffect(byte skillType) {
        if (this.effects != null) {
            int index = this.findEffectIndex(skillType);
            if (index != -1) {
                ((StatusEffect) this.effects.elementAt(index)).release();
                this.effects.removeElementAt(index);
            }
        }

    }

    /**
     * Effects are drawn 88 pixels above the unit's position.
     */
    public void renderEffects(Graphics g) {
        if (this.effects != null) {
            for (int index = 0; index < this.effects.size(); ++index) {
                ((StatusEffect) this.effects.elementAt(index)).draw(g, this.getPosX(), this.getPosY() - 88);
            }
        }

    }

    public boolean withinSightOf(BattleUnit other) {
        return this.withinSightRange(this.distanceTo(other));
    }

    /**
     * Strict: with attackRange 100, a target exactly 100 away (10000 squared) is out of range.
     */
    public boolean withinAttackRange(int distSquared) {
        return this.attackRange * this.attackRange > distSquared;
    }

    /**
     * A unit without a controller is never ready.
     */
    public boolean isReady() {
        return this.controller == null ? false : this.controller.isFinished();
    }

    public int distanceTo(BattleUnit other) {
        int distX = Math.abs(other.getPosX() - this.getPosX());
        int distY = Math.abs(other.getPosY() - this.getPosY());
        return distX * distX + distY * distY;
    }

    public boolean hasEffect(byte skillType) {
        boolean found = false;
        if (this.effects != null) {
            for (int index = 0; index < this.effects.size(); ++index) {
                if (((StatusEffect) this.effects.elementAt(index)).getSkillType() == skillType) {
                    return true;
                }
            }
            return found;
        } else {
            return found;
        }
    }

    public boolean withinSightRange(int distSquared) {
        return this.sightRange * this.sightRange > distSquared;
    }

    /**
     * Applies the amount, resets cooldownTimer to 20, then clamps to max HP. The number spawned is
     * the requested amount, not the actual gain: 950 of 1000 restored by 300 shows 300 but ends at
     * 1000.
     */
    public void restoreHp(int amount) {
        this.changeHp(amount);
        this.resetTimer();
        if (this.getHp() > this.getMaxHp()) {
            this.setHp(this.getMaxHp());
        }

        MainCanvas.instance.battleStage.battleField.damageNumbers.spawn(amount, this.getPosX(), this.getPosY(), (byte) 0, this.friendly);
    }

    /**
     * Clamps to max MP and shows no number.
     */
    public void restoreMp(int amount) {
        this.changeMp(amount);
        if (this.getMp() > this.getMaxMp()) {
            this.setMp(this.getMaxMp());
        }

    }

    /**
     * Stores the position with the offset; movePosX and movePosY add raw deltas.
     */
    public void setPosX(int value) {
        this.posX = value + 5554;
    }

    public void movePosX(int delta) {
        this.posX += delta;
    }

    public void setPosY(int value) {
        this.posY = value + 5554;
    }

    public void movePosY(int delta) {
        this.posY += delta;
    }

    /**
     * Types 6–8 use an 88-wide box centred on posX (left edge posX - 44) in screen space. Other
     * types report the sprite's own box, so they need a non-null sprite.
     */
    public int getDrawX() {
        int result;
        switch (this.type) {
            case 6:
            case 7:
            case 8:
                result = this.getPosX() - BattleStage.cameraPos - 44;
                break;
            default:
                result = this.sprite.getDrawX();
        }

        return result;
    }

    public void setHp(int value) {
        this.hp = value + 5554;
    }

    /**
     * Types 6–8 have their top edge 88 above posY, matching the 88-high box.
     */
    public int getDrawY() {
        int result;
        switch (this.type) {
            case 6:
            case 7:
            case 8:
                result = this.getPosY() - 88;
                break;
            default:
                result = this.sprite.getDrawY();
        }

        return result;
    }

    public void changeHp(int delta) {
        this.hp += delta;
    }

    public int getDrawWidth() {
        int result;
        switch (this.type) {
            case 6:
            case 7:
            case 8:
                result = 88;
                break;
            default:
                result = this.sprite.getDrawWidth();
        }

        return result;
    }

    public void setMp(int value) {
        this.mp = value + 5554;
    }

    public int getDrawHeight() {
        int result;
        switch (this.type) {
            case 6:
            case 7:
            case 8:
                result = 88;
                break;
            default:
                result = this.sprite.getDrawHeight();
        }

        return result;
    }

    public void changeMp(int delta) {
        this.mp += delta;
    }

    /**
     * Hit boxes match the draw boxes for types 6–8 and come from the sprite's hit area otherwise.
     */
    public int getHitboxX() {
        int result;
        switch (this.type) {
            case 6:
            case 7:
            case 8:
                result = this.getPosX() - BattleStage.cameraPos - 44;
                break;
            default:
                result = this.sprite.getHitX();
        }

        return result;
    }

    public void setMaxHp(int value) {
        this.maxHp = value + 5554;
    }

    public int getHitboxY() {
        int result;
        switch (this.type) {
            case 6:
            case 7:
            case 8:
                result = this.getPosY() - 88;
                break;
            default:
                result = this.sprite.getHitY();
        }

        return result;
    }

    public void changeMaxHp(int delta) {
        this.maxHp += delta;
    }

    public int getHitboxWidth() {
        int result;
        switch (this.type) {
            case 6:
            case 7:
            case 8:
                result = 88;
                break;
            default:
                result = this.sprite.getHitWidth();
        }

        return result;
    }

    public void setMaxMp(int value) {
        this.maxMp = value + 5554;
    }

    public int getHitboxHeight() {
        int result;
        switch (this.type) {
            case 6:
            case 7:
            case 8:
                result = 88;
                break;
            default:
                result = this.sprite.getHitHeight();
        }

        return result;
    }

    public void setPathOffset(int value) {
        this.pathOffset = value + 5554;
    }

    /**
     * Non-friendly units always deal raw attack power. For friendly types 1–5, treasure 14 at
     * energy 10 or less and treasure 18 with the hero under 20% HP each double the damage,
     * stacking to x4: 50 becomes 200. For type 10, treasure 17 doubles it under 20% HP.
     */
    public int getDamage() {
        int damage = this.getAttackPower();
        if (this.friendly) {
            switch (this.type) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    if (MainCanvas.instance.battleStage.battleField.hero.profile.hasTreasure(14)) {
                        if (MainCanvas.instance.battleStage.battleField.getEnergy() <= 10) {
                            damage *= 2;
                        }
                    }

                    if (MainCanvas.instance.battleStage.battleField.hero.profile.hasTreasure(18)) {
                        if (MainCanvas.instance.battleStage.battleField.hero.getHpPercent() < 20) {
                            damage *= 2;
                        }
                    }
                    break;
                case 10:
                    if (MainCanvas.instance.battleStage.battleField.hero.profile.hasTreasure(17)) {
                        if (MainCanvas.instance.battleStage.battleField.hero.getHpPercent() < 20) {
                            damage *= 2;
                        }
                    }
            }
        }

        return damage;
    }

    public void setAttackPower(int value) {
        this.attackPower = value + 5554;
    }

    public void addAttackPower(int delta) {
        this.attackPower += delta;
    }

    public boolean isOnScreen() {
        return Hit.onScreen(this);
    }

    public void setDefense(int value) {
        this.defense = value + 5554;
    }

    public boolean isDead() {
        return this.dead;
    }

    /**
     * Caps at 60 with no lower bound; addMoveSpeed re-applies the cap after adding.
     */
    public void setMoveSpeed(int value) {
        this.moveSpeed = (value > 60 ? 60 : value) + 5554;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public int getSpriteLayer() {
        return this.sprite.frameIndex;
    }

    public void addMoveSpeed(int delta) {
        this.moveSpeed += delta;
        if (this.getMoveSpeed() > 60) {
            this.setMoveSpeed(60);
        }

    }

    /**
     * amount is the missing HP, so the displayed number is the actual gain. If HP already exceeds
     * max, amount is negative and brings HP down to max.
     */
    public void refillHp() {
        int amount = this.getMaxHp() - this.getHp();
        this.changeHp(amount);
        this.resetTimer();
        if (this.getHp() > this.getMaxHp()) {
            this.setHp(this.getMaxHp());
        }

        MainCanvas.instance.battleStage.battleField.damageNumbers.spawn(amount, this.getPosX(), this.getPosY(), (byte) 0, this.friendly);
    }

    /**
     * Same cap of 60 as move speed.
     */
    public void setAttackRate(int value) {
        this.attackRate = (value > 60 ? 60 : value) + 5554;
    }

    public void addAttackRate(int delta) {
        this.attackRate += delta;
        if (this.getAttackRate() > 60) {
            this.setAttackRate(60);
        }

    }

    public void resetTimer() {
        this.cooldownTimer = 20;
    }

    public boolean isInvulnerable() {
        return false;
    }

    static {
        // Only the first five entries are set; the rest default to 0.
        int[] rewards = new int[10];
        rewards[0] = 5;
        rewards[1] = 5;
        rewards[2] = 5;
        rewards[3] = 5;
        rewards[4] = 10;
        damageTable = rewards;
        costTable = new byte[]{1, 1, 1, 1, 5, 1, 1, 1, 1, 1};
    }
}
