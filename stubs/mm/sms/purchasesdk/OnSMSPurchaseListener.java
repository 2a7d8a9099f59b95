// Stand-in for the SMS billing SDK's listener interface (mm.sms.purchasesdk.OnSMSPurchaseListener).
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap extras);
}
