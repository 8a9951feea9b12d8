/*
 * Collects a six-digit payment password, its repeat and an SMS code. After a confirmation dialog,
 * it runs UpdatePasscodeTask with the stored credentials and every relevant extra of the incoming
 * intent. The code button starts QueryVerificationCodeTask on a new thread with the purpose "Pay"
 * and the button, countdown and input views. Validation runs in a fixed order and shows only the
 * first failure in password_error.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pelronex.R;
import com.example.pelronex.wxapi.PaySeedActivity;
import com.pelronex.tasks.QueryVerificationCodeTask;
import com.pelronex.tasks.UpdatePasscodeTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

/**
 * 设置支付密码: six digits twice and the SMS code. From SetActivity, or from PaySeedActivity
 * (extra from "paySeed" and the payment's extras, handed back to it).
 */
public class UpdatePasscodeActivity extends BaseActivity {

	private EditText pay_pass, rpay_pass, input_code;
	private TextView password_error;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_passcode);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
		pay_pass = (EditText) findViewById(R.id.pay_pass);
		rpay_pass = (EditText) findViewById(R.id.rpay_pass);
		input_code = (EditText) findViewById(R.id.input_code);
		password_error = (TextView) findViewById(R.id.password_error);
		final RelativeLayout get_code = (RelativeLayout) findViewById(R.id.get_code);
		final TextView textView1 = (TextView) findViewById(R.id.textView1);
		final TextView second = (TextView) findViewById(R.id.second);
		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// The credentials are read once here and captured by both click listeners.
		final String username = sharedPref.getString("username", "");
		final String password = sharedPref.getString("password", "");

		get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled before the thread starts, so repeated taps don't launch
				// more requests; the button itself is handed to the task.
				get_code.setClickable(false);
				textView1.setVisibility(View.GONE);
				input_code.setVisibility(View.VISIBLE);
				new Thread(new QueryVerificationCodeTask(UpdatePasscodeActivity.this, username, password, "Pay",
						get_code, second, textView1, input_code)).start();
			}
		});
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final String pay_password = pay_pass.getText().toString();
				final String et_code = input_code.getText().toString();
				// Checks run in order and stop at the first failure; "12345" fails the six-digit
				// rule before the repeat is compared.
				String error = null;
				if (!new Networking(getApplicationContext()).isNetworkOnline()) {
					error = "网络连接错误";
				} else if (!pay_password.matches("\\d{6}")) {
					error = "请输入6位数字的支付密码";
				} else if (!pay_password.equals(rpay_pass.getText().toString())) {
					error = "两次输入的支付密码不一致";
				} else if (et_code.equals("")) {
					error = "请输入验证码";
				}
				if (error != null) {
					password_error.setVisibility(View.VISIBLE);
					password_error.setText(error);
					return;
				}
				password_error.setVisibility(View.GONE);
				new AlertDialog.Builder(UpdatePasscodeActivity.this, R.style.PDTheme).setTitle("支付密码")
						.setMessage("确定要设置该支付密码吗?")
						.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Each extra goes through extra(), so a missing extra reaches the
								// task as "". The clicked view, pd and the confirmation dialog are
								// handed over too.
								new UpdatePasscodeTask(UpdatePasscodeActivity.this, username, password, pay_password,
										et_code, extra("SEED_ID"), extra("ACTIVITY_FROM"), extra("pay_activity_from"),
										extra("from"), extra("tab"), extra("flag"), extra("type"), extra("code"),
										extra("favorite_activity_from"), extra("log"), extra("role"), extra("amount"),
										extra("noteStr"), extra("num"), extra("alipay_change"), extra("record_nickname"),
										extra("record_other_user_id"), extra("record_user_id"), extra("record_id"), v, pd,
										(Dialog) dialog).execute();
							}
						}).setNegativeButton(R.string.negative, null).show();
			}
		});
	}

	/**
	 * Returns "" instead of null for an absent extra, so callers such as onBackPressed can call
	 * equals on the result directly.
	 */
	private String extra(String name) {
		String value = getIntent().getStringExtra(name);
		return value == null ? "" : value;
	}

	/**
	 * This View-taking overload lets a view click use the same back navigation.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Intent intent;
		if (extra("from").equals("paySeed")) {
			// Copying the incoming intent keeps all payment extras, so PaySeedActivity receives
			// back what it sent.
			intent = new Intent(getIntent());
			intent.setClass(this, PaySeedActivity.class);
		} else {
			intent = new Intent(this, SetActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
