// Stand-in for the SMS billing SDK's task thread (mm.sms.purchasesdk.e_2): it answers init with INIT_OK and every order with ORDER_NOT_PAID.
package mm.sms.purchasesdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

class e_2 extends HandlerThread {
	private static boolean paysForTest;

	private Handler task;
	private Handler response;

	e_2(String name) {
		super(name);
	}

	/**
	 * For tests only: nothing in the program calls it. With true, orders after smsInit are paid.
	 */
	public static void setPaysForTest(boolean pays) {
		paysForTest = pays;
	}

	/** Makes the task handler on this thread's looper; call after start(). */
	void init() {
		task = new Handler(getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					serve((b_2) msg.obj);
				}
			}
		};
	}

	void a(Handler responseHandler) {
		response = responseHandler;
	}

	Handler a_4() {
		return task;
	}

	private void serve(b_2 result) {
		if (!mm.sms.purchasesdk.f.c_2.isOrder()) {
			mm.sms.purchasesdk.f.c_2.setInitDone();
			response.obtainMessage(d_2.INIT_DONE, PurchaseCode.INIT_OK, 0, result).sendToTarget();
			return;
		}
		int code;
		if (!mm.sms.purchasesdk.f.c_2.isInitDone()) {
			code = PurchaseCode.NOT_INIT;
		} else if (paysForTest) {
			code = PurchaseCode.ORDER_OK;
		} else {
			code = PurchaseCode.ORDER_NOT_PAID;
		}
		result.a(code);
		response.obtainMessage(d_2.ORDER_DONE, result).sendToTarget();
	}
}
