// Stand-in for the SMS billing SDK's phone and app checks (mm.sms.purchasesdk.c_2).
package mm.sms.purchasesdk;

import android.content.Context;

class c_2 {
	/** Phone and SIM state: 0 is ready. The stand-in sends no SMS, so it needs neither. */
	static int a(Context context) {
		return 0;
	}

	/** App check: CHECK_OK once setAppInfo has given an app id and key. */
	static int b(Context context) {
		return mm.sms.purchasesdk.f.c_2.hasAppInfo() ? PurchaseCode.CHECK_OK : PurchaseCode.NO_APP_INFO;
	}
}
