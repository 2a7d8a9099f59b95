package app.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The drawing rules the screens lean on: a clip replaces the one before (the HUD clips its bars
 * one after another), anchored bitmaps land where their anchor says, and text is measured at the
 * font's size (centred and right-aligned text, wrapping).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	private Bitmap bitmap;
	private Graphics g;

	@Before
	public void setUp() {
		bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.save(); // MainCanvas saves once per frame; clipping restores to that save
		g = new Graphics(canvas, new Paint());
	}

	@Test
	public void eachClipReplacesTheLastAndResetOpensTheScreen() {
		g.setColor(0xff0000);
		g.clipRect(0, 0, 10, 10);
		g.fillRect(0, 0, 100, 100);
		// If clips were combined instead of replaced, the first clip would shut this one out and
		// pixel (25, 5) would stay empty.
		g.clipRect(20, 0, 10, 10);
		g.fillRect(0, 0, 100, 100);
		assertEquals(Color.RED, bitmap.getPixel(5, 5));
		assertEquals(Color.RED, bitmap.getPixel(25, 5));
		// The gap between the two clips, and (25, 15) below the second one, stay empty.
		assertEquals(0, bitmap.getPixel(15, 5));
		assertEquals(0, bitmap.getPixel(25, 15));

		g.resetClip();
		g.setColor(0x0000ff);
		g.fillRect(0, 0, 100, 100);
		assertEquals(Color.BLUE, bitmap.getPixel(99, 99));
	}

	@Test
	public void anchoredBitmapLandsAtItsAnchor() {
		Bitmap dot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		dot.eraseColor(Color.GREEN);
		// Centred at (50, 50), the 10-pixel dot covers 45 to 54, so 56 is outside.
		g.drawAnchoredBitmap(dot, 50, 50, 0x40 | 0x20); // centre
		assertEquals(Color.GREEN, bitmap.getPixel(45, 45));
		assertEquals(Color.GREEN, bitmap.getPixel(54, 54));
		assertEquals(0, bitmap.getPixel(56, 56));
		// The top-left corner at (100, 100) places the whole dot off the 100-pixel bitmap, so it
		// draws nothing.
		g.drawAnchoredBitmap(dot, 100, 100, 0); // anchor 0: x, y is the top-left corner
		// Bottom at y 90 fills rows 80 to 89, leaving row 91 empty.
		g.drawAnchoredBitmap(dot, 20, 90, 4 | 2); // left, bottom
		assertEquals(Color.GREEN, bitmap.getPixel(20, 80));
		assertEquals(0, bitmap.getPixel(20, 91));
	}

	@Test
	public void textIsMeasuredAtTheFontSize() {
		TextFont font = TextFont.create(0, 0, 36);
		// Full-width characters are as wide as the font is tall, as TaskPanel's layout counts them.
		int width = font.measureWidth("主公");
		// Two characters at size 36 make about 72 pixels; the range allows for rounding and
		// spacing.
		assertTrue("width " + width, width >= 64 && width <= 80);
		assertTrue(font.getHeight() >= 36);
		assertTrue(TextFont.create(0, 0, 24).measureWidth("主公") < width);
	}
}
