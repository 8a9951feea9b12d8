/*
 * Bank card verification. The user enters a small amount; after a network check and an
 * amount-format check, that amount goes to WithdrawCheckTask with the card id, the stored
 * credentials and the record and list extras of the incoming intent. Unlike
 * WithdrawActivity.amountOk, zero is not rejected here and no balance is compared. Back returns to
 * WithdrawalListActivity through WithdrawActivity.backToList.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tasks.WithdrawCheckTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.CalibrateUtil;
import com.pelronex.util.Networking;

/**
 * 验证银行卡: the small amount the system paid into the Pending card of extra id.
 */
public class WithdrawCheckActivity extends BaseActivity {
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_check);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
		// A missing "id" extra becomes 0. The same id is used for the card display and for the
		// task.
		final long account_id = getIntent().getLongExtra("id", 0);
		WithdrawActivity.showCard(this, account_id);
		final EditText input_amount = (EditText) findViewById(R.id.input_amount);
		final TextView textView1 = (TextView) findViewById(R.id.textView1);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = input_amount.getText().toString();
				// The network is checked before the amount, so an offline user sees only the
				// network toast.
				if (!new Networking(getApplicationContext()).isNetworkOnline()) {
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
				} else if (!(CalibrateUtil.checkDouble(amount) || CalibrateUtil.checkNum(amount))) {
					Toast.makeText(getApplicationContext(), "请输入正确的金额", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = getIntent();
					SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
					// textView1, the clicked view and pd are handed to the task along with the
					// data; the intent extras may be null here because they are read without
					// defaults.
					new WithdrawCheckTask(WithdrawCheckActivity.this, sharedPref.getString("username", ""),
							sharedPref.getString("password", ""), amount, account_id,
							intent.getStringExtra("record_nickname"), intent.getStringExtra("record_other_user_id"),
							intent.getStringExtra("record_user_id"), intent.getStringExtra("record_id"),
							intent.getStringExtra("withdraw_list_activity_from"), textView1, v, pd).execute();
				}
			}
		});
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		WithdrawActivity.backToList(this);
	}
}
