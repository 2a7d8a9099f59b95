/*
 * Draws two numbers with a separator image between them, such as a count over a total, taking both
 * numbers' digits from one digit-strip image. The font and separator images are acquired from
 * ResourceCache when constructed and released by release. draw uses the stored origin, while
 * drawAligned takes any position.
 */
package iptv.ui;

import app.draw.Graphics;
import app.draw.Image;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;

public class NumberLabel {
	private String fontPath;
	private String separatorPath;
	private int originX;
	private int originY;
	private Image fontImage;
	private Image separatorImage;
	private int lineOffset;

	public NumberLabel() {
		this.fontPath = "font/zi_4.png";
		this.separatorPath = "game/g1.png";
		this.load();
	}

	public NumberLabel(String fontPath, String separatorPath, int x, int y) {
		this.fontPath = fontPath;
		this.separatorPath = separatorPath;
		this.originX = x;
		this.originY = y;
		this.load();
	}

	public static NumberLabel create(int x, int y) {
		return new NumberLabel("font/zi_4.png", "game/g1.png", x, y);
	}

	public void load() {
		this.fontImage = ResourceCache.acquire(this.fontPath);
		this.separatorImage = ResourceCache.acquire(this.separatorPath);
		// Vertical offset that centres the separator on the digit line; the shift applies to the
		// difference of the heights.
		this.lineOffset = this.fontImage.getHeight() - this.separatorImage.getHeight() >> 1;
	}

	public void draw(Graphics g, int value, int total, int alignment) {
		this.drawAligned(g, this.originX, this.originY, value, total, alignment);
	}

	public void drawAligned(Graphics g, int x, int y, int value, int total,
			int alignment) {
		int fontHeight = this.fontImage.getHeight();
		int separatorWidth = this.separatorImage.getWidth();
		// The strip holds ten glyphs side by side, so each digit is a tenth of its width. With a
		// 200-pixel strip, value 12 is 40 pixels wide and total 100 is 60.
		int valueWidth = new StringBuilder(String.valueOf(value)).length()
				* this.fontImage.getWidth() / 10;
		int totalWidth = new StringBuilder(String.valueOf(total)).length()
				* this.fontImage.getWidth() / 10;
		// Moves the top-left start point. Alignments 10, 24 and 40 shift it left by the whole
		// width, and 66, 80 and 96 by half of it. Alignments 6, 10 and 66 raise it by the font
		// height, and 36, 40 and 96 by half of it; 20 leaves it as is.
		switch (alignment) {
		case 6:
			y -= fontHeight;
			break;
		case 10:
			y -= fontHeight;
			x -= valueWidth + totalWidth + separatorWidth;
			break;
		case 20:
			break;
		case 24:
			x -= separatorWidth + valueWidth + totalWidth;
			break;
		case 36:
			y -= fontHeight / 2;
			break;
		case 40:
			y -= fontHeight / 2;
			x -= valueWidth + totalWidth + separatorWidth;
			break;
		case 66:
			x -= (valueWidth + totalWidth + separatorWidth) / 2;
			y -= fontHeight;
			break;
		case 80:
			x -= (separatorWidth + valueWidth + totalWidth) / 2;
			break;
		case 96:
			x -= (valueWidth + totalWidth + separatorWidth) / 2;
			y -= fontHeight / 2;
		}
		GraphicsUtils.drawImageNumber(g, this.fontImage, value, x, y, 0);
		// The image sits between the two numbers, with total starting after the first number and
		// the image.
		GraphicsUtils.drawImage(g, this.separatorImage, x + valueWidth, y
				+ this.lineOffset, 20);
		GraphicsUtils.drawImageNumber(g, this.fontImage, total, x + valueWidth
				+ separatorWidth, y, 0);
	}

	public void release() {
		// After release the paths and images are null, so neither load nor draw can follow.
		ResourceCache.release(this.fontPath);
		ResourceCache.release(this.separatorPath);
		this.fontImage = null;
		this.separatorImage = null;
		this.separatorPath = null;
		this.fontPath = null;
	}
}
