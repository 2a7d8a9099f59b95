/*
 * Draws the in-battle HUD each frame and turns taps on it into battle actions. The constructor
 * fills the icon path table, loads the two portrait actors and queues the bar and sound images.
 * loadResources then builds the number painters and the touch buttons, whose sizes come from those
 * icons. drawBloodBars and drawBottomBar read hero, boss and field state from
 * canvas.battleStage.battleField and show bars and cooldowns by clipping images. The button
 * listeners in this package write dirty or targetSlot, and applyPending turns a set dirty flag
 * into one retreat call.
 */
package app.battle.ui;

import app.draw.Graphics;

import game.enemy.BattleUnit;

import iptv.core.GameConfig;
import iptv.core.GameProgress;
import iptv.debug.DebugLog;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.ui.NumberLabel;
import iptv.ui.NumberPainter;

import java.util.HashMap;

public class BattleHud {
    private SpriteActor heroFace;    // 我方头像动画
    private SpriteActor bossFace;   // 敌方头像动画
    private SpriteActor skillIcon;   // 技能图标动画
    private Button[] buttons;       // 战斗按钮数组
    private String[] iconPaths;     // 图标路径
    private String[] labels = new String[]{"步", "弓", "骑", "术", "投"};
    private NumberPainter goldLabel;      // 道具数量数字
    private NumberPainter energyLabel;
    private NumberLabel hpNumbers;          // 血量及资源数字
    private NumberLabel mpNumbers;          // 法力数字
    private Button soundButton;      // 音乐按钮
    private byte selectedSlot;     // 当前选中项
    MainCanvas canvas;

    /**
     * Item slot recorded just before a listener switches the stage to state 20: ItemAddListener
     * writes 0 and ItemRetreatListener writes 1.
     */
    public byte targetSlot;
    /**
     * Set by HudAttackListener on a release it accepts, and stays set until applyPending runs the
     * retreat and clears it.
     */
    boolean dirty;

    public BattleHud(MainCanvas scene, HashMap config) {
        this.canvas = scene;
        // Sixteen paths in pairs: even index i gives game/i(i/2+1).png and the odd index after it
        // the _2 variant, so index 12 is game/i7.png and 13 is game/i7_2.png. For the action and
        // item buttons the odd path is the base and the even path the clipped overlay; the soldier
        // slots use them the other way round.
        iconPaths = new String[16];
        for (int i = 0; i < iconPaths.length; i++) {
            if (i % 2 == 0) {
                iconPaths[i] = "game/i" + (i / 2 + 1) + ".png";
            } else {
                iconPaths[i] = "game/i" + (i / 2 + 1) + "_2.png";
            }
        }
        // The config map must hold String values under heroIndex and bossIndex, since any other
        // type fails the cast.
        heroFace = new SpriteActor("face/pt" + (String) config.get("heroIndex") + ".role", 12);
        bossFace = new SpriteActor("face/pt" + (String) config.get("bossIndex") + ".role", 12);
        skillIcon = new SpriteActor("skill/j1_2.role", 4);
        heroFace.setGroup(0);
        bossFace.setGroup(1);
        // game/blood1 to blood4 are the frames and fills of the HP and MP bars; their cached sizes
        // are read on every draw.
        for (int i = 0; i < 4; i++) ResourceCache.enqueue("game/blood" + (i + 1) + ".png");
        ResourceCache.enqueue("game/i10.png");
        ResourceCache.enqueue("game/shengyin_0.png");
        ResourceCache.enqueue("game/shengyin_1.png");
        // Runs after iconPaths is filled, because it queues those paths and createButtons sizes
        // the buttons from them.
        loadResources();
    }

