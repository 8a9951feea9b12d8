/*
 * Verification step of a withdrawal to a saved account, where the user requests a code and then
 * submits the withdrawal. onCreate reads the amount and the account row id from the intent, along
 * with the origin and record extras that are needed only to rebuild the previous screen. It also
 * reads the saved username and password. The get_code tap runs QueryVerificationCodeTask with the
 * "Withdraw" purpose on a background thread. The submit tap checks the network and the code before
 * running WithdrawTask. Both back handlers reopen WithdrawActivity with the account id and the
 * record extras, then finish.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.main.ConnectionDetector;
import com.pelronex.tasks.QueryVerificationCodeTask;
import com.pelronex.tasks.WithdrawTask;
import com.pelronex.util.BaseActivity;

public class WithdrawVerficationCodeActivity extends BaseActivity {
	private Button submit;
	private RelativeLayout get_code;
	private EditText input_code;
	private TextView second;
	private TextView textView1;
	private String amount_num;
	/**
	 * Filled from the "id" extra, with 0 when absent. It is passed to WithdrawTask and sent back
	 * on back navigation.
	 */
	private Long account_id;
	/**
	 * Unlike the record fields below, this stays null when not supplied. The record fields default
	 * to "", so the back intent carries "" for them instead of null.
	 */
	private String withdraw_list_activity_from;
	private String record_nickname = "";
	private String record_other_user_id = "";
	private String record_user_id = "";
	private String record_id = "";
	/**
	 * Handed as-is to WithdrawTask on submit.
	 */
	ProgressDialog pd;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_verification_code);
		ActionBar ab = getActionBar();
		ab.hide();
		Intent intent = getIntent();
        // Read without a fallback, so this is null when the extra is missing.
        amount_num = intent.getStringExtra("amount_num");
        account_id =  intent.getLongExtra("id",0);
        if(intent.getStringExtra("withdraw_list_activity_from") != null){
        	withdraw_list_activity_from = intent.getStringExtra("withdraw_list_activity_from");
        }
        if(intent.getStringExtra("record_nickname") != null){
        	record_nickname = intent.getStringExtra("record_nickname");
        }
        if(intent.getStringExtra("record_other_user_id") != null){
        	record_other_user_id = intent.getStringExtra("record_other_user_id");
        }
        if(intent.getStringExtra("record_user_id") != null){
        	record_user_id = intent.getStringExtra("record_user_id");
        }
        if(intent.getStringExtra("record_id") != null){
        	record_id = intent.getStringExtra("record_id");
        }
		input_code = (EditText)this.findViewById(R.id.input_code);
		second = (TextView)this.findViewById(R.id.second);
		get_code = (RelativeLayout)this.findViewById(R.id.get_code);
		submit = (Button)this.findViewById(R.id.submit);			
		textView1 = (TextView)this.findViewById(R.id.textView1);
		
        SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
        // Read once from "mypref", with "" when absent. The final locals are captured by both
        // click listeners.
        final String username = sharedPref.getString("username", "");
		final String password = sharedPref.getString("password", "");
		
		get_code.setOnClickListener(new View.OnClickListener()
        {		
        	public void onClick(View arg0)
        	{
        		try{
        			// The button is disabled first so repeated taps do not start more requests.
        			// The prompt is swapped for the code field right away.
        			get_code.setClickable(false);
        			textView1.setVisibility(View.GONE);
        			input_code.setVisibility(View.VISIBLE);
	        		// Same views and credentials as the Alipay step, but with the "Withdraw"
	        		// purpose.
	        		QueryVerificationCodeTask queryVerificationCodeTask = new QueryVerificationCodeTask(WithdrawVerficationCodeActivity.this, username, password, "Withdraw",get_code,second,textView1,input_code);
	        		// The task runs on a plain Thread. The catch only covers building and starting
	        		// it.
	        		Thread thread = new Thread(queryVerificationCodeTask);
	        		thread.start(); 
	        	}catch(Exception e){
	        		Log.e("WithdrawVerficationCodeActivity",e.toString());
	        	}
        	}
        });
		
		submit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				
				String code = input_code.getText().toString();
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		        Boolean isInternetPresent = cd.isConnectingToInternet();
		        // The network is checked before the code, and each failure shows a short toast.
		        // WithdrawTask is executed only when both checks pass.
		        if(!isInternetPresent){
		        	Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
		        }else if(code.equals("") || code == null){
		        	Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show(); 
		        }else{
		        	try{
		        		// Argument order: username, password, amount, account id, code, the tapped
		        		// view, then pd.
		        		WithdrawTask reg = new WithdrawTask(WithdrawVerficationCodeActivity.this, username, password,amount_num,account_id, code,v,pd);
		        		reg.execute();	
		        	}catch(Exception e){
		        		Log.e("WithdrawVerficationCodeActivity",e.toString());
		        	}       	
		        }
			}
			});
	}
	
	/**
	 * Same navigation as the system back override below. The View parameter is ignored.
	 */
	public void onBackPressed(View view) {
		Intent myIntent = new Intent(this,WithdrawActivity.class); 
		myIntent.putExtra("id",account_id); 
		// amount_num is not sent back, so WithdrawActivity receives only the account id and the
		// origin and record extras.
		myIntent.putExtra("withdraw_list_activity_from", withdraw_list_activity_from);
		myIntent.putExtra("record_nickname", record_nickname);
		myIntent.putExtra("record_other_user_id", record_other_user_id);
		myIntent.putExtra("record_user_id", record_user_id);
		myIntent.putExtra("record_id", record_id);
        startActivity(myIntent);
        // Finishing removes this screen, so the back stack does not keep it under the reopened
        // WithdrawActivity.
        this.finish();   
    }
	@Override
	public void onBackPressed() {
		Intent myIntent = new Intent(this,WithdrawActivity.class); 
		myIntent.putExtra("id",account_id); 
		myIntent.putExtra("withdraw_list_activity_from", withdraw_list_activity_from);
		myIntent.putExtra("record_nickname", record_nickname);
		myIntent.putExtra("record_other_user_id", record_other_user_id);
		myIntent.putExtra("record_user_id", record_user_id);
		myIntent.putExtra("record_id", record_id);
        startActivity(myIntent);
        this.finish();   
    }
}
