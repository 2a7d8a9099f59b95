package app.battle.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.battle2.TowerMapScreen;

import app.draw.Graphics;

import iptv.core.GameConfig;
import iptv.core.GameProgress;
import iptv.geom.Area;
import iptv.geom.Button;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.main.MainCanvas;

/**
 * The victory logo zooming in over the tower map once the tower's last floor (build 111) is won;
 * a tap after it settles closes it.
 */
public class TowerClearLogoAnimator {
  private final int centerX;
  private final int centerY;
  private MainCanvas canvas;
  private Button ticker;
  private Bitmap logo;
  private TowerMapScreen callback;
  private byte frame;
  /**
   * Package-visible so the touch callback can read it; 0 to 2 animate, 3 is the settled logo that
   * accepts a tap.
   */
  byte state;

  public TowerClearLogoAnimator(TowerMapScreen callback) {
    // The centre is taken once at construction and is never recomputed.
    centerY = GameConfig.screenHeight / 2;
    centerX = GameConfig.screenWidth / 2;
    canvas = MainCanvas.getInstance();
    this.callback = callback;
    start();
  }

  // Draws the logo scaled by frame / 10, centred on the screen.
  private void drawLogo(Graphics g) {
    float zoom = frame / 10.0F;
    // Offset keeps the scaled logo centred; for a 200 px wide logo at frame 5, zoom 0.5 gives x =
    // centerX - 50.
    int x = (int)(centerX - logo.getWidth() * zoom / 2.0F);
    int y = (int)(centerY - logo.getHeight() * zoom / 2.0F);
    Matrix matrix = new Matrix();
    matrix.postScale(zoom, zoom);
    matrix.postTranslate(x, y);
    g.getCanvas().drawBitmap(logo, matrix, null);
  }

  protected void onAnimationEnd() {
    // Panel 1 tells the tower map which logo is closing; the campaign version passes 0.
    this.callback.releasePanel((byte) 1);
  }

  /**
   * Frame steps 2 up to 12, back down to 8, then up to 11, giving a zoom overshoot then settle.
   * State 3 holds the logo at natural size.
   */
  public void draw(Graphics g) {
    switch (state) {
    case 0:
      drawLogo(g);
      frame = (byte)(frame + 1);
      // Frame is compared after the increment, so the last frame drawn in state 0 uses zoom 1.1
      // and state 1 starts from 12.
      if (frame <= 11) break;
      state = 1; break;
    case 1:
      drawLogo(g);
      frame = (byte)(frame - 1);
      // Draws frames 12 down to 9 and leaves at frame 8.
      if (frame < 9) state = 2; break;
    case 2:
      drawLogo(g);
      frame = (byte)(frame + 1);
      // Draws zooms 0.8, 0.9 and 1.0, so the last scaled frame matches the natural size that state
      // 3 shows.
      if (frame <= 10) break;
      state = 3; break;
    case 3:
      GraphicsUtils.drawBitmap(g, logo, centerX - logo.getWidth() / 2, centerY - logo.getHeight() / 2);

      // The label sits at a fixed y of 630, not relative to centerY.
      GraphicsUtils.drawLabel(g, "font/zi_75.png", centerX, 630, 96);
    }
  }

  /**
   * Bumps rank every time it runs, so calling start again counts twice as well as reloading the
   * bitmap and registering a second ticker.
   */
  public void start()
  {
    GameProgress.addTowerClear(2);
    logo = GraphicsUtils.loadBitmap("gui/ui_19.png");
    ResourceCache.acquire("font/zi_75.png");
    state = 0;
    frame = 2;
    ticker = new Button(Area.createDefault(), new TowerClearLogoAnimatorCallback(this));

    canvas.addTouchClip(ticker);
  }

  /**
   * Order matters: the font is released to balance the acquire in start, and the canvas reference
   * is cleared last because removeTouchClip still needs it.
   */
  public void release() {
    if (logo != null) {
      logo.recycle();
      logo = null;
    }
    ResourceCache.release("font/zi_75.png");
    canvas.removeTouchClip(ticker);
    ticker = null;
    canvas = null;
  }
}
