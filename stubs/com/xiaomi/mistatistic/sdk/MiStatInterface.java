// Stand-in for Xiaomi's MiStats: no statistics are uploaded here; getDeviceID gives an id that
// stays the same for the device and app.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class MiStatInterface {

	/**
	 * Empty here; MiStats itself starts collecting statistics.
	 */
	public static void initialize(Context context, String appID, String appKey, String channel) {
	}

	public static void setUploadPolicy(int policy, long interval) {
	}

	public static void enableLog() {
	}

	public static String getDeviceID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes((context.getPackageName() + androidId).getBytes()).toString();
	}
}
