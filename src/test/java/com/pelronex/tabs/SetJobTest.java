/*
 * Covers the settings under SetActivity: nickname, login password, pay passcode (also reached from
 * PaySeedActivity when none is set), profile picture, update check and calling customer service,
 * plus the validation messages of the three forms. Each test logs in a new user and opens
 * SetActivity from the 个人 tab through set(). open() and follow() then move on through the Intents
 * each screen starts. Results are checked in the mypref preferences from prefs(), in toasts and
 * dialogs, and in one case against the backend itself. prefs(), open() and confirm() are also used
 * by the address and merchant tests.
 */
package com.pelronex.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.ImageView;

import com.example.pelronex.R;
import com.example.pelronex.wxapi.PaySeedActivity;
import com.pelronex.JobTestSupport;
import com.pelronex.main.MainActivity;
import com.pelronex.participate.SeedActivityV2;
import com.pelronex.webclient.RestClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** the settings reached from SetActivity (设置 on the 个人 tab). */
public class SetJobTest extends JobTestSupport {

	static SharedPreferences prefs() {
		// mypref holds the logged-in user's state that these tests read: userid, nickname,
		// password, passcode, profile_img and person_id.
		return app().getSharedPreferences("mypref", Context.MODE_PRIVATE);
	}

	/** logs in and opens SetActivity from the 个人 tab */
	static SetActivity set(String phone) {
		SettingActivity setting = start(SettingActivity.class, tab(logIn(phone, PASSWORD), "tab个人"));
		// The 个人 tab's Intent is started by hand, and SetActivity is reached from its own_setting
		// row.
		return open(setting, R.id.own_setting, SetActivity.class);
	}

