// Stand-in for the SMS billing SDK's SIM operator check (mm.sms.purchasesdk.sms.a_2): never the value (1104) that leads to the fingerprint step.
package mm.sms.purchasesdk.sms;

public class a_2 {
	public int c() {
		return 0;
	}
}
