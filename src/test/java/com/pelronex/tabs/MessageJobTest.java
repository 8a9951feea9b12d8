/*
 * Builds a message history for one user through direct client calls: a red packet, eight card
 * additions, a card verification, and a card and an Alipay withdrawal. The history is then read in
 * tab 动态. The first conversation is the message centre, which lists ten messages until its
 * load-more footer is tapped. The kind of each row decides which screen a tap starts and with
 * which extras. The second conversation is with the invitee, and it opens the seed.
 */
package com.pelronex.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.example.pelronex.R;
import com.pelronex.main.MainActivity;
import com.pelronex.participate.SeedActivityV2;
import com.pelronex.webclient.RestClient;

import org.junit.Test;

import java.time.Duration;

/** the messages of tab 动态, a conversation's messages with load-more, each kind opening its page. */
public class MessageJobTest extends InvitationSupport {

	private static RecordDetailActivity conversation(MainActivity main, int row) {
		RecordNewActivity feed = start(RecordNewActivity.class, tab(main, "tab动态"));
		row((ListView) feed.findViewById(R.id.xListView), row).findViewWithTag("rootLL2").performClick();
		return follow(feed, RecordDetailActivity.class);
	}

	/** clicks the row and returns what it starts */
	private static Intent open(RecordDetailActivity detail, int row, Class<? extends Activity> screen) {
		ListView list = detail.findViewById(R.id.xListView);
		// The position passed is adapter-wide, so the header count is added to the data row index.
		list.performItemClick(row(list, row), list.getHeaderViewsCount() + row, 0);
		return next(detail, screen);
	}

	@Test
	public void messagesLoadMoreAndOpenTheirSeedTransferOrCards() throws Exception {
		String me = inviterWithRedPacket(), url = backend.url();
		RestClient.connect_add_bank(url + "withdraw_account_save", me, PASSWORD, "工商银行", "6222000000000000", "小红");
		String card = answer().getString("withdraw_account_id");
		// The card is verified with the micro-deposit amount the backend reports for it, and the
		// SMS code query lets both withdrawals below pass with backend.smsCode.
		RestClient.connect_withdraw_check(url + "withdraw_account_validate", backend.verificationAmount(Long.parseLong(card)), card, me, PASSWORD);
		RestClient.connect_query_verification_code(url + "query_verification_code", me, PASSWORD, "");
		RestClient.connect_withdraw_amount(url + "withdraw_submit", "1", card, me, PASSWORD, backend.smsCode(me));
		RestClient.withdraw_submit_alipay(url + "withdraw_submit_pay", "1", me, PASSWORD, "xiaohong@example.com", "alipay", backend.smsCode(me), "小红");
		String pay = answer().getString("pay_id");
		// Seven more cards push the history past ten messages, so the load-more footer is needed
		// to reach the oldest ones.
		for (int i = 1; i <= 7; i++) {
			RestClient.connect_add_bank(url + "withdraw_account_save", me, PASSWORD, "工商银行", "622200000000000" + i, "小红");
		}
		MainActivity main = logIn(me, PASSWORD);
		RecordDetailActivity center = conversation(main, 0);
		assertEquals("消息中心", text(center, R.id.activity_title));
		assertEquals("绑卡申请", rowText(center, 0, R.id.description));
		ListView list = center.findViewById(R.id.xListView);
		// The list counts two views besides the messages, the last of them the footer, so ten
		// messages show before loading more.
		assertEquals(10, list.getCount() - 2);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // the footer: load more
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor("more messages", () -> list.getCount() - 2 == 12);
		// Messages are newest first, so the red packet, made before all the other calls, is the
		// last of twelve, at row 11.
		assertEquals("红包金额变动提醒", rowText(center, 11, R.id.description));
		assertEquals("五常有机大米5kg", rowText(center, 11, R.id.seed_name));

		assertEquals("1", open(center, 11, SeedActivityV2.class).getStringExtra("SEED_ID"));
		// Rows 7 and 8 are the two withdrawals: for Alipay the detail gets type 3 and the pay id,
		// and for the card it gets type 2.
		Intent alipay = open(center, 7, TransactionDetailActivity.class);
		assertEquals("3", alipay.getStringExtra("type"));
		assertEquals(pay, alipay.getStringExtra("accessary_id"));
		assertEquals("2", open(center, 8, TransactionDetailActivity.class).getStringExtra("type"));
		open(center, 9, WithdrawalListActivity.class);
		open(center, 0, WithdrawalListActivity.class);

		RecordDetailActivity friend = conversation(main, 1);
		assertEquals("小明", text(friend, R.id.activity_title));
		assertEquals("谢谢你的邀请，我已接受啦！", rowText(friend, 0, R.id.description));
		open(friend, 0, SeedActivityV2.class);
	}
}
