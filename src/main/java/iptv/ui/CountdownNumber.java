package iptv.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.draw.Graphics;
import iptv.graphics.GraphicsUtils;
import iptv.main.MainCanvas;

/**
 * Animated countdown number.
 * <p>
 * Displays an integer value centred on a given position. Digits are rendered
 * using sprite glyphs split from the font sheet.
 */
public class CountdownNumber {
	private Bitmap[] digitBitmaps;
	private int digitWidth;
	private int digitHeight;
	private int value;
	private String text;
	private int lastValue;
	/**
	 * Frames per displayed unit are 1.5 times the frame interval in milliseconds, e.g. 1000
	 * divided by a rate of 25 gives 40, then 60.
	 */
	private int frameDuration = (int) (1000L / (1000L / MainCanvas.getInstance().frameInterval) * 15L / 10L);
	private int remainingFrames;
	private Float scale;
	private Paint paint;
	private int positionX;
	private int positionY;

	/**
	 * Creates a new counter.
	 *
	 * @param duration value to count down from
	 * @param x horizontal centre position
	 * @param y vertical centre position
	 */
	public CountdownNumber(int duration, int x, int y) {
		// The counter starts at duration units, so the display value starts at duration.
		this.remainingFrames = this.frameDuration * duration;
		this.positionX = x;
		this.positionY = y;
		this.loadDigits();
	}

	/**
	 * Splits the font sprite sheet into individual digit bitmaps.
	 */
	public void loadDigits() {
		this.digitBitmaps = new Bitmap[10];
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		Bitmap fontSheet = GraphicsUtils.loadBitmap("font/zi_4.png");
		// The sheet is cut into ten equal columns, 0 to 9, in order. Integer division drops any
		// leftover pixel columns on the right.
		this.digitWidth = fontSheet.getWidth() / this.digitBitmaps.length;
		this.digitHeight = fontSheet.getHeight();
		for (int i = 0; i < this.digitBitmaps.length; i++) {
			this.digitBitmaps[i] = Bitmap.createBitmap(fontSheet,
					this.digitWidth * i, 0, this.digitWidth, this.digitHeight);
		}
		this.scale = Float.valueOf(1.0F);
		// The source sheet is recycled once each digit has its own bitmap.
		fontSheet.recycle();
	}

	/**
	 * Draws the current value centred on the configured position.
	 * @param g graphics context to draw into
	 */
	public void draw(Graphics g) {
		float w = this.scale.floatValue() * this.digitWidth;
		float h = this.scale.floatValue() * this.digitHeight;
		Matrix transform = new Matrix();
		transform.postScale(this.scale.floatValue(), this.scale.floatValue());
		// text is set only by update(), so draw needs at least one update() first.
		char[] chars = this.text.toCharArray();
		// A negative value shows as a single 0, because the count can fall below zero before
		// finishing.
		if (chars[0] == '-') {
			chars = "0".toCharArray();
		}
		// The string is centred on the position using the scaled digit size.
		transform.postTranslate(this.positionX - (int) w * chars.length / 2, this.positionY
				- (int) h / 2);
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			// Only digit characters can appear here, since negative text is replaced above.
			int digitIndex = Integer.parseInt(String.valueOf(c));
			// Each digit is drawn with the same matrix and then shifted one scaled digit width to
			// the right.
			g.getCanvas().drawBitmap(this.digitBitmaps[digitIndex], transform, this.paint);
			transform.postTranslate(w, 0.0F);
		}
	}

	/** Updates the visual scale, alpha, and displayed value, signalling each change of the value. */
	public void update() {
		float progress = this.getProgress();
		// Integer division truncates toward zero. With 60 frames per unit, -1 to -59 show 0, and
		// -60 gives -1, which draw shows as 0.
		this.value = this.getDisplayValue();
		if (this.value != this.lastValue) {
			this.lastValue = this.value;
			// lastValue starts at 0, so the first update already sounds for any nonzero start. A
			// counter from 0 stays silent at first.
			MainCanvas.getInstance().soundEffects.trigger(16);
		}
		this.text = String.valueOf(this.value).trim();
		// Within each unit the digit grows up to four times and fades out as progress rises toward
		// 1.
		this.scale = Float.valueOf(1.0F + 3.0F * progress);
		this.paint.setAlpha((int) (255.0F - 255.0F * progress));
		// Counting stops once the counter is finished, so update can keep being called safely.
		if (!this.isFinished()) {
			this.remainingFrames--;
		}
	}

	/**
	 * Returns the animation progress within the current frame cycle. Below zero, in the extra unit,
	 * it rises from 0, so the last digit grows and fades out.
	 */
	public float getProgress() {
		// While positive, progress falls within each unit: with 60 frames, 179 gives 59/60 and 120
		// gives 0, so each digit shrinks from four times to full size and fades in. Below zero, -1
		// gives 1/60 and -59 gives 59/60.
		return (float) Math.abs(this.remainingFrames % this.frameDuration) / this.frameDuration;
	}

	/** Returns the value that should currently be displayed. */
	public int getDisplayValue() {
		return this.remainingFrames / this.frameDuration;
	}

	/** Returns true when the counter animation has fully finished. */
	public boolean isFinished() {
		// Finished only after a full extra unit below zero, so the last digit completes its
		// animation.
		return this.remainingFrames < -this.frameDuration;
	}

	/** Releases resources; does nothing for this widget. */
	public void release() {
	}
}
