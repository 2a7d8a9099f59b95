package iptv.ui;

import static org.junit.Assert.assertEquals;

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
 * keeps the corners and edges at their size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NinePatchPanelTest {

	@Test
	public void panelStretchesOnlyBetweenItsDivs() {
		Robolectric.buildActivity(MainMIDlet.class).setup();
		// gui/ui_3.9.png: 48x48, a 3 px dark frame around a lighter fill, divs at 12 and 36
		NinePatchPanel panel = new NinePatchPanel((byte) 3, 0, 0, 400, 200);
		Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		panel.drawSized(new Graphics(new Canvas(bitmap), new Paint()), 0, 0, 400, 200);

		int frame = bitmap.getPixel(1, 1);
		int fill = bitmap.getPixel(200, 100);
		assertEquals(Color.rgb(44, 44, 44), frame);
		assertEquals(Color.rgb(74, 74, 74), fill);
		// A plain scale would widen the 3 px frame to 25 px; the corners keep their size.
		assertEquals(fill, bitmap.getPixel(10, 10));
		assertEquals(fill, bitmap.getPixel(390, 190));
		assertEquals(frame, bitmap.getPixel(398, 198));
		// The edges stretch along one axis only.
		assertEquals(frame, bitmap.getPixel(1, 100));
		assertEquals(fill, bitmap.getPixel(6, 100));
	}
}
