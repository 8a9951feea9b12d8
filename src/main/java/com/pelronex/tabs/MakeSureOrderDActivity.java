/*
 * Builds an order-confirmation screen from seed ids and quantities passed as bracketed strings in
 * the Intent, along with optional extras describing where the user came from. It shows a delivery
 * contact, either taken from the Intent or the person's stored contact from the local database. It
 * lists each seed found in the database with its price, quantity, line total, discounted amount
 * and countdown, and sums a total. Tapping the address row forwards every extra to
 * ChooseAddressActivity and finishes this screen. Tapping the total turns the rows into Item
 * objects and, when online, sends them with the contact id through CreateOrderTask.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleMakeSureAdapter;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Contact;
import com.pelronex.models.Item;
import com.pelronex.models.Seed;
import com.pelronex.tasks.CreateOrderTask;
import com.pelronex.util.Arith;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;
import com.pelronex.util.NoScrollListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 确认订单页面
 */
public class MakeSureOrderDActivity extends BaseActivity {

	private RelativeLayout relativeLayout1;
	private TextView name_and_phone;
	private TextView address;
	private NoScrollListView checkOutListView;
	private TextView total_money;
	private TextView total;
	private TextView contact_id;
	
	private ScrollView scorll;
	
	/**
	 * Bracketed id list such as "[3,7]"; its positions pair with numbers_arr.
	 */
	private String seed_ids_arr = "";
	private String numbers_arr = "";
	
	private String contactId = "";
	private String name = "";
	private String addr = "";
	private String mobile = "";
	
	private String code = "";
	
	private ProgressDialog pd;
	
	/**
	 * The extras from here down are not used for the order itself; they are only passed on to
	 * ChooseAddressActivity.
	 */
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
	