	/** taps the view and follows to the screen it opens */
	static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		click(from, id);
		return follow(from, screen);
	}

	/** back from SetActivity to the 个人 tab */
	private static SettingActivity settingTab(SetActivity set) {
		set.onBackPressed();
		// Back from SetActivity starts MainActivity again; a new 个人 tab is built from it, so it
		// shows whatever was saved in the meantime.
		return start(SettingActivity.class, tab(follow(set, MainActivity.class), "tab个人"));
	}

	static void confirm() {
		// dialog() fails the test if no AlertDialog was shown.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static void waitForDialog(String message) {
		// String.valueOf turns a null message into the text null instead of throwing, so the wait
		// keeps going while another dialog is on top.
		waitFor("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	/** asks for an SMS code on UpdatePasscodeActivity and fills in the passcode 123456 twice */
	private static void passcodeForm(UpdatePasscodeActivity form, String phone) {
		click(form, R.id.get_code);
		// The toast shows the backend took the request, so backend.smsCode(phone) then has a code
		// for this phone.
		waitForToast("已发送验证码到" + phone + "，请注意查收。");
		type(form, R.id.pay_pass, "123456");
		type(form, R.id.rpay_pass, "123456");
		type(form, R.id.input_code, backend.smsCode(phone));
	}

	@Test
	public void aNewNicknameIsSavedAndShownOnTheSettingsTab() throws Exception {
		String phone = newUser("小明");
		SetActivity set = set(phone);
		ResetNicknameActivity form = open(set, R.id.nickname, ResetNicknameActivity.class);
		assertEquals("小明", text(form, R.id.nickname));
		type(form, R.id.nickname, "小红");
		click(form, R.id.submit);
		waitForToast("修改成功");
		// After saving, the form starts SetActivity again, and the 个人 tab built behind it must
		// read the new nickname.
		assertEquals("小红", text(settingTab(follow(form, SetActivity.class)), R.id.nickname));
		logIn(phone, PASSWORD);
		// Logging in again must still leave the new nickname in mypref.
		assertEquals("小红", prefs().getString("nickname", ""));
	}

	@Test
	public void theNewLoginPasswordLogsIn() throws Exception {
		String phone = newUser("小明");
		SetActivity set = set(phone);
		ResetPassActivity form = open(set, R.id.account_pass, ResetPassActivity.class);
		type(form, R.id.pass, PASSWORD);
		type(form, R.id.npass, "xyz789");
		type(form, R.id.rnpass, "xyz789");
		click(form, R.id.submit);
		// The submit asks for confirmation first; the toast and the stored password follow only
		// after it.
		confirm();
		waitForToast("修改密码成功");
		follow(form, SetActivity.class);
		assertEquals("xyz789", prefs().getString("password", ""));
		// Reaching MainActivity with the new password shows the backend accepted the change.
		logIn(phone, "xyz789");
	}

	@Test
	public void thePayPasscodeIsSetWithTheSmsCode() throws Exception {
		String phone = newUser("小明");
		SetActivity set = set(phone);
		UpdatePasscodeActivity form = open(set, R.id.passcode, UpdatePasscodeActivity.class);
		passcodeForm(form, phone);
		click(form, R.id.submit);
		confirm();
		waitForToast("修改支付密码成功");
		follow(form, SetActivity.class);
		assertEquals("123456", prefs().getString("passcode", ""));
	}

	@Test
	public void payingWithoutAPasscodeSetsOneAndGoesBackToPaying() throws Exception {
		String phone = newUser("小明");
		RestClient.connect_add_contatc(backend.url() + "add_contact_v2", phone, PASSWORD, "张三", "13812345678", "北京", "建国路1号");
		// The address and the credit are set directly through the client and the backend, so the
		// only thing the pay screen lacks is a passcode.
		backend.credit(phone, 300);
		logIn(phone, PASSWORD);
		PaySeedActivity pay = AddressJobTest.buyNow();
		click(pay, R.id.submit);
		assertEquals("您先设置支付密码才能用优享联客付款", shadowOf(dialog()).getMessage());
		confirm();
		UpdatePasscodeActivity form = follow(pay, UpdatePasscodeActivity.class);
		passcodeForm(form, phone);
		click(form, R.id.submit);
		confirm();
		waitForToast("修改支付密码成功");
		// Once the passcode is saved, the form returns to PaySeedActivity; back from there goes to
		// SeedActivityV2 with the seed id that buyNow passed.
		pay = follow(form, PaySeedActivity.class);
		assertEquals("123456", prefs().getString("passcode", ""));
		pay.onBackPressed();
		assertEquals("2", next(pay, SeedActivityV2.class).getStringExtra("SEED_ID"));
	}

	@Test
	public void aPictureChosenIsUploadedAndShownOnTheSettingsTab() throws Exception {
		SetActivity set = set(newUser("小明"));
		HeadPhotoActivity head = open(set, R.id.head, HeadPhotoActivity.class);
		click(head, R.id.local_photo);
		// The recorded request keeps its request code, which receiveResult needs to route the
		// picked file back to the screen.
		Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", picture);
		// The 800x600 PNG is a temporary file handed back as a file URI.
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitForToast("修改成功");
		String photo = prefs().getString("profile_img", "");
		// The backend's user_profile answer for this userid must equal the profile_img the app
		// saved, which ties the upload to the stored value.
		try (InputStream in = new URL(backend.url() + "user_profile?user_id=" + prefs().getLong("userid", 0)).openStream()) {
			assertEquals(photo, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// After the upload, HeadPhotoActivity starts itself again.
		head = follow(head, HeadPhotoActivity.class);
		head.onBackPressed();
		ImageView shown = (ImageView) settingTab(follow(head, SetActivity.class)).findViewById(R.id.head_photo);
		// Robolectric reports -1 for a drawable not created from a resource, so the tab shows the
		// loaded picture rather than a default image.
		assertEquals(-1, shadowOf(shown.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
		SetActivity set = set(newUser("小明"));
		click(set, R.id.check_update);
		// With the backend at version 1, the check reports that no newer version exists.
		waitForDialog("没有更新版本的应用");
		backend.setAndroidVersion(2);
		try {
			// At version 2 the same button offers the update.
			click(set, R.id.check_update);
			waitForDialog("确定要更新应用吗?");
			confirm();
			Intent[] install = new Intent[1];
			waitFor("the install Intent", () -> (install[0] = shadowOf(set).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			assertEquals(set.getExternalFilesDir(null) + "/Pelronex.apk", install[0].getData().getPath());
		} finally {
			backend.setAndroidVersion(1);
		}
	}

	@Test
	public void customerServiceIsCalled() throws Exception {
		SetActivity set = set(newUser("小明"));
		click(set, R.id.conn_service);
		// The service button opens menuWindow. Its phone entry places an ACTION_CALL, which the
		// CALL_PHONE permission granted in startBackend allows.
		set.menuWindow.getContentView().findViewById(R.id.phone).performClick();
		Intent call = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01012345678", call.getDataString());
	}

	@Test
	public void mistakesInTheFormsAreShownAndNothingIsSaved() throws Exception {
		String phone = newUser("小明");
		SetActivity set = set(phone);
		ResetNicknameActivity nickname = open(set, R.id.nickname, ResetNicknameActivity.class);
		// Nickname cases: empty, one character, a digit mixed in, and eleven letters. The last
		// three break the length or character rule.
		String[][] names = { { "", "请输入昵称" }, { "明", "输入昵称为2-10位中文或英文字母" }, { "小明1", "输入昵称为2-10位中文或英文字母" },
				{ "abcdefghijk", "输入昵称为2-10位中文或英文字母" } };
		for (String[] name : names) {
			type(nickname, R.id.nickname, name[0]);
			click(nickname, R.id.submit);
			assertEquals(name[1], text(nickname, R.id.nickname_error));
		}
		assertNull(shadowOf(nickname).getNextStartedActivity());
		nickname.onBackPressed();

		set = follow(nickname, SetActivity.class);
		ResetPassActivity password = open(set, R.id.account_pass, ResetPassActivity.class);
		type(password, R.id.pass, "wrong1");
		type(password, R.id.npass, "xyz789");
		type(password, R.id.rnpass, "xyz789");
		click(password, R.id.submit);
		// A wrong current password is refused with a message in password_error, without any
		// confirmation dialog being answered.
		assertEquals("原密码错误", text(password, R.id.password_error));
		password.onBackPressed();

		set = follow(password, SetActivity.class);
		UpdatePasscodeActivity passcode = open(set, R.id.passcode, UpdatePasscodeActivity.class);
		passcodeForm(passcode, phone);
		// A real code is requested but replaced with 0, so the backend refuses it and the form
		// stays open.
		type(passcode, R.id.input_code, "0");
		click(passcode, R.id.submit);
		confirm();
		waitForToast("验证码无效");
		assertNull(shadowOf(passcode).getNextStartedActivity());
		// None of the refused changes reached mypref: the nickname and password are the original
		// ones, and passcode keeps the 0 it had before.
		assertEquals("小明", prefs().getString("nickname", ""));
		assertEquals(PASSWORD, prefs().getString("password", ""));
		assertEquals("0", prefs().getString("passcode", ""));
	}
}
