package iptv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import mm.activation.ResponseListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every paid thing goes through MainMIDlet.pay: with the billing service answering "not paid",
 * the listener hears only onError, for each order in turn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land")
public class PayTest {

    @Test
    public void unpaidOrdersOnlyReachOnError() {
        MainMIDlet activity = Robolectric.buildActivity(MainMIDlet.class).setup().get();
        final List<String> heard = new ArrayList<>();
        ResponseListener listener = new ResponseListener() {
            public void onResponse(String result) {
                heard.add("paid " + result);
            }

            public void onError(String error) {
                heard.add("error");
            }
        };
        activity.pay("PAYCODE_PLACEHOLDER", listener);
        assertTrue(GameHarness.waitUntil(() -> heard.size() == 1, 10000));
        // The single-order lock is free again: a second order is answered too
        activity.pay("YOUR_PAYCODE", listener);
        assertTrue(GameHarness.waitUntil(() -> heard.size() == 2, 10000));
        GameHarness.waitMs(200);
        assertEquals(List.of("error", "error"), heard);
    }
}
