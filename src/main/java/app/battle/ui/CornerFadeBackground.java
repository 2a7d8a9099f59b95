/*
 * Draws a translucent frame around the screen from a single corner image, pulsing its opacity over
 * time. load builds all four corners from one bitmap by flipping and mirroring it, so the art only
 * needs to exist once. Each draw call first advances the oscillator and then applies its value as
 * the shared paint alpha for all four corners, so the fade moves one step per frame drawn.
 */
package app.battle.ui;

import android.graphics.Bitmap;
import android.graphics.Paint;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.geom.Oscillator;
import iptv.graphics.GraphicsUtils;

/**
 * 伪全屏背景
 */
public class CornerFadeBackground {
	private Bitmap topLeft;
	private Bitmap topRight;
	private Bitmap bottomLeft;
	private Bitmap bottomRight;
	private Paint paint;
	private Oscillator fader;
	public CornerFadeBackground() {
		load();
	}

	public void load() {
		bottomRight = GraphicsUtils.loadBitmap("gui/ui_62.png");
		// topRight is the vertical flip of bottomRight, and topLeft mirrors topRight, so all four
		// corners come from one file and must be derived in this order.
		topRight = GraphicsUtils.flipVertical(bottomRight);
		topLeft = GraphicsUtils.mirrorHorizontal(topRight);
		bottomLeft = GraphicsUtils.mirrorHorizontal(bottomRight);
		paint = new Paint();
		fader = new Oscillator((byte) 32);
	}

	public void draw(Graphics g) {
		updateFade();
		// Maps a fader value of 0 to 100 onto alpha 0 to 255 with integer division; for example,
		// 50 gives 12750/100 = 127.
		paint.setAlpha(fader.getValue() * 255 / 100);
		g.getCanvas().drawBitmap(topLeft, 0, 0, paint);
		// Each corner is offset by its own bitmap size so that its outer edge sits flush against
		// the screen edge.
		g.getCanvas().drawBitmap(topRight, GameConfig.screenWidth-topRight.getWidth(), 0, paint);
		g.getCanvas().drawBitmap(bottomLeft, 0, GameConfig.screenHeight-bottomLeft.getHeight(), paint);
		g.getCanvas().drawBitmap(bottomRight, GameConfig.screenWidth-bottomRight.getWidth(),
				GameConfig.screenHeight-bottomRight.getHeight(), paint);
	}
	public void updateFade(){
		fader.advance();
	}
}
