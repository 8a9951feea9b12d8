/*
 * Login screen. When online, the login button starts LoginTask with the typed username and
 * password, the app's version name, the clicked view and pd; register and forgot-password each
 * replace this screen. versionName is package-visible so the registration screen sends the same
 * value.
 */
package com.pelronex.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tasks.LoginTask;
import com.pelronex.util.BaseActivity;

public class LoginActivity extends BaseActivity {
	private EditText et_username;
	private EditText et_password;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);

		findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When offline only a toast is shown and no task starts.
				if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
					return;
				}
				// The fields are sent exactly as typed; this screen does not check for empty
				// input.
				new LoginTask(LoginActivity.this, et_username.getText().toString(),
						et_password.getText().toString(), versionName(LoginActivity.this), view, pd).execute();
			}
		});
		findViewById(R.id.bt_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoginActivity.this, RegisterUsernameActivity.class));
				// Finishing here means back from registration does not return to this instance.
				finish();
			}
		});
		findViewById(R.id.forgot_pass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoginActivity.this, ForgotPassActivity.class));
				finish();
			}
		});
	}

	/** 应用的本地版本号，登录和注册时发给后台 */
	static String versionName(Activity activity) {
		try {
			// Reads versionName from the app's own package info. If the lookup throws
			// NameNotFoundException, it logs and returns "".
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("LoginActivity", e.toString());
			return "";
		}
	}
}
