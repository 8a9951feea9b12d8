/*
 * Drives paying through the app's screens against the backend. It pays a waiting order from the
 * order list, and it buys a seed at once from the seed's page, using the balance with the passcode
 * keypad, Alipay, WeChat or UnionPay. Each test gets a shopper from ShopJobSupport and moves on
 * with follow, which starts the Activity the last screen asked for. After a screen loads, settle
 * lets its backend requests finish before any text is read. The unpaid ways are tried before a
 * payment goes through.
 */
package com.example.pelronex.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;

import com.alipay.sdk.app.PayTask;
import com.example.pelronex.R;
import com.pelronex.main.MainActivity;
import com.pelronex.main.OrderMainActivity;
import com.pelronex.participate.SeedActivityV2;
import com.pelronex.tabs.AddressList;
import com.pelronex.tabs.OrderActivity;
import com.pelronex.tabs.OrderDetailActivity;
import com.pelronex.tabs.SetNoteActivity;
import com.pelronex.tabs.ShopJobSupport;
import com.pelronex.tabs.UpdatePasscodeActivity;
import com.pelronex.tabs.WithdrawResultActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** paying an order and buying at once, with balance, Alipay, WeChat and UnionPay. */
public class PayJobTest extends ShopJobSupport {

	/** WeChat's answer comes back to WXPayEntryActivity as a new Intent */
	private static WXPayEntryActivity wechatAnswers(Intent started) {
		// setup starts the Activity with the Intent the paying screen sent. newIntent then
		// delivers a second, empty Intent as WeChat's answer. get returns the Activity so follow
		// can read what it starts next.
		return Robolectric.buildActivity(WXPayEntryActivity.class, started).setup().newIntent(new Intent()).get();
	}

	/** Alipay says 支付失败; WeChat's cancel brings back the paying screen */
	private static <T extends Activity> T alipayAndWechatUnpaid(Activity pay, Class<T> back) {
		// With paid false, the Alipay call comes back unpaid and the screen toasts 支付失败 (payment
		// failed), so pay can still be used for the WeChat try.
		PayTask.setPaid(false);
		click(pay, R.id.alipay);
		click(pay, R.id.submit);
		waitForToast("支付失败");
		WXAPIFactory.setPaid(false);
		click(pay, R.id.wechatPay);
		click(pay, R.id.submit);
		// The cancelled WeChat payment makes WXPayEntryActivity start the paying screen anew, of
		// class back. Callers must go on with this returned screen, not the one they passed in.
		T again = follow(wechatAnswers(next(pay, WXPayEntryActivity.class)), back);
		assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
		// The restarted screen loads from the backend, and settle waits until those requests end.
		settle();
		return again;
	}

	@Test
	public void payAnOrderFromTheOrderList() throws Exception {
		MainActivity main = shopper(500, 1, true);
		String orderId = order(1, 1);
		OrderDetailActivity detail = detail(orders(main, R.id.need_pay), orderId);
		// An unpaid order's detail puts 去支付 (go to pay) on this button.
		assertEquals("去支付", text(detail, R.id.textView1));
		click(detail, R.id.textView1);
		ChoosePayWayActivity pay = follow(detail, ChoosePayWayActivity.class);
		settle();
		// The order's amount, ¥88.0, is shown before paying and must reach the result screen
		// unchanged.
		assertEquals("¥88.0", text(pay, R.id.amount2));

		pay = alipayAndWechatUnpaid(pay, ChoosePayWayActivity.class);

		click(pay, R.id.pelronexPay);
		click(pay, R.id.submit);
		// The second key is a wrong passcode. It is refused with 支付密码不正确, and submit can be
		// pressed again on the same screen.
		typePasscode(R.id.pay_keyboard_two);
		waitForToast("支付密码不正确");
		click(pay, R.id.submit);
		typePasscode(R.id.pay_keyboard_one);
		WithdrawResultActivity result = follow(pay, WithdrawResultActivity.class);
		settle();
		assertEquals("¥88.0", text(result, R.id.textView2));
		// The balance left is the 500 given to shopper less 88.0, which is 412.
		assertEquals("¥412", text(result, R.id.textView6));
		click(result, R.id.finish);
		OrderActivity paid = orders(follow(result, OrderMainActivity.class));
		AdapterView<?> list = (AdapterView<?>) paid.findViewById(R.id.xListView);
		// Finding the row by order_id rather than by place keeps the check right in any list
		// order. After paying, the status reads 待发货 (waiting to ship).
		assertEquals("待发货", text(row(list, position(list, "order_id", orderId)), R.id.status));
	}

