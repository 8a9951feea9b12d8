/*
 * Covers the money screens: transaction records by tab, adding, verifying and deleting withdrawal
 * cards, and withdrawals to a card and to Alipay with an SMS code. Accounts are set up by
 * crediting through the backend and by calling the app's RestClient directly; the screens are then
 * read and tapped. Card states and withdrawals are checked in the app's local database as well as
 * on screen. Lists are read through their adapters, so header and footer views are counted out.
 */
package com.pelronex.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.JobTestSupport;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.webclient.RestClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.Function;

/** transaction records, bank cards, withdrawals. */
public class MoneyJobTest extends JobTestSupport {
	private static final String CARD = "6222020200112233446", ALIPAY = "zhangsan@example.com";

	/**
	 * Asks for an SMS code through the client with the argument Pay, then reads from the backend
	 * the code it sent to that phone.
	 */
	private static String sms(String phone) throws Exception {
		RestClient.connect_query_verification_code(backend.url() + "query_verification_code", phone, PASSWORD, "Pay");
		return backend.smsCode(phone);
	}

	/** a 中国银行 card added through the app's client: Pending, or Valid once verified with its micro-deposit */
	private static long addCard(String phone, boolean verify) throws Exception {
		RestClient.connect_add_bank(backend.url() + "withdraw_account_save", phone, PASSWORD, "boc", CARD, "张三");
		// The new account's id comes from the save call's answer, left in RestClient.feed.
		long id = new JSONObject(RestClient.feed).getLong("withdraw_account_id");
		if (verify) {
			// The verification sends the micro-deposit amount the backend reports for this id.
			RestClient.connect_withdraw_check(backend.url() + "withdraw_account_validate", backend.verificationAmount(id),
					"" + id, phone, PASSWORD);
		}
		return id;
	}

	private static WithdrawalListActivity cards(MainActivity main) {
		SettingActivity setting = start(SettingActivity.class, tab(main, "tab个人"));
		click(setting, R.id.own_withdraw);
		ChangeWithdrawActivity change = follow(setting, ChangeWithdrawActivity.class);
		click(change, R.id.withdraw_bank);
		return follow(change, WithdrawalListActivity.class);
	}

	/** row i of the screen's list, once it lists n rows */
	private static View row(Activity list, int n, int i) {
		ListView view = (ListView) list.findViewById(R.id.xListView);
		int headers = view.getHeaderViewsCount();
		waitFor(n + " rows", () -> view.getAdapter() != null && view.getAdapter().getCount() - headers - view.getFooterViewsCount() == n);
		// getView builds the row from the adapter instead of reading a child, so no scrolling is
		// needed; the adapter's count includes headers and footers, which the wait subtracts.
		return view.getAdapter().getView(headers + i, null, view);
	}

