/*
 * Drives the hero upgrade screen as a small state machine: idle selection (0), yes/no prompts (1,
 * 3, 5, 6), timed work (2, 4) and a hint popup (7). Touch listeners and the constructor only
 * record a pendingState. update applies that request through changeState, which unregisters the
 * outgoing state's touch areas and registers the incoming state's, and then runs the per-frame
 * logic of the state, such as the exp drain. draw paints the shared panels every frame and then
 * the overlay for the current state. Coin spending, peach use and stat gains go through
 * GameProgress and are saved there.
 */
package app.battle2;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.RectF;

import app.draw.Graphics;
import iptv.core.GameProgress;
import iptv.geom.Button;
import iptv.io.SpriteActor;
import iptv.main.MainCanvas;
import iptv.ui.NinePatchPanel;
import iptv.ui.NumberPainter;
import iptv.ui.PopupDialog;
import iptv.ui.ProgressBar;
import iptv.ui.TextPanel;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.graphics.ToastHelper;

import java.util.HashMap;

public class HeroUpgradeScreen{

    /**
     * One popup serves every prompt and hint state. Listeners call reset on it before they choose
     * the next state.
     */
    PopupDialog dialog;
    /**
     * Highlight drawn over the slot of selectedIndex, in state 0 only.
     */
    private SpriteActor selectionFrame;

    private SpriteActor peachIcon;

    private SpriteActor coinIcon;

    private SpriteActor portrait;

    /**
     * One face sprite per unit, in unit order. The array is sized from GameProgress.countUnits
     * when initialize runs.
     */
    private iptv.io.SpriteActor[] faceSprites;

    /**
     * Touch areas that match faceSprites one to one. Slot i sits in column i % 5 and row i / 5.
     */
    private iptv.geom.Button[] slotButtons;

    private NinePatchPanel infoPanel;

    private ProgressBar expBar;

    /**
     * The five stat rows each have their own digit style, created as styles 1 to 5. countPainter
     * uses style 0.
     */
    private NumberPainter firstRowPainter;

    private NumberPainter secondRowPainter;

    private NumberPainter thirdRowPainter;

    private NumberPainter fourthRowPainter;

    private NumberPainter fifthRowPainter;

    private NumberPainter countPainter;

    private String[] actionLabels;

    private iptv.geom.Button[] actionButtons;
    /**
     * Race icon of the selected hero, scaled to 100 by 90 in selectHero.
     */
    private Bitmap bitmap;

    private iptv.geom.Button confirmButton;

    private iptv.geom.Button cancelButton;

    private iptv.geom.Button peachShopButton;

    private iptv.geom.Button coinShopButton;

    private iptv.geom.Button closeButton;

    private iptv.ui.TextPanel titlePanel;

    /**
     * Background for a hovered action button. normalPatch draws all the others.
     */
    private NinePatch pressedPatch;

    private NinePatch normalPatch;

    private NinePatchPanel[] qualityFrames;

    /**
     * 0 means no button is hovered, 1 confirm and 2 cancel. updateDialogFocus sets it, and
     * dialog.draw reads it.
     */
    private byte dialogFocus;

    /**
     * Index into GameProgress.units of the hero shown in the left panel.
     */
    private byte selectedIndex = 0;

    /**
     * Coins taken by tryUpgradeByCoins for one grant of expReward.
     */
    private final int upgradeCost = 6000;

    private final int expReward = 1000;

    private final int expStep = 30;

    /**
     * -128 matches no case in changeState, so the first transition unregisters nothing. release
     * also returns the screen to this value.
     */
    byte state = -128;

    /**
     * Experience still to hand out while in state 2.
     */
    private int pendingExp = 0;

    /**
     * True only while changeState runs. update and the action, confirm and cancel listeners skip
     * their work while it is set.
     */
    boolean busy = false;

    // x and width of each action button along the bottom row
    private int[][] actionButtonLayout = {new int[]{42, 182}, new int[]{224, 183}, new int[]{407, 233}, new int[]{640, 181}, new int[]{821, 232}, new int[]{1053, 183}};

    /**
     * Requested next state. update switches to it when it differs from state.
     */
    private byte pendingState = 0;

