package operator;

import android.content.Context;
import android.telephony.TelephonyManager;

import iptv.main.MainMIDlet;

/**
 * Which mobile operator the SIM belongs to, from the operator code (MCC+MNC) Android reports.
 * Types: 0 China Mobile, 1 China Unicom, 2 China Telecom (the one whose portal the city menu
 * opens), -1 any other or no SIM. detect runs once at start, before analytics and the first frame.
 */
public class CarrierDetector {
	/** True until detect has run; the city then shows two menu buttons and no rank screen. */
	public static boolean detectPending = true;
	public static int operatorType = -1;

	public static void detect(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service the code stays null, which typeOf turns into -1.
		String code = telephony == null ? null : telephony.getSimOperator();
		operatorType = typeOf(code);
		// Cleared only after operatorType is set, so false here always comes with the detected
		// type.
		detectPending = false;
	}

	/**
	 * Exact match on the whole code: a code that is not listed, or a foreign one, gives -1 as null
	 * does.
	 */
	static int typeOf(String code) {
		if (code == null) {
			return -1;
		}
		if (code.equals("46000") || code.equals("46002") || code.equals("46004") || code.equals("46007")
				|| code.equals("46008")) {
			return 0;
		}
		if (code.equals("46001") || code.equals("46006") || code.equals("46009")) {
			return 1;
		}
		if (code.equals("46003") || code.equals("46005") || code.equals("46011")) {
			return 2;
		}
		return -1;
	}

	public static boolean isOperator(int type) {
		return operatorType == type;
	}

	public static String getResourceString(int resId) {
		return MainMIDlet.getInstance().getString(resId);
	}
}
