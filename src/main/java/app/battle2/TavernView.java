/*
 * Runs the tavern screen as a small state machine driven by setState. State 0 is the main menu
 * with four buttons, and state 2 shows two recruited heroes with four result buttons. States 1, 3,
 * 5, 6, 7 and 8 are dialog prompts using either a confirm/cancel pair or a single button. Listener
 * classes change the state on release, and setState removes the old state's touch clips and adds
 * the new one's. initRoles writes heroes into the static roles array, so the last roll outlives an
 * instance and decides whether init opens on the result panel. update tracks dialog hover and
 * advances the guide phase, and draw paints the header, the state's panel and the buttons.
 */
package app.battle2;

import android.graphics.NinePatch;

import com.luckybird.mmmjxy.R;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.core.GameDataCache;
import iptv.core.GameProgress;
import iptv.core.GameTables;
import iptv.core.Hero;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.ui.NinePatchPanel;
import iptv.ui.NumberPainter;
import iptv.ui.PopupDialog;
import iptv.ui.TextPanel;
import operator.CarrierDetector;

import java.util.HashMap;
import java.util.Vector;

/**
 * TavernView - 酒馆场景
 * 负责绘制招募结果、酒馆简介、资源状态栏以及确认弹窗
 */
public class TavernView {

    /**
     * Shared canvas: touch clips, pending state changes, the guide dialog and the guide hand all
     * go through it.
     */
    public MainCanvas canvas;

    // ─── 数值面板渲染器 ───
    private NumberPainter levelText;
    private NumberPainter attackText;
    private NumberPainter defenseText;
    private NumberPainter speedText;
    private NumberPainter hpText;
    private NumberPainter critText;

    // ─── 区域面板背景 ───
    private TextPanel title;           // 区域名称面板
    private NinePatchPanel panel;          // 信息面板背景
    private NinePatch normalPatch;     // 未选中九宫图
    private NinePatch focusPatch;      // 选中九宫图

    // ─── 通用按钮 ───
    private Button[] topButtons;      // 主界面按钮
    Button[] roleButtons;     // 招募结果界面按钮
    private Button confirmButton;     // 弹窗确认按钮
    private Button cancelButton;      // 弹窗取消按钮
    private Button fuseButton;        // 弹窗单按钮

    // ─── 按钮坐标 (x, y, 宽[, 高]) ───
    private final int[][] topButtonRects = {{90, 563, 292}, {818, 448, 394}, {818, 544, 394}, {976, 635, 212}};
    /**
     * createButtons reads only the first three values of each row (x, y, width) and gives every
     * button height 80, so the fourth value here is not read. Top button indexes are the
     * TavernActionListener actions.
     */
    private final int[][] roleButtonRects = {{245, 639, 212, 80}, {515, 639, 242, 80}, {813, 639, 212, 80}, {1068, 639, 212, 80}};
    // ─── 按钮文字图片 ───
    private String[] topButtonImages = {"font/zi_85.png", "font/zi_86.png", "font/zi_87.png", "font/zi_0.png"};
    private String[] roleButtonImages = {"font/zi_84.png", "font/zi_97.png", "font/zi_84.png", "font/zi_0.png"};

    /**
     * -128 means no state. On the first setState call the leaving switch matches nothing, and
     * release returns here so the current state's buttons are removed.
     */
    byte state = -128;
    /**
     * Static, so the last roll survives a new TavernView; init uses hasRoles on it to reopen on
     * the result panel. initRoles always makes it two entries.
     */
    static Hero[] roles;
    /**
     * Parallel to roles; an entry stays null where the hero id is not positive, and drawRoles
     * skips those slots.
     */
    private SpriteActor[] roleViews;  // 英雄立绘
    /**
     * DialogCloseListener passes this on as the index when state 8 sends the player to canvas
     * state 14.
     */
    int selectedIndex;  // 跳转武将融合时传递的下标
    // 弹窗对话框
    PopupDialog dialog;
    /**
     * Guide progress: 1 while guide 6 shows, 2 once the hand points at recruit button 1, 3 while
     * guide 11 shows on the result panel, 4 once the hand points at the first result button.
     */
    private byte phase = 0;    // 新手引导阶段
    /**
     * Set by updateHover and passed to dialog.draw.
     */
    private byte pressedState;    // 悬停按钮 (0=默认, 1=confirm, 2=cancel)

    /**
     * 酒馆构造函数
     */
    public TavernView(MainCanvas canvas, HashMap data) {
        this.canvas = canvas;
        init();
        onResume();
    }

