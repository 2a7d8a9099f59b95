/*
 * Plays a centered image in three timed phases, one step per draw call: it shrinks from nine times
 * its size to normal while fading in, holds, then fades out. After reset, phase 0 takes 20 draws
 * (timer 90 down by 4 to 10), phase 1 takes 11 (10 down to -1) and phase 2 takes 20 (20 down to
 * 0). After that, isFinished is true and draw paints nothing.
 */
package app.battle.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.draw.Graphics;

import iptv.core.GameConfig;
import iptv.graphics.GraphicsUtils;

/**
 * 通用效果动画
 */
public class PopupEffect {
    private byte phase; // 当前阶段 (0=进入, 1=停留, 2=退出, 3=结束)
    private byte timer;  // 阶段计时器
    private Bitmap image;  //纹理
    private Paint paint;  //透明度渲染用画笔
    private final int centerX = GameConfig.screenWidth / 2;    // 屏幕中心X
    private final int centerY = GameConfig.screenHeight / 2;  // 屏幕中心Y

    public PopupEffect() {
        this.reset();
    }

    private void drawScaled(Graphics g) {
        // Alpha rises as timer falls: 0 at 90, 128 at 50 and 255 at 10. Scale is timer/10, so 9.0
        // at the start and 1.0 at the end.
        paint.setAlpha(255 - (timer - 10) * 255 / 80);
        float scale = (float) timer / 10f;
        // The offset uses the scaled size so the image stays centered. Translation is added after
        // scaling so that x and y are screen positions.
        int x = (int) (centerX - image.getWidth() * scale / 2f);
        int y = (int) (centerY - image.getHeight() * scale / 2f);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(x, y);
        g.getCanvas().drawBitmap(image, matrix, paint);
    }

    private void drawFading(Graphics g) {
        // Alpha falls from 255 at timer 20 to 12 at timer 1.
        paint.setAlpha(timer * 255 / 20);
        g.getCanvas().drawBitmap(image, centerX - image.getWidth() / 2, centerY - image.getHeight() / 2, paint);
    }

    /**
     * Reloads the image, makes a fresh paint and restarts at phase 0 with timer 90, so the effect
     * can be replayed.
     */
    public void reset() {
        this.image = GraphicsUtils.loadBitmap("gui/ui_32.png");
        this.paint = new Paint();
        this.phase = 0;
        this.timer = 90;
    }

    public void draw(Graphics g) {
        switch (phase) {
            case 0: // 进入阶段
                drawScaled(g);
                timer -= 4;
                if (timer <= 10) phase = 1; // 切换到停留阶段
                break;
            case 1: // 停留阶段
                GraphicsUtils.drawBitmap(g, image, centerX - image.getWidth() / 2, centerY - image.getHeight() / 2);
                timer--;
                if (timer < 0) {
                    phase = 2; // 切换到退出阶段
                    timer = 20;
                }
                break;
            case 2: // 退出阶段
                drawFading(g);
                timer--;
                if (timer <= 0) phase = 3;
                break;
        }
    }

    public boolean isFinished() {
        return phase == 3;
    }
}
