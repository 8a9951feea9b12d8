package com.pelronex.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * The QQ share callbacks' messages: logged, and shown as a Toast on the UI thread.
 */
public class QQUtil {

	public static void toastMessage(Activity activity, String message) {
		toastMessage(activity, message, null);
	}

	public static void toastMessage(final Activity activity, final String message, String logLevel) {
		if ("e".equals(logLevel)) {
			Log.e("QQUtil", message);
		} else {
			Log.i("QQUtil", message);
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
