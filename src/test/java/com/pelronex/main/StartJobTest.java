package com.pelronex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelronex.JobTestSupport;
import com.pelronex.tabs.GestureEditActivity;
import com.pelronex.tabs.HomeV2Activity;
import com.pelronex.tabs.SettingActivity;

import org.junit.Test;

import java.time.Duration;

/** J1: the splash routes to the guide on the first run, then to login, or with saved credentials to the tabs. */
public class StartJobTest extends JobTestSupport {

	private static CheckAccountActivity splash() {
		CheckAccountActivity splash = start(CheckAccountActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return splash;
	}

	@Test
	public void firstRunShowsTheGuideThenLogin() {
		GuideActivity guide = follow(splash(), GuideActivity.class);
		guide.onBackPressed();
		follow(guide, LoginActivity.class);
		assertFalse(app().getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
		follow(splash(), LoginActivity.class);
	}

	@Test
	public void savedCredentialsOpenTheTabsAndAGestureAsksFirst() throws Exception {
		String phone = newUser("小明");
		logIn(phone, PASSWORD);
		app().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		MainActivity main = follow(splash(), MainActivity.class);
		assertEquals(HomeV2Activity.class.getName(), tab(main, "tab首页").getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), tab(main, "tab个人").getComponent().getClassName());

		app().getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putString("gesture_code", "1235").commit();
		follow(follow(splash(), MainActivity.class), GestureEditActivity.class);
	}
}
