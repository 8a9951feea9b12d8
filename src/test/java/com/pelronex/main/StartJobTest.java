/*
 * Drives the splash screen, CheckAccountActivity, along its three routes: the guide on a first
 * run, login once the first-run flag is cleared, and MainActivity when a logged-in user's state is
 * saved. Each route is reached by starting the splash with splash() and following the Intent it
 * starts. The second test also raises the backend's android_version so HomeV2Activity offers an
 * update. It checks both the decline, which saves is_not_show, and the accept, which yields an
 * install Intent. Each finally block puts the version back to 1, because the backend is shared by
 * every test in the run.
 */
package com.pelronex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.pelronex.JobTestSupport;
import com.pelronex.tabs.GestureEditActivity;
import com.pelronex.tabs.HomeV2Activity;
import com.pelronex.tabs.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** the splash routes to the guide on the first run, then to login, or with saved credentials to the tabs (badges, update check). */
public class StartJobTest extends JobTestSupport {

	private static CheckAccountActivity splash() {
		// Advancing the main looper's clock by three seconds lets routing that the splash posted
		// with a delay run; waitFor only idles the looper and never moves its clock.
		CheckAccountActivity splash = start(CheckAccountActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return splash;
	}

	@Test
	public void firstRunShowsTheGuideThenLogin() {
		// With fresh preferences the splash must pick the guide. Backing out of the guide leads to
		// login and clears isFirstIn; the default of true in the check makes an unset key fail.
		GuideActivity guide = follow(splash(), GuideActivity.class);
		guide.onBackPressed();
		follow(guide, LoginActivity.class);
		assertFalse(app().getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
		// A second splash now sees isFirstIn false and no saved user, so it goes straight to
		// login.
		follow(splash(), LoginActivity.class);
	}

	@Test
	public void savedCredentialsOpenTheTabsAndAGestureAsksFirst() throws Exception {
		String phone = newUser("小明");
		// logIn leaves the user's state in preferences, which the splash later treats as saved
		// credentials. isFirstIn is set by hand because this test never passes through the guide.
		logIn(phone, PASSWORD);
		app().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		SharedPreferences prefs = app().getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// Seeded counts: the tabs must show cart_num on the static badge_cart and
		// num_record_to_read on main.badge.
		prefs.edit().putString("cart_num", "2").putString("num_record_to_read", "3").commit();
		MainActivity main = follow(splash(), MainActivity.class);
		assertEquals(HomeV2Activity.class.getName(), tab(main, "tab首页").getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), tab(main, "tab个人").getComponent().getClassName());
		assertEquals(View.VISIBLE, MainActivity.badge_cart.getVisibility());
		assertEquals("2", MainActivity.badge_cart.getText().toString());
		assertEquals(View.VISIBLE, main.badge.getVisibility());
		assertEquals("3", main.badge.getText().toString());

		// the home tab checks android_version on the way in from the start: a newer one is offered
		// (the latest dialog may still be the login's 请稍候.)
		BooleanSupplier updatePrompt = () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "确定要更新应用吗?".equals(String.valueOf(shadowOf(dialog()).getMessage()));
		// Version 2 on the backend makes the home tab's check see a newer release.
		backend.setAndroidVersion(2);
		try {
			start(HomeV2Activity.class, tab(main, "tab首页"));
			waitFor("the update prompt", updatePrompt);
		} finally {
			backend.setAndroidVersion(1);
		}
		// Declining must store is_not_show as the string true.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true", prefs.getString("is_not_show", ""));

		// accepted, the update is downloaded into the app's own folder and installed from there
		prefs.edit().putString("is_not_show", "false").commit();
		// is_not_show set back to false allows the prompt again, and the reset drops the dismissed
		// prompt, so the wait below can only match a new one.
		ShadowAlertDialog.reset();
		backend.setAndroidVersion(2);
		try {
			HomeV2Activity home = start(HomeV2Activity.class, tab(main, "tab首页"));
			waitFor("the update prompt", updatePrompt);
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent[] install = new Intent[1];
			waitFor("the install Intent", () -> (install[0] = shadowOf(home).getNextStartedActivity()) != null);
			// The download must land as Pelronex.apk in the app's external files folder, and the
			// install Intent must point at that path.
			assertEquals(home.getExternalFilesDir(null) + "/Pelronex.apk", install[0].getData().getPath());
		} finally {
			backend.setAndroidVersion(1);
		}

		// With a gesture_code saved, the splash still opens MainActivity, which in turn must start
		// GestureEditActivity.
		prefs.edit().putString("gesture_code", "1235").commit();
		follow(follow(splash(), MainActivity.class), GestureEditActivity.class);
	}
}
