/*
 * Plays a zoom-in, overshoot and settle animation of a logo over a battle stage. After that, a
 * touch release in the settled state asks the stage to move to pending state 9. The constructor
 * calls start, which loads the bitmap, acquires the font and registers a touch target on the
 * stage's canvas. draw advances one step per call, and isFinished reports the settled state.
 * release frees the bitmap and font and removes the touch target.
 */
package app.battle.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.battle.BattleStage;

import app.draw.Graphics;

import iptv.core.GameConfig;
import iptv.geom.Area;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;

/**
 * The victory logo zooming in over the battle field after a won battle; once it settles a confirm
 * key moves the stage on to state 9.
 */
public class VictoryLogoAnimator {
  private final int centerX;
  private final int centerY;
  private BattleStage host;
  private Button ticker;
  private Bitmap logo;
  private byte frame;
  /**
   * Package-private so the touch handler can check for the settled value 3.
   */
  byte state;

  public VictoryLogoAnimator(BattleStage host) {
    centerY = GameConfig.screenHeight / 2;
    centerX = GameConfig.screenWidth / 2;
    this.host = host;
    start();
  }

  // Draws the logo scaled by frame / 10, centred on the screen.
  private void drawLogo(Graphics g) {
    float zoom = frame / 10.0F;
    int x = (int)(centerX - logo.getWidth() * zoom / 2.0F);
    int y = (int)(centerY - logo.getHeight() * zoom / 2.0F);
    Matrix matrix = new Matrix();
    matrix.postScale(zoom, zoom);
    matrix.postTranslate(x, y);
    g.getCanvas().drawBitmap(logo, matrix, null);
  }

  protected void onAnimationEnd() {
    host.setPendingState((byte) 9);
  }

  /**
   * Does nothing; state and frame are set only in start.
   */
  public void reset() {
  }

  /**
   * Becomes true at the same moment a release starts being acted on by the callback.
   */
  public boolean isFinished() {
    return state == 3;
  }

  public void draw(Graphics g) {
    // Frames 2 to 11 grow, 12 to 9 shrink and 8 to 10 regrow, giving a peak zoom of 1.2 and a low
    // of 0.8 before the logo settles at full size.
    switch (state) {
    case 0:
      drawLogo(g);
      frame = (byte)(frame + 1);
      if (frame <= 11) break;
      state = 1; break;
    case 1:
      drawLogo(g);
      frame = (byte)(frame - 1);
      if (frame < 9) state = 2; break;
    case 2:
      drawLogo(g);
      frame = (byte)(frame + 1);
      if (frame <= 10) break;
      state = 3; break;
    case 3:
      GraphicsUtils.drawBitmap(g, logo, centerX - logo.getWidth() / 2, centerY - logo.getHeight() / 2);

      GraphicsUtils.drawLabel(g, "font/zi_75.png", centerX, 630, 96);
    }
  }

  public void start()
  {
    logo = GraphicsUtils.loadBitmap("gui/ui_19.png");
    ResourceCache.acquire("font/zi_75.png");
    state = 0;
    frame = 2;
    ticker = new Button(Area.createDefault(), new VictoryLogoAnimatorCallback(this));

    host.canvas.addTouchClip(ticker);
  }

  public void release() {
    if (logo != null) {
      logo.recycle();
      logo = null;
    }
    ResourceCache.release("font/zi_75.png");
    this.host.canvas.removeTouchClip(ticker);
    ticker = null;
    // host is cleared last because the touch target is removed through host.canvas.
    host = null;
  }
}
