/*
 * Offers a MIDP-style drawing API over one Android Canvas and Paint, where anchor bit flags choose
 * which edge or centre of a bitmap or string sits at the given point. Colour, alpha and font calls
 * all change the shared Paint, so they affect each later draw that uses it. Clip calls restore and
 * then re-save the canvas, so they need an earlier save, and they replace the previous clip
 * instead of narrowing it.
 */
package app.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import iptv.core.GameConfig;
import iptv.geom.Area;

public class Graphics {
	float scale = 0;
	boolean clipped = false;
	private int offsetX, offsetY;

	private Canvas canvas;
	public Paint paint;
	private TextFont font;

	public Graphics(Canvas canvas, Paint paint) {
		this.canvas = canvas;
		this.paint = paint;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	/**
	 * Forces full opacity by OR-ing in the alpha byte, so 0x00FF00 becomes 0xFF00FF00; call
	 * setAlpha afterwards for translucency.
	 */
	public void setColor(int rgb) {
		paint.setColor(0xff000000 | rgb);
	}

	public void fillRect(int x, int y, int width, int height) {
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void drawBitmap(Bitmap bitmap, int x, int y) {
		if (bitmap != null) {

			canvas.drawBitmap(bitmap, x, y, null);
		}
	}

	/**
	 * Anchor 0 puts the top-left corner at (x, y). Otherwise bit 4 puts the left edge at x, 0x40
	 * centres, and neither puts the right edge there; vertically 0x10 is top, 0x20 middle, else
	 * bottom. A 40-wide bitmap with 0x40 at x = 100 starts at 80.
	 */
	public void drawAnchoredBitmap(Bitmap bitmap, int x, int y, int anchor) {

		int w, h;
		// anchor bits: 4 / 0x40 horizontal, 0x10 / 0x20 vertical
		if (anchor != 0) {
			if ((anchor & 4) != 0) {
				w = x;
			} else if ((anchor & 0x40) != 0) {
				w = x - bitmap.getWidth() / 2;
			} else {
				w = x - bitmap.getWidth();
			}

			if ((anchor & 0x10) != 0) {
				h = y;
			} else if ((anchor & 0x20) != 0) {
				h = y - bitmap.getHeight() / 2;
			} else {
				h = y - bitmap.getHeight();
			}

		} else {
			h = y;
			w = x;
		}
		canvas.drawBitmap(bitmap, w, h, null);
	}

	/**
	 * Mapping anchor and Sprite transform parameter to apply to related Bitmap
	 * image.
	 */
	public void drawTransformedBitmap(Bitmap bitmap, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest,
			int anchor) {

		int w = 0, h = 0;

		// The anchor bits here differ from drawAnchoredBitmap: 2 centres and 0x20 bottom-aligns
		// vertically, while 8 right-aligns and 1 centres horizontally.
		if ((anchor & 2) != 0) {
			y_dest -= height / 2;
		} else if ((anchor & 0x20) != 0) {
			y_dest -= height;
		}
		if ((anchor & 8) != 0) {
			x_dest -= width;
		} else if ((anchor & 1) != 0) {
			x_dest -= width / 2;
		}
		// The rotation or mirror is applied about the destination point, then w and h pick which
		// corner of the box sits there; restore later undoes both transform and clip. With
		// transform 3, w = width and h = height, so the clip spans x_dest - width to x_dest in
		// rotated space, which lands on x_dest to x_dest + width on screen.
		canvas.save();
		switch (transform) {
		case 0:
			break;

		case 5:

			canvas.rotate(90, x_dest, y_dest);

			h = height;
			w = 0;
			break;
		case 3:

			canvas.rotate(180, x_dest, y_dest);

			h = height;
			w = width;
			break;
		case 6:

			canvas.rotate(270, x_dest, y_dest);

			h = 0;
			w = width;
			break;
		case 2:

			canvas.scale(-1f, 1f, x_dest, y_dest);
			h = 0;
			w = width;
			break;
		case 1:

			canvas.scale(-1f, 1f, x_dest, y_dest);

			canvas.rotate(180, x_dest, y_dest);

			h = height;
			w = 0;
			break;
		case 7:

			canvas.scale(-1f, 1f, x_dest, y_dest);

			canvas.rotate(270, x_dest, y_dest);

			h = height;
			w = width;
			break;
		case 4:

			canvas.scale(-1f, 1f, x_dest, y_dest);

			canvas.rotate(90, x_dest, y_dest);

			h = 0;
			w = 0;
			break;
		default:
			canvas.rotate(transform, x_dest, y_dest);

			h = 0;
			w = 0;
			break;
		}

		canvas.clipRect(x_dest - w, y_dest - h, x_dest - w + width, y_dest - h
				+ height);
		// Shifting by -x_src and -y_src moves the wanted source region into the clip box, so only
		// that width by height cell shows.
		canvas.drawBitmap(bitmap, x_dest - w - x_src, y_dest - h - y_src, null);
		canvas.restore();
	}

	/**
	 * Copies typeface, underline and size from the font onto the shared Paint, keeping its colour;
	 * with no Paint yet, one is built from the font's.
	 */
	public void setFont(TextFont font) {

		Paint fontPaint = font.getPaint();

		if (this.paint != null) {

			this.paint.setTypeface(fontPaint.getTypeface());
			this.paint.setUnderlineText(fontPaint.isUnderlineText());
			this.paint.setTextSize(font.getSize());

		} else {

			this.paint = new Paint(fontPaint);
			this.paint.setTypeface(fontPaint.getTypeface());
			this.paint.setUnderlineText(fontPaint.isUnderlineText());
			this.paint.setTextSize(font.getSize());

		}
		this.font = font;
	}

	public void drawImage(Image i, int x, int y, int anchor) {
		Bitmap bitmap = i.getBitmap();
		int w, h;
		if (anchor != 0) {
			if ((anchor & 4) != 0) {
				w = x;
			} else if ((anchor & 0x40) != 0) {
				w = x - i.getWidth() / 2;
			} else {
				w = x - i.getWidth();
			}

			if ((anchor & 0x10) != 0) {
				h = y;
			} else if ((anchor & 0x20) != 0) {
				h = y - i.getHeight() / 2;
			} else {
				h = y - i.getHeight();
			}

		} else {
			h = y;
			w = x;
		}

		canvas.drawBitmap(bitmap, w, h, null);
	}

	public void drawTransformedImage(Image i, int x_src, int y_src, int width,
			int height, int transform, int x_dest, int y_dest, int anchor) {

		this.drawTransformedBitmap(i.getBitmap(), x_src, y_src, width, height,
				transform, x_dest, y_dest, anchor);

	}

	public void clipToRect(Area r) {

		canvas.restore();
		canvas.save();
		canvas.translate(offsetX, offsetY);
		canvas.clipRect(r.x, r.y, r.x + r.width, r.y + r.height);
	}

	/**
	 * Needs setFont first, since the font is read here. Bit 0x40 centres and 8 right-aligns; 0x20
	 * lifts the text by half its size. The baseline sits one font size lower, so y = 50, size 20,
	 * anchor 0x20 gives baseline 60.
	 */
	public void drawString(String string, int x, int y, int anchor) {

		int h;

		Paint.Align align = Paint.Align.LEFT;
		if ((anchor & 0x40) != 0) {
			align = Paint.Align.CENTER;
		} else if ((anchor & 8) != 0) {
			align = Paint.Align.RIGHT;
		}

		if ((anchor & 0x20) != 0) {
			h = y - getFont().getTextSize() / 2;
		} else {
			h = y;

		}

		paint.setTextAlign(align);
		canvas.drawText(string, x, h + getFont().getSize(), paint);

	}

	public TextFont getFont() {

		return font;
	}

	public void setAlpha(int alpha) {

		paint.setAlpha(alpha);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {

		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public void resetClip() {
		this.clipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	public void drawRect(int x, int y, int width, int height) {
		// A copy gets the stroke style, so the shared Paint stays in fill mode for fillRect.
		Paint newPaint = new Paint(paint);
		newPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + width, y + height, newPaint);

	}

	public void clipRect(int x, int y, int width, int height) {
		canvas.restore();
		canvas.save();
		canvas.translate(offsetX, offsetY);
		canvas.clipRect(x, y, x + width, y + height);
	}

}