    /**
     * Host canvas for touch areas, effects and switching to other screens through
     * setPendingStateAsync.
     */
    public MainCanvas canvas;

    public HeroUpgradeScreen(MainCanvas mainCanvas, HashMap hashMap) {
        this.canvas = mainCanvas;
        initialize();
        onHide();
        // state stays -128 until the first update calls changeState(0), which registers the idle
        // buttons. initialize must therefore already have built them.
        setPendingState((byte) 0);
        // one-time flag for the first visit of this screen
        if (GameProgress.getTutorialFlag(1) == 0) {
            // Slot 1 is set before tutorialDialog.handle(4) runs, so this branch can run only once per
            // saved game, even if the handler comes back to this screen.
            GameProgress.setTutorialFlag(1, 1);
            mainCanvas.tutorialDialog.show(4);
        }
    }

    /**
     * Maps a unit id to the skill name shown in drawHeroInfo. Ids outside 1 to 27 give an empty
     * string.
     */
    private String skillName(int i) {
        switch (i) {
            case 1:
                return "\u4e09\u6839\u6beb\u6bdb";
            case 2:
                return "\u4e5d\u9f7f\u9489\u8019";
            case 3:
                return "\u5927\u6d6a\u6dd8\u6c99";
            case 4:
                return "\u4e7e\u5764\u5708";
            case 5:
                return "\u54ee\u5929\u72ac";
            case 6:
                return "\u77f3\u7834\u5929\u60ca";
            case 7:
                return "\u5e7d\u51a5\u9b3c\u722a";
            case 8:
                return "\u864e\u5578\u5c71\u6797";
            case 9:
                return "\u591c\u53c9\u63a2\u6d77";
            case 10:
                return "\u884c\u4e91\u5e03\u96e8";
            case 11:
                return "\u8150\u5c38\u6bd2";
            case 12:
                return "\u9ec4\u6cc9\u4e4b\u606f";
            case 13:
                return "\u516d\u9053\u8f6e\u56de";
            case 14:
                return "\u79fb\u5c71\u9547\u6d77";
            case 15:
                return "\u73b2\u73d1\u5854";
            case 16:
                return "\u5929\u7f57\u5730\u7f51";
            case 17:
                return "\u91d1\u5149\u9ec4\u96fe\u9635";
            case 18:
                return "\u7f8a\u8102\u7389\u51c0\u74f6";
            case 19:
                return "\u7d2b\u91d1\u7ea2\u846b\u82a6";
            case 20:
                return "\u4e09\u6627\u771f\u706b";
            case 21:
                return "\u82ad\u8549\u6247";
            case 22:
                return "\u6cd5\u5929\u8c61\u5730";
            case 23:
                return "\u541e\u5929\u566c\u5730";
            case 24:
                return "\u5730\u52a8\u5c71\u6447";
            case 25:
                return "\u98ce\u5377\u6b8b\u4e91";
            case 26:
                return "\u6a2a\u626b\u5929\u4e0b";
            case 27:
                return "\u5929\u5730\u540c\u5bff";
            default:
                return "";
        }
    }

    /**
     * Draws six fixed lines of text over the state 7 dialog. The second call starts at x 680 so
     * that it continues the first line on the same row, y 250. The colours -1, -65536 and
     * -16711681 are opaque white, red and cyan as ARGB ints.
     */
    private void drawMissionHint(Graphics graphics) {
        GraphicsUtils.drawOutlinedText(graphics, "\u89e6\u53d1\u652f\u7ebf\u4efb\u52a1\uff0c", 400, 250, -1, 40, false, 0);
        GraphicsUtils.drawOutlinedText(graphics, "\u6b66\u5c06\u5347\u7ea7", 680, 250, -65536, 40, true, -1);
        GraphicsUtils.drawOutlinedText(graphics, "\u4f7f\u7528\u94dc\u94b1\u4e3a\u4efb\u610f\u4e00\u4e2a\u6b66\u5c06", 400, 300, -1, 40, false, 0);
        GraphicsUtils.drawOutlinedText(graphics, "\u589e\u52a01000\u7ecf\u9a8c\u3002", 400, 350, -1, 40, false, 0);
        GraphicsUtils.drawOutlinedText(graphics, "\u5b8c\u6210\u6b64\u4efb\u52a1\u5956\u52b1\uff1a\u6b65\u5175\u7b49\u7ea7", 400, 400, -16711681, 40, false, 0);
        GraphicsUtils.drawOutlinedText(graphics, "+1\u3001\u9a91\u5175\u7b49\u7ea7+1", 400, 450, -16711681, 40, false, 0);
    }

