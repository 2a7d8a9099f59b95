package iptv.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.luckybird.mmmjxy.R;

import iptv.core.GameConfig;
import iptv.core.GameProgress;

import java.util.HashMap;

import mm.activation.AnalyticsHelper;
import mm.activation.ResponseListener;
import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.SMSPurchase;

import operator.CarrierDetector;

/**
 * The game's Activity. It holds MainCanvas (layout main), scales touches from screen pixels to
 * the 1280x720 game coordinates, passes keys to the canvas, shows the game's toasts and starts
 * every purchase through the SMS billing service.
 */
public class MainMIDlet extends Activity {

    private static final String TAG = "MainMIDlet";

    // Billing application id and key; the tree gives none (like "YOUR_PAYCODE" in HeroSelectScreen)
    private static final String APP_ID = "YOUR_APPID";
    private static final String APP_KEY = "YOUR_APPKEY";

    /**
     * Set in onCreate, so it is null before the first onCreate and afterwards names the Activity
     * created last.
     */
    public static MainMIDlet current;
    public static Context context;

    /** Screen pixels per game pixel. */
    public static float scaleX = 1f;
    public static float scaleY = 1f;

    /** Shows the text of key "toast" as a toast, or of key "ctoast" as a centred one. */
    public Handler toastHandler;

    public static MainMIDlet getInstance() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        context = getApplicationContext();

        // Window features must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Bound to the main looper, so any thread, the render thread included, can post a toast. A
        // message holding both keys shows only the "toast" text.
        toastHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                String text = data.getString("toast");
                if (text != null) {
                    Toast.makeText(MainMIDlet.this, text, Toast.LENGTH_SHORT).show();
                    return;
                }
                text = data.getString("ctoast");
                if (text != null) {
                    Toast toast = Toast.makeText(MainMIDlet.this, text, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        };

        // The operator decides the first logo and whether analytics runs, so it comes first
        CarrierDetector.detect(this);
        AnalyticsHelper.init(this);
        initBilling();

        // MainCanvas loads the save and queues the logo; its render thread starts with the surface
        setContentView(R.layout.main);
        // This runs before the first layout, while the canvas still reports a zero size, so the
        // first scale comes from the display metrics.
        updateScale();
        MainCanvas.getInstance().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return onGameTouch(event);
            }
        });
    }

    private void initBilling() {
        try {
            SMSPurchase purchase = SMSPurchase.getInstance();
            purchase.setAppInfo(APP_ID, APP_KEY);
            purchase.smsInit(this, new OnSMSPurchaseListener() {
                public void onInitFinish(int code) {
                    Log.i(TAG, "billing init: " + PurchaseCode.getReason(code));
                }

                public void onBillingFinish(int code, HashMap extras) {
                }
            });
        } catch (Exception e) {
            // Without billing every purchase fails, but the game runs
            Log.e(TAG, "billing init", e);
        }
    }

    /** Recomputes the scale from the canvas size (or the display before layout). */
    public void updateScale() {
        int width = 0;
        int height = 0;
        MainCanvas canvas = MainCanvas.getInstance();
        if (canvas != null) {
            width = canvas.getWidth();
            height = canvas.getHeight();
        }
        // A size of zero means the canvas is not laid out yet, and a zero scale would make the
        // touch division below meaningless.
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        // For example, a 1920x1080 view over the 1280x720 game gives 1.5 on both axes.
        scaleX = width / (float) GameConfig.screenWidth;
        scaleY = height / (float) GameConfig.screenHeight;
    }

    /** Touches in view pixels, passed on in game coordinates. */
    boolean onGameTouch(MotionEvent event) {
        MainCanvas canvas = MainCanvas.getInstance();
        if (canvas == null) {
            return false;
        }
        // Screen pixels back to game pixels, truncated. For example, x 300 at scale 1.5 becomes
        // 200.
        int x = (int) (event.getX() / scaleX);
        int y = (int) (event.getY() / scaleY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                canvas.onPointerPressed(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move reaches the canvas twice, as a move and as a drag, in that order.
                canvas.onPointerMoved(x, y);
                canvas.onPointerDragged(x, y);
                break;
            case MotionEvent.ACTION_UP:
                canvas.onPointerReleased(x, y);
                break;
            default:
                break;
        }
        // Every action is claimed, including ignored ones, because a view that refuses ACTION_DOWN
        // gets no more events of that gesture.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MainCanvas canvas = MainCanvas.getInstance();
        if (canvas != null) {
            // The canvas sees every key, Back included, before the Activity decides anything.
            canvas.handleKeyDown(keyCode);
        }
        // Back is the game's own "back" key and must not close the Activity
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
    }

    /**
     * Saves, stops the music and the frame loop, and closes the Activity on the UI thread; kill
     * also ends the process. It may be called from the render thread.
     */
    public void exitGame(final boolean kill) {
        // The save and the stop flags happen on the calling thread, before the Activity closes.
        GameProgress.saveState();
        MainCanvas canvas = MainCanvas.getInstance();
        if (canvas != null) {
            canvas.musicPlayer.stopPlayback();
            canvas.stopped = true;
        }
        AnalyticsHelper.flush();
        // finish() has to run on the UI thread. The process is killed only after finish() is
        // requested.
        runOnUiThread(new Runnable() {
            public void run() {
                finish();
                if (kill) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    /**
     * Orders payCode through the SMS billing service. The listener hears onResponse only for a
     * paid order; everything else, including a refused start, is onError.
     */
    public void pay(final String payCode, final ResponseListener listener) {
        // The order always starts on the UI thread, whatever thread calls pay.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    SMSPurchase.getInstance().smsOrder(MainMIDlet.this, payCode, new OnSMSPurchaseListener() {
                        public void onInitFinish(int code) {
                        }

                        public void onBillingFinish(int code, HashMap extras) {
                            if (code == PurchaseCode.ORDER_OK) {
                                listener.onResponse(payCode);
                            } else {
                                listener.onError(PurchaseCode.getReason(code));
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "pay " + payCode, e);
                    // getMessage() may be null, so the listener can receive onError(null).
                    listener.onError(e.getMessage());
                }
            }
        });
    }
}
