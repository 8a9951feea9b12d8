// Stand-in for the Alipay SDK's PayTask. There is no Alipay here: pay() answers unpaid
// (resultStatus 6001, user cancelled) unless a test has called setPaid(true) (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paid = false;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}

	public String getVersion() {
		return "stand-in 1.0";
	}
}
