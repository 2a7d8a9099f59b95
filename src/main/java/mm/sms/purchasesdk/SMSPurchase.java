/*
 * Entry point for SMS billing, held in a lazily created singleton. Construction starts the e_2
 * object named "purchase-task" and a response HandlerThread, then hands a d_2 handler on that
 * thread's looper to e_2. setAppInfo validates and stores the app credentials. smsInit and both
 * smsOrder overloads validate their arguments and run c_2.a and c_2.b on the context. Only when
 * those return 0 and 1000 do they post a b_2 result holder as message 0 to a_7; otherwise the code
 * goes straight back through b_2.
 */
package mm.sms.purchasesdk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import mm.sms.purchasesdk.e.j;
import mm.sms.purchasesdk.fingerprint.IdentifyApp;
import mm.sms.purchasesdk.sms.SMSReceiver;

public class SMSPurchase
{
	public static final String TAG = SMSPurchase.class.getSimpleName();

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SMSPurchase a = null;
	
	private SMSReceiver a_3 = null;
	
	private e_2 a_4;
	Handler a_7 , b ;
	private HandlerThread a_5;
	private SMSPurchase()
	{
		// Order matters here: e_2 is started and initialised before a_7 is read from it. The
		// response handler needs a_5's looper, which exists only after a_5.start().
		a_4 = new e_2("purchase-task");
		a_4.start();
		a_4.init();
		
		a_5 = new HandlerThread("Response-thread");
		a_5.start();
				
		a_3 = new SMSReceiver();
		b = new d_2(this, a_5.getLooper());
		a_4.a(b);
		a_7 = a_4.a_4();
	}
	
	public static SMSPurchase getInstance()
	{
		if(a == null)
		{
			a = new SMSPurchase();
		}
		return a;
	}
	
	public static String getDescription(int code)
	{
		return PurchaseCode.getDescription(code);
	}
	
	public static String getReason(int code)
	{
		return PurchaseCode.getReason(code);
	}
	
	public void a(Context context) {
		IntentFilter intentFilter = new IntentFilter(SMSReceiver.i);
		intentFilter.addAction(SMSReceiver.j);
		context.registerReceiver(a_3, intentFilter);
	}

	public void b(Context context) {
		// If a_3 is null, a new receiver is created before unregistering.
		if (a_3 == null) {
			a_3 = new SMSReceiver();
		}
		context.unregisterReceiver(a_3);
	}
	