    /**
     * Releases the old portrait before loading the new one, so only one portrait sprite is held at
     * a time. The portrait path comes from the unit id, so id 12 gives iconic/pj12.role. The race
     * icon is picked with getRace() - 1, so races 1 to 3 map to the three icons; race 2 loads
     * gui/ui_21.png.
     */
    void selectHero(byte index) {
        this.selectedIndex = index;
        if (this.portrait != null) {
            this.portrait.release();
            this.portrait = null;
        }
        this.portrait = new SpriteActor(new StringBuilder("iconic/pj").append(GameProgress.units[index].getId()).append(".role").toString(), 11);
        String[] raceIcons = {"gui/ui_23.png", "gui/ui_21.png", "gui/ui_22.png"};
        this.bitmap = GraphicsUtils.scaleBitmap(GraphicsUtils.loadBitmap(raceIcons[GameProgress.units[index].getRace() - 1]), 100, 90);
    }

    /**
     * Shows the count of item 3 beside the peach icon at the top left and the coin total at the
     * top right.
     */
    private void drawResources(Graphics graphics) {
        this.peachIcon.paintAt(graphics, 116, 68);
        GraphicsUtils.drawLabel(graphics, "font/zi_56.png", 196, 65, 96);
        this.countPainter.drawDigits(graphics, 220, 65, GameProgress.getItemCount(3), 36);
        this.coinIcon.paintAt(graphics, 860, 58);
        this.countPainter.drawDigits(graphics, 910, 60, GameProgress.getCoins(), 36);
    }

    /**
     * Uses the same grid as the slots: column index % 5 in 133 px steps from x 630, and row index
     * / 5 from y 170. For example, index 7 lands at x 896, y 303.
     */
    private void drawSelectionFrame(Graphics graphics) {
        this.selectionFrame.paintAt(graphics, (this.selectedIndex % 5) * 133 + 630, (this.selectedIndex / 5) * 133 + 170);
    }

