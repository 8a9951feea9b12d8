/*
 * Second step of an Alipay-style withdrawal, where the user requests a verification code and then
 * submits the withdrawal. onCreate copies the amount, account, type and name extras into fields
 * and reads the saved username, password and person_id from the "mypref" preferences. The get_code
 * tap runs QueryVerificationCodeTask on a background thread with the "Pay" purpose. The submit tap
 * checks the network and the entered code, then runs WithdrawAlipayTask with the stored
 * credentials and the four copied values. Both back handlers reopen WithdrawAlipayOneActivity with
 * the same four extras and close this screen.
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
import com.pelronex.tasks.WithdrawAlipayTask;
import com.pelronex.util.BaseActivity;

public class WithdrawAlipayTwoActivity extends BaseActivity{
	private Button submit;
	private RelativeLayout get_code;
	private EditText input_code;
	private TextView second;
	private TextView textView1;
	/**
	 * These stay null unless the launching intent supplies them. They are forwarded to
	 * WithdrawAlipayTask and sent back to the first step on back navigation.
	 */
	private String account;
	private String type;
	private String name;
	private String amount;

	/**
	 * Handed as-is to WithdrawAlipayTask on submit.
	 */
	ProgressDialog pd;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_verification_code);
		ActionBar ab = getActionBar();
		if(ab != null){
			ab.hide();
		}
		Intent intent = getIntent();
		// Each extra is copied only when present, so a missing key leaves its field null instead
		// of overwriting it.
		if(intent.getStringExtra("amount") != null){
        	amount = intent.getStringExtra("amount");
        }
        if(intent.getStringExtra("account") != null){
        	account = intent.getStringExtra("account");
        }
        if(intent.getStringExtra("type") != null){
        	type = intent.getStringExtra("type");
        }
        if(intent.getStringExtra("name") != null){
        	name = intent.getStringExtra("name");
        }
		input_code = (EditText)this.findViewById(R.id.input_code);
		second = (TextView)this.findViewById(R.id.second);
		get_code = (RelativeLayout)this.findViewById(R.id.get_code);
		submit = (Button)this.findViewById(R.id.submit);			
		textView1 = (TextView)this.findViewById(R.id.textView1);	
		
        // Credentials are read once here, with "" when a key is absent. The final locals are
        // captured by both click listeners, so later changes to the preferences are not seen by
        // this screen.
        SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
        final String username = sharedPref.getString("username", "");
		final String password = sharedPref.getString("password", "");
		final String person_id = sharedPref.getString("person_id", "");
		
		get_code.setOnClickListener(new View.OnClickListener()
        {		
        	public void onClick(View arg0)
        	{
        		try{
        			// The button is disabled before the request starts, so repeated taps cannot
        			// queue more requests. The prompt is hidden and the code field shown even if
        			// the task later fails.
        			get_code.setClickable(false);
        			textView1.setVisibility(View.GONE);
        			input_code.setVisibility(View.VISIBLE);
	        		// The task receives get_code, second, textView1 and input_code along with the
	        		// credentials and the "Pay" purpose.
	        		QueryVerificationCodeTask queryVerificationCodeTask = new QueryVerificationCodeTask(WithdrawAlipayTwoActivity.this, username, password, "Pay",get_code,second,textView1,input_code);
	        		// The task runs on a plain Thread. The catch only covers building and starting
	        		// it, not failures inside the thread.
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
		        // The checks run in order: network first, then an empty code. WithdrawAlipayTask
		        // runs only when both pass, and a failure at each check shows a short toast.
		        if(!isInternetPresent){
		        	Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
		        }else if(code.equals("") || code == null){
		        	Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show(); 
		        }else{
		        	try{
		        		// Argument order matters: username, password, person_id, amount, account,
		        		// type, code, name, the tapped view, then pd.
		        		WithdrawAlipayTask reg = new WithdrawAlipayTask(WithdrawAlipayTwoActivity.this, username, password,person_id,amount,account,type,code,name,v,pd);
		        		reg.execute();	
		        	}catch(Exception e){
		        		Log.e("WithdrawAlipayTwoActivity",e.toString());
		        	}
		        	
		        }
			}
			});
	}
	
	/**
	 * Same navigation as the system back override below. The View parameter is ignored.
	 */
	public void onBackPressed(View view) {
		// Extras are put back even when null, so the first step gets exactly what this screen
		// received.
		Intent myIntent = new Intent(this,WithdrawAlipayOneActivity.class); 
		myIntent.putExtra("amount",amount);
		myIntent.putExtra("account",account);
		myIntent.putExtra("name",name);
		myIntent.putExtra("type",type);
        startActivity(myIntent);
        // Finishing removes this screen, so the back stack does not keep both steps.
        this.finish();   
    }
	@Override
	public void onBackPressed() {
		Intent myIntent = new Intent(this,WithdrawAlipayOneActivity.class); 
		myIntent.putExtra("amount",amount);
		myIntent.putExtra("account",account);
		myIntent.putExtra("name",name);
		myIntent.putExtra("type",type);
        startActivity(myIntent);
        this.finish();   
    }
}