    private void drawBloodBars(Graphics g) {
        heroFace.paintAt(g, 64, 120);
        GraphicsUtils.drawCachedImage(g, "game/blood1.png", 124, 38);
        GraphicsUtils.drawCachedImage(g, "game/blood3.png", 124, 98);
        // The fill is clipped to the bar width times hp over maxHp, multiplying first so integer
        // division keeps precision: a 300-pixel bar at 45 of 100 HP shows 135 pixels. A max of
        // zero would divide by zero.
        g.clipRect(124, 38, ResourceCache.getWidth("game/blood2.png") * canvas.battleStage.battleField.hero.getHp() / canvas.battleStage.battleField.hero.getMaxHp(), ResourceCache.getHeight("game/blood2.png"));
        GraphicsUtils.drawCachedImage(g, "game/blood2.png", 124, 38);
        g.clipRect(124, 98, ResourceCache.getWidth("game/blood4.png") * canvas.battleStage.battleField.hero.getMp() / canvas.battleStage.battleField.hero.getMaxMp(), ResourceCache.getHeight("game/blood4.png"));
        GraphicsUtils.drawCachedImage(g, "game/blood4.png", 124, 98);
        g.resetClip();
        hpNumbers.drawAligned(g, 274, 2, canvas.battleStage.battleField.hero.getHp(), canvas.battleStage.battleField.hero.getMaxHp(), 80);
        mpNumbers.drawAligned(g, 274, 64, canvas.battleStage.battleField.hero.getMp(), canvas.battleStage.battleField.hero.getMaxMp(), 80);

        GraphicsUtils.drawLabel(g, "game/i10.png", 217, 140, 96);
        // The first counter shows max energy minus current energy, out of the max.
        hpNumbers.drawAligned(g, 388, 142, canvas.battleStage.battleField.getMaxEnergy() - canvas.battleStage.battleField.getEnergy(), canvas.battleStage.battleField.getMaxEnergy(), 96);

        GraphicsUtils.drawLabel(g, "game/i10.png", 917, 140, 96);
        // The second counter shows unitCountTotal against unitCount.
        hpNumbers.drawAligned(g, 1088, 142, canvas.battleStage.battleField.unitCountTotal, canvas.battleStage.battleField.unitCount, 96);

        // The boss side is drawn only when the stage type is not 0.
        if (canvas.battleStage.type != 0) {
            bossFace.paintAt(g, GameConfig.screenWidth - 64, 120);
            GraphicsUtils.drawCachedImage(g, "game/blood1.png", 824, 38);
            GraphicsUtils.drawCachedImage(g, "game/blood3.png", 824, 98);
            // The boss bars shrink toward their right edge: the clip starts at 824 plus the width
            // times missing HP over max, and is the width times HP over max wide. With a 300-pixel
            // bar at 25 of 100 HP, x is 824 + 225 = 1049 and the width is 75.
            g.clipRect(ResourceCache.getWidth("game/blood2.png") * (canvas.battleStage.battleField.boss.getMaxHp() - canvas.battleStage.battleField.boss.getHp()) / canvas.battleStage.battleField.boss.getMaxHp() + 824, 38, ResourceCache.getWidth("game/blood2.png") * canvas.battleStage.battleField.boss.getHp() / canvas.battleStage.battleField.boss.getMaxHp(), ResourceCache.getHeight("game/blood2.png"));
            GraphicsUtils.drawCachedImage(g, "game/blood2.png", 824, 38);
            g.clipRect(ResourceCache.getWidth("game/blood4.png") * (canvas.battleStage.battleField.boss.getMaxMp() - canvas.battleStage.battleField.boss.getMp()) / canvas.battleStage.battleField.boss.getMaxMp() + 824, 98, ResourceCache.getWidth("game/blood4.png") * canvas.battleStage.battleField.boss.getMp() / canvas.battleStage.battleField.boss.getMaxMp(), ResourceCache.getHeight("game/blood4.png"));
            GraphicsUtils.drawCachedImage(g, "game/blood4.png", 824, 98);
            hpNumbers.drawAligned(g, 980, 2, canvas.battleStage.battleField.boss.getHp(), canvas.battleStage.battleField.boss.getMaxHp(), 80);
            mpNumbers.drawAligned(g, 980, 64, canvas.battleStage.battleField.boss.getMp(), canvas.battleStage.battleField.boss.getMaxMp(), 80);
            g.resetClip();
        }
    }