    /**
     * Paints the left panel for selectedIndex: portrait, race icon, name at x 424, five stars,
     * level, exp text, ten stat values in two columns, the skill name and the exp bar.
     */
    private void drawHeroInfo(Graphics graphics) {
        int starImage;
        this.infoPanel.draw(graphics);
        // If painting the portrait throws, the exception is dropped so that the rest of the panel
        // still draws.
        try {
            this.portrait.paintAt(graphics, 190, 368);
        } catch (Exception e) {
        }
        GraphicsUtils.drawBitmap(graphics, this.bitmap, 0, 100);
        GraphicsUtils.drawColoredText(graphics, GameProgress.units[this.selectedIndex].getName(), 210 * 2 + 4, 130, GameProgress.units[this.selectedIndex].getTitleColor(), 96);
        for (int star = 0; star < 5; star++) {
            StringBuilder append = new StringBuilder("gui/ui_");
            // A star value s lights s + 1 of the five stars. With star 2, three ui_50 images are
            // drawn, followed by two ui_51 images.
            if (star < GameProgress.units[this.selectedIndex].getStar() + 1) {
                starImage = 50;
            } else {
                starImage = 51;
            }
            GraphicsUtils.drawLabel(graphics, append.append(starImage).append(".png").toString(), (star * 50) + 298, 184, 20);
        }
        this.countPainter.drawDigits(graphics, 433, 269, GameProgress.units[this.selectedIndex].getLevel(), 40);
        // Exp is shown as current/needed, for example 450/900.
        GraphicsUtils.drawColoredText(graphics, new StringBuilder().append(GameProgress.units[this.selectedIndex].getExp()).append("/").append(GameProgress.units[this.selectedIndex].getExpNeeded()).toString(), 416, 300, -1, 96);
        GraphicsUtils.drawLabel(graphics, "font/zi_5.png", 433, 269, 36);
        // Draws the ten stat captions zi_17 to zi_26. The first five go down the left column at x
        // 98 and the next five down x 272, 40 px apart starting at y 390.
        for (int label = 0; label < 10; label++) {
            GraphicsUtils.drawCachedImage(graphics, "font/zi_" + (label + 17) + ".png", ((label / 5) * 174) + 98, ((label % 5) * 40) + 390);
        }
        this.firstRowPainter.drawDigits(graphics, 176, 392, GameProgress.units[this.selectedIndex].getBoneWithTreasure(), 20);
        this.firstRowPainter.drawDigits(graphics, 352, 392, GameProgress.units[this.selectedIndex].getMaxDamage(), 20);
        this.secondRowPainter.drawDigits(graphics, 176, 432, GameProgress.units[this.selectedIndex].getStrengthWithTreasure(), 20);
        this.secondRowPainter.drawDigits(graphics, 352, 432, GameProgress.units[this.selectedIndex].getMinDamage(), 20);
        this.thirdRowPainter.drawDigits(graphics, 176, 472, GameProgress.units[this.selectedIndex].getCultivationWithTreasure(), 20);
        this.thirdRowPainter.drawDigits(graphics, 352, 472, GameProgress.units[this.selectedIndex].getCritRate(), 20);
        this.fourthRowPainter.drawDigits(graphics, 176, 512, GameProgress.units[this.selectedIndex].getAgilityWithTreasure(), 20);
        // The last two rows of the right column start at x 434 rather than 352, and the dodge
        // value is followed by the zi_29 label at x 466.
        this.fourthRowPainter.drawDigits(graphics, 434, 512, GameProgress.units[this.selectedIndex].getDodgeRate(), 20);
        GraphicsUtils.drawLabel(graphics, "font/zi_29.png", 466, 508, 20);
        this.fifthRowPainter.drawDigits(graphics, 176, 552, GameProgress.units[this.selectedIndex].getCommandWithTreasure(), 20);
        this.fifthRowPainter.drawDigits(graphics, 434, 552, GameProgress.units[this.selectedIndex].getArmor(), 20);
        GraphicsUtils.drawCachedImage(graphics, "font/zi_41.png", 98, 590);
        GraphicsUtils.drawStyledText(graphics, skillName(GameProgress.units[this.selectedIndex].getId()), 172, 590, 20, 24, -1);
        // Fill is a percentage rounded down by integer division: 450 of 900 gives 50. getExpNeeded
        // must not return 0 here.
        this.expBar.draw(graphics, 172, (GameProgress.units[this.selectedIndex].getExp() * 100) / GameProgress.units[this.selectedIndex].getExpNeeded());
    }

    /**
     * Runs once per update while in state 2. A level gain is found by comparing the level before
     * and after gainExperience, and it plays the level-up effect 60 px below the portrait origin.
     */
    private void tickExp() {
        // hand out the pending experience at most 30 points per frame
        int step = 30;
        // With the 1000 set on entering state 2, the first 33 updates give 30 each and the 34th
        // gives the last 10.
        if (30 >= this.pendingExp) {
            step = this.pendingExp;
            this.pendingExp = 0;
        } else {
            this.pendingExp -= 30;
        }
        int n = GameProgress.units[this.selectedIndex].getLevel();
        GameProgress.units[this.selectedIndex].gainExperience(step);
        if (n < GameProgress.units[this.selectedIndex].getLevel()) {
            this.canvas.effectLayer.add(this.portrait.getOriginX(), this.portrait.getOriginY() + 60, (byte) 4, "skill/level_up.role");
        }
        // The game is saved once, after the whole grant rather than after each step, and then
        // state 0 is queued.
        if (this.pendingExp <= 0) {
            GameProgress.saveState();
            setPendingState((byte) 0);
        }
    }