	/**
	 * One map per listed seed; the adapter displays these maps and the submit handler reads them
	 * back to build Items.
	 */
	List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ArrayList<Item> item_list = new ArrayList<Item>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makesure_order);

		ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
		
		Intent intent = this.getIntent();
		
		// Both lists are read without the null fallback the other extras get, and the replace
		// calls below dereference them, so a caller must always supply both.
		seed_ids_arr = intent.getStringExtra("seed_ids_arr");
		numbers_arr = intent.getStringExtra("numbers_arr");
		
		if(intent.getStringExtra("cart_activity_from")!=null){
			
			cart_activity_from = intent.getStringExtra("cart_activity_from");
			
		}
		
		if(intent.getStringExtra("SEED_ID")!=null){
		
			seed_id = intent.getStringExtra("SEED_ID");
			
		}
		
		if(intent.getStringExtra("ACTIVITY_FROM")!=null){
		
			activity_from = intent.getStringExtra("ACTIVITY_FROM");
		
		}
		
		// tab is read only for "bonus_pelronex" and otherwise stays "". getStringExtra may still
		// return null here, and that null is forwarded unchanged.
		if(activity_from.equals("bonus_pelronex")){
		
			tab = intent.getStringExtra("tab");
		
		}
		
		if(intent.getStringExtra("flag")!=null){
		
			flag = intent.getStringExtra("flag");
		
		}
		
		if(intent.getStringExtra("type")!=null){
		
			type = intent.getStringExtra("type");
		
		}
		
		if(intent.getStringExtra("code")!=null){
		
			code = intent.getStringExtra("code");
		
		}
		
		if(intent.getStringExtra("favorite_activity_from")!=null){
		
			favorite_activity_from = intent.getStringExtra("favorite_activity_from");
		
		}
		
		if(intent.getStringExtra("record_nickname")!=null){
		
			record_nickname = intent.getStringExtra("record_nickname");
		
		}
		
		if(intent.getStringExtra("record_other_user_id")!=null){
		
			record_other_user_id = intent.getStringExtra("record_other_user_id");
		
		}
		
		if(intent.getStringExtra("record_user_id")!=null){

			record_user_id = intent.getStringExtra("record_user_id");
		
		}
		
		if(intent.getStringExtra("record_id")!=null){
		
			record_id = intent.getStringExtra("record_id");
		
		}
		
		if(intent.getStringExtra("accessary_id")!=null){
		
			accessary_id = intent.getStringExtra("accessary_id");
		
		}
		
		if(intent.getStringExtra("money_record_activity_from")!=null){
		
			money_record_activity_from = intent.getStringExtra("money_record_activity_from");
		
		}
		
		if(intent.getStringExtra("transaction_detail_activity_from")!=null){
		
			transaction_detail_activity_from = intent.getStringExtra("transaction_detail_activity_from");
		
		}
		
		if(intent.getStringExtra("contactId")!=null){
		
			contactId = intent.getStringExtra("contactId");
		
		}
		
		if(intent.getStringExtra("name")!=null){
		
			name = intent.getStringExtra("name");
		
		}
		
		if(intent.getStringExtra("addr")!=null){
		
			addr = intent.getStringExtra("addr");
		
		}
		
		if(intent.getStringExtra("mobile")!=null){
		
			mobile = intent.getStringExtra("mobile");
		
		}
		
		// Example: "[3,7]" gives {"3","7"}. "[2,1]" becomes "2,1,", and split drops the trailing
		// empty string, giving {"2","1"}. Index i is shared by both arrays, so number_arr needs at
		// least as many entries as seed_arr.
		String[] seed_arr = seed_ids_arr.replace("[", "").replace("]", "")
				.split(",");
		String[] number_arr = numbers_arr.replace("[", "").replace("]", ",")
				.split(",");

		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		name_and_phone = (TextView) findViewById(R.id.name_and_phone);
		address = (TextView)findViewById(R.id.address);
		checkOutListView = (NoScrollListView) findViewById(R.id.checkOutListView);
		total_money = (TextView) findViewById(R.id.total_money);
		total = (TextView) findViewById(R.id.total);
		contact_id = (TextView) findViewById(R.id.contact_id);
		
		scorll = (ScrollView)findViewById(R.id.scorll);
		// Starts the scroll view at its top.
		scorll.smoothScrollTo(0, 0);
		
		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		String person_id = sharedPref.getString("person_id", "");
		
		DatabaseImp db = new DatabaseImp(getApplicationContext());
		db.open();

		// A non-empty contactId means the contact came in the Intent and is shown as passed.
		// Otherwise the person's stored contact is looked up. The contact_id text is what
		// submission reads, and "0" marks that there is no contact.
		if(!contactId.equals("")){
			
			name_and_phone.setText(name+"   "+mobile);
			address.setText(addr);
			
			contact_id.setText(contactId);
			
		}else{
			
			// findPersonById must return a person here, because its contact id is dereferenced
			// directly.
			Contact contact = db.get_contact_with_id(db.findPersonById(Long
					.parseLong(person_id)).getContact_id());
			
			if (contact == null) {
				name_and_phone.setVisibility(View.GONE);
				address.setText("请选择收货地址");
				contact_id.setText("0");
			} else {
				name_and_phone.setText(contact.getName() + "   "
						+ contact.getMobile());
				address.setText(contact.getCity() + contact.getAddress());
				contact_id.setText(contact.getId() + "");
			}
		}
		
		double money = 0;
		
		for (int i = 0; i < seed_arr.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();

			// Seeds missing from the database are skipped, so list can be shorter than seed_arr,
			// while number_arr stays indexed by i.
			Seed seed = db.get_seed_with_id(Long.parseLong(seed_arr[i]));
			
			if(seed!=null){
			
				// The stage is dereferenced without a null check, so every listed seed needs a
				// stage row.
				Bonus_Stage stage = db.get_stage_with_seedid(seed
						.getId());
				
				map.put("seed_name", seed.getName());
				map.put("seed_id", seed.getId() + "");

				DecimalFormat df1 = new DecimalFormat("#0.00");
				
				// Derived through Arith helpers from the stage amount and its percentage, then
				// shown with two decimals after "¥".
				double amount = Arith.mul(stage.getAmount(), Arith.sub(1, Arith.div(stage.getPercentage(), 100)));
				
				map.put("amount",
						"¥" + df1.format(amount));
				map.put("price", seed.getPrice() + "");
				map.put("num", number_arr[i] + "");
				// The line total is stored as a raw double string, not formatted with df1.
				map.put("total_money",
						Arith.mul(seed.getPrice(),
								Double.parseDouble(number_arr[i])) + "");

				// The expiry flag is a string, and only the exact "true" counts as expired.
				if (stage.getExpired().equals("true")) {
					map.put("date", "已过期");
				} else {
					
					Date date = new Date();
					Date expire_date = stage.getExpire_date();

					try {
						// Example: a diff of 90,000,000 ms gives days 1 and hours (90,000,000 −
						// 86,400,000) / 3,600,000 = 1, shown as 1 day 1 hour. Zero days with under
						// an hour uses the shorter text.
						long diff = expire_date.getTime() - date.getTime();// 差值以毫秒为单位
						long days = diff / (1000 * 60 * 60 * 24);

						long hours = (diff - days * (1000 * 60 * 60 * 24))
								/ (1000 * 60 * 60);
						
						// An empty catch: if expire_date is null, getTime throws, the exception is
						// swallowed, and the row gets no "date" entry.
						if(days==0&&hours<1){
							
							map.put("date", "红包还剩不到1小时");
							
						}else{

							map.put("date", "红包还剩" + days + "天" + hours + "小时");

						}
						
					} catch (Exception e) {

					}
					
				}

				// Adds the same price × quantity product that the row shows as total_money.
				money = money
						+ Arith.mul(seed.getPrice(),
								Double.parseDouble(number_arr[i]));

				list.add(map);
				
			}
			
		}
		
		// Example: a sum of 25.5 shows as "25.50".
		DecimalFormat df1 = new DecimalFormat("#0.00");
		total_money.setText(df1.format(money));
		
		// Closed only after the loop, because every row's seed and stage lookups need it open.
		db.close();

		// Keys and view ids pair by position, so both arrays must keep the same order.
		SimpleMakeSureAdapter adapter = new SimpleMakeSureAdapter(this, list,
				R.layout.custom_makesure_order_view, new String[] {
						"seed_name", "seed_id", "amount", "price", "num", "total_money", "date" }, 
						new int[] {
						R.id.seed_name, R.id.seed_id, R.id.amount, R.id.price,
						R.id.num, R.id.total_money, R.id.date});
		checkOutListView.setAdapter(adapter);

		relativeLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Forwards every extra this screen received, plus address_from naming this class.
				// Because this activity finishes, its state survives only through these extras.
				Intent intent = new Intent(MakeSureOrderDActivity.this,
						ChooseAddressActivity.class);
				
				intent.putExtra("seed_ids_arr", seed_ids_arr);
				intent.putExtra("numbers_arr", numbers_arr);
				intent.putExtra("address_from", "MakeSureOrderDActivity");
				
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
				
				startActivity(intent);

				finish();

			}

		});
		
		total.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Submission needs a contact id other than "" or "0".
				if(contact_id.getText().toString().equals("")||contact_id.getText().toString().equals("0")){
					
					Toast.makeText(getApplicationContext(), "请选择收货地址", Toast.LENGTH_SHORT).show();
					
				}else{
					
					// rebuild the items on every tap so repeated taps don't duplicate them
					item_list.clear();
					
					// Each row becomes an Item. num must parse as an int and seed_id as a long, or
					// the tap throws.
					for (int i = 0; i < list.size(); i++) {
						Item item = new Item();
						
						// Rows without a "note" key are sent with an empty note.
						if(list.get(i).get("note")==null){
							
							item.setNote("");
							
						}else{
							
							item.setNote(list.get(i).get("note"));
							
						}
						
						item.setNumber(Integer.parseInt(list.get(i).get("num")));
						item.setSeed_id(Long.parseLong(list.get(i).get("seed_id")));
						
						item_list.add(item);
					}
					
					// When offline, the tap does nothing after building the items.
					if (new Networking(MakeSureOrderDActivity.this).isNetworkOnline()) {
						
						SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
						String username = sharedPref.getString("username", "");
						String password = sharedPref.getString("password", "");
						
						try{

							// The items are serialized to a JSON string with fastjson and passed
							// along with the contact id and the item count.
							CreateOrderTask task = new CreateOrderTask(MakeSureOrderDActivity.this, username, password, JSON.toJSONString(item_list), contact_id.getText().toString(), item_list.size(), pd);
							task.execute();
							
						}catch (Exception e) {
							Log.e("InvitationActivity", e.toString());
						}
						
					}
					
				}
				
			}

		});
		
	}

	/**
	 * super.onBackPressed finishes this activity by default; MainActivity is then opened on tab
	 * "2".
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		Intent intent = new Intent(MakeSureOrderDActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "2");
		startActivity(intent);
		
		finish();
	}

	/**
	 * Same navigation without calling super, for use with a View argument.
	 */
	public void onBackPressed(View v) {

		Intent intent = new Intent(MakeSureOrderDActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "2");
		startActivity(intent);
		
		finish();
		
	}

}