    /**
     * 绘制单个角色卡片
     */
    private void drawRolePanel(Graphics g, int x, int y, Hero hero, SpriteActor actor) {
        // The card is 500 by 536 with its corner at (x, y); every other position in this method is
        // an offset from that corner.
        panel.drawSized(g, x, y, 500, 536);

        int centerX = x + 130;
        int portraitY = y + 258;
        // An exception while painting the portrait is swallowed, so the name, stars and numbers
        // still draw.
        try {
            actor.paintAt(g, centerX, portraitY);
        } catch (Exception e) {
        }

        GraphicsUtils.drawStyledText(g, hero.getName(), x + 364, y + 20, 96, 36, hero.getTitleColor());

        for (int i = 0; i < 5; i++) {
            // The number of lit stars is getStar() + 1, out of five. Star 0 lights one icon, and
            // star 4 or more lights all five.
            boolean isDefault = i < hero.getStar() + 1;
            GraphicsUtils.drawLabel(g, isDefault ? "gui/ui_50.png" : "gui/ui_51.png", x + 238 + i * 50, y + 74, 20);
        }

        levelText.drawDigits(g, x + 373, y + 159, hero.getLevel(), 40);
        GraphicsUtils.drawLabel(g, "font/zi_5.png", x + 370, y + 159, 36);

        // Ten label images, zi_17 to zi_26, are laid out in two columns of five. i / 5 picks the
        // column (174 px apart) and i % 5 the row (40 px apart). For example, i = 7 gives column
        // 1, row 2, so zi_24 is drawn at (x+212, y+360).
        for (int i = 0; i < 10; i++) {
            int col = i / 5;
            int row = i % 5;
            GraphicsUtils.drawCachedImage(g, "font/zi_" + (17 + i) + ".png", x + 38 + col * 174, y + 280 + row * 40);
        }

        // Values follow the label rows from y+282 in 40 px steps: the left value at x+116, the
        // right at x+292 or x+374.
        attackText.drawDigits(g, x + 116, y + 282, hero.getBoneFinal(), 20);
        attackText.drawDigits(g, x + 292, y + 282, hero.getMaxMana(), 20);
        defenseText.drawDigits(g, x + 116, y + 322, hero.getStrengthFinal(), 20);
        defenseText.drawDigits(g, x + 292, y + 322, hero.getMaxHealth(), 20);
        speedText.drawDigits(g, x + 116, y + 362, hero.getCultivationFinal(), 20);
        speedText.drawDigits(g, x + 292, y + 362, hero.getMoveSpeed(), 20);
        hpText.drawDigits(g, x + 116, y + 402, hero.getAgilityFinal(), 20);
        hpText.drawDigits(g, x + 374, y + 402, hero.getAttackRange(), 20);
        GraphicsUtils.drawLabel(g, "font/zi_29.png", x + 406, y + 398, 20);
        critText.drawDigits(g, x + 116, y + 442, hero.getCommandFinal(), 20);
        critText.drawDigits(g, x + 374, y + 442, hero.getDefense(), 20);

        GraphicsUtils.drawCachedImage(g, "font/zi_41.png", x + 38, y + 480);
        int roleId = hero.getId();
        String label = getLabel(roleId);
        GraphicsUtils.drawStyledText(g, label, x + 112, y + 480, 20, 24, -1);
    }

    // ═══════════════════════════════════════════════════
    //  工具方法
    // ═══════════════════════════════════════════════════

    /** 带权重的随机选择 */
    private void pickWeighted(int[] weights, int[] output) {
        // For each output slot, a number is drawn with the weight total as upper bound. The slot
        // takes the first index whose running total exceeds it. With {600, 360, 30, 10, 0} and a
        // draw of 970, the running totals are 600, 960 and 990, so index 2 wins. A zero weight
        // never wins, because its running total equals the previous one, which would already have
        // broken the loop.
        for (int i = 0; i < output.length; i++) {
            int rand = GraphicsUtils.randomInt(0, GraphicsUtils.sum(weights));
            int acc = 0;
            for (int j = 0; j < weights.length; j++) {
                acc += weights[j];
                if (acc > rand) {
                    output[i] = j;
                    break;
                }
            }
        }
    }

