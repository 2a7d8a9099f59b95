/*
 * Lets the player spend coins to reroll five bonus attributes of the unit at
 * GameProgress.units[index], with index taken from the params map. A state machine drives it: 0
 * shows wash and exit buttons, 1 asks to confirm the cost, 2 reports too few coins, 3 shows rolled
 * values with keep and discard buttons. setState swaps the registered touch buttons, and the
 * listener classes call back into setState, washAttributes, commitWash and saveAndExit. Coins are
 * taken and progress saved when the roll happens; nothing here gives them back on discard, and
 * only commitWash hands the values to the unit.
 */
package app.battle2;

import android.graphics.NinePatch;

import iptv.core.GameProgress;
import iptv.main.MainCanvas;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;

import java.util.HashMap;

public class WashScreen {

    MainCanvas canvas;
    private byte shopIndex;
    /**
     * Checked and deducted in washAttributes; the confirmation text in setState states the amount
     * in its own string, so both need changing together.
     */
    private final int washCost = 6000;

    /**
     * Rolled values waiting for keep or discard: 0 strength, 1 bone, 2 agility, 3 cultivation, 4
     * command, as commitWash maps them; drawRightPanel shows them in bone, strength, cultivation,
     * agility, command row order.
     */
    private int pendingAttr0;
    private int pendingAttr1;
    private int pendingAttr2;
    private int pendingAttr3;
    private int pendingAttr4;
    /**
     * True until a roll happens; setState(0) sets it again, so a roll can be kept only once and
     * the right panel returns to placeholder images.
     */
    private boolean unwashed;
    private boolean saved;
    /**
     * Current step, 0 to 3, package-visible so the listeners can branch on it; change it only
     * through setState, which also swaps the buttons.
     */
    byte state;

    private iptv.geom.Button exitButton;
    private iptv.geom.Button washButton;
    private iptv.geom.Button confirmButton;

    private iptv.geom.Button okButton;
    private iptv.geom.Button cancelButton;

    /**
     * Dialog button to highlight: 1 ok, 2 cancel, 0 none; refreshed by onTick while a dialog is
     * up.
     */
    private byte selectedMode;

    private iptv.ui.NumberPainter attrRow0;
    private iptv.ui.NumberPainter attrRow1;
    private iptv.ui.NumberPainter attrRow2;
    private iptv.ui.NumberPainter attrRow3;
    private iptv.ui.NumberPainter attrRow4;
    private iptv.ui.NumberPainter attrRow5;

    private iptv.ui.NinePatchPanel panel;
    private iptv.ui.TextPanel titleBanner;
    private iptv.io.SpriteActor coinIcon;
    iptv.ui.PopupDialog dialog;
    private iptv.io.SpriteActor itemIcon;

    private NinePatch buttonPatchLarge;
    private NinePatch buttonPatchSmall;

    public WashScreen(MainCanvas canvas, HashMap params) {
        // Set before initialize(), which needs it to load the unit's icon; a missing or
        // non-numeric "index" makes Byte.parseByte throw NumberFormatException.
        shopIndex = Byte.parseByte((String) params.get("index"));
        this.canvas = canvas;
        initialize();
    }

    private void drawButtonLabels(app.draw.Graphics g) {
        // Only states 0 and 3 have buttons here; in states 1 and 2 draw() shows the dialog
        // instead.
        switch (state) {
            case 0:
                GraphicsUtils.drawButton(g, washButton, "font/zi_32.png", buttonPatchLarge, buttonPatchSmall);
                break;
            case 3:
                GraphicsUtils.drawButton(g, confirmButton, "font/zi_35.png", buttonPatchLarge, buttonPatchSmall);
                break;
        }

        switch (state) {
            case 0:
                GraphicsUtils.drawButton(g, exitButton, "font/zi_0.png", buttonPatchLarge, buttonPatchSmall);
                break;
            // In state 3 the exit button gets a different label. WashExitListener then treats it as a
            // discard that returns to state 0, not an exit.
            case 3:
                GraphicsUtils.drawButton(g, exitButton, "font/zi_96.png", buttonPatchLarge, buttonPatchSmall);
                break;
        }
    }

    private void drawCoinBar(app.draw.Graphics g) {
        titleBanner.draw(g);
        coinIcon.paintAt(g, 856, 58);
        GraphicsUtils.drawLabel(g, "font/zi_56.png", 916, 58, 36);
        attrRow0.drawDigits(g, 962, 58, GameProgress.getCoins(), 36);
    }

