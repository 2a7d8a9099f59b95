// Stand-in for the SMS billing SDK's SMS sender state (mm.sms.purchasesdk.e.r); the stand-in sends no SMS, so there is nothing to reset.
package mm.sms.purchasesdk.e;

public class r {
	public static void q() {
	}
}