    /**
     * 根据角色ID返回对应名称
     */
    private String getLabel(int index) {
        // Ids 1 to 27 each map to one name; any other id, including 0 and negatives, gives an
        // empty string.
        switch (index) {
            case 1:
                return "三根毫毛";
            case 2:
                return "九齿钉耙";
            case 3:
                return "大浪淘沙";
            case 4:
                return "乾坤圈";
            case 5:
                return "哮天犬";
            case 6:
                return "石破天惊";
            case 7:
                return "幽冥鬼爪";
            case 8:
                return "虎啸山林";
            case 9:
                return "夜叉探海";
            case 10:
                return "行云布雨";
            case 11:
                return "腐尸毒";
            case 12:
                return "黄泉之息";
            case 13:
                return "六道轮回";
            case 14:
                return "移山镇海";
            case 15:
                return "玲珑塔";
            case 16:
                return "天罗地网";
            case 17:
                return "金光黄雾阵";
            case 18:
                return "羊脂玉净瓶";
            case 19:
                return "紫金红葫芦";
            case 20:
                return "三昧真火";
            case 21:
                return "芭蕉扇";
            case 22:
                return "法天象地";
            case 23:
                return "吞天噬地";
            case 24:
                return "地动山摇";
            case 25:
                return "风卷残云";
            case 26:
                return "横扫天下";
            case 27:
                return "天地同寿";
            default:
                return "";
        }
    }

    /** 角色招募算法 */
    void initRoles(byte paysWay) {
        // roles is always replaced with a new two-entry array. Its heroes come from
        // GameDataCache.roleList after loadRoles.
        roles = new Hero[2];
        GameDataCache.loadRoles();
        // Before tutorial flag 3 is set, the roll is fixed: list entries 3 and 4, with stars 1 and
        // 0, and no points or mission event.
        if (GameProgress.getTutorialFlag(3) != 0) {
            // buildRoleIndexes returns 1-based ids, hence the -1 when indexing roleList.
            byte[] heroIndices = buildRoleIndexes();
            for (int i = 0; i < roles.length; i++)
                roles[i] = (Hero) GameDataCache.roleList.elementAt(heroIndices[i] - 1);
            // Two picks of one id would share one Hero; the second is taken from a fresh table.
            if (roles[1] == roles[0]) {
                GameDataCache.loadRoles();
                roles[1] = (Hero) GameDataCache.roleList.elementAt(heroIndices[1] - 1);
            }
            // Weights are indexed by star level 0 to 4 and each table sums to 1000. Mode 1 gives
            // star 0 600 times in 1000, star 1 360, star 2 30 and star 3 10. Mode 3 gives star 2
            // 950 times, star 3 45 and star 4 5.
            int[] commonWeights = {600, 360, 30, 10, 0};
            int[] heroWeights = {0, 0, 950, 45, 5};
            int[] result = new int[roles.length];
            GameDataCache.clearRoles();
            // paysWay matches the dialog states 1 and 3 sent by TavernConfirmListener. Any other value
            // leaves result at zero, so every star becomes 0 and no points are added.
            switch (paysWay) {
                case 1:
                    pickWeighted(commonWeights, result);
                    GameProgress.addPoints(5);
                    break;
                case 3:
                    pickWeighted(heroWeights, result);
                    GameProgress.addPoints(10);
                    break;
            }
            for (int i = 0; i < roles.length; i++)
                roles[i].setStar(result[i]);
            // Only paid rolls report mission event 18.
            MissionPanel.triggerMissionEvent((byte) 18);
        } else {
            // 首次招募
            roles[0] = (Hero) GameDataCache.roleList.elementAt(3);
            roles[0].setStar(1);
            roles[1] = (Hero) GameDataCache.roleList.elementAt(4);
            roles[1].setStar(0);
        }
        // Progress is saved after either branch, once any points above have been added.
        GameProgress.saveState();
    }

    /** 绘制所有角色卡片 */
    private void drawRoles(Graphics g) {
        // Cards start at x = 108 and are 558 px apart, so the second sits at 666, both at y = 116.
        // A hero with id 0 or less leaves its slot blank.
        for (int i = 0; i < roles.length; i++) {
            boolean isValid = roles[i].getId() > 0;
            if (isValid) {
                int sx = 108 + i * 558;
                int sy = 116;
                drawRolePanel(g, sx, sy, roles[i], roleViews[i]);
            }
        }
    }

