/*
 * Shows an address form (name, mobile, city, detailed address) that either edits a saved contact
 * or creates a new one, while carrying a large set of navigation extras through every screen it
 * opens. onCreate copies each string extra into a field and leaves it at "" when the extra is
 * absent. When contact_id is set it fills the form from the local database, and then any non-empty
 * name, city, mobile or address extra overrides those values. Tapping the region row passes the
 * current form and all extras to CheckCityActivity and closes this screen. Submit checks the
 * connection, validates the fields and starts AddContactTask or UpdateContactTask. Both back paths
 * return to AddressList with the extras but without the form values.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.ConnectionDetector;
import com.pelronex.models.Contact;
import com.pelronex.tasks.AddContactTask;
import com.pelronex.tasks.UpdateContactTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.CalibrateUtil;

public class ResetAddressActivity extends BaseActivity{
	
	/**
	 * Editable form inputs; their current text, not the starting extras, is what gets submitted or
	 * forwarded to the city picker.
	 */
	private EditText name;
	private EditText mobile;
	private EditText address;
	
	/**
	 * Starting values taken from the launching intent; "" means the extra was not supplied, and
	 * contact_id decides between create and update.
	 */
	private String mobile_str = "";
	private String name_str = "";
	private String city_str = "";
	private String address_str = "";
	private String contact_id = "";
	
	/**
	 * Pass-through state: apart from activity_from, these are only copied from the incoming intent
	 * into every outgoing intent and task, so a new key must be added in all of those places.
	 */
	private String seed_ids_arr = "";
	private String numbers_arr = "";
	private String address_activity_from = "";
	private String code = "";
	
	/**
	 * City is a TextView rather than an EditText, so it can only be filled from extras, the
	 * database or the region picker flow, not typed.
	 */
	private TextView city;
	private String tab = "";
	private String seed_id = "";
	private String activity_from = "";
	
	private String type = "";
	private String flag = "";
	
	
	private String favorite_activity_from = "";
	private String record_nickname = "";
	private String record_other_user_id = "";
	private String record_user_id = "";
	private String record_id = "";
	private String accessary_id = "";
	private String money_record_activity_from = "";
	private String transaction_detail_activity_from = "";
	private String cart_activity_from = "";
	
	
	private TextView tv_address_error;
	private String address_from = "";
	private String contactIdStr = "";
	
	private String pay_activity_from = "";
	private String log = "";
	private String role = "";
	private String amount = "";
	private String noteStr = "";
	private String num = "";
	private String alipay_change = "";
	
	private Button submitButton;
	private LinearLayout diqu;
	/**
	 * Handed unchanged to whichever contact task is started.
	 */
	ProgressDialog pd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_address);
		ActionBar actionBar = getActionBar();
		if(actionBar != null)
			actionBar.hide();
		// Each extra is assigned only when present, so every field keeps its "" default and later
		// equals() calls on these fields never see null from a missing extra.
		Intent intent = getIntent();
    	if(intent.getStringExtra("contact_id") != null)
    		contact_id = intent.getStringExtra("contact_id");
		if(intent.getStringExtra("city") != null)
			city_str = intent.getStringExtra("city");
		if(intent.getStringExtra("mobile") != null)
			mobile_str = intent.getStringExtra("mobile");
		if(intent.getStringExtra("name") != null)
			name_str = intent.getStringExtra("name");
		if(intent.getStringExtra("address") != null)
			address_str = intent.getStringExtra("address");
		
		if(intent.getStringExtra("seed_ids_arr") != null)
			seed_ids_arr = intent.getStringExtra("seed_ids_arr");
		if(intent.getStringExtra("numbers_arr") != null)
			numbers_arr  = intent.getStringExtra("numbers_arr");
		if(intent.getStringExtra("address_activity_from") != null)
			address_activity_from  = intent.getStringExtra("address_activity_from");
		
		if(intent.getStringExtra("ACTIVITY_FROM") != null)
			activity_from = intent.getStringExtra("ACTIVITY_FROM");
		if(intent.getStringExtra("SEED_ID") != null)
			seed_id = intent.getStringExtra("SEED_ID");
		// tab is read only when activity_from is exactly "bonus_pelronex"; for any other origin it
		// stays "".
		if(activity_from.equals("bonus_pelronex"))
			tab = intent.getStringExtra("tab");
		
		if(intent.getStringExtra("flag") != null)
			flag = intent.getStringExtra("flag");
		if(intent.getStringExtra("type") != null)
			type = intent.getStringExtra("type");
		
		if(intent.getStringExtra("code") != null)
			code = intent.getStringExtra("code");
		if(intent.getStringExtra("favorite_activity_from") != null)
			favorite_activity_from = intent.getStringExtra("favorite_activity_from");
		if(intent.getStringExtra("record_nickname") != null)
			record_nickname = intent.getStringExtra("record_nickname");
		if(intent.getStringExtra("record_other_user_id") != null)
			record_other_user_id = intent.getStringExtra("record_other_user_id");
		if(intent.getStringExtra("record_user_id") != null)
			record_user_id = intent.getStringExtra("record_user_id");
		if(intent.getStringExtra("record_id") != null)
			record_id = intent.getStringExtra("record_id");
		if(intent.getStringExtra("accessary_id") != null)
			accessary_id = intent.getStringExtra("accessary_id");
		if(intent.getStringExtra("money_record_activity_from") != null)
			money_record_activity_from = intent.getStringExtra("money_record_activity_from");
		if(intent.getStringExtra("transaction_detail_activity_from") != null)
			transaction_detail_activity_from = intent.getStringExtra("transaction_detail_activity_from");
		if(intent.getStringExtra("cart_activity_from") != null)
			cart_activity_from = intent.getStringExtra("cart_activity_from");
		if(intent.getStringExtra("address_from") != null)
			address_from = intent.getStringExtra("address_from");
		if(intent.getStringExtra("contactIdStr") != null)
			contactIdStr = intent.getStringExtra("contactIdStr");
		if(intent.getStringExtra("pay_activity_from") != null)
			pay_activity_from = intent.getStringExtra("pay_activity_from");
		if(intent.getStringExtra("log") != null)
			log = intent.getStringExtra("log");
		if(intent.getStringExtra("role") != null)
			role = intent.getStringExtra("role");
		if(intent.getStringExtra("amount") != null)
			amount = intent.getStringExtra("amount");
		if(intent.getStringExtra("noteStr") != null)
			noteStr = intent.getStringExtra("noteStr");
		if(intent.getStringExtra("alipay_change") != null)
			alipay_change = intent.getStringExtra("alipay_change");
		if(intent.getStringExtra("num") != null)
			num = intent.getStringExtra("num");
		city = (TextView) findViewById(R.id.city);
		name = (EditText) findViewById(R.id.name);
		mobile = (EditText) findViewById(R.id.mobile);
		submitButton = (Button) findViewById(R.id.submit);
		tv_address_error = (TextView) findViewById(R.id.address_error);
		address = (EditText) findViewById(R.id.address);
		 diqu = (LinearLayout)findViewById(R.id.diqu);
    	 
    	// contact_id must be a decimal number string, e.g. "42" loads contact 42; the database is
    	// opened just for this single lookup and closed before the views are filled.
    	if(contact_id != null && !contact_id.equals("")){
    		DatabaseImp db = new DatabaseImp(getApplicationContext());
        	db.open();
        	Contact contact = db.get_contact_with_id(Long.parseLong(contact_id));
        	db.close();
        	name.setText(contact.getName());
        	city.setText(contact.getCity());
        	mobile.setText(contact.getMobile());
        	address.setText(contact.getAddress());
    	}
    	// Runs after the database load so explicit extras win: with contact_id "42" and a city
    	// extra, the city extra is shown while name, mobile and address keep the stored values.
    	if(city_str != null && !city_str.equals(""))
    		city.setText(city_str);
    	if(address_str != null && !address_str.equals(""))
    		address.setText(address_str);
    	if(mobile_str != null && !mobile_str.equals(""))
    		mobile.setText(mobile_str);
    	if(name_str != null && !name_str.equals(""))
    		name.setText(name_str);
    	// Clicking the region row forwards the form's current text, so unsaved edits travel along,
    	// plus contact_id and every pass-through extra; finish() removes this screen from the back
    	// stack.
    	diqu.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ResetAddressActivity.this, CheckCityActivity.class);
				
				// City, name, mobile and address are sent under the same keys onCreate reads, so a
				// screen that starts this activity with these extras gets the values back in the
				// form.
				intent.putExtra("city", city.getText().toString());
				intent.putExtra("name", name.getText().toString());
				intent.putExtra("mobile", mobile.getText().toString());
				intent.putExtra("address", address.getText().toString());
				intent.putExtra("contact_id", contact_id);
				
				intent.putExtra("seed_ids_arr", seed_ids_arr);
				intent.putExtra("numbers_arr", numbers_arr);
				intent.putExtra("SEED_ID", seed_id);
				intent.putExtra("ACTIVITY_FROM", activity_from);
				intent.putExtra("tab", tab);
				
				intent.putExtra("type", type);
				intent.putExtra("flag", flag);
				intent.putExtra("code", code);
				intent.putExtra("favorite_activity_from", favorite_activity_from);
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id", record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id", record_id);
				intent.putExtra("accessary_id", accessary_id);
				intent.putExtra("money_record_activity_from", money_record_activity_from);
				intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
				intent.putExtra("cart_activity_from", cart_activity_from);
				intent.putExtra("address_activity_from", address_activity_from);
				intent.putExtra("address_from", address_from);
				intent.putExtra("contactIdStr", contactIdStr);
				intent.putExtra("pay_activity_from", pay_activity_from);
				intent.putExtra("log", log);
				intent.putExtra("role", role);
				intent.putExtra("amount", amount);
				intent.putExtra("noteStr", noteStr);
				intent.putExtra("num", num);
				intent.putExtra("alipay_change", alipay_change);
				startActivity(intent);
				finish();
			}
	    });
		// Credentials are read once when the screen is created and captured as finals for the
		// submit listener, so later changes to the preferences are not seen until the activity is
		// recreated.
		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
    	final String username = sharedPref.getString("username", "");
    	final String password = sharedPref.getString("password", "");
    		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked before anything else; when offline only a toast is shown
				// and no field is validated.
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				Boolean isInternetPresent = cd.isConnectingToInternet();
				if(!isInternetPresent){
					Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
				}else{
					// All four values are read as plain strings; a blank field yields "", which
					// the checks below compare against.
					String cityString = city.getText().toString();
					String addressString = address.getText().toString();
					String nameString = name.getText().toString();
					String mobileString = mobile.getText().toString();
					// Checks run in a fixed order (city, address, name, mobile present, mobile
					// format) and only the first failure is written into the single error view.
					if(cityString.equals("") || cityString == null){
						tv_address_error.setVisibility(View.VISIBLE);
						tv_address_error.setText("请选择城市");
					}
					else if(addressString.equals("")){
						tv_address_error.setVisibility(View.VISIBLE);
						tv_address_error.setText("请输入地址的详细信息");
					}
					else if(nameString.equals("")){
						tv_address_error.setVisibility(View.VISIBLE);
						tv_address_error.setText("请输入姓名");
					}
					else if(mobileString.equals("") || mobileString == null){
						tv_address_error.setVisibility(View.VISIBLE);
						tv_address_error.setText("请输入手机号码");
					}
					else if(CalibrateUtil.isMobile(mobileString) == false){
						tv_address_error.setVisibility(View.VISIBLE);
						tv_address_error.setText("请输入正确的手机号码");
					}
					else{
						// An empty contact_id means a new contact is created; otherwise the same
						// values plus the id are sent as an update. Only exceptions thrown while
						// building or starting the task are caught and logged here.
						if(contact_id == null || contact_id.equals("")){
							try{
								new AddContactTask(ResetAddressActivity.this,username,password,nameString,mobileString,cityString,addressString, seed_ids_arr, numbers_arr, seed_id, activity_from, tab,type, flag, code, favorite_activity_from,record_nickname ,record_other_user_id, record_user_id,record_id,accessary_id,money_record_activity_from,transaction_detail_activity_from,cart_activity_from,address_activity_from,address_from,contactIdStr,pay_activity_from,log,role,amount,noteStr,num,alipay_change,v,pd).execute();
				        	}catch(Exception e){
				        		Log.e("RegisterActivity", e.toString());
				        	}
						}else{
							try{
								new UpdateContactTask(ResetAddressActivity.this,username,password,contact_id,nameString,mobileString,cityString,addressString, seed_ids_arr, numbers_arr, seed_id, activity_from, tab,type, flag, code, favorite_activity_from,record_nickname ,record_other_user_id, record_user_id,record_id,accessary_id,money_record_activity_from,transaction_detail_activity_from,cart_activity_from,address_activity_from,address_from,contactIdStr,pay_activity_from,log,role,amount,noteStr,num,alipay_change,v,pd).execute();
				        	}catch(Exception e){
				        		Log.e("ResetAddressActivity", e.toString());
				        	}
						}
					}
					
				}
			}
		});
		
	}
	
	
	/**
	 * Same navigation as the system back button, exposed with a View parameter so a view click can
	 * trigger it. The form values and contact_id are not forwarded, so unsaved edits are dropped.
	 */
	public void onBackPressed(View view) {
       Intent intent = new Intent(ResetAddressActivity.this, AddressList.class);
       
		intent.putExtra("seed_ids_arr", seed_ids_arr);
		intent.putExtra("numbers_arr", numbers_arr);
		intent.putExtra("SEED_ID", seed_id);
		intent.putExtra("ACTIVITY_FROM", activity_from);
		intent.putExtra("tab", tab);
		intent.putExtra("type", type);
		intent.putExtra("flag", flag);
		intent.putExtra("code", code);
		intent.putExtra("favorite_activity_from", favorite_activity_from);
		intent.putExtra("record_nickname", record_nickname);
		intent.putExtra("record_other_user_id", record_other_user_id);
		intent.putExtra("record_user_id", record_user_id);
		intent.putExtra("record_id", record_id);
		intent.putExtra("accessary_id", accessary_id);
		intent.putExtra("money_record_activity_from", money_record_activity_from);
		intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
		intent.putExtra("cart_activity_from", cart_activity_from);
		intent.putExtra("address_activity_from", address_activity_from);
		intent.putExtra("address_from", address_from);
		intent.putExtra("contactIdStr", contactIdStr);
		intent.putExtra("pay_activity_from", pay_activity_from);
		intent.putExtra("log", log);
		intent.putExtra("role", role);
		intent.putExtra("amount", amount);
		intent.putExtra("noteStr", noteStr);
		intent.putExtra("num", num);
		intent.putExtra("alipay_change", alipay_change);
        	
    	startActivity(intent);
    	finish();
    }
	
	/**
	 * System back does not simply pop the stack: it starts AddressList with the pass-through
	 * extras and closes this screen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(ResetAddressActivity.this, AddressList.class);
		  
   		intent.putExtra("seed_ids_arr", seed_ids_arr);
		intent.putExtra("numbers_arr", numbers_arr);
		intent.putExtra("SEED_ID", seed_id);
		intent.putExtra("ACTIVITY_FROM", activity_from);
		intent.putExtra("tab", tab);
		intent.putExtra("type", type);
		intent.putExtra("flag", flag);
		intent.putExtra("code", code);
		intent.putExtra("favorite_activity_from", favorite_activity_from);
		intent.putExtra("record_nickname", record_nickname);
		intent.putExtra("record_other_user_id", record_other_user_id);
		intent.putExtra("record_user_id", record_user_id);
		intent.putExtra("record_id", record_id);
		intent.putExtra("accessary_id", accessary_id);
		intent.putExtra("money_record_activity_from", money_record_activity_from);
		intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
		intent.putExtra("cart_activity_from", cart_activity_from);
		intent.putExtra("address_activity_from", address_activity_from);
		intent.putExtra("address_from", address_from);
		intent.putExtra("contactIdStr", contactIdStr);
		intent.putExtra("pay_activity_from", pay_activity_from);
		intent.putExtra("log", log);
		intent.putExtra("role", role);
		intent.putExtra("amount", amount);
		intent.putExtra("noteStr", noteStr);
		intent.putExtra("num", num);
		intent.putExtra("alipay_change", alipay_change);
        	
    	startActivity(intent);
    	finish();
	}

}