    private void drawLeftPanel(app.draw.Graphics g) {
        panel.drawSized(g, 57, 114, 360, 514);
        GraphicsUtils.drawLabel(g, "font/zi_30.png", 54, 112, 20);

        // Five base attributes at y 190 to 350 in two columns, total at x 196 and bonus at x 274;
        // five derived stats follow at y 410 to 570.
        for (int i = 0; i < 5; i++) {
            GraphicsUtils.drawLabel(g, "font/zi_" + (17 + i) + ".png", 113, 190 + i * 40, 20);
            GraphicsUtils.drawLabel(g, "font/zi_27.png", 240, 190 + i * 40, 20);
        }

        for (int i = 0; i < 5; i++) {
            GraphicsUtils.drawLabel(g, "font/zi_" + (22 + i) + ".png", 113, 410 + i * 40, 20);
        }

        attrRow1.drawNumber(g, 196, 190, GameProgress.units[shopIndex].getBoneTotal());
        attrRow1.drawNumber(g, 274, 190, GameProgress.units[shopIndex].getBonusBone());
        attrRow2.drawNumber(g, 196, 230, GameProgress.units[shopIndex].getStrengthTotal());
        attrRow2.drawNumber(g, 274, 230, GameProgress.units[shopIndex].getBonusStrength());
        attrRow3.drawNumber(g, 196, 270, GameProgress.units[shopIndex].getCultivationTotal());
        attrRow3.drawNumber(g, 274, 270, GameProgress.units[shopIndex].getBonusCultivation());
        attrRow4.drawNumber(g, 196, 310, GameProgress.units[shopIndex].getAgilityTotal());
        attrRow4.drawNumber(g, 274, 310, GameProgress.units[shopIndex].getBonusAgility());
        attrRow5.drawNumber(g, 196, 350, GameProgress.units[shopIndex].getCommandTotal());
        attrRow5.drawNumber(g, 274, 350, GameProgress.units[shopIndex].getBonusCommand());
        attrRow1.drawNumber(g, 196, 410, GameProgress.units[shopIndex].getMaxMana());
        attrRow2.drawNumber(g, 196, 450, GameProgress.units[shopIndex].getMaxHealth());
        attrRow3.drawNumber(g, 196, 490, GameProgress.units[shopIndex].getMoveSpeed());
        attrRow4.drawNumber(g, 278, 530, GameProgress.units[shopIndex].getAttackRange());
        GraphicsUtils.drawCachedImage(g, "font/zi_29.png", 310, 530);
        attrRow5.drawNumber(g, 278, 570, GameProgress.units[shopIndex].getDefense());
    }

    private void drawRightPanel(app.draw.Graphics g) {
        panel.drawSized(g, 434, 114, 362, 514);
        GraphicsUtils.drawLabel(g, "font/zi_31.png", 432, 112, 20);

        for (int i = 0; i < 5; i++) {
            GraphicsUtils.drawLabel(g, "font/zi_" + (17 + i) + ".png", 492, 190 + i * 40, 20);
            GraphicsUtils.drawLabel(g, "font/zi_27.png", 619, 190 + i * 40, 20);
            // Before a roll each new-bonus slot shows the image zi_28; after one, the rolled
            // numbers are drawn there instead.
            if (unwashed) {
                GraphicsUtils.drawLabel(g, "font/zi_28.png", 652, 190 + i * 40, 20);
            }
        }

        for (int i = 0; i < 5; i++) {
            GraphicsUtils.drawLabel(g, "font/zi_" + (22 + i) + ".png", 492, 410 + i * 40, 20);
        }

        attrRow1.drawNumber(g, 576, 190, GameProgress.units[shopIndex].getBoneTotal());
        attrRow2.drawNumber(g, 576, 230, GameProgress.units[shopIndex].getStrengthTotal());
        attrRow3.drawNumber(g, 576, 270, GameProgress.units[shopIndex].getCultivationTotal());
        attrRow4.drawNumber(g, 576, 310, GameProgress.units[shopIndex].getAgilityTotal());
        attrRow5.drawNumber(g, 576, 350, GameProgress.units[shopIndex].getCommandTotal());

        if (!unwashed) {
            attrRow1.drawNumber(g, 652, 190, pendingAttr1);
            attrRow2.drawNumber(g, 652, 230, pendingAttr0);
            attrRow3.drawNumber(g, 652, 270, pendingAttr3);
            attrRow4.drawNumber(g, 652, 310, pendingAttr2);
            attrRow5.drawNumber(g, 652, 350, pendingAttr4);
        }

        attrRow1.drawNumber(g, 576, 410, GameProgress.units[shopIndex].getMaxMana());
        attrRow2.drawNumber(g, 576, 450, GameProgress.units[shopIndex].getMaxHealth());
        attrRow3.drawNumber(g, 576, 490, GameProgress.units[shopIndex].getMoveSpeed());
        attrRow4.drawNumber(g, 658, 530, GameProgress.units[shopIndex].getAttackRange());
        GraphicsUtils.drawCachedImage(g, "font/zi_29.png", 690, 530);
        attrRow5.drawNumber(g, 658, 570, GameProgress.units[shopIndex].getDefense());
    }

