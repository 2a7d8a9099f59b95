/*
 * Plays a timed logo splash driven by one ticker: an optional operator logo, then a logo that
 * fades in from black, holds, and finally grows while fading to white. update advances the ticker,
 * and when it reads 100 in phases -1 to 1 it moves to the next phase and resets the ticker. In
 * phase 2 it instead asks the canvas for state -4. draw only reads phase and ticker, so update
 * must be called each frame for the animation to move.
 */
package app.battle2;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.geom.Oscillator;
import iptv.graphics.GraphicsUtils;
import iptv.graphics.ResourceCache;
import iptv.main.MainCanvas;
import operator.CarrierDetector;

import java.util.HashMap;

public class LogoScreen {
   private byte phase;
   private Oscillator ticker;
   private Paint paint;
   private MainCanvas mainCanvas;

   public LogoScreen(MainCanvas canvas, HashMap params) {
      this.mainCanvas = canvas;
      // Phase -1 shows the extra operator logo first
      if (CarrierDetector.isOperator(2)) {
         this.phase = -1;
      } else {
         this.phase = 0;
      }

      this.ticker = new Oscillator((byte)2);
   }

   public void onEnter() {
   }

   public void onKey(int keyCode) {
   }

   // Called by MainCanvas when the splash is left: frees the logo images it drew
   public void release() {
      ResourceCache.release("logo/luckybird.png");
      ResourceCache.release("logo/logo1.jpg");
   }

   public void draw(Graphics g) {
      GraphicsUtils.fillBackground(g, -16777216);
      switch(this.phase) {
         case -1:
            GraphicsUtils.drawLabel(g, "logo/logo1.jpg", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 + 50, 96);
            break;
         case 0:
            GraphicsUtils.drawLabel(g, "logo/luckybird.png", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - 100, 96);
            this.paint = new Paint();
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(0);
            // The black overlay fades out as the ticker rises: value 0 gives 307, clamped to 255
            // (fully covered), 50 gives 154, and 100 gives 0, which fully reveals the logo.
            int alpha = 307 - this.ticker.getValue() * 307 / 100;
            alpha = alpha > 255 ? 255 : alpha;
            this.paint.setAlpha(alpha);
            g.getCanvas().drawRect(0.0F, 0.0F, (float)GameConfig.screenWidth, (float)GameConfig.screenHeight, this.paint);
            break;
         case 1:
            GraphicsUtils.drawLabel(g, "logo/luckybird.png", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - 100, 96);
            break;
         case 2:
            this.paint = new Paint();
            this.paint.setStyle(Paint.Style.FILL);
            // The colour carries no alpha bits and setAlpha(255) follows, so the logo bitmap below
            // is drawn opaque; the same paint is reused for the white overlay.
            this.paint.setColor(16777215);
            this.paint.setAlpha(255);
            // Scale grows from 1.0 at ticker 0 to 2.0 at 100; x and y re-centre the enlarged logo,
            // still 100 pixels above the middle.
            float scale = (float)this.ticker.getValue() * 10.0F / 100.0F;
            scale += 1.0F;
            int x = (int)(((float)GameConfig.screenWidth - (float)ResourceCache.getWidth("logo/luckybird.png") * scale) / 2.0F);
            int y = (int)(((float)GameConfig.screenHeight - (float)ResourceCache.getHeight("logo/luckybird.png") * scale) / 2.0F) - 100;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate((float)x, (float)y);
            this.paint.setAntiAlias(true);
            // Flag value 3 combines the anti-alias and bitmap-filter flags, so the scaled logo is
            // smoothed.
            g.getCanvas().setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            g.getCanvas().drawBitmap(ResourceCache.load("logo/luckybird.png").getBitmap(), matrix, this.paint);
            // The white fade covers the screen before the ticker ends: 50 gives 176, and 73 gives
            // 256, which is clamped to 255.
            int fadeAlpha = this.ticker.getValue() * 352 / 100;
            fadeAlpha = fadeAlpha > 255 ? 255 : fadeAlpha;
            this.paint.setAlpha(fadeAlpha);
            g.getCanvas().drawRect(0.0F, 0.0F, (float)GameConfig.screenWidth, (float)GameConfig.screenHeight, this.paint);
            break;
         default:
            break;
      }
   }

   public void update() {
      this.ticker.advance();
      // Phases -1 to 1 each reset the ticker on reaching 100; phase 2 keeps its phase and requests
      // the next game state.
      if (this.ticker.getValue() == 100) {
         switch(this.phase) {
            case -1:
               ++this.phase;
               this.ticker.reset();
               break;
            case 0:
               ++this.phase;
               this.ticker.reset();
               break;
            case 1:
               ++this.phase;
               this.ticker.reset();
               break;
            case 2:
               this.mainCanvas.setPendingStateAsync((byte)-4, new HashMap());
               break;
            default:
               break;
         }
      }
   }
}
