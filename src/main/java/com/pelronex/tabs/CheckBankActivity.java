/*
 * Shows a chooser of six rows, one per bank choice, and hands the user's pick to
 * AddWithdrawBankActivity. onCreate copies up to eight string extras from the launching intent
 * into fields. Each row's click handler then starts AddWithdrawBankActivity with its own fixed
 * type code plus those fields, and closes this screen. Both back paths start the same activity
 * with the type that originally arrived, so leaving without a choice keeps the earlier selection.
 * The fields are written only in onCreate, so every handler forwards the same values.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.example.pelronex.R;
import com.pelronex.util.BaseActivity;

public class CheckBankActivity extends BaseActivity{
	/**
	 * One row per choice; the six click handlers differ only in the type code they send.
	 */
	private RelativeLayout relativeLayout1,relativeLayout2,relativeLayout3,relativeLayout4,relativeLayout5,relativeLayout6;
	/**
	 * account_no, account_name and type have no default, so when an extra is absent they stay null
	 * and are forwarded as null extras.
	 */
	private String account_no;
	private String account_name;
	private String type;
	/**
	 * The record fields and the origin marker default to "", so a missing extra is forwarded as an
	 * empty string rather than null.
	 */
	private String withdraw_list_activity_from="";
	private String record_nickname="";
	private String record_other_user_id="";
	private String record_user_id="";
	private String record_id="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must define relativeLayout1 through relativeLayout6; if one is missing,
		// findViewById returns null and the later setOnClickListener call throws a
		// NullPointerException.
		setContentView(R.layout.check_bank);
		ActionBar actobar = getActionBar();
		// getActionBar returns null under a theme without an action bar, hence the check before
		// hiding it.
		if(actobar!=null){
			actobar.hide();
		}
		relativeLayout1=(RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2=(RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout3=(RelativeLayout) findViewById(R.id.relativeLayout3);
		relativeLayout4=(RelativeLayout) findViewById(R.id.relativeLayout4);
		relativeLayout5=(RelativeLayout) findViewById(R.id.relativeLayout5);
		relativeLayout6=(RelativeLayout) findViewById(R.id.relativeLayout6);
		
		// Each extra is read twice so that an absent key skips the assignment and leaves the
		// field's default in place.
		Intent intent = this.getIntent();
		 if(intent.getStringExtra("account_no")!=null){
			account_no=intent.getStringExtra("account_no");
		 }
		 if(intent.getStringExtra("account_name")!=null){
			 account_name=intent.getStringExtra("account_name");
		 }
		 if(intent.getStringExtra("type")!=null){
			 type=intent.getStringExtra("type");
		 }
		 if(intent.getStringExtra("withdraw_list_activity_from")!=null){
			 withdraw_list_activity_from=intent.getStringExtra("withdraw_list_activity_from");
		 }
		 if(intent.getStringExtra("record_nickname")!=null){
			 record_nickname=intent.getStringExtra("record_nickname");
		 }
		 if(intent.getStringExtra("record_other_user_id")!=null){
			 record_other_user_id=intent.getStringExtra("record_other_user_id");
		 }
		 if(intent.getStringExtra("record_user_id")!=null){
			 record_user_id=intent.getStringExtra("record_user_id");
		 }
		 if(intent.getStringExtra("record_id")!=null){
			 record_id=intent.getStringExtra("record_id");
		 }
		
		
		// The first row sends "boc" and discards the incoming type; the other seven values pass
		// through unchanged.
		relativeLayout1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CheckBankActivity.this, AddWithdrawBankActivity.class);
				intent.putExtra("type","boc");
				intent.putExtra("account_no",account_no);
				intent.putExtra("account_name",account_name);
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id",record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id",record_id);
				intent.putExtra("withdraw_list_activity_from",withdraw_list_activity_from);
				startActivity(intent);
				// Finishing after the start removes this chooser from the back stack, so going
				// back from the next screen does not land here again.
				finish();
			}
			
		});
		// Same forwarding as the first row, with the code "icbc".
		relativeLayout2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CheckBankActivity.this, AddWithdrawBankActivity.class);
				intent.putExtra("type","icbc");
				intent.putExtra("account_no",account_no);
				intent.putExtra("account_name",account_name);
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id",record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id",record_id);
				intent.putExtra("withdraw_list_activity_from",withdraw_list_activity_from);
				startActivity(intent);
				finish();
			}
			
		});
		// Same forwarding, with the code "abc".
		relativeLayout3.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CheckBankActivity.this, AddWithdrawBankActivity.class);
				intent.putExtra("type","abc");
				intent.putExtra("account_no",account_no);
				intent.putExtra("account_name",account_name);
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id",record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id",record_id);
				intent.putExtra("withdraw_list_activity_from",withdraw_list_activity_from);
				startActivity(intent);
				finish();
			}
			
		});
		// Same forwarding, with the code "ccb".
		relativeLayout4.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CheckBankActivity.this, AddWithdrawBankActivity.class);
				intent.putExtra("type","ccb");
				intent.putExtra("account_no",account_no);
				intent.putExtra("account_name",account_name);
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id",record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id",record_id);
				intent.putExtra("withdraw_list_activity_from",withdraw_list_activity_from);
				startActivity(intent);
				finish();
			}
			
		});
		// Same forwarding, with the code "cmb".
		relativeLayout5.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CheckBankActivity.this, AddWithdrawBankActivity.class);
				intent.putExtra("type","cmb");
				intent.putExtra("account_no",account_no);
				intent.putExtra("account_name",account_name);
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id",record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id",record_id);
				intent.putExtra("withdraw_list_activity_from",withdraw_list_activity_from);
				startActivity(intent);
				finish();
			}
			
		});
		// The last row sends "other"; every other extra is forwarded exactly as in the rows above.
		relativeLayout6.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CheckBankActivity.this, AddWithdrawBankActivity.class);
				intent.putExtra("type","other");
				intent.putExtra("account_no",account_no);
				intent.putExtra("account_name",account_name);
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id",record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id",record_id);
				intent.putExtra("withdraw_list_activity_from",withdraw_list_activity_from);
				startActivity(intent);
				finish();
			}
			
		});
	}
	/**
	 * Takes a View so it can serve as a click handler from the layout; its body matches
	 * onBackPressed().
	 */
	public void onBackPressed(View view){
		Intent intent = new Intent(CheckBankActivity.this, AddWithdrawBankActivity.class);
		// Returns the type this screen was given, not a new choice; it is null if none was passed
		// in.
		intent.putExtra("type",type);
		intent.putExtra("account_no",account_no);
		intent.putExtra("account_name",account_name);
		intent.putExtra("record_nickname", record_nickname);
		intent.putExtra("record_other_user_id",record_other_user_id);
		intent.putExtra("record_user_id", record_user_id);
		intent.putExtra("record_id",record_id);
		intent.putExtra("withdraw_list_activity_from",withdraw_list_activity_from);
		startActivity(intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(CheckBankActivity.this, AddWithdrawBankActivity.class);
		intent.putExtra("type",type);
		intent.putExtra("account_no",account_no);
		intent.putExtra("account_name",account_name);
		intent.putExtra("record_nickname", record_nickname);
		intent.putExtra("record_other_user_id",record_other_user_id);
		intent.putExtra("record_user_id", record_user_id);
		intent.putExtra("record_id",record_id);
		intent.putExtra("withdraw_list_activity_from",withdraw_list_activity_from);
		startActivity(intent);
		finish();
	}
	
}
