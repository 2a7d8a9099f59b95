/*
 * Plays one skill cast in battle as a frame-driven sequence and then applies its damage. The
 * constructor reads the caster's skill id and facing, and loadSkill picks the start point,
 * targets, sprite effects and a percentage damage bonus; after that the caller drives update() and
 * draw() once per frame. Type 0 casts start at frame 0 and spend frames 0 to 60 on a full-screen
 * banner with sliding portraits, while types 1 and 2 start at frame 61 and skip it. Past the
 * banner the cast effect plays at the caster, then one per-skill updater moves and releases the
 * remaining effects, sharing the delay and slideX counters. Every update past the banner also
 * calls finishCast, which acts only while the static active flag is set and every effect field is
 * null: it deals damage or status effects, clears active and sets finished.
 */
package game.skill;

import android.graphics.Paint;

import app.draw.Graphics;

import app.battle.BattleStage;
import game.enemy.BattleUnit;
import game.enemy.EnemySprite;

import iptv.core.GameConfig;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;

import java.util.Vector;

/**
 * Each instance carries one cast from construction until finished is set, while the static active
 * flag is shared by every instance of the class.
 */
public class SkillEffect
{
    /**
     * Trailing effect used only by skill 27; updateTail advances it only after flyEffect is gone,
     * and draw paints it only when cast, fly and burst effects are all null.
     */
    private SpriteActor endEffect = null;

    /**
     * Second 3x3 wave used by skills 7 and 21; updateWaves starts moving it only after
     * burstEffects has been released and set to null.
     */
    private SpriteActor[] ringEffects = null;
    /**
     * Caster of the skill; its position anchors the cast effect and some fly and launch effects,
     * and its attack power feeds every damage formula in finishCast.
     */
    private EnemySprite owner;
    /**
     * Cast kind: 0 plays the banner and a per-skill routine, 2 plays a fixed wave with its own
     * damage formula, and 1 loads no effects, so it resolves on the first update.
     */
    private byte type;
    /**
     * Caster's profile id copied at construction; it selects the resource files, the per-frame
     * updater in update and the damage branch in finishCast.
     */
    private int skillId;
    /**
     * damageBonus is a percentage that boostDamage adds to every damage value, and loadSkill
     * rebuilds it from the caster's two treasure slots; facingRight is the caster's facing copied
     * once here, and damageType, 11 or 12 depending on that facing, goes into every takeDamage
     * call.
     */
    public int damageBonus = 0; private boolean facingRight; private byte damageType;
    /**
     * World x of the effect centre, set by setStartPosition; updaters subtract
     * BattleStage.cameraPos from it to get a screen x.
     */
    int posX;
    /**
     * World y of the effect centre, fixed at 380 by setStartPosition; the rising and descending
     * fly effects stop when slideX reaches it.
     */
    int posY;
    /**
     * Countdown shared by whichever phase is running; it starts at the value loadSkill sets for
     * the skill, 0 when none is set, and drops by one only on frames where a phase keeps its
     * effect alive.
     */
    int delay;
    /**
     * Units the cast resolves against, filled by loadSkill; skill 1 and type 1 never assign it and
     * their finishCast branches never read it.
     */
    Vector targets;
    /**
     * First effect played at the caster; while it is non-null update only tracks and retires it,
     * and no per-skill updater runs.
     */
    private SpriteActor castEffect;
    /**
     * Single moving effect for strike, slide, rise and descend skills; its release by the updater
     * lets the tail effect or finishCast proceed.
     */
    private SpriteActor flyEffect;
    /**
     * Effect group, usually a 3x3 grid of nine, one per picked target for skills 11, 18, 19 and
     * 23, or three for skill 1.
     */
    private SpriteActor[] burstEffects;
    /**
     * Caster portrait drawn only during the banner; finishCast releases it on its first call,
     * which happens once the banner frames have passed.
     */
    private SpriteActor icon;
    /**
     * One Paint reused for every banner draw; each banner branch sets colour and alpha again
     * before drawing, so state left from the last frame does not leak through.
     */
    Paint paint;
    /**
     * Moving coordinate: a screen x in updateSlide, and the current y of the fly effect in
     * updateRise and updateDescend; it starts at 0 unless loadSkill sets it to the screen width.
     */
    int slideX;
    /**
     * Step added to slideX, growing by 10 after every step so the motion accelerates: 10, 20, 30
     * and so on.
     */
    int slideSpeed = 10;
    /**
     * Horizontal shift of the tiled banner strip, recomputed from frame on each update.
     */
    int scrollOffset = 0;
    /**
     * Frame counter advanced by update; below 61 the cast is in its banner phase, from 61 on it
     * runs the skill effects.
     */
    int frame;
    /**
     * Static, so one flag covers all casts: every constructor sets it and finishCast clears it
     * once damage is applied.
     */
    public static boolean active;
    /**
     * Set by finishCast after the damage step; nothing in this class resets it.
     */
    public boolean finished = false;

    /**
     * skillId and facingRight must be set before the icon is built and loadSkill runs, because
     * both read them; the starting frame decides whether the banner plays.
     */
    public SkillEffect(EnemySprite enemySprite, byte type)
    {
        // Raised here so finishCast can resolve this cast; finishCast resolves only while the flag
        // is true.
        active = true;
        this.type = type;
        this.owner = enemySprite;
        this.skillId = enemySprite.profile.getId();
        this.facingRight = enemySprite.facingRight;
        // Damage type chosen from facing: 11 for a right-facing caster, 12 otherwise.
        if (this.facingRight)
        {
            this.damageType = 11;
        }
        else {
            this.damageType = 12;
        }
        // Type 0 starts at frame 0 so the 61-frame banner plays, while types 1 and 2 start at 61
        // and update goes straight to the skill effects.
        switch (type) {
        case 0:
            this.frame = 0;
            // Only type 0 gets a non-empty icon path, and only type 0 reaches the banner frames
            // that draw it.
            ResourceCache.acquire(getIconPath());
            break;
        case 1:
        case 2:
            this.frame = 61;
            break;
        }
        // The banner strip is acquired for every type, though only casts that start below frame 61
        // draw it.
        ResourceCache.acquire("skill/shiguang.png");
        this.icon = new SpriteActor("iconic/pj" + this.skillId + ".role", 11);
        // Group 0 or 1 picks the portrait pose for the caster's facing at construction time.
        this.icon.setGroup(enemySprite.facingRight ? 0 : 1);
        this.paint = new Paint();
        // Runs after the fields above because it reads facingRight, owner and type to choose
        // targets, effects and the bonus.
        loadSkill(this.skillId);
        // Type 2 plays sound 46; other types play the skill's own sound through playPhaseEffect,
        // which finishCast plays once more when the cast resolves.
        if (type == 2)
            MainCanvas.getInstance().soundEffects.playIfReady(46);
        else
            playPhaseEffect();
    }

    /**
     * Builds one sprite from a resource; callers pass facingRight as isMirrored, so a left-facing
     * cast jumps to the middle group index (for a table of 6 groups, group 3) and a right-facing
     * cast keeps the sprite's current group.
     */
    private SpriteActor createEffect(String resourcePath, boolean isMirrored)
    {
        SpriteActor effect = new SpriteActor(resourcePath, 4);

        // the second half of the action table holds the mirrored animations
        if (!isMirrored)
        {
            effect.setGroup(effect.groupList.length / 2);
        }
        return effect;
    }