    private void drawBottomBar(Graphics g) {
        GraphicsUtils.drawCachedImage(g, iconPaths[1], 20, 585);
        // The first action icon's overlay appears only while the hero has at least 50 MP, the same
        // 50 printed under it.
        if (canvas.battleStage.battleField.hero.getMp() >= 50) {
            // Progress is read as a percentage of the 133-pixel icon: the clip starts
            // progress*133/100 pixels down, so at 40 it starts 53 pixels down and is 80 tall, and
            // the overlay shrinks from the top as progress grows.
            g.clipRect(20, 585 + canvas.battleStage.battleField.spawnTimerA.getProgress() * 133 / 100, 133, 133 - canvas.battleStage.battleField.spawnTimerA.getProgress() * 133 / 100);
            GraphicsUtils.drawCachedImage(g, iconPaths[0], 20, 585);
            g.resetClip();
        }
        GraphicsUtils.drawCachedImage(g, iconPaths[13], 978, 585);
        g.clipRect(978, 585 + canvas.battleStage.battleField.spawnTimerB.getProgress() * 133 / 100, 133, 133 - canvas.battleStage.battleField.spawnTimerB.getProgress() * 133 / 100);
        GraphicsUtils.drawCachedImage(g, iconPaths[12], 978, 585);
        g.resetClip();
        // Counts appear only when above zero; item 0 belongs to the button at x 978 and item 1 to
        // the one at x 1128.
        if (GameProgress.getItemCount(0) > 0) {
            GraphicsUtils.drawCachedImage(g, "font/zi_56.png", 988, 694);
            goldLabel.drawNumber(g, 1016, 690, GameProgress.getItemCount(0));
        }
        GraphicsUtils.drawCachedImage(g, iconPaths[15], 1128, 585);
        g.clipRect(1128, 585 + canvas.battleStage.battleField.spawnTimerC.getProgress() * 133 / 100, 133, 133 - canvas.battleStage.battleField.spawnTimerC.getProgress() * 133 / 100);
        GraphicsUtils.drawCachedImage(g, iconPaths[14], 1128, 585);
        g.resetClip();
        if (GameProgress.getItemCount(1) > 0) {
            GraphicsUtils.drawCachedImage(g, "font/zi_56.png", 1138, 694);
            goldLabel.drawNumber(g, 1166, 690, GameProgress.getItemCount(1));
        }
        // First pass: i steps through 0, 2, ..., 8, so each unlocked soldier slot i/2 gets its
        // even base path (index 2 to 10) at x 225 + slot*133.
        for (int i = 0; i < 10; i = i + 2) {
            if (GameProgress.getSoldierLevel(i / 2) > 0) {
                GraphicsUtils.drawLabel(g, iconPaths[i + 2], 225 + i / 2 * 133, 585, 20);
            }
        }
        // Second pass: i steps through 1, 3, ..., 9 and gives the same slots their odd overlay
        // path (index 3 to 11). With enough energy for the slot's cost, the overlay is clipped to
        // the icon width times cooldownRemaining over 100 in height, so 30 on a 133-pixel icon
        // shows 39 pixels. Without enough energy the clip is reset and the overlay is drawn whole.
        for (int i = 1; i <= 10; i = i + 2) {
            if (GameProgress.getSoldierLevel(i / 2) > 0) {
                if (canvas.battleStage.battleField.getEnergy() >= BattleUnit.costTable[i / 2]) {
                    g.clipRect(i / 2 * 133 + 225, 585, 133, ResourceCache.getWidth(iconPaths[2]) * canvas.battleStage.battleField.cooldownRemaining(i / 2) / 100);
                } else {
                    GraphicsUtils.resetClip(g);
                }
                GraphicsUtils.drawLabel(g, iconPaths[i + 2], 225 + i / 2 * 133, 585, 20);
            }
        }
        // Clears the last slot's clip so the drawing after it is not cut.
        GraphicsUtils.resetClip(g);
        energyLabel.drawNumber(g, 48, 690, 50);
        // The skill icon shows only while the hero is alive and below 20 percent HP.
        if (canvas.battleStage.battleField.hero.getHpPercent() < 20 && canvas.battleStage.battleField.hero.getHp() > 0) {
            skillIcon.paintAt(g, 1030, 638);
        }
        // The sound icon follows GameConfig.soundOn, the same flag that SoundToggleListener
        // flips.
        GraphicsUtils.drawCachedImage(g, GameConfig.soundOn ? "game/shengyin_0.png" : "game/shengyin_1.png", soundButton.x, soundButton.y);
        // With verbose debug logging, the five soldier letters are drawn over their slots.
        if (DebugLog.verbose) {
            for (int i = 0; i < labels.length; i++) {
                GraphicsUtils.drawStyledText(g, labels[i], i * 133 + 225, 585, 20, 36, 0xff00);
            }
        }
    }