    /** 绘制默认态: 酒馆简介面板 */
    private void drawTavernInfo(Graphics g) {
        panel.draw(g);
        GraphicsUtils.drawWrappedOutlinedText(g, CarrierDetector.getResourceString(R.string.酒馆简介), 858, 158, 329, 42, -1, 30, true, 0);
        int y1 = 406;
        int y2 = 462;
        GraphicsUtils.drawLabel(g, "font/zi_93.png", 100, y1, 36);
        GraphicsUtils.drawLabel(g, "font/zi_89.png", 344, y1, 36);
        GraphicsUtils.drawLabel(g, "font/zi_27.png", 435, y1, 36);
        // The fixed 5 and 10 equal the points initRoles adds for pay modes 1 and 3; the third row
        // shows the current point total.
        levelText.drawDigits(g, 460, y1, 5, 36);
        GraphicsUtils.drawLabel(g, "font/zi_92.png", 100, y2, 36);
        GraphicsUtils.drawLabel(g, "font/zi_89.png", 344, y2, 36);
        GraphicsUtils.drawLabel(g, "font/zi_27.png", 435, y2, 36);
        levelText.drawDigits(g, 460, y2, 10, 36);
        int y3 = 526;
        GraphicsUtils.drawLabel(g, "font/zi_91.png", 98, y3, 36);
        levelText.drawDigits(g, 518, y3, GameProgress.getPoints(), 36);
    }

    /** 绘制区域标题 + 资源状态栏 */
    private void drawHeader(Graphics g) {
        title.draw(g);
        GraphicsUtils.drawLabel(g, "gui/ui_27.png", 640, 382, 96);
        GraphicsUtils.drawLabel(g, "gui/ui_24.png", 129, 60, 96);
        GraphicsUtils.drawLabel(g, "font/zi_56.png", 209, 66, 96);
        // Current counts of items 4 and 5, the items the two recruit buttons spend.
        levelText.drawDigits(g, 231, 66, GameProgress.getItemCount(4), 36);
        GraphicsUtils.drawLabel(g, "gui/ui_25.png", 892, 51, 96);
        GraphicsUtils.drawLabel(g, "font/zi_56.png", 972, 66, 96);
        levelText.drawDigits(g, 993, 66, GameProgress.getItemCount(5), 36);
    }

    /** 通用按钮绘制 */
    private void drawButtons(Graphics g) {
        // While a dialog is showing, none of the state's buttons are drawn under it.
        if (dialog.isShown()) return;
        switch (state) {
            case 0:
                // 默认态: 4个按钮
                GraphicsUtils.drawButtons(g, topButtons, topButtonImages, focusPatch, normalPatch);
                // These are the same icons the header shows beside the counts of items 4 and 5,
                // placed at the right edge at the heights of recruit buttons 1 and 2.
                GraphicsUtils.drawLabel(g, "gui/ui_24.png", GameConfig.screenWidth, topButtons[1].centerY(), 40);
                GraphicsUtils.drawLabel(g, "gui/ui_25.png", GameConfig.screenWidth, topButtons[2].centerY(), 40);
                break;
            // Result buttons 0 and 2 sit under the two cards and are drawn only when that slot
            // holds a hero with a positive id; buttons 1 and 3 always draw.
            case 2:
                // 招募结果: 4个按钮
                if (roles[0].getId() > 0)
                    GraphicsUtils.drawButton(g, roleButtons[0], roleButtonImages[0], focusPatch, normalPatch);
                GraphicsUtils.drawButton(g, roleButtons[1], roleButtonImages[1], focusPatch, normalPatch);
                if (roles[1].getId() > 0)
                    GraphicsUtils.drawButton(g, roleButtons[2], roleButtonImages[2], focusPatch, normalPatch);
                GraphicsUtils.drawButton(g, roleButtons[3], roleButtonImages[3], focusPatch, normalPatch);
                break;
        }
    }

    /** 查找悬停按钮状态 */
    private void updateHover() {
        // Confirm wins if both buttons report hover; 0 means neither.
        if (confirmButton.isHovered()) pressedState = 1;
        else if (cancelButton.isHovered()) pressedState = 2;
        else pressedState = 0;
    }

    /** 构建英雄池索引 */
    private byte[] buildRoleIndexes() {
        // The pool starts with ids 1 to 5. For each stage row, it then adds the boss ids of the
        // leading entries whose stage state is non-zero, stopping at the first zero. A row with
        // states 2, 1, 0, 3 adds only its first two bosses.
        Vector baseList = new Vector();
        for (byte i = 1; i <= 5; i = (byte) (i + 1))
            baseList.addElement(new Byte(i));
        for (int i = 0; i < GameProgress.getStageStateRowCount(); i++) {
            for (int j = 0; j < GameProgress.getStageStateRowLength(i) && GameProgress.getStageState(i, j) != 0; j++)
                baseList.addElement(GameTables.stageBossIds[i][j]);
        }
        byte[] ids = new byte[baseList.size()];
        for (int i = 0; i < baseList.size(); i++)
            ids[i] = ((Byte) baseList.elementAt(i)).byteValue();
        baseList.removeAllElements();
        // The two ids are drawn independently, so they can be equal; initRoles handles that case.
        return new byte[]{GraphicsUtils.randomByte(ids), GraphicsUtils.randomByte(ids)};
    }

