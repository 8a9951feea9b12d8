/*
 * Lets the user change the nickname: the field is prefilled from the "mypref" preferences, and
 * submit checks connectivity, validates the text and runs UpdateNicknameTask with the stored
 * username and password. Both back paths start SetActivity and finish this screen.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.main.ConnectionDetector;
import com.pelronex.tasks.UpdateNicknameTask;
import com.pelronex.util.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetNicknameActivity extends BaseActivity {

	private EditText nickname;

	private TextView tv_nickname_error;
	ProgressDialog pd;

	private Button submitButton;

	/**
	 * Same navigation as the system back button, but takes a View so a view click can call it.
	 */
	public void onBackPressed(View view) {
		Intent intent = new Intent(ResetNicknameActivity.this,
				SetActivity.class);

		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		  Intent intent = new Intent(ResetNicknameActivity.this, SetActivity.class);
        	
         	
         	startActivity(intent);
         	finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_nickname);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		nickname = (EditText) findViewById(R.id.nickname);
		submitButton = (Button) findViewById(R.id.submit);

		tv_nickname_error = (TextView) findViewById(R.id.nickname_error);

		SharedPreferences sharedPref = getSharedPreferences("mypref",
				Context.MODE_PRIVATE);
		// Current nickname and credentials come from the same preferences file; the credentials
		// are captured as finals for the submit listener.
		final String nameString = sharedPref.getString("nickname", "");
		final String usernameString = sharedPref.getString("username", "");
		final String passwordString = sharedPref.getString("password", "");

		nickname.setText(nameString);

		submitButton.setOnClickListener(new View.OnClickListener() {
			// Compiled once per listener; matches() needs the whole text to be 2 to 10 characters,
			// each a CJK ideograph in U+4E00 to U+9FA5 or an ASCII letter. "ab" passes, while
			// "a1", "a b" and eleven letters fail.
			Pattern pattern = Pattern
					.compile("[\u4E00-\u9FA5a-zA-Z]{2,10}");

			@Override
			public void onClick(View v) {
				ConnectionDetector cd = new ConnectionDetector(
						getApplicationContext());
				Boolean isInternetPresent = cd.isConnectingToInternet();
				// When offline only a toast is shown and the nickname is not validated.
				if (!isInternetPresent) {
					Toast.makeText(getApplicationContext(), "网络连接错误",
							Toast.LENGTH_SHORT).show();
				} else {
					String nnameString = nickname.getText().toString();
					Log.i("new nickname", nnameString);
					Matcher matcher = pattern.matcher(nnameString);
					// The empty case is checked first so it gets its own message rather than the
					// pattern message.
					if (nnameString.equals("")) {
						tv_nickname_error.setVisibility(View.VISIBLE);
						tv_nickname_error.setText("请输入昵称");
					} else if (!matcher.matches()) {
						tv_nickname_error.setVisibility(View.VISIBLE);
						tv_nickname_error.setText("输入昵称为2-10位中文或英文字母");
					} else {
						// Only exceptions thrown while creating or starting the task are caught
						// and logged; the screen stays open.
						try {
							new UpdateNicknameTask(ResetNicknameActivity.this,
									usernameString, passwordString,
									nnameString, v, pd).execute();
						} catch (Exception e) {
							Log.e("RegisterActivity", e.toString());
						}

					}
				}
			}
		});

	}

}
