/*
 * Drives registering, logging in and resetting a password through the real screens against the
 * backend, reading the SMS codes the backend sent. Registering runs RegisterUsernameActivity,
 * RegisterNicknameActivity, then RegisterPasswordActivity, each started with follow from the one
 * before. A reset reuses RegisterPasswordActivity after ForgotPassActivity. Success is judged by
 * what lands in the mypref preferences and the local bonus stages; failure is judged by toasts,
 * error texts and no screen being started.
 */
package com.pelronex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.example.pelronex.R;
import com.pelronex.JobTestSupport;
import com.pelronex.db.DatabaseImp;
import com.pelronex.webclient.RestClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** register, log in, reset a forgotten password, and the checks on their way. */
public class AccountJobTest extends JobTestSupport {

	private static SharedPreferences prefs() {
		// The preferences where the tests find the username, nickname, balance, cart count and
		// user id after login or registration.
		return app().getSharedPreferences("mypref", Context.MODE_PRIVATE);
	}

	/** the user's state is in the local database (LoginTask and RegisterTask save the bonus stages) */
	private static boolean stagesSaved() {
		// Opened and closed within the check; any saved stage counts.
		DatabaseImp db = new DatabaseImp(app()).open();
		boolean saved = !db.get_stage_list().isEmpty();
		db.close();
		return saved;
	}

	/** asks for an SMS code on RegisterUsernameActivity or ForgotPassActivity; the code the backend sent */
	private static String askCode(Activity screen, String phone) {
		type(screen, R.id.et_new_user, phone);
		click(screen, R.id.get_code);
		// The toast names the phone, so a code asked for another phone cannot satisfy the wait.
		waitForToast("已发送验证码到" + phone + "，请注意查收。");
		// The code is read from the backend, as a user would read it from the SMS.
		return backend.smsCode(phone);
	}

	private static void verify(Activity screen, String code) {
		type(screen, R.id.et_code, code);
		click(screen, R.id.register_next);
	}

	private static void setPassword(RegisterPasswordActivity screen, String password) {
		type(screen, R.id.et_new_pw, password);
		type(screen, R.id.et_new_pw_confirm, password);
		click(screen, R.id.btRegisterComplete);
	}

	@Test
	public void registerThroughTheScreens() {
		String phone = newPhone();
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.bt_register);
		RegisterUsernameActivity first = follow(login, RegisterUsernameActivity.class);
		verify(first, askCode(first, phone));
		RegisterNicknameActivity second = follow(first, RegisterNicknameActivity.class);
		type(second, R.id.et_new_nickname, "小红");
		click(second, R.id.bt_register_nickname);
		RegisterPasswordActivity third = follow(second, RegisterPasswordActivity.class);
		setPassword(third, PASSWORD);
		// Only the request to start MainActivity is checked. The state asserted below was saved by
		// finishing registration, not by MainActivity.
		next(third, MainActivity.class);
		assertEquals(phone, prefs().getString("username", ""));
		assertEquals("小红", prefs().getString("nickname", ""));
		// slip 19: adding to the cart and buying parse these at once
		assertEquals("0", prefs().getString("cart_num", ""));
		assertEquals("0", prefs().getString("user_balance", ""));
		assertTrue(stagesSaved());
	}

	@Test
	public void anEmptyOrMalformedPhoneGetsNoCode() {
		for (Class<? extends Activity> screen : new Class[] {RegisterUsernameActivity.class, ForgotPassActivity.class}) {
			Activity phone = start(screen);
			click(phone, R.id.get_code);
			// An empty field is refused on the screen itself.
			assertEquals("请输入手机号", text(phone, R.id.tv_username_error));
			type(phone, R.id.et_new_user, "12345678901");
			click(phone, R.id.get_code);
			// 12345678901 has eleven digits but still fails the format check, and the null below
			// shows no code was sent for it.
			assertEquals("输入手机号格式有误", text(phone, R.id.tv_username_error));
			assertNull(backend.smsCode("12345678901"));
		}
	}

	@Test
	public void registrationChecksTheCodeAndTheNickname() throws Exception {
		RegisterUsernameActivity first = start(RegisterUsernameActivity.class);
		type(first, R.id.et_new_user, newUser("小明"));
		click(first, R.id.get_code);
		// A phone that newUser already registered is refused with 该手机号已被注册过.
		waitForToast("该手机号已被注册过");
		String phone = newPhone();
		String code = askCode(first, phone);
		// A code with an extra x is refused with 验证失败, and no screen is started; the right code
		// then goes through.
		verify(first, "x" + code);
		waitForToast("验证失败");
		assertNull(shadowOf(first).getNextStartedActivity());
		verify(first, code);
		RegisterNicknameActivity second = follow(first, RegisterNicknameActivity.class);
		click(second, R.id.bt_register_nickname);
		assertEquals("请输入昵称", text(second, R.id.tv_nickname_error));
		// Four digits, one letter and eleven letters all break the rule of 2 to 10 Chinese or
		// English letters. The nickname serves as the failure message.
		for (String nickname : new String[] {"1234", "a", "abcdefghijk"}) {
			// Clearing the error text first means each pass sees the message its own nickname set,
			// not the one left by the pass before.
			type(second, R.id.tv_nickname_error, "");
			type(second, R.id.et_new_nickname, nickname);
			click(second, R.id.bt_register_nickname);
			assertEquals(nickname, "输入昵称为2-10位中文或英文字母", text(second, R.id.tv_nickname_error));
		}
		assertNull(shadowOf(second).getNextStartedActivity());
		type(second, R.id.et_new_nickname, "小红");
		click(second, R.id.bt_register_nickname);
		RegisterPasswordActivity third = follow(second, RegisterPasswordActivity.class);
		// a newer code makes the one verified stale
		RestClient.connect_submit_code(backend.url() + "submit_account", phone, "Register");
		setPassword(third, PASSWORD);
		waitForToast("验证码失效");
		// Nothing about the user is saved when the last step fails.
		assertEquals("", prefs().getString("username", ""));
	}

	@Test
	public void loginSavesTheUsersState() throws Exception {
		String phone = newUser("小李");
		backend.credit(phone, 12.5);
		logIn(phone, PASSWORD);
		assertEquals(phone, prefs().getString("username", ""));
		assertEquals("小李", prefs().getString("nickname", ""));
		// The credited 12.5 is saved with two decimals, as 12.50.
		assertEquals("12.50", prefs().getString("user_balance", ""));
		assertEquals("0", prefs().getString("cart_num", ""));
		// getLong's default 0 stands for a missing value, so any other value shows the id was
		// saved.
		assertNotEquals(0L, prefs().getLong("userid", 0));
		assertTrue(stagesSaved());
	}

	@Test
	public void forgottenPasswordIsResetAndTheOldOneIsWrong() throws Exception {
		String phone = newUser("小刚");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.forgot_pass);
		ForgotPassActivity forgot = follow(login, ForgotPassActivity.class);
		verify(forgot, askCode(forgot, phone));
		RegisterPasswordActivity reset = follow(forgot, RegisterPasswordActivity.class);
		setPassword(reset, "xyz789");
		// A reset ends on LoginActivity rather than MainActivity, with 修改成功 (changed) as the
		// latest toast.
		next(reset, LoginActivity.class);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		login = start(LoginActivity.class);
		type(login, R.id.et_username, phone);
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.bt_login);
		waitForToast("登录失败，用户名或密码错误");
		// The refused login with the old password saved nothing.
		assertEquals("", prefs().getString("username", ""));
		logIn(phone, "xyz789");
		assertEquals(phone, prefs().getString("username", ""));
	}
}
