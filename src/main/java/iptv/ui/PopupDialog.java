/*
 * Modal popup that draws a centred background image, wrapped text lines and, by mode, one centred
 * button (modes 1 and 3), a pair of buttons (mode 2) or none. show and showDialog set the text,
 * mode and choice. open loads the images, marks the popup shown unless the mode is 0, and starts
 * an optional countdown; showTimed calls both in that order. Each frame, draw first refreshes the
 * countdown and then renders by mode. The index argument picks which button, 1 or 2, uses the
 * pressed patch. reset clears the state and releases the images, and mode 19 resets itself 2
 * seconds after open. getCenterButton, getPairLeftButton and getPairRightButton return the same
 * rectangles that drawButtons paints.
 */
package iptv.ui;

import android.graphics.NinePatch;
import android.graphics.Rect;

import app.draw.Graphics;
import app.draw.Image;
import iptv.core.GameConfig;
import iptv.geom.Area;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;

/**
 * 
 * 弹出确认框
 * 
 */
public class PopupDialog {

	private int selected;
	private boolean shown;
	private String text;
	public byte style;
	private byte mode;
	/**
	 * -1 means no choice is stored; the constructor and reset both set it.
	 */
	private byte choice;// 有效选择的编号
	private int offsetX;
	private int offsetY;
	private NinePatch selectedPatch;
	private NinePatch normalPatch;
	private final int buttonWidth = 220;
	private final int buttonHeight = 80;
	private String[] imagePaths;// 背景与按钮文字图片
	private String[] lines;
	private Image leftIcon;
	private Image midIcon;
	private Image rightIcon;
	private int rightIconValue;
	/**
	 * timeLeft is recomputed from totalTime and startTime in updateTimer.
	 */
	private int timeLeft = 0;// 剩余时间，使用秒作时间单位
	private int totalTime = 0;// 总时间
	private long startTime = 0;// 开始记时时间
	private int y;
	private boolean enabled;
	/**
	 * Set by open; mode 19 measures its 2-second display from this time.
	 */
	private long lastShownTime;

	public PopupDialog() {
		text = "";
		selected = 0;
		mode = -1;
		choice = -1;
		offsetX = 0;
		offsetY = 0;
		shown = false;
		enabled = true;
		// Index 0 is the background. Indexes 1 and 2 are the labels of the first and second
		// buttons; the single-button modes draw only index 1.
		imagePaths = new String[] { "gui/ui_0.png", "font/zi_1.png",
				"font/zi_0.png" };
		lastShownTime = 0L;
	}

	private void drawLines(Graphics graphics) {
		GraphicsUtils.drawTextLines(graphics, lines, GameConfig.screenWidth
				>> 1, 260, 38, -1, 36, 80);
	}

	/**
	 * Modes 1, 2, 3 and 17 load all three images into the cache, and every other mode loads none.
	 * Both button patches are loaded in every mode.
	 */
	public void loadImages() { // 只载入面板上的图片
		switch (getMode()) {
		case 2:
		case 17:
		case 1:
		case 3:
		{
			for (int i = 0; i < imagePaths.length; i++) {
				ResourceCache.load(imagePaths[i]);
			}
		}
			break;
		case 16:
		default:
			break;
		}
		selectedPatch = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
		normalPatch = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
	}

