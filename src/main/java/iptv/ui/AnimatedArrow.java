/*
 * Draws a pair of arrow images that bob back and forth, sideways for direction 0 and up and down
 * for direction 1, and reports where each one sits so it can be hit-tested. The constructor queues
 * both images in ResourceCache, and release gives them back. Each animate call moves a shared
 * offset, which draw and both bounds methods read. setShifted picks which arrows follow that
 * offset. The first arrow moves against the offset and the second with it, so when both are
 * shifted they move apart and back together.
 */
package iptv.ui;

import app.draw.Graphics;
import iptv.geom.Area;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;

public class AnimatedArrow {
	/**
	 * Current displacement in pixels, which animate keeps between -20 and 20.
	 */
	int offset;
	boolean firstShifted;
	boolean secondShifted;
	/**
	 * Pixels added to offset on each animate call; its sign flips at each end of the swing.
	 */
	int step = 5;
	String firstImage;
	String secondImage;
	int firstX;
	int firstY;
	int secondX;
	int secondY;
	byte direction;

	public AnimatedArrow(String firstImage, String secondImage, int x1, int y1, int x2,
			int y2, byte direction) {
		this.firstImage = firstImage;
		this.secondImage = secondImage;
		this.firstX = x1;
		this.firstY = y1;
		this.secondX = x2;
		this.secondY = y2;
		this.direction = direction;
		this.preload();
	}

	public static AnimatedArrow create(int x1, int y1, int x2, int y2) {
		return new AnimatedArrow("gui/ui_52.png", "gui/ui_53.png", x1, y1, x2,
				y2, (byte) 0);
	}

	public void preload() {
		ResourceCache.enqueue(this.firstImage);
		ResourceCache.enqueue(this.secondImage);
	}

	public void draw(Graphics g) {
		switch (this.direction) {
		case 0:
			if (this.firstShifted) {
				GraphicsUtils.drawLabel(g, this.firstImage, this.firstX - this.offset, this.firstY, 20);
			} else {
				GraphicsUtils.drawLabel(g, this.firstImage, this.firstX, this.firstY, 20);
			}
			if (this.secondShifted) {
				GraphicsUtils
						.drawLabel(g, this.secondImage, this.secondX + this.offset, this.secondY, 20);
			} else {
				GraphicsUtils.drawLabel(g, this.secondImage, this.secondX, this.secondY, 20);
			}
			break;
		case 1:
			if (this.firstShifted) {
				GraphicsUtils.drawLabel(g, this.firstImage, this.firstX, this.firstY - this.offset, 20);
			} else {
				GraphicsUtils.drawLabel(g, this.firstImage, this.firstX, this.firstY, 20);
			}
			if (this.secondShifted) {
				GraphicsUtils
						.drawLabel(g, this.secondImage, this.secondX, this.secondY + this.offset, 20);
			} else {
				GraphicsUtils.drawLabel(g, this.secondImage, this.secondX, this.secondY, 20);
			}
			break;
		}
	}

	public void setShifted(boolean firstShifted, boolean secondShifted) {
		this.firstShifted = firstShifted;
		this.secondShifted = secondShifted;
	}

	public void release() {
		ResourceCache.release(this.firstImage);
		ResourceCache.evictUnused();
		ResourceCache.release(this.secondImage);
		this.secondImage = null;
		this.firstImage = null;
	}

	/**
	 * Starting from 0 with step 5, offset runs 5, 10, 15, 20. At 20 the step becomes -5, so offset
	 * runs back through 0 to -20, where the step turns again. Each shifted arrow therefore swings
	 * up to 20 pixels either side of its base position.
	 */
	public void animate() {
		this.offset += step;
		if (Math.abs(this.offset) > 15) {
			this.step = -this.step;
		}
	}

	/**
	 * Matches draw: a shifted first arrow moves by minus offset along its direction's axis, and
	 * the size comes from the cached image. Any other direction gives an empty area at -1,-1.
	 */
	public Area getFirstBounds() {
		Area bounds = null;
		switch (this.direction) {
		case 0:
			bounds = new Area(this.firstX + (firstShifted ? -offset : 0), this.firstY, ResourceCache.getWidth(firstImage),
					ResourceCache.getHeight(firstImage));
			break;
		case 1:
			bounds = new Area(this.firstX, this.firstY + (firstShifted ? -offset : 0), ResourceCache.getWidth(firstImage),
					ResourceCache.getHeight(firstImage));
			break;
		default:
			bounds = new Area(-1, -1, 0, 0);
		}
		return bounds;
	}

	public Area getSecondBounds() {
		Area bounds = null;
		switch (this.direction) {
		case 0:
			bounds = new Area(this.secondX + (this.secondShifted ? this.offset : 0), this.secondY,
					ResourceCache.getWidth(this.secondImage), ResourceCache.getHeight(secondImage));
			break;
		case 1:
			bounds = new Area(this.secondX, this.secondY + (secondShifted ? offset : 0),
					ResourceCache.getWidth(secondImage), ResourceCache.getHeight(secondImage));
			break;
		default:
			bounds = new Area(-1, -1, 0, 0);
		}
		return bounds;
	}
}
