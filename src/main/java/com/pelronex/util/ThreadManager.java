/*
 * Gives callers a fresh Handler whose posted work runs on the main thread.
 */
package com.pelronex.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