    /**
     * The frame is chosen by star value, so stars must stay within 0 to 4 to index qualityFrames.
     * Faces are drawn 56 px below the frame position, and only for slots that existed when
     * initialize sized faceSprites.
     */
    private void drawHeroSlots(Graphics graphics) {
        for (int i = 0; i < GameProgress.countUnits(); i++) {
            this.qualityFrames[GameProgress.units[i].getStar()].drawAligned(graphics, (i % 5) * 133 + 630, (i / 5) * 133 + 170, 96);
            if (i < this.faceSprites.length) {
                this.faceSprites[i].paintAt(graphics, (i % 5) * 133 + 630, 226 + ((i / 5) * 133));
            }
        }
    }

    /**
     * State 4 lasts a single update. The return to state 0 is requested first, and the stat raise
     * is applied and saved in the same frame.
     */
    private void finishPeach() {
        setPendingState((byte) 0);
        GameProgress.units[this.selectedIndex].gainOnePeach();
        GameProgress.saveState();
    }

    /**
     * Each label is centred on its button at x plus half the width. For example, button 2 at x 407
     * with width 233 is centred at 523.
     */
    private void drawActionButtons(Graphics graphics) {
        for (int i = 0; i < this.actionLabels.length; i++) {
            if (this.actionButtons[i].isHovered()) {
                this.pressedPatch.draw(graphics.getCanvas(), new RectF(this.actionButtons[i].x, this.actionButtons[i].y, this.actionButtons[i].x + this.actionButtons[i].width, this.actionButtons[i].y + this.actionButtons[i].height));
            } else {
                this.normalPatch.draw(graphics.getCanvas(), new RectF(this.actionButtons[i].x, this.actionButtons[i].y, this.actionButtons[i].x + this.actionButtons[i].width, this.actionButtons[i].y + this.actionButtons[i].height));
            }
            GraphicsUtils.drawLabel(graphics, this.actionLabels[i], (this.actionButtonLayout[i][1] / 2) + this.actionButtonLayout[i][0], 678, 96);
        }
    }

    /**
     * Polled each update in states 1, 3, 5, 6 and 7. If both buttons report hover, confirm wins.
     */
    private void updateDialogFocus() {
        if (this.confirmButton.isHovered()) {
            this.dialogFocus = 1;
        } else if (this.cancelButton.isHovered()) {
            this.dialogFocus = 2;
        } else {
            this.dialogFocus = 0;
        }
    }

