/*
 * Password change screen: the typed old password is compared with the one saved in preferences,
 * and the new one must be non-empty and typed the same twice. After a confirmation dialog,
 * UpdatePasswordTask sends the change. Validation runs on every tap of submit and shows only the
 * first error.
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
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.tasks.UpdatePasswordTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

/**
 * 修改登录密码: the old password (checked against the saved one) and the new one twice.
 */
public class ResetPassActivity extends BaseActivity {

	private EditText pass, npass, rnpass;
	private TextView password_error;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
		pass = (EditText) findViewById(R.id.pass);
		npass = (EditText) findViewById(R.id.npass);
		rnpass = (EditText) findViewById(R.id.rnpass);
		password_error = (TextView) findViewById(R.id.password_error);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
				// Saved credentials are read on each tap, not once at start.
				final String username = sharedPref.getString("username", "");
				final String password = sharedPref.getString("password", "");
				final String npassword = npass.getText().toString();
				String error = null;
				// Checks run in this order: network, old password, empty new password, mismatch. A
				// wrong old password with mismatched new ones shows only the wrong-old-password
				// message.
				if (!new Networking(getApplicationContext()).isNetworkOnline()) {
					error = "网络连接错误";
				} else if (!pass.getText().toString().equals(password)) {
					error = "原密码错误";
				} else if (npassword.equals("")) {
					error = "请输入新密码";
				} else if (!npassword.equals(rnpass.getText().toString())) {
					error = "两次输入的新密码不一致";
				}
				if (error != null) {
					password_error.setVisibility(View.VISIBLE);
					password_error.setText(error);
					return;
				}
				// A passing check hides any earlier error before the dialog opens.
				password_error.setVisibility(View.GONE);
				new AlertDialog.Builder(ResetPassActivity.this, R.style.PDTheme).setTitle("修改密码")
						.setMessage("确定要修改登录密码吗?")
						.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Sends the saved password, which equals the typed one after the
								// check, and hands the dialog to the task. The values were fixed
								// at tap time, so edits made while the dialog is open are not
								// sent.
								new UpdatePasswordTask(ResetPassActivity.this, username, password, npassword, v, pd,
										(Dialog) dialog).execute();
							}
						}).setNegativeButton(R.string.negative, null).show();
			}
		});
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back always starts SetActivity and closes this screen.
		startActivity(new Intent(this, SetActivity.class));
		finish();
	}
}
