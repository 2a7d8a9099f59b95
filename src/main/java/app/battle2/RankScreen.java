/*
 * Leaderboard screen. Construction builds the widgets and registers the back, previous and next
 * buttons, sends one rank request, and shows tutorial 10 on the first visit. Each frame, draw
 * paints the background, title, back button, rank list, header, arrow and pager. While drawing the
 * list, drawRankList recomputes pageCount from serverClient.ranks and caches myRankText; nextPage
 * depends on the first and drawHeader on the second. The three listeners call back into prevPage,
 * nextPage and the canvas. release unregisters the buttons and frees the widgets.
 */
package app.battle2;

import android.graphics.NinePatch;
import android.util.Log;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.core.GameProgress;
import iptv.debug.DebugLog;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.main.MainCanvas;
import iptv.ui.AnimatedArrow;
import iptv.ui.NumberLabel;
import iptv.ui.TextPanel;

import java.util.HashMap;

public class RankScreen {
    private TextPanel titleBar;
    private AnimatedArrow infoBar;
    private NumberLabel pager;
    private NinePatch focusedPatch;
    private NinePatch plainPatch;
    private Button backButton;
    private Button prevButton;
    private Button nextButton;
    private String myRankText;
    /**
     * 0xFFFFFF, white. It is used for every piece of list and header text.
     */
    public int textColor = 16777215;
    /**
     * Index of the first row shown. It only moves in steps of 8, from 0.
     */
    public int pageOffset = 0;
    /**
     * Stays 0 until a frame draws received data, so nextPage does nothing before then.
     */
    public int pageCount = 0;
    public MainCanvas canvas;

    public RankScreen(MainCanvas canvas, HashMap initParams) {
        this.canvas = canvas;
        this.initWidgets();
        this.onEnter();
        // The rank request is sent once on construction; the list stays empty until
        // serverClient.ranks is filled.
        canvas.serverClient.requestRanks("0", "1", "30");
        Log.e("排行榜", "已发送");
        // The flag is set before the dialog is shown, so tutorial 10 appears only on the first
        // entry.
        if (GameProgress.getTutorialFlag(7) == 0) {
            GameProgress.setTutorialFlag(7, 1);
            canvas.tutorialDialog.show(10);
        }
    }

    final void prevPage() {
        // Steps back one page only when one exists: offset 8 becomes 0, and 0 stays 0.
        if (this.pageOffset >= 8) {
            this.pageOffset -= 8;
        }
    }

    private void drawButtons(Graphics gfx) {
        // Only the back button gets a nine-patch and label here.
        if (this.backButton.isHovered()) {
            GraphicsUtils.drawNinePatch(gfx, this.focusedPatch, this.backButton);
        } else {
            GraphicsUtils.drawNinePatch(gfx, this.plainPatch, this.backButton);
        }
        GraphicsUtils.drawLabel(gfx, "font/zi_0.png", this.backButton.centerX(), this.backButton.centerY(), 96);
    }

    final void nextPage() {
        // pageCount is the last page's index: with 20 ranks it is 2, and offsets 0, 8 and 16 are
        // reachable.
        if (MainCanvas.getInstance().serverClient.ranks != null && this.pageOffset / 8 < this.pageCount) {
            this.pageOffset += 8;
        }
    }

    // Long names keep only their first and last three characters.
    public String maskName(String playerName) {
        // A 10-character name "abcdefghij" becomes "abc****hij". Names of 9 characters or fewer
        // pass through unchanged.
        if (playerName.length() >= 10) {
            String masked = playerName.substring(0, 3);
            masked = masked + "****";
            playerName = masked + playerName.substring(playerName.length() - 3);
        }
        return playerName;
    }

    public void initWidgets() {
        this.titleBar = new TextPanel("title/biaoti_15.png");
        this.infoBar = AnimatedArrow.create(210, 646, 500, 646);
        this.infoBar.setShifted(true, true);
        this.pager = NumberLabel.create(400, 680);
        ResourceCache.enqueue("font/zi_0.png");
        this.focusedPatch = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
        this.plainPatch = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
        this.backButton = new Button(976, 635, 212, 80, new RankBackListener(this));
        this.prevButton = new Button(190, 638, 149, 81, new RankPrevListener(this));
        this.nextButton = new Button(452, 638, 149, 81, new RankNextListener(this));
        this.canvas.addTouchClip(this.backButton);
        this.canvas.addTouchClip(this.prevButton);
        this.canvas.addTouchClip(this.nextButton);
    }

    public void onKey(int keyCode) {
        switch (keyCode) {
            case 4:
            case 7:
                // Keys 4 and 7 leave for state 7 just as the back button does, but pass an empty
                // map.
                this.canvas.setPendingStateAsync((byte) 7, new HashMap());
                break;
        }
    }

    public void draw(Graphics gfx) {
        // 0xFF000000, opaque black.
        GraphicsUtils.fillBackground(gfx, -16777216);
        this.titleBar.draw(gfx);
        this.drawButtons(gfx);
        this.drawContent(gfx);
        this.infoBar.draw(gfx);
        // The pager shows the page as 1-based and pageCount + 1 as the total: one page before
        // data arrives and for an empty list.
        this.pager.draw(gfx, (this.pageOffset / 8) + 1, this.pageCount + 1, 96);
    }