	/** taps card i of n: the popup's buttons */
	private static View popup(WithdrawalListActivity list, int n, int i) {
		ListView view = (ListView) list.findViewById(R.id.xListView);
		// Tapping a card row shows its popup, taken as the latest popup window.
		view.performItemClick(row(list, n, i), view.getHeaderViewsCount() + i, 0);
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** taps record i of n: its detail, once loaded */
	private static TransactionDetailActivity detail(BonusPelroNexActivity list, int n, int i) {
		row(list, n, i).findViewWithTag("rootLL2").performClick();
		TransactionDetailActivity detail = follow(list, TransactionDetailActivity.class);
		waitFor("detail", () -> detail.findViewById(R.id.relativeLayout2).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static BonusPelroNexActivity records(MoneyRecordMainActivity main, String tab) {
		return start(BonusPelroNexActivity.class, tab(main, tab));
	}

	/**
	 * Opens a fresh DatabaseImp for a single read and closes it before returning the value.
	 */
	private static <T> T db(Function<DatabaseImp, T> read) {
		DatabaseImp db = new DatabaseImp(app());
		db.open();
		T value = read.apply(db);
		db.close();
		return value;
	}

	/** the cards in the local database */
	private static List<WithdrawAccount> saved() {
		return db(DatabaseImp::get_widthdraw_account_list);
	}

	private static void cancel(TransactionDetailActivity detail) {
		assertEquals("提现中", text(detail, R.id.textView4));
		click(detail, R.id.cancel_withdraw);
		waitForToast("取消成功");
		// After the cancel, the records screen must come back on its tab of index 1, the
		// withdrawals.
		assertEquals(1, follow(detail, MoneyRecordMainActivity.class).getTabHost().getCurrentTab());
	}

	private static HomeV2Activity balance(MainActivity main, String shown) {
		HomeV2Activity home = start(HomeV2Activity.class, tab(main, "tab首页"));
		// The home balance loads asynchronously, so the wait compares the shown text until it
		// matches.
		waitFor("balance " + shown, () -> text(home, R.id.account).equals(shown));
		return home;
	}

	@Test
	public void j23RecordsOfEachTypeAndCancellingAWithdrawal() throws Exception {
		String friend = newUser("朋友"), phone = newUser("记账人"), url = backend.url();
		invite(phone, "1", friend);
		backend.credit(friend, 88);
		boughtByBalance(friend, "1", "88"); // phone's red packet: 8
		// Balance arithmetic: 200 credited, 88 spent on the rice, an 8 red packet from friend's
		// purchase, 50 to the card and ten Alipay withdrawals of 1, so 200 - 88 + 8 - 50 - 10 =
		// 60, shown as ¥60.
		backend.credit(phone, 200);
		boughtByBalance(phone, "1", "88");
		long card = addCard(phone, true);
		String code = sms(phone);
		RestClient.connect_withdraw_amount(url + "withdraw_submit", "50", "" + card, phone, PASSWORD, code);
		for (int i = 0; i < 10; i++) {
			RestClient.withdraw_submit_alipay(url + "withdraw_submit_pay", "1", phone, PASSWORD, ALIPAY, "alipay", code, "张三");
		}
		MainActivity main = logIn(phone, PASSWORD);
		HomeV2Activity home = balance(main, "¥60");
		click(home, R.id.withdraw_record);
		MoneyRecordMainActivity tabs = follow(home, MoneyRecordMainActivity.class);

		TransactionDetailActivity detail = detail(records(tabs, "0"), 1, 0);
		assertEquals("红包详情", text(detail, R.id.activity_device_manage_title));
		assertEquals("8.0", text(detail, R.id.amount));
		assertEquals("五常有机大米5kg", text(detail, R.id.seed_name));

		detail = detail(records(tabs, "2"), 1, 0);
		assertEquals("购买详情", text(detail, R.id.activity_device_manage_title));
		assertEquals("-88.0", text(detail, R.id.amount));
		assertEquals("五常有机大米5kg", text(detail, R.id.seed_name));
		assertEquals("等待发货", text(detail, R.id.textView4));

		BonusPelroNexActivity withdrawals = records(tabs, "1");
		ListView list = (ListView) withdrawals.findViewById(R.id.xListView);
		// Waits for the first page of ten withdrawals; the eleventh, the card withdrawal made
		// first, appears only after the last view, the footer, is tapped.
		row(withdrawals, 10, 0);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // 查看更多
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		detail = detail(withdrawals, 11, 10);
		assertEquals("提现详情", text(detail, R.id.activity_device_manage_title));
		assertEquals("-50.00", text(detail, R.id.amount));
		assertEquals("中国银行", text(detail, R.id.bank_name));
		// The 19-digit CARD is masked to its first four and last four digits with eleven stars
		// between.
		assertEquals("6222***********3446", text(detail, R.id.bank_account));
		cancel(detail);
		// The reloaded list has the latest Alipay withdrawal at row 0.
		detail = detail(records(tabs, "1"), 10, 0);
		assertEquals("取现详情", text(detail, R.id.activity_device_manage_title));
		assertEquals(ALIPAY, text(detail, R.id.bank_account));
		cancel(detail);
		// Both cancellations refund: 60 + 50 + 1 = 111.
		balance(main, "¥111");
	}

	@Test
	public void j24AddVerifyAndDeleteACard() throws Exception {
		WithdrawalListActivity list = cards(logIn(newUser("卡主"), PASSWORD));
		click(list, R.id.relativeLayout1);
		AddWithdrawBankActivity add = follow(list, AddWithdrawBankActivity.class);
		click(add, R.id.relativeLayout3);
		CheckBankActivity banks = follow(add, CheckBankActivity.class);
		// relativeLayout1 of the bank list picks 中国银行, as the next assertion shows.
		click(banks, R.id.relativeLayout1);
		add = follow(banks, AddWithdrawBankActivity.class);
		assertEquals("中国银行", text(add, R.id.bank_name));
		type(add, R.id.input_name, "张三");
		type(add, R.id.input_account, CARD);
		click(add, R.id.submit);
		waitForToast("添加成功");
		list = follow(add, WithdrawalListActivity.class);
		View buttons = popup(list, 1, 0);
		// A card just added is Pending in the local database, and the popup's first button offers
		// to verify it.
		assertEquals("Pending", saved().get(0).getStatus());
		assertEquals("验证账户", ((TextView) buttons.findViewById(R.id.first)).getText().toString());
		buttons.findViewById(R.id.first).performClick();
		WithdrawCheckActivity check = follow(list, WithdrawCheckActivity.class);
		assertEquals("中国银行 尾号3446", text(check, R.id.bank_name));
		// The amount typed is the micro-deposit the backend reports for the saved card's id.
		type(check, R.id.input_amount, backend.verificationAmount(saved().get(0).getId()));
		click(check, R.id.submit);
		waitForToast("验证成功");
		assertEquals("Valid", saved().get(0).getStatus());
		list = follow(check, WithdrawalListActivity.class);
		popup(list, 1, 0).findViewById(R.id.second).performClick();
		assertEquals("您确定要删除该账号吗？", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		// After the delete the list view is hidden and the local database holds no card.
		WithdrawalListActivity empty = follow(list, WithdrawalListActivity.class);
		waitFor("no cards", () -> empty.findViewById(R.id.xListView).getVisibility() == View.GONE);
		assertTrue(saved().isEmpty());
	}

	private static void fill(AddWithdrawBankActivity add, String name, String number, String toast) {
		type(add, R.id.input_name, name);
		type(add, R.id.input_account, number);
		click(add, R.id.submit);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j24ChecksOfTheCardForms() throws Exception {
		String phone = newUser("卡主");
		addCard(phone, false);
		WithdrawalListActivity list = cards(logIn(phone, PASSWORD));
		popup(list, 1, 0).findViewById(R.id.second).performClick();
		// Cancelling the delete dialog must do nothing; no toast has been shown in this test so
		// far, and the card is still counted at the end.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		popup(list, 1, 0).findViewById(R.id.first).performClick();
		WithdrawCheckActivity check = follow(list, WithdrawCheckActivity.class);
		// Each failed try reports i tries made and 3 - i left (1 and 2, 2 and 1, 3 and 0); a
		// fourth is refused outright and the card stays Pending.
		for (int i = 1; i <= 3; i++) {
			type(check, R.id.input_amount, "5.00");
			click(check, R.id.submit);
			waitForToast("验证失败，该银行卡已验证" + i + "次，剩余" + (3 - i) + "次验证机会");
		}
		assertEquals("您共有3次验证的机会，您已验证3次", text(check, R.id.textView1));
		click(check, R.id.submit);
		waitForToast("该银行卡已经验证超过三次，不能再验证了");
		assertEquals("Pending", saved().get(0).getStatus());

		check.onBackPressed();
		list = follow(check, WithdrawalListActivity.class);
		click(list, R.id.relativeLayout1);
		AddWithdrawBankActivity add = follow(list, AddWithdrawBankActivity.class);
		// Submitting before choosing a bank is refused first. relativeLayout2 then picks a bank,
		// and the other checks are tried: an empty name, an empty number, and CARD with its last
		// digit changed.
		fill(add, "李四", CARD, "没有选择银行");
		click(add, R.id.relativeLayout3);
		CheckBankActivity banks = follow(add, CheckBankActivity.class);
		click(banks, R.id.relativeLayout2);
		add = follow(banks, AddWithdrawBankActivity.class);
		fill(add, "", CARD, "开户人没有填写");
		fill(add, "李四", "", "账户没有填写");
		fill(add, "李四", "6222020200112233445", "请输入正确的银行账户");
		// No form mistake may leave the add screen, and only the card from addCard is saved.
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals(1, saved().size());
	}

	/** asks for the SMS code on the code screen, types it in and submits: the result screen */
	private static WithdrawResultActivity submitCode(Activity screen, String phone) {
		click(screen, R.id.get_code);
		waitForToast("已发送验证码到" + phone + "，请注意查收。");
		type(screen, R.id.input_code, backend.smsCode(phone));
		click(screen, R.id.submit);
		waitForToast("提交成功");
		return follow(screen, WithdrawResultActivity.class);
	}

	@Test
	public void j25WithdrawToACardAndToAlipay() throws Exception {
		String phone = newUser("提现人");
		addCard(phone, true);
		backend.credit(phone, 100);
		MainActivity main = logIn(phone, PASSWORD);
		WithdrawalListActivity list = cards(main);
		popup(list, 1, 0).findViewById(R.id.first).performClick();
		WithdrawActivity withdraw = follow(list, WithdrawActivity.class);
		assertEquals("中国银行 尾号3446", text(withdraw, R.id.bank_name));
		assertEquals("可提现余额：¥100.00", text(withdraw, R.id.amount));
		// 30 of 100 is withdrawn, so the result shows 70.00 left; the later Alipay withdrawal of
		// 20 leaves 50.00.
		type(withdraw, R.id.input_amount, "30");
		click(withdraw, R.id.next);
		WithdrawResultActivity result = submitCode(follow(withdraw, WithdrawVerficationCodeActivity.class), phone);
		assertEquals("储蓄卡", text(result, R.id.textView1));
		assertEquals("中国银行 尾号3446", text(result, R.id.textView2));
		assertEquals("¥30", text(result, R.id.textView4));
		assertEquals("¥70.00", text(result, R.id.textView6));
		click(result, R.id.finish);
		BonusPelroNexActivity records = records(follow(result, MoneyRecordMainActivity.class), "1");
		View row = row(records, 1, 0);
		assertEquals("提现到银行卡", ((TextView) row.findViewById(R.id.description)).getText().toString());
		assertEquals("-30.0", ((TextView) row.findViewById(R.id.amount)).getText().toString());
		assertEquals("Pending", db(DatabaseImp::get_widthdraw_list).get(0).getWithdraw_status());

		ChangeWithdrawActivity change = start(ChangeWithdrawActivity.class);
		// Waits until WithdrawActivity.balance reports 70.00, the balance after the card
		// withdrawal, before the Alipay withdrawal is made.
		waitFor("balance synced", () -> WithdrawActivity.balance(app()).equals("70.00"));
		click(change, R.id.withdraw_alipay);
		WithdrawAlipayOneActivity alipay = follow(change, WithdrawAlipayOneActivity.class);
		type(alipay, R.id.input_account, ALIPAY);
		type(alipay, R.id.input_name, "张三");
		type(alipay, R.id.input_amount, "20");
		click(alipay, R.id.next);
		result = submitCode(follow(alipay, WithdrawAlipayTwoActivity.class), phone);
		assertEquals("支付宝", text(result, R.id.textView1));
		assertEquals(ALIPAY, text(result, R.id.textView2));
		assertEquals("¥50.00", text(result, R.id.textView6));
		assertEquals("Pending", db(DatabaseImp::get_alipay_list).get(0).getDeposit_status());
		change = start(ChangeWithdrawActivity.class);
		click(change, R.id.linearLayout1);
		// Two withdrawal records now exist, newest first, so row 0 is the Alipay one.
		row = row(records(follow(change, MoneyRecordMainActivity.class), "1"), 2, 0);
		assertEquals("提现到支付宝", ((TextView) row.findViewById(R.id.description)).getText().toString());
		balance(main, "¥50");
	}

	@Test
	public void j25ChecksOfTheAmountAndTheCode() throws Exception {
		String phone = newUser("提现人");
		addCard(phone, true);
		backend.credit(phone, 10);
		WithdrawalListActivity list = cards(logIn(phone, PASSWORD));
		popup(list, 1, 0).findViewById(R.id.first).performClick();
		WithdrawActivity withdraw = follow(list, WithdrawActivity.class);
		// 10.01 is one cent over the 10 credited and is refused; exactly 10 passes to the code
		// screen.
		type(withdraw, R.id.input_amount, "10.01");
		click(withdraw, R.id.next);
		assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.input_amount, "10");
		click(withdraw, R.id.next);
		WithdrawVerficationCodeActivity code = follow(withdraw, WithdrawVerficationCodeActivity.class);
		// Submitting with no code, then with a wrong one (the real code with a 0 appended), must
		// both be refused; neither reaches the result screen or records a withdrawal locally.
		click(code, R.id.submit);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		click(code, R.id.get_code);
		waitForToast("已发送验证码到" + phone + "，请注意查收。");
		type(code, R.id.input_code, backend.smsCode(phone) + "0");
		click(code, R.id.submit);
		waitForToast("验证码错误");
		assertNull(shadowOf(code).getNextStartedActivity());
		assertTrue(db(DatabaseImp::get_widthdraw_list).isEmpty());
	}
}
