/*
 * Shows a fixed message panel with three buttons, each handled by a ReportListener given its
 * index. load queues the panel image, loads the nine-patches and registers the buttons with the
 * canvas. unload releases the images, removes the buttons and drops the scene, so draw must not
 * run after it.
 */
package app.battle.ui;

import android.graphics.NinePatch;

import app.draw.Graphics;

import app.battle.BattleStage;

import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;

/**
 * 结果对话框
 */
public class ResultDialog {
    private final String[] buttonImages = new String[]{"font/zi_32.png", "font/zi_77.png", "font/zi_78.png"};  // 按钮图片资源
    /**
     * Each rectangle is x, y, width, height; the first button sits alone on the upper row and the
     * other two share the row below.
     */
    private int[][] buttonRects = new int[][]{{490, 368, 300, 80}, {340, 458, 300, 80}, {640, 458, 300, 80}}; // 按钮尺寸资源
    private NinePatch patchLarge;                           // 按钮九宫格背景
    private NinePatch patchSmall;                           // 按钮九宫格背景
    private Button[] buttons;                               // 游戏按钮
    BattleStage scene;

    public ResultDialog(BattleStage scene) {
        this.scene = scene;
        this.load();
    }

    private void createButtons() {
        buttons = new Button[buttonImages.length];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new Button(buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3], new ReportListener(this, i));
        }
    }

    public void load() {
        // Queued here so it can be drawn; unload releases it together with gui/ui_20.png and the
        // button images.
        ResourceCache.enqueue("gui/ui_0.png");
        patchLarge = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
        patchSmall = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
        createButtons();
        scene.canvas.addTouchClips(buttons);
    }

    public void draw(Graphics g) {
        GraphicsUtils.drawLabel(g, "gui/ui_0.png", 323, 105, 20);
        GraphicsUtils.drawLabel(g, "gui/ui_20.png", 481, 5, 20);
        GraphicsUtils.drawStyledText(g, "太遗憾了！", 408, 203, 20, 40, -1);
        GraphicsUtils.drawStyledText(g, "武将洗属性和佩戴法宝可以", 408, 253, 20, 40, -1);
        GraphicsUtils.drawStyledText(g, "显著提升角色能力！", 408, 303, 20, 40, -1);
        GraphicsUtils.drawButtons(g, buttons, buttonImages, patchLarge, patchSmall);
    }

    public void unload() {
        ResourceCache.release("gui/ui_0.png");
        ResourceCache.release("gui/ui_20.png");
        for (int i = 0; i < buttonImages.length; i++) {
            ResourceCache.release(buttonImages[i]);
        }
        scene.canvas.removeTouchClips(buttons);
        buttons = null;
        patchSmall = null;
        patchLarge = null;
        scene = null;
    }

    public void onShow() {
    }
}