    private void drawPreview(app.draw.Graphics g) {
        panel.drawSized(g, 808, 114, 412, 514);
        itemIcon.paintAt(g, 1016, 458);
        GraphicsUtils.drawColoredText(g, GameProgress.units[shopIndex].getName(), 1016, 512,
                GameProgress.units[shopIndex].getTitleColor(), 96);

        for (int i = 0; i < 5; i++) {
            // The first star + 1 slots use ui_50 and the rest ui_51, so getStar() of 2 gives three
            // of the first and two of the second.
            GraphicsUtils.drawLabel(g, i < GameProgress.units[shopIndex].getStar() + 1
                            ? "gui/ui_50.png" : "gui/ui_51.png",
                    894 + i * 48, 543, 20);
        }
    }

    private void updateSelectedMode() {
        // okButton wins if both report hovered.
        if (okButton.isHovered()) {
            selectedMode = 1;
        } else if (cancelButton.isHovered()) {
            selectedMode = 2;
        } else {
            selectedMode = 0;
        }
    }

    // Weighted tier roll, then a random value inside that 25-point tier.
    private int rollAttribute() {
        int roll = GraphicsUtils.randomPercent();
        int tier;
        // Percent roll below 70 is tier 0, 70–89 tier 1, 90–96 tier 2, the rest tier 3; a roll of
        // 92 gives tier 2, so 50 plus randomInt(0, 25).
        if (roll < 70) tier = 0;
        else if (roll < 90) tier = 1;
        else if (roll < 97) tier = 2;
        else tier = 3;
        return tier * 25 + GraphicsUtils.randomInt(0, 25);
    }

    public void initialize() {
        // Resets the pending roll and flags; state is set to 0 first so the final setState(0)
        // takes its clearTouchClips branch.
        pendingAttr3 = 0;
        pendingAttr2 = 0;
        pendingAttr1 = 0;
        pendingAttr0 = 0;
        pendingAttr4 = 0;
        unwashed = true;
        saved = false;
        state = 0;

        // Queues the label images the panels and buttons draw; release() frees them.
        for (byte i = 17; i <= 26; i++) {
            ResourceCache.enqueue("font/zi_" + i + ".png");
        }
        ResourceCache.enqueue("font/zi_27.png");
        ResourceCache.enqueue("font/zi_28.png");
        ResourceCache.enqueue("font/zi_29.png");
        ResourceCache.enqueue("font/zi_30.png");
        ResourceCache.enqueue("font/zi_31.png");
        ResourceCache.enqueue("font/zi_56.png");
        ResourceCache.enqueue("gui/ui_50.png");
        ResourceCache.enqueue("gui/ui_51.png");
        ResourceCache.enqueue("font/zi_0.png");
        ResourceCache.enqueue("font/zi_3.png");
        ResourceCache.enqueue("font/zi_32.png");
        ResourceCache.enqueue("font/zi_35.png");

        attrRow0 = iptv.ui.NumberPainter.create((byte) 0);
        attrRow1 = iptv.ui.NumberPainter.create((byte) 1);
        attrRow2 = iptv.ui.NumberPainter.create((byte) 2);
        attrRow3 = iptv.ui.NumberPainter.create((byte) 3);
        attrRow4 = iptv.ui.NumberPainter.create((byte) 4);
        attrRow5 = iptv.ui.NumberPainter.create((byte) 5);
        panel = iptv.ui.NinePatchPanel.createDefault((byte) 4);
        titleBanner = new iptv.ui.TextPanel("title/biaoti_5.png");
        coinIcon = new iptv.io.SpriteActor("gui/tongqian.role", 10);
        dialog = new iptv.ui.PopupDialog();
        itemIcon = new iptv.io.SpriteActor("iconic/pj" + GameProgress.units[shopIndex].getId() + ".role", 11);
        buttonPatchLarge = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
        buttonPatchSmall = GraphicsUtils.loadNinePatch("gui/an_0.9.png");

        confirmButton = new iptv.geom.Button(359, 638, 523, 80, new WashKeepListener(this));
        washButton = new iptv.geom.Button(504, 638, 232, 80, new WashStartListener(this));
        exitButton = new iptv.geom.Button(900, 638, 236, 80, new WashExitListener(this));
        // These two take their areas from the dialog's button pair, so the dialog must be created
        // first.
        okButton = new iptv.geom.Button(dialog.getPairLeftButton(), new WashActionListener(this));
        cancelButton = new iptv.geom.Button(dialog.getPairRightButton(), new WashCancelListener(this));

        setState((byte) 0);
    }

