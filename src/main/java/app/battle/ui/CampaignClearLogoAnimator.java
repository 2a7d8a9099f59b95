/*
 * Plays a zoom-in of a logo bitmap over a tower map screen, then waits for a touch release before
 * handing control back to that screen. The constructor calls start, which records progress, loads
 * the bitmap and font, and registers a touch target whose handler reads state. draw must be called
 * once per frame to advance the animation. release undoes what start acquired.
 */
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
 * The victory logo zooming in over the tower map once the last stage of the last build is first
 * won on type 2; a tap after it settles closes it.
 */
public class CampaignClearLogoAnimator {
  private final int centerX;
  private final int centerY;
  private MainCanvas canvas;
  private Button ticker;
  private Bitmap logo;
  private TowerMapScreen callback;
  /**
   * Animation step, set to 2 by start and read as tenths of full size.
   */
  private byte frame;
  /**
   * Phase 0 grows, 1 shrinks, 2 regrows and 3 is settled; it is package-private so the touch
   * handler can check for 3.
   */
  byte state;

  public CampaignClearLogoAnimator(TowerMapScreen callback) {
    centerY = GameConfig.screenHeight / 2;
    centerX = GameConfig.screenWidth / 2;
    canvas = MainCanvas.getInstance();
    this.callback = callback;
    start();
  }

  // Draws the logo scaled by frame / 10, centred on the screen.
  private void drawLogo(Graphics g) {
    float zoom = frame / 10.0F;
    // The top-left is offset by half the scaled size so the scaled logo stays centred; for
    // example, a 400-pixel-wide logo at frame 5 (zoom 0.5) starts 100 pixels left of centerX.
    int x = (int)(centerX - logo.getWidth() * zoom / 2.0F);
    int y = (int)(centerY - logo.getHeight() * zoom / 2.0F);
    Matrix matrix = new Matrix();
    // Scaling comes before translating, so the offset is applied in screen pixels rather than
    // scaled ones.
    matrix.postScale(zoom, zoom);
    matrix.postTranslate(x, y);
    g.getCanvas().drawBitmap(logo, matrix, null);
  }

  protected void onAnimationEnd() {
    this.callback.releasePanel((byte) 0);
  }

  public void draw(Graphics g) {
    // Frames run 2 to 11 in phase 0, 12 down to 9 in phase 1 and 8 to 10 in phase 2, so the logo
    // overshoots to 1.2, dips to 0.8 and settles at full size after 17 draws.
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
      // When settled, the unscaled logo and the label are drawn every frame until a release closes
      // them.
      GraphicsUtils.drawBitmap(g, logo, centerX - logo.getWidth() / 2, centerY - logo.getHeight() / 2);

      GraphicsUtils.drawLabel(g, "font/zi_75.png", centerX, 630, 96);
    }
  }

  public void start()
  {
    // Runs on every start, including the one the constructor makes.
    GameProgress.addStageClear(2);
    logo = GraphicsUtils.loadBitmap("gui/ui_19.png");
    ResourceCache.acquire("font/zi_75.png");
    state = 0;
    frame = 2;
    ticker = new Button(Area.createDefault(), new CampaignClearLogoAnimatorCallback(this));

    canvas.addTouchClip(ticker);
  }

  public void release() {
    if (logo != null) {
      logo.recycle();
      logo = null;
    }
    ResourceCache.release("font/zi_75.png");
    canvas.removeTouchClip(ticker);
    ticker = null;
    // The canvas is cleared only after removeTouchClip, because that call goes through it.
    canvas = null;
  }
}
