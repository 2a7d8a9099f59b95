// Stand-in for the SMS billing SDK's SMS result receiver (mm.sms.purchasesdk.sms.SMSReceiver); the stand-in sends no SMS, so nothing arrives.
package mm.sms.purchasesdk.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SMSReceiver extends BroadcastReceiver {
	/** The two actions SMSPurchase registers it for: SMS sent and SMS delivered. */
	public static String i = "mm.sms.purchasesdk.SMS_SENT";
	public static String j = "mm.sms.purchasesdk.SMS_DELIVERED";

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
