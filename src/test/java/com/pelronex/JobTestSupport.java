package com.pelronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.backend.PelronexBackend;
import com.pelronex.main.LoginActivity;
import com.pelronex.main.MainActivity;
import com.pelronex.webclient.RestClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The app under Robolectric against the backend replacement, started once on 127.0.0.1 and reached
 * through URL_UTIL's setting. Each test gets fresh preferences and a fresh database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestSupport {
	protected static final String PASSWORD = "abc123", PASSCODE = "123456";
	/** the keypad's keys that type PASSCODE, 123456 */
	protected static final int[] PASSCODE_KEYS = { R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three,
			R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex };
	protected static PelronexBackend backend;
	private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

	@Before
	public void startBackend() throws Exception {
		if (backend == null) {
			backend = PelronexBackend.start(0);
		}
		System.setProperty("pelronex.server", backend.url());
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
		// the sounds the payment screens play: Robolectric's MediaPlayer needs to be told they exist
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** a phone number no test has used yet */
	protected static String newPhone() {
		return String.format("138%08d", phones.incrementAndGet());
	}

	/** runs the main looper until the condition holds, as the screen's tasks answer */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("waited in vain for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** waits until no task talks to the backend: they all share RestClient.feed */
	protected static void settle() {
		int[] quiet = {0};
		waitFor("the tasks' requests", () -> {
			boolean busy = Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
					.anyMatch(frame -> frame.getClassName().equals(RestClient.class.getName())));
			quiet[0] = busy ? 0 : quiet[0] + 1;
			return quiet[0] == 5;
		});
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(app(), screen));
	}

	/** the Intent the screen starts next (waiting for its task), checked against the screen expected */
	protected static Intent next(Activity from, Class<? extends Activity> expected) {
		final Intent[] started = new Intent[1];
		waitFor(expected.getSimpleName() + " started from " + from.getClass().getSimpleName(), () -> {
			started[0] = shadowOf(from).getNextStartedActivity();
			return started[0] != null;
		});
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** starts the screen that the given one starts next, with the Intent it gave */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return start(expected, next(from, expected));
	}

	/** waits for a toast with this text */
	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** types these keys on the passcode keypad now shown */
	protected static void typeOnKeypad(int... keys) {
		Dialog keypad = ShadowDialog.getLatestDialog();
		assertNotNull(keypad);
		for (int key : keys) {
			keypad.findViewById(key).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog shown", dialog);
		return dialog;
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		assertNotNull("no view to click", view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the Intent a TabActivity gave its tab (Robolectric records tabs, it doesn't start them) */
	protected static Intent tab(android.app.TabActivity host, String tag) {
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		assertNotNull("no tab " + tag, intent);
		return intent;
	}

	/** a new account made with the backend through the app's own client (registering goes through the screens in AccountJobTest) */
	protected static String newUser(String nickname) throws Exception {
		String phone = newPhone();
		String url = backend.url();
		RestClient.connect_submit_code(url + "submit_account", phone, "Register");
		String code = backend.smsCode(phone);
		RestClient.connect_register(url + "user_register", phone, PASSWORD, nickname, code, "test", "1.0");
		assertNotNull(RestClient.feed);
		return phone;
	}

	/** an address and the pay passcode PASSCODE set through the app's own client; the address's id */
	protected static String readyToPay(String phone) throws Exception {
		String url = backend.url();
		RestClient.connect_add_contatc(url + "add_contact_v2", phone, PASSWORD, "小李", phone, "北京市", "朝阳路1号");
		String contactId = new JSONObject(RestClient.feed).getString("contact_id");
		RestClient.connect_query_verification_code(url + "query_verification_code", phone, PASSWORD, "Pay");
		RestClient.connect_passcode(url + "update_passcode", phone, PASSWORD, PASSCODE, backend.smsCode(phone));
		return contactId;
	}

	/** the inviter invites these phones to the seed through the app's own client */
	protected static void invite(String inviter, String seedId, String... phones) throws Exception {
		RestClient.connect_invite_account(backend.url() + "invite_account", inviter, PASSWORD, seedId,
				new ArrayList<String>(Arrays.asList(phones)));
		assertEquals(1, new JSONObject(RestClient.feed).getInt("status"));
	}

	/** one of the seed paid from the balance through the app's client, as PaySeedActivity's passcode dialog pays */
	protected static void boughtByBalance(String phone, String seedId, String amount) throws Exception {
		RestClient.connect_pelronex_pay(backend.url() + "pelronex_pay", phone, PASSWORD, seedId, "", PASSCODE, amount, "", 1,
				readyToPay(phone));
		assertEquals(1, new JSONObject(RestClient.feed).getInt("status"));
	}

	/** logs in through LoginActivity; LoginTask saves the user's state and opens MainActivity */
	protected static MainActivity logIn(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_username, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.bt_login);
		MainActivity main = follow(login, MainActivity.class);
		settle(); // the tabs' first syncs, which would share RestClient.feed with the test's next screen
		return main;
	}
}
