/*
 * Holds a decoded Bitmap; load opens an asset stream, decodes it with BitmapFactory and closes the
 * stream, and width and height come from that Bitmap.
 */
package app.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import iptv.io.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;

public class Image {

	private Bitmap bitmap;

	protected Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Image load(String url) throws IOException {

		InputStream in = ResourceLoader.openAsset(url);
		Image image = new Image(BitmapFactory.decodeStream(in));
		in.close();
		return image;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
