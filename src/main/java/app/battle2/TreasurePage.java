/*
 * Runs a coin-spending treasure search screen as a small state machine held in state. Listeners
 * and methods queue the next state in lastState through setLastState, and update applies it
 * through changeState, which swaps the touch buttons registered on the canvas. A search checks
 * coins, picks a random treasure and plays a spinning animation over 60 updates. It then stores
 * the treasure or, if it is already owned, offers to fuse it for a tenth of its stats. paint draws
 * the screen and any dialog for the current state, and tier cycles the price and pool over three
 * searches.
 */
package app.battle2;

import android.graphics.NinePatch;
import android.graphics.Paint;

import com.luckybird.mmmjxy.R;

import app.draw.Graphics;

import iptv.core.GameDataCache;
import iptv.core.GameProgress;
import iptv.core.Item;
import iptv.debug.DebugLog;
import iptv.geom.Button;
import iptv.geom.EffectLayer;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.graphics.ToastHelper;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.ui.NinePatchPanel;
import iptv.ui.NumberLabel;
import iptv.ui.NumberPainter;
import iptv.ui.PopupDialog;
import iptv.ui.TextPanel;

import java.util.HashMap;

import operator.CarrierDetector;

public class TreasurePage {




    /**
     * Images for the three tab buttons, in the same order as the index each TabClickListener gets;
     * the array's length sets how many tabs createButtons builds.
     */
    private String[] tabImages =
            {
                    "font/zi_46.png",
                    "font/zi_44.png",
                    "font/zi_0.png",
            };

    /**
     * Icons drawn in the cost panel, indexed by tier 0 to 2.
     */
    private String[] iconPaths =
            {
                    "font/zi_53.png",
                    "font/zi_54.png",
                    "font/zi_55.png",
            };
    /**
     * Field initializers run in order, so this captures tabImages[0] after the array is built;
     * entering state 0 writes it back.
     */
    private String defaultTabImage = tabImages[0];
    private NinePatch patchLarge;
    private NinePatch patchSmall;
    private TextPanel title;
    private NinePatchPanel infoPanel;
    /**
     * The listeners in this package reach this directly to reset it on release.
     */
    PopupDialog dialog;
    /**
     * Which dialog button is hovered: 1 for primary, 2 for secondary, 0 for neither. It is set on
     * each update in dialog states and passed to dialog.draw.
     */
    private byte buttonState;
    private Button[] tabButtons;
    private Button confirmButton;
    private Button primaryButton;
    private Button secondaryButton;
    private NumberLabel counterPanel;
    private NumberPainter costPanel;
    /**
     * The treasure last drawn by openTreasure; states 1, 2 and 4 and the claim and fusion steps
     * read it, so they need a search to have run first.
     */
    private Item selectedTreasure;
    /**
     * Set on entering state 1 from the selected treasure's id, for example buff/fa7.png for id 7,
     * and drawn at the wheel center in states 1 and 2.
     */
    String buffImagePath;
    private String rewardText;

    private SpriteActor coinRole;
    private EffectLayer overlay;
    /**
     * Starts at Byte.MIN_VALUE, which matches no case in changeState, so the first change removes
     * no buttons; dispose returns the page to this value.
     */
    byte state = (byte) -128;
    public MainCanvas canvas;
    /**
     * Animation counter for state 1; it is reset to 0 on entering states 1 and 2 and raised by 2
     * per update.
     */
    int tick;

    public TreasurePage(MainCanvas canvas, HashMap contextData) {
        this.canvas = canvas;
        loadAssets();
        init();

        // The flag is set before the tutorial shows, so later visits skip it while the flag stays
        // 1.
        if (GameProgress.getTutorialFlag(4) == 0) {
            GameProgress.setTutorialFlag(4, 1);
            canvas.tutorialDialog.show(7);
        }
    }
    /**
     * Search tier 0 to 2. It picks the cost, the icon and the item pool, and counterPanel draws
     * its value plus one.
     */
    private byte tier = (byte) 0;

    private final int[] costs = new int[]{2105000, 2105000, 2106000};

