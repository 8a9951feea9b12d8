/*
 * Paints the activity window's status bar with a colour resource, but only after tinting has been
 * enabled and on API 21 or later; otherwise setStatusBarTintResource does nothing.
 */
package com.pelronex.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/** Colours an activity's status bar (Android 5 and later). */
public class SystemBarTintManager {
	private Window window;
	private boolean statusBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		window = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintEnabled = enabled;
	}

	public void setStatusBarTintResource(int res) {
		if (statusBarTintEnabled && Build.VERSION.SDK_INT >= 21) {
			// The window draws a status bar colour only while this flag is set.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(window.getContext().getResources().getColor(res));
		}
	}
}
