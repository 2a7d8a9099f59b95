// Stand-in for the SMS billing SDK's SMS send state (mm.sms.purchasesdk.sms.b_2).
package mm.sms.purchasesdk.sms;

public class b_2 {
	private static boolean idle = true;

	/** Marks the SMS sender idle (true) or busy. */
	public static void a(boolean isIdle) {
		idle = isIdle;
	}
}
