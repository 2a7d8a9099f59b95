/*
 * Shows the captured boss after a battle and offers to recruit it for coins. For stage type 1 the
 * constructor skips init and leaves at once through exitRecruit, and draw paints nothing, so the
 * panels stay null. Otherwise init builds the title, number painters, nine-patches, buttons and
 * portrait, registers the buttons and rerolls the boss's star, which sets the price and the filled
 * stars. RecruitButtonListener reads the price and calls exitRecruit, and dispose releases what
 * init made and removes the buttons from the canvas.
 */
package app.battle.ui;

import android.graphics.NinePatch;

import app.draw.Graphics;

import iptv.core.GameProgress;
import iptv.core.GameTables;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.io.SpriteActor;
import iptv.ui.NumberPainter;
import iptv.ui.TextPanel;

import app.battle.BattleStage;

/**
 * 招募对话框
 */
public class RecruitDialog {
    private String[] buttonImages = new String[]{"font/zi_84.png", "font/zi_97.png"};  // 按钮图片资源
    /**
     * Each rectangle is x, y, width, height, in the same order as buttonImages, and the index
     * given to RecruitButtonListener follows it: 0 recruits and 1 leaves.
     */
    private int[][] buttonRects = new int[][]{{340, 560, 200, 80}, {740, 560, 240, 80}}; // 按钮坐标矩形
    private TextPanel titleBar;                             // 标题条
    private NinePatch patchLarge;                           // 按钮九宫格背景
    private NinePatch patchSmall;                           // 按钮九宫格背景
    private Button[] buttons;                               // 游戏按钮
    private NumberPainter attackLabel;
    private NumberPainter defenseLabel;
    private NumberPainter speedLabel;
    private NumberPainter hpLabel;
    private NumberPainter costLabel;
    private SpriteActor portrait;                           // 武将肖像
    int panelX = 400;
    int panelY = 350;
    int panelWidth = 200;
    int panelHeight = 150;
    int slots = 3;
    BattleStage scene;

    public RecruitDialog(BattleStage scene) {
        this.scene = scene;
        if (scene.type == 1) {
            this.exitRecruit();
        } else {
            this.init();
        }
    }

    private void drawText(Graphics g) {
        portrait.paintAt(g, 990, 500);
        GraphicsUtils.drawStyledText(g, "擒获敌方武将", 182, 190, 20, 36, -1);
        GraphicsUtils.drawStyledText(g, scene.battleField.boss.profile.getName(), 432, 190, 20, 36, scene.battleField.boss.profile.getTitleColor());
        GraphicsUtils.drawStyledText(g, "是否花费" + getRecruitCost() + "铜钱招募?", 198, 508, 20, 36, -1);

        // Five stars, of which star + 1 are filled: star 0 shows one and star 4 shows all five.
        for (int i = 0; i < 5; i++) {
            GraphicsUtils.drawLabel(g, i < scene.battleField.boss.profile.getStar() + 1 ? "gui/ui_50.png" : "gui/ui_51.png", i * 50 + 640, 188, 20);
        }
        // Ten caption images, font/zi_17 to zi_26, in two columns of five: column i/5 sits at x
        // 320 or 494, and row i%5 at y 286 + 40 * row.
        for (int i = 0; i < 10; i++) {
            GraphicsUtils.drawCachedImage(g, "font/zi_" + (i + 17) + ".png", i / 5 * 174 + 320, i % 5 * 40 + 286);
        }
        // Each row pairs a left-column value at x 400 with a right-column value at x 576, or at x
        // 658 in the last two rows, using one painter per row.
        attackLabel.drawDigits(g, 400, 288, scene.battleField.boss.profile.getBoneFinal(), 20);
        attackLabel.drawDigits(g, 576, 288, scene.battleField.boss.profile.getMaxMana(), 20);
        defenseLabel.drawDigits(g, 400, 328, scene.battleField.boss.profile.getStrengthFinal(), 20);
        defenseLabel.drawDigits(g, 576, 328, scene.battleField.boss.profile.getMaxHealth(), 20);
        speedLabel.drawDigits(g, 400, 368, scene.battleField.boss.profile.getCultivationFinal(), 20);
        speedLabel.drawDigits(g, 576, 368, scene.battleField.boss.profile.getMoveSpeed(), 20);
        hpLabel.drawDigits(g, 400, 408, scene.battleField.boss.profile.getAgilityFinal(), 20);
        hpLabel.drawDigits(g, 658, 408, scene.battleField.boss.profile.getAttackRange(), 20);
        // An extra image drawn right after the attack-range value.
        GraphicsUtils.drawLabel(g, "font/zi_29.png", 692, 404, 20);
        costLabel.drawDigits(g, 400, 448, scene.battleField.boss.profile.getCommandFinal(), 20);
        costLabel.drawDigits(g, 658, 448, scene.battleField.boss.profile.getDefense(), 20);
    }

