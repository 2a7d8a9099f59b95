/*
 * Shows a simple charge screen: a title image, a button graphic with its text at the lower right,
 * and a centered caption. When onAction gets key code 4, it leaves for the previous canvas state.
 * The constructor loads the images before calling onEnter, paint draws from them, and release
 * frees the title, after which paint must not run.
 */
package app.battle2;

import app.draw.Graphics;

import iptv.core.GameConfig;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.main.MainCanvas;
import iptv.ui.TextPanel;

import java.util.HashMap;

public class ChargePage {
    public MainCanvas canvas;
    private TextPanel titleImage = null;

    public ChargePage(MainCanvas canvas, HashMap contextData) {
        this.canvas = canvas;
        loadImages();
        onEnter();
    }

    private void drawFrame(Graphics g) {
        GraphicsUtils.drawLabel(g, "gui/an_0.png", 977, 683, 96);
        GraphicsUtils.drawLabel(g, "font/zi_0.png", 977, 683, 96);
    }

    /**
     * The two enqueued paths are the ones drawFrame draws, so they are requested before the first
     * paint.
     */
    public void loadImages() {
        titleImage = new TextPanel("title/biaoti_7.png");
        ResourceCache.enqueue("gui/an_0.png");
        ResourceCache.enqueue("font/zi_0.png");
    }

    public void onAction(int keyCode) {
        switch (keyCode) {
            case 4:
                openCharge();
                break;
        }
    }

    public void paint(Graphics g) {
        titleImage.draw(g);
        drawFrame(g);
        // Halving the screen width and height with a one-bit right shift gives the center point.
        GraphicsUtils.drawStyledText(g, "充值", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 66, 40, -1);
    }

    public void onEnter() {

    }

    public void release() {
        this.titleImage.release();
        this.titleImage = null;
    }

    public void update() {

    }

    /**
     * Returns to MainCanvas.previousState, the state this page was opened from, with no context
     * data.
     */
    public void openCharge() {
        this.canvas.setPendingStateAsync(MainCanvas.previousState, new HashMap());
    }
}