    // ═══════════════════════════════════════════════════
    //  初始化
    // ═══════════════════════════════════════════════════

    public void init() {
        title = new TextPanel("title/biaoti_10.png");
        levelText = NumberPainter.create((byte) 0);
        attackText = NumberPainter.create((byte) 1);
        defenseText = NumberPainter.create((byte) 2);
        speedText = NumberPainter.create((byte) 3);
        hpText = NumberPainter.create((byte) 4);
        critText = NumberPainter.create((byte) 5);
        panel = NinePatchPanel.create(821, 123, 391, 286, (byte) 4);

        ResourceCache.enqueue("gui/an_0.png");
        ResourceCache.enqueue("gui/ui_24.png");
        ResourceCache.enqueue("font/zi_0.png");
        ResourceCache.enqueue("font/zi_56.png");
        ResourceCache.enqueue("gui/ui_27.png");

        // The dialog must exist before createButtons, which takes the confirm, cancel and
        // single-button areas from it.
        dialog = new PopupDialog();
        focusPatch = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
        normalPatch = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
        // Buttons must exist before setState adds them as touch clips.
        createButtons();
        // Reopens on the result panel when the static roles from an earlier visit still hold a
        // hero with a positive id.
        if (hasRoles()) setState((byte) 2);
        else setState((byte) 0);
        // 首次进入时启动引导
        if (GameProgress.getTutorialFlag(3) == 0) {
            // Phase 1 lets update move the hand to recruit button 1 once guide 6 ends.
            phase = 1;
            canvas.tutorialDialog.show(6);
        }
    }

    // ═══════════════════════════════════════════════════
    //  状态切换
    // ═══════════════════════════════════════════════════

    public void setState(byte newState) {
        // This switch runs on the old state, before the assignment below. Each state's buttons go
        // to canvas.removeTouchClip(s) when it is left and to canvas.addTouchClip(s) when it is entered,
        // so any new state needs both sides.
        switch (state) {
            case 0:
                canvas.removeTouchClips(topButtons);
                break;
            case 1: // 确认/取消弹窗
            case 3:
            case 5:
            case 6:
                dialog.reset();
                canvas.removeTouchClip(confirmButton);
                canvas.removeTouchClip(cancelButton);
                break;
            case 7:
            case 8:
                dialog.reset();
                canvas.removeTouchClip(fuseButton);
                break;
            case 2: // 4按钮面板
                canvas.removeTouchClips(roleButtons);
                break;
        }
        state = newState;
        switch (newState) {
            case 0:
                // Before tutorial flag 3 is set, only recruit button 1 is touchable, so the guide
                // leads straight to the free first roll.
                if (GameProgress.getTutorialFlag(3) != 0)
                    canvas.addTouchClips(topButtons);
                else canvas.addTouchClip(topButtons[1]);
                break;
            case 1:
                dialog.showTimed("猴儿酒刷新?", (byte) 2, (byte) 1);
                canvas.addTouchClip(confirmButton);
                canvas.addTouchClip(cancelButton);
                break;
            case 3:
                dialog.showTimed("琼浆刷新?", (byte) 2, (byte) 3);
                canvas.addTouchClip(confirmButton);
                canvas.addTouchClip(cancelButton);
                break;
            case 5:
                dialog.showTimed("招募?", (byte) 2, (byte) 5);
                canvas.addTouchClip(confirmButton);
                canvas.addTouchClip(cancelButton);
                break;
            case 2:
                // 英雄头像
                roleViews = new SpriteActor[roles.length];
                // Portraits are rebuilt from the current roles on every entry to state 2, using
                // the hero id in the sprite path.
                for (int i = 0; i < roleViews.length; i++)
                    if (roles[i].getId() > 0)
                        roleViews[i] = new SpriteActor("iconic/pj" + roles[i].getId() + ".role", 11);
                // During the guide only the first result button gets addTouchClip, and guide 11
                // starts.
                if (phase == 2) {
                    canvas.addTouchClip(roleButtons[0]);
                    canvas.tutorialDialog.show(11);
                    phase = 3;
                } else canvas.addTouchClips(roleButtons);
                break;
            case 6:
                // Leaving state 6 removes its buttons with states 1, 3 and 5; the listeners
                // close the dialog.
                dialog.showTimed("所需物品不足,是否前往商城购买?", (byte) 2, (byte) 5);
                canvas.addTouchClip(confirmButton);
                canvas.addTouchClip(cancelButton);
                break;
            case 7:
                // This prompt passes 1 and adds only fuseButton, whereas the prompts passing 2 add
                // the confirm and cancel pair.
                dialog.showTimed("武将营已满,需要您去武将营进行融合。", (byte) 1, (byte) 7);
                canvas.addTouchClip(fuseButton);
                break;
            case 8:
                dialog.showTimed("已有同名武将，请融合武将。", (byte) 1, (byte) 8);
                canvas.addTouchClip(fuseButton);
                break;
        }
    }

