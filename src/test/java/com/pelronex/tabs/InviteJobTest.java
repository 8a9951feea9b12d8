/*
 * Tests the invitation screen reached from the home tab. It shares the first VIP seed through the
 * WeChat and QQ stubs and through a number picked from a fake phone book, and checks the ranking
 * of inviters. It also checks that bad or repeated numbers are rejected and that a seed the user
 * has not bought cannot be shared. Screens read their answers from the static RestClient.feed, so
 * home's tasks are let settle before the invitation screen is opened. The ticker's endless thread
 * really sleeps through DeviceSleep, and endTheTickers stops every such thread after each test.
 */
package com.pelronex.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.participate.SeedActivityV2;
import com.pelronex.tasks.SyncTopUserListTask;
import com.pelronex.webclient.RestClient;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** invite friends to a seed (WeChat, QQ, phone number) and the ranking, from the invitation screen. */
@Config(shadows = InviteJobTest.DeviceSleep.class)
public class InviteJobTest extends InvitationSupport {

	/**
	 * SystemClock.sleep as on a device: the ticker's endless thread waits (Robolectric's only moves the clock,
	 * the thread would flood the main looper); interrupted, the thread ends, as with its process.
	 */
	@Implements(SystemClock.class)
	public static class DeviceSleep extends ShadowPausedSystemClock {
		/**
		 * ThreadDeath is an Error, so it passes any catch of Exception in the calling loop and
		 * ends the thread instead of letting it go on.
		 */
		@Implementation
		protected static void sleep(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				throw new ThreadDeath();
			}
		}
	}

	@After
	public void endTheTickers() throws InterruptedException {
		// Looks for each live thread with a frame of SyncTopUserListTask, or of a nested class, as
		// the prefix match allows, anywhere in its stack. Each one is interrupted so DeviceSleep
		// ends it, then joined so the next test starts with none running; break leaves the frame
		// loop after the first match.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement call : thread.getStackTrace()) {
				if (call.getClassName().startsWith(SyncTopUserListTask.class.getName())) {
					thread.interrupt();
					thread.join();
					break;
				}
			}
		}
	}

	private static InvitationActivity_v2 invitationScreen(String phone) {
		HomeV2Activity home = start(HomeV2Activity.class, tab(logIn(phone, PASSWORD), "tab首页"));
		settle(); // home's own tasks would share RestClient.feed with the invitation screen's
		click(home, R.id.home_invite);
		InvitationActivity_v2 invite = follow(home, InvitationActivity_v2.class);
		// The grid fills asynchronously; waiting for at least one seed makes a click at position 0
		// possible.
		waitFor("VIP seeds", () -> grid(invite).getCount() > 0);
		return invite;
	}

	private static GridView grid(InvitationActivity_v2 invite) {
		return invite.findViewById(R.id.gridView1);
	}

	/** opens the share popup of the first VIP seed, the rice */
	private static void shareRice(InvitationActivity_v2 invite, int button) {
		// A null view and id suffice here, since only position 0 matters to the grid's item click,
		// after which the share popup is expected.
		grid(invite).performItemClick(null, 0, 0);
		share(button);
	}

	@Test
	public void invitesAFriendByWeChatQqAndThePhoneBook() throws Exception {
		String friend = newUser("");
		InvitationActivity_v2 invite = invitationScreen(newUser("小红"));
		// A new user has no red packets yet, hence ¥0.00.
		assertEquals("¥0.00", text(invite, R.id.total_bonus));
		waitFor("the ticker", () -> text(invite, R.id.textView1).endsWith("刚获得邀请红包"));
		assertEquals(2, grid(invite).getCount());

		// The stubs keep sent requests in static lists, so they are cleared to make index 0 this
		// test's own share.
		WXAPIFactory.sentReqs.clear();
		Tencent.shared.clear();
		shareRice(invite, R.id.imageButton1);
		WXMediaMessage msg = ((SendMessageToWX.Req) WXAPIFactory.sentReqs.get(0)).message;
		// The shared page is built from the backend URL, the logged-in user's id that userId()
		// reads from preferences, and seed id 1, the rice.
		String page = backend.url() + "wechat_invent/" + userId() + "/1";
		assertEquals(page, ((WXWebpageObject) msg.mediaObject).webpageUrl);
		assertEquals("小红邀请您购买五常有机大米5kg，红包为10.0元", msg.title);
		assertEquals("一碗好饭，从一粒好米开始", msg.description);

		shareRice(invite, R.id.imageButton2);
		// The QQ share arrives asynchronously, unlike the WeChat request, which is read right
		// after the click.
		waitFor("QQ share", () -> !Tencent.shared.isEmpty());
		Bundle qq = Tencent.shared.get(0);
		assertEquals(msg.title, qq.getString("title"));
		assertEquals(page, qq.getString("targetUrl"));
		assertEquals(backend.url() + "seed_image/1.jpg", qq.getString("imageUrl"));

		RoboCursor contacts = new RoboCursor();
		contacts.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
		// The contact's number is stored split, three digits, a space, four digits, a dash and the
		// rest; the number screen must then show the plain digits of friend.
		contacts.setResults(new Object[][] { { "小明", friend.substring(0, 3) + " " + friend.substring(3, 7) + "-" + friend.substring(7) } });
		shadowOf(app().getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
		shareRice(invite, R.id.imageButton3);
		InvationPhoneNum number = follow(invite, InvationPhoneNum.class);
		click(number, R.id.book);
		ContactListActivity book = follow(number, ContactListActivity.class);
		ListView list = book.findViewById(R.id.lv_contacts);
		// row() waits for and scrolls to the first contact, and that view is passed to the click
		// so the listener gets a real row.
		list.performItemClick(row(list, 0), 0, 0);
		number = follow(book, InvationPhoneNum.class);
		assertEquals(friend, text(number, R.id.phonenum));
		submitInvitation(number);
		next(number, InvitationActivity_v2.class);

		// Syncing as the friend checks the server side: exactly one invitation, to seed 1, sent by
		// the logged-in user.
		RestClient.connect_sync_invitation_list(backend.url() + "sync_invitation_list", friend, PASSWORD);
		JSONArray invitations = answer().getJSONArray("invitation_list");
		assertEquals(1, invitations.length());
		assertEquals(1, invitations.getJSONObject(0).getLong("i_seed_id"));
		assertEquals(userId(), invitations.getJSONObject(0).getLong("sender_id"));
	}

	@Test
	public void showsTheRankingWithTheRedPacketsOfInviters() throws Exception {
		// inviterWithRedPacket gives me 8.00, which the invitation screen shows as ¥8.00 and the
		// ranking header as 8.0.
		String me = inviterWithRedPacket();
		InvitationActivity_v2 invite = invitationScreen(me);
		assertEquals("¥8.00", text(invite, R.id.total_bonus));
		// The rank on the invitation screen decides what the ranking screen must show: for rank 3
		// or better the top view is visible and the position text empty, otherwise the position
		// text is the rank itself.
		int rank = Integer.parseInt(text(invite, R.id.ranking));
		click(invite, R.id.invitation_help);
		InvitationHelpActivity help = follow(invite, InvitationHelpActivity.class);
		help.onBackPressed();
		invite = follow(help, InvitationActivity_v2.class);

		click(invite, R.id.linearLayout1);
		TopParticipantsActivity top = follow(invite, TopParticipantsActivity.class);
		ListView list = top.findViewById(R.id.listView);
		View first = row(list, 0);
		assertEquals("小红", text(top, R.id.seed_name));
		assertEquals("8.0", text(top, R.id.total_in));
		assertEquals(rank <= 3, top.findViewById(R.id.top).getVisibility() == View.VISIBLE);
		assertEquals(rank <= 3 ? "" : rank + "", ((TextView) top.findViewById(R.id.position)).getText().toString());
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) first.findViewWithTag("rootLL2")).getChildAt(1).getVisibility());
		boolean listed = false;
		// Every row is reached through row(), since only visible rows exist as children; listed
		// stays true once any row holds my phone with ¥8.00.
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			listed |= me.equals(((TextView) row.findViewById(R.id.username)).getText().toString())
					&& "¥8.00".equals(((TextView) row.findViewById(R.id.total_in)).getText().toString());
		}
		assertTrue("not in the ranking", listed);
	}

	@Test
	public void aWrongOrRepeatedPhoneInvitesNobody() throws Exception {
		String friend = newUser(""), me = newUser("小红");
		invite(me, RICE, friend);
		InvitationActivity_v2 invite = invitationScreen(me);
		shareRice(invite, R.id.imageButton3);
		InvationPhoneNum number = follow(invite, InvationPhoneNum.class);
		// An empty field, a ten-digit number and an eleven-digit one starting with 2 must each
		// give the same toast; ShadowToast.reset makes each check see only its own toast.
		for (String wrong : new String[] { "", "1380013800", "23800138000" }) {
			ShadowToast.reset();
			type(number, R.id.phonenum, wrong);
			click(number, R.id.submit);
			assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		}
		// friend was already invited to the rice above, so the repeat fails and the synced list
		// keeps its single invitation.
		type(number, R.id.phonenum, friend);
		click(number, R.id.submit);
		waitForToast("邀请失败");
		RestClient.connect_sync_invitation_list(backend.url() + "sync_invitation_list", me, PASSWORD);
		assertEquals(1, answer().getJSONArray("invitation_list").length());
	}

	@Test
	public void aSeedNotBoughtYetCannotBeShared() throws Exception {
		String friend = newUser(""), me = newUser("小红");
		buy(friend, WINE);
		invite(friend, WINE, me);
		HomeV2Activity home = start(HomeV2Activity.class, tab(logIn(me, PASSWORD), "tab首页"));
		GridView grid = home.findViewById(R.id.gridView);
		waitFor("the seed I was invited to", () -> grid.getCount() == 1);
		grid.performItemClick(null, 0, 0);
		SeedActivityV2 seed = follow(home, SeedActivityV2.class);
		assertEquals("波尔多红葡萄酒", text(seed, R.id.seed_name));
		WXAPIFactory.sentReqs.clear();
		click(seed, R.id.seed_invite);
		assertEquals("VIP顾客或购买商品后才可以邀请朋友哦", shadowOf(dialog()).getMessage());
		// Closing the dialog with its negative button must leave no share popup and no WeChat
		// request.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(shadowOf(app()).getLatestPopupWindow());
		assertTrue(WXAPIFactory.sentReqs.isEmpty());
	}
}