	public void setChoice(byte choice) {
		this.choice = choice;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	/**
	 * 包含下方按钮和上方文字
	 * 
	 * @param graphics
	 */
	public void draw(Graphics graphics, byte index) {
		// Updating first keeps timeLeft current for this frame.
		updateTimer();
		switch (getMode()) {
		case 2:
			drawButtons(graphics, index);
			drawLines(graphics);
			if (leftIcon != null) {
				// The three icons share a bottom line at y 305. The left icon ends 20 px left of
				// the screen centre, the middle icon starts at the centre, and the number starts
				// 10 px past the middle icon.
				GraphicsUtils.drawImage(graphics, leftIcon,
						GameConfig.screenWidth / 2 - leftIcon.getWidth() - 20,
						305 - leftIcon.getHeight(), 0);
				GraphicsUtils.drawImage(graphics, midIcon,
						GameConfig.screenWidth / 2, 305 - midIcon.getHeight(),
						0);
				GraphicsUtils.drawImageNumber(graphics, rightIcon, rightIconValue,
						GameConfig.screenWidth / 2 + midIcon.getWidth() + 10,
						305 - rightIcon.getHeight(), 0);
			}
			break;
		case 17:
		case 3:
		case 1:
			drawButtons(graphics, index);
			drawLines(graphics);
			break;
		case 19:
			// Once 2000 ms have passed since open, the first frame after that calls reset instead
			// of drawing.
			if (System.currentTimeMillis() - lastShownTime < 2000L) {
				drawButtons(graphics, index);
				drawLines(graphics);
			} else {
				reset();
			}
			break;
		case 18:
			// Mode 18 draws the background with no text lines.
			drawButtons(graphics, index);
			y = 189;
			break;
		case 16:
			// Only the background is drawn, because drawButtons has no button case for mode 16;
			// control then falls through to the empty default.
			drawButtons(graphics, index);
			drawLines(graphics);
		default:
			break;
		}
	}

	public void setWrappedText(String text) {
		lines = GraphicsUtils.wrapLines(text, 480, 36);
	}

	public void show(String text, byte mode, byte choice) {
		showDialog(null, text, mode, choice);
	}

	public void showDialog(String headText, String text, byte mode, byte choice) {
		setWrappedText(text);
		setMode(mode);
		setChoice(choice);
		// Puts y 50 px above the vertical centre of the screen.
		setY(GameConfig.screenHeight / 2 - 50);
	}

	public void setShown(boolean b) {
		this.shown = b;
	}

	public void setLines(String[] lines) {
		this.lines = lines;
	}

	public Rect getBounds() {
		// Gives the background image's rectangle centred on the screen; each shift applies after
		// the + or -. With screen width 1280 and image width 800, left and right are 240 and 1040.
		return new Rect(
				(GameConfig.screenWidth
						-  ResourceCache
								.getWidth(imagePaths[0]))
						>> 1,
				(GameConfig.screenHeight
						-  ResourceCache
								.getHeight(imagePaths[0]))
						>> 1,
				(GameConfig.screenWidth
						+ ResourceCache
								.getWidth(imagePaths[0]))
						>> 1,
				(GameConfig.screenHeight
						+   ResourceCache
								.getHeight(imagePaths[0]))
						>> 1);

	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
	}

	/**
	 * 展示按钮 1时点击左边 2时点击右边
	 * 
	 * @param graphics
	 */
	public void drawButtons(Graphics graphics, byte index) {
		GraphicsUtils.drawLabel(graphics, imagePaths[0],
				GameConfig.screenWidth >> 1,
				GameConfig.screenHeight >> 1, 96);
		switch (mode) {
		case 3:
		case 1: // 只有确认按钮，有按下态
			// Subtraction binds tighter than >>, so this is the centered x that getCenterButton also
			// uses.
			GraphicsUtils
					.drawNinePatchRect(graphics, index == 1 ? selectedPatch
							: normalPatch, GameConfig.screenWidth
							- buttonWidth >> 1, 502, buttonWidth,
							buttonHeight);
			// y 542 is the vertical centre of the button: 502 + 80 / 2.
			GraphicsUtils.drawLabel(graphics, imagePaths[1], GameConfig.screenWidth
					>> 1, 542, 96);
			break;
		case 2: // 二选一按钮
		{
			// The buttons are centered at x 498 and 780. Their left edges, 388 and 670, match
			// getPairLeftButton and getPairRightButton, so hit areas line up with what is drawn.
			for (int i = 0; i < 2; i++) {
				GraphicsUtils.drawNinePatchRect(graphics,
						index == (i + 1) ? selectedPatch : normalPatch,
						498 - (buttonWidth >> 1) + i * 282,
						502, buttonWidth, buttonHeight);
				GraphicsUtils.drawLabel(graphics, imagePaths[i + 1],
						498 + i * 282, 542, 96);
			}
		}
			break;
		case 16:

		default:
			break;
		}
	}

	public void showTimed(String text, byte mode, byte choice) {
		show(text, mode, choice);
		open();
	}

	public Area getCenterButton() {
		return new Area((GameConfig.screenWidth - buttonWidth) >> 1,
				502, buttonWidth,
				buttonHeight);
	}

	public void setY(int y) {
		this.y = y;
	}

	public Area getPairLeftButton() {
		return new Area(388, 502, buttonWidth,
				buttonHeight);
	}

	public Area getPairRightButton() {
		return new Area(670, 502,
				buttonWidth, buttonHeight);
	}

	public void updateTimer() {
		if (getTimeLeft() > 0) {
			// Whole seconds since startTime are subtracted from totalTime. With totalTime 10 and
			// 3.7 s elapsed, 3 is subtracted and timeLeft becomes 7. A result of zero or below is
			// stored and clamped to 0 on the next call.
			int endTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
			setTimeLeft(totalTime - endTime);
		} else {
			setTimeLeft(0);
		}
	}

	public void reset() {
		setWrappedText("");
		setChoice((byte) -1);
		setShown(false);
		setSelected(0);
		// Images are released in every mode except 0.
		if (getMode() != 0) {
			release();
		}
	}

	public void release() {
		if (leftIcon != null) {
			leftIcon = null;
		}
		midIcon = null;
		rightIcon = null;
		// Releases all three paths, whatever the mode loaded.
		for (int i = 0; i < imagePaths.length; i++) {
			ResourceCache.release(imagePaths[i]);
		}
		normalPatch = null;
		selectedPatch = null;
	}

	public void open() {
		loadImages();
		if (getMode() != 0) {
			setShown(true);
		}
		lastShownTime = System.currentTimeMillis();
		// The countdown starts only if setTimeLeft was given a positive value before this call.
		// That value becomes totalTime.
		if (getTimeLeft() > 0) {
			startTime = System.currentTimeMillis();
			totalTime = getTimeLeft();
		}
	}

	public boolean isShown() {
		return shown;
	}

	public byte getMode() {
		return mode;
	}

	public int getTimeLeft() {
		return timeLeft;
	}
}
