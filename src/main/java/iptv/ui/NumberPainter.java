/*
 * Draws decimal integers from a strip image of ten equal-width digit glyphs. The glyph for digit d
 * starts d cells from the left of the strip. init takes the strip from ResourceCache and derives
 * the cell width as one tenth of the strip width; release hands the strip back. drawDigits splits
 * the value into digits and shifts the origin by an anchor code. For each digit it clips to one
 * cell and draws the whole strip shifted left, so that only the right glyph shows. The other draw
 * methods forward to drawDigits with the stored or given position and anchor, and the shared Paint
 * carries the alpha.
 */
package iptv.ui;

import android.graphics.Paint;

import app.draw.Graphics;
import app.draw.Image;
import iptv.graphics.ResourceCache;

/**
 * 数字绘制类。
 * 
 */
public class NumberPainter {
	/** 指定载入的数字图片 */
	private Image glyphs;
	/** 单个数字宽 */
	private int digitWidth;
	/** 单个数字高 */
	private int digitHeight;

	private int value;
	private int x, y;// 坐标
	private int align;
	String path;
	Paint paint;//透明过度与其他效果参数

	public NumberPainter(String path) {
		super();
		this.path = path;
		init();
	}

	public NumberPainter(String path, int value, int x, int y, int align) {
		super();
		this.path = path;
		this.value = value;
		this.x = x;
		this.y = y;
		this.align = align;
		init();
	}

	public static NumberPainter createDefault() {
		return new NumberPainter("font/zi_4.png");
	}

	public static NumberPainter create(byte key) {
		String path = "font/zi_4.png";
		// Key 0 and any key not listed keep the default "font/zi_4.png". Keys 1 to 6 select n_0 to
		// n_5, and 7 and 8 select images under game/.
		switch (key) {
		case 0:
			path = "font/zi_4.png";
			break;
		case 1:
			path = "font/n_0.png";
			break;
		case 2:
			path = "font/n_1.png";
			break;
		case 3:
			path = "font/n_2.png";
			break;
		case 4:
			path = "font/n_3.png";
			break;
		case 5:
			path = "font/n_4.png";
			break;
		case 6:
			path = "font/n_5.png";
			break;
		case 7:
			path = "game/m1.png";
			break;
		case 8:
			path = "game/num3.png";
			break;
		default:
			break;
		}
		return new NumberPainter(path);
	}

	/**
	 * 设置透明度
	 * 
	 * @param alpha
	 */
	public void setAlpha(int alpha) {
		// paint is created in init, which both constructors call, so this works right after
		// construction. init itself sets 255, fully opaque.
		paint.setAlpha(alpha);
	}

	/**
	 * 普通展示
	 * 
	 * @param graphics
	 */
	public void draw(Graphics graphics) {
		drawValue(graphics, value);
	}

	/**
	 * 绘制数字
	 * 
	 * @param graphics
	 * @param left
	 * @param top
	 */
	public void drawDigitsAt(Graphics graphics, double left, double top,
			int value, int align) {

		drawDigits(graphics, (int) left, (int) top, value, align);
	}

	public void drawValue(Graphics graphics, int value) {
		drawDigits(graphics, x, y, value, align);
	}

	public void drawNumber(Graphics graphics, int x, int y, int value) {
		// Anchor 20 falls to the default branch, so x,y is the top-left of the first digit.
		drawDigits(graphics, x, y, value, 20);
	}

	/**
	 * 按锚点校正坐标后绘制数字
	 * 
	 * @param graphics
	 * @param x
	 * @param y
	 * @param value
	 * @param align
	 */
	public void drawDigits(Graphics graphics, int x, int y, int value,
			int align) {
		int digitCount = 0;
		int countRest = value;
		// Divides by ten while the value is above 9. 0 and 7 give one digit, and 305 gives three.
		while (countRest > 9) {
			digitCount++;
			countRest = countRest / 10;
		}
		digitCount++;
		final int[] digitValues = new int[digitCount];

		int rest = value;
		// Digits are stored least significant first, so 305 becomes {5, 0, 3}.
		for (int i = 0; i < digitValues.length; i++) {
			int digit = rest % 10;
			digitValues[i] = digit;
			rest = rest / 10;
		}
		final int digitsLength = (digitValues.length);
		// Anchors 6, 10 and 66 raise y by the full image height, so y is the bottom edge. Anchors
		// 36, 40 and 96 raise it by half, so y is the vertical centre. Anchors 10, 24 and 40 move
		// x left by the total width (right edge), and 66, 80 and 96 by half (horizontal centre).
		// Example: three digits 20 wide with anchor 96 at x 400 start at x 370.
		switch (align) {
		case 6:
			y -= ResourceCache.getHeight(path);
			break;
		case 10:
			x -= digitsLength * digitWidth;
			y -= ResourceCache.getHeight(path);
			break;
		case 24:
			x -= digitsLength * digitWidth;
			break;
		case 36:
			y -= ResourceCache.getHeight(path) / 2;
			break;
		case 40:
			x -= digitsLength * digitWidth;
			y -= ResourceCache.getHeight(path) / 2;
			break;
		case 66:
			x -= digitsLength * digitWidth / 2;
			y -= ResourceCache.getHeight(path);
			break;
		case 80:
			x -= digitsLength * digitWidth / 2;
			break;
		case 96:
			x -= digitsLength * digitWidth / 2;
			y -= ResourceCache.getHeight(path) / 2;
			break;
		default:
			break;
		}

		// i walks the cells left to right and reads digitValues from the end, so the most
		// significant digit comes first. The strip is drawn at cellLeft - digit * digitWidth. For
		// digit 3 with width 20 and cell left 370, the strip starts at 310, which puts glyph 3
		// exactly in the clipped cell.
		for (int i = 0; i < digitsLength; i++) {
			// 裁剪出当前位，再把数字图左移到对应数字
			graphics.clipRect(i * digitWidth + x, y, digitWidth,
					digitHeight);
			graphics.getCanvas().drawBitmap(
					glyphs.getBitmap(),
					i * digitWidth + x
							- (digitWidth * digitValues[digitsLength - 1 - i]), y,
					paint);
			// Clearing the clip after each cell stops the next cell, and any later drawing, from
			// being cut to this cell.
			graphics.resetClip();
		}
	}

	public void init() {
		paint = new Paint();
		setAlpha(255);
		glyphs = ResourceCache.acquire(path);
		// Integer division, so a strip width that is not a multiple of ten loses its remainder
		// pixels at the right.
		digitWidth = glyphs.getWidth() / 10;
		digitHeight = glyphs.getHeight();
	}

	/**
	 * Clears glyphs and path, so this painter must not draw again afterwards.
	 */
	public void release() {
		ResourceCache.release(path);
		glyphs = null;
		path = null;
	}

	public Paint getPaint() {
		return paint;
	}

}
