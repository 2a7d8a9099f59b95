/*
 * Shows task notices over a centred background image in one of three layouts chosen by show(mode):
 * 1 main task done, 2 main task triggered, 3 side task triggered. The texts list is filled by
 * loadStageInfo, showTowerTask or showTip, and the draw methods read it by index. loadStageInfo
 * and showTowerTask store four entries: name, sub-stage count or sentence, reward description, and
 * the reward part after the full-width colon. showTip stores three: name, tip and reward
 * description. drawMainTaskDone reads index 3, so it needs one of the four-entry loaders. hide
 * clears visibility without touching the texts.
 */
package iptv.ui;

import app.draw.TextFont;
import app.draw.Graphics;
import app.battle2.MissionPanel;
import iptv.core.GameConfig;
import iptv.core.GameTables;
import iptv.core.Task;
import iptv.graphics.GraphicsUtils;

import java.util.ArrayList;

public class TaskPanel {
	private boolean visible;
	private int mode;

	private String[] imagePaths;
	private int stage;
	TextFont mFont;
	private ArrayList<String> texts;

	public TaskPanel() {
		this.visible = false;
		this.mode = 0;
		imagePaths = new String[] { "gui/ui_0.png" };
		stage = 0;
		mFont = TextFont.create(0, 0, 36);
		texts = new ArrayList<String>();
	}

	private void drawMainTaskDone(Graphics graphics) {
		graphics.setFont(TextFont.create(0, 0, 36));
		graphics.setColor(0xffffff);
		// At 36 px per character the four-character label is 144 px wide, so it ends where the
		// task name begins at centre - 30.
		graphics.drawString("主线任务", (GameConfig.screenWidth >> 1) - 144 - 30, 260,
				20);
		graphics.setColor(0xff0000);
		graphics.drawString(texts.get(0), (GameConfig.screenWidth >> 1) - 30,
				260, 20);
		graphics.setColor(0xffffff);
		// Placed after the name assuming 36 px per character; a four-character name puts it at
		// centre - 30 + 144.
		graphics.drawString("完成。", texts.get(0).length() * 36 - 30
				+ (GameConfig.screenWidth >> 1), 260, 20);
		graphics.setColor(0xffffff);
		// Index 3 holds the reward text taken after the colon.
		graphics.drawString("奖励" + texts.get(3), (GameConfig.screenWidth >> 1)
				- 144 - 30, 320, 20);
	}

	/**
	 * 绘制主线任务触发面板
	 * 
	 * @param graphics
	 */
	private void drawTriggerMainTask(Graphics graphics) {
		graphics.setFont(mFont);
		graphics.setColor(0xffffff);
		// The seven-character label is 252 px wide at 36 px each, so starting at centre - 252 + 50
		// it ends exactly where the name is drawn.
		graphics.drawString("触发主线任务，", (GameConfig.screenWidth >> 1) - 252
				+ 50, 260, 20);
		graphics.setColor(0xff0000);
		graphics.drawString(texts.get(0), (GameConfig.screenWidth >> 1) + 50,
				260, 20);
		graphics.setColor(0xffffff);
		// Stages below 13 come from loadStageInfo. Stage 0, the opening (loadStageInfo(-1)), has no
		// sub-stage count, so it takes the one-sub-stage sentence. Stage 13 is the tower task,
		// whose second entry is a ready-made sentence.
		if (stage < 13) { // 正常关卡战斗，考虑单小关战斗说明
			// stageBossIds[stage - 1] lists the sub-stages of the stage. Stage 0 is tested first
			// so that index -1 is never read.
			if (stage == 0 || GameTables.stageBossIds[stage - 1].length == 1) {

				GraphicsUtils.drawWrappedOutlinedText(graphics, "关卡" + texts.get(0)
						+ "武将战斗取得胜利",
						(GameConfig.screenWidth >> 1) - 252 + 50, 300,
						400, 40, 0xffffff, 36, false, 0xffffff);
			} else {
				GraphicsUtils.drawWrappedOutlinedText(graphics, "关卡" + texts.get(0)
						+ "第" + texts.get(1) + "小关武将战斗取得胜利",
						(GameConfig.screenWidth >> 1) - 252 + 50, 300,
						400, 40, 0xffffff, 36, false, 0xffffff);
			}
		} else {
			graphics.drawString(texts.get(1), (GameConfig.screenWidth >> 1)
					- 252 + 50, 300, 20);
		}
		graphics.setColor(0x00ffff);
		// The reward description is drawn in cyan below the task sentence.
		graphics.drawString(texts.get(2), (GameConfig.screenWidth >> 1) - 252
				+ 50, 400, 20);
	}

