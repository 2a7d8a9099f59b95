/*
 * Static helpers for random picks, bitmap loading and transforms, nine-patch and digit-sprite
 * drawing, text wrapping and outlined text, and a few device calls (clipboard, vibration, text
 * encoding through ByteCodec then TextCodec). Every random helper draws from the one shared
 * Random, mostly through randomInt, and weightedIndex builds on randomBelowSum. Button drawing
 * flows drawButton to drawText to drawLabel, which prefers an image found in ResourceCache under
 * the label and otherwise draws white text. Many drawing helpers change the Graphics color, font
 * or clip and leave them changed, so callers set their own state afterwards.
 */
package iptv.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;
import android.text.ClipboardManager;

import app.draw.Graphics;
import app.draw.Image;
import app.draw.TextFont;
import iptv.codec.ByteCodec;
import iptv.codec.TextCodec;
import iptv.core.GameConfig;
import iptv.geom.Button;
import iptv.io.ResourceLoader;
import iptv.main.MainMIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/*
  功能类
 */
public class GraphicsUtils {

	/**
	 * Shared by all random helpers here; randomDigits reads it directly and the rest go through
	 * randomInt.
	 */
	public static final Random random = new Random();
	public static final TextFont smallFont = TextFont
			.create(0, 0, 24);
	public static final TextFont largeFont = TextFont
			.create(0, 0, 40);
	public static final TextFont mediumFont = TextFont.create(0, 0,
			36);
	public static final TextFont boldFont = TextFont.create(0,
			1, 36);
	/**
	 * Read from smallFont when the class loads, so fontHeight and fontBaseline describe the
	 * size-24 font only.
	 */
	public static final int fontHeight = smallFont.getHeight();
	public static final int fontBaseline = smallFont.getSize();

	/*
	 * 从一个byte数组中随机选择一个
	 */
	public static byte randomByte(byte[] a) {
		// randomInt(0, length) yields 0..length-1, so any element can be picked.
		return a[GraphicsUtils.randomInt(0, a.length)];
	}

	public static int randomPercent() {
		return GraphicsUtils.randomInt(0, 100);
	}

	/**
	 * The remainder of nextInt by (max - min) lies between -(max-min-1) and max-min-1, and abs
	 * folds it to 0..max-min-1, so the result is in [min, max); for randomInt(3, 7) a remainder of
	 * -2 becomes 2, giving 5.
	 */
	public static int randomInt(int min, int max) {
		return Math.abs(random.nextInt() % (max - min)) + min;
	}

	public static int sum(int[] a) {
		int result = 0;

		for (int i = 0; i < a.length; i++) {
			result += a[i];
		}

		return result;
	}

	/**
	 * Writes a new ARGB_8888 bitmap pixel by pixel, row j taking source row height-1-j, so with
	 * height 4 row 0 reads row 3; the source bitmap is not written to.
	 */
	public static Bitmap flipVertical(Bitmap image) {
		Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
				Bitmap.Config.ARGB_8888);

		for (int i = 0; i < image.getWidth(); i++) {
			for (int j = 0; j < image.getHeight(); j++) {
				result.setPixel(i, j,
						image.getPixel(i, image.getHeight() - j - 1));
			}
		}

		return result;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		Bitmap scaledBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(scaledBitmap);
		// Scaling the canvas by target over source on each axis makes the source drawn at the
		// origin fill the new bitmap; 100x50 to 200x200 gives factors 2 and 4.
		c.scale((float) scaledBitmap.getWidth() / (float) bitmap.getWidth(),
				(float) scaledBitmap.getHeight() / (float) bitmap.getHeight());

