/*
 * Address-search screen that takes over the address-editing state of the screen that opens it and
 * hands that state back to ResetAddressActivity when it closes. onCreate copies two dozen string
 * extras into fields and prefills the search box. Each edit runs an AMap Inputtips query, and the
 * suggestion names fill the list. Picking a suggestion or going back starts ResetAddressActivity
 * with every stored extra copied forward, then finishes this screen. So the same key set must stay
 * in step across onCreate, the item-click handler and both onBackPressed methods.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.example.pelronex.R;
import com.pelronex.util.BaseActivity;

import java.util.List;

/**
 * Holds the state passed in by the caller so it can be returned unchanged to ResetAddressActivity.
 */
public class SearchAddressActivity extends BaseActivity{
	private EditText address;
	private ListView listView;
	/**
	 * Starts empty. It is attached to listView only once the first successful suggestion result
	 * arrives.
	 */
	ArrayAdapter<String> arrayAdapter;
	/**
	 * Each field defaults to an empty string, so an extra the caller did not send is forwarded as
	 * "" rather than dropped.
	 */
	private String address_str="";
	private String mobileString="";
	private String nameString="";
	private String address_other_str="";
	private String activity_from="";
	private String pay_activity_from="";
	private String seed_id="";
	private String tab="";
	private String flag="";
	private String type="";
	private String code="";
	private String favorite_activity_from="";
	private String captial_id="";
	private String  captial_type="";
	private String captial_money="";
	private String captial_date="";
	private String role="";
	private String log="";
	private String address_from="";
	private String contact_id="";
	private String amount="";
	private String noteStr="";
	/**
	 * Defaults to "1" rather than "", so a missing "num" extra comes back to ResetAddressActivity
	 * as 1.
	 */
	private String num="1";
	private String alipay_change="";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_address);
		ActionBar actionBar = getActionBar();
		if(actionBar != null)
			actionBar.hide();
		Intent intent = getIntent();
		// Each extra replaces its default only when present, which keeps the empty-string defaults
		// for absent keys.
		if (intent.getStringExtra("contact_id") != null) {
			contact_id = intent.getStringExtra("contact_id");
		}
		if (intent.getStringExtra("address") != null) {
			address_str = intent.getStringExtra("address");
		}
		if (intent.getStringExtra("mobile") != null) {
			mobileString = intent.getStringExtra("mobile");
		}
		if (intent.getStringExtra("name") != null) {
			nameString = intent.getStringExtra("name");
		}
		if (intent.getStringExtra("address_other") != null) {
			address_other_str = intent.getStringExtra("address_other");
		}
		if (intent.getStringExtra("ACTIVITY_FROM") != null) {
			activity_from = intent.getStringExtra("ACTIVITY_FROM");
		}
		if (intent.getStringExtra("SEED_ID") != null) {
			seed_id = intent.getStringExtra("SEED_ID");
		}
		if (intent.getStringExtra("pay_activity_from") != null) {
			pay_activity_from = intent.getStringExtra("pay_activity_from");
		}
		// "tab" is read only when ACTIVITY_FROM is "bonus_pelronex". For any other caller, tab
		// stays "" even if a "tab" extra was sent.
		if (activity_from.equals("bonus_pelronex")) {
			tab = intent.getStringExtra("tab");
		}
		if (intent.getStringExtra("flag") != null) {
			flag = intent.getStringExtra("flag");
		}
		if (intent.getStringExtra("type") != null) {
			type = intent.getStringExtra("type");
		}
		if (intent.getStringExtra("code") != null) {
			code = intent.getStringExtra("code");
		}
		if (intent.getStringExtra("favorite_activity_from") != null) {
			favorite_activity_from = intent
					.getStringExtra("favorite_activity_from");
		}
		if (intent.getStringExtra("captial_id") != null) {
			captial_id = intent.getStringExtra("captial_id");
		}
		if (intent.getStringExtra("captial_type") != null) {
			captial_type = intent.getStringExtra("captial_type");
		}
		if (intent.getStringExtra("captial_money") != null) {
			captial_money = intent.getStringExtra("captial_money");
		}
		if (intent.getStringExtra("captial_date") != null) {
			captial_date = intent.getStringExtra("captial_date");
		}
		if (intent.getStringExtra("log") != null) {
			log = intent.getStringExtra("log");
		}
		if (intent.getStringExtra("role") != null) {
			role = intent.getStringExtra("role");
		}
		if (intent.getStringExtra("address_from") != null) {
			address_from = intent.getStringExtra("address_from");
		}
		if (intent.getStringExtra("amount") != null) {
			amount = intent.getStringExtra("amount");
		}
		if (intent.getStringExtra("noteStr") != null) {
			noteStr = intent.getStringExtra("noteStr");
		}
		if (intent.getStringExtra("num") != null) {
			num = intent.getStringExtra("num");
		}
		if (intent.getStringExtra("alipay_change") != null) {
			alipay_change = intent.getStringExtra("alipay_change");
		}
		
		// Prefills the box with the incoming address and puts the caret at its end. For example,
		// "Main St" gives selection 7, so the user types after the existing text.
		address = (EditText) findViewById(R.id.address);
		listView = (ListView)findViewById(R.id.listView);
		address.setFocusable(true);
		if(address_str != null && !address.equals("")){
			address.setText(address_str); 
			address.setSelection(address_str.length());
		}
		// textWatcher is a field initialised at declaration, so it already exists here. setText
		// above runs before the listener is added and therefore does not trigger a search for the
		// prefilled address.
		address.addTextChangedListener(textWatcher);
		
		arrayAdapter = new ArrayAdapter<String>(SearchAddressActivity.this,android.R.layout.simple_list_item_1);
		// The chosen position indexes the adapter, so the item's text is the suggestion name added
		// in onGetInputtips.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				
				Intent intent = new Intent(SearchAddressActivity.this,ResetAddressActivity.class);
				// The picked suggestion replaces the original address. All other extras are passed
				// back exactly as received.
				intent.putExtra("address", arrayAdapter.getItem(position));
				intent.putExtra("name", nameString);
				intent.putExtra("mobile", mobileString);
				intent.putExtra("address_other", address_other_str);
				intent.putExtra("ACTIVITY_FROM", activity_from);
				intent.putExtra("SEED_ID", seed_id);
				intent.putExtra("pay_activity_from", pay_activity_from);
				intent.putExtra("tab", tab);
				intent.putExtra("flag", flag);
				intent.putExtra("type", type);
				intent.putExtra("code", code);
				intent.putExtra("favorite_activity_from",favorite_activity_from);
				intent.putExtra("captial_id",captial_id);
				intent.putExtra("captial_type",captial_type);
				intent.putExtra("captial_money",captial_money);
				intent.putExtra("captial_date",captial_date);
				intent.putExtra("log",log);
				intent.putExtra("role", role);
				intent.putExtra("address_from", address_from);
				intent.putExtra("contact_id", contact_id);
				intent.putExtra("amount", amount);
				intent.putExtra("noteStr", noteStr);
				intent.putExtra("num", num);
				intent.putExtra("alipay_change", alipay_change);
				startActivity(intent);
				// Finishing means this search screen does not stay on the back stack under the new
				// ResetAddressActivity.
				finish();
			}
		});
	}
	
	
	
	/**
	 * Takes a View, the shape Android needs for a layout onClick handler. It does the same
	 * hand-off as the back key, returning the original address_str and ignoring whatever was
	 * typed.
	 */
	public void onBackPressed(View view) {
		Intent intent  = new Intent(SearchAddressActivity.this,ResetAddressActivity.class);
		intent.putExtra("address", address_str);
		intent.putExtra("name", nameString);
		intent.putExtra("mobile", mobileString);
		intent.putExtra("address_other", address_other_str);
		intent.putExtra("ACTIVITY_FROM", activity_from);
		intent.putExtra("SEED_ID", seed_id);
		intent.putExtra("pay_activity_from", pay_activity_from);
		intent.putExtra("tab", tab);
		intent.putExtra("flag", flag);
		intent.putExtra("type", type);
		intent.putExtra("code", code);
		intent.putExtra("favorite_activity_from",favorite_activity_from);
		intent.putExtra("captial_id",captial_id);
		intent.putExtra("captial_type",captial_type);
		intent.putExtra("captial_money",captial_money);
		intent.putExtra("captial_date",captial_date);
		intent.putExtra("log",log);
		intent.putExtra("role", role);
		intent.putExtra("address_from", address_from);
		intent.putExtra("contact_id", contact_id);
		intent.putExtra("amount", amount);
		intent.putExtra("noteStr", noteStr);
		intent.putExtra("num", num);
		intent.putExtra("alipay_change", alipay_change);
		startActivity(intent);
		finish();
	}
	@Override
	public void onBackPressed(){
		Intent intent  = new Intent(SearchAddressActivity.this,ResetAddressActivity.class);
		intent.putExtra("address", address_str);
		intent.putExtra("name", nameString);
		intent.putExtra("mobile", mobileString);
		intent.putExtra("address_other", address_other_str);
		intent.putExtra("ACTIVITY_FROM", activity_from);
		intent.putExtra("SEED_ID", seed_id);
		intent.putExtra("pay_activity_from", pay_activity_from);
		intent.putExtra("tab", tab);
		intent.putExtra("flag", flag);
		intent.putExtra("type", type);
		intent.putExtra("code", code);
		intent.putExtra("favorite_activity_from",favorite_activity_from);
		intent.putExtra("captial_id",captial_id);
		intent.putExtra("captial_type",captial_type);
		intent.putExtra("captial_money",captial_money);
		intent.putExtra("captial_date",captial_date);
		intent.putExtra("log",log);
		intent.putExtra("role", role);
		intent.putExtra("address_from", address_from);
		intent.putExtra("contact_id", contact_id);
		intent.putExtra("amount", amount);
		intent.putExtra("noteStr", noteStr);
		intent.putExtra("num", num);
		intent.putExtra("alipay_change", alipay_change);
		startActivity(intent);
		finish();
	}
	
	
	//定义动态监听搜索框文本的监听器对象
	private TextWatcher textWatcher = new TextWatcher() {
		
		// Only logs. The search is driven from onTextChanged.
		public void afterTextChanged(Editable editable) {
			Log.d("TAG", "afterTextChanged--------------->");
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("TAG", "beforeTextChanged--------------->");
		}
		
		// Runs on every edit and builds a new Inputtips each time, so every keystroke sends its
		// own suggestion request.
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			Log.d("TAG", "onTextChanged--------------->");
			// Trimming means input differing only by surrounding spaces is sent as the same
			// keyword.
			String newText = s.toString().trim();
			Inputtips inputTips = new Inputtips(SearchAddressActivity.this, new Inputtips.InputtipsListener() {

				//实现InputTips中的回调函数
				public void onGetInputtips(List<Tip> tipList, int rCode) {
					// Only rCode 0 updates the list. Any other code leaves the previous
					// suggestions showing.
					if (rCode == 0) {// 返回正确
						//记得清空原来的列表
						arrayAdapter.clear();
						// Adds just each Tip's name, which is the text later passed back as
						// "address".
						for (int i=0; i<tipList.size(); i++){
							arrayAdapter.add(tipList.get(i).getName());
						}
						// Setting the adapter on every successful result also covers the first
						// one, when listView has no adapter yet.
						listView.setAdapter(arrayAdapter);
						arrayAdapter.notifyDataSetChanged();
					}
				}
			});
			//参数为关键字、查询城市。
			//设置关键字，查询城市设置空，则全国查询
			try {
				inputTips.requestInputtips(newText, "");
			} catch (AMapException e) {
				// A failed request is only printed, and the list keeps its previous contents.
				e.printStackTrace();
			}
		}
	};
}
