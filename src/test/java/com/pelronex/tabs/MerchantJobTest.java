/*
 * Walks the merchant programme from InvitationRegisterActivity. Registration takes two forms,
 * details and then two ID photos, and the account stays under review until the backend marks the
 * person Auth. An approved merchant then makes codes, shares one through the WeChat SDK's recorded
 * requests, sees the used list and appears in the promoter ranking. Approval is set directly on
 * the backend with setPersonStatus. Several steps call settle() or wait until task threads leave
 * every stack, because the screens' tasks share RestClient.feed and a later request could
 * otherwise read an earlier answer.
 */
package com.pelronex.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.pelronex.R;
import com.pelronex.JobTestSupport;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import com.pelronex.tasks.SyncRegInvitationListTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/** the merchant programme, from InvitationRegisterActivity (nothing in the app starts it). */
public class MerchantJobTest extends JobTestSupport {
	/**
	 * An ID number the form accepts. The mistakes table uses the same number with a different last
	 * character to get the refusal.
	 */
	private static final String ID_CARD = "11010519491231002X";

	private static void fill(Activity form, String name, String idCard, String phone) {
		type(form, R.id.nickname, name);
		type(form, R.id.address, "北京市朝阳区建国路88号");
		type(form, R.id.idCard, idCard);
		type(form, R.id.telephone, phone);
		// next validates the form. On a failure it writes the message into nickname_error and
		// starts nothing.
		click(form, R.id.next);
	}

	/** the picture the system picker gives back for the ID photo view */
	private static void pickPhoto(Activity screen, int id) throws Exception {
		click(screen, id);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// The tap must start an ACTION_GET_CONTENT picker.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40x30 PNG is served through the shadow ContentResolver. The URI ends in the view id,
		// so the two photos get different URIs.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri uri = Uri.parse("content://media/external/images/media/" + id);
		shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** a new user the backend has approved as a merchant, logged in */
	private static String approvedMerchant(String nickname) throws Exception {
		String phone = newUser(nickname);
		// Approval is set before logging in, so the status the app syncs from then on is already
		// Auth.
		backend.setPersonStatus(phone, "Auth");
		logIn(phone, PASSWORD);
		return phone;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.listview_invitation);
	}

	@Test
	public void registrationWaitsForApproval() throws Exception {
		String phone = newUser("张老板");
		logIn(phone, PASSWORD);
		InvitationRegisterActivity home = start(InvitationRegisterActivity.class);
		click(home, R.id.own_commercial);
		PersonCommercialRegisterOneActivity one = follow(home, PersonCommercialRegisterOneActivity.class);
		fill(one, "张三", ID_CARD, "13912345678");
		PersonCommercialRegisterTowActivity two = follow(one, PersonCommercialRegisterTowActivity.class);
		pickPhoto(two, R.id.first_photo);
		pickPhoto(two, R.id.second_photo);
		click(two, R.id.submit);
		// A successful submit returns to a new InvitationRegisterActivity showing the msg view.
		// Tapping the merchant entry again only gives a toast while the status is under review.
		home = follow(two, InvitationRegisterActivity.class);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, home.findViewById(R.id.msg).getVisibility());
		click(home, R.id.own_commercial);
		assertEquals("信息正在审核中", ShadowToast.getTextOfLatestToast());

