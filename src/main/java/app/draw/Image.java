package app.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import iptv.io.ResourceLoader;

import java.io.IOException;

/**
 * Holds a Bitmap decoded from an asset.
 */
public class Image {

	private Bitmap bitmap;

	protected Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Image load(String url) throws IOException {

		// decodeStream returns null for data it cannot decode. getWidth and getHeight then throw.
		return new Image(BitmapFactory.decodeStream(ResourceLoader
				.openAsset(url)));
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
