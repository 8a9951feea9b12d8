/*
 * Presents the withdrawal choices: the bank row opens WithdrawalListActivity, the Alipay row opens
 * WithdrawAlipayOneActivity with type "alipay", and linearLayout1 opens MoneyRecordMainActivity on
 * tab "1". Each choice finishes this screen after starting the next one. onCreate also starts a
 * SyncUserTask with "changeWithdraw" on a background thread when the network is up. Both back
 * paths go to MainActivity tab "4".
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.example.pelronex.R;
import com.pelronex.main.MainActivity;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.tasks.SyncUserTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

public class ChangeWithdrawActivity extends BaseActivity {
	private LinearLayout withdraw_bank;
	private LinearLayout withdraw_alipay;
	private LinearLayout linearLayout1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.change_withdraw);
		
		ActionBar actionBar = getActionBar();
		if(actionBar!=null)
		actionBar.hide();
		
		this.withdraw_bank = (LinearLayout) findViewById(R.id.withdraw_bank);
		this.withdraw_alipay = (LinearLayout) findViewById(R.id.withdraw_alipay);
		this.linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		
		withdraw_bank.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(ChangeWithdrawActivity.this,WithdrawalListActivity.class);
				startActivity(intent);
				finish();
			}
			
		});
		
		withdraw_alipay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ChangeWithdrawActivity.this,WithdrawAlipayOneActivity.class);
				intent.putExtra("type", "alipay");
				startActivity(intent);
				finish();
			}
			
		});
		
		linearLayout1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ChangeWithdrawActivity.this,MoneyRecordMainActivity.class);
				intent.putExtra("tab", "1");
				// Uses the same key name that BonusPelroNexActivity reads from its intent, with
				// this class's name as the value.
				intent.putExtra("money_record_activity_from", "ChangeWithdrawActivity");
				startActivity(intent);
				finish();
			}
			
		});
		
		// Credentials are read before the network check and default to empty strings when absent.
		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		String username = sharedPref.getString("username", "");
		String password = sharedPref.getString("password", "");
		
		Networking networking = new Networking(getApplicationContext());
		// When offline, nothing is started and no message is shown, unlike the other screens here.
		if(networking.isNetworkOnline()){
        	//获取用户
        	try{
				// Passes the string "changeWithdraw" along with the credentials; the catch covers
				// only building and starting the thread, not errors inside the task.
				SyncUserTask task = new SyncUserTask(
						ChangeWithdrawActivity.this, 
						username, 
						password,
						"changeWithdraw"
						);
				Thread t = new Thread(task);
				t.start();
			}catch(Exception e){
				Log.e("HomeActivity",e.toString());
			}
		}	
		
	}
	/**
	 * Returns to MainActivity tab "4", the same as the hardware back key below; its single-View
	 * signature is the one a layout onClick attribute needs.
	 */
	public void onBackPressed(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "4");
		startActivity(intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "4");
		startActivity(intent);
		finish();
	}
}
