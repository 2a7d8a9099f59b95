// Stand-in for the SMS billing SDK's logger (mm.sms.purchasesdk.f.d_2).
package mm.sms.purchasesdk.f;

import android.util.Log;

public class d_2 {
	public static void u() {
		Log.d("SMSPurchase", "app info set");
	}

	public static void c(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
