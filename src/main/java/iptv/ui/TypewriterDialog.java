package iptv.ui;

import java.util.HashMap;

import android.graphics.Paint;

import app.battle2.MissionPanel;
import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.core.GameProgress;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.main.MainCanvas;

/**
 * The tutorial guide (MainCanvas.tutorialDialog): numbered steps, each a few pages shown in a strip at
 * the bottom of the screen, the text typed out one character per frame. A full-screen touch area
 * (DialogTouchHandler) takes every tap while it shows: the first tap shows the whole page, the next
 * one goes on to the next page. Some pages bring up the teaching hand (MainCanvas.teachHand)
 * at what they talk about, or the task panel for a mission.
 * <p>
 * Steps, one numbering: 0 and 1 the city on a new game (before and after the first battle), 2 the
 * first battle, 4 hero upgrade, 6 and 11 the tavern, 7 treasure hunt, 9 missions, 10 leaderboard,
 * 13, 15 and 17-20 the side-mission tips of TaskPanel.showTip. Each screen shows its step once, on
 * its first visit (GameProgress slots).
 */
public class TypewriterDialog {
	/** Taps are ignored while set: the first frames of a page, so one tap cannot skip it unseen. */
	boolean paused;
	/** Set once the last page of the step is done; the dialog then hides. */
	boolean finished = true;
	/** Characters of fullText shown; fullText.length() + 1 means the whole page shows. */
	int visibleChars;
	/**
	 * Empty until the first page shows, so draw's substring stays in range.
	 */
	String fullText = "";
	/** The page being shown, besides its text. */
	Prompt prompt = new Prompt();

	/** Frames a new page ignores taps (about 0.2 s at the 44 ms frame). */
	private static final int PAGE_PAUSE_FRAMES = 5;
	/** The portrait beside the text strip, the one DialogBox draws. */
	private static final String PORTRAIT = "dialog/b_p0.png";

	private boolean showing;
	/**
	 * -1 marks the panel-only steps of showBuild and open, which no finishText case matches.
	 */
	private int step = -1;
	private Page[] pages;
	private int page;
	private int pauseFrames;
	/** Frames drawn, for the blinking mark. */
	private int frames;
	/** Battle parameters that open() holds until its mission panel is dismissed. */
	private HashMap battleParams;
	/** The main mission whose "done" panel showBuild shows, -1 for none. */
	private byte doneMission = -1;
	private final TaskPanel taskPanel = new TaskPanel();
	private final Button touchArea;
	private final Paint stripPaint = new Paint();

	/**
	 * The page being shown, besides its text: the task panel mode for a panel page (0 for a text
	 * page), and where the teaching hand points (-1 for none).
	 */
	static final class Prompt {
		int panelMode;
		int handX = -1;
		int handY;

		/** A panel page has no text to type, so it is complete at once and one tap ends it. */
		boolean isComplete() {
			return panelMode != 0;
		}
	}

	/** One page of a step. */
	private static final class Page {
		final String text;
		final int panelMode;
		final int handX;
		final int handY;

		Page(String text) {
			this(text, 0, -1, 0);
		}

		Page(String text, int panelMode, int handX, int handY) {
			this.text = text;
			this.panelMode = panelMode;
			this.handX = handX;
			this.handY = handY;
		}
	}

	public TypewriterDialog() {
		// Covers the whole 1280x720 game area, so while it is on top no tap reaches the screen
		// below.
		touchArea = new Button(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, new DialogTouchHandler(this));
		stripPaint.setColor(0xff000000);
		// The alpha is set after the colour, because setColor replaces the alpha too.
		stripPaint.setAlpha(128);
	}

	/**
	 * The pages of a step. Hand positions are the buttons the page names: TreasurePage's first tab
	 * (216,634,288,80), RankScreen's next button (452,638,149,81), MissionPanel's list (116,120).
	 */
	private static Page[] script(int step) {
		switch (step) {
		case 0:
			return new Page[] { new Page("主公，欢迎来到主城！城中的建筑可以招募、培养武将，购买道具。"),
					new Page("敌军正在逼近城池，请随我出城迎战！") };
		case 1:
			return new Page[] { new Page("首战告捷！点击主城中的建筑，可以进入各项功能。"),
					new Page("点击出征选择关卡，完成主线任务还可以得到奖励。") };
		case 2:
			return new Page[] { new Page("点击下方的士兵按钮出兵，士兵会自动向敌军进攻。"),
					new Page("击败敌方武将就能取得胜利，武将的技能可以扭转战局。") };
		case 4:
			return new Page[] { new Page("这里可以为武将购买经验、食用蟠桃，提升武将的等级。"),
					new Page("等级越高，武将的属性越强。") };
		case 6:
			return new Page[] { new Page("欢迎来到酒馆！宴请武将就有机会招募到新的武将。"),
					new Page("猴儿酒可以刷新两名武将，琼浆能刷出星级更高的武将。") };
		case 7:
			return new Page[] { new Page("这里可以寻宝，花费铜钱就有机会得到法宝。", 0, 360, 674),
					new Page("得到重复的法宝时，可以把它们融合。") };
		case 9:
			return new Page[] { new Page("这里是任务列表，完成任务可以领取奖励。", 0, 300, 200),
					new Page("主线任务随关卡开启，每日任务每天都会刷新。") };
		case 10:
			return new Page[] { new Page("这里是排行榜，可以看到各位主公的排名。"),
					new Page("点击翻页查看更多的排名。", 0, 526, 678) };
		case 11:
			return new Page[] { new Page("恭喜主公，有武将愿意加入！"),
					new Page("点击武将头像，就可以把他招募到武将营。") };
		case 13:
		case 15:
		case 17:
		case 18:
		case 19:
		case 20:
			return new Page[] { new Page("", 3, -1, 0) };
		default:
			return null;
		}
	}

