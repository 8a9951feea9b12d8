/*
 * Screen for entering a withdrawal bank account. It reads prefilled values and context ids from
 * the launching Intent. It lets the user pick a bank by handing everything to CheckBankActivity.
 * On submit it validates the input and starts AddBankTask with stored credentials. The record_*
 * ids and withdraw_list_activity_from are never edited here; they are only carried forward in
 * every Intent this screen starts. Each way of leaving the screen calls finish(), so it is always
 * rebuilt from extras rather than resumed.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tasks.AddBankTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.LuhnUtil;

public class AddWithdrawBankActivity extends BaseActivity {
	private RelativeLayout relativeLayout1,relativeLayout3,relativeLayout4;
	private EditText input_account,input_name;
	private TextView bank_name;
	private ImageView bank_img;
	private Button submit;
	/**
	 * Defaults are empty strings, not null, so the equals("") checks below work when an extra is
	 * absent.
	 */
	private String account = "";
	private String type = "";
	private String account_name = "";
	private String withdraw_list_activity_from="";
	private String record_nickname="";
	private String record_other_user_id="";
	private String record_user_id="";
	private String record_id="";
	ProgressDialog pd;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_withdraw_bank);

		ActionBar actionbar = getActionBar();
		actionbar.hide();

		input_account= (EditText)findViewById(R.id.input_account);
		input_name= (EditText)findViewById(R.id.input_name);
		bank_img= (ImageView)findViewById(R.id.bank_img);
		bank_name= (TextView)findViewById(R.id.bank_name);
		submit= (Button)findViewById(R.id.submit);
		relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
		relativeLayout3 = (RelativeLayout)findViewById(R.id.relativeLayout3);
		relativeLayout4 = (RelativeLayout)findViewById(R.id.relativeLayout4);
		
		Intent intent = getIntent();
		// Each extra is copied only when present, otherwise the empty default stays; a non-empty
		// type is what marks that a bank has been chosen.
		if(intent.getStringExtra("type") != null) type =  intent.getStringExtra("type");
		if(intent.getStringExtra("account_no") != null) account = intent.getStringExtra("account_no");
		if(intent.getStringExtra("account_name") != null) account_name = intent.getStringExtra("account_name");
		if(intent.getStringExtra("withdraw_list_activity_from") != null) withdraw_list_activity_from = intent.getStringExtra("withdraw_list_activity_from");
		if(intent.getStringExtra("record_nickname") != null) record_nickname = intent.getStringExtra("record_nickname");
		if(intent.getStringExtra("record_other_user_id") != null) record_other_user_id = intent.getStringExtra("record_other_user_id");
		if(intent.getStringExtra("record_user_id") != null) record_user_id = intent.getStringExtra("record_user_id");
		if(intent.getStringExtra("record_id") != null) record_id = intent.getStringExtra("record_id");
		
		// Refill the inputs from extras, if any, since a new instance of this screen starts with
		// empty fields.
		if(!account.equals("")){
			input_account.setText(account);	
		}
		
		if(!account_name.equals("")){
			input_name.setText(account_name);	
		}
		
		// A chosen bank hides the pick-bank row (relativeLayout3) and shows the row with the
		// chosen bank (relativeLayout4). Any code other than the five listed falls to the generic
		// label and the own_card image.
		if(!type.equals("")){
			relativeLayout3.setVisibility(View.GONE);
			relativeLayout4.setVisibility(View.VISIBLE);	
			if(type.equals("boc")){
				bank_name.setText("中国银行");
				bank_img.setImageResource(R.drawable.boc);
			}
			else if (type.equals("cmb")){
				bank_name.setText("招商银行");
				bank_img.setImageResource(R.drawable.cmb);
			}
			else if (type.equals("ccb")){
				bank_name.setText("中国建设银行");
				bank_img.setImageResource(R.drawable.ccb);
			}
			else if (type.equals("abc")){
				bank_name.setText("中国农业银行");
				bank_img.setImageResource(R.drawable.abc);
			}
			else if (type.equals("icbc")){
				bank_name.setText("中国工商银行");
				bank_img.setImageResource(R.drawable.icbc);
			}
			else{
				bank_name.setText("其他银行");
				bank_img.setImageResource(R.drawable.own_card);
			}
		}
		
		// Both rows open CheckBankActivity with the current inputs and all carried ids, then
		// finish this screen. This row strips spaces from the account number, while the
		// relativeLayout4 handler passes it as typed.
		relativeLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				account = input_account.getText().toString();
				account = account.replaceAll(" ", "");
				account_name = input_name.getText().toString();
				
				Intent intent = new Intent(AddWithdrawBankActivity.this, CheckBankActivity.class);
				intent.putExtra("account_no", account);
				intent.putExtra("account_name", account_name);
				intent.putExtra("type", type);
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id", record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id", record_id);
				intent.putExtra("withdraw_list_activity_from", withdraw_list_activity_from);
				startActivity(intent);
				finish();
			}
		});
		
		
		relativeLayout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				account = input_account.getText().toString();
				account_name = input_name.getText().toString();
				
				Intent intent = new Intent(AddWithdrawBankActivity.this, CheckBankActivity.class);
				intent.putExtra("account_no", account);
				intent.putExtra("account_name", account_name);
				intent.putExtra("type", type);
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id", record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id", record_id);
				intent.putExtra("withdraw_list_activity_from", withdraw_list_activity_from);
				startActivity(intent);
				finish();
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays null when the account is empty; the else-if order below tests for an empty
				// account before check() is reached, so check() is only called on a built
				// instance.
				LuhnUtil luhnutil = null;
				
				account_name = input_name.getText().toString();
				account = input_account.getText().toString();
				// Spaces are removed before validation, so input "6222 0000" is checked and sent
				// as "62220000".
				account = account.replaceAll(" ", "");
				
				if(!account.equals("")){
					luhnutil = new LuhnUtil(account);
				}

				// Checks run in a fixed order and only the first failure is shown as a toast: bank
				// chosen, holder name, account number, then the Luhn checksum. For example, an
				// empty name with an empty account reports only the name.
				if(type.equals("")){
					Toast.makeText(getApplicationContext(), "没有选择银行", Toast.LENGTH_SHORT).show();
				}else if(account_name.equals("")){
					Toast.makeText(getApplicationContext(), "开户人没有填写", Toast.LENGTH_SHORT).show();
				}else if(account.equals("")){
					Toast.makeText(getApplicationContext(), "账户没有填写", Toast.LENGTH_SHORT).show();
				}else if(!luhnutil.check()){
					Toast.makeText(getApplicationContext(), "请输入正确的银行账户", Toast.LENGTH_SHORT).show();
				}else{
					// Credentials come from the mypref preferences, falling back to empty strings
					// when nothing is stored. They are passed to AddBankTask together with the
					// inputs, the carried ids, the clicked view and pd.
					SharedPreferences sp = getSharedPreferences("mypref",MODE_PRIVATE);
					String correctUsername = sp.getString("username", "");
					String correctPassword = sp.getString("password", "");
					try{
						new AddBankTask(AddWithdrawBankActivity.this,type,account,account_name,correctUsername, correctPassword,record_nickname,record_other_user_id,record_user_id,record_id,withdraw_list_activity_from, v, pd).execute();
					}catch(Exception e){
						Log.e("AddWithdrawBankActivity",e.toString());
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Takes a View argument, the signature an android:onClick layout attribute needs. It does the
	 * same as the system back handler below.
	 */
	public void onBackPressed(View view) {
		Intent intent = new Intent(AddWithdrawBankActivity.this, WithdrawalListActivity.class);
		intent.putExtra("record_nickname", record_nickname);
		intent.putExtra("record_other_user_id", record_other_user_id);
		intent.putExtra("record_user_id", record_user_id);
		intent.putExtra("record_id", record_id);
		intent.putExtra("withdraw_list_activity_from", withdraw_list_activity_from);

		startActivity(intent);
		finish();		
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(AddWithdrawBankActivity.this, WithdrawalListActivity.class);
		intent.putExtra("record_nickname", record_nickname);
		intent.putExtra("record_other_user_id", record_other_user_id);
		intent.putExtra("record_user_id", record_user_id);
		intent.putExtra("record_id", record_id);
		intent.putExtra("withdraw_list_activity_from", withdraw_list_activity_from);

		startActivity(intent);
		finish();
	}
}
