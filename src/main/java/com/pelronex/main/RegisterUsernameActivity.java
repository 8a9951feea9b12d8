/*
 * First registration step: the user enters a phone number, asks for an SMS code, then submits the
 * number and the code together. Both buttons run checked first. The code button starts
 * SubmitAccountTask on a plain thread, and the next button runs VerifyAccountTask with the
 * nickname taken from the launching intent. A username or code in the incoming intent pre-fills
 * the fields, and back always leads to LoginActivity.
 */
package com.pelronex.main;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tasks.SubmitAccountTask;
import com.pelronex.tasks.VerifyAccountTask;
import com.pelronex.util.BaseActivity;

/**
 * 注册第一步：手机号 + 短信验证码
 */
public class RegisterUsernameActivity extends BaseActivity {
	public static final String EXTRAS_REGISTER_USERNAME = "REGISTER_USERNAME";
	public static final String EXTRAS_REGISTER_NICKNAME = "REGISTER_NICKNAME";
	private EditText etUsername;
	private EditText et_code;
	private TextView tv_username_error;
	private Button get_code;
	private String nickname;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_username);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		etUsername = (EditText) findViewById(R.id.et_new_user);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_username_error = (TextView) findViewById(R.id.tv_username_error);
		get_code = (Button) findViewById(R.id.get_code);
		Intent intent = getIntent();
		String username = intent.getStringExtra(EXTRAS_REGISTER_USERNAME);
		String code = intent.getStringExtra("code");
		nickname = intent.getStringExtra(EXTRAS_REGISTER_NICKNAME);
		if (username != null) {
			etUsername.setText(username);
			// The cursor goes to the end of the pre-filled text, for example after the 11th
			// character of an 11-digit number.
			etUsername.setSelection(username.length());
		}
		if (code != null) {
			et_code.setText(code);
			et_code.setSelection(code.length());
		}

		get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checked(false)) {
					// The button is disabled before the request thread starts, so taps while it is
					// disabled start no second request; the button itself is handed to the task.
					get_code.setClickable(false);
					new Thread(new SubmitAccountTask(RegisterUsernameActivity.this,
							etUsername.getText().toString(), "Register", get_code)).start();
				}
			}
		});
		findViewById(R.id.register_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checked(true)) {
					// Runs only when both the number and the code pass checked(true); the code is
					// sent as typed.
					new VerifyAccountTask(RegisterUsernameActivity.this, etUsername.getText().toString(), nickname,
							"Register", et_code.getText().toString(), view, pd).execute();
				}
			}
		});
		findViewById(R.id.bt_login_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	/** 网络、手机号（和验证码）可用时为 true，否则显示错误 */
	private boolean checked(boolean withCode) {
		// The network is checked first, so when offline only a toast appears and the error text is
		// left as it was.
		if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
			Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
			return false;
		}
		String username = etUsername.getText().toString();
		String error = null;
		// Only the first failing rule is shown, in this order: empty number, empty code (only when
		// withCode), then format. An empty code with the number '12345' shows the missing-code
		// message, not the format one.
		if (username.equals("")) {
			error = "请输入手机号";
		} else if (withCode && et_code.getText().toString().equals("")) {
			error = "请输入验证码";
		} else if (!username.matches("^[1][3,4,5,7,8][0-9]{9}$")) {
			error = "输入手机号格式有误";
		}
		if (error != null) {
			tv_username_error.setVisibility(View.VISIBLE);
			tv_username_error.setText(error);
		}
		return error == null;
	}

	@Override
	public void onBackPressed() {
		// Back always opens the login screen and ends this one, instead of returning to the screen
		// that started it.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	public void onBackPressed(View v) {
		onBackPressed();
	}
}