    private void drawRewardText(Graphics g) {
        GraphicsUtils.drawOutlinedText(g, "触发支线任务，", 400, 250, -1, 40, false, 0);
        GraphicsUtils.drawOutlinedText(g, "寻宝", 680, 250, -65536, 40, true, -1);
        GraphicsUtils.drawOutlinedText(g, "使用铜钱进行一次寻宝。", 400, 300, -1, 40, false, 0);
        GraphicsUtils.drawOutlinedText(g, "完成此任务奖励：", 400, 350, -16711681, 40, false, 0);
        GraphicsUtils.drawOutlinedText(g, "铜钱 *500", 400, 400, -16711681, 40, false, 0);
    }

    /**
     * Draws the two info boxes. The upper one names and describes the selected treasure only in
     * states 2 and 4, when selectedTreasure is set; the lower one shows a string resource.
     */
    private void drawInfoPanels(Graphics g) {
        infoPanel.drawSized(g, 715, 114, 500, 248);
        infoPanel.drawSized(g, 715, 376, 500, 248);
        GraphicsUtils.drawLabel(g, "font/zi_47.png", 712, 114, 20);


        switch (state) {
            case 2:
            case 4:
                GraphicsUtils.drawColoredText(g, selectedTreasure.getName(), 886, 110, -1, 20);
                // The text joins getIconPath, getDescription and the rewardText stat list built by
                // buildRewardText.
                GraphicsUtils.drawWrappedOutlinedText(g, selectedTreasure.getIconPath() + selectedTreasure.getDescription() + rewardText, 736, 164, 460, 36, -1, 24, false, 0);

                break;
            default:
                break;
        }

        GraphicsUtils.drawLabel(g, "font/zi_48.png", 712, 376, 20);
        GraphicsUtils.drawWrappedOutlinedText(g, CarrierDetector.getResourceString(R.string.寻宝说明), 736, 426, 460, 44, -1, 36, false, 0);
    }

