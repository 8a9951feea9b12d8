// Stand-in for Xiaomi push's MiPushClient. There is no push service here: every command the app
// gives (register, set-account, unset-account) is kept in commands, with its arguments.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MiPushClient {

	public static final List<MiPushCommandMessage> commands = new ArrayList<MiPushCommandMessage>();

	public static void registerPush(Context context, String appID, String appToken) {
		command("register", appID, appToken);
	}

	public static void setUserAccount(Context context, String userAccount, String category) {
		command("set-account", userAccount, category);
	}

	public static void unsetUserAccount(Context context, String userAccount, String category) {
		command("unset-account", userAccount, category);
	}

	private static void command(String command, String arg1, String arg2) {
		commands.add(new MiPushCommandMessage(command, Arrays.asList(arg1, arg2), 0L, null));
		if (Logger.logger != null) {
			Logger.logger.log(command + " " + arg1);
		}
	}
}