	private void drawSubTask(Graphics graphics) {
		graphics.setFont(TextFont.create(0, 0, 36));
		graphics.setColor(0xffffff);
		// Same 252 px label offset as the main-task layout, moved 10 px instead of 50.
		graphics.drawString("触发支线任务，", (GameConfig.screenWidth >> 1) - 252
				+ 10, 260, 20);
		graphics.setColor(0xff0000);
		graphics.drawString(texts.get(0), (GameConfig.screenWidth >> 1) + 10,
				260, 20);
		graphics.setColor(0xffffff);
		graphics.drawString(texts.get(1), (GameConfig.screenWidth >> 1) - 252
				+ 10, 300, 20);
		// The tip in texts[2] is wrapped inside a 520 px width.
		GraphicsUtils.drawWrappedOutlinedText(graphics, texts.get(2),
				(GameConfig.screenWidth >> 1) - 252 + 10, 400, 520, 40,
				0x00ffff, 36, false, 0xffffff);
	}

	/**
	 * Fixed at stage 13 so drawTriggerMainTask takes the plain-text branch instead of indexing
	 * stageBossIds.
	 */
	public void showTowerTask() {
		if (texts != null) {
			texts.clear();
		}
		stage = 13;
		Task task = MissionPanel.findMission((byte) 0);

		texts.add(task.getName());
		texts.add("打过通天塔第100层");
		texts.add(task.getRewardDescription());
		// Takes the text after the first full-width colon, so the reward description must contain
		// one.
		texts.add(task.getRewardDescription().split("：")[1]);
	}

	/**
	 * 展示不同id的任务
	 */
	public void showTip(byte id) {
		if (texts != null) {
			texts.clear();
		}
		Task task = MissionPanel.findMission(id);
		texts.add(task.getName());
		// Any id without a case gets an empty tip line.
		String tip = "";
		switch (id) {
		case 13:
			tip = "使用铜钱为任意兵种增加1000经验。";
			break;
		case 15:
			tip = "开启一次迷之宝箱。";
			break;
		case 17:
			tip = "在战斗中使用一次雷电技能。";
			break;
		case 18:
			tip = "在酒馆宴请一次武将。";
			break;
		case 19:
			tip = "给任意一个武将食用蟠桃。";
			break;
		case 20:
			tip = "在武将营里为任意武将洗属性。";
			break;
		default:
			break;
		}
		texts.add(tip);
		texts.add(task.getRewardDescription());
	}

	/**
	 * 加载关卡的主线/支线任务
	 */
	public void loadStageInfo(int stagePos) {
		// stagePos -1 gives stage 0, the opening. stagePos 4 gives stage 5, mission id 5 and a
		// count from stageBossIds[4].
		stage = stagePos + 1;
		byte missionId = (byte) stage;
		if (texts != null) {
			texts.clear();
		}
		// If no mission exists for the id, texts stays empty after the clear.
		if (MissionPanel.hasMission(missionId)) {// 关卡
			Task task = MissionPanel.findMission(missionId);
			texts.add(task.getName());
			if (stage == 0) {// 开场特殊处理
				texts.add("");
			} else {
				texts.add(GameTables.stageBossIds[stage - 1].length
						+ "");
			}
			// 奖励描述
			texts.add(task.getRewardDescription());
			texts.add(task.getRewardDescription().split("：")[1]);
		}
	}

	/**
	 * 绘制不同模式下的面板内容
	 * 
	 * @param graphics
	 */
	public void draw(Graphics graphics) {
		// The background is drawn for any mode while visible, so an unknown mode shows the
		// background alone.
		if (isVisible()) {
			drawBackground(graphics);
			switch (mode) {
			// 关卡主线任务完成
			case 1:
				drawMainTaskDone(graphics);
				break;
			// 触发新的主线任务
			case 2:
				drawTriggerMainTask(graphics);
				break;
			// 触发支线任务
			case 3:
				drawSubTask(graphics);
				break;
			default:
				break;
			}
		}
	}

	public void hide() {
		visible = false;
	}

	public void show(int mode) {
		this.mode = mode;
		visible = true;
	}

	public void drawBackground(Graphics graphics) {
		GraphicsUtils.drawLabel(graphics, imagePaths[0], GameConfig.screenWidth >> 1,
				GameConfig.screenHeight >> 1, 96);
	}

	public boolean isVisible() {
		return visible;
	}
}