    /**
     * actionLabels must be set before the loop below. Its length fixes both actionButtons and how
     * many rows of actionButtonLayout are read, and actionButtonLayout has six rows.
     */
    public void initialize() {
        this.actionLabels = new String[]{"font/zi_40.png", "font/zi_6.png", "font/zi_32.png", "font/zi_33.png", "font/zi_34.png", "font/zi_0.png"};
        // Needs GameProgress.units to be loaded already. It fills portrait and bitmap before the
        // first draw.
        selectHero((byte) 0);
        this.titlePanel = new iptv.ui.TextPanel("title/biaoti_4.png");
        this.infoPanel = NinePatchPanel.create(58, 109, 501, 536, (byte) 4);
        this.qualityFrames = new NinePatchPanel[5];
        for (byte b = 0; b < this.qualityFrames.length; b++) {
            // Frames use panel styles 5 to 9, indexed by star value 0 to 4.
            this.qualityFrames[b] = NinePatchPanel.create(0, 0, 120, 120, (byte) (b + 5));
        }
        this.expBar = ProgressBar.create(330, 342);
        this.countPainter = NumberPainter.create((byte) 0);
        this.firstRowPainter = NumberPainter.create((byte) 1);
        this.secondRowPainter = NumberPainter.create((byte) 2);
        this.thirdRowPainter = NumberPainter.create((byte) 3);
        this.fourthRowPainter = NumberPainter.create((byte) 4);
        this.fifthRowPainter = NumberPainter.create((byte) 5);
        this.pressedPatch = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
        this.normalPatch = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
        // Queues the images that drawHeroInfo draws each frame: stars, labels and the ten stat
        // captions.
        ResourceCache.enqueue("gui/ui_50.png");
        ResourceCache.enqueue("gui/ui_51.png");
        ResourceCache.enqueue("font/zi_5.png");
        ResourceCache.enqueue("font/zi_41.png");
        ResourceCache.enqueue("font/zi_29.png");
        for (int i = 0; i < 10; i++) {
            ResourceCache.enqueue("font/zi_" + (i + 17) + ".png");
        }
        this.dialog = new iptv.ui.PopupDialog();
        this.coinIcon = new SpriteActor("gui/tongqian.role", 10);
        this.selectionFrame = new SpriteActor("role/xuankuang.role", 1);
        this.peachIcon = new SpriteActor("gui/pantao.role", 10);
        this.faceSprites = new iptv.io.SpriteActor[GameProgress.countUnits()];
        this.slotButtons = new iptv.geom.Button[this.faceSprites.length];
        for (byte slot = 0; slot < this.faceSprites.length; slot = (byte) (slot + 1)) {
            this.faceSprites[slot] = new SpriteActor(new StringBuilder("face/pt").append(GameProgress.units[slot].getId()).append(".role").toString(), 12);
            // Touch areas start at x 570, y 110, while draw places frames and faces at x 630. Both
            // step 133 per column and per row.
            this.slotButtons[slot] = new iptv.geom.Button(570 + ((slot % 5) * 133), 110 + ((slot / 5) * 133), 120, 120, new SlotTouchListener(this, slot));
        }
        this.actionButtons = new iptv.geom.Button[this.actionLabels.length];
        for (byte action = 0; action < this.actionButtons.length; action = (byte) (action + 1)) {
            ResourceCache.enqueue(this.actionLabels[action]);
            this.actionButtons[action] = new iptv.geom.Button(this.actionButtonLayout[action][0], 638, this.actionButtonLayout[action][1], 80, new ActionButtonListener(this, action));
            this.peachShopButton = new iptv.geom.Button(this.titlePanel.getTopLeftBounds(), new PeachShopListener(this));
            this.coinShopButton = new iptv.geom.Button(this.titlePanel.getTopRightBounds(), new CoinShopListener(this));
        }
        // The dialog's paired positions serve every yes/no state, and its centre position serves
        // the state 7 close button.
        this.confirmButton = new iptv.geom.Button(this.dialog.getPairLeftButton(), new UpgradeConfirmListener(this));
        this.cancelButton = new iptv.geom.Button(this.dialog.getPairRightButton(), new UpgradeCancelListener(this));
        this.closeButton = new iptv.geom.Button(this.dialog.getCenterButton(), new UpgradeCloseListener(this));
    }

