/*
 * Shows a panel at the bottom of the screen that slides in from the left and types its text out
 * one character per draw call. Depending on the mode, it adds one or two selectable buttons, a row
 * of icons, or a two-second auto-hide. show or showText sets the text and mode and arms a
 * ten-frame slide-in delay. start then loads the mode's images, marks the dialog active and stamps
 * the clocks, so show must come before start, as in showAndStart. reset and release drop the
 * images again.
 */
package iptv.ui;

import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;

import app.draw.Graphics;
import app.draw.Image;
import iptv.core.GameConfig;
import iptv.geom.Area;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;

public class DialogBox {
	private String text;
	private byte mode = -1;
	private byte choice = -1;
	private NinePatch selectedButton;
	private NinePatch unselectedButton;
	private int highlight = 0;
	private boolean active = false;
	private int tickCount = 0;
	private int tickIndex = 0;
	private final int buttonWidth = 220;
	private final int buttonHeight = 80;
	private int offsetY;
	private Image leftIcon;
	private Image centerIcon;
	private Image rightIcon;
	private int rightIconValue;
	private int timeout = 0;
	private int timeoutTotal = 0;
	private long startTime = 0L;
	private String label = "";
	private boolean ready = true;
	/**
	 * Index 0 is the panel image, and indexes 1 and 2 are the labels of the first and second
	 * buttons; loadImages queues all three and release gives all three back.
	 */
	private String[] imagePaths = {"dialog/b_p0.png",
			"font/zi_1.png", "font/zi_0.png"};
	private long lastTime = 0L;
	/**
	 * Count of text characters shown; a value below zero is the number of slide-in frames still to
	 * run.
	 */
	private int revealedChars = 0;
	Paint paint = new Paint();

	private void drawText(Graphics g) {
		// negative values delay the start of the reveal
		if (this.revealedChars < 0) {
			this.revealedChars++;
			return;
		}
		if (this.revealedChars < this.text.length()) {
			// Each call shows one more character, so a 20-character text is fully typed 20 draw
			// calls after the delay ends.
			GraphicsUtils.drawWrappedOutlinedText(g,
					this.text.substring(0, this.revealedChars), 10, 604, 840,
					38, -1, 36, true, Color.BLACK);
			this.revealedChars++;
		} else {
			GraphicsUtils.drawWrappedOutlinedText(g, this.text, 10, 604, 840, 38,
					-1, 36, true, Color.BLACK);
		}
	}

	public void loadImages() {
		// Modes 1, 2, 3 and 17 queue the images; every mode then loads both button nine-patches,
		// which release sets back to null.
		switch (this.getMode()) {
		case 0:
			break;
		case 1:
		case 3:
			for (int i = 0; i < this.imagePaths.length; i++) {
				ResourceCache.enqueue(this.imagePaths[i]);
			}
			break;
		case 2:
		case 17:
			for (int i = 0; i < this.imagePaths.length; i++) {
				ResourceCache.enqueue(this.imagePaths[i]);
			}
			break;
		case 16:
			break;
		case 18:
			break;
		case 19:
			break;
		}
		this.selectedButton = GraphicsUtils.loadNinePatch("gui/an_1.9.png");
		this.unselectedButton = GraphicsUtils.loadNinePatch("gui/an_0.9.png");
	}

	public void draw(Graphics g, byte selection) {
		this.updateTimeout();
		switch (this.getMode()) {
		case 0:
			break;
		case 1:
			this.drawPanel(g, selection);
			this.drawText(g);
			break;
		case 2:
			this.drawPanel(g, selection);
			this.drawText(g);
			if (this.leftIcon != null) {
				GraphicsUtils.drawImage(g, this.leftIcon,
						(GameConfig.screenWidth / 2) - this.leftIcon.getWidth() - 20, 305
								- this.leftIcon.getHeight(), 0);
				GraphicsUtils.drawImage(g, this.centerIcon, (GameConfig.screenWidth / 2),
						305 - this.centerIcon.getHeight(), 0);
				GraphicsUtils.drawImageNumber(g, this.rightIcon,
						this.rightIconValue, (GameConfig.screenWidth / 2) + this.centerIcon.getWidth() + 10,
						305 - this.rightIcon.getHeight(), 0);
			}
			break;
		case 16:
			this.drawPanel(g, selection);
			this.drawText(g);
			break;
		case 17:
			this.drawPanel(g, selection);
			this.drawText(g);
			break;
		case 18:
			this.drawPanel(g, selection);
			// No text here, so the slide-in delay counts down without drawText.
			if (this.revealedChars < 0) {
				this.revealedChars++;
			}
			this.offsetY = 189;
			break;
		case 3:
			this.drawPanel(g, selection);
			this.drawText(g);
			break;
		case 19:
			// Mode 19 stays visible for two seconds after start stamped lastTime, then resets
			// itself.
			if (System.currentTimeMillis() - this.lastTime < 2000L) {
				this.drawPanel(g, selection);
				this.drawText(g);
			} else {
				this.reset();
			}
			break;
		}
	}

