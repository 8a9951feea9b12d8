// Stand-in for UnionPay's UPPayAssistEx. There is no UnionPay plug-in here: startPay reports the
// plug-in present (0) and then, on the main looper, hands the calling activity's onActivityResult
// the plug-in's answer, pay_result "cancel", unless a test has called setPaid(true) ("success").
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class UPPayAssistEx {

	private static boolean paid = false;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		final Activity activity = (Activity) context;
		final Intent data = new Intent().putExtra("pay_result", paid ? "success" : "cancel");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, 10, Activity.RESULT_OK, data);
				} catch (Exception e) {
					Log.e("UPPayAssistEx", e.toString());
				}
			}
		});
		return 0;
	}

	public static boolean installUPPayPlugin(Context context) {
		return true;
	}
}
