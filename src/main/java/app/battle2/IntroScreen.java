/*
 * Shows a two-line story intro that types itself out one character per draw, then fades the screen
 * to black and asks the canvas for state 7. update() counts the pause that starts the fade, and
 * draw() advances both the typing and the fade. IntroSkipListener, attached to the single button
 * registered in initialize(), can jump either step ahead through the package-visible fields;
 * release() detaches that button.
 */
package app.battle2;

import android.graphics.Paint;

import iptv.main.MainCanvas;
import iptv.graphics.GraphicsUtils;

import java.util.HashMap;

public class IntroScreen {

    private String[] storyLines = new String[]{"师徒四人历尽艰险取得真经，", "我们的故事是从西天取经回来之后开始的。"};
    private int charIndex = 0;
    /**
     * Index of the line being typed; 2 means both lines are finished and only the full lines are
     * drawn.
     */
    int lineIndex = 0;
    int pauseTimer = 0;
    boolean fadingOut = false;
    private Paint fadePaint = new Paint();
    private int fadeAlpha = 0;
    private iptv.geom.Button introButton;
    private MainCanvas canvas;

    public IntroScreen(MainCanvas canvas) {
        this.canvas = canvas;
        initialize();
    }

    private void drawStory(app.draw.Graphics g) {
        if (lineIndex < 2 && charIndex < storyLines[lineIndex].length() + 1) {
            GraphicsUtils.drawWrappedOutlinedText(g,
                    storyLines[lineIndex].substring(0, charIndex),
                    406 - lineIndex * 106, lineIndex * 45 + 610,
                    1100, 38, 0xFFFFFFFF, 36, true, 0xFF000000);
            charIndex++;
            try {
                // After the draw that showed the whole line, move on; for a 10-character line this
                // happens when charIndex reaches 11.
                if (charIndex == storyLines[lineIndex].length() + 1) {
                    advanceLine();
                }
            } catch (Exception ignored) {
            }
        }
        if (lineIndex > 0) {
            GraphicsUtils.drawWrappedOutlinedText(g, storyLines[0], 406, 610, 1100, 38, 0xFFFFFFFF, 36, true, 0xFF000000);
        }
        if (lineIndex > 1) {
            GraphicsUtils.drawWrappedOutlinedText(g, storyLines[1], 300, 655, 1100, 38, 0xFFFFFFFF, 36, true, 0xFF000000);
        }
    }

    private void advanceLine() {
        if (lineIndex < 2) {
            lineIndex++;
            charIndex = 0;
        }
    }

    public void initialize() {
        introButton = new iptv.geom.Button(iptv.geom.Area.createDefault(), new IntroSkipListener(this));
        canvas.addTouchClip(introButton);
    }

    public void onKeyPressed(int keyCode) {
    }

    public void draw(app.draw.Graphics g) {
        GraphicsUtils.drawLabel(g, "gui/ui_56.png", iptv.core.GameConfig.screenWidth / 2, 0, 80);
        drawStory(g);
        if (fadingOut) {
            // Checked before the increment, so the state change is requested on the frame after
            // alpha first reaches 255 and on each frame after that; alpha goes 0, 20, …, 240, then
            // 260 clamped to 255.
            if (fadeAlpha == 255) {
                canvas.setPendingStateWithTransition((byte) 7, new HashMap());
            }
            fadePaint.setAlpha(fadeAlpha);
            g.getCanvas().drawRect(0, 0, iptv.core.GameConfig.screenWidth, iptv.core.GameConfig.screenHeight, fadePaint);
            fadeAlpha += 20;
            if (fadeAlpha > 255) {
                fadeAlpha = 255;
            }
        }
    }

    public void release() {
        canvas.removeTouchClip(introButton);
    }

    public void update() {
        // Adds 50 per call, so the fade starts after 100 calls; colour 0 leaves RGB black and
        // setAlpha in draw() supplies the opacity.
        if (pauseTimer < 5000) {
            pauseTimer += 50;
        } else if (!fadingOut) {
            fadePaint.setColor(0);
            fadePaint.setStyle(Paint.Style.FILL);
            fadingOut = true;
        }
    }
}
