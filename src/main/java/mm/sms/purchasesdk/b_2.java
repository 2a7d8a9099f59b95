/*
 * Holds the listener, task handler and response handler for one init or order call, plus a result
 * code k and an extras map. a(int) sets the code and a(HashMap) sets the extras. a_3 then calls
 * the j, c_2, r and sms.b_2 helpers and reports k and the extras to onBillingFinish. onInitFinish
 * reports its argument code directly.
 */
package mm.sms.purchasesdk;

import android.os.Handler;

import java.util.HashMap;

import mm.sms.purchasesdk.e.j;
import mm.sms.purchasesdk.e.r;

public class b_2
{

	private static int l = 0;

	/**
	 * Result code, 0 until a(int) sets it; a_3 and onInitFinish both read it.
	 */
	private int k = 0;
	private OnSMSPurchaseListener a_3;
	private Handler a_4;
	private Handler b;
	private HashMap a = null;

	public b_2(OnSMSPurchaseListener listener, Handler taskHandler,
			Handler responseHandler)
	{
		this.a_3 = listener;
		this.a_4 = taskHandler;
		this.b = responseHandler;
	}

	public int a()
	{
		return k;
	}

	public void a_3()
	{
		mm.sms.purchasesdk.f.d_2.d("onBillingfinish", "code=" + k + "."
				+ PurchaseCode.getReason(k));

		j.a().p();
		mm.sms.purchasesdk.f.c_2.d(Boolean.valueOf(true));
		mm.sms.purchasesdk.f.c_2.unlock();
		r.q();
		mm.sms.purchasesdk.f.c_2.f(k);
		mm.sms.purchasesdk.sms.b_2.a(true);

		a_3.onBillingFinish(k, a);
	}

	public void a(int resultCode)
	{
		this.k = resultCode;
	}

	public void a(int dialogID, HashMap extras)
	{
		mm.sms.purchasesdk.f.d_2.d("onDialogShow", "code=" + dialogID);
		this.a = extras;
		j.a().a(dialogID, this, a_4, b,
				this.a);
		mm.sms.purchasesdk.f.c_2.f(dialogID);
	}

	public void a(HashMap args)
	{
		this.a = args;
	}

	public void onInitFinish(int code)
	{
		mm.sms.purchasesdk.f.d_2.d("onInitFinish", "code=" + code + "."
				+ PurchaseCode.getReason(code));
		mm.sms.purchasesdk.f.c_2.unlock();
		// Passes the stored k to c_2.f, not the code argument.
		mm.sms.purchasesdk.f.c_2.f(k);
		a_3.onInitFinish(code);
	}

}
