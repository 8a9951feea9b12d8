/*
 * Collects a phone number and a verification code for a password reset. The get-code button
 * validates the number and starts SubmitAccountTask on a new thread in "Reset" mode. The next
 * button validates both fields and runs VerifyAccountTask, also in "Reset" mode. Each handler
 * first checks connectivity with ConnectionDetector and shows a short toast instead when offline.
 * Extras in the launching intent prefill both fields, and both back paths return to LoginActivity.
 */
package com.pelronex.main;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tasks.SubmitAccountTask;
import com.pelronex.tasks.VerifyAccountTask;
import com.pelronex.util.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPassActivity extends BaseActivity
{
	/**
	 * Intent extra key for the phone number that prefills the username field; the code field uses
	 * the literal key "code".
	 */
	public static final String EXTRAS_REGISTER_USERNAME="REGISTER_USERNAME";
	private String username;
	private Button bt_login_view;
	private Button register_next;
	private Button get_code;
	private EditText etUsername;
	private TextView tv_username_error;
	private EditText et_code;
	private String code;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_username);
		ActionBar actionBar=getActionBar();
	    actionBar.hide();
	    bt_login_view=(Button) findViewById(R.id.bt_login_view);
	    register_next=(Button) findViewById(R.id.register_next);
	    get_code=(Button) findViewById(R.id.get_code);
	    tv_username_error=(TextView) findViewById(R.id.tv_username_error);
	    et_code=(EditText) findViewById(R.id.et_code);
	    etUsername=(EditText) findViewById(R.id.et_new_user);
	    Intent intent = getIntent();
	    username=intent.getStringExtra(EXTRAS_REGISTER_USERNAME);
	    code=intent.getStringExtra("code");
	    // Prefilled text puts the cursor at its end; missing extras leave the fields empty.
	    if(username!=null){
		    etUsername.setText(username);
		    etUsername.setSelection(username.length());
	    }
	    if(code!=null){
		    et_code.setText(code);
		    et_code.setSelection(code.length());
	    }
	    
	    get_code.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				String phone_code=etUsername.getText().toString();
				ConnectionDetector cd=new ConnectionDetector(getApplicationContext());
				Boolean isInternetPresent=cd.isConnectingToInternet();
				// The pattern accepts eleven digits that start with 1 and whose second character
				// is in the class [3,4,5,7,8]. So "13812345678" passes and "12812345678" fails.
				Pattern regex = Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$");
				if (!isInternetPresent) {
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT)
							.show();
				}else {
					try {
						String username=etUsername.getText().toString();
						Matcher matcher = regex.matcher(username);
						// An empty field is reported before a format error, and both messages
						// share the one error TextView.
						if(username.equals("")){
							tv_username_error.setVisibility(View.VISIBLE);
							tv_username_error.setText("请输入手机号");
						}else if(!matcher.matches()){
							tv_username_error.setVisibility(View.VISIBLE);
							tv_username_error.setText("输入手机号格式有误");
						}else{
							// The button is disabled before the task starts and is handed to the
							// task; nothing in this class enables it again.
							get_code.setClickable(false);
							// phone_code was read from the same field at the start of the click,
							// so it equals the validated username.
							SubmitAccountTask sat=new SubmitAccountTask(ForgotPassActivity.this,phone_code,"Reset",get_code);
							Thread t = new Thread(sat);   
							t.start(); 
						}
					} catch (Exception e) {
						Log.e("RegisterUsernameActivity", e.toString());
					}
				}
			}
		});
		register_next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				ConnectionDetector cd=new ConnectionDetector(getApplicationContext());
				Boolean isInternetPresent=cd.isConnectingToInternet();
				Pattern regex = Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$");
				if (!isInternetPresent) {
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT)
							.show();
				}else {
					username=etUsername.getText().toString();
					String code = et_code.getText().toString();
					Matcher matcher = regex.matcher(username);
					// Checks run in order: empty phone, empty code, then phone format, so only the
					// first failure is shown.
					if(username.equals("")){
						tv_username_error.setVisibility(View.VISIBLE);
						tv_username_error.setText("请输入手机号");
					}else if(code.equals("")){
						tv_username_error.setVisibility(View.VISIBLE);
						tv_username_error.setText("请输入验证码");
					}else if(!matcher.matches()){
						tv_username_error.setVisibility(View.VISIBLE);
						tv_username_error.setText("输入手机号格式有误");
					}else{
						try {
							// Verification is started with execute(), unlike the code request,
							// which runs on a plain Thread.
							VerifyAccountTask vat=new VerifyAccountTask(ForgotPassActivity.this,username,"Reset",code,view,pd);
							vat.execute();
						} catch (Exception e) {
							Log.e("RegisterUsernameActivity", e.toString());
						}
					}
				}
			}
		});
	}
	@Override
	public void onBackPressed()
	{
		// System back always goes to the login screen rather than to whatever activity was below.
		Intent intent=new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Same navigation as the system back, in a form that takes a View.
	 */
	public void onBackPressed(View v)
	{
		Intent intent=new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
