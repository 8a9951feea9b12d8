/*
 * Drives the app's invitation lists end to end through Robolectric against the test backend: one
 * user invites another, then the lists are opened from the settings tab and their rows are read
 * and tapped. The sent list is checked for the invitee and the amount. Its seed screen is then
 * used to invite one more number, which a direct sync call confirms. The received list is followed
 * through a purchase by the invitee, after which the row leaves the not-bought tab and the
 * inviter's balance and sent list show the red packet.
 */
package com.pelronex.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.example.pelronex.R;
import com.example.pelronex.wxapi.PaySeedActivity;
import com.pelronex.main.MainActivity;
import com.pelronex.main.ReceiverMainActivity;
import com.pelronex.main.SenderMainActivity;
import com.pelronex.participate.SeedActivityV2;
import com.pelronex.webclient.RestClient;

import org.junit.Test;

import java.time.Duration;

/** the invitations I sent and those I received, from the settings tab, each list opening the seed. */
public class InvitationListJobTest extends InvitationSupport {

	/** the list of the given tab, synced by a tap on its empty state (the login keeps no inviters' names) */
	private static <T extends Activity> T listTab(android.app.TabActivity host, String tag, Class<T> screen) {
		T list = start(screen, tab(host, tag));
		click(list, R.id.linearLayout1);
		return list;
	}

	private static SeedActivityV2 openSeed(Activity screen) {
		// Taps the view tagged rootLL1 inside the first data row rather than the row itself; row()
		// first waits for that row to exist and scrolls it into sight.
		row((ListView) screen.findViewById(R.id.xListView), 0).findViewWithTag("rootLL1").performClick();
		return follow(screen, SeedActivityV2.class);
	}

	@Test
	public void sentInvitationsShowWhoAcceptedAndOpenTheSeedToInviteMore() throws Exception {
		String friend = newUser("小明"), me = newUser("小红"), another = newPhone();
		invite(me, RICE, friend);
		SenderMainActivity sent = settingsItem(logIn(me, PASSWORD), R.id.own_share, SenderMainActivity.class);
		SendInvitationActivity all = listTab(sent, "0", SendInvitationActivity.class);
		assertEquals("我邀请小明", rowText(all, 0, R.id.nickname));
		assertEquals("五常有机大米5kg", rowText(all, 0, R.id.seedname));
		assertEquals("8.00", rowText(all, 0, R.id.amount));
		assertTrue(rowText(all, 0, R.id.date1).endsWith("已接受"));

		SeedActivityV2 seed = openSeed(all);
		assertEquals("五常有机大米5kg", text(seed, R.id.seed_name));
		click(seed, R.id.seed_invite);
		share(R.id.imageButton3);
		InvationPhoneNum number = follow(seed, InvationPhoneNum.class);
		type(number, R.id.phonenum, another);
		submitInvitation(number);
		follow(number, SeedActivityV2.class);
		// The direct sync as me leaves the invitation list in RestClient.feed, which answer()
		// parses; the earlier invitation to the friend stays at index 0, so the new number is
		// expected at index 1.
		RestClient.connect_sync_invitation_list(backend.url() + "sync_invitation_list", me, PASSWORD);
		assertEquals(another, answer().getJSONArray("invitation_list").getJSONObject(1).getString("receiver_account"));
	}

	@Test
	public void theInviteeBuysFromTheReceivedListAndTheInviterGetsTheRedPacket() throws Exception {
		String me = newUser("小明"), inviter = newUser("小红");
		invite(inviter, RICE, me);
		readyToPay(me);
		backend.credit(me, 500);
		MainActivity main = logIn(me, PASSWORD);
		ReceiverMainActivity received = settingsItem(main, R.id.own_receive, ReceiverMainActivity.class);
		ReceiveInvitationActivity notBought = listTab(received, "2", ReceiveInvitationActivity.class);
		assertEquals("小红", rowText(notBought, 0, R.id.nickname));
		assertEquals("五常有机大米5kg", rowText(notBought, 0, R.id.seedname));

		SeedActivityV2 seed = openSeed(notBought);
		click(seed, R.id.buy_now);
		PaySeedActivity pay = follow(seed, PaySeedActivity.class);
		click(pay, R.id.submit);
		typeOnKeypad(PASSCODE_KEYS);
		waitForToast("支付成功");
		next(pay, WithdrawResultActivity.class);

		received = settingsItem(main, R.id.own_receive, ReceiverMainActivity.class);
		// Started without listTab's click, because onRefresh below does the sync; idling the
		// paused main looper for two seconds lets the work it posts run before the wait.
		notBought = start(ReceiveInvitationActivity.class, tab(received, "2"));
		ListView list = notBought.findViewById(R.id.xListView);
		notBought.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The list counts as empty once only its header and footer views remain, the bought seed
		// having left the not-bought tab.
		waitFor("the seed bought gone", () -> list.getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals("小红", rowText(start(ReceiveInvitationActivity.class, tab(received, "1")), 0, R.id.nickname));
		// A whole back press, key down then key up, is sent to the host of the tabs; it must lead
		// to MainActivity on tab 4 and start nothing more.
		received.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		received.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("4", next(received, MainActivity.class).getStringExtra("CURRENT_TAB"));
		assertNull(shadowOf(received).getNextStartedActivity());

		// The inviter's login rewrites the shared preferences, so user_balance read after it is
		// the inviter's: the 8.00 red packet from the purchase above.
		SenderMainActivity sent = settingsItem(logIn(inviter, PASSWORD), R.id.own_share, SenderMainActivity.class);
		assertEquals("8.00", app().getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("user_balance", ""));
		assertTrue(rowText(listTab(sent, "1", SendInvitationActivity.class), 0, R.id.date1).endsWith("已购买"));
	}
}
