/*
 * Loads the logo bitmap when constructed and draws it flush against the top-right corner of the
 * screen; release recycles it, so draw cannot follow.
 */
package iptv.ui;

import android.graphics.Bitmap;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.graphics.GraphicsUtils;

public class LogoView {
	private Bitmap logo;

	public LogoView() {
		this.logo = GraphicsUtils.loadBitmap("logo/jgcs.png");
	}

	public void release() {
		if (this.logo != null) {
			this.logo.recycle();
			this.logo = null;
		}
	}

	public void draw(Graphics g) {
		GraphicsUtils.drawBitmap(g, this.logo, GameConfig.screenWidth
				- this.logo.getWidth(), 0);
	}
}
