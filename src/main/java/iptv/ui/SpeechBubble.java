/*
 * Draws a nine-patch bubble stretched to the given rectangle, with black text inset 6 pixels from
 * its top-left corner. The patch is loaded when constructed; release drops both the patch and the
 * text, so draw cannot follow.
 */
package iptv.ui;

import android.graphics.Color;
import android.graphics.NinePatch;

import app.draw.Graphics;
import iptv.graphics.GraphicsUtils;

public class SpeechBubble {
	private NinePatch bubblePatch;
	private String text;
	private int originX;
	private int originY;
	private int bubbleWidth;
	private int bubbleHeight;

	public SpeechBubble(int x, int y, int width, int height, String text) {
		this.originX = x;
		this.originY = y;
		this.bubbleWidth = width;
		this.bubbleHeight = height;
		this.text = text;
		this.load();
	}

	private void drawBubble(Graphics g) {
		GraphicsUtils.drawNinePatchRect(g, this.bubblePatch, this.originX,
				this.originY, this.bubbleWidth, this.bubbleHeight);
	}

	public void load() {
		this.bubblePatch = GraphicsUtils.loadNinePatch("gui/bubble.9.png");
	}

	public void draw(Graphics g) {
		this.drawBubble(g);
		GraphicsUtils.drawStyledText(g, this.text, this.originX + 6,
				this.originY + 6, 20, 24, Color.BLACK);
	}

	public void release() {
		this.bubblePatch = null;
		this.text = null;
	}
}
