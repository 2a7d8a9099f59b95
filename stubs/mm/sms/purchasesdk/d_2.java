// Stand-in for the SMS billing SDK's response handler (mm.sms.purchasesdk.d_2): hands the task thread's results to the b_2 of the request.
package mm.sms.purchasesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class d_2 extends Handler {
	static final int INIT_DONE = 1;
	static final int ORDER_DONE = 2;

	d_2(SMSPurchase purchase, Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		b_2 result = (b_2) msg.obj;
		switch (msg.what) {
		case INIT_DONE:
			result.onInitFinish(msg.arg1);
			break;
		case ORDER_DONE:
			result.a_3();
			break;
		}
	}
}
