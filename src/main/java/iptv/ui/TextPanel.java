/*
 * Draws a centred nine-patch panel with a header image and a title image. The text field holds the
 * title image's resource path, not words: it is queued, drawn and released through ResourceCache.
 * loadBackground sets the patch and a full 1280x720 rectangle, which the three-argument
 * constructor or setBounds replace with a centred one.
 */
package iptv.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.geom.Area;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.io.ResourceLoader;

public class TextPanel {
	private NinePatch ninePatch;
	private Rect bounds;
	public String text;

	public TextPanel() {
		this.loadBackground();
	}

	public TextPanel(String text) {
		this.text = text;
		this.loadBackground();
		this.init();
	}

	public TextPanel(String newText, int width, int height) {
		this.text = newText;
		// A width below 474 is raised to 474; setBounds has no such minimum.
		if (width < 474) {
			width = 474;
		}
		this.loadBackground();
		this.init();
		this.bounds = new Rect((GameConfig.screenWidth - width) >> 1,
				(GameConfig.screenHeight - height) >> 1,
				(GameConfig.screenWidth + width) >> 1,
				(GameConfig.screenHeight + height) >> 1);
	}

	public Area getTopLeftBounds() {
		return new Area(0, 0, 400, 100);
	}

	public void setBounds(int width, int height) {
		// Centres the rectangle: on a 1280-wide screen, a width of 600 gives left (1280-600)>>1 =
		// 340 and right (1280+600)>>1 = 940.
		this.bounds = new Rect(((GameConfig.screenWidth - width) >> 1),
				((GameConfig.screenHeight - height) >> 1),
				((GameConfig.screenWidth + width) >> 1),
				((GameConfig.screenHeight + height) >> 1));
	}

	public void draw(Graphics g) {
		this.ninePatch.draw(g.getCanvas(), this.bounds);
		// Without a title only the panel is drawn; with one, the header sits at the panel top and
		// the title 58 pixels below it.
		if (this.text != null) {
			GraphicsUtils.drawLabel(g, "gui/ui_2.png",
					GameConfig.screenWidth >> 1, this.bounds.top, 80);
			GraphicsUtils.drawLabel(g, this.text, GameConfig.screenWidth >> 1,
					this.bounds.top + 58, 96);
		}
	}

	public Area getTopRightBounds() {
		return new Area(GameConfig.screenWidth - 400, 0, 400, 100);
	}

	public Rect getBounds() {
		return this.bounds;
	}

	public void loadBackground() {
		Bitmap bm = null;

		try {
			InputStream is = ResourceLoader.openAsset("gui/ui_1.9.png");
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.ninePatch = new NinePatch(bm, bm.getNinePatchChunk(),
				"gui/ui_1.9.png");

		// Queuing happens only when text was set before this call, as the constructors that take
		// text do.
		if (this.text != null) {
			ResourceCache.enqueue(text);
			ResourceCache.enqueue("gui/ui_2.png");
		}
		this.bounds = new Rect(0, 0, 1280, 720);
	}

	public void init() {
	}

	public void release() {
		ResourceCache.release(this.text);
		ResourceCache.release("gui/ui_2.png");
		this.ninePatch = null;
		this.bounds = null;
		this.text = null;
	}
}
