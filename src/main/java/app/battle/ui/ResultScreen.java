/*
 * Computes and shows the end-of-battle score and offers to upload it or go back. The constructor
 * works out hero HP, battle strength and stage bonus, stores their sum as the total, and only then
 * calls load to build the UI. Button 0 sets uploading, and update then polls the server client and
 * the global network-error flag until the upload ends. Either outcome requests state 10.
 * ResultButtonListener reads and writes the package-private uploading flag and getTotalScore.
 */
package app.battle.ui;

import android.graphics.NinePatch;

import app.battle.BattleStage;
import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.core.GameProgress;
import iptv.core.GameTables;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ToastHelper;
import iptv.main.MainCanvas;
import iptv.ui.NumberPainter;
import iptv.ui.TextPanel;

public class ResultScreen {

	private TextPanel titleBanner;
	private NumberPainter numberFont;

	private NinePatch patchLarge;
	private NinePatch patchSmall;
	private Button[] buttons;
	private String[] buttonImagePaths = {"font/zi_79.png", "font/zi_76.png"};
	private int[][] buttonRects = {{240, 570, 360, 80}, {840, 570, 200, 80}};

	/**指代主公剩余血量**/
	private int hpScore;
	/**指代战斗力评分**/
	private int battleScore;
	/**指代关卡奖励分**/
	private int stageBonus;
	/**指代总得分**/
	private int totalScore;
	private BattleStage game;
	
	/**
	 * Each score is stored with 5554 added, and its getter subtracts 5554 again, so the getters
	 * return the value that was passed in. For example, setHpScore(300) stores 5854, and
	 * getHpScore returns 300.
	 */
	private void setBattleScore(int score) {
		this.battleScore = score + 5554;
	}

	private void setHpScore(int score) {
		this.hpScore = score + 5554;
	}

	private void setStageBonus(int score) {
		this.stageBonus = score + 5554;
	}

	private int getHpScore() {
		return this.hpScore - 5554;
	}

	private void setTotalScore(int value) {
		this.totalScore = value + 5554;
	}

	private int getBattleScore() {
		return this.battleScore - 5554;
	}

	private int getStageBonus() {
		return this.stageBonus -5554;
	}
	
	final int getTotalScore() {
		return this.totalScore - 5554;
	}
	
	protected void onBack() {
		game.setPendingState((byte) 10);
	}

	public ResultScreen(BattleStage bs){
		this.game = bs;
		setHpScore(bs.battleField.hero.getHp());
		// Battle strength is the sum of the hero's five stats, each including treasure bonuses.
		setBattleScore(bs.battleField.hero.profile.getStrengthWithTreasure() + bs.battleField.hero.profile.getCommandWithTreasure()
					+ bs.battleField.hero.profile.getBoneWithTreasure()
					+ bs.battleField.hero.profile.getAgilityWithTreasure() + bs.battleField.hero.profile.getCultivationWithTreasure());
		// For build 0 to 11, the bonus is 100 times one plus the stage, plus type, plus the
		// lengths of all earlier stageBossIds. For example, build 2 with sequence lengths 5 and
		// 6, stage 3 and type 0 gives (3+1+11+0)*100 = 1500. Higher builds use the tower level
		// instead: (level+3)*1000.
		if (bs.build <= 11)
		{
			int stageNum = 0;
			for (int i=0; i<bs.build; ++i)
				stageNum += GameTables.stageBossIds[i].length;
			setStageBonus(((bs.stage + 1 + stageNum + bs.type) * 100));
		} else
		{
			// For example, tower level 2 gives (2+3)*1000 = 5000.
			setStageBonus(((GameProgress.getTowerLevel() + 3) * 1000));
		}
		// The total is built from the getters, so it adds the plain scores without the stored
		// offset.
		setTotalScore(getHpScore() + getBattleScore() + getStageBonus());
		load();
	}
	
	public void onTick(int tick) {
		
	}

	public void draw(Graphics g) {
		titleBanner.draw(g);
		GraphicsUtils.drawStyledText(g, "武将剩余血量:", 580, 220, 24, 40, -1);
		numberFont.drawNumber(g, 600, 218, getHpScore());
		GraphicsUtils.drawStyledText(g, "武将战斗力评分:", 580, 300, 24, 40, -1);
		numberFont.drawNumber(g, 600, 298, getBattleScore());
		GraphicsUtils.drawStyledText(g, "关卡奖励分:", 580, 380, 24, 40, -1);
		numberFont.drawNumber(g, 600, 378, getStageBonus());
		GraphicsUtils.drawStyledText(g, "总得分:", 580, 470, 24, 40, -1);
		numberFont.drawNumber(g, 600, 468, getTotalScore());		
		drawContent(g);
	}

	
	
	public void load() {
		this.titleBanner = new TextPanel("title/biaoti_19.png");
		this.titleBanner.setBounds(1040, 582);
		this.numberFont = NumberPainter.createDefault();
		this.patchLarge = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
		this.patchSmall = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
		this.buttons = new Button[this.buttonImagePaths.length];
		for (int a = 0; a < this.buttons.length; a++) {
			this.buttons[a] = new Button(this.buttonRects[a][0], this.buttonRects[a][1], this.buttonRects[a][2],
					this.buttonRects[a][3], new ResultButtonListener(this,a));
		}
		// Resets the flag so a fresh screen starts with the buttons shown rather than the loading
		// animation.
		this.uploading = false;
		game.canvas.addTouchClips(this.buttons);
	}

	public void unload() {
		if (this.titleBanner != null) {
			this.titleBanner.release();
			this.titleBanner = null;
		}
		if (numberFont != null) {
			this.numberFont.release();
			this.numberFont = null;
		}
		game.canvas.removeTouchClips(this.buttons);
		this.patchLarge = this.patchSmall = null;
		this.buttonImagePaths = null;
		this.buttons = null;
		this.buttonRects = null;
		this.game = null;
	}

	/**
	 * While an upload is pending, this polls for completion or for a network error. Both paths go
	 * back and clear uploading, and the error path also shows a toast and resets the flag.
	 */
	public void update() {
		if (this.uploading) {
			if (MainCanvas.getInstance().serverClient.uploadFinished) {
				onBack();
				this.uploading = false;
			}
			if (GameConfig.networkError)
			{
				onBack();
				this.uploading = false;
				ToastHelper.showToast("网络异常,上传失败!");
				GameConfig.networkError = false;
			}
		}
	}
	
	/**
	 * Shared with ResultButtonListener, which sets it to start an upload. It is cleared in update.
	 */
	boolean uploading;

	private void drawContent(Graphics g) {
		if (!this.uploading) {
			GraphicsUtils.drawButtons(g, this.buttons, this.buttonImagePaths, this.patchLarge, this.patchSmall);
		} else {
			// During an upload the buttons are not drawn, and the shared loading animation is
			// painted instead.
			MainCanvas.instance.loadingAnimation.paint(g);
		}
	}
}