		settle(); // home's sync, still pending, would share RestClient.feed with the approved screen's
		backend.setPersonStatus(phone, "Auth");
		InvitationRegisterActivity approved = start(InvitationRegisterActivity.class);
		// The new status reaches the screen through a task, so each pass taps again until a tap
		// starts a screen. Peeking leaves the Intent in place for next() to take and check.
		waitFor("the approval synced", () -> {
			click(approved, R.id.own_commercial);
			return shadowOf(approved).peekNextStartedActivity() != null;
		});
		next(approved, OwnCommericalActivity.class);
	}

	@Test
	public void approvedMerchantMakesSharesCodesAndIsRanked() throws Exception {
		String phone = approvedMerchant("王老板");
		InvitationRegisterActivity home = start(InvitationRegisterActivity.class);
		click(home, R.id.own_commercial);
		OwnCommericalActivity own = follow(home, OwnCommericalActivity.class);
		click(own, R.id.not_used);
		NotUsedCommercialActivity codes = follow(own, NotUsedCommercialActivity.class);
		click(codes, R.id.make_commercial);
		// Making a code restarts NotUsedCommercialActivity, so the list is read from the screen it
		// starts.
		codes = follow(codes, NotUsedCommercialActivity.class);
		assertEquals("获取成功", ShadowToast.getTextOfLatestToast());
		String code = OlderScreensTest.rows(codes, R.id.listview_invitation, R.id.commercial).get(0);
		assertTrue(code.matches("[0-9A-Z]{1,8}"));

		// sentReqs is static and outlives each test; clearing it makes index 0 this share's
		// request.
		WXAPIFactory.sentReqs.clear();
		((ViewGroup) list(codes).getChildAt(0).findViewWithTag("rootLL2")).getChildAt(1).performClick();
		// The share control is the second child of the row's rootLL2 group. It opens a popup whose
		// imageButton1 sends a text message, which must quote the code in full-width brackets.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.imageButton1).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(0);
		assertTrue(((WXTextObject) req.message.mediaObject).text.contains("［" + code + "］"));

		codes.onBackPressed();
		own = follow(codes, OwnCommericalActivity.class);
		click(own, R.id.having_used);
		// No code has been used, so the used list is empty.
		assertEquals(0, list(follow(own, UsedCommercialActivity.class)).getCount());

		click(home, R.id.linearLayout1);
		TopPromoterActivity top = follow(home, TopPromoterActivity.class);
		// The ranking loads on a task, so the wait holds until this merchant's phone appears. Row
		// 0 is the header, and a new merchant's amount is 0.0.
		waitFor("the promoters", () -> OlderScreensTest.rows(top, android.R.id.list, R.id.account).contains(phone));
		List<String> accounts = OlderScreensTest.rows(top, android.R.id.list, R.id.account);
		assertEquals("账户", accounts.get(0));
		assertEquals("0.0", OlderScreensTest.rows(top, android.R.id.list, R.id.amount).get(accounts.indexOf(phone)));

		// the server refuses the ranking: the screen says so
		SetJobTest.prefs().edit().putString("password", "wrong").commit();
		// A new screen is started so that its first sync runs with the changed password.
		start(TopPromoterActivity.class);
		waitForToast("同步失败");
	}

	@Test
	public void formMistakesAndAnEleventhUnusedCodeAreRefused() throws Exception {
		approvedMerchant("李老板");
		PersonCommercialRegisterOneActivity form = start(PersonCommercialRegisterOneActivity.class);
		// Each case fails on one field: an empty name, an ID with a changed last character, and a
		// mobile starting with 12. All three report in nickname_error.
		String[][] mistakes = { { "", ID_CARD, "13912345678", "请填写姓名" },
				{ "张三", "110105194912310021", "13912345678", "请输入正确的身份证号码" },
				{ "张三", ID_CARD, "12912345678", "输入手机号格式有误" } };
		for (String[] m : mistakes) {
			fill(form, m[0], m[1], m[2]);
			assertEquals(m[3], text(form, R.id.nickname_error));
		}
		assertNull(shadowOf(form).getNextStartedActivity());

		NotUsedCommercialActivity codes = start(NotUsedCommercialActivity.class);
		for (int i = 1; i <= 10; i++) {
			click(codes, R.id.make_commercial);
			// Each tap restarts the screen. The wait needs the row count to equal the loop index
			// and no SyncRegInvitationListTask frame on any thread; after the third tap, for
			// example, exactly three rows and no sync still writing.
			NotUsedCommercialActivity next = codes = follow(codes, NotUsedCommercialActivity.class);
			int made = i;
			// the screen's sync thread rewrites the local codes: let it end before the next screen reads them
			waitFor(made + " codes listed", () -> list(next).getCount() == made && Thread.getAllStackTraces().values()
					.stream().flatMap(java.util.Arrays::stream)
					.noneMatch(frame -> frame.getClassName().equals(SyncRegInvitationListTask.class.getName())));
		}
		click(codes, R.id.make_commercial);
		// The eleventh tap meets the limit of ten unused codes: it is refused with a toast and
		// starts no screen.
		assertEquals("未使用的数量已经到了10个，请使用后再生成", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(codes).getNextStartedActivity());
	}
}
