// Stand-in for the SMS billing SDK's result codes (mm.sms.purchasesdk.PurchaseCode); the figures are this stand-in's own, except 1000 and 1104 which SMSPurchase tests.
package mm.sms.purchasesdk;

public class PurchaseCode {
	/** The phone and app checks passed (SMSPurchase tests c_2.b(context) against it). */
	public static final int CHECK_OK = 1000;
	/** smsInit finished: orders may follow. */
	public static final int INIT_OK = 1100;
	/** The order was paid: the only code on which anything may be granted. */
	public static final int ORDER_OK = 1101;
	/** The order was not paid (the stand-in's answer). */
	public static final int ORDER_NOT_PAID = 1401;
	/** An order came before smsInit had finished. */
	public static final int NOT_INIT = 1402;
	/** setAppInfo was never called. */
	public static final int NO_APP_INFO = 1403;

	public static String getDescription(int code) {
		switch (code) {
		case CHECK_OK:
			return "检查通过";
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		case ORDER_NOT_PAID:
			return "订购失败";
		case NOT_INIT:
			return "未初始化";
		case NO_APP_INFO:
			return "缺少应用信息";
		default:
			return "未知结果" + code;
		}
	}

	public static String getReason(int code) {
		switch (code) {
		case ORDER_NOT_PAID:
			return "billing is not available here";
		case NOT_INIT:
			return "smsInit has not finished";
		case NO_APP_INFO:
			return "setAppInfo was not called";
		default:
			return getDescription(code);
		}
	}
}
