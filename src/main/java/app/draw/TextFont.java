package app.draw;

import android.graphics.Paint;
import android.graphics.Typeface;

public class TextFont {

	private Paint paint;
	private int size;
	private Paint.FontMetricsInt metrics;

	/**
	 * size is stored here and applied to the Paint by applyStyle, so measureWidth, getTextSize and
	 * getHeight follow it.
	 */
	protected TextFont(int size) {
        this.size = size;
	}

	public static TextFont create(int face, int style, int size) {

		return applyStyle(new TextFont(size),face, style, size);

	}
	
	/**
	 * Unknown face codes throw IllegalArgumentException. Style bits combine: 3 is bold italic, and
	 * 5 is bold underlined.
	 */
	protected static TextFont applyStyle(TextFont t,int face, int style, int size) {
		Typeface typeFace;
		// face codes: 0 system, 32 monospace, 64 proportional
		switch (face) {
		case 32:
			typeFace = Typeface.MONOSPACE;
			break;
		case 64:
			typeFace = Typeface.SANS_SERIF;
			break;
		case 0:
			typeFace = Typeface.DEFAULT;
			break;
		default:
			throw new IllegalArgumentException("unknown face " + face);
		}

		// style bits: 1 bold, 2 italic, 4 underlined
		int intStyle = Typeface.NORMAL;
		if ((style & 1) != 0) {
			intStyle |= Typeface.BOLD;
		}
		if ((style & 2) != 0) {
			intStyle |= Typeface.ITALIC;
		}

		int flags = 0;
		if ((style & 4) != 0) {
			flags |= Paint.UNDERLINE_TEXT_FLAG;
		}
		
		// Bold and italic are baked into the Typeface. Underline lives on the Paint as a flag.
		typeFace = Typeface.create(typeFace, intStyle);
		Paint paint = new Paint(flags);
		paint.setTypeface(typeFace);
		paint.setTextSize(size);
		t.setPaint(paint);
		
		return t;
	}

	public int measureWidth(String text) {
		int width = Math.round(paint.measureText(text));
		return width;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
		// Metrics are taken once here and are not refreshed if the Paint changes later.
		this.metrics = paint.getFontMetricsInt();
	}

	public int getTextSize() {
		return Math.round(this.paint.getTextSize());
	}

	public int getSize() {
		return this.size;
	}

	/** Line height in pixels (MIDP Font.getHeight): descent minus ascent at this size. */
	public int getHeight() {
		return this.metrics.descent - this.metrics.ascent;
	}
}