    // ═══════════════════════════════════════════════════
    //  生命周期
    // ═══════════════════════════════════════════════════

    public void onResume() {
    }

    public void release() {
        // Leaving the state takes its buttons off the canvas
        setState((byte) -128);
        title.release();
        title = null;
    }

    public void update() {
        switch (state) {
            case 1:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
                updateHover();
                break;
            case 2:
                // When guide 11 finishes, the hand moves to the first result button; moving to
                // phase 4 makes this happen once.
                if (phase == 3 && !canvas.tutorialDialog.isGuideRunning()) {
                    phase = 4;
                    canvas.teachHand.showAt(roleButtons[0].centerX(), roleButtons[0].centerY());
                }
                break;
        }
        // 引导结束后高亮第二个主界面按钮
        if (phase == 1 && !canvas.tutorialDialog.isGuideRunning()) {
            phase = 2;
            canvas.teachHand.showAt(topButtons[1].centerX(), topButtons[1].centerY());
        }
    }

    /**
     * Key 4 queues canvas state 7, the same target exit uses, but with an empty map instead of
     * null. In state 8, soft keys are ignored.
     */
    public void onSoftKey(int key) {
        switch (state) {
            case 8:
                break;
            default:
                switch (key) {
                    case 4:
                        canvas.setPendingStateAsync((byte) 7, new HashMap());
                        break;
                }
        }
    }

    /**
     * Painted in order: header, then the state's panel or dialog, then the buttons on top.
     */
    public void draw(Graphics g) {
        drawHeader(g);
        switch (state) {
            case 0:
                drawTavernInfo(g); // 右侧面板
                break;
            case 1: // 弹窗
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
                if (dialog.isShown()) dialog.draw(g, pressedState);
                break;
            case 2:
                drawRoles(g);
                break;
        }
        drawButtons(g);
    }

    /**
     * Queues canvas state 7 with no data; the tavern's state and touch clips are left as they are.
     */
    public void exit() {
        canvas.setPendingStateAsync((byte) 7, null);
    }

    // ═══════════════════════════════════════════════════
    //  创建按钮
    // ═══════════════════════════════════════════════════

    void createButtons() {
        // Each top button gets its own TavernActionListener, with its index as the action.
        topButtons = new Button[topButtonRects.length];
        for (int i = 0; i < topButtons.length; i++)
            topButtons[i] = new Button(topButtonRects[i][0], topButtonRects[i][1], topButtonRects[i][2], 80, new TavernActionListener(this, i));
        fuseButton = new Button(dialog.getCenterButton(), new DialogCloseListener(this));
        confirmButton = new Button(dialog.getPairLeftButton(), new TavernConfirmListener(this));
        cancelButton = new Button(dialog.getPairRightButton(), new BackClickListener(this));
        roleButtons = new Button[roleButtonImages.length];
        // Each result button's RecruitAction gets its index, 0 to 3.
        for (int i = 0; i < roleButtons.length; i++)
            roleButtons[i] = new Button(roleButtonRects[i][0], roleButtonRects[i][1], roleButtonRects[i][2], 80, new RecruitAction(this, i));
    }

    /**
     * Returns to the main menu only when hasRoles finds no hero with a positive id.
     */
    public void resetIfEmpty() {
        if (hasRoles()) return;
        setState((byte) 0);
    }

    /**
     * False while roles is null, before any roll. Otherwise, true if any entry has a positive id.
     */
    protected boolean hasRoles() {
        if (roles != null) {
            for (int i = 0; i < roles.length; i++)
                if (roles[i].getId() > 0) return true;
        }
        return false;
    }
}
