/*
 * Last step of both registration and password reset. It checks, in order, for a network
 * connection, a non-empty password and a matching confirmation, showing the first problem found.
 * It then starts ResetPasswordTask when type is "Reset", or RegisterTask with the nickname, code
 * and app version name otherwise. The previous button returns to the matching earlier screen with
 * the same username, nickname and code, so that earlier step can be redone without retyping them.
 */
package com.pelronex.main;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tasks.RegisterTask;
import com.pelronex.tasks.ResetPasswordTask;
import com.pelronex.util.BaseActivity;

/**
 * 设置密码：注册的最后一步，或 type 为 "Reset" 时找回密码的最后一步
 */
public class RegisterPasswordActivity extends BaseActivity {
	/**
	 * Extra keys shared with the earlier registration screens, which read and write the same
	 * names.
	 */
	public static final String EXTRAS_REGISTER_USERNAME = "REGISTER_USERNAME";
	public static final String EXTRAS_REGISTER_NICKNAME = "REGISTER_NICKNAME";
	private String username;
	private String nickname;
	private String code;
	private String type;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_password);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		Intent intent = getIntent();
		// Any of these extras may be absent and then stays null; a null type means the
		// registration path.
		username = intent.getStringExtra(EXTRAS_REGISTER_USERNAME);
		nickname = intent.getStringExtra(EXTRAS_REGISTER_NICKNAME);
		code = intent.getStringExtra("code");
		type = intent.getStringExtra("type");
		final EditText et_new_pw = (EditText) findViewById(R.id.et_new_pw);
		final EditText et_new_pw_confirm = (EditText) findViewById(R.id.et_new_pw_confirm);
		final TextView tv_password_error = (TextView) findViewById(R.id.tv_password_error);

		findViewById(R.id.btRegisterComplete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String password = et_new_pw.getText().toString();
				// Only the first failing check is shown; for example, an empty password while
				// offline gives just the network toast.
				if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
				} else if (password.equals("")) {
					tv_password_error.setVisibility(View.VISIBLE);
					tv_password_error.setText("请输入密码");
				} else if (!password.equals(et_new_pw_confirm.getText().toString())) {
					tv_password_error.setVisibility(View.VISIBLE);
					tv_password_error.setText("两次输入的密码不一致");
				} else if ("Reset".equals(type)) {
					new ResetPasswordTask(RegisterPasswordActivity.this, username, password, code, view, pd).execute();
				} else {
					new RegisterTask(RegisterPasswordActivity.this, username, password, nickname, code,
							LoginActivity.versionName(RegisterPasswordActivity.this), view, pd).execute();
				}
			}
		});
		findViewById(R.id.bt_register_password_previous).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The "type" extra itself is not passed back, so the earlier screen gets only the
				// username, nickname and code.
				Intent intent = new Intent(RegisterPasswordActivity.this,
						"Reset".equals(type) ? ForgotPassActivity.class : RegisterNicknameActivity.class);
				intent.putExtra(EXTRAS_REGISTER_USERNAME, username);
				intent.putExtra(EXTRAS_REGISTER_NICKNAME, nickname);
				intent.putExtra("code", code);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * Overload with a View parameter so a layout click handler can trigger the same return to
	 * login.
	 */
	public void onBackPressed(View v) {
		onBackPressed();
	}
}
