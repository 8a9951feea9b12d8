/*
 * Withdrawal to a bank card. It shows the card and balance, checks the typed amount, and opens
 * WithdrawVerficationCodeActivity with the incoming extras plus "amount_num". Its static helpers
 * are reused by WithdrawAlipayOneActivity and WithdrawCheckActivity. The balance used for display
 * and for checks is the "user_balance" string stored in preferences, not a fresh server value.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.CalibrateUtil;
import com.pelronex.util.WithdrawAccountEnum;

/**
 * 提现到银行卡: the amount to withdraw to the valid card of extra id; the SMS step follows.
 */
public class WithdrawActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
		// A missing "id" extra becomes 0.
		showCard(this, getIntent().getLongExtra("id", 0));
		showBalance(this);
		final EditText input_amount = (EditText) findViewById(R.id.input_amount);
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = input_amount.getText().toString();
				if (amountOk(WithdrawActivity.this, amount)) {
					// The incoming intent is copied so that extras such as id reach the next step,
					// along with the new amount.
					Intent intent = new Intent(getIntent());
					intent.setClass(WithdrawActivity.this, WithdrawVerficationCodeActivity.class);
					intent.putExtra("amount_num", amount);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/** shows the card of account_id ("中国银行 尾号1234") in R.id.bank_name */
	static void showCard(BaseActivity activity, long account_id) {
		DatabaseImp db = new DatabaseImp(activity);
		db.open();
		WithdrawAccount w = db.get_widthdraw_account_with_id(account_id);
		db.close();
		// A null account number becomes "" so the substring below works. Math.max keeps short
		// numbers whole: "123456789" gives "6789", and "12" gives "12".
		String account_no = w.getAccount_no() == null ? "" : w.getAccount_no();
		((TextView) activity.findViewById(R.id.bank_name)).setText(WithdrawAccountEnum.getName(w.getBank()) + " 尾号"
				+ account_no.substring(Math.max(0, account_no.length() - 4)));
	}

	/**
	 * Returns "" when no balance is stored.
	 */
	static String balance(Context context) {
		return context.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("user_balance", "");
	}

	/** shows the balance in R.id.amount */
	static void showBalance(BaseActivity activity) {
		((TextView) activity.findViewById(R.id.amount)).setText("可提现余额：¥" + balance(activity));
	}

	/** whether amount is a positive amount within the balance; if not, tells the user */
	static boolean amountOk(Context context, String amount) {
		String error = null;
		// Because of short-circuiting, parseDouble runs only after a format check passes. A zero
		// amount such as "0" or "0.00" is rejected.
		if (!(CalibrateUtil.checkDouble(amount) || CalibrateUtil.checkNum(amount)) || Double.parseDouble(amount) == 0) {
			error = "请输入正确的金额";
		} else if (balance(context).equals("") || Double.parseDouble(amount) > Double.parseDouble(balance(context))) {
			error = "账户余额不足";
		}
		if (error != null) {
			// Only the first failed check is shown, as a toast.
			Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
		}
		return error == null;
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		backToList(this);
	}

	/** back to WithdrawalListActivity with the extras it passed */
	static void backToList(BaseActivity activity) {
		// The copied intent returns to the list screen with the extras it originally passed.
		Intent intent = new Intent(activity.getIntent());
		intent.setClass(activity, WithdrawalListActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
