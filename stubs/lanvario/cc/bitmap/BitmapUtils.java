// Stand-in for the outside splash SDK's bitmap helper (lanvario.cc.bitmap.BitmapUtils): density maths, orientation, and plain generated bitmaps in place of its embedded images.
package lanvario.cc.bitmap;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;

public class BitmapUtils {

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	// One solid rectangle per image; the colours only tell the four apart. The content heights are
	// PanelView's own weights (129 portrait, 87 landscape).
	private static Bitmap solid(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** The corner image, pinned top right by PanelView. */
	public static Bitmap getPlaceholderBitmap() {
		return solid(64, 64, 0xff808080);
	}

	/** The portrait content image. */
	public static Bitmap embeddedBitmap() {
		return solid(300, 129, 0xff3060c0);
	}

	/** The landscape content image. */
	public static Bitmap getPlaceholderBitmap2() {
		return solid(300, 87, 0xff203060);
	}

	/** The footer image. */
	public static Bitmap getImage() {
		return solid(240, 40, 0xffc0c0c0);
	}
}
