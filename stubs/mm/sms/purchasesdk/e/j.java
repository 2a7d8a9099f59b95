// Stand-in for the SMS billing SDK's dialog manager (mm.sms.purchasesdk.e.j): it shows no dialog and ends the request with the code the dialog was opened for.
package mm.sms.purchasesdk.e;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import mm.sms.purchasesdk.b_2;

public class j {
	private static j instance;

	public static j a() {
		if (instance == null) {
			instance = new j();
		}
		return instance;
	}

	/** The SIM step; the stand-in has none (sms.a_2 never answers 1104). */
	public void a(Handler taskHandler, Handler responseHandler, b_2 result) {
	}

	public void p() {
	}

	/**
	 * A failed check opens a dialog with its code: the stand-in closes it at once, so the request
	 * ends with that code (d_2's "order done" message, 2).
	 */
	public void a(int dialogId, b_2 result, Handler taskHandler, Handler responseHandler, HashMap extras) {
		result.a(dialogId);
		Message.obtain(responseHandler, 2, result).sendToTarget();
	}
}
