package mm.sms.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import iptv.main.GameHarness;

import java.util.concurrent.atomic.AtomicReference;

import mm.activation.ResponseListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every paid thing goes through MainMIDlet.pay: with the billing stand-in as it is the order ends
 * in the listener's error branch; only this test's own hook makes it pay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingTest {

    @After
    public void tearDown() {
        e_2.setPaysForTest(false);
        GameHarness.stop();
    }

    /** "ok:" + payCode from onResponse, or "error:" + reason from onError. */
    private static String pay(String payCode) {
        AtomicReference<String> result = new AtomicReference<String>();
        GameHarness.activity().pay(payCode, new ResponseListener() {
            public void onResponse(String text) {
                result.set("ok:" + text);
            }

            public void onError(String error) {
                result.set("error:" + error);
            }
        });
        assertTrue("billing answered", GameHarness.waitUntil(() -> result.get() != null, GameHarness.TIMEOUT_MS));
        return result.get();
    }

    @Test
    public void ordersAreRefusedUnlessTheTestMakesThemPay() {
        GameHarness.launch();
        // MainMIDlet.onCreate starts billing; orders wait for its init
        assertTrue(GameHarness.waitUntil(() -> mm.sms.purchasesdk.f.c_2.isInitDone(), GameHarness.TIMEOUT_MS));

        assertEquals("error:" + PurchaseCode.getReason(PurchaseCode.ORDER_NOT_PAID), pay("30000000000001"));
        // The lock is free again after a refusal: the next order is answered too
        assertEquals("error:" + PurchaseCode.getReason(PurchaseCode.ORDER_NOT_PAID), pay("30000000000002"));

        e_2.setPaysForTest(true);
        assertEquals("ok:30000000000001", pay("30000000000001"));
    }
}