    /**
     * Removes the old state's touch areas before state changes, so each button is registered only
     * while its own state is active. busy is held for the whole method so that taps and updates
     * are ignored meanwhile. A state with no case, such as -128, only removes the old areas.
     */
    public void changeState(byte newState) {
        this.busy = true;
        // unregister the buttons of the state being left
        switch (this.state) {
            case 0:
                this.canvas.removeTouchClip(this.peachShopButton);
                this.canvas.removeTouchClip(this.coinShopButton);
                this.canvas.removeTouchClips(this.actionButtons);
                this.canvas.removeTouchClips(this.slotButtons);
                break;
            case 1:
                this.canvas.removeTouchClip(this.confirmButton);
                this.canvas.removeTouchClip(this.cancelButton);
                break;
            case 2:
                // States 2 and 4 show the shared loading animation. Its frames are loaded on entry
                // and unloaded here on exit.
                MainCanvas.getInstance().loadingAnimation.unloadFrames();
                break;
            case 3:
                this.canvas.removeTouchClip(this.confirmButton);
                this.canvas.removeTouchClip(this.cancelButton);
                break;
            case 4:
                MainCanvas.getInstance().loadingAnimation.unloadFrames();
                break;
            case 5:
                this.canvas.removeTouchClip(this.confirmButton);
                this.canvas.removeTouchClip(this.cancelButton);
                break;
            case 6:
                this.canvas.removeTouchClip(this.confirmButton);
                this.canvas.removeTouchClip(this.cancelButton);
                break;
            case 7:
                this.canvas.removeTouchClip(this.closeButton);
                break;
        }
        this.state = newState;
        switch (newState) {
            case 0:
                this.canvas.addTouchClip(this.peachShopButton);
                this.canvas.addTouchClip(this.coinShopButton);
                this.canvas.addTouchClips(this.actionButtons);
                this.canvas.addTouchClips(this.slotButtons);
                break;
            case 1:
                this.canvas.addTouchClip(this.confirmButton);
                this.canvas.addTouchClip(this.cancelButton);
                // Coin upgrade prompt. Confirming it runs tryUpgradeByCoins.
                this.dialog.showTimed("\u662f\u5426\u6d88\u80176000\u94dc\u94b1\u63d0\u5347\u6b64\u6b66\u5c061000\u7ecf\u9a8c\u503c?", (byte) 2, this.state);
                break;
            case 2:
                MainCanvas.getInstance().loadingAnimation.loadFrames();
                // Seeds the exp drain, which tickExp spends down.
                this.pendingExp = this.expReward;
                break;
            case 3:
                this.canvas.addTouchClip(this.confirmButton);
                this.canvas.addTouchClip(this.cancelButton);
                // The peach prompt appends the peach count read on entry. Confirming it runs
                // useOnePeach.
                this.dialog.showTimed(new StringBuilder("\u5403\u6389\u4e00\u4e2a\u87e0\u6843\u6b64\u6b66\u5c06\u5404\u4e2a\u5c5e\u6027+1,\n\u73b0\u6709\u87e0\u6843").append(GameProgress.getItemCount(3)).append("\u4e2a\u3002").toString(), (byte) 2, this.state);
                break;
            case 4:
                MainCanvas.getInstance().loadingAnimation.loadFrames();
                break;
            case 5:
                this.canvas.addTouchClip(this.confirmButton);
                this.canvas.addTouchClip(this.cancelButton);
                // States 5 and 6 are the coin and peach shortfall prompts. Confirming them opens
                // the shop at shopIndex 2 or 3.
                this.dialog.showTimed("\u60a8\u7684\u91d1\u5e01\u4e0d\u8db3,\u662f\u5426\u524d\u5f80\u5546\u57ce\u8d2d\u4e70?", (byte) 2, this.state);
                break;
            case 6:
                this.canvas.addTouchClip(this.confirmButton);
                this.canvas.addTouchClip(this.cancelButton);
                this.dialog.showTimed("\u60a8\u7684\u87e0\u6843\u4e0d\u8db3,\u662f\u5426\u524d\u5f80\u5546\u57ce\u8d2d\u4e70?", (byte) 2, this.state);
                break;
            case 7:
                // Type 1 dialog with only the centre close button. draw paints the hint text over
                // it, and entering this state also adds mission 14.
                this.dialog.showTimed("", (byte) 1, (byte) 7);
                this.canvas.addTouchClip(this.closeButton);
                MissionPanel.addMission((byte) 14);
                break;
        }
        this.busy = false;
    }

    /**
     * Key 4 goes back to the city, like the back button: this screen is entered from the city or
     * from screens (battle, forge, wash, equip) that can't be rebuilt without their parameters.
     */
    public void handleKey(int i) {
        switch (i) {
            case 4:
                this.canvas.setPendingStateAsync((byte) 7, new HashMap());
                return;
            default:
                return;
        }
    }

