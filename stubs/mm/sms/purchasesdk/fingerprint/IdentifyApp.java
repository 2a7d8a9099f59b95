// Stand-in for the SMS billing SDK's app fingerprint store (mm.sms.purchasesdk.fingerprint.IdentifyApp); c_2.e() is false in the stand-in, so it is never reached.
package mm.sms.purchasesdk.fingerprint;

public class IdentifyApp {
	public static void saveSMS(String appId, String appKey, String payCode, String userData, String count) {
	}
}