	public void setAppInfo(String appId, String appKey)
	{
		try
		{
			// Both strings must be non-null and non-blank, and they are trimmed before storage. A
			// violation is thrown as a plain Exception through rethrow$ without being declared.
			if (appId == null || appKey == null || appId.trim().length() == 0 || appKey.trim().length() == 0) {
				throw new Exception("invalid app parameter, pls check it");
			}

			mm.sms.purchasesdk.f.d_2.u();
			mm.sms.purchasesdk.f.c_2.b(appId.trim(), appKey.trim());
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	public void setAppInfo(String appId, String appKey, int purchaseTimeOut)
	{
		try
		{
			if (appId == null || appKey == null || appId.trim().length() == 0 || appKey.trim().length() == 0) {
				throw new Exception("invalid app parameter, pls check it");
			}
			mm.sms.purchasesdk.f.d_2.u();
			mm.sms.purchasesdk.f.c_2.b(appId.trim(), appKey.trim());	
			// Same as the two-argument form, plus the purchase timeout passed to c_2.d.
			mm.sms.purchasesdk.f.c_2.d(purchaseTimeOut);
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	
	public synchronized void smsInit(Context context, OnSMSPurchaseListener purchaseListener)
	{
		try
		{
			// Requires an Activity context and a listener. If c_2.a(0) is true, a toast is shown
			// and the listener is never called.
			if ((context == null) || (!(context instanceof Activity))) {
				throw new Exception("Context Object is null or Context Object is not instance of Activity");
			}
			else if(purchaseListener == null)
			{
				throw new Exception("OnPurchaseListener Object is null");
			}
			
			else if (mm.sms.purchasesdk.f.c_2.a(0)) {
				Toast.makeText(context, "尊敬的用户，已有其他支付请求正在发送。", Toast.LENGTH_SHORT).show();
			} else {
				mm.sms.purchasesdk.f.c_2.setContext(context);
				b_2 result = new b_2(purchaseListener, a_7 , b);
				if (a_3 == null) {
					a_3 = new SMSReceiver();
				}
				mm.sms.purchasesdk.f.c_2.t_2();
				
				// Two checks gate init: a non-zero result from c_2.a, or anything other than 1000
				// from c_2.b, ends init immediately by passing that code to onInitFinish.
				int ot = c_2.a(context);
				if (0 != ot) {
					result.onInitFinish(ot);
				} else {
					ot = c_2.b(context);
					if (ot != 1000) {
						result.onInitFinish(ot);
					} else {
						int simOp = new mm.sms.purchasesdk.sms.a_2().c();
						// When a_2.c returns 1104, j also receives both handlers and the result
						// before the message is posted; both branches reach the post below.
						if(simOp == 1104){
							j.a().a(a_7,b,result);
							if(mm.sms.purchasesdk.f.c_2.e()){
								IdentifyApp.saveSMS(mm.sms.purchasesdk.f.c_2.y() , mm.sms.purchasesdk.f.c_2.t(),
										mm.sms.purchasesdk.f.c_2.s(),mm.sms.purchasesdk.f.c_2.o_3(),
										mm.sms.purchasesdk.f.c_2.z());
							}
						}
						
						Message m = a_7.obtainMessage();
						m.what = 0;
						m.obj = result;
						m.sendToTarget();
					}
				}
			}
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	/**
	 * 
	 * 实例化购买链接
	 * 
	 * @param activity 传入当前的Activity
	 * @param payCode 计费代码
	 * @param listener 返回值监听器
	 */
	public void smsOrder(Context activity,
			String payCode, OnSMSPurchaseListener listener)
	{	
		// Both overloads order one unit in non-quiet mode; they differ only in userData.
		a(activity,payCode,1,false,listener,null);
	}
	/**
	 * 
	 * @param activity 传入当前的Activity
	 * @param payCode 计费代码
	 * @param listener 返回值监听器
	 * @param userData 用户透传参数
	 */
	public void smsOrder(Context activity,
			String payCode,  OnSMSPurchaseListener listener,String userData)
	{
		a(activity,payCode,1,false,listener,userData);
	}
	private synchronized void a(Context context,
			String payCode ,int orderCount , boolean isQuiet, OnSMSPurchaseListener listener , String userData){
		try {
			mm.sms.purchasesdk.f.d_2.c(TAG, "enter order ");
			
			if (context == null || !(context instanceof Activity)) {
				throw new Exception("Context Object is null or Context Object is not instance of Activity");
			}
			// The receiver is registered before the listener, payCode, count and userData are
			// checked.
			a(context);

			if (listener == null) {
				throw new Exception("OnPurchaseListener Object is null");
			} else if (payCode == null || payCode.trim().length() == 0) {
				throw new Exception("Paycode is null");
			} else if(orderCount <= 0){
				throw new Exception("orderCout must be greater than 0 ");
			}else if((userData != null) && userData.trim().length() > 16){
				throw new Exception("UserData Error! UserData's length must be less than 16.You have input "+userData.length()+" bytes");
			}
			else {
				// Null userData is stored as an empty string.
				if(userData == null){
					mm.sms.purchasesdk.f.c_2.d("");
				}else{
					mm.sms.purchasesdk.f.c_2.d(userData);
				}
				
				// This path checks c_2.a(2), where smsInit checks c_2.a(0). When it is true, a
				// toast is shown and the order stops without calling the listener.
				if (mm.sms.purchasesdk.f.c_2.a(2)) {
					Toast.makeText(context, "尊敬的用户，已有其他支付请求正在发送。", Toast.LENGTH_SHORT).show();
				} else {
					mm.sms.purchasesdk.f.d_2.c(TAG, "enter order 1");
					mm.sms.purchasesdk.f.c_2.setContext(context);
					mm.sms.purchasesdk.f.c_2.b(payCode);
					mm.sms.purchasesdk.f.c_2.e(orderCount);
					mm.sms.purchasesdk.f.c_2.t_2();
					b_2 result = new b_2(listener, a_7 , b);
					if (a_3 == null) {
						a_3 = new SMSReceiver();
					}

					// Failing checks go to b_2.a(code, null), which passes the code to j as a
					// dialog id, rather than to onInitFinish as in smsInit.
					int smsSimState = c_2.a(context);
					if (0 != smsSimState) {
						result.a(smsSimState, null);
					} else {
						int orderResult = c_2.b(context);
						if (orderResult != 1000) {
							result.a(orderResult, null);
						} else {
							mm.sms.purchasesdk.f.c_2.h(mm.sms.purchasesdk.f.c_2.w());

							Message m = a_7.obtainMessage();
							m.what = 0;
							m.obj = result;
							m.sendToTarget();

							mm.sms.purchasesdk.f.d_2.c(TAG, "leave order ");
						}
					}
				}
			}
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The RuntimeException return type exists only so callers can write throw rethrow$(...)
		// and satisfy the compiler.
		throw (T) thrown;
	}
}
