/*
 * Note-editing step in the WXPAY pay flow: it receives a set of string extras from
 * PaySeedActivity, lets the user edit a note prefilled from "noteStr", and sends everything back
 * to PaySeedActivity. Submitting, the system back key and the view-based back handler all build
 * the same intent, copying each stored extra unchanged, adding address_from "WXPAY", and putting
 * the edit box's current text as "noteStr". Because back also returns the edited text, leaving the
 * screen never discards what the user typed.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.pelronex.R;
import com.example.pelronex.wxapi.PaySeedActivity;
import com.pelronex.util.BaseActivity;

public class SetNoteActivity extends BaseActivity {
	private EditText note;
	private Button submit;
	private String activity_from;
	private String seed_id;
	private String pay_activity_from;
	private String tab;
	private String flag;
	private String type;
	private String code;
	private String favorite_activity_from;
	private String log;
	private String role;
	private String amount;
	private String noteStr;
	private String num;
	/**
	 * These five fields default to an empty string, while the other passed-through fields stay
	 * null when their extra is missing, and that null is what gets sent back.
	 */
	private String alipay_change="";
	private String record_nickname="";
	private String record_other_user_id="";
	private String record_user_id="";
	private String record_id="";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.set_note);
        
        ActionBar actionBar = getActionBar();
		actionBar.hide();
		Intent intent = this.getIntent();
		// Each extra is copied only when present, so a missing extra keeps the field's default
		// instead of overwriting it.
		if(intent.getStringExtra("ACTIVITY_FROM")!=null){
			activity_from  = intent.getStringExtra("ACTIVITY_FROM");
		}
		if(intent.getStringExtra("SEED_ID")!=null){
			seed_id  = intent.getStringExtra("SEED_ID");
		}
		if(intent.getStringExtra("pay_activity_from")!=null){
			pay_activity_from  = intent.getStringExtra("pay_activity_from");
		}
		// "tab" is only read when ACTIVITY_FROM is exactly "bonus_pelronex"; otherwise it stays
		// null even if the extra was sent.
		if("bonus_pelronex".equals(activity_from)){
			tab = intent.getStringExtra("tab"); 
		}
		if(intent.getStringExtra("flag")!=null){
			flag  = intent.getStringExtra("flag");
		}
		if(intent.getStringExtra("type")!=null){
			type  = intent.getStringExtra("type");
		}
		if(intent.getStringExtra("code")!=null){
			code  = intent.getStringExtra("code");
		}
		if(intent.getStringExtra("favorite_activity_from")!=null){
			favorite_activity_from  = intent.getStringExtra("favorite_activity_from");
		}
		if(intent.getStringExtra("log")!=null){
			log  = intent.getStringExtra("log");
		}
		if(intent.getStringExtra("role")!=null){
			role  = intent.getStringExtra("role");
		}
		
		if(intent.getStringExtra("amount")!=null){
			amount  = intent.getStringExtra("amount");
		}
		
		if(intent.getStringExtra("noteStr")!=null){
			noteStr  = intent.getStringExtra("noteStr");
		}
		
		if(intent.getStringExtra("num")!=null){
			num  = intent.getStringExtra("num");
		}
		
		if(intent.getStringExtra("alipay_change")!=null){
			alipay_change  = intent.getStringExtra("alipay_change");
		}
		
		if(intent.getStringExtra("record_nickname")!=null){
			record_nickname  = intent.getStringExtra("record_nickname");
		}
		
		if(intent.getStringExtra("record_other_user_id")!=null){
			record_other_user_id  = intent.getStringExtra("record_other_user_id");
		}
		
		if(intent.getStringExtra("record_user_id")!=null){
			record_user_id  = intent.getStringExtra("record_user_id");
		}
		
		if(intent.getStringExtra("record_id")!=null){
			record_id  = intent.getStringExtra("record_id");
		}
		
		note = (EditText)this.findViewById(R.id.note);
		submit = (Button)this.findViewById(R.id.submit);
		
		// An existing note is shown with the cursor placed after its last character so the user
		// can keep typing; a null or empty note leaves the box as the layout defines it.
		if(noteStr!=null&&!noteStr.equals("")){
			note.setText(noteStr);
			note.setSelection(noteStr.length());
		}
		
		// Submitting returns to PaySeedActivity with every received value plus the edited note,
		// then finishes so this screen is not on the back stack.
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SetNoteActivity.this, PaySeedActivity.class);
				intent.putExtra("ACTIVITY_FROM", activity_from);
				intent.putExtra("SEED_ID", seed_id);
				intent.putExtra("pay_activity_from", pay_activity_from);
				intent.putExtra("tab", tab);
				intent.putExtra("flag", flag);
				intent.putExtra("type", type);
				intent.putExtra("code", code);
				intent.putExtra("favorite_activity_from", favorite_activity_from);
				intent.putExtra("log", log);
				intent.putExtra("role", role);
				// address_from is always "WXPAY" here, whatever address_from the caller sent; the
				// incoming value is never read.
				intent.putExtra("address_from", "WXPAY");
				intent.putExtra("amount", amount);
				// The current edit box text is sent, so an empty box sends an empty string rather
				// than the original note.
				intent.putExtra("noteStr", note.getText().toString());
				intent.putExtra("num", num);
				intent.putExtra("alipay_change", alipay_change);
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id", record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id", record_id);
				startActivity(intent);
				finish();
			}
		});
    }
	
	@Override
	public void onBackPressed() {
		// Back behaves exactly like submit, including sending the edited note, so returning to the
		// payment screen keeps the user's changes.
		Intent intent = new Intent();
		intent.setClass(SetNoteActivity.this, PaySeedActivity.class);
		intent.putExtra("ACTIVITY_FROM", activity_from);
		intent.putExtra("SEED_ID", seed_id);
		intent.putExtra("pay_activity_from", pay_activity_from);
		intent.putExtra("tab", tab);
		intent.putExtra("flag", flag);
		intent.putExtra("type", type);
		intent.putExtra("code", code);
		intent.putExtra("favorite_activity_from", favorite_activity_from);
		intent.putExtra("log", log);
		intent.putExtra("role", role);
		intent.putExtra("address_from", "WXPAY");
		intent.putExtra("amount", amount);
		intent.putExtra("noteStr", note.getText().toString());
		intent.putExtra("num", num);
		intent.putExtra("alipay_change", alipay_change);
		intent.putExtra("record_nickname", record_nickname);
		intent.putExtra("record_other_user_id", record_other_user_id);
		intent.putExtra("record_user_id", record_user_id);
		intent.putExtra("record_id", record_id);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Method for Action bar menu back item listener.
	 *
	 * @param view
	 */
	public void onBackPressed(View view) {
		// Same intent as the back key and submit, for a view that calls this method; any change to
		// the extras must be made in all three places.
		Intent intent = new Intent();
		intent.setClass(SetNoteActivity.this, PaySeedActivity.class);
		intent.putExtra("ACTIVITY_FROM", activity_from);
		intent.putExtra("SEED_ID", seed_id);
		intent.putExtra("pay_activity_from", pay_activity_from);
		intent.putExtra("tab", tab);
		intent.putExtra("flag", flag);
		intent.putExtra("type", type);
		intent.putExtra("code", code);
		intent.putExtra("favorite_activity_from", favorite_activity_from);
		intent.putExtra("log", log);
		intent.putExtra("role", role);
		intent.putExtra("address_from", "WXPAY");
		intent.putExtra("amount", amount);
		intent.putExtra("noteStr", note.getText().toString());
		intent.putExtra("num", num);
		intent.putExtra("alipay_change", alipay_change);
		intent.putExtra("record_nickname", record_nickname);
		intent.putExtra("record_other_user_id", record_other_user_id);
		intent.putExtra("record_user_id", record_user_id);
		intent.putExtra("record_id", record_id);
		startActivity(intent);
		finish();
	}

}