	/** Shows the city step: 0 on a new game, 1 once the first battle (build 0, stage 0) is won. */
	public void show() {
		// A star count of 0 means the first battle is not won yet.
		show(GameProgress.getStageStar(0, 0, 0) == 0 ? 0 : 1);
	}

	/**
	 * Starts a guide step. Steps 13-20 are side missions: the mission is added before
	 * TaskPanel.showTip reads it, and its GameProgress equip level (0..7) marks the tip shown. An
	 * unknown step shows nothing.
	 */
	public void show(int step) {
		Page[] script = script(step);
		if (script == null) {
			return;
		}
		// Step 13 uses tip slot 0 and step 20 uses slot 7. The mission must exist before showTip
		// reads it.
		if (step >= 13 && step <= 20) {
			MissionPanel.addMission((byte) step);
			GameProgress.setTipFlag(step - 13, 1);
			taskPanel.showTip((byte) step);
		}
		// Clears battle params left by an earlier open(), so this step cannot lead into the
		// pre-battle screen.
		battleParams = null;
		start(step, script);
	}

	/**
	 * The build's main mission is done (the last battle of the build, or build 111, the tower's
	 * last floor): the task panel in its "done" mode. Without the mission the panel has nothing
	 * to draw, and the game goes on to the map at once.
	 */
	public void showBuild(byte build) {
		// Build 3 gives mission 4. Any build above 11, such as 111, gives mission 0.
		byte mission = (byte) (build > 11 ? 0 : build + 1);
		if (!MissionPanel.hasMission(mission)) {
			MainCanvas.getInstance().setPendingStateAsync((byte) 13, null);
			return;
		}
		if (build > 11) {
			taskPanel.showTowerTask();
		} else {
			taskPanel.loadStageInfo(build);
		}
		battleParams = null;
		start(-1, new Page[] { new Page("", 1, -1, 0) });
		// Set after start(), which leaves doneMission untouched. finishText reads it once the
		// panel is dismissed.
		doneMission = mission;
	}

	/**
	 * The general battle on a build's last column: shows its main mission, then, when the panel
	 * is dismissed, goes on to the pre-battle screen (state 11) with params. Without a mission it
	 * goes on at once.
	 */
	public void open(byte build, HashMap params) {
		taskPanel.loadStageInfo(build);
		if (!MissionPanel.hasMission((byte) (build + 1))) {
			MainCanvas.getInstance().setPendingStateAsync((byte) 11, params);
			return;
		}
		start(-1, new Page[] { new Page("", 2, -1, 0) });
		// Set after start(), the same way; the default case of finishText consumes it.
		battleParams = params;
	}

	private void start(int step, Page[] script) {
		// A step shown over another one takes the place of its page, and of its hand.
		if (showing && prompt.handX >= 0) {
			MainCanvas.getInstance().teachHand.hide();
		}
		this.step = step;
		pages = script;
		finished = false;
		showing = true;
		showPage(0);
	}

	private void showPage(int index) {
		page = index;
		Page p = pages[index];
		fullText = p.text;
		visibleChars = 0;
		paused = true;
		pauseFrames = PAGE_PAUSE_FRAMES;
		// Each page gets a fresh Prompt, so no hand or panel mode carries over from the last page.
		prompt = new Prompt();
		prompt.panelMode = p.panelMode;
		prompt.handX = p.handX;
		prompt.handY = p.handY;
		// A panel page shows the task panel; a text page hides a panel left by an earlier page.
		if (p.panelMode != 0) {
			taskPanel.show(p.panelMode);
		} else {
			taskPanel.hide();
		}
		if (p.handX >= 0) {
			MainCanvas.getInstance().teachHand.showAt(p.handX, p.handY);
		}
	}