    /**
     * Shared panels are painted every frame under the state's overlay, so the slots and hero info
     * stay visible behind dialogs. Prompt states paint nothing extra once the dialog stops
     * reporting that it is shown.
     */
    public void draw(Graphics graphics) {
        this.titlePanel.draw(graphics);
        drawResources(graphics);
        drawHeroInfo(graphics);
        drawHeroSlots(graphics);
        switch (this.state) {
            case 0:
                drawSelectionFrame(graphics);
                drawActionButtons(graphics);
                return;
            case 1:
                if (this.dialog.isShown()) {
                    this.dialog.draw(graphics, this.dialogFocus);
                    return;
                }
                return;
            case 2:
                MainCanvas.getInstance().loadingAnimation.paint(graphics);
                return;
            case 3:
                if (this.dialog.isShown()) {
                    this.dialog.draw(graphics, this.dialogFocus);
                    return;
                }
                return;
            case 4:
                MainCanvas.getInstance().loadingAnimation.paint(graphics);
                return;
            case 5:
                if (this.dialog.isShown()) {
                    this.dialog.draw(graphics, this.dialogFocus);
                    return;
                }
                return;
            case 6:
                if (this.dialog.isShown()) {
                    this.dialog.draw(graphics, this.dialogFocus);
                    return;
                }
                return;
            case 7:
                if (this.dialog.isShown()) {
                    this.dialog.draw(graphics, this.dialogFocus);
                    drawMissionHint(graphics);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void onHide() {
    }

    /**
     * Only records the request, which update applies on its next run when not busy. Touch
     * callbacks can therefore call it without touching the registered buttons mid-dispatch.
     */
    public void setPendingState(byte state) {
        this.pendingState = state;
    }

    public void release() {
        // Leaving the state removes its touch areas (and the busy overlay)
        changeState((byte) -128);
        this.titlePanel.release();
        this.titlePanel = null;
        this.portrait.release();
        this.selectionFrame.release();
        this.peachIcon.release();
        this.coinIcon.release();
        for (int i = 0; i < this.faceSprites.length; i++) {
            this.faceSprites[i].release();
        }
    }

    /**
     * Called every frame. A pending change is applied first, and the new state's per-frame work
     * runs in the same call, so state 4 applies its peach on the very update that enters it.
     */
    public void update() {
        if (!this.busy) {
            if (this.pendingState != this.state) {
                changeState(this.pendingState);
                this.pendingState = this.state;
            }
            switch (this.state) {
                case 1:
                    updateDialogFocus();
                    return;
                case 2:
                    tickExp();
                    return;
                case 3:
                    updateDialogFocus();
                    return;
                case 4:
                    finishPeach();
                    return;
                case 5:
                    updateDialogFocus();
                    return;
                case 6:
                    updateDialogFocus();
                    return;
                case 7:
                    updateDialogFocus();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Switches the canvas to state 7 with no parameters, like key 4 in handleKey.
     */
    public void openShop() {
        this.canvas.setPendingStateAsync((byte) 7, new HashMap());
    }

    /**
     * Spends one peach from field 3, saves, and moves to state 4, which applies the stat raise and
     * saves it. With no peaches it opens the buy-peaches prompt in state 6.
     */
    final void useOnePeach() {
        if (GameProgress.getItemCount(3) >= 1) {
            GameProgress.addItemCount(3, -1);
            mm.activation.AnalyticsHelper.useItemOnce(3);
            setPendingState((byte) 4);
            MissionPanel.triggerMissionEvent((byte) 19);
            ToastHelper.showCenterToast("\u8be5\u6b66\u5c06\u5404\u9879\u5c5e\u6027\u5f97\u5230\u63d0\u5347!");
            GameProgress.saveState();
            return;
        }
        setPendingState((byte) 6);
    }

    /**
     * Checks coins against upgradeCost and deducts them before state 2 starts the exp drain. With
     * exactly 6000 coins the upgrade goes ahead. Otherwise it queues the coin shortfall prompt,
     * state 5.
     */
    final void tryUpgradeByCoins() {
        if (GameProgress.getCoins() >= this.upgradeCost) {
            GameProgress.addGold(-this.upgradeCost);
            MissionPanel.triggerMissionEvent((byte) 14);
            setPendingState((byte) 2);
            return;
        }
        setPendingState((byte) 5);
    }

    /**
     * Passes the selected hero as a decimal string under index, plus save 1, to canvas state 16.
     * openGeneralList and openSkillPage do the same for states 15 and 14.
     */
    final void openGeneralPage() {
        HashMap hashMap = new HashMap();
        hashMap.put("index", new StringBuilder().append(this.selectedIndex).toString());
        hashMap.put("save", "1");
        this.canvas.setPendingStateAsync((byte) 16, hashMap);
    }

    final void openGeneralList() {
        HashMap hashMap = new HashMap();
        hashMap.put("index", new StringBuilder().append(this.selectedIndex).toString());
        hashMap.put("save", "1");
        this.canvas.setPendingStateAsync((byte) 15, hashMap);
    }

    final void openSkillPage() {
        HashMap hashMap = new HashMap();
        hashMap.put("index", new StringBuilder().append(this.selectedIndex).toString());
        hashMap.put("save", "1");
        this.canvas.setPendingStateAsync((byte) 14, hashMap);
    }
}
