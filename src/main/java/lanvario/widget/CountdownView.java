/*
 * A round grey text badge that counts seconds down and then finishes the hosting Activity; tapping
 * it finishes the Activity early. addTo sets the count to 3 and places the badge. start posts run
 * at once through the Handler, and each run shows the count and reposts itself a second later
 * until the count reaches 0.
 */
package lanvario.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvario.cc.bitmap.BitmapUtils;

public class CountdownView extends TextView
  implements Runnable
{
  /**
   * Created on the constructing thread, so it posts to that thread's Looper. Both the click
   * listener and run cast the context to Activity, so the view must be built with one.
   */
  private Handler handler = new Handler();
  private Paint paint = new Paint();
  private int secondsLeft;

  public CountdownView(Context context) {
    super(context);
    this.paint.setAntiAlias(true);
    this.paint.setDither(true);
    this.paint.setColor(Color.LTGRAY);

    setGravity(Gravity.CENTER);
    setTextSize(14.0F);
    setTextColor(getResources().getColor(android.R.color.white));

    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Pending ticks are removed first so a queued run cannot call finish a second time.
        CountdownView.this.handler.removeCallbacksAndMessages(null);
        ((Activity)CountdownView.this.getContext()).finish();
      } } );
  }

  public static final CountdownView addTo(Context context, ViewGroup target) {
    CountdownView countdownView = new CountdownView(context);
    // A badge built without addTo starts at 0, so start would show 0s and finish at once.
    countdownView.secondsLeft = 3;

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BitmapUtils.dpToPx(context, 35.0F), BitmapUtils.dpToPx(context, 35.0F));

    params.rightMargin = BitmapUtils.dpToPx(context, 25.0F);
    params.topMargin = BitmapUtils.dpToPx(context, 25.0F);
    // Aligned to the parent's right, so target is expected to be a RelativeLayout.
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    target.addView(countdownView, params);
    return countdownView;
  }

  private void postTick(long ms) {
    if (this.handler != null)
      this.handler.postDelayed(this, ms);
  }

  public void start()
  {
    postTick(0L);
  }

  public void stop() {
    this.handler.removeCallbacksAndMessages(null);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    canvas.save();
    // The circle is centred with a radius of half the width. It is drawn before super.onDraw so
    // the text sits on top.
    canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, this.paint);
    canvas.restore();
    super.onDraw(canvas);
  }

  @Override
  public void run() {
    setText(this.secondsLeft + "s");

    // Starting from 3, the badge shows 3s, 2s, 1s and then 0s. finish is called in the same run
    // that shows 0s, about three seconds after start.
    if (this.secondsLeft > 0) {
      postTick(1000L);
      this.secondsLeft -= 1;
    } else {
      ((Activity)getContext()).finish();
    }
  }
}