	/** Ends the page shown: goes on to the next page, or closes the step after the last one. */
	public void finishText() {
		if (finished) {
			return;
		}
		MainCanvas canvas = MainCanvas.getInstance();
		// The hand goes with the page that brought it up.
		if (prompt.handX >= 0) {
			canvas.teachHand.hide();
		}
		if (page + 1 < pages.length) {
			showPage(page + 1);
			return;
		}
		// The step ends in this order: flags, panel and touch area first, then the step's
		// follow-up.
		finished = true;
		showing = false;
		paused = false;
		taskPanel.hide();
		// From here, taps reach the screen again.
		canvas.removeTouchClip(touchArea);
		// step is reset before the switch, so the local copy is what selects the follow-up.
		int done = step;
		step = -1;
		switch (done) {
		case 0:
			// The first battle: build 0, stage 0, type 0 with the first hero; it returns to the
			// city, where step 1 follows.
			HashMap params = new HashMap();
			params.put("stage", "0");
			params.put("build", "0");
			params.put("type", "0");
			params.put("heroIndex", "0");
			canvas.setPendingStateWithTransition((byte) 1, params);
			break;
		case 1:
			// The guide is over: the city takes taps and the back key again.
			GameProgress.setTutorialFlag(0, 1);
			GameProgress.saveState();
			break;
		case 4:
			// The hero upgrade's first visit ends on its side-mission popup (mission 14).
			canvas.heroUpgradeScreen.setPendingState((byte) 7);
			break;
		case 7:
			// The treasure hunt's first visit ends on its side-mission popup (mission 16).
			canvas.treasurePage.setLastState((byte) 6);
			break;
		default:
			if (battleParams != null) {
				HashMap next = battleParams;
				// Cleared before the state change, so no later finish can send the same params
				// again.
				battleParams = null;
				canvas.setPendingStateAsync((byte) 11, next);
			} else if (doneMission >= 0) {
				// Main missions are completed from this panel (MissionPanel.triggerMissionEvent)
				// and claimed in the mission list. A build's mission opens the next build's, the
				// last build's the tower's; then the game goes on to the map.
				MissionPanel.findMission(doneMission).addOneProgress();
				// Mission 0, the tower, adds no main-mission step and opens nothing. Mission 12
				// opens mission 0.
				if (doneMission != 0) {
					GameProgress.addMainMissionStep(1);
					MissionPanel.addMission((byte) (doneMission < 12 ? doneMission + 1 : 0));
				}
				doneMission = -1;
				GameProgress.saveState();
				canvas.setPendingStateAsync((byte) 13, null);
			}
			break;
		}
	}

	public boolean isShowing() {
		return showing;
	}

	/** The same as isShowing: screens wait for the guide to close before their own hints. */
	public boolean isGuideRunning() {
		return showing;
	}

	/** Draws the page and advances it: one more character, and the page-start pause. */
	public void draw(Graphics g) {
		if (!showing) {
			return;
		}
		keepOnTop();
		// Only the draw that takes the count from 1 to 0 lifts the pause, the fifth draw of the
		// page.
		if (pauseFrames > 0 && --pauseFrames == 0) {
			paused = false;
		}
		// Panel pages skip the typing and the strip.
		if (prompt.panelMode != 0) {
			taskPanel.draw(g);
			return;
		}
		// The length is taken before the increment, so the first draw shows no characters.
		// visibleChars reaches length + 1 one draw after the last character. A 10-character page
		// is complete on the 11th draw.
		int shown = Math.min(visibleChars, fullText.length());
		if (visibleChars < fullText.length() + 1) {
			visibleChars++;
		}
		// The strip and portrait as DialogBox draws them.
		g.getCanvas().drawRect(0f, 600f, GameConfig.screenWidth, GameConfig.screenHeight, stripPaint);
		GraphicsUtils.drawLabel(g, PORTRAIT, 0, 600, 6);
		GraphicsUtils.drawWrappedOutlinedText(g, fullText.substring(0, shown), 10, 620, GameConfig.screenWidth - 20, 40, -1, 36,
				true, 0xff000000);
		// A blinking mark once the whole page shows: tap to go on.
		frames++;
		// Bit 3 of the frame count shows the mark for 8 frames and hides it for 8.
		if (visibleChars == fullText.length() + 1 && (frames & 8) == 0) {
			GraphicsUtils.drawStyledText(g, "▼", GameConfig.screenWidth - 40, GameConfig.screenHeight - 44, 20, 30, -1);
		}
	}

	/**
	 * The touch area must be the last of the canvas's list, which is tried first. Screens add
	 * their own buttons after the guide starts (HeroUpgradeScreen adds them on its first update)
	 * and a screen change may clear the list, so it is put back on top each frame.
	 */
	private void keepOnTop() {
		MainCanvas canvas = MainCanvas.getInstance();
		// Under the list's lock, so a touch scanning it meanwhile sees its size unchanged; moved
		// without removeTouchClip, which would drop the press of a tap under way.
		synchronized (canvas.touchClips) {
			// The touch area is moved only when it is not already last, so most frames change
			// nothing.
			if (canvas.touchClips.isEmpty() || canvas.touchClips.lastElement() != touchArea) {
				canvas.touchClips.removeElement(touchArea);
				canvas.touchClips.addElement(touchArea);
			}
		}
	}
}
