package iptv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.draw.Graphics;
import iptv.main.MainMIDlet;

/**
 * The panels, buttons and bubbles are nine-patches read from assets, which aapt does not compile:
 * each file must carry its npTc chunk, so that drawing it larger stretches only the middle and
 * keeps the corners and edges at their size. The dialogs drawn on them show in each mode, and the
 * revive countdown's digit stays upright.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NinePatchPanelTest {

	@Test
	public void panelStretchesOnlyBetweenItsDivs() {
		// The bitmap matches the panel's 400x200, so the bitmap's edges are the panel's edges.
		Robolectric.buildActivity(MainMIDlet.class).setup();
		// gui/ui_3.9.png: 48x48, a 3 px dark frame around a lighter fill, divs at 12 and 36
		NinePatchPanel panel = new NinePatchPanel((byte) 3, 0, 0, 400, 200);
		Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		panel.drawSized(new Graphics(new Canvas(bitmap), new Paint()), 0, 0, 400, 200);

		// (1, 1) is in the top-left corner's 3 px frame. (200, 100) is the middle, the only part
		// stretched both ways.
		int frame = bitmap.getPixel(1, 1);
		int fill = bitmap.getPixel(200, 100);
		assertEquals(Color.rgb(44, 44, 44), frame);
		assertEquals(Color.rgb(74, 74, 74), fill);
		// A plain scale would widen the 3 px frame to 25 px; the corners keep their size.
		assertEquals(fill, bitmap.getPixel(10, 10));
		// (390, 190) is the same spot seen from the far corner. (398, 198) lies inside that
		// corner's 3 px frame.
		assertEquals(fill, bitmap.getPixel(390, 190));
		assertEquals(frame, bitmap.getPixel(398, 198));
		// The edges stretch along one axis only.
		assertEquals(frame, bitmap.getPixel(1, 100));
		// x 6 is past the left edge's 3 px frame, because that edge is stretched in height only.
		assertEquals(fill, bitmap.getPixel(6, 100));
	}

	private static Bitmap screen() {
		return Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
	}

	private static Graphics graphics(Bitmap bitmap) {
		Canvas canvas = new Canvas(bitmap);
		canvas.save(); // as MainCanvas: clipping restores to this save
		return new Graphics(canvas, new Paint());
	}

	@Test
	public void timedDialogsShowBeforeTheyClose() {
		Robolectric.buildActivity(MainMIDlet.class).setup();
		Bitmap bitmap = screen();
		DialogBox box = new DialogBox();
		box.showAndStart("text", (byte) 19, (byte) 0);
		box.draw(graphics(bitmap), (byte) 0);
		// A new ARGB_8888 bitmap is all 0, so any pixel drawn there differs. The strip must show
		// on the very first draw after showAndStart.
		assertNotEquals("the half-dark strip under the text", 0, bitmap.getPixel(640, 650));

		bitmap = screen();
		PopupDialog popup = new PopupDialog();
		popup.showTimed("text", (byte) 19, (byte) 0);
		popup.draw(graphics(bitmap), (byte) 0);
		// The timed popup is still shown after its first draw, so it does not close before it has
		// been seen.
		assertTrue(popup.isShown());
		assertEquals("gui/ui_0.png, the dialog's back", Color.rgb(0x2B, 0x3A, 0x4A), bitmap.getPixel(400, 200));
	}

	@Test
	public void textlessDialogBoxSlidesItsPanelIn() {
		Robolectric.buildActivity(MainMIDlet.class).setup();
		Bitmap bitmap = screen();
		Graphics g = graphics(bitmap);
		DialogBox box = new DialogBox();
		box.showAndStart("", (byte) 18, (byte) 0);
		// The panel slides in over frames, and 11 draws bring it to rest. Its 1280x120 image then
		// covers x 0 to 1279 and y 480 to 599, so (1200, 540) falls inside it.
		for (int i = 0; i < 11; i++) {
			box.draw(g, (byte) 0);
		}
		// dialog/b_p0.png, 1280x120, ends at x 0 with its bottom on y 600
		assertEquals(Color.rgb(0x2B, 0x3A, 0x4A), bitmap.getPixel(1200, 540));
	}

	@Test
	public void reviveCountdownsLastDigitStaysUpright() {
		Robolectric.buildActivity(MainMIDlet.class).setup();
		CountdownNumber counter = new CountdownNumber(1, 640, 360);
		// The 1000-update cap stops a counter that never finishes from hanging the test; the last
		// assert then fails instead.
		for (int i = 0; i < 1000 && !counter.isFinished(); i++) {
			counter.update();
			float progress = counter.getProgress();
			// Progress must stay within [0, 1) on every update, including the last digit's final
			// frames.
			assertTrue("scale 1..4 and alpha 0..255 at progress " + progress, progress >= 0 && progress < 1);
		}
		assertTrue(counter.isFinished());
	}
}
