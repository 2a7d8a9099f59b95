package iptv.ui;

import app.draw.Graphics;
import app.draw.Image;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;

public class NumberLabel {
	private String fontPath;
	private String gamePath;
	private int originX;
	private int originY;
	private Image fontImage;
	private Image gameImage;
	private int lineOffset;

	public NumberLabel() {
		this.fontPath = "font/zi_4.png";
		this.gamePath = "game/g1.png";
		this.load();
	}

	public NumberLabel(String fontPath, String gamePath, int x, int y) {
		this.fontPath = fontPath;
		this.gamePath = gamePath;
		this.originX = x;
		this.originY = y;
		this.load();
	}

	public static NumberLabel create(int x, int y) {
		return new NumberLabel("font/zi_4.png", "game/g1.png", x, y);
	}

	public void load() {
		this.fontImage = ResourceCache.acquire(this.fontPath);
		this.gameImage = ResourceCache.acquire(this.gamePath);
		// Vertical offset that centres the game image on the digit line; the shift applies to the
		// difference of the heights.
		this.lineOffset = this.fontImage.getHeight() - this.gameImage.getHeight() >> 1;
	}

	public void draw(Graphics g, int value1, int gameValue, int alignment) {
		this.drawAligned(g, this.originX, this.originY, value1, gameValue, alignment);
	}

	public void drawAligned(Graphics g, int x, int y, int value1, int value2,
			int alignment) {
		int fontHeight = this.fontImage.getHeight();
		int gameWidth = this.gameImage.getWidth();
		// Each digit is a tenth of the font strip width, so the width is the digit count times
		// that share.
		int fontWidth = new StringBuilder(String.valueOf(value1)).length()
				* this.fontImage.getWidth() / 10;
		int gameValueWidth = new StringBuilder(String.valueOf(value2)).length()
				* this.fontImage.getWidth() / 10;
		// Alignment values shift the origin by the full or half combined width and height; unknown
		// values draw from the given point unchanged.
		switch (alignment) {
		case 6:
			y -= fontHeight;
			break;
		case 10:
			y -= fontHeight;
			x -= fontWidth + gameValueWidth + gameWidth;
			break;
		case 20:
			break;
		case 24:
			x -= gameWidth + fontWidth + gameValueWidth;
			break;
		case 36:
			y -= fontHeight / 2;
			break;
		case 40:
			y -= fontHeight / 2;
			x -= fontWidth + gameValueWidth + gameWidth;
			break;
		case 66:
			x -= (fontWidth + gameValueWidth + gameWidth) / 2;
			y -= fontHeight;
			break;
		case 80:
			x -= (gameWidth + fontWidth + gameValueWidth) / 2;
			break;
		case 96:
			x -= (fontWidth + gameValueWidth + gameWidth) / 2;
			y -= fontHeight / 2;
		}
		GraphicsUtils.drawImageNumber(g, this.fontImage, value1, x, y, 0);
		// The image sits between the two numbers, with value2 starting after the first number and
		// the image.
		GraphicsUtils.drawImage(g, this.gameImage, x + fontWidth, y
				+ this.lineOffset, 20);
		GraphicsUtils.drawImageNumber(g, this.fontImage, value2, x + fontWidth
				+ gameWidth, y, 0);
	}

	public void release() {
		ResourceCache.release(this.fontPath);
		ResourceCache.release(this.gamePath);
		this.fontImage = null;
		this.gameImage = null;
		this.gamePath = null;
		this.fontPath = null;
	}
}
