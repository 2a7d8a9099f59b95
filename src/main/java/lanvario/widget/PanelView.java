/*
 * An ImageView that paints four bitmaps itself. A corner image goes at the top right, then an
 * orientation-specific content image and a footer image are centred horizontally and spaced
 * vertically in proportion to the view's height. addTo adds the view so it fills its parent, with
 * weight 1 in LinearLayout params. The drawables are built once in the constructor and only
 * positioned in onDraw. super.onDraw is not called, so the ImageView's own drawable is never
 * drawn.
 */
package lanvario.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import lanvario.cc.bitmap.BitmapUtils;

public class PanelView extends ImageView
{
  private BitmapDrawable cornerDrawable;
  private BitmapDrawable footerDrawable;
  private BitmapDrawable portraitDrawable;
  private BitmapDrawable landscapeDrawable;

  public PanelView(Context context)
  {
    super(context);
    this.cornerDrawable = new BitmapDrawable(context.getResources(), BitmapUtils.getPlaceholderBitmap());

    this.portraitDrawable = new BitmapDrawable(context.getResources(), BitmapUtils.embeddedBitmap());

    this.landscapeDrawable = new BitmapDrawable(context.getResources(), BitmapUtils.getPlaceholderBitmap2());

    this.footerDrawable = new BitmapDrawable(context.getResources(), BitmapUtils.getImage());
  }

  public static final void addTo(Context context, ViewGroup target) {
    PanelView view = new PanelView(context);
    target.addView(view, new LinearLayout.LayoutParams(-1, -1, 1.0F));
  }

  private void drawInBounds(Drawable drawable, Canvas canvas, int left, int top, int right, int bottom)
  {
    drawable.setBounds(left, top, right, bottom);
    drawable.draw(canvas);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    // Any exception stops the rest of the drawing and is swallowed, so the later images are simply
    // not painted.
    try {
      int l = getWidth() - this.cornerDrawable.getIntrinsicWidth();
      // The corner's right edge is the view's right edge, and its top is 0.
      int r = l + this.cornerDrawable.getIntrinsicWidth();
      int t = 0;
      int b = t + this.cornerDrawable.getIntrinsicHeight();
      drawInBounds(this.cornerDrawable, canvas, l, t, r, b);

      Drawable contentDrawable;
      int contentHeight;
      int gap;
      int paddingTop;
      float rate;

      // Each orientation has its own content image and weights; the landscape ones are smaller.
      if (BitmapUtils.isLandscape(getContext())) {
        contentDrawable = this.landscapeDrawable;
        contentHeight = 87;
        gap = 87;
        paddingTop = 72;
      } else {
        contentDrawable = this.portraitDrawable;
        contentHeight = 129;
        gap = 102;
        paddingTop = 210;
      }

      // Share the space left over by the two images out among the layout weights.
      rate = (getHeight() - contentDrawable.getIntrinsicHeight() - this.footerDrawable.getIntrinsicHeight()) * 1.0F / (contentHeight + (gap + paddingTop) * 1.0F);

      l = (getWidth() - contentDrawable.getIntrinsicWidth()) / 2;
      // The space left after subtracting both image heights is split by weight: gap goes above the
      // content, paddingTop between content and footer, and contentHeight below the footer. For
      // example, in portrait a height of 1200 with a 300-pixel content image and a 100-pixel
      // footer leaves 800, so rate is 800/441, about 1.81. The content then runs from 185 to 485
      // and the footer from 865 to 965, leaving 235 below. Images taller than the view make rate
      // negative.
      t = (int)(gap * rate);
      r = l + contentDrawable.getIntrinsicWidth();
      b = t + contentDrawable.getIntrinsicHeight();
      drawInBounds(contentDrawable, canvas, l, t, r, b);

      l = (getWidth() - this.footerDrawable.getIntrinsicWidth()) / 2;
      t = (int)(b + paddingTop * rate);
      r = l + this.footerDrawable.getIntrinsicWidth();
      b = t + this.footerDrawable.getIntrinsicHeight();
      drawInBounds(this.footerDrawable, canvas, l, t, r, b);
    } catch (Exception e) {
    }
  }
}
