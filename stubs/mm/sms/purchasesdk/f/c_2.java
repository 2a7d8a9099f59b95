// Stand-in for the SMS billing SDK's global request state (mm.sms.purchasesdk.f.c_2): app info, the one-request lock, the order being made.
package mm.sms.purchasesdk.f;

import android.content.Context;

public class c_2 {
	/** Request kinds for h(int); t_2() starts every request as an init. */
	private static final int INIT = 0, ORDER = 1;

	private static String appId, appKey;
	private static boolean locked;
	private static int kind;
	private static boolean initDone;
	private static String userData, payCode;
	private static int count;

	public static void b(String id, String key) {
		appId = id;
		appKey = key;
	}

	public static void d(int purchaseTimeOut) {
	}

	public static boolean hasAppInfo() {
		return appId != null && appKey != null;
	}

	/** The one-request lock: true if a request is already running, else takes the lock. */
	public static synchronized boolean a(int which) {
		if (locked) {
			return true;
		}
		locked = true;
		return false;
	}

	public static synchronized void unlock() {
		locked = false;
	}

	public static void setContext(Context c) {
	}

	/** Starts a request's state. */
	public static void t_2() {
		kind = INIT;
	}

	/** The stand-in keeps no app fingerprint. */
	public static boolean e() {
		return false;
	}

	public static String y() {
		return appId;
	}

	public static String t() {
		return appKey;
	}

	public static String s() {
		return payCode;
	}

	public static String o_3() {
		return userData;
	}

	public static String z() {
		return String.valueOf(count);
	}

	public static void d(String data) {
		userData = data;
	}

	public static void b(String code) {
		payCode = code;
	}

	public static void e(int orderCount) {
		count = orderCount;
	}

	/** The kind of request that smsOrder makes. */
	public static int w() {
		return ORDER;
	}

	public static void h(int requestKind) {
		kind = requestKind;
	}

	public static boolean isOrder() {
		return kind == ORDER;
	}

	public static void setInitDone() {
		initDone = true;
	}

	public static boolean isInitDone() {
		return initDone;
	}

	public static void d(Boolean done) {
	}

	public static void f(int code) {
	}
}