    public void setState(byte newState) {
        // Every previous state from 0 to 3 clears all touch buttons before the new state's buttons
        // are added, so no button from the old step keeps receiving touches.
        switch (state) {
            case 0: canvas.clearTouchClips(); break;
            case 1: canvas.clearTouchClips(); break;
            case 2: canvas.clearTouchClips(); break;
            case 3: canvas.clearTouchClips(); break;
        }

        state = newState;
        switch (newState) {
            case 0:
                // Entering idle forgets any roll that was not kept.
                unwashed = true;
                canvas.addTouchClip(washButton);
                canvas.addTouchClip(exitButton);
                break;
            case 1:
                canvas.addTouchClip(okButton);
                canvas.addTouchClip(cancelButton);
                String msg = "是否消耗6000铜钱洗属性?此武将会增加随机属性值。";
                dialog.showTimed(msg, (byte) 2, (byte) 1);
                // Replaces the dialog lines with the message wrapped at width 520 and size 36
                // before open().
                dialog.setLines(GraphicsUtils.wrapLines(msg, 520, 36));
                dialog.open();
                break;
            case 2:
                canvas.addTouchClip(okButton);
                canvas.addTouchClip(cancelButton);
                dialog.showTimed("您的铜钱不足,是否前往商城购买?", (byte) 2, (byte) 2);
                dialog.open();
                break;
            case 3:
                canvas.addTouchClip(confirmButton);
                canvas.addTouchClip(exitButton);
                break;
        }
    }

    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            // Key code 4 is Android's back key; it leaves the screen the same way the exit button
            // does.
            case 4:
                saveAndExit();
                break;
        }
    }

    public void draw(app.draw.Graphics g) {
        drawCoinBar(g);
        drawLeftPanel(g);
        drawRightPanel(g);
        drawPreview(g);
        // The dialog and the action buttons are never drawn together.
        if (dialog.isShown()) {
            dialog.draw(g, selectedMode);
        }
        else drawButtonLabels(g);
    }

    public void onPause() {
    }

    // Called by MainCanvas on leaving the screen: drops the buttons, the panels and the queued images.
    public void release() {
        canvas.clearTouchClips();
        dialog.release();
        titleBanner.release();
        titleBanner = null;
        coinIcon.release();
        itemIcon.release();
        for (byte i = 17; i <= 32; i++) {
            ResourceCache.release("font/zi_" + i + ".png");
        }
        ResourceCache.release("font/zi_35.png");
        ResourceCache.release("font/zi_56.png");
        ResourceCache.release("gui/ui_50.png");
        ResourceCache.release("gui/ui_51.png");
        ResourceCache.release("font/zi_0.png");
        ResourceCache.release("font/zi_3.png");
    }

    public void onTick() {
        // Hover highlighting is only needed while a dialog is up.
        switch (state) {
            case 1:
                updateSelectedMode();
                break;
            case 2:
                updateSelectedMode();
                break;
        }
    }

    public void saveAndExit() {
        HashMap params = new HashMap();
        // Tells the next state, as "1" or "0", whether any wash was kept.
        params.put("save", saved ? "1" : "0");
        canvas.setPendingStateAsync((byte) 10, params);
    }

    public void washAttributes() {
        // With enough coins, addGold(-6000) is called, five values are rolled, mission event 20
        // fires and progress is saved before state 3 shows them; with fewer than 6000 only the
        // switch to the not-enough-coins dialog happens.
        if (GameProgress.getCoins() >= washCost) {
            GameProgress.addGold(-washCost);
            unwashed = false;
            pendingAttr0 = rollAttribute();
            pendingAttr1 = rollAttribute();
            pendingAttr2 = rollAttribute();
            pendingAttr3 = rollAttribute();
            pendingAttr4 = rollAttribute();
            MissionPanel.triggerMissionEvent((byte) 20);
            GameProgress.saveState();
            setState((byte) 3);
        } else {
            setState((byte) 2);
        }
    }

    public void commitWash() {
        // Applies only when a roll is pending; after passing the values to the unit's bonus
        // setters and saving, setState(0) sets unwashed again, so a second keep does nothing.
        if (!unwashed) {
            GameProgress.units[shopIndex].setBonusStrength(pendingAttr0);
            GameProgress.units[shopIndex].setBonusBone(pendingAttr1);
            GameProgress.units[shopIndex].setBonusAgility(pendingAttr2);
            GameProgress.units[shopIndex].setBonusCultivation(pendingAttr3);
            GameProgress.units[shopIndex].setBonusCommand(pendingAttr4);
            saved = true;
            GameProgress.saveState();
            setState((byte) 0);
        }
    }
}