    private void drawButtons(Graphics g) {
        GraphicsUtils.drawButtons(g, buttons, buttonImages, patchLarge, patchSmall);
    }

    /**
     * Star 2 gives 30000.
     */
    final int getRecruitCost() {
        return (scene.battleField.boss.profile.getStar() + 1) * 10000;
    }

    /**
     * (star + 1) * 9999, so star 2 gives 29997.
     */
    final int getMaxGold() {
        return (scene.battleField.boss.profile.getStar() + 1) * 9999;
    }

    protected void exitRecruit() {
        // When the main mission step equals this build, the stage is the build's last boss and the
        // stage type is 1, the build tutorial shows and the stage moves to state 19. Otherwise the
        // battle is marked active and the canvas switches to state 13.
        if (GameProgress.getMainMissionStep() == scene.build && scene.stage == GameTables.stageBossIds[scene.build].length - 1 && scene.type == 1) {
            scene.canvas.tutorialDialog.showBuild(scene.build);
            scene.setPendingState((byte) 19);
        } else {
            scene.battleActive = true;
            scene.canvas.setPendingStateAsync((byte) 13, null);
        }
    }

    public void onEnter() {
    }

    public void onBack(int code) {
        this.exitRecruit();
    }

    public void draw(Graphics g) {
        if (scene.type != 1) {
            titleBar.draw(g);
            this.drawText(g);
            this.drawButtons(g);
        }
    }

    /**
     * Must run before draw, since drawText and drawButtons use everything created here.
     */
    public void init() {
        titleBar = new TextPanel("title/biaoti_22.png");
        titleBar.setBounds(1040, 582);
        attackLabel = NumberPainter.create((byte) 1);
        defenseLabel = NumberPainter.create((byte) 2);
        speedLabel = NumberPainter.create((byte) 3);
        hpLabel = NumberPainter.create((byte) 4);
        costLabel = NumberPainter.create((byte) 5);
        patchLarge = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
        this.patchSmall = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
        buttons = new Button[buttonImages.length];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new Button(buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3], new RecruitButtonListener(this, i));
        }
        portrait = new SpriteActor("iconic/pj" + scene.battleField.boss.profile.getId() + ".role", 11);
        portrait.setGroup(1);
        scene.canvas.addTouchClips(buttons);
        // Replaces the boss profile's star with GraphicsUtils.weightedIndex over the weights 40,
        // 25, 10, 4, 1. The price and the stars shown depend on this value.
        scene.battleField.boss.profile.setStar(GraphicsUtils.weightedIndex(new int[]{40, 25, 10, 4, 1}));
    }

    public void dispose() {
        if (titleBar != null) {
            titleBar.release();
            titleBar = null;
        }
        // The number painters are released inside this check because init creates them together
        // with the portrait.
        if (portrait != null) {
            attackLabel.release();
            defenseLabel.release();
            speedLabel.release();
            hpLabel.release();
            costLabel.release();
            portrait.release();
            portrait = null;
        }
        // Removes the buttons registered in init. scene is cleared last, so the dialog is not
        // usable after dispose.
        scene.canvas.removeTouchClips(buttons);
        patchSmall = null;
        buttonImages = null;
        buttons = null;
        scene = null;
    }


}
