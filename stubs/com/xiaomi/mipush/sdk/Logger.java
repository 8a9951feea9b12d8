// Stand-in for Xiaomi push's Logger: holds the app's logger, which MiPushClient writes its commands to.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

	static LoggerInterface logger;

	public static void setLogger(Context context, LoggerInterface newLogger) {
		logger = newLogger;
	}
}