	public void setText(String text) {
		this.text = text;
	}

	public void show(String text, byte mode, byte choice) {
		this.showText(null, text, mode, choice);
	}

	public void showText(String label, String text, byte mode, byte choice) {
		this.setText(text);
		this.setMode(mode);
		this.setChoice(choice);
		this.setOffsetY(GameConfig.screenHeight / 2 - 50);
		// Ten frames of slide-in: drawPanel places the panel at width*revealedChars/10, so a
		// 400-pixel panel starts at x -400, reaches -200 after five frames and ends at 0.
		this.revealedChars = -10;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setChoice(byte choice) {
		this.choice = choice;
	}

	public void setHighlight(int highlight) {
		this.highlight = highlight;
	}

	public Area getLeftButtonBounds() {
		// Same rectangle as the first button drawn in mode 2, whose left edge is 880-110 = 770, so
		// taps are tested against exactly what is drawn.
		return new Area(770, 640, this.buttonWidth, this.buttonHeight);
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public void showAndStart(String text, byte mode, byte choice) {
		this.show(text, mode, choice);
		this.start();
	}

	public void drawPanel(Graphics g, byte selection) {
		paint.setAlpha(128);
		g.getCanvas().drawRect(0f, 600f, GameConfig.screenWidth, GameConfig.screenHeight, paint);
		// the panel image slides in while the text reveal is still delayed
		if (this.revealedChars < 0) {
			GraphicsUtils.drawLabel(g, this.imagePaths[0],
					ResourceCache.getWidth(this.imagePaths[0]) * this.revealedChars / 10, 600, 6);
		} else {
			GraphicsUtils.drawLabel(g, this.imagePaths[0], 0, 600, 6);
		}
		switch (this.mode) {
		case 0:
			break;
		case 1:
		case 3:
			GraphicsUtils.drawNinePatchRect(
					g,
					selection == 1 ? this.selectedButton
							: this.unselectedButton,
					(GameConfig.screenWidth - this.buttonWidth) >> 1, 640, this.buttonWidth, this.buttonHeight);

			GraphicsUtils.drawLabel(g, this.imagePaths[1], GameConfig.screenWidth >> 1, 680, 96);
			break;
		// Two buttons centred at x 880 and 1120; the button whose index plus one equals selection is
		// drawn selected.
		case 2:
			for (int i = 0; i < 2; i++) {
				GraphicsUtils.drawNinePatchRect(
						g,
						selection == i + 1 ? this.selectedButton
								: this.unselectedButton, 880 + i * 240
								- 110, 640, this.buttonWidth, this.buttonHeight);

				GraphicsUtils.drawLabel(g, this.imagePaths[i + 1],
						880 + i * 240, 680, 96);
			}
		case 16:
			break;
		case 17:
			break;
		case 18:
			break;
		}
	}

	public Area getRightButtonBounds() {
		// Second button of mode 2: its left edge is 880+240-110 = 1010.
		return new Area(1010, 640, this.buttonWidth, this.buttonHeight);
	}

	/**
	 * Counts the timeout down in whole seconds from the total that start captured. With a total of
	 * 10 and 3.5 s elapsed, integer division gives 3 and the timeout becomes 7. Once it is zero or
	 * below, later calls hold it at 0.
	 */
	public void updateTimeout() {
		if (this.getTimeout() > 0) {
			int elapsed = (int) ((System.currentTimeMillis() - this.startTime) / 1000L);
			this.setTimeout(this.timeoutTotal - elapsed);
		} else {
			this.setTimeout(0);
		}
	}

	public void reset() {
		this.setText("");
		this.setChoice((byte) -1);
		this.setActive(false);
		this.setHighlight(0);
		// Mode 0 queues none of imagePaths, so release runs only for the other modes; the mode
		// itself is kept.
		if (this.getMode() != 0) {
			this.release();
		}
	}

	public void release() {
		if (this.leftIcon != null) {
			this.leftIcon = null;
		}
		this.centerIcon = null;
		this.rightIcon = null;
		for (int i = 0; i < this.imagePaths.length; i++) {
			ResourceCache.release(this.imagePaths[i]);
		}
		this.unselectedButton = null;
		this.selectedButton = null;
	}

	public void start() {
		this.loadImages();
		if (this.getMode() != 0) {
			this.setActive(true);
		}
		this.lastTime = System.currentTimeMillis();
		// The countdown runs only if setTimeout was called before start, and its total is taken
		// here.
		if (this.getTimeout() > 0) {
			this.startTime = System.currentTimeMillis();
			this.timeoutTotal = this.getTimeout();
		}
	}

	public byte getMode() {
		return this.mode;
	}

	public int getTimeout() {
		return this.timeout;
	}
}