		c.drawBitmap(bitmap, 0, 0, new Paint());
		c.save();
		return scaledBitmap;
	}

	public static NinePatch loadNinePatch(String name) {
		Bitmap bitmap = null;

		try {
			InputStream in = ResourceLoader.openAsset(name);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			ToastHelper.showDefaultToast();
		}

		// The decoded bitmap's nine-patch chunk is handed to NinePatch as is; on an IOException
		// the trace is printed and a default toast is shown first.
		return new NinePatch(bitmap, bitmap.getNinePatchChunk(), name);
	}

	public static Object randomElement(Vector v) {
		// A null or empty vector gives null instead of an exception.
		if (v == null || v.isEmpty()) {
			return null;
		}

		return v.elementAt(randomInt(0, v.size()));
	}

	/**
	 * Greedy fixed-width wrap: each char adds charWidth, and once the running width passes
	 * boxWidth the line is closed and that char starts the next one; with charWidth 10 and
	 * boxWidth 30, "abcd" gives "abc" and "d". Null text returns null.
	 */
	public static Vector wrapText(int charWidth, String text, int boxWidth) {
		if (text == null)
			return null;

		Vector result = new Vector();
		char[] chars = text.toCharArray();
		StringBuffer line = new StringBuffer();
		int totalWidth = 0;

		for (int i = 0; i < chars.length; i++) {

			// Every branch adds the same charWidth, so here quotes and dashes count like any other
			// char.
			switch (chars[i]) {
			case '\"':
			case '-':
			case '“':
			case '”':
				totalWidth += charWidth;
				break;

			default:
				totalWidth += charWidth;
				break;
			}

			// The break fires only after the width already exceeds boxWidth, so the overflowing
			// char moves to the new line. A newline closes the line and is dropped, so a leading
			// newline or two in a row yield empty lines.
			if (totalWidth > boxWidth || chars[i] == '\n') {
				result.addElement(line.toString());
				line = new StringBuffer();

				switch (chars[i]) {
				case '\n':
					totalWidth = 0;
					break;

				case '\"':
				case '-':
				case '“':
				case '”':
					// After a break, quote and dash chars restart the count at half a width, other
					// chars at a full width.
					totalWidth = charWidth / 2;
					break;

				default:
					totalWidth = charWidth;
					break;
				}

				// 換行後加入字
				if (chars[i] != '\n') {
					line.append(chars[i]);
				}
			} else {
				line.append(chars[i]);
			}
		}

		// Keeps the trailing partial line; text ending in a newline adds no empty last line.
		if (line.length() > 0) {
			result.addElement(line.toString());
		}

		return result;
	}

	public static Vector wrapTextWithFont(TextFont font, String text,
			int boxWidth) {
		// The font size is used as each character's width.
		return wrapText(font.getSize(), text, boxWidth);
	}

	public static void resetClip(Graphics g) {
		g.clipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	public static void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	public static void fillRectAlpha(Graphics g, int color, int alpha) {
		// Drawing on the backing Canvas with its own Paint leaves the Graphics color untouched;
		// alpha 0..255 replaces the color's own alpha.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setAlpha(alpha);
		g.getCanvas().drawRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight,
				paint);

	}

	public static void drawRectWithColor(Graphics g, int x, int y, int w,
			int h, int rgb) {
		g.setColor(rgb);
		g.fillRect(x, y, w, h);
	}

	// 圖像
	public static void drawBitmap(Graphics g, Bitmap image, int x, int y) {
		if (image != null) {
			g.drawAnchoredBitmap(image, x, y, 20);
		}
	}

	public static void drawAnchoredBitmap(Graphics g, Bitmap image, int x,
			int y, int anchor) {
		if (image != null) {
			g.drawAnchoredBitmap(image, x, y, anchor);
		}
	}

	// 數字
	public static void drawNumberImage(Graphics g, Bitmap image, int num, int x,
			int y, int anchor) {
		// 數字的寬
		int charWidth = image.getWidth() / 10;

		// 數字的高
		int height = image.getHeight();

		// 數字的位數
		int digitCount = 0;
		// Counts digits after the first: 3405 loops three times, giving four digits.
		int temp = num;
		while (temp > 9) {
			temp = temp / 10;
			digitCount++;
		}

		// Digits are stored least significant first, so 3405 becomes [5, 0, 4, 3].
		int[] digits = new int[digitCount + 1];
		for (int i = 0; i < digits.length; i++) {
			digits[i] = num % 10;
			num = num / 10;
		}

		int totalWidth = digits.length;
		// Anchor 0 keeps x as the left edge, 2 makes it the right edge and 1 centers; other values
		// act like 0. With charWidth 12 and four digits, anchor 1 moves x left by 24.
		if (anchor == 0) {
			;
		} else if (anchor == 2) {
			x -= charWidth * totalWidth;
		} else if (anchor == 1) {
			x -= (charWidth * totalWidth) >> 1;
		}

		// 一個一個字
		for (int i = 0; i < totalWidth; i++) {
			// The strip holds cells 0 to 9 side by side; clipping to slot i and shifting the strip
			// left by digit times charWidth shows only that cell. Digit 4 in slot 0 at x 100 with
			// charWidth 12 draws the strip at 52, so cell 4 covers 100 to 111.
			g.clipRect(x + charWidth * i, y, charWidth, height);
			g.drawAnchoredBitmap(image,
					(i - digits[totalWidth - 1 - i]) * charWidth + x,
					y,
					0);
			// A full-screen clip is restored after each digit, before the next slot's clip is set.
			g.clipRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		}

	}

	public static void drawNinePatchRect(Graphics g, NinePatch np, int x, int y,
			int width, int height) {
		np.draw(g.getCanvas(), new Rect(x, y, x + width, y + height));
	}

	public static void drawNinePatch(Graphics g, NinePatch np, Button button) {
		Rect bounds = button.bounds();
		np.draw(g.getCanvas(), bounds);
	}

	public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
		if (image != null) {
			g.drawImage(image, x, y, anchor);
		}
	}

	public static void drawImageNumber(Graphics g, Image image, int num, int x,
			int y, int anchor) {
		// 數字的寬
		int charWidth = image.getWidth() / 10;

		// 數字的高
		int height = image.getHeight();

		// 數字的位數
		int digitCount = 0;
		int temp = num;
		while (temp > 9) {
			temp = temp / 10;
			digitCount++;
		}

		int[] digits = new int[digitCount + 1];
		for (int i = 0; i < digits.length; i++) {
			digits[i] = num % 10;
			num = num / 10;
		}

		int totalWidth = digits.length;
		if (anchor == 0) {
			;
		} else if (anchor == 2) {
			x -= charWidth * totalWidth;
		} else if (anchor == 1) {
			x -= (charWidth * totalWidth) >> 1;
		}

		// 一個一個字
		for (int i = 0; i < totalWidth; i++) {
			// Same slot layout as drawNumberImage, but the clip is reset once by resetClip after
			// all digits.
			g.clipRect(x + charWidth * i, y, charWidth, height);
			g.drawImage(image,
					(i - digits[totalWidth - 1 - i]) * charWidth + x,
					y,
					0);
		}

		g.resetClip();
	}

	public static void drawButton(Graphics g, Button button, String label,
			NinePatch pressedBack, NinePatch normalBack) {
		// A hovered button gets pressedBack, any other normalBack; the label is then drawn at the
		// button's center.
		if (button.isHovered()) {
			drawNinePatch(g, pressedBack, button);
		} else {
			drawNinePatch(g, normalBack, button);
		}
		drawText(g, label, button.centerX(), button.centerY(),
				96);
	}

	public static void drawButtons(Graphics g, Button[] buttons,
			String[] labels, NinePatch pressedBack, NinePatch normalBack) {
		// labels needs at least as many entries as buttons.
		for (int i = 0; i < buttons.length; i++) {
			drawButton(g, buttons[i], labels[i], pressedBack, normalBack);
		}
	}

	public static void drawText(Graphics g, String label, double x, double y,
			int anchor) {
		drawLabel(g, label, (int) x, (int) y, anchor);
	}

	public static void drawCachedImage(Graphics g, String label, int x, int y) {

		// Draws only when ResourceCache has an image for the label; nothing is drawn otherwise.
		if (ResourceCache.load(label) != null) {
			g.drawImage(ResourceCache.load(label), x, y,
					20);
		}

	}

	// 如果为图片就用图片第一个是文字就用文字渲染
	public static void drawLabel(Graphics g, String label, int x, int y,
			int anchor) {

		// A label naming a cached image is drawn as that image; otherwise it is drawn as white
		// text with the same anchor.
		if (ResourceCache.load(label) != null) {
			g.drawImage(ResourceCache.load(label), x, y, anchor);
		} else {
			drawColoredText(g, label, x, y, 0xFFFFFFFF, anchor);
		}

	}

	public static void drawColoredText(Graphics g, String text, int x, int y,
			int color, int anchor) {
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	public static void drawStyledText(Graphics g, String text, int x, int y,
			int anchor, int fontSize, int color) {
		// A new font is created on every call.
		g.setFont(TextFont.create(0, 0, fontSize));
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	public static void drawOutlinedText(Graphics g, String text, int x, int y,
			int color, int fontSize, boolean opaqueBack, int backColor) {
		g.setFont(TextFont.create(0, 0, fontSize));

		// The back color is drawn four times, one pixel left, right, up and down (i 0 gives -1, i
		// 1 gives +1), then the text goes on top to form an outline; the anchor is always 0.
		if (opaqueBack) {
			g.setColor(backColor);
			for (int i = 0; i < 2; i++) {
				g.drawString(text, x + i * 2 - 1, y, 0);
				g.drawString(text, x, y + i * 2 - 1, 0);
			}
		}

		g.setColor(color);
		g.drawString(text, x, y, 0);
	}

	public static void drawAlignedOutlinedText(Graphics g, String text, int x,
			int y, int color, int fontSize, boolean opaqueBack, int backColor,
			int align) {
		TextFont font = TextFont.create(0, 0, fontSize);

		// Align 1 shifts left by half the measured width, 2 by the full width; any other value
		// keeps x as the left edge.
		switch (align) {
		case 1:
			x -= font.measureWidth(text) / 2;
			break;

		case 2:
			x -= font.measureWidth(text);
			break;
		}

		g.setFont(font);

		if (opaqueBack) {
			g.setColor(backColor);

			for (int i = 0; i < 2; i++) {
				g.drawString(text, x + i * 2 - 1, y, 0);
				g.drawString(text, x, y + i * 2 - 1, 0);
			}
		}

		g.setColor(color);
		g.drawString(text, x, y, 0);
	}

	public static void drawWrappedOutlinedText(Graphics g, String text, int x,
			int y, int boxWidth, int lineHeight, int color, int fontSize,
			boolean opaqueBack, int backColor) {
		TextFont font = TextFont
				.create(0, 0, fontSize);

		g.setFont(font);
		// Each wrapped line gets the same four-offset outline, lineHeight below the previous line.
		Vector lines = wrapTextWithFont(font, text, boxWidth);

		if (opaqueBack) {
			g.setColor(backColor);
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < lines.size(); j++) {
					g.drawString((String) lines.elementAt(j), x + i * 2 - 1, y + j
							* lineHeight, 0);
					g.drawString((String) lines.elementAt(j), x, y + i * 2 - 1 + j
							* lineHeight, 0);
				}
			}
		}

		g.setColor(color);
		for (int j = 0; j < lines.size(); j++) {
			g.drawString((String) lines.elementAt(j), x, y + j * lineHeight, 0);
		}
	}

	public static void drawTextLines(Graphics g, String[] lines, int x, int y,
			int lineHeight, int color, int fontSize, int anchor) {
		g.setFont(TextFont.create(0, 0, fontSize));
		g.setColor(color);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x, y + i * lineHeight, anchor);
		}
	}

	/**
	 * Solves y = a x² + b x + c through three points and returns {a, b, c}; when the elimination
	 * term A is zero it is replaced by 0.1. For (0,0), (1,1), (2,4): A is -2, B is -1, b is 0, a
	 * is 1, c is 0.
	 */
	public static double[] quadraticCoefficients(int x1, int y1, int x2, int y2,
			int x3, int y3) {
		double[] result = new double[3];

		double A = (x1 - x3) * (x1 * x1 - x2 * x2) - (x1 - x2)
				* (x1 * x1 - x3 * x3);
		double B = x1 * x1 - x2 * x2;

		if (A == 0) {
			A = 0.1;
		}

		result[1] = ((y1 - y3) * (x1 * x1 - x2 * x2) - (y1 - y2)
				* (x1 * x1 - x3 * x3))
				/ (A == 0 ? 0.2 : A);

		result[0] = (y1 - y2 - result[1] * (x1 - x2)) / B;

		result[2] = y1 - result[0] * x1 * x1 - result[1] * x1;

		return result;
	}

	/**
	 * Note the argument order differs from wrapText: text, boxWidth, then charWidth.
	 */
	public static String[] wrapLines(String text, int boxWidth, int charWidth) {
		Vector vLines = wrapText(charWidth, text, boxWidth);
		String[] lines = new String[vLines.size()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = (String) vLines.elementAt(i);
		}
		return lines;
	}

	/**
	 * Negative weights throw IllegalArgumentException; the result lies in [0, sum).
	 */
	public static int randomBelowSum(int[] weights) {
		int sum = 0;

		for (int i = 0; i < weights.length; i++) {
			if (weights[i] < 0) {
				throw new IllegalArgumentException("权重必须不小于0");
			}
			sum += weights[i];
		}

		return randomInt(0, sum);
	}

	/**
	 * Column i of the new bitmap reads source column width-1-i, mirroring left to right.
	 */
	public static Bitmap mirrorHorizontal(Bitmap image) {
		Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
				Bitmap.Config.ARGB_8888);

		for (int i = 0; i < image.getWidth(); i++) {
			for (int j = 0; j < image.getHeight(); j++) {
				result.setPixel(i, j,
						image.getPixel(image.getWidth() - i - 1, j));
			}
		}

		return result;
	}

	public static Bitmap loadBitmap(String name) {
		Bitmap result = null;
		try {
			InputStream in = ResourceLoader.openAsset(name);
			result = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException ioe) {

		}

		// Returns null when the asset cannot be read, since the IOException is swallowed.
		return result;
	}

	public static Bitmap loadScaledBitmap(String name, int width, int height) {
		Bitmap result = loadBitmap(name);

		return scaleBitmap(result,

		width, height);
	}

	public static String randomDigits() {
		String result = "";

		for (int i = 0; i < 5; i++) {
			// Each pass appends a number from 100 to 899, so the result is five three-digit
			// groups.
			result += Math.abs(random.nextInt()) % 800 + 100;
		}
		return result;
	}

	public static void drawRectOutline(Graphics g, int x, int y, int w, int h, int rgb) {
		g.setColor(rgb);
		g.drawRect(x, y, w, h);
	}

	public static int weightedIndex(int[] weights) {
		int target = randomBelowSum(weights);
		int count = 0;

		// Returns the first index whose running total exceeds the target: weights {2, 0, 3} map
		// targets 0 and 1 to index 0 and 2 to 4 to index 2, so zero weights are never chosen.
		for (int i = 0; i < weights.length; i++) {
			count += weights[i];
			if (count > target) {
				return i;
			}
		}

		return weights.length - 1;
	}

	public static CharSequence getClipboardText() {
		// Uses the android.text ClipboardManager obtained from the MainMIDlet instance.
		ClipboardManager clipboard = (ClipboardManager) MainMIDlet
				.getInstance()
				.getSystemService(MainMIDlet.CLIPBOARD_SERVICE);
		return clipboard.getText();
	}

	public static String encodeText(String text) {
		String result = null;
		try {
			// UTF-8 bytes pass through ByteCodec then TextCodec; decodeText applies the two in
			// reverse order. Any exception is printed and null returned.
			byte[] b = ByteCodec.encode(text.getBytes("utf-8"));
			result = TextCodec.encode(b);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String decodeText(String text) {
		String result = null;
		try {
			byte[] b = ByteCodec.decode(TextCodec.decode(text));
			result = new String(b, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void vibrateShort() {
		// Vibrates for 500 ms.
		vibrate(500);
	}

	public static void warnAndThrow() {

		// Shows a toast and then always throws, so callers never continue past this call.
		ToastHelper.showToast("请不要非法修改内存!");
		throw new IllegalArgumentException("你想死啊");
	}

	public static void vibrate(long milliseconds) {
		// The Vibrator service is looked up from the MainMIDlet instance on every call.
		Vibrator vibrator = (Vibrator) MainMIDlet.getInstance()
				.getSystemService(MainMIDlet.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	static Hashtable cache = new Hashtable();

}
