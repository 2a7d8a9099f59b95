// Stand-in for the SMS billing SDK's SMS send state (mm.sms.purchasesdk.sms.b_2).
package mm.sms.purchasesdk.sms;

public class b_2 {
	/** Marks the SMS sender idle (true) or busy; the stand-in sends none. */
	public static void a(boolean isIdle) {
	}
}
