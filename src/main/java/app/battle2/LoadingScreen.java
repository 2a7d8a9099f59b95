/*
 * Shows a loading splash made of a scaled welcome picture, a progress bar built from frame images,
 * a percentage, a bobbing marker and one random tip. The constructor loads every bitmap before it
 * stores the canvas. Each draw paints the current progress and then calls update, so drawing is
 * what moves the loader forward. update runs a small stage machine: fill to 90 percent, wait while
 * the canvas reports a modal open, then fill to full width. isFinished reports the end, and
 * recycleBitmaps frees the images afterward.
 */
package app.battle2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.draw.Graphics;
import iptv.core.GameConfig;
import iptv.geom.Oscillator;
import iptv.graphics.GraphicsUtils;
import iptv.main.MainCanvas;

import java.util.HashMap;

public class LoadingScreen {
   /**
    * draw indexes this array with tipIndex, so tipIndex must stay within its bounds.
    */
   public String[] tips = new String[]{"鬼克仙、仙克妖、妖克鬼", "排行榜记录的是玩家单关最高得分", "为武将装备法宝是提高实力的捷径"};
   public int tipIndex = 0;
   private int progress;
   private final byte stepSize = 8;
   private Bitmap sprite;
   private Bitmap background;
   private Bitmap loadingFrame1;
   private Bitmap loadingFrame2;
   private Bitmap loadingFrame3;
   private Bitmap loadingFrame4;
   private Oscillator ticker;
   /**
    * Loader stage, 0 by Java default: 0 fills to 90 percent, 1 waits for modalOpen to clear, 2
    * fills to full width, 3 is done.
    */
   private byte state;
   private MainCanvas mainCanvas;

   public LoadingScreen(MainCanvas canvas, HashMap params) {
      // loadAssets runs before mainCanvas is set, so it must not use the canvas.
      this.loadAssets();
      this.mainCanvas = canvas;
   }

   public void loadAssets() {
      Bitmap welcomeImage = null;

      try {
         welcomeImage = GraphicsUtils.loadBitmap("welcome/f1.png");
         this.loadingFrame1 = GraphicsUtils.loadBitmap("load/loading1.png");
         this.loadingFrame2 = GraphicsUtils.loadBitmap("load/loading2.png");
         this.loadingFrame3 = GraphicsUtils.loadBitmap("load/loading3.png");
         this.loadingFrame4 = GraphicsUtils.loadBitmap("load/loading4.png");
         this.sprite = GraphicsUtils.loadBitmap("game/m1.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The welcome image is scaled into a fixed 300x200 bitmap; if any load above failed,
      // welcomeImage stays null and this step throws.
      this.background = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
      Canvas buffer = new Canvas(this.background);
      buffer.scale((float)this.background.getWidth() / (float)welcomeImage.getWidth(), (float)this.background.getHeight() / (float)welcomeImage.getHeight());
      buffer.drawBitmap(welcomeImage, 0.0F, 0.0F, new Paint());
      buffer.save();
      this.progress = 0;
      this.ticker = new Oscillator((byte)10);
      // Picks the tip shown for the whole screen; randomInt's bounds must keep it a valid tips
      // index.
      this.tipIndex = GraphicsUtils.randomInt(0, this.tips.length);
   }

   public void draw(Graphics g) {
      GraphicsUtils.fillBackground(g, -16777216);
      // Minus binds tighter than >>, so this centres the background horizontally, and its vertical
      // centre sits at y 270; the 200-pixel-high background starts at 170.
      g.drawBitmap(this.background, (GameConfig.screenWidth - this.background.getWidth() >> 1) + 0, 270 - (this.background.getHeight() >> 1) + 0);
      g.drawBitmap(this.loadingFrame3, 0 + 162, 0 + 502);
      // The fill image is clipped to a width of progress, so more of it shows as progress grows;
      // resetClip must follow before the other images are drawn.
      g.clipRect(0 + 162, 0 + 502, this.progress, this.loadingFrame2.getHeight());
      g.drawBitmap(this.loadingFrame2, 0 + 162, 0 + 502);
      g.resetClip();
      // The marker moves right with progress and bobs with the ticker: a ticker value of 50 puts
      // it at y 378.
      g.drawBitmap(this.loadingFrame1, this.progress + 100 + 0, this.ticker.getValue() * 20 / 100 + 368);
      // The percentage is progress over the fill width: progress 200 on a 400-pixel bar gives 50.
      GraphicsUtils.drawNumberImage(g, this.sprite, this.progress * 100 / this.loadingFrame2.getWidth(), 0 + 674, 0 + 574, 2);
      g.drawBitmap(this.loadingFrame4, 0 + 674, 0 + 577);
      g.setColor(16777215);
      g.setFont(GraphicsUtils.mediumFont);
      GraphicsUtils.drawColoredText(g, this.tips[this.tipIndex], GameConfig.screenWidth >> 1, 630, -1, 96);
      // update runs after painting, so each frame shows the progress from before this step.
      this.update();
   }

   /**
    * Each field is nulled after recycling, so a second call does nothing; draw must not run
    * afterward because it reads these bitmaps.
    */
   public void recycleBitmaps() {
      if (this.loadingFrame1 != null) {
         this.loadingFrame1.recycle();
         this.loadingFrame1 = null;
      }

      if (this.loadingFrame2 != null) {
         this.loadingFrame2.recycle();
         this.loadingFrame2 = null;
      }

      if (this.loadingFrame3 != null) {
         this.loadingFrame3.recycle();
         this.loadingFrame3 = null;
      }

      if (this.background != null) {
         this.background.recycle();
         this.background = null;
      }

      if (this.loadingFrame4 != null) {
         this.loadingFrame4.recycle();
         this.loadingFrame4 = null;
      }

      if (this.sprite != null) {
         this.sprite.recycle();
         this.sprite = null;
      }
   }

   public void update() {
      switch(this.state) {
         case 0:
            // Moves on at the first step that reaches 90 percent: on a 400-pixel bar, progress
            // climbs by 8 to 360 and then the stage advances.
            if (this.progress < this.loadingFrame3.getWidth() * 90 / 100) {
               this.progress += 8;
            } else {
               ++this.state;
               // If no modal is open, stage 1 is skipped and the loader goes straight to stage 2.
               if (!this.mainCanvas.modalOpen) {
                  ++this.state;
               }
            }
            break;
         case 1:
            if (!this.mainCanvas.modalOpen) {
               ++this.state;
            }
            break;
         case 2:
            if (this.progress < this.loadingFrame3.getWidth()) {
               this.progress += 8;
            } else {
               // Steps of 8 can pass the width, so progress is clamped to end exactly full.
               this.progress = this.loadingFrame3.getWidth();
               ++this.state;
            }
      }

      this.ticker.advance();
   }

   /**
    * True only after stage 2 has clamped progress to the full width.
    */
   public boolean isFinished() {
      return this.state == 3;
   }
}
