/*
 * Logs a new user in and checks that the personal tab shows their nickname and phone. It then logs
 * out through the settings screen's confirmation dialog. After the return to LoginActivity, the
 * shared preferences must hold only the push account written before the logout, and the local
 * database must hold no stage records.
 */
package com.pelronex.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.example.pelronex.R;
import com.pelronex.JobTestSupport;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.LoginActivity;
import com.pelronex.main.MainActivity;

import org.junit.Test;

/** log out from the personal tab's settings; the preferences and local records are cleared. */
public class LogoutJobTest extends JobTestSupport {

	@Test
	public void logoutClearsTheUserAndReturnsToLogin() throws Exception {
		String phone = newUser("小王");
		MainActivity main = logIn(phone, PASSWORD);
		SettingActivity setting = start(SettingActivity.class, tab(main, "tab个人"));
		assertEquals("小王", text(setting, R.id.nickname));
		assertEquals(phone, text(setting, R.id.telephone));
		click(setting, R.id.own_setting);
		SetActivity set = follow(setting, SetActivity.class);
		SharedPreferences prefs = app().getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// the push account DemoMessageReceiver records; the logout keeps it
		prefs.edit().putString("account", phone).commit();
		click(set, R.id.logout);
		assertEquals("确定要登出当前用户吗?", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		follow(set, LoginActivity.class);
		// This is the map's toString with a single entry, so any other key the logout left behind
		// would show here and fail the check.
		assertEquals("{account=" + phone + "}", prefs.getAll().toString());
		DatabaseImp db = new DatabaseImp(app()).open();
		assertTrue(db.get_stage_list().isEmpty());
		db.close();
	}
}
