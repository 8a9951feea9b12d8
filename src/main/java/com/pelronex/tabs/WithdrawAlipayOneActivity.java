/*
 * Alipay withdrawal form. Fields are prefilled from the extras account, name and amount. Next
 * checks a non-empty account, then a non-empty name, then WithdrawActivity.amountOk, in that
 * order. On success it starts WithdrawAlipayTwoActivity with type, account, name and amount, then
 * finishes. Back always opens ChangeWithdrawActivity.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.util.BaseActivity;

/**
 * 提现到支付宝, step 1: account, name and amount (extras type, account, name, amount), then the SMS step.
 */
public class WithdrawAlipayOneActivity extends BaseActivity {

	private EditText input_account, input_name, input_amount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_alipay_one);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
		input_account = (EditText) findViewById(R.id.input_account);
		input_name = (EditText) findViewById(R.id.input_name);
		input_amount = (EditText) findViewById(R.id.input_amount);
		final Intent intent = getIntent();
		input_account.setText(intent.getStringExtra("account"));
		input_name.setText(intent.getStringExtra("name"));
		input_amount.setText(intent.getStringExtra("amount"));
		// The balance line comes from the shared helper, so it reads the same stored
		// "user_balance" that amountOk checks.
		WithdrawActivity.showBalance(this);
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = input_account.getText().toString();
				String name = input_name.getText().toString();
				String amount = input_amount.getText().toString();
				// Only the first missing field is reported; the amount check runs only after both
				// text fields are filled.
				if (account.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入支付宝账号", Toast.LENGTH_SHORT).show();
				} else if (name.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
				} else if (WithdrawActivity.amountOk(WithdrawAlipayOneActivity.this, amount)) {
					// A new intent is built, not a copy, so only these four extras move forward;
					// "type" is passed through unchanged from the incoming intent.
					Intent next = new Intent(WithdrawAlipayOneActivity.this, WithdrawAlipayTwoActivity.class);
					next.putExtra("type", intent.getStringExtra("type"));
					next.putExtra("account", account);
					next.putExtra("name", name);
					next.putExtra("amount", amount);
					startActivity(next);
					finish();
				}
			}
		});
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, ChangeWithdrawActivity.class));
		finish();
	}
}
