package iptv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import iptv.core.GameProgress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The start runs logo, title, (fresh save) intro, then the city hub. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @After
    public void tearDown() {
        GameHarness.stop();
    }

    @Test
    public void freshStartGoesFromLogoThroughTitleAndIntroToCity() {
        // A new process starts with the tutorial not begun (slot 0 is 0); statics may carry
        // another test's value in this JVM
        GameProgress.setTutorialFlag(0, 0);
        GameHarness.launch();
        MainCanvas canvas = GameHarness.canvas();

        // The states are -5 logo, -4 title, 20 intro and 7 city.
        assertTrue("logo", GameHarness.waitForState(-5, GameHarness.TIMEOUT_MS));
        assertTrue("the logo draws something", waitForPicture());

        // The logo fades out by itself into the title
        assertTrue("title", GameHarness.waitForState(-4, 120000));
        assertNotNull(canvas.splashScene);
        GameHarness.waitFrames(5);

        // "开始游戏", the upper title button
        GameHarness.tap(640, 515);
        assertTrue("intro on a fresh save", GameHarness.waitForState(20, GameHarness.TIMEOUT_MS));
        // previousState records the title that the intro came from.
        assertEquals(-4, MainCanvas.previousState);

        // First tap completes the story text, the second skips to the fade into the city
        GameHarness.tap(640, 360);
        GameHarness.tap(640, 360);
        // This wait allows 120 s, four times TIMEOUT_MS, for the fade and the city's load.
        assertTrue("city", GameHarness.waitForState(7, 120000));
        assertNotNull(canvas.cityScreen);
        assertTrue("the city draws something", waitForPicture());
    }

    @Test
    public void surfaceRecreatedAfterBackgroundDrawsAgain() {
        GameHarness.launch();
        MainCanvas canvas = GameHarness.canvas();
        GameHarness.waitFrames(2);

        // To the background: the surface goes, and the render loop with it
        Thread render = ReflectionHelpers.getField(canvas, "renderThread");
        // surfaceDestroyed waits for the render loop to end, so the thread is checked right away
        // without waiting.
        canvas.surfaceDestroyed(canvas.surfaceHolder);
        assertFalse("no frame after the surface is gone", render.isAlive());

        // Back again: a new surface, and frames are drawn on it
        int frames = GameHarness.frames();
        // The same holder is handed back, and the frame count continues from before.
        canvas.surfaceCreated(canvas.surfaceHolder);
        assertTrue("frames after the surface is back",
                GameHarness.waitUntil(() -> GameHarness.frames() >= frames + 5, GameHarness.TIMEOUT_MS));
    }

    /** Waits up to 100 frames for a frame that is not one flat colour. */
    private static boolean waitForPicture() {
        // 50 rounds of 2 frames each give 100 frames.
        for (int i = 0; i < 50; i++) {
            GameHarness.waitFrames(2);
            if (hasColour(GameHarness.frame())) {
                return true;
            }
        }
        return false;
    }

    /** True when the frame is not one flat colour. */
    private static boolean hasColour(Bitmap frame) {
        // Every 16th pixel in both directions is compared with the top-left pixel: 80 × 45 = 3600
        // samples on 1280 × 720.
        int first = frame.getPixel(0, 0);
        for (int y = 0; y < frame.getHeight(); y += 16) {
            for (int x = 0; x < frame.getWidth(); x += 16) {
                if (frame.getPixel(x, y) != first) {
                    return true;
                }
            }
        }
        return false;
    }
}