    /**
     * Asks the battle field for units within a radius of a world point; skills 6, 7 and 8 call it
     * with posY + 44, so setStartPosition must run first.
     */
    private Vector findTargetsAt(int posX, int posY, int radius, boolean facingRight)
    {
        return MainCanvas.instance.battleStage.battleField.findUnitsAt(posX, posY, radius, facingRight);
    }

    /**
     * A true argument returns onScreenEnemies(), a false one collectTargets(); skill 27 uses both
     * sides, once per argument value.
     */
    private Vector getTargets(boolean front)
    {
        if (front)
            return MainCanvas.instance.battleStage.battleField.onScreenEnemies();
        else
            return MainCanvas.instance.battleStage.battleField.collectTargets();
    }

    /**
     * Returns up to maxCount soldier-type units taken from one end of the candidate list ordered
     * by x; other unit types are skipped without counting, so fewer come back when soldiers run
     * out, and an empty candidate list gives an empty Vector.
     */
    private Vector pickTargets(boolean front, int maxCount) {
        Vector soldiers = getTargets(front);
        BattleUnit[] sorted = new BattleUnit[soldiers.size()];
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = (BattleUnit)soldiers.elementAt(i);
        }
        // Exchange sort ascending by x: for example x values 300, 100, 200 end as 100, 200, 300.
        for (int i = 0; i < sorted.length - 1; ++i) {
            for (int j = i + 1; j < sorted.length; ++j) {
                if (sorted[i].getPosX() > sorted[j].getPosX()) {
                    BattleUnit temp = sorted[i];
                    sorted[i] = sorted[j];
                    sorted[j] = temp;
                }
            }
        }
        Vector result = new Vector();
        for (int i = 0; (i < sorted.length) && (result.size() < maxCount); ++i)
        {
            // front walks from the lowest x, otherwise from the highest: with the sorted list
            // above and maxCount 2, front gives 100 then 200 and rear gives 300 then 200, if all
            // three are soldiers.
            BattleUnit unit = sorted[(front ? i : sorted.length - 1 - i)];
            if (BattleUnit.isSoldierType(unit.type))
                result.addElement( unit);
        }
        return result;
    }

    /**
     * Two-stage wave: the burst grid plays first and, only once it is released, the ring grid
     * plays; both stay centred on posX and posY, so the grid scrolls with the camera.
     */
    private void updateWaves(int yOffset, int yOffsetAlt) {
        if (this.burstEffects != null) {
            for (int i = 0; i < this.burstEffects.length; ++i) {
                // Places effects on a 3x3 grid 170 px apart, column i % 3 and row i / 3: index 4
                // sits at (posX, posY + yOffset - 60) in world terms, and index 0 is 170 px left
                // of and above it.
                this.burstEffects[i].updatePosition(this.posX - 170 + i % 3 * 170 - BattleStage.cameraPos, this.posY + yOffset - 170 - 60 + i / 3 * 170);
            }

            // Only the first effect decides, and the delay is ignored here, so the whole grid is
            // released together as soon as hasMoreFrames() on index 0 returns true.
            if (this.burstEffects[0].hasMoreFrames()) {
                for (int i = 0; i < this.burstEffects.length; ++i) {
                    this.burstEffects[i].release();
                }
                this.burstEffects = null;
            }
        } else if (this.ringEffects != null) {
            // Same grid as the burst but raised 20 px instead of 60, using the second y offset.
            for (int i = 0; i < this.ringEffects.length; ++i) {
                this.ringEffects[i].updatePosition(this.posX - 170 + i % 3 * 170 - BattleStage.cameraPos, this.posY + yOffsetAlt - 170 - 20 + i / 3 * 170);
            }

            // The ring also waits for the delay, so skills 7 and 21, which set delay to 2, keep
            // the ring at least until delay reaches 0; on each frame it is kept, delay drops by
            // one.
            if ((this.ringEffects[0].hasMoreFrames()) && (this.delay <= 0)) {
                for (int i = 0; i < this.ringEffects.length; ++i) {
                    this.ringEffects[i].release();
                }
                this.ringEffects = null;
            }
            else
                this.delay -= 1;
        }
    }

    /**
     * Builds count sprites from one resource and mirrors them all together when the cast faces
     * left.
     */
    private SpriteActor[] createEffects(String resource, int count, boolean facingRight)
    {
        SpriteActor[] result = new SpriteActor[count];
        for (int i = 0; i < result.length; ++i) {
            result[i] = new SpriteActor(resource, 4);
        }
        // With count 0, as when no targets were picked, there is no first element to read
        // groupList from, so the mirroring step is skipped and an empty array comes back.
        if ((count > 0) &&
            (!facingRight))
        {
            // All copies load the same resource, so the middle index taken from the first one fits
            // every element.
            int frameIdx = result[0].groupList.length / 2;
            for (int i = 0; i < result.length; ++i) {
                result[i].setGroup(frameIdx);
            }
        }

        return result;
    }

    /**
     * Maps a skill id to a sound index by adding 16, after taking 10 off ids above 24: id 3 plays
     * 19 and id 27 plays 33.
     */
    public static void playSkillSound(int skillId)
    {
        int idx = skillId;
        if (skillId > 24) {
            idx -= 10;
        }
        MainCanvas.getInstance().soundEffects.playIfReady(idx + 16);
    }

    /**
     * Drifting burst grid used by skill 3: every call moves the grid 8 px right in world terms
     * whatever the facing, and release waits on the delay alone.
     */
    private void updateBurst(int yOffset, int xSpacing) {
        this.posX += 8;
        if (this.burstEffects != null) {
            for (int i = 0; i < this.burstEffects.length; ++i) {
                // Same 3x3 grid as updateWaves, but shifted a further 100 px left and raised 20 px
                // rather than 60.
                this.burstEffects[i].updatePosition(this.posX - 170 - 100 + i % 3 * 170 - BattleStage.cameraPos, this.posY + yOffset - 170 - 20 + i / 3 * 170);
            }

            // Strictly below zero: with skill 3's delay of 30, calls 1 to 31 count it down to -1
            // and call 32 releases the grid, regardless of the animation state.
            if (this.delay < 0) {
                for (int i = 0; i < this.burstEffects.length; ++i) {
                    this.burstEffects[i].release();
                }
                this.burstEffects = null;
            }
            this.delay -= 1;
        }
    }

    /**
     * Draws the 61-frame banner: frames 0 to 9 fade black bars in around the strip, 10 to 19 black
     * the screen and slide the portraits quickly, 20 to 49 let them creep 1 px per frame, and 50
     * to 59 fade out while they leave; frame 60 draws nothing.
     */
    private void drawFade(Graphics g)
    {
        // Facing is read live from the caster here, not from the cached field, and left-facing
        // casts get the mirror image of every position.
        if (this.owner.facingRight)
        {
            // Fade-in alpha rises linearly, for example frame 5 gives 5 * 255 / 10 = 127.
            if (this.frame < 10) {
                // -16777216 is opaque black as an Android ARGB int; setAlpha right after overrides
                // its alpha with the fade value.
                this.paint.setColor(-16777216);
                this.paint.setAlpha(this.frame * 255 / 10);
                // The band from y 200 down to 200 plus the strip height stays uncovered, so the
                // strip shows between the two black bars.
                g.getCanvas().drawRect(0.0F, 0.0F, GameConfig.screenWidth, 200.0F, this.paint);
                g.getCanvas().drawRect(0.0F, 200 + ResourceCache.getHeight("skill/shiguang.png"), GameConfig.screenWidth, GameConfig.screenHeight, this.paint);
                // Draws screenWidth / stripWidth + 2 tiles starting at -scrollOffset, so the row
                // still reaches the right edge at any shift: with a 1280 px screen and a 300 px
                // strip, six tiles from -299 end at 1501.
                for (int i = 0; i < GameConfig.screenWidth / ResourceCache.getWidth("skill/shiguang.png") + 2; i++)
                    g.getCanvas().drawBitmap(ResourceCache.load("skill/shiguang.png").getBitmap(), i * ResourceCache.getWidth("skill/shiguang.png") - this.scrollOffset, 200.0F, this.paint);
            }
            else if (this.frame < 20) {
                // Frames 10 to 19 cover the whole screen in opaque black before the strip and
                // portraits are drawn on top.
                this.paint.setColor(-16777216);
                this.paint.setAlpha(255);
                g.getCanvas().drawRect(0.0F, 0.0F, GameConfig.screenWidth, GameConfig.screenHeight, this.paint);
                for (int i = 0; i < GameConfig.screenWidth / ResourceCache.getWidth("skill/shiguang.png") + 2; i++)
                    g.getCanvas().drawBitmap(ResourceCache.load("skill/shiguang.png").getBitmap(), i * ResourceCache.getWidth("skill/shiguang.png") - this.scrollOffset, 200.0F, this.paint);
                // The portrait moves right 60 px per frame, for example frame 15 puts it at x 300,
                // while the skill image mirrors it from the right edge at screenWidth - 300 - 120.
                this.icon.paintAt(g, (this.frame - 10) * 60, 580);
                // -1 is opaque white, and setting the colour also puts alpha back to 255, which is
                // why the fade-out branch sets alpha again after it.
                this.paint.setColor(-1);
                this.paint.setTypeface(GraphicsUtils.largeFont.getPaint().getTypeface());
                this.paint.setUnderlineText(GraphicsUtils.largeFont.getPaint().isUnderlineText());
                this.paint.setTextSize(GraphicsUtils.largeFont.getSize());
                g.getCanvas().drawBitmap(ResourceCache.load(getIconPath()).getBitmap(), GameConfig.screenWidth - (this.frame - 10) * 60 - 120, 200.0F, this.paint);
            } else if (this.frame < 50) {
                this.paint.setColor(-16777216);
                this.paint.setAlpha(255);
                g.getCanvas().drawRect(0.0F, 0.0F, GameConfig.screenWidth, GameConfig.screenHeight, this.paint);
                for (int i = 0; i < GameConfig.screenWidth / ResourceCache.getWidth("skill/shiguang.png") + 2; i++)
                    g.getCanvas().drawBitmap(ResourceCache.load("skill/shiguang.png").getBitmap(), i * ResourceCache.getWidth("skill/shiguang.png") - this.scrollOffset, 200.0F, this.paint);
                // (frame - 20) + 600 gives 600 at frame 20 and 629 at frame 49, continuing the run
                // that reached 540 at frame 19.
                this.icon.paintAt(g, (this.frame - 20) + 600, 580);
                this.paint.setColor(-1);
                this.paint.setTypeface(GraphicsUtils.largeFont.getPaint().getTypeface());
                this.paint.setUnderlineText(GraphicsUtils.largeFont.getPaint().isUnderlineText());
                this.paint.setTextSize(GraphicsUtils.largeFont.getSize());
                g.getCanvas().drawBitmap(ResourceCache.load(getIconPath()).getBitmap(), GameConfig.screenWidth - ((this.frame - 20) + 600) - 120, 200.0F, this.paint);
            } else if (this.frame < 60) {
                this.paint.setColor(-16777216);
                // Fade-out alpha falls linearly, for example frame 55 gives 255 - 127 = 128 and
                // frame 59 gives 26.
                this.paint.setAlpha(255 - (this.frame - 50) * 255 / 10);
                g.getCanvas().drawRect(0.0F, 0.0F, GameConfig.screenWidth, 200.0F, this.paint);
                g.getCanvas().drawRect(0.0F, 200 + ResourceCache.getHeight("skill/shiguang.png"), GameConfig.screenWidth, GameConfig.screenHeight, this.paint);
                for (int i = 0; i < GameConfig.screenWidth / ResourceCache.getWidth("skill/shiguang.png") + 2; i++)
                    g.getCanvas().drawBitmap(ResourceCache.load("skill/shiguang.png").getBitmap(), i * ResourceCache.getWidth("skill/shiguang.png") - this.scrollOffset, 200.0F, this.paint);
                // 30 + (frame - 40) * 60 gives 630 at frame 50, one past where the slow phase
                // stopped, then adds 60 px per frame.
                this.icon.paintAt(g, 30 + (this.frame - 40) * 60, 580);
                this.paint.setColor(-1);
                this.paint.setTypeface(GraphicsUtils.largeFont.getPaint().getTypeface());
                this.paint.setUnderlineText(GraphicsUtils.largeFont.getPaint().isUnderlineText());
                this.paint.setTextSize(GraphicsUtils.largeFont.getSize());
                // setColor(-1) above restored full alpha, so the fade value is applied again so
                // that the skill image fades with the bars.
                this.paint.setAlpha(255 - (this.frame - 50) * 255 / 10);
                g.getCanvas().drawBitmap(ResourceCache.load(getIconPath()).getBitmap(), GameConfig.screenWidth - (30 + (this.frame - 40) * 60) - 120, 200.0F, this.paint);
            }
        }
        else if (this.frame < 10) {
            // Left-facing banner: same timing and alpha as the right-facing one, with the portrait
            // placed at screenWidth minus the right-facing x and the skill image at that x minus
            // the image width.
            this.paint.setColor(-16777216);
            this.paint.setAlpha(this.frame * 255 / 10);
            g.getCanvas().drawRect(0.0F, 0.0F, GameConfig.screenWidth, 200.0F, this.paint);
            g.getCanvas().drawRect(0.0F, 200 + ResourceCache.getHeight("skill/shiguang.png"), GameConfig.screenWidth, GameConfig.screenHeight, this.paint);
            for (int i = 0; i < GameConfig.screenWidth / ResourceCache.getWidth("skill/shiguang.png") + 2; i++)
                g.getCanvas().drawBitmap(ResourceCache.load("skill/shiguang.png").getBitmap(), i * ResourceCache.getWidth("skill/shiguang.png") - this.scrollOffset, 200.0F, this.paint);
        }
        else if (this.frame < 20) {
            // Frames 10 to 19 for a left-facing caster: full black screen with the pictures
            // entering from the opposite sides.
            this.paint.setColor(-16777216);
            this.paint.setAlpha(255);
            g.getCanvas().drawRect(0.0F, 0.0F, GameConfig.screenWidth, GameConfig.screenHeight, this.paint);
            for (int i = 0; i < GameConfig.screenWidth / ResourceCache.getWidth("skill/shiguang.png") + 2; i++)
                g.getCanvas().drawBitmap(ResourceCache.load("skill/shiguang.png").getBitmap(), i * ResourceCache.getWidth("skill/shiguang.png") - this.scrollOffset, 200.0F, this.paint);
            // Portrait enters from the right edge: at frame 15 it sits at screenWidth - 300.
            this.icon.paintAt(g, GameConfig.screenWidth - (this.frame - 10) * 60, 580);
            this.paint.setColor(-1);
            this.paint.setTypeface(GraphicsUtils.largeFont.getPaint().getTypeface());
            this.paint.setUnderlineText(GraphicsUtils.largeFont.getPaint().isUnderlineText());
            this.paint.setTextSize(GraphicsUtils.largeFont.getSize());
            // Skill image is aligned by its right edge: at frame 15 its left edge is at 300 minus
            // its own width.
            g.getCanvas().drawBitmap(ResourceCache.load(getIconPath()).getBitmap(), (this.frame - 10) * 60 - ResourceCache.getWidth(getIconPath()), 200.0F, this.paint);
        } else if (this.frame < 50) {
            this.paint.setColor(-16777216);
            this.paint.setAlpha(255);
            g.getCanvas().drawRect(0.0F, 0.0F, GameConfig.screenWidth, GameConfig.screenHeight, this.paint);
            for (int i = 0; i < GameConfig.screenWidth / ResourceCache.getWidth("skill/shiguang.png") + 2; i++)
                g.getCanvas().drawBitmap(ResourceCache.load("skill/shiguang.png").getBitmap(), i * ResourceCache.getWidth("skill/shiguang.png") - this.scrollOffset, 200.0F, this.paint);
            // Mirror of the right-facing portrait x, so the portrait moves from screenWidth - 600
            // to screenWidth - 629.
            this.icon.paintAt(g, GameConfig.screenWidth - ((this.frame - 20) + 600), 580);
            this.paint.setColor(-1);
            this.paint.setTypeface(GraphicsUtils.largeFont.getPaint().getTypeface());
            this.paint.setUnderlineText(GraphicsUtils.largeFont.getPaint().isUnderlineText());
            this.paint.setTextSize(GraphicsUtils.largeFont.getSize());
            g.getCanvas().drawBitmap(ResourceCache.load(getIconPath()).getBitmap(), ((this.frame - 20) + 600) - ResourceCache.getWidth(getIconPath()), 200.0F, this.paint);
        } else if (this.frame < 60) {
            this.paint.setColor(-16777216);
            this.paint.setAlpha(255 - (this.frame - 50) * 255 / 10);
            g.getCanvas().drawRect(0.0F, 0.0F, GameConfig.screenWidth, 200.0F, this.paint);
            g.getCanvas().drawRect(0.0F, 200 + ResourceCache.getHeight("skill/shiguang.png"), GameConfig.screenWidth, GameConfig.screenHeight, this.paint);
            for (int i = 0; i < GameConfig.screenWidth / ResourceCache.getWidth("skill/shiguang.png") + 2; i++)
                g.getCanvas().drawBitmap(ResourceCache.load("skill/shiguang.png").getBitmap(), i * ResourceCache.getWidth("skill/shiguang.png") - this.scrollOffset, 200.0F, this.paint);
            // Mirror of 30 + (frame - 40) * 60, so at frame 50 the portrait is at screenWidth -
            // 630.
            this.icon.paintAt(g, GameConfig.screenWidth - (this.frame - 40) * 60 - 30, 580);
            this.paint.setColor(-1);
            this.paint.setTypeface(GraphicsUtils.largeFont.getPaint().getTypeface());
            this.paint.setUnderlineText(GraphicsUtils.largeFont.getPaint().isUnderlineText());
            this.paint.setTextSize(GraphicsUtils.largeFont.getSize());
            // Re-applies the fade alpha that setColor(-1) reset, so the skill image fades out with
            // the bars.
            this.paint.setAlpha(255 - (this.frame - 50) * 255 / 10);
            g.getCanvas().drawBitmap(ResourceCache.load(getIconPath()).getBitmap(), ((this.frame - 40) * 60 + 30) - ResourceCache.getWidth(getIconPath()), 200.0F, this.paint);
        }
    }

    /**
     * Puts the cast between the nearest enemy and the screen edge ahead of the caster: halfway to
     * the right edge when facing right, halfway to the left edge when facing left.
     */
    private void setStartPosition()
    {
        if (this.facingRight) {
            this.posX = MainCanvas.instance.battleStage.battleField.nearestEnemy().getPosX();
            int distX = this.posX - BattleStage.cameraPos;
            // If the enemy is left of the camera, distX and spaceX are negative, since Java's %
            // keeps the sign of the dividend.
            int spaceX = distX % GameConfig.screenWidth;
            // Example: camera 1000, enemy at 1400 and a 1280 px screen give spaceX 400, so posX
            // becomes 1400 + 440 = 1840, screen x 840, midway between 400 and 1280.
            this.posX += (GameConfig.screenWidth - spaceX) / 2;
        } else {
            this.posX = MainCanvas.instance.battleStage.battleField.rearEnemy().getPosX();
            int distX = this.posX - BattleStage.cameraPos;
            int spaceX = distX % GameConfig.screenWidth;
            // Example with the same numbers: posX becomes 1400 - 200 = 1200, screen x 200, midway
            // between the left edge and the enemy.
            this.posX -= spaceX / 2;
        }
        // Fixed world y for every cast; findTargetsAt queries use 44 below it.
        this.posY = 380;
    }

    /**
     * Keeps the fly effect over the cast point until its animation check passes and the delay has
     * run out; skills 8, 13, 26 and 27 leave delay at 0, so only the animation matters for them.
     */
    private void updateStrikeEffect(int yOffset) {
        if (this.flyEffect != null) {
            // Skill 27 follows the caster's current x instead of the fixed cast point.
            if (this.skillId == 27)
                this.flyEffect.updatePosition(this.owner.getPosX() - BattleStage.cameraPos, this.posY + yOffset);
            else
                this.flyEffect.updatePosition(this.posX - BattleStage.cameraPos, this.posY + yOffset);
            // The delay counts down only on frames where the effect is kept, so a delay of 10
            // holds the effect at least 10 frames.
            if ((this.flyEffect.hasMoreFrames()) && (this.delay <= 0)) {
                this.flyEffect.release();
                this.flyEffect = null;
            }
            else {
                this.delay -= 1;
            }
        }
    }

    /**
     * Second stage for skill 27: runs only after the fly effect is gone and draws the trailing
     * effect at posY with no offset.
     */
    private void updateTail() {
        if ((this.flyEffect == null) && (this.endEffect != null)) {
            if (this.skillId == 27)
                this.endEffect.updatePosition(this.owner.getPosX() - BattleStage.cameraPos, this.posY);
            else
                this.endEffect.updatePosition(this.posX - BattleStage.cameraPos, this.posY);
            // Shares the delay with the strike stage, which only ends once delay is at most 0, so
            // the tail normally ends on its animation check alone.
            if ((this.endEffect.hasMoreFrames()) && (this.delay <= 0)) {
                this.endEffect.release();
                this.endEffect = null;
            }
            else
                this.delay -= 1;
        }
    }

    /**
     * Same behaviour as updateStrikeEffect, used by skill 16 with a delay of 10.
     */
    private void updateStrikeEffectAlt(int yOffset)
    {
        if (this.flyEffect != null) {
            if (this.skillId == 27) {
                this.flyEffect.updatePosition(this.owner.getPosX() - BattleStage.cameraPos, this.posY + yOffset);
            }
            else this.flyEffect.updatePosition(this.posX - BattleStage.cameraPos, this.posY + yOffset);
            if ((this.flyEffect.hasMoreFrames()) && (this.delay <= 0)) {
                this.flyEffect.release();
                this.flyEffect = null;
            }
            else {
                this.delay -= 1;
            }
        }
    }

    /**
     * Slides the fly effect across the screen for skills 5 and 22: it waits out the delay,
     * accelerates toward the edge ahead of the caster, and once off screen it is released on the
     * animation check.
     */
    private void updateSlide()
    {
        if (this.flyEffect != null) {
            // slideX is already a screen coordinate, so no camera offset is taken off, and y stays
            // at 424.
            this.flyEffect.updatePosition(this.slideX, 424);
            // Facing right it keeps moving while slideX is at most screenWidth; facing left while
            // slideX is at least 0.
            if ((this.facingRight) ?
                (this.slideX <= GameConfig.screenWidth) :
                this.slideX >= 0) {
                // With skill 5's delay of 4 the first five calls count down to -1, and only the
                // sixth call starts the move.
                if (this.delay < 0) {
                    if (this.facingRight) this.slideX += this.slideSpeed; else {
                        this.slideX -= this.slideSpeed;
                    }
                    // Speed grows 10 per step, so positions from 0 run 10, 30, 60, 100, 150 and so
                    // on.
                    this.slideSpeed += 10;
                    // A step that lands at or beyond screenWidth + 320 puts slideX back to
                    // screenWidth.
                    if (this.slideX >= GameConfig.screenWidth + 320) {
                        this.slideX = GameConfig.screenWidth;
                    }
                }
                else
                {
                    this.delay -= 1;
                }
            }
            else if ((this.flyEffect.hasMoreFrames()) && (this.delay <= 0)) {
                // Reached only after slideX has crossed the screen edge; the effect is held until
                // its animation check passes and the delay is at most 0.
                this.flyEffect.release();
                this.flyEffect = null;
            }
            else this.delay -= 1;
        }
    }

    /**
     * Positions the burst group and releases it once its first effect's animation check passes and
     * the delay has run out.
     */
    private void updateLaunch(int yOffset) {
        if (this.burstEffects != null) {
            // For these skill ids three effects form a column in front of the caster instead of
            // following targets.
            if ((this.skillId == 1) || (this.skillId == 5) || (this.skillId == 22)) {
                int xOffset = 0;
                // 176 px ahead of the caster in the facing direction.
                if (this.facingRight) xOffset = 176; else
                    xOffset = -176;
                // Index 0 is level with the caster, 1 is 176 px above and 2 is 176 px below; any
                // index past 2 is not repositioned.
                for (int i = 0; i < this.burstEffects.length; ++i)
                    if (i == 0)
                        this.burstEffects[i].updatePosition(this.owner.getPosX() + xOffset - BattleStage.cameraPos, this.owner.getPosY() + yOffset);
                    else if (i == 1)
                        this.burstEffects[i].updatePosition(this.owner.getPosX() + xOffset - BattleStage.cameraPos, this.owner.getPosY() + -176 + yOffset);
                    else if (i == 2)
                        this.burstEffects[i].updatePosition(this.owner.getPosX() + xOffset - BattleStage.cameraPos, this.owner.getPosY() + 176 + yOffset);
            }
            else
            {
                // Each effect follows one target, which works because loadSkill sized burstEffects
                // to targets.size() for the skills that reach this branch.
                for (int i = 0; i < this.burstEffects.length; ++i) {
                    this.burstEffects[i].updatePosition(((BattleUnit)this.targets.elementAt(i)).getPosX() - BattleStage.cameraPos, ((BattleUnit)this.targets.elementAt(i)).getPosY() + yOffset);
                }
            }
            // A zero-length group is released at once, so a cast with no picked targets does not
            // stall and finishCast can resolve.
            if ((this.burstEffects.length <= 0) || (((this.burstEffects[0].hasMoreFrames()) && (this.delay <= 0)))) {
                for (int i = 0; i < this.burstEffects.length; ++i) {
                    this.burstEffects[i].release();
                }
                this.burstEffects = null;
            }
            else {
                this.delay -= 1;
            }
        }
    }

    /**
     * Drops the fly effect down the screen for skills 2, 14 and 15: y starts at slideX, usually 0,
     * and accelerates until it stops at posY, then the effect waits out the animation check and
     * delay.
     */
    private void updateRise() {
        if (this.flyEffect != null) {
            this.flyEffect.updatePosition(this.posX - BattleStage.cameraPos, this.slideX);
            // Landed: only from here does the delay count down.
            if (this.slideX == this.posY) {
                if ((this.flyEffect.hasMoreFrames()) && (this.delay <= 0)) {
                    this.flyEffect.release();
                    this.flyEffect = null;
                }
                else this.delay -= 1;
            }
            else {
                // From 0 the y values run 10, 30, 60, 100, 150, 210, 280, 360, then 450 is clamped
                // to 380 on the ninth call.
                this.slideX += this.slideSpeed;
                this.slideSpeed += 10;
                if (this.slideX >= this.posY) this.slideX = this.posY;
            }
        }
    }

    /**
     * Adds nine one-shot effects on the 3x3 grid to the stage's effect layer, which then owns
     * them; positions are world coordinates, with no camera offset taken off.
     */
    private void spawnHitEffects(int yOffset)
    {
        for (int i = 0; i < 9; ++i)
            MainCanvas.instance.battleStage.effectLayer.add(this.posX - 170 + i % 3 * 170, this.posY + yOffset - 170 - 60 + i / 3 * 170, (byte)4, "skill/j27_2.role");
    }

    /**
     * Adds damageBonus percent with integer division: 100 with a bonus of 55 gives 155, and 7 with
     * 30 gives 7 + 210 / 100 = 9.
     */
    private int boostDamage(int value)
    {
        return value + this.damageBonus * value / 100;
    }

    /**
     * Same fall as updateRise, used by skills 4 and 6, but on landing the effect switches to its
     * next animation group.
     */
    private void updateDescend() {
        if (this.flyEffect != null) {
            this.flyEffect.updatePosition(this.posX - BattleStage.cameraPos, this.slideX);
            if (this.slideX == this.posY) {
                if ((this.flyEffect.hasMoreFrames()) && (this.delay <= 0)) {
                    this.flyEffect.release();
                    this.flyEffect = null;
                }
                else this.delay -= 1;
            }
            else {
                this.slideX += this.slideSpeed;
                this.slideSpeed += 10;
                if (this.slideX >= this.posY) {
                    this.slideX = this.posY;
                    // Runs once, on the call that clamps slideX, because later calls take the
                    // landed branch.
                    this.flyEffect.setGroup(this.flyEffect.group + 1);
                }
            }
        }
    }

    /**
     * Called every frame after the banner; releases the portrait, then applies the cast's result
     * once all effects are released and the cast is still active.
     */
    private void finishCast()
    {
        // The portrait is drawn only during the banner, so it is released on the first call after
        // it.
        if (this.icon != null) {
            this.icon.release();
            this.icon = null;
        }
        // Both conditions are needed: the effect checks wait for the animation to finish, and
        // active keeps the damage from being applied again on later frames.
        if ((active) && (this.castEffect == null) && (this.flyEffect == null) && (this.endEffect == null) && (this.burstEffects == null) && (this.ringEffects == null))
        {
            // A 50 ms vibration and a second play of the skill sound mark the moment damage lands.
            GraphicsUtils.vibrate(50L);
            playPhaseEffect();
            switch (this.type) {
            case 0:
                switch (this.skillId) {
                case 8:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        // Most branches hit only units of type 10 or 9 or a soldier type and skip
                        // the rest of the target list.
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                        }
                    }

                    break;
                case 10:
                    // Skills 10, 11 and 9 queue a shot worth two fifths of attack instead of
                    // direct damage: attack 100 with a 30 percent bonus gives 40, boosted to 52.
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type)))
                            ((BattleUnit)this.targets.elementAt(i)).queueShot(boostDamage(this.owner.getAttackPower() * 2 / 5), 3, 10);
                    }
                    break;
                case 11:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type)))
                            ((BattleUnit)this.targets.elementAt(i)).queueShot(boostDamage(this.owner.getAttackPower() * 2 / 5), 3, 10);
                    }
                    break;
                case 12:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        // Skill 12 deals full boosted damage and then adds effect 1 for 60.
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                            ((BattleUnit)this.targets.elementAt(i)).addEffect((byte)1, 60);
                        }
                    }
                    break;
                case 14:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                        }
                    }

                    break;
                case 3:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                        }
                    }

                    break;
                case 1:
                    // Skill 1 uses no target list: it adds three attackers at the caster's
                    // position with the last argument 2, 1 and 0.
                    MainCanvas.instance.battleStage.battleField.addAttacker(this.owner.getPosX(), this.owner.getPosY(), 8, (byte)2);

                    MainCanvas.instance.battleStage.battleField.addAttacker(this.owner.getPosX(), this.owner.getPosY(), 8, (byte)1);

                    MainCanvas.instance.battleStage.battleField.addAttacker(this.owner.getPosX(), this.owner.getPosY(), 8, (byte)0);

                    break;
                case 5:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                        }
                    }

                    break;
                case 2:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                        }
                    }

                    break;
                case 6:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                        }
                    }

                    break;
                case 7:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                        }
                    }

                    break;
                case 13:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                        }
                    }

                    break;
                case 15:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                        }
                    }

                    break;
                case 17:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        // Skill 17 applies effect 0 for 60 before the damage, while skill 16 below
                        // does the same with effect 2.
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).addEffect((byte)0, 60);
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                        }
                    }

                    break;
                case 16:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).addEffect((byte)2, 60);
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                        }
                    }

                    break;
                case 4:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        // Skill 4 queues a shot of eight tenths of attack, 80 for attack 100
                        // before the bonus, and adds effect 0 for 30.
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).queueShot(boostDamage(this.owner.getAttackPower() * 8 / 10), 2, 10);

                            ((BattleUnit)this.targets.elementAt(i)).addEffect((byte)0, 30);
                        }
                    }

                    break;
                case 18:
                    // Skill 18 hits every target, with no type filter, for its own current hp plus
                    // the bonus: hp 50 with a 30 percent bonus takes 65; skills 19 and 23 below do
                    // the same.
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(((BattleUnit)this.targets.elementAt(i)).getHp()), false, this.damageType);
                    }
                    // Then the opposing leader is hit for twice attack, boosted, only if alive and
                    // on screen: the boss for a right-facing cast, the hero otherwise.
                    if (this.facingRight) {
                        if ((!MainCanvas.getInstance().battleStage.battleField.boss.isDead()) && (MainCanvas.getInstance().battleStage.battleField.boss.isOnScreen()))
                        {
                            MainCanvas.getInstance().battleStage.battleField.boss.takeDamage(boostDamage(this.owner.getAttackPower() * 2), false, this.damageType);
                        }

                    }
                    else if ((!MainCanvas.getInstance().battleStage.battleField.hero.isDead()) && (MainCanvas.getInstance().battleStage.battleField.hero.isOnScreen()))
                    {
                        MainCanvas.getInstance().battleStage.battleField.hero.takeDamage(boostDamage(this.owner.getAttackPower() * 2), false, this.damageType);
                    }

                    break;
                case 19:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(((BattleUnit)this.targets.elementAt(i)).getHp()), false, this.damageType);
                    }
                    if (this.facingRight) {
                        if ((!MainCanvas.getInstance().battleStage.battleField.boss.isDead()) && (MainCanvas.getInstance().battleStage.battleField.boss.isOnScreen()))
                        {
                            MainCanvas.getInstance().battleStage.battleField.boss.takeDamage(boostDamage(this.owner.getAttackPower() * 2), false, this.damageType);
                        }

                    }
                    else if ((!MainCanvas.getInstance().battleStage.battleField.hero.isDead()) && (MainCanvas.getInstance().battleStage.battleField.hero.isOnScreen()))
                    {
                        MainCanvas.getInstance().battleStage.battleField.hero.takeDamage(boostDamage(this.owner.getAttackPower() * 2), false, this.damageType);
                    }

                    break;
                case 20:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        // Skill 20 adds a queued shot of a fixed 100 after the boosted hit; that
                        // value does not get the bonus.
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                            ((BattleUnit)this.targets.elementAt(i)).queueShot(100, 5, 10);
                        }
                    }

                    break;
                case 21:
                    // Skill 21 calls killSelf on every picked target, then hits the opposing
                    // leader for one times attack, boosted.
                    for (int i = 0; i < this.targets.size(); ++i) {
                        ((BattleUnit)this.targets.elementAt(i)).killSelf();
                    }
                    if (this.facingRight) {
                        if ((!MainCanvas.getInstance().battleStage.battleField.boss.isDead()) && (MainCanvas.getInstance().battleStage.battleField.boss.isOnScreen()))
                        {
                            MainCanvas.getInstance().battleStage.battleField.boss.takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                        }

                    }
                    else if ((!MainCanvas.getInstance().battleStage.battleField.hero.isDead()) && (MainCanvas.getInstance().battleStage.battleField.hero.isOnScreen()))
                    {
                        MainCanvas.getInstance().battleStage.battleField.hero.takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                    }

                    break;
                case 22:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower()), false, this.damageType);
                        }
                    }

                    break;
                case 23:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(((BattleUnit)this.targets.elementAt(i)).getHp()), false, this.damageType);
                    }
                    if (this.facingRight) {
                        if ((!MainCanvas.getInstance().battleStage.battleField.boss.isDead()) && (MainCanvas.getInstance().battleStage.battleField.boss.isOnScreen()))
                        {
                            MainCanvas.getInstance().battleStage.battleField.boss.takeDamage(boostDamage(this.owner.getAttackPower() * 2), false, this.damageType);
                        }

                    }
                    else if ((!MainCanvas.getInstance().battleStage.battleField.hero.isDead()) && (MainCanvas.getInstance().battleStage.battleField.hero.isOnScreen()))
                    {
                        MainCanvas.getInstance().battleStage.battleField.hero.takeDamage(boostDamage(this.owner.getAttackPower() * 2), false, this.damageType);
                    }

                    break;
                case 24:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        // Skill 24 hits for twice attack, boosted, then adds effect 3 for 20;
                        // skills 25 and 26 below deal the same hit without the effect.
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower() * 2), false, this.damageType);
                            ((BattleUnit)this.targets.elementAt(i)).addEffect((byte)3, 20);
                        }
                    }

                    break;
                case 25:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower() * 2), false, this.damageType);
                        }
                    }

                    break;
                case 26:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                            ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower() * 2), false, this.damageType);
                        }
                    }

                    break;
                case 27:
                    // Skill 27 marks the units loadSkill took from the side opposite the facing
                    // with effect 4 for 50, then damages the facing side.
                    for (int i = 0; i < this.targets.size(); ++i) {
                        ((BattleUnit)this.targets.elementAt(i)).addEffect((byte)4, 50);
                    }
                    // Replaces the target list, so the effect and the damage reach different
                    // groups; every unit on the new list takes twice attack with no type filter.
                    this.targets = getTargets(this.facingRight);
                    for (int i = 0; i < this.targets.size(); ++i) {
                        ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower() * 2), false, this.damageType);
                    }
                    // The grid of hit effects goes 44 px below the cast point, matching the offset
                    // used by updateStrikeEffect for this skill.
                    spawnHitEffects(44);
                    break;
                case 9:
                    for (int i = 0; i < this.targets.size(); ++i) {
                        byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                        if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type)))
                            ((BattleUnit)this.targets.elementAt(i)).queueShot(boostDamage(this.owner.getAttackPower() * 2 / 5), 3, 10);
                    }
                    break;
                }
                break;
            case 2:
                // Type 2 plays sound 47 and deals 39 tenths of attack: attack 100 with no bonus
                // gives 390.
                MainCanvas.getInstance().soundEffects.playIfReady(47);
                for (int i = 0; i < this.targets.size(); ++i) {
                    byte type = ((BattleUnit)this.targets.elementAt(i)).type;
                    if ((type == 10) || (type == 9) || (BattleUnit.isSoldierType(type))) {
                        ((BattleUnit)this.targets.elementAt(i)).takeDamage(boostDamage(this.owner.getAttackPower() * 39 / 10), false, this.damageType);
                    }
                }

                break;
            case 1:
            }
            // Cleared after the damage step, so this whole block runs once per cast and the caller
            // can see finished.
            active = false;
            this.finished = true;
            // An extra 80 ms vibration only for type 0 casts whose caster faces right at this
            // moment.
            if ((this.owner.facingRight) && (this.type == 0)) GraphicsUtils.vibrate(80L);
        }
    }

    /**
     * Plays the skill's sound; called by the constructor for types 0 and 1 and again by finishCast
     * when the cast resolves.
     */
    private void playPhaseEffect()
    {
        playSkillSound(this.skillId);
    }

    public void update() {
        // The strip shifts 40 px per frame, wrapping at its width: with a 300 px strip, frame 10
        // gives 400 % 300 = 100.
        this.scrollOffset = (this.frame * 40 % ResourceCache.getWidth("skill/shiguang.png"));
        // the title banner runs for the first 61 frames, the skill animation after that
        if (this.frame >= 61) {
            // The cast effect follows the caster's current x; while it exists no other phase
            // advances and the delay is untouched.
            if (this.castEffect != null) {
                this.castEffect.updatePosition(this.owner.getPosX() - BattleStage.cameraPos, this.posY);
                // Released on the animation check alone, with no delay.
                if (this.castEffect.hasMoreFrames()) {
                    this.castEffect.release();
                    this.castEffect = null;
                }
            } else {
                // Exactly one updater runs per frame, chosen by type and, for type 0, by skill id;
                // type 1 has none.
                switch (this.type)
                {
                case 0:
                    switch (this.skillId) {
                    case 8:
                        updateStrikeEffect(44);
                        break;
                    case 10:
                        updateWaves(44, 44);
                        break;
                    case 11:
                        updateLaunch(0);
                        break;
                    case 12:
                        updateWaves(44, 44);
                        break;
                    case 14:
                        updateRise();
                        break;
                    case 3:
                        updateBurst(44, 44);
                        break;
                    case 1:
                        updateLaunch(-44);
                        break;
                    case 5:
                        updateSlide();
                        break;
                    case 2:
                        updateRise();
                        break;
                    case 6:
                        updateDescend();
                        break;
                    case 7:
                        updateWaves(44, 44);
                        break;
                    case 13:
                        updateStrikeEffect(0);
                        break;
                    case 15:
                        updateRise();
                        break;
                    case 17:
                        updateWaves(44, 44);
                        break;
                    case 16:
                        updateStrikeEffectAlt(0);
                        break;
                    case 4:
                        updateDescend();
                        break;
                    case 18:
                        updateLaunch(-44);
                        break;
                    case 19:
                        updateLaunch(-44);
                        break;
                    case 20:
                        updateWaves(44, 44);
                        break;
                    case 21:
                        updateWaves(44, 0);
                        break;
                    case 22:
                        updateSlide();
                        break;
                    case 23:
                        updateLaunch(-44);
                        break;
                    case 24:
                        updateWaves(44, 44);
                        break;
                    case 25:
                        updateWaves(44, 44);
                        break;
                    case 26:
                        updateStrikeEffect(0);
                        break;
                    case 27:
                        // Skill 27 runs both stages each frame, so the tail starts positioning on
                        // the same frame the fly effect is released.
                        updateStrikeEffect(44);
                        updateTail();
                        break;
                    case 9:
                        updateWaves(44, 44);
                        break;
                    }

                    break;
                case 2:
                    // Type 2 always plays the two-stage wave with the same offsets.
                    updateWaves(44, 44);
                case 1:
                }
            }
            // Runs every frame past the banner, but does nothing beyond releasing the portrait
            // until every effect field is null.
            finishCast();
        }
        // Advances on every call, including banner frames, which is what moves the banner timeline
        // in drawFade.
        this.frame += 1;
    }

    /**
     * Sets the start point, then for type 0 the per-skill delay, targets and effects, and for type
     * 2 a fixed wave; type 1 loads nothing, then every type rebuilds damageBonus.
     */
    public void loadSkill(int skillId)
    {
        // Must come first, because findTargetsAt for skills 6, 7 and 8 reads posX and posY.
        setStartPosition();
        switch (this.type) {
        case 0:
            switch (skillId) {
            case 12:
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j12_1.role", this.facingRight);
                this.burstEffects = createEffects("skill/j12_2.role", 9, this.facingRight);
                break;
            case 21:
                this.delay = 2;
                // Skill 21 takes up to five soldiers from the front end; skills 23, 19 and 18
                // below take up to three.
                this.targets = pickTargets(this.facingRight, 5);
                this.castEffect = createEffect("skill/j21_1.role", this.facingRight);
                this.burstEffects = createEffects("skill/j21_2.role", 9, this.facingRight);
                this.ringEffects = createEffects("skill/j21_3.role", 9, this.facingRight);
                break;
            case 23:
                this.targets = pickTargets(this.facingRight, 3);
                this.castEffect = createEffect("skill/j23_1.role", this.facingRight);
                // The group is sized to the picked targets so updateLaunch can pair effect i with
                // target i; no targets give an empty group.
                this.burstEffects = createEffects("skill/j23_2.role", this.targets.size(), this.facingRight);
                break;
            case 13:
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j13_1.role", this.facingRight);
                this.flyEffect = createEffect("skill/j13_2.role", this.facingRight);
                break;
            case 17:
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j17_1.role", this.facingRight);
                this.burstEffects = createEffects("skill/j17_2.role", 9, this.facingRight);
                break;
            case 16:
                this.delay = 10;
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j16_1.role", this.facingRight);
                this.flyEffect = createEffect("skill/j16_2.role", this.facingRight);
                break;
            case 2:
                this.delay = 10;
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j2_1.role", this.facingRight);
                this.flyEffect = createEffect("skill/j2_2.role", this.facingRight);
                break;
            case 14:
                this.delay = 10;
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j14_1.role", this.facingRight);
                this.flyEffect = createEffect("skill/j14_2.role", this.facingRight);
                break;
            case 15:
                this.delay = 10;
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j15_1.role", this.facingRight);
                this.flyEffect = createEffect("skill/j15_2.role", this.facingRight);
                break;
            case 4:
                this.delay = 10;
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j4_1.role", this.facingRight);
                this.flyEffect = createEffect("skill/j4_2.role", this.facingRight);
                break;
            case 5:
                this.delay = 4;
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j5_1.role", this.facingRight);
                this.flyEffect = createEffect("skill/j5_2.role", this.facingRight);
                // Facing right leaves slideX at its initial 0, so the slide starts from the left
                // edge; facing left starts it at the right edge.
                if (!this.facingRight) this.slideX = GameConfig.screenWidth;
                break;
            case 22:
                this.delay = 4;
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j22_1.role", this.facingRight);
                this.flyEffect = createEffect("skill/j22_2.role", this.facingRight);
                if (this.facingRight) this.slideX = 0; else {
                    this.slideX = GameConfig.screenWidth;
                    // Left-facing skill 22 switches its fly effect to group 1 after the mirroring
                    // applied by createEffect.
                    this.flyEffect.setGroup(1);
                }
                break;
            case 6:
                this.delay = 3;
                // Skills 6, 7 and 8 pick units within 150 of a point 44 px below the cast point
                // instead of a whole side.
                this.targets = findTargetsAt(this.posX, this.posY + 44, 150, this.facingRight);
                this.castEffect = createEffect("skill/j6_1.role", this.facingRight);
                this.flyEffect = createEffect("skill/j6_2.role", this.facingRight);
                break;
            case 26:
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j26_1.role", this.facingRight);
                this.flyEffect = createEffect("skill/j26_2.role", this.facingRight);
                break;
            case 27:
                // Skill 27 starts with the side opposite its facing; finishCast later swaps to the
                // facing side.
                this.targets = getTargets(!this.facingRight);
                this.castEffect = createEffect("skill/j27_1.role", this.facingRight);
                this.flyEffect = createEffect("skill/j27_2.role", this.facingRight);
                this.endEffect = createEffect("skill/j27_3.role", this.facingRight);
                break;
            case 25:
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j25_1.role", this.facingRight);
                this.burstEffects = createEffects("skill/j25_2.role", 9, this.facingRight);
                break;
            case 7:
                this.delay = 2;
                this.targets = findTargetsAt(this.posX, this.posY + 44, 150, this.facingRight);
                this.castEffect = createEffect("skill/j7_1.role", this.facingRight);
                this.burstEffects = createEffects("skill/j7_2.role", 9, this.facingRight);
                this.ringEffects = createEffects("skill/j7_3.role", 9, this.facingRight);
                break;
            case 8:
                this.targets = findTargetsAt(this.posX, this.posY + 44, 150, this.facingRight);
                this.castEffect = createEffect("skill/j8_1.role", this.facingRight);
                this.flyEffect = createEffect("skill/j8_2.role", this.facingRight);
                break;
            case 24:
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j24_1.role", this.facingRight);
                this.burstEffects = createEffects("skill/j24_2.role", 9, this.facingRight);
                break;
            case 19:
                this.targets = pickTargets(this.facingRight, 3);
                this.castEffect = createEffect("skill/j19_1.role", this.facingRight);
                this.burstEffects = createEffects("skill/j19_2.role", this.targets.size(), this.facingRight);
                break;
            case 18:
                this.targets = pickTargets(this.facingRight, 3);
                this.castEffect = createEffect("skill/j18_1.role", this.facingRight);
                this.burstEffects = createEffects("skill/j18_2.role", this.targets.size(), this.facingRight);
                break;
            case 3:
                // Skill 3's delay of 30 makes updateBurst hold the drifting grid for 32 calls.
                this.delay = 30;
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j3_1.role", this.facingRight);
                this.burstEffects = createEffects("skill/j3_2.role", 9, this.facingRight);
                break;
            case 1:
                // Skill 1 picks no targets: its effects follow the caster and finishCast adds
                // attackers instead.
                this.castEffect = createEffect("skill/j1_1.role", this.facingRight);
                this.burstEffects = createEffects("skill/j1_2.role", 3, this.facingRight);
                break;
            case 10:
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j10_1.role", this.facingRight);
                this.burstEffects = createEffects("skill/j10_2.role", 9, this.facingRight);
                break;
            case 11:
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j11_1.role", this.facingRight);
                this.burstEffects = createEffects("skill/j11_2.role", this.targets.size(), this.facingRight);
                break;
            case 9:
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j9_1.role", this.facingRight);
                this.burstEffects = createEffects("skill/j9_2.role", 9, this.facingRight);
                break;
            case 20:
                this.targets = getTargets(this.facingRight);
                this.castEffect = createEffect("skill/j20_1.role", this.facingRight);
                this.burstEffects = createEffects("skill/j20_3.role", 9, this.facingRight);
                break;
            }

            break;
        case 2:
            // Type 2 reuses skill 3's cast effect and uses a separate 3x3 burst resource.
            this.targets = getTargets(this.facingRight);
            this.castEffect = createEffect("skill/j3_1.role", this.facingRight);
            this.burstEffects = createEffects("skill/fufei2_1.role", 9, this.facingRight);
            break;
        case 1:
        }

        // pairs of (equipment id, damage bonus in percent)
        int[][] pairs = { { 1, 30 }, { 3, 30 }, { 6, 30 }, { 7, 30 }, { 8, 30 }, { 10, 40 }, { 24, 25 } };

        // Reset first so a repeated call does not pile up bonus; example: treasures 10 and 24 give
        // 40 + 25 = 65, and a treasure id not listed adds nothing.
        this.damageBonus = 0;
        for (int i = 0; i < pairs.length; i++)
        {
            // Each slot adds at most one matching entry, and the two slots add independently, so
            // holding 10 in both gives 80.
            if (this.owner.profile.getTreasure1() != pairs[i][0]) continue; this.damageBonus += pairs[i][1];
            break;
        }

        for (int i = 0; i < pairs.length; i++)
        {
            if (this.owner.profile.getTreasure2() != pairs[i][0]) continue; this.damageBonus += pairs[i][1];
            break;
        }
    }

    /**
     * Past frame 60 only one kind of effect is painted per frame; before that the banner is drawn
     * instead.
     */
    public void draw(Graphics g)
    {
        if (this.frame > 60) {
            // Order matches the phase order of the updaters (cast, then fly, burst, tail, ring),
            // so the first non-null field is the one currently playing.
            if (this.castEffect != null)
                this.castEffect.paint(g);
            else if (this.flyEffect != null)
                this.flyEffect.paint(g);
            else if (this.burstEffects != null)
                for (int i = 0; i < this.burstEffects.length; i++) {
                    this.burstEffects[i].paint(g);
                    System.out.println("i," + this.burstEffects[i].getOriginX() + this.burstEffects[i].getOriginY());
                }
            else if (this.endEffect != null)
                this.endEffect.paint(g);
            else if (this.ringEffects != null)
                for (int i = 0; i < this.ringEffects.length; i++)
                    this.ringEffects[i].paint(g);
        }
        else { drawFade(g);
        }
    }

    /**
     * Builds the skill picture path from the caster's id for type 0 only, for example id 5 gives
     * skill/playerj5.png; every other type gets an empty string.
     */
    public String getIconPath()
    {
        String path = "";
        int id = this.owner.profile.getId();

        switch (this.type) {
        case 0:
            path = "skill/playerj" + this.owner.profile.getId() + ".png";
            break;
        case 1:
            break;
        case 2:
            break;
        default:
            path = "";
        }

        return path;
    }
}