    private void createButtons() {
        // Index layout: 0 is the first action button, 1 to 5 are the soldier slots, and 6 and 7
        // are the item buttons at x 978 and x 1128.
        buttons = new Button[8];                                    //技能层
        buttons[0] = new Button(20, 585, ResourceCache.getWidth(iconPaths[0]), ResourceCache.getHeight(iconPaths[0]), new HudAttackListener(this));
        for (byte i = 0; i < 5; i++) {
            // Because + binds tighter than <<, i + 1 << 1 is (i + 1) * 2, the even base path of
            // slot i; slot 2 uses index 6, game/i4.png.
            buttons[i + 1] = new Button(225 + i * 133, 585, ResourceCache.getWidth(iconPaths[i + 1 << 1]), ResourceCache.getHeight(iconPaths[i + 1 << 1]), new ItemUseListener(this, i));
            buttons[6] = new Button(978, 585, ResourceCache.getWidth(iconPaths[12]), ResourceCache.getHeight(iconPaths[12]), new ItemAddListener(this));
            buttons[7] = new Button(1128, 585, ResourceCache.getWidth(iconPaths[14]), ResourceCache.getHeight(iconPaths[14]), new ItemRetreatListener(this));
        }
        // The sound button has a fixed 93 by 85 size at (450, 20), where drawBottomBar paints the
        // sound icon.
        soundButton = new Button(450, 20, 93, 85, new SoundToggleListener(this));
        registerButtons();
    }

    /**
     * Rebuilds the number painters and buttons and resets the selection to 0. When tutorial flag 0
     * is still 0 it opens tutorial dialog 2. Each call creates a new button set and registers it
     * with the canvas.
     */
    public void loadResources() {
        hpNumbers = new NumberLabel("game/num3.png", "game/g1.png", 0, 0);
        mpNumbers = new NumberLabel("game/num2.png", "game/g1.png", 0, 0);
        for (int i = 0; i < iconPaths.length; i++) {
            ResourceCache.enqueue(iconPaths[i]);
        }
        goldLabel = new NumberPainter("game/num1.png");
        energyLabel = new NumberPainter("game/num2.png");
        selectedSlot = 0;
        createButtons();
        if (GameProgress.getTutorialFlag(0) == 0) {
            canvas.tutorialDialog.show(2);
        }
    }

    /**
     * Command 21 moves the selection left and 22 moves it right. The selected slot stays within 0..4.
     */
    public void onKey(int cmd) {
        switch (cmd) {
            case 21:
                selectedSlot = (byte) ((selectedSlot > 0) ? selectedSlot - 1 : selectedSlot);
                break;
            case 22:
                if (selectedSlot < 4) {
                    selectedSlot = (byte) (selectedSlot + 1);
                }
                break;
            default:
                break;
        }
    }

    public void draw(Graphics g) {
        drawBloodBars(g);
        drawBottomBar(g);
    }

    /**
     * Adds the eight battle buttons and the sound button to the canvas's touch list;
     * unregisterButtons removes the same objects.
     */
    public void registerButtons() {
        canvas.addTouchClips(buttons);
        canvas.addTouchClip(soundButton);
    }

    /**
     * Takes the buttons out of the canvas's touch list again when the battle is left.
     */
    public void unregisterButtons() {
        canvas.removeTouchClips(buttons);
        canvas.removeTouchClip(soundButton);
    }

    /**
     * Consumes the flag that HudAttackListener sets: one retreat on the battle field per set flag,
     * then the flag is cleared so the next call does nothing.
     */
    public void applyPending() {
        if (dirty) {
            canvas.battleStage.battleField.retreat();
            this.dirty = false;
        }
    }

    public byte getSelectedSlot() {
        return selectedSlot;
    }
}
