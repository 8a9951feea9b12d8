/*
 * Drives the app's push receiver the way the push service would, and checks each effect through
 * the "mypref" preferences and the screens. A set-account answer stores the account. A data
 * message's count lands on MainActivity's badge. A notification from another device forces a
 * logout. The unset-account answer then clears the account. lastCommand reads the client's
 * recorded command list, so each answer handed to the receiver matches the command the app really
 * sent last, and message builds a message's extras from key/value pairs.
 */
package com.pelronex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.example.notification.DemoMessageReceiver;
import com.pelronex.JobTestSupport;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** the push service's messages and command answers, handed to DemoMessageReceiver as the service would. */
public class PushJobTest extends JobTestSupport {

	/**
	 * Reads the varargs as key, value, key, value. For example ("a","1","b","2") gives {a=1, b=2}.
	 * An odd count throws on the last key.
	 */
	private static MiPushMessage message(String... extras) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < extras.length; i += 2) {
			map.put(extras[i], extras[i + 1]);
		}
		return new MiPushMessage("优享联客", null, null, false, map);
	}

	/** the push service's answer to the app's last command */
	private static MiPushCommandMessage lastCommand(String command, String account) {
		// Takes the newest recorded command, so it must run right after the step that sends it. An
		// empty list throws.
		MiPushCommandMessage sent = MiPushClient.commands.get(MiPushClient.commands.size() - 1);
		assertEquals(command, sent.getCommand());
		assertEquals(account, sent.getCommandArguments().get(0));
		return sent;
	}

	@Test
	public void messagesCountOnTheBadgeAndAccountFollowsLogin() throws Exception {
		// Registration is sent before any step here, so the last command at the start is register.
		lastCommand("register", "YOUR_MI_APP_ID");
		String phone = newUser("小红");
		logIn(phone, PASSWORD);
		SharedPreferences prefs = app().getSharedPreferences("mypref", 0);
		DemoMessageReceiver receiver = new DemoMessageReceiver();
		// set-account is the newest command only once logIn has returned.
		receiver.onCommandResult(app(), lastCommand("set-account", phone));
		assertEquals(phone, prefs.getString("account", ""));

		// The count arrives as the string "3" and shows unchanged on the badge; record_type is
		// passed on to the 动态 tab's intent.
		receiver.onReceiveMessage(app(), message("num_record_to_read", "3", "record_type", "Seed_bonus"));
		MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("CURRENT_TAB", "0"));
		assertEquals("3", main.badge.getText().toString());
		assertEquals(View.VISIBLE, main.badge.getVisibility());
		assertEquals("Seed_bonus", tab(main, "tab动态").getStringExtra("record_type"));

		// A notification carrying another device's token marks the session as logged out in prefs.
		// The screen opened next then shows the dialog with the login time from the message.
		receiver.onNotificationMessageArrived(app(), message("device_token", "another-phone", "login_date", "2024-05-01 09:30"));
		assertEquals("true", prefs.getString("logout", ""));
		// the old participate screen holds the forced logout
		PariticipateMainActivity old = start(PariticipateMainActivity.class);
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("您的优享联客账户于2024-05-01 09:30在其他设备登录。"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		follow(old, LoginActivity.class);
		receiver.onCommandResult(app(), lastCommand("unset-account", phone));
		// The default "x" would be returned only if the key were missing, so getting "" shows the
		// unset-account answer stored an empty account.
		assertEquals("", prefs.getString("account", "x"));
	}
}