    public void onEnter() {
    }

    public void drawContent(Graphics gfx) {
        drawRankList(gfx);
        // The list runs before the header because it builds the myRankText that drawHeader paints.
        drawHeader(gfx);
    }

    /**
     * Afterwards titleBar, infoBar and pager are null, so draw and update must not run again.
     */
    public void release() {
        this.canvas.removeTouchClip(this.backButton);
        this.canvas.removeTouchClip(this.prevButton);
        this.canvas.removeTouchClip(this.nextButton);
        this.titleBar.release();
        this.infoBar.release();
        this.titleBar = null;
        this.infoBar = null;
        this.pager.release();
        this.pager = null;
    }

    public void drawRankList(Graphics gfx) {
        // Column headings are drawn on every frame: rank, username, score.
        GraphicsUtils.drawStyledText(gfx, "排名", 150, 175, 0, 36, this.textColor);
        GraphicsUtils.drawStyledText(gfx, "用户名", 400, 175, 0, 36, this.textColor);
        GraphicsUtils.drawStyledText(gfx, "分数", 900, 175, 0, 36, this.textColor);
        // While the spinner is active, the "downloading" text wins even if ranks already exist.
        if (GameConfig.spinnerActive) {
            GraphicsUtils.drawStyledText(gfx, "数据下载中...", (GameConfig.screenWidth / 2) - 100, 350, 20, 40, this.textColor);
            Log.e("排行榜", "数据下载中");
        } else if (MainCanvas.getInstance().serverClient.ranks == null) {
            GraphicsUtils.drawStyledText(gfx, "暂无排行", (GameConfig.screenWidth / 2) - 100, 350, 20, 40, this.textColor);
        } else {
            // The summary line is built once and cached; later changes to myRank or myScore are
            // not picked up. A value of "0" means no rank or score.
            if (this.myRankText == null) {
                this.myRankText = "我的排名:  ";
                if (this.canvas.serverClient.myRank.equalsIgnoreCase("0")) {
                    this.myRankText += "暂无排名";
                } else {
                    this.myRankText += this.canvas.serverClient.myRank;
                }
                this.myRankText += "   分数: ";
                if (this.canvas.serverClient.myScore.equalsIgnoreCase("0")) {
                    this.myRankText += "暂无得分";
                } else {
                    this.myRankText += this.canvas.serverClient.myScore;
                }
                DebugLog.logMessage(this.myRankText);
            }
            // An empty list is one page (pageCount 0) and draws no rows.
            if (MainCanvas.getInstance().serverClient.ranks == null || MainCanvas.getInstance().serverClient.ranks.length == 0) {
                this.pageCount = 0;
                return;
            }
            // The last page's index: 20 ranks give 2, 8 ranks 0.
            this.pageCount = (MainCanvas.getInstance().serverClient.ranks.length - 1) / 8;
            int i = 0;
            while (i < 8) {
                // Rows past index 29 are never drawn. At offset 24, rows 24 to 29 are drawn and i
                // = 6 and 7 are skipped.
                if (this.pageOffset + i < 30) {
                    // Stops at the end of the data: with 20 ranks at offset 16, rows 16 to 19 are
                    // drawn, then it returns.
                    if (this.pageOffset + i > MainCanvas.getInstance().serverClient.ranks.length - 1) {
                        return;
                    }
                    gfx.setColor(this.textColor);
                    // Ranks are numbered from 1: at offset 8, row i = 0 shows "9". Each row sits
                    // 45 pixels below the last, starting at y 240.
                    gfx.drawString(Integer.toString((i + 1) + this.pageOffset), 150, (i * 45) + 240, 0);
                    // Column 1 of each rank entry is the name and column 3 is the score.
                    gfx.drawString(maskName(MainCanvas.getInstance().serverClient.ranks[this.pageOffset + i][1]), 400, (i * 45) + 240, 0);
                    gfx.drawString(MainCanvas.getInstance().serverClient.ranks[this.pageOffset + i][3], 900, (i * 45) + 240, 0);
                }
                i++;
            }
        }
    }

    public void update() {
        // Advances the arrow animation once per tick. It draws nothing.
        this.infoBar.animate();
    }

    public void drawHeader(Graphics gfx) {
        // Draws only when the rank list and both of the player's values are present. It then adds
        // the fixed note about single-level best scores at y 595.
        if (MainCanvas.getInstance().serverClient.ranks != null && MainCanvas.getInstance().serverClient.myRank != null && MainCanvas.getInstance().serverClient.myScore != null) {
            GraphicsUtils.drawStyledText(gfx, this.myRankText, 120, 110, 0, 36, this.textColor);
            GraphicsUtils.drawStyledText(gfx, "排行榜的成绩是玩家单关最高得分", 120, 595, 20, 36, this.textColor);
        }
    }
}
