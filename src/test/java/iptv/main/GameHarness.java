package iptv.main;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's part for tests and the start runner: launches MainMIDlet under Robolectric,
 * gives MainCanvas a surface that draws into a 1280x720 Bitmap, calls the surface callbacks a
 * device would (which start the real render thread), and feeds touches and keys through the
 * Activity. Waiting lets real time pass for the render thread while the main looper (toasts,
 * runOnUiThread, handlers) is idled and its clock moved on by the same amount.
 *
 * Use from a test class annotated
 * {@code @RunWith(RobolectricTestRunner.class) @Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
 * @GraphicsMode(GraphicsMode.Mode.NATIVE)}: call {@link #launch()} first and {@link #stop()} in
 * {@code @After}. The game's statics (GameProgress, MainCanvas.instance) outlive one test in the
 * same JVM, as in one process.
 */
public final class GameHarness {

    /**
     * These match the test qualifiers and the Bitmap, and tap scales game coordinates into this
     * space.
     */
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    /** Longest wait for one frame or state before giving up (generous for slow CI machines). */
    public static final long TIMEOUT_MS = 30000;

    /**
     * Only one Activity is driven at a time; stop clears it for the next launch.
     */
    private static ActivityController<MainMIDlet> controller;
    private static BitmapHolder holder;

    private GameHarness() {
    }

    /** Starts the Activity and the render loop; the logo state is queued by MainCanvas. */
    public static MainMIDlet launch() {
        // Robolectric's MediaPlayer plays any asset as a one-minute track, so the music runs
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller = Robolectric.buildActivity(MainMIDlet.class).setup();
        MainCanvas canvas = MainCanvas.getInstance();
        holder = new BitmapHolder(WIDTH, HEIGHT);
        // The field is set before the callbacks, so the render thread locks this holder and not
        // the view's own.
        canvas.surfaceHolder = holder;
        canvas.surfaceCreated(holder);
        // The callbacks come in device order: created, then changed with the size.
        canvas.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        // Runs what the callbacks posted to the main looper before the caller goes on.
        idle();
        return controller.get();
    }

    public static MainMIDlet activity() {
        return controller.get();
    }

    public static MainCanvas canvas() {
        return MainCanvas.getInstance();
    }

    /** Frames posted so far. */
    public static int frames() {
        return holder.posted;
    }

    /** Ends the render loop and the Activity (saves, as surfaceDestroyed does). */
    public static void stop() {
        // stop may run in @After even when launch failed or stop already ran; it then does
        // nothing.
        if (controller == null) {
            return;
        }
        MainCanvas canvas = canvas();
        // Let a running load finish before the surface goes
        waitUntil(() -> !canvas.modalOpen, TIMEOUT_MS);
        // Not between frames: the callback waits for the render loop, which ends after its
        // current frame
        canvas.surfaceDestroyed(holder);
        try {
            controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        controller = null;
    }

    /** The billing stand-in's test switch: its class is package-private and src/main never calls it. */
    public static void billingPays(boolean pays) {
        try {
            // The class is found by name through reflection; if it is absent, the test fails with
            // an AssertionError.
            ReflectionHelpers.callStaticMethod(Class.forName("mm.sms.purchasesdk.e_2"), "setPaysForTest",
                    ReflectionHelpers.ClassParameter.from(boolean.class, pays));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // ---- input, in game coordinates -------------------------------------------------------

    /** Press and release at (x, y) in game coordinates, a frame apart. */
    public static void tap(int x, int y) {
        // Coordinates are scaled and rounded half up; with scaleX 1.5, x 101 becomes 152.
        tapScreen(Math.round(x * MainMIDlet.scaleX), Math.round(y * MainMIDlet.scaleY));
    }

    public static void drag(int x1, int y1, int x2, int y2) {
        dragScreen(Math.round(x1 * MainMIDlet.scaleX), Math.round(y1 * MainMIDlet.scaleY),
                Math.round(x2 * MainMIDlet.scaleX), Math.round(y2 * MainMIDlet.scaleY));
    }

    // ---- input, in screen pixels ----------------------------------------------------------

    public static void tapScreen(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        waitFrames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        waitFrames(1);
    }

    /** Press at the first point, move in steps a frame apart, release at the second. */
    public static void dragScreen(int x1, int y1, int x2, int y2) {
        // Integer steps from 0 to 100 give 12, 25, 37, ..., and the last move lands exactly on the
        // end point because i equals steps.
        int steps = 8;
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        waitFrames(1);
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            waitFrames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        waitFrames(1);
    }

    /** Key down and up through the Activity (4 = back). */
    public static void key(int code) {
        // Down and up share one timestamp, and both are sent inside one lock, so no frame runs
        // between them.
        long now = SystemClock.uptimeMillis();
        synchronized (holder) {
            activity().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
            activity().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        }
        waitFrames(1);
    }

    /**
     * This is kept across calls so MOVE and UP carry the DOWN's time, as MotionEvent expects.
     */
    private static long downTime;

    private static void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        // Between frames, as the render thread holds the holder for a whole frame
        synchronized (holder) {
            activity().dispatchTouchEvent(event);
        }
        // The event is recycled only after dispatch returns; it is not used afterwards.
        event.recycle();
        // Runs what the touch posted to the main looper.
        idle();
    }

    // ---- waiting --------------------------------------------------------------------------

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms of real time pass, keeping the main looper's clock in step. */
    public static void waitMs(long ms) {
        // The looper's clock is moved by the real time that has passed since the last pass, so
        // posted delays fall due at the same rate as on the render thread.
        long end = System.currentTimeMillis() + ms;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - last)));
            last = now;
            if (now >= end) {
                return;
            }
            // Sleeps at most 10 ms and never past the end; waitMs(25) sleeps about 10, 10 and 5.
            sleep(Math.min(10, end - now));
        }
    }

    /**
     * Waits until n more frames have been posted; returns at once when the game has ended its
     * render loop (exitGame).
     */
    public static void waitFrames(int n) {
        // The target is read before waiting. posted is volatile, so the render thread's increments
        // are seen here.
        final int target = holder.posted + n;
        final MainCanvas canvas = canvas();
        // canvas.stopped ends the wait, so exitGame does not turn into a timeout.
        if (!waitUntil(() -> holder.posted >= target || canvas.stopped, TIMEOUT_MS)) {
            throw new AssertionError("no frame for " + TIMEOUT_MS + " ms (render loop stopped?)");
        }
    }

    /** Waits, idling the main looper, until the condition holds; false on timeout. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        long last = System.currentTimeMillis();
        // A condition that already holds returns at once without idling. Otherwise it polls every
        // 5 ms and gives up only once the time has passed end.
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - last)));
            last = now;
            sleep(5);
        }
        return true;
    }

    /** Waits until state is the loaded, current screen and no load or transition runs. */
    public static boolean waitForState(int state, long timeoutMs) {
        MainCanvas canvas = canvas();
        // A state whose load or transition is still running does not count as reached.
        return waitUntil(() -> canvas.screenState == state && !canvas.modalOpen && !canvas.transitioning,
                timeoutMs);
    }

    /**
     * Jumps to a state the way the screens do (setPendingStateAsync), then waits until it is
     * loaded and a frame of it has been drawn.
     */
    public static void goTo(int state, HashMap params) {
        MainCanvas canvas = canvas();
        // A state change is queued only between loads, as the screens do it
        if (!waitUntil(() -> canvas.screenState != -128 && !canvas.modalOpen && !canvas.transitioning, TIMEOUT_MS)) {
            throw new AssertionError("a load did not finish; screenState=" + canvas.screenState);
        }
        synchronized (holder) {
            // Queued under the holder lock, so the render thread never sees it in the middle of a
            // frame.
            canvas().setPendingStateAsync((byte) state, params);
        }
        if (!waitForState(state, TIMEOUT_MS)) {
            throw new AssertionError("state " + state + " not reached; screenState=" + canvas().screenState);
        }
        // Two frames, because the first may have begun before the state was loaded.
        waitFrames(2);
    }

    /**
     * What the frame loop and the loader logged as failed so far (Log.e of MainCanvas and
     * FrameTask), one line each with the exception's first lines.
     */
    public static List<String> errors() {
        List<String> out = new ArrayList<>();
        for (String tag : new String[] {"MainCanvas", "FrameTask", "MainMIDlet"}) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                // Only ERROR and ASSERT entries count; warnings are left out.
                if (item.type >= Log.ERROR) {
                    out.add(tag + ": " + item.msg + (item.throwable == null ? "" : " " + describe(item.throwable)));
                }
            }
        }
        return out;
    }

    private static String describe(Throwable t) {
        StringBuilder text = new StringBuilder(String.valueOf(t));
        StackTraceElement[] stack = t.getStackTrace();
        // At most four stack frames, so each error stays on one short line.
        for (int i = 0; i < Math.min(4, stack.length); i++) {
            text.append(" at ").append(stack[i]);
        }
        return text.toString();
    }

    // ---- frames ---------------------------------------------------------------------------

    /** A copy of the last posted frame. */
    public static Bitmap frame() {
        synchronized (holder) {
            // Copied under the lock so the copy is never taken in the middle of a frame.
            return holder.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    /** Writes the last posted frame to target/shots/NAME.png and returns the file. */
    public static File shot(String name) {
        File dir = new File("target/shots");
        // The path is relative to the working directory, and the mkdirs result is ignored.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        Bitmap copy = frame();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            copy.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored; the sleep simply ends early and the waiting loops
            // carry on.
            Thread.currentThread().interrupt();
        }
    }

    /** The device's part of the surface: every lockCanvas draws into one Bitmap. */
    static final class BitmapHolder implements SurfaceHolder {
        final Bitmap bitmap;
        volatile int posted;

        BitmapHolder(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        public Canvas lockCanvas() {
            // Each lock draws onto the same Bitmap, so what a frame leaves undrawn keeps the
            // previous frame's pixels.
            return new Canvas(bitmap);
        }

        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        public void unlockCanvasAndPost(Canvas canvas) {
            // The drawing is already in the Bitmap; posting only counts the frame.
            posted++;
        }

        public Rect getSurfaceFrame() {
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        public Surface getSurface() {
            return null;
        }

        public boolean isCreating() {
            return false;
        }

        /**
         * Callbacks are not kept: the harness calls the surface callbacks itself.
         */
        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }
    }
}
