/*
 * Loads one nine-patch PNG asset and draws it stretched into a rectangle on the canvas. Both
 * constructors store the position, size and asset path, then call load, so the NinePatch exists
 * before any draw call. The byte-key constructor and create build the same "gui/ui_<key>.9.png"
 * path. draw uses the stored rectangle, drawAt moves only the origin, drawAligned moves the origin
 * by an anchor code, and drawSized takes the whole rectangle from its arguments.
 */
package iptv.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;

import app.draw.Graphics;
import iptv.io.ResourceLoader;
import iptv.graphics.ToastHelper;

import java.io.IOException;
import java.io.InputStream;

public class NinePatchPanel {
	private int x;
	private int y;
	private int height;
	private int width;
	private String path;
	private NinePatch patch;

	public NinePatchPanel(byte key, int x, int y, int width, int height) {
		super();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// The byte is appended as a decimal number, so key 3 gives "gui/ui_3.9.png".
		path = "gui/ui_" + key + ".9.png";
		load();
	}

	public NinePatchPanel(String path, int x, int y, int width, int height) {
		super();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.path = path;
		load();
	}

	public static NinePatchPanel createDefault(byte key) {
		return create(0, 0, 100, 100, key);
	}

	public static NinePatchPanel create(int x, int y, int width, int height,
			byte key) {
		String path = "gui/ui_" + key + ".9.png";
		return new NinePatchPanel(path, x, y, width, height);
	}

	/**
	 * Opens the asset, decodes it to a bitmap and closes the stream. It then wraps the bitmap and
	 * the nine-patch chunk stored in the image in a NinePatch named by the path. An IOException is
	 * printed and a toast is shown.
	 */
	public void load() {
		Bitmap bitmap = null;
		try {
			InputStream in = ResourceLoader.openAsset(path);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			ToastHelper.showDefaultToast();
		}
		patch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), path);
	}

	public void draw(Graphics graphics) {
		patch.draw(graphics.getCanvas(), new Rect(x, y, (x + width), (y + height)));
	}

	public void drawAt(Graphics graphics, int x, int y) {
		patch.draw(graphics.getCanvas(), new Rect(x, y, (width + x), (height + y)));
	}

	public void drawAligned(Graphics graphics, int x, int y, int align) {
		// Anchor 80 centres horizontally and keeps y as the top edge. Anchor 96 centres on both
		// axes. Any other code treats x,y as the top-left corner. For example, width 200 with
		// anchor 80 at x 640 puts the left edge at 540. The >> 1 halves and rounds odd sizes down.
		switch (align) {
		case 80:
			drawAt(graphics, x - (width >> 1), y);
			break;
		case 96:
			drawAt(graphics, x - (width >> 1), y - (height >> 1));
			break;

		default:
			drawAt(graphics, x, y);
			break;
		}
	}

	public void drawSized(Graphics graphics, int x, int y, int width, int height) {
		patch.draw(graphics.getCanvas(), new Rect(x, y, (x + width), (y + height)));
	}
}
