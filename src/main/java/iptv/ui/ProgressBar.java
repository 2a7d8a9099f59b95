/*
 * Draws a horizontal bar whose nine-patch fill covers a percentage of a nine-patch track, and puts
 * a label image at its end once it reaches 100. load builds both nine-patches, measures the track
 * bitmap to get the bar height, and queues the label. drawProgress then clips to the track and
 * paints the track, the fill and the label.
 */
package iptv.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

import app.draw.Graphics;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.io.ResourceLoader;

public class ProgressBar {
	private NinePatch fillPatch;
	private NinePatch trackPatch;
	private String fillPath;
	private String trackPath;
	private String labelPath;
	private int originX;
	private int originY;
	private int width;
	private int height;
	private int maxValue;

	public ProgressBar(String fillPath, String trackPath, String labelPath, int x,
			int y, int maxValue) {
		this.fillPath = fillPath;
		this.trackPath = trackPath;
		this.originX = x;
		this.originY = y;
		this.maxValue = maxValue;
		this.labelPath = labelPath;
		this.load();
	}

	public static ProgressBar create(int x, int y) {
		return new ProgressBar("gui/ui_10.9.png", "gui/ui_11.9.png",
				"gui/ui_12.png", x, y, 100);
	}

	public void load() {
		Bitmap bm = null;
		InputStream is = null;
		try {
			is = ResourceLoader.openAsset(fillPath);

			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		fillPatch = new NinePatch(bm, bm.getNinePatchChunk(),
				fillPath);
		bm = null;
		try {
			is = ResourceLoader.openAsset(trackPath);

			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		trackPatch = GraphicsUtils.loadNinePatch(trackPath);
		// Drawing reads only the height; the width passed to draw sets the bar's length.
		this.width = bm.getWidth();
		this.height = bm.getHeight();
		if (this.labelPath != null) {
			ResourceCache.enqueue(this.labelPath);
		}
	}

	public void draw(Graphics g, int barWidth, int currentValue) {
		this.drawProgress(g, this.originX, this.originY, barWidth,
				currentValue);
	}

	public void drawProgress(Graphics g, int posX, int posY, int width,
			int currentValue) {
		g.clipRect(posX, posY, width, this.height);
		this.trackPatch.draw(g.getCanvas(), new Rect(posX, posY, posX
				+ width, posY + this.height));
		// The fill is width*currentValue/100 pixels long, so a 300-pixel bar at 40 shows 120
		// pixels; integer division truncates the result.
		g.clipRect(posX, posY, width * currentValue / 100,
				this.height);
		this.fillPatch.draw(
				g.getCanvas(),
				new Rect(posX, posY, posX + width
						* currentValue / 100, posY
						+ this.height));
		// The label is anchored at the fill's end, which at 100 is the bar's right edge.
		if (this.labelPath != null && currentValue >= 100) {
			g.clipRect(posX, posY, width, this.height);
			GraphicsUtils.drawLabel(g, this.labelPath,
					posX + width * currentValue / 100, posY, 24);
		}
		// Clearing the clip keeps later drawing from being cut to the bar.
		g.resetClip();
	}
}