    /**
     * The price row is drawn in state 0 and states 2 to 5, and is hidden during the animation and
     * the state 6 and 7 dialogs.
     */
    private void drawCostPanel(Graphics g) {
        GraphicsUtils.drawLabel(g, "gui/ui_55.png", 350, 369, 96);
        switch (state) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
                GraphicsUtils.drawLabel(g, "font/zi_52.png", 234, 610, 96);
                GraphicsUtils.drawLabel(g, this.iconPaths[this.tier], 193, 610, 96);
                GraphicsUtils.drawLabel(g, "gui/ui_54.png", 359, 610, 96);
                this.costPanel.drawDigits(g, 386, 610, currentCost(), 36);
                break;
        }
    }

    /**
     * Tabs are drawn only in states 0 and 2, the same states in which changeState registers
     * tabButtons for touch.
     */
    private void drawTabs(Graphics g) {
        switch (state) {
            case 0:
            case 2:
                GraphicsUtils.drawButtons(g, tabButtons, tabImages, patchLarge, patchSmall);
                break;
        }
    }

    private void createButtons() {
        tabButtons = new Button[tabImages.length];
        for (int i = 0; i < tabButtons.length; i++) {
            // Tabs sit in a row, 356 apart starting at x 216, so indexes 0, 1 and 2 are at 216,
            // 572 and 928.
            tabButtons[i] = new Button(216 + i * 356, 634, 288, 80, new TabClickListener(this, i));
        }
        // The three dialog buttons take their bounds from the dialog layout; changeState adds them
        // to the canvas in the states that show them.
        primaryButton = new Button(dialog.getPairLeftButton(), new TreasureConfirmListener(this));
        secondaryButton = new Button(dialog.getPairRightButton(), new CancelButtonListener(this));
        confirmButton = new Button(dialog.getCenterButton(), new TreasureOkListener(this));
    }

    /**
     * Lists each stat above zero with a trailing space, in the fixed order value, required level,
     * attack, defense, durability; for example, value 25 and attack 3 give 力量+25 机敏+3 followed by
     * a space.
     */
    private void buildRewardText() {
        StringBuffer sb = new StringBuffer();

        if (selectedTreasure.getValue() > 0) {
            sb.append("力量+" + selectedTreasure.getValue() + " ");
        }
        if (selectedTreasure.getRequiredLevel() > 0) {
            sb.append("根骨+" + selectedTreasure.getRequiredLevel() + " ");
        }
        if (selectedTreasure.getAttackBonus() > 0) {
            sb.append("机敏+" + selectedTreasure.getAttackBonus() + " ");
        }
        if (selectedTreasure.getDefenseBonus() > 0) {
            sb.append("道行+" + selectedTreasure.getDefenseBonus() + " ");
        }
        if (selectedTreasure.getDurability() > 0) {
            sb.append("统帅+" + selectedTreasure.getDurability() + " ");
        }

        this.rewardText = sb.toString();
        DebugLog.logMessage("sb=" + rewardText);

    }

    /**
     * Called from paint once the state 1 animation reaches tick 120.
     */
    private void claimNow() {
        claimTreasure();
    }

    // Advances the reveal animation; plays the effect at tick 100 and settles at tick 120.
    private void updateAnimation() {
        // Because tick starts at 0 and rises by 2, it hits exactly 100 after 50 updates; an odd
        // step would skip the sound and the effect.
        if (tick >= 1) {
            if (tick == 100) {
                MainCanvas.getInstance().soundEffects.trigger(6);
                overlay.add(352, 468, (byte) 4, "skill/j8_1.role");
            } else if (tick >= 120) {
                setLastState((byte) 2);
                return;
            }
        }

        // Not reached once tick is 120 or more, so tick stays there until the queued state change.
        tick += 2;
    }

    Paint paint = new Paint();

    /**
     * The state to move to on the next update. Instance initializers run before the constructor
     * body, so the 0 set by loadAssets is not overwritten.
     */
    private byte lastState = (byte) 0;

    /**
     * Only queues the change; the switch and its button swap happen in update, so calls from touch
     * callbacks take effect on the next update.
     */
    public void setLastState(byte newState) {
        this.lastState = newState;
    }

    /**
     * Keeps the remainder modulo 100000, so tiers 0 and 1 cost 2105000 % 100000 = 5000 and tier 2
     * costs 6000. openTreasure charges this before pickTreasureIndex advances tier, so the charge
     * matches the price shown in the state 3 dialog.
     */
    private int currentCost() {
        return this.costs[this.tier] % 100000;
    }

    /**
     * Also advances tier through 0, 1, 2 and back to 0. Tiers 0 and 1 draw an index from 12 up to
     * getTreasureCount(), while tier 2 draws from 0 to 12.
     */
    private int pickTreasureIndex() {
        int index;
        switch (this.tier) {
            case (byte) 0:
            case (byte) 1:
                // The switch reads the tier before it is advanced, so the pool matches the tier
                // that was just charged.
                this.tier = (byte) (this.tier + 1);
                index = GraphicsUtils.randomInt(12, GameProgress.getTreasureCount());
                break;
            case (byte) 2:
                this.tier = (byte) 0;
                index = GraphicsUtils.randomInt(0, 12);
                break;
            default:
                // Any other tier value uses the pool of tiers 0 and 1 and does not advance.
                index = GraphicsUtils.randomInt(12, GameProgress.getTreasureCount());
                break;
        }
        return index;
    }


    /**
     * Primary wins when both buttons report hover.
     */
    private void updateButtonState() {
        if (primaryButton.isHovered()) {
            buttonState = (byte) 1;
        } else if (secondaryButton.isHovered()) {
            buttonState = (byte) 2;
        } else {
            buttonState = (byte) 0;
        }
    }

    /**
     * Builds everything the page draws, plus the dialog buttons, then queues state 0; the dialog
     * must exist before createButtons reads its button bounds.
     */
    public void loadAssets() {

        this.patchLarge = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
        this.patchSmall = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
        this.dialog = new PopupDialog();

        this.coinRole = new SpriteActor("gui/tongqian.role", 10);
        this.counterPanel = NumberLabel.create(610, 130);
        this.costPanel = NumberPainter.create((byte) 0);

        this.infoPanel = NinePatchPanel.createDefault((byte) 4);
        this.title = new TextPanel("title/biaoti_6.png");
        ResourceCache.enqueue("font/zi_47.png");
        ResourceCache.enqueue("font/zi_48.png");
        ResourceCache.enqueue("font/zi_52.png");
        ResourceCache.enqueue("gui/ui_28.png");
        ResourceCache.enqueue("gui/ui_29.png");
        ResourceCache.enqueue("gui/ui_55.png");
        ResourceCache.enqueue("gui/ui_54.png");
        // Enqueues font/zi_53 to zi_55, the same images that iconPaths lists.
        for (int i = 0; i < 3; i++) {
            ResourceCache.enqueue("font/zi_" + (i + 53) + ".png");
        }

        this.createButtons();
        this.overlay = new EffectLayer();
        setLastState((byte) 0);
    }


    public void onAction(int keyCode) {
        switch (keyCode) {
            case 4:
                this.openMainShop();
                break;
        }
    }


    /**
     * Draw order sets the layering: title and panels first, then the wheel, then the price row and
     * dialog, and the effect overlay last, on top.
     */
    public void paint(Graphics g) {
        this.title.draw(g);
        this.drawInfoPanels(g);
        this.drawTabs(g);
        this.coinRole.paintAt(g, 856, 56);
        GraphicsUtils.drawLabel(g, "font/zi_56.png", 935, 64, 96);
        this.costPanel.drawDigits(g, 956, 64, GameProgress.getCoins(), 36);
        // Shows the search number as tier + 1 out of 3.
        this.counterPanel.draw(g, this.tier + 1, 3, 96);

        switch (this.state) {
            case 1:
                // Phase one, tick 0 to 49: ui_28 and ui_29 spin in opposite directions about (352,
                // 468), one full turn per 50 ticks; at tick 25 they sit at -180 and +180 degrees.
                if (this.tick < 50) {
                    g.getCanvas().translate(352, 468);
                    g.getCanvas().rotate(((-this.tick) * 360) / 50.0f);
                    g.getCanvas().drawBitmap(ResourceCache.load("gui/ui_28.png").getBitmap(), -(ResourceCache.getWidth("gui/ui_28.png") / 2), -(ResourceCache.getHeight("gui/ui_28.png") / 2), paint);
                    // Two positive rotations undo the first and then turn the other way; the last
                    // rotate and translate restore the canvas for later drawing.
                    g.getCanvas().rotate((this.tick * 360) / 50.0f);
                    g.getCanvas().rotate((this.tick * 360) / 50.0f);
                    g.getCanvas().drawBitmap(ResourceCache.load("gui/ui_29.png").getBitmap(), -(ResourceCache.getWidth("gui/ui_29.png") / 2), -(ResourceCache.getHeight("gui/ui_29.png") / 2), paint);
                    g.getCanvas().rotate((-this.tick * 360) / 50.0f);
                    g.getCanvas().translate(-352, -468);
                    break;
                } else if (this.tick < 100) {
                    // Phase two, tick 50 to 99: both images fade out while still spinning, with
                    // alpha 255 at tick 50 and 255 - 127 = 128 at tick 75.
                    paint.setAlpha(255 - (((this.tick - 50) * 255) / 50));
                    g.getCanvas().translate(352, 468);
                    g.getCanvas().rotate(((((float) (-this.tick)) - 50.0f) * 360.0f) / 50.0f);
                    g.getCanvas().drawBitmap(ResourceCache.load("gui/ui_28.png").getBitmap(), -(ResourceCache.getWidth("gui/ui_28.png") / 2), -(ResourceCache.getHeight("gui/ui_28.png") / 2), paint);
                    g.getCanvas().rotate(-(((((float) (-this.tick)) - 50.0f) * 360.0f) / 50.0f));
                    g.getCanvas().rotate(-(((((float) (-this.tick)) - 50.0f) * 360.0f) / 50.0f));
                    g.getCanvas().drawBitmap(ResourceCache.load("gui/ui_29.png").getBitmap(), -(ResourceCache.getWidth("gui/ui_29.png") / 2), -(ResourceCache.getHeight("gui/ui_29.png") / 2), paint);
                    g.getCanvas().rotate(((((float) (-this.tick)) - 50.0f) * 360.0f) / 50.0f);
                    g.getCanvas().translate(-352, -468);
                    paint.setAlpha(255);
                    break;
                } else if (this.tick < 120) {
                    // Phase three, tick 100 to 119: the unrotated images and the buff image fade
                    // in with alpha (tick - 100) * 255 / 20, which is 127 at tick 110.
                    paint.setAlpha((((this.tick - 100) * 255) / 20));
                    g.getCanvas().translate(352, 468);
                    g.getCanvas().drawBitmap(ResourceCache.load("gui/ui_28.png").getBitmap(), -(ResourceCache.getWidth("gui/ui_28.png") / 2), -(ResourceCache.getHeight("gui/ui_28.png") / 2), paint);
                    g.getCanvas().drawBitmap(ResourceCache.load("gui/ui_29.png").getBitmap(), -(ResourceCache.getWidth("gui/ui_29.png") / 2), -(ResourceCache.getHeight("gui/ui_29.png") / 2), paint);
                    g.getCanvas().translate(-352, -468);
                    g.getCanvas().translate(352, 468);
                    paint.setAlpha((((this.tick - 100) * 255) / 20));
                    g.getCanvas().drawBitmap(ResourceCache.load(this.buffImagePath).getBitmap(), -(ResourceCache.getWidth(this.buffImagePath) / 2), -(ResourceCache.getHeight(this.buffImagePath) / 2), paint);
                    // Alpha goes back to 255 because the same Paint is reused for every draw.
                    paint.setAlpha(255);
                    g.getCanvas().translate(-352, -468);
                    break;
                } else {
                    // From tick 120 this branch draws nothing and stores the treasure, which
                    // queues state 2, or state 4 if the treasure is already owned.
                    claimNow();
                    break;
                }
            case 2:
                GraphicsUtils.drawLabel(g, "gui/ui_28.png", 352, 468, 96);
                GraphicsUtils.drawLabel(g, "gui/ui_29.png", 352, 468, 96);
                GraphicsUtils.drawLabel(g, this.buffImagePath, 352, 468, 96);
                break;
            default:
                GraphicsUtils.drawLabel(g, "gui/ui_28.png", 352, 468, 96);
                GraphicsUtils.drawLabel(g, "gui/ui_29.png", 352, 468, 96);
                break;
        }


        this.drawCostPanel(g);
        switch (this.state) {
            case 3:
            case 4:
            case 5:
            case 7:
                // The dialog is drawn only while shown, so once a listener resets it, no dialog
                // appears until the state change.
                if (this.dialog.isShown()) {
                    this.dialog.draw(g, this.buttonState);
                    break;
                }
                break;
            case 6:
                if (this.dialog.isShown()) {
                    this.dialog.draw(g, this.buttonState);
                    this.drawRewardText(g);
                    break;
                }
                break;
        }

        // Effects added by updateAnimation at tick 100 are advanced and drawn here on every frame.
        this.overlay.updateAll(g);
    }

    /**
     * Fusion adds one tenth of each stat to the stored row and saves. For example, 25 adds 2, and
     * stats under 10 add nothing.
     */
    protected void showResult() {
        // Row id - 1 holds the treasure; column 0 is the owned flag set in claimTreasure, and
        // columns 1 to 5 hold the five stats.
        GameProgress.addTreasureValue(selectedTreasure.getId() - 1, 1, selectedTreasure.getValue() / 10);
        GameProgress.addTreasureValue(selectedTreasure.getId() - 1, 2, selectedTreasure.getRequiredLevel() / 10);
        GameProgress.addTreasureValue(selectedTreasure.getId() - 1, 3, selectedTreasure.getAttackBonus() / 10);
        GameProgress.addTreasureValue(selectedTreasure.getId() - 1, 4, selectedTreasure.getDefenseBonus() / 10);
        GameProgress.addTreasureValue(selectedTreasure.getId() - 1, 5, selectedTreasure.getDurability() / 10);
        GameProgress.saveState();

        StringBuffer sb = new StringBuffer();

        sb.append("[" + selectedTreasure.getName() + "]融合成功!\n");
        // i counts the listed bonuses so that a break follows every second one. With value 25,
        // required level 30 and attack 5, the text reads 力量+2根骨+3 and then a break, and attack
        // adds nothing since 5 / 10 is 0.
        int i = 0;
        if (selectedTreasure.getValue() / 10 > 0) {
            sb.append("力量+" + selectedTreasure.getValue() / 10);
            i = 1;
        }
        // Inserts a line break after every second bonus that is listed, once: a stat left out
        // after it adds none.
        if (i % 2 == 0 && i != 0 && sb.charAt(sb.length() - 1) != '\n') {
            sb.append("\n");
        }

        if (selectedTreasure.getRequiredLevel() / 10 > 0) {
            sb.append("根骨+" + selectedTreasure.getRequiredLevel() / 10);
            i++;
        }
        if (i % 2 == 0 && i != 0 && sb.charAt(sb.length() - 1) != '\n') {
            sb.append("\n");
        }

        if (selectedTreasure.getAttackBonus() / 10 > 0) {
            sb.append("机敏+" + selectedTreasure.getAttackBonus() / 10);
            i++;
        }
        if (i % 2 == 0 && i != 0 && sb.charAt(sb.length() - 1) != '\n') {
            sb.append("\n");
        }

        if (selectedTreasure.getDefenseBonus() / 10 > 0) {
            sb.append("道行+" + selectedTreasure.getDefenseBonus() / 10);
            i++;
        }
        if (i % 2 == 0 && i != 0 && sb.charAt(sb.length() - 1) != '\n') {
            sb.append("\n");
        }

        if (selectedTreasure.getDurability() / 10 > 0) {
            sb.append("统帅+" + selectedTreasure.getDurability() / 10);
            i++;
        }
        if (i % 2 == 0 && i != 0 && sb.charAt(sb.length() - 1) != '\n') {
            sb.append("\n");
        }

        // The text is set here while state 5 is queued; entering state 5 only reopens the dialog,
        // so this call has to come first.
        dialog.showTimed(sb.toString(), (byte) 1, (byte) 5);
        setLastState((byte) 5);
    }

    /**
     * First removes the touch buttons the old state added, then sets state and adds the buttons
     * and dialog for the new one. As a result, each button is on the canvas only while its state
     * is current.
     */
    public void changeState(byte newState) {
        switch (this.state) {
            case 0:
                this.canvas.removeTouchClips(this.tabButtons);
                break;
            case 2:
                this.canvas.removeTouchClips(this.tabButtons);
                break;
            case 3:
                this.canvas.removeTouchClip(this.primaryButton);
                this.canvas.removeTouchClip(this.secondaryButton);
                break;
            case 4:
                this.canvas.removeTouchClip(this.primaryButton);
                this.canvas.removeTouchClip(this.secondaryButton);
                break;
            case 5:
                this.dialog.reset();
                this.canvas.removeTouchClip(this.confirmButton);
                break;
            case 6:
                this.canvas.removeTouchClip(this.confirmButton);
                break;
            case 7:
                this.canvas.removeTouchClip(this.primaryButton);
                this.canvas.removeTouchClip(this.secondaryButton);
                break;
        }
        this.state = newState;
        switch (newState) {
            case 0:
                // Restores the first tab image captured in defaultTabImage.
                this.tabImages[0] = this.defaultTabImage;
                this.canvas.addTouchClips(this.tabButtons);
                return;
            case 1:
                // Requests the buff image before paint first draws it at tick 100.
                this.buffImagePath = "buff/fa" + selectedTreasure.getId() + ".png";
                ResourceCache.acquire(this.buffImagePath);
                this.tick = 0;
                return;
            case 2:
                this.tick = 0;
                this.canvas.addTouchClips(this.tabButtons);
                return;
            case 3:
                // The prompt shows the current tier's price and search number, for example 5000
                // and search 1 at tier 0.
                this.dialog.showTimed("是否花费" + currentCost() + "金币进行第" + (this.tier + 1) + "次寻宝?", (byte) 2, (byte) 3);
                this.canvas.addTouchClip(this.primaryButton);
                this.canvas.addTouchClip(this.secondaryButton);
                return;
            case 4:
                this.dialog.showTimed("[" + selectedTreasure.getName() + "]" + "已存在,是否进行融合?", (byte) 2, (byte) 4);
                this.canvas.addTouchClip(this.primaryButton);
                this.canvas.addTouchClip(this.secondaryButton);
                return;
            case 5:
                // Reopens the dialog whose text showResult has already set.
                this.dialog.open();
                this.canvas.addTouchClip(this.confirmButton);
                return;
            case 6:
                this.dialog.showTimed("", (byte) 1, (byte) 6);
                this.canvas.addTouchClip(this.confirmButton);
                MissionPanel.addMission((byte) 16);
                return;
            case 7:
                this.dialog.showTimed("您的铜钱不足，是否前往商城购买谜之宝箱?", (byte) 2, (byte) 4);
                this.canvas.addTouchClip(this.primaryButton);
                this.canvas.addTouchClip(this.secondaryButton);
                return;
            default:
                return;
        }
    }

    /**
     * Chooses between a new treasure and a duplicate by column 0 of the treasure's row, where 0
     * means not yet owned.
     */
    protected void claimTreasure() {
        if (GameProgress.getTreasureValue(selectedTreasure.getId() - 1, 0) == 0) {
            GameProgress.setTreasureValue(selectedTreasure.getId() - 1, 0, 1);
            GameProgress.setTreasureValue(selectedTreasure.getId() - 1, 1, selectedTreasure.getValue());
            GameProgress.setTreasureValue(selectedTreasure.getId() - 1, 2, selectedTreasure.getRequiredLevel());
            GameProgress.setTreasureValue(selectedTreasure.getId() - 1, 3, selectedTreasure.getAttackBonus());
            GameProgress.setTreasureValue(selectedTreasure.getId() - 1, 4, selectedTreasure.getDefenseBonus());
            GameProgress.setTreasureValue(selectedTreasure.getId() - 1, 5, selectedTreasure.getDurability());
            ToastHelper.showToast("[" + selectedTreasure.getName() + "]" + "已放入背包。");
            GameProgress.saveState();
            setLastState((byte) 2);
        } else {
            setLastState((byte) 4);
        }
    }

    /**
     * Sends the canvas to state 3 with shopIndex 2; it is used from the not-enough-coins dialog.
     */
    protected void openShop() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("shopIndex", "2");
        this.canvas.setPendingStateAsync((byte) 3, params);
    }

    /**
     * Runs from the confirm button in state 3.
     */
    protected void openTreasure() {
        if (GameProgress.getCoins() >= currentCost()) {
            // Charges, with a negative addGold, the same currentCost that was compared to
            // getCoins.
            GameProgress.addGold(-currentCost());
            GameDataCache.loadTreasures();
            // The treasure list is loaded only long enough to pick one; selectedTreasure still
            // refers to the chosen Item after clearTreasures.
            this.selectedTreasure = (Item) GameDataCache.treasureList.elementAt(pickTreasureIndex());
            GameDataCache.clearTreasures();
            buildRewardText();
            MissionPanel.triggerMissionEvent((byte) 16);
            setLastState((byte) 1);
        } else {
            setLastState((byte) 7);
        }
        // Saves on both paths, also when nothing was spent.
        GameProgress.saveState();
    }

    public void init() {
    }


    public void dispose() {
        // Leaving the state takes its buttons off the canvas
        changeState(Byte.MIN_VALUE);
        this.title.release();
        this.title = null;
    }

    public void update() {
        // Applies a queued state first, so each frame runs the per-state step of the state just
        // entered.
        if (lastState != state) {
            changeState(lastState);
            lastState = state;
        }
        // State 1 advances the animation; the dialog states track hover for the dialog buttons.
        switch (this.state) {
            case 1:
                updateAnimation();
                return;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                updateButtonState();
                return;
            default:
                return;
        }
    }

    /**
     * Used by key code 4 and by the third tab in state 0; switches the canvas to state 7 with no
     * data.
     */
    public void openMainShop() {
        this.canvas.setPendingStateAsync((byte) 7, new HashMap());
    }
}