	/** 立即购买 on the seed's page; the "not invited" dialog, if shown, goes on */
	private PaySeedActivity buyNow(MainActivity main, long seedId) {
		SeedActivityV2 seed = seedPage(main, seedId);
		// Clears any dialog left from an earlier step, so the check below sees only a dialog that
		// buy_now opened.
		ShadowAlertDialog.reset();
		click(seed, R.id.buy_now);
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			// The positive button goes on to PaySeedActivity. A shopper who gets no dialog goes
			// there directly.
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		PaySeedActivity pay = follow(seed, PaySeedActivity.class);
		settle();
		return pay;
	}

	@Test
	public void buyAtOnceWithTheBalance() throws Exception {
		String inviter = newUser("邀请人");
		MainActivity main = shopper(500, 1, true);
		// The inviter invites the shopper's phone to seed 1, which buyNow then opens.
		invite(inviter, "1", phone);
		PaySeedActivity pay = buyNow(main, 1);
		assertEquals("张三", text(pay, R.id.name));
		// Adds one more of the seed: the ¥176.0 checked below is twice the ¥88.0 of one.
		tap(pay.findViewById(R.id.add_and_sub).findViewWithTag("+"));
		click(pay, R.id.note);
		SetNoteActivity note = follow(pay, SetNoteActivity.class);
		type(note, R.id.note, "周末送货");
		click(note, R.id.submit);
		// The note screen's submit leads to a new PaySeedActivity. That screen must show the typed
		// note and still charge ¥176.0.
		pay = follow(note, PaySeedActivity.class);
		settle();
		assertEquals("周末送货", text(pay, R.id.note_text));
		assertEquals("¥176.0", text(pay, R.id.amount2));

		click(pay, R.id.submit);
		typePasscode(R.id.pay_keyboard_one);
		WithdrawResultActivity result = follow(pay, WithdrawResultActivity.class);
		assertEquals("¥176.0", text(result, R.id.textView2));
		assertEquals("16.00", text(result, R.id.textView4));
		// 500 less 176.0 leaves ¥324.0.
		assertEquals("¥324.0", text(result, R.id.textView6));
	}

	@Test
	public void buyAtOnceLeftUnpaid() throws Exception {
		MainActivity main = shopper(0, 1, false);
		PaySeedActivity pay = buyNow(main, 7);
		pay = alipayAndWechatUnpaid(pay, PaySeedActivity.class);

		// The WeChat cancel already left 用户取消了支付 as the latest toast. Without this reset,
		// waitForToast below would pass before UnionPay answered.
		ShadowToast.reset();
		UPPayAssistEx.setPaid(false);
		click(pay, R.id.unionPay);
		click(pay, R.id.submit);
		waitForToast("用户取消了支付");
		// Unlike WeChat's cancel, UnionPay's starts no screen.
		assertNull(shadowOf(pay).getNextStartedActivity());

		// the coffee is out of stock: the server's 7
		pay = buyNow(main, 3);
		click(pay, R.id.unionPay);
		click(pay, R.id.submit);
		// For seed 3 the answer is 分红商品暂时缺货 (out of stock), with UnionPay chosen as before.
		waitForToast("分红商品暂时缺货");
	}

	@Test
	public void noAddressNoMoneyNoPasscode() throws Exception {
		PaySeedActivity pay = buyNow(shopper(0, 0, false), 1);
		click(pay, R.id.pelronexPay);
		// Choosing an empty balance is refused at once with 账户余额不足 (balance too low).
		assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
		click(pay, R.id.submit);
		// Submit stops here with a dialog asking first for a delivery address.
		assertEquals("您先设置收货地址才能购买商品", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button opens AddressList, whose extra says it came from WXPAY.
		assertEquals("WXPAY", next(pay, AddressList.class).getStringExtra("address_activity_from"));

		// This shopper gets past the address check but stops at the missing pay passcode.
		pay = buyNow(shopper(500, 1, false), 1);
		click(pay, R.id.submit);
		assertEquals("您先设置支付密码才能用优享联客付款", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// UpdatePasscodeActivity is told the request came from paySeed.
		assertEquals("paySeed", next(pay, UpdatePasscodeActivity.class).getStringExtra("from"));
	}
}
