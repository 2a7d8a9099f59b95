/*
 * Pause overlay for a battle. load queues the two title images, loads a focused and a plain
 * nine-patch background, and registers one touch button per title with the canvas. draw dims the
 * screen and then paints each button with its title. scroll raises the dim value frame by frame.
 * Input only sets the finished flag, which the owner reads through isFinished. release unregisters
 * the buttons and frees the titles, and it nulls both arrays, so draw must not run after it.
 */
package app.battle2;

import android.graphics.NinePatch;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.main.MainCanvas;

import java.util.HashMap;

/**
 * Menu the back key opens over a battle: button 0 closes it and the battle goes on, button 1 leaves
 * the battle for state 7.
 */
public class BattlePauseMenu {
    private String[] titles;
    /**
     * Set by finish() from either button or from the back keys. Cleared only by load.
     */
    private boolean finished;
    private NinePatch focusedBg;
    MainCanvas canvas;
    private NinePatch plainBg;
    private Button[] buttons;
    private int scrollY;

    public BattlePauseMenu(MainCanvas canvas, HashMap initParams) {
        this.canvas = canvas;
        this.load();
    }

    final void finish() {
        this.finished = true;
    }

    public void load() {
        this.titles = new String[2];
        this.titles[0] = "title/biaoti_12.png";
        this.titles[1] = "title/biaoti_13.png";
        int idx = 0;
        while (idx < this.titles.length) {
            ResourceCache.enqueue(this.titles[idx]);
            idx++;
        }
        // Restarts the dim value at 0 each time the menu is loaded.
        this.scrollY = 0;
        this.focusedBg = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
        this.plainBg = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
        this.buttons = new Button[this.titles.length];
        idx = 0;
        while (idx < this.buttons.length) {
            // The buttons are 300 wide and centred: x = (screenWidth - 300) / 2. Rows are 135
            // apart, so button 0 sits at y 235 and button 1 at y 370. Each listener keeps its
            // index to pick its action.
            this.buttons[idx] = new Button((GameConfig.screenWidth - 300) >> 1, (idx * 135) + 235, 300, 80, new PauseMenuButtonListener(this, (byte) idx));
            idx++;
        }
        // Touches reach the listeners only while the buttons are registered. release removes the
        // same array.
        this.canvas.addTouchClips(this.buttons);
        this.finished = false;
    }

    public void onKey(int keyCode) {
        switch (keyCode) {
            // Key codes 4 and 7 close the menu the way button 0 does, without leaving the battle.
            case 4:
            case 7:
                finish();
                break;
        }
    }

    public void draw(Graphics gfx) {
        GraphicsUtils.fillRectAlpha(gfx, 0, this.scrollY);
        int idx = 0;
        while (idx < this.titles.length) {
            // The button under the pointer gets the focused background.
            if (this.buttons[idx].isHovered()) {
                GraphicsUtils.drawNinePatch(gfx, this.focusedBg, this.buttons[idx]);
            } else {
                GraphicsUtils.drawNinePatch(gfx, this.plainBg, this.buttons[idx]);
            }
            GraphicsUtils.drawLabel(gfx, this.titles[idx], this.buttons[idx].centerX(), this.buttons[idx].centerY(), 96);
            idx++;
        }
    }

    public void release() {
        this.canvas.removeTouchClips(this.buttons);
        int idx = 0;
        while (idx < this.titles.length) {
            ResourceCache.release(this.titles[idx]);
            this.titles[idx] = null;
            this.buttons[idx] = null;
            idx++;
        }
        this.titles = null;
        this.buttons = null;
    }

    public void scroll() {
        // Rises by 10 per call and stops at 160: starting from 0, it takes 16 calls.
        if (this.scrollY < 160) {
            this.scrollY += 10;
        }
    }

    public boolean isFinished() {
        return this.finished;
    }
}
