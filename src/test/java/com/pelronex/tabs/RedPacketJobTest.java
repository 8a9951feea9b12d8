/*
 * Covers red packets from two sides. In the first test, an inviter invites a friend to a seed,
 * sees the packet once the friend buys, then shares it and opens its seed. In the second, an
 * inviter opens a packet's detail and invites a new phone number. The share SDK classes record
 * what was sent in static lists, which the test clears before sharing and reads afterwards.
 */
package com.pelronex.tabs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.participate.SeedActivityV2;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;

/** the red packets I received, from the settings tab: refreshed, shared and opened; sharing a red packet's detail. */
public class RedPacketJobTest extends InvitationSupport {

	@Test
	public void redPacketsAreListedSharedAndOpenTheirSeed() throws Exception {
		String me = newUser("小红"), friend = newUser("小明");
		invite(me, RICE, friend);
		OwnPelronexActivity own = settingsItem(logIn(me, PASSWORD), R.id.own_pelronex, OwnPelronexActivity.class);
		// Before the friend buys, the list shows its empty-state text.
		assertEquals("您还没有参与任何商品的购买呦", text(own, R.id.textview1));
		buy(friend, RICE);
		// Tapping this layout reads the list again, which now holds the packet from the friend's
		// purchase.
		click(own, R.id.linearLayout2);
		View row = row((ListView) own.findViewById(R.id.xListView), 0);
		assertEquals("五常有机大米5kg", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("+8.0", ((TextView) row.findViewById(R.id.amount)).getText().toString());

		WXAPIFactory.sentReqs.clear();
		Tencent.shared.clear();
		// The invite button is the second child of the row's rootLL3 group; each share closes the
		// panel, so it is tapped again before each target.
		View invite = ((ViewGroup) row.findViewWithTag("rootLL3")).getChildAt(1);
		invite.performClick();
		share(R.id.imageButton1);
		String title = "小红邀请您购买五常有机大米5kg，红包为10.0元";
		// Both share targets must carry the same title, naming the inviter, the seed and the
		// packet's amount.
		assertEquals(title, ((SendMessageToWX.Req) WXAPIFactory.sentReqs.get(0)).message.title);
		invite.performClick();
		share(R.id.imageButton2);
		// The second target's share is recorded later, so it is polled for.
		waitFor("QQ share", () -> !Tencent.shared.isEmpty());
		assertEquals(title, Tencent.shared.get(0).getString("title"));

		row.findViewWithTag("rootLL1").performClick();
		assertEquals("五常有机大米5kg", text(follow(own, SeedActivityV2.class), R.id.seed_name));
	}

	@Test
	public void aRedPacketsDetailInvitesByPhone() throws Exception {
		String friend = newPhone();
		HomeV2Activity home = start(HomeV2Activity.class, tab(logIn(inviterWithRedPacket(), PASSWORD), "tab首页"));
		click(home, R.id.withdraw_record);
		BonusPelroNexActivity redPackets = start(BonusPelroNexActivity.class, tab(follow(home, MoneyRecordMainActivity.class), "0"));
		row((ListView) redPackets.findViewById(R.id.xListView), 0).findViewWithTag("rootLL2").performClick();
		TransactionDetailActivity detail = follow(redPackets, TransactionDetailActivity.class);
		// The invite layout shows only once the detail has loaded, so the click waits for it.
		waitFor("the detail", () -> detail.findViewById(R.id.linearLayout10).isShown());
		click(detail, R.id.linearLayout10);
		share(R.id.imageButton3);
		InvationPhoneNum number = follow(detail, InvationPhoneNum.class);
		type(number, R.id.phonenum, friend);
		submitInvitation(number);
		// After submitting, the phone screen must return to the detail with type 1.
		assertEquals("1", next(number, TransactionDetailActivity.class).getStringExtra("type"));
	}
}
