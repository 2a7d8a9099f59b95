/*
 * Animated tutorial pointer hand that bobs diagonally around a point. showAt sets the point, loads
 * the bitmap and makes the hand visible. update advances the offset each frame, and draw paints
 * the hand shifted by that offset on both axes. hide resets the animation and recycles the bitmap.
 */
package iptv.ui;

import android.graphics.Bitmap;

import app.draw.Graphics;
import iptv.graphics.GraphicsUtils;

/**
 * 教学提示手
 * 
 */
public class TeachHand {
	private Bitmap hand;
	private boolean visible;
	private int x;
	private int y;
	private int offset;// 运动偏移
	private int speed;// 教学手移动速度
	private final int range;// 教学手移动范围

	public TeachHand() {
		offset = 0;
		speed = 4;
		range = 20;
	}

	private void animate() {
		// Offset moves 4 per step and reverses at ±20: 0, 4 … 20, then 16 … -20, and so on.
		offset += speed;
		if (Math.abs(offset) >= range) {
			speed = -speed;
		}
	}

	public void loadBitmap() {
		hand = GraphicsUtils.loadBitmap("teach/shou1.png");
		visible = true;
	}

	public void showAt(int x, int y) {
		setPosition(x, y);
		loadBitmap();
	}

	public void draw(Graphics graphics) {
		drawAt(graphics, x, y);
	}

	public void drawAt(Graphics graphics, int x, int y) {
		if (visible) {
			graphics.getCanvas().drawBitmap(hand, offset + x, offset + y, null);
		}
	}

	public void hide() {
		visible = false;
		offset = 0;
		// Later cycles step by 2 instead of the constructor's 4; they still reverse at ±20.
		speed = 2;
		releaseBitmap();
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void releaseBitmap() {
		if (hand != null) {
			// Recycling frees the pixels now, so showAt must load a new bitmap before drawing
			// again.
			hand.recycle();
			hand = null;
		}
	}

	public void update() {
		if (visible) {
			animate();
		}
	}

	public boolean isVisible() {
		return visible;
	}

}
