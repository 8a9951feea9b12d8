/*
 * Shows the details of one order. onCreate opens the local database, loads the order, its items,
 * the first item's logistics and seed, and the delivery contact, then builds one string map per
 * item for a list adapter before closing the database. The status extra from the launching intent
 * decides which items load and what the two bottom buttons do. When the contact is not stored
 * locally, GetContactWithIdTask runs on a new thread with the saved credentials and the two
 * contact text views. Both back paths reopen OrderMainActivity with the tab extra.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.example.pelronex.wxapi.ChoosePayWayActivity;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleOrderDetailAdapter;
import com.pelronex.main.OrderMainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Contact;
import com.pelronex.models.Item;
import com.pelronex.models.Item_Logistics;
import com.pelronex.models.OrderD;
import com.pelronex.models.Seed;
import com.pelronex.tasks.GetContactWithIdTask;
import com.pelronex.tasks.RemoveOrderTask;
import com.pelronex.util.Arith;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.NoScrollListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {
	private ScrollView scorll;
	private TextView name_and_phone, address, contact_id;
	/**
	 * All four are read from the launching intent in onCreate; status selects the items, labels
	 * and button actions, and tab is handed back to OrderMainActivity on back navigation.
	 */
	private String order_id = "", item_id = "", status = "", tab = "";
	private NoScrollListView checkOutListView;
	private TextView textView1, textView2;
	private LinearLayout linearLayout1;
	ProgressDialog pd;

	OrderD order = null;
	ArrayList<Item> item_list = new ArrayList<Item>();
	Item_Logistics item_Logistics = null;
	Seed seed = null;
	Contact contact = null;
	/**
	 * One map per displayed item row, keyed by the names in the adapter's from-array; filled in
	 * onCreate before the adapter is created.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);

		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.hide();
		}

		scorll = (ScrollView) findViewById(R.id.scorll);
		name_and_phone = (TextView) findViewById(R.id.name_and_phone);
		contact_id = (TextView) findViewById(R.id.contact_id);
		address = (TextView) findViewById(R.id.address);
		checkOutListView = (NoScrollListView) findViewById(R.id.checkOutListView);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);

		scorll.smoothScrollTo(0, 0);

		Intent i = getIntent();
		order_id = i.getStringExtra("order_id");
		item_id = i.getStringExtra("item_id");
		status = i.getStringExtra("status");
		tab = i.getStringExtra("tab");

		DatabaseImp db = new DatabaseImp(getApplicationContext());
		db.open();
		// Precondition: the order_id extra must be a decimal long string, or parseLong throws
		// before anything is shown.
		order = db.get_order_with_id(Long.parseLong(order_id));

		// An unpaid order shows every item of the order; any other status shows only the single
		// item named by the item_id extra.
		if (status.equals("To_be_paid")) {
			item_list = db.get_item_with_order_id(order.getId());
		} else {
			item_list.add(db.get_item_with_id(Long.valueOf(Long
					.parseLong(item_id))));
		}
		// Logistics and seed come from the first item only, so item_list must not be empty here;
		// both later decide what the Processed buttons do.
		item_Logistics = db.get_item_logistics_with_id(item_list.get(0).getId());
		seed = db.get_seed_with_id(item_list.get(0).getSeed_id());

		// A null or zero contact id is treated as no address: the name row is hidden and the
		// address view shows placeholder text.
		if (order.getContact_id() == null || order.getContact_id() == 0l) {
			name_and_phone.setVisibility(View.GONE);
			address.setText("暂无收货地址");
		} else {
			contact = db.get_contact_with_id(order.getContact_id());
			// The contact id is set but not cached locally, so username and password from the
			// "mypref" preferences go to GetContactWithIdTask on a separate thread together with
			// the two views it receives.
			if (contact == null) {
				SharedPreferences sharedPref = getSharedPreferences(
						"mypref", Context.MODE_PRIVATE);
				String username = sharedPref.getString(
						"username", "");
				String password = sharedPref.getString(
						"password", "");
				try {
					GetContactWithIdTask task = new GetContactWithIdTask(
							OrderDetailActivity.this, username, password, ""
									+ order.getContact_id(), name_and_phone,
							address);
					Thread t = new Thread(task);
					t.start();
				} catch (Exception e) {
					Log.e("OrderDetailActivity", e.toString());
				}
			} else {
				name_and_phone
						.setText(contact.getName() + "   " + contact.getMobile());

				address.setText(contact.getCity() + contact.getAddress());
			}
		}

		// Items whose seed is missing from the database are skipped, so list can hold fewer rows
		// than item_list.
		for (Item item : item_list) {
			HashMap<String, String> temp = new HashMap<String, String>();
			Seed s = db.get_seed_with_id(item.getSeed_id());
			if (s != null) {
				temp.put("seed_id", "" + item.getSeed_id());
				temp.put("seed_name", s.getName());
				// A status with no matching case leaves the "status" key unset for that row.
				switch (item.getStatus()) {
				case "To_be_paid":
					temp.put("status", "待支付");
					break;
				case "To_be_prcessed":
					temp.put("status", "待发货");
					break;
				case "Processed":
					temp.put("status", "已完成");
					break;
				case "Removed":
					temp.put("status", "已取消");
					break;
				}
				temp.put("num", "" + item.getNumber());

				Bonus_Stage stage = db.get_stage_with_seedid(item
						.getSeed_id());
				DecimalFormat df1 = new DecimalFormat("#0.00");

				// Zero-price seed: price and total both show the order amount, and the bonus is a
				// percentage. Example: amount_rate 10 and stage percentage 20 give 0.1 × 0.8 × 100
				// = 8.0, shown as "8.0%"; an order amount of 250 then gives 250 × 8.0 / 100 =
				// 20.0.
				if (s.getPrice() == 0) {
					temp.put("price", db.get_order_with_id(
							Long.valueOf(Long.parseLong(order_id)))
							.getOrder_amount() + "");
					temp.put("total_money", db.get_order_with_id(
							Long.valueOf(Long.parseLong(order_id)))
							.getOrder_amount() + "");

					Bonus_Stage bs = db.get_stage_with_seedid(s
							.getId());
					double amount_rate1 = Arith.div(bs.getAmount_rate(), 100d);

					double perAmount = Arith.sub(1, Arith.div(stage
							.getPercentage(), 100.0d));
					double amount_rate2 = Arith.mul(amount_rate1, perAmount);
					amount_rate2 = Arith.mul(amount_rate2, 100);

					temp.put("amount", amount_rate2 + "%");

					double real_total_money = db.get_order_with_id(
							Long.valueOf(Long.parseLong(order_id)))
							.getOrder_amount();
					double bonus = Arith.div(
							Arith.mul(real_total_money, amount_rate2), 100d);
					// Building the BigDecimal from the double's string lets toPlainString print
					// very small or large bonuses without exponent notation.
					BigDecimal bd = new BigDecimal(bonus + "");
					temp.put("hongbao", bd.toPlainString());
				} else {
					// Priced seed: total is number × price, and the per-unit bonus is stage amount
					// × (1 − percentage/100). Example: amount 5, percentage 20, number 3 gives
					// "4.00" per unit and "12.00" in all.
					temp.put("price", s.getPrice() + "");
					double real_total_money = Arith.mul(
							item.getNumber().intValue(), s.getPrice());
					temp.put("total_money", real_total_money + "");

					double perAmount = Arith.mul(
							stage.getAmount(),
							Arith.sub(1, Arith.div(stage.getPercentage(),
									100.0d)));
					temp.put("amount", df1.format(perAmount));
					temp.put(
							"hongbao",
							df1.format(Arith.mul(perAmount,
									item.getNumber().intValue())));
				}

				// The expired flag is stored as text and compared with "true".
				if (stage.getExpired().equals("true")) {
					temp.put("date", "已过期");
				} else {
					Date now_Date = new Date();
					Date expire_Date = stage.getExpire_date();
					try {
						// Integer division splits the remaining milliseconds into whole days and
						// leftover hours; 90,000,000 ms gives 1 day and 1 hour. With zero days and
						// under one hour left, a fixed under-one-hour message is used. Any
						// exception here, such as a null expire date, leaves "date" unset.
						long diff = expire_Date.getTime() - now_Date.getTime();
						long days = diff / (1000 * 60 * 60 * 24);
						long hours = (diff - (1000 * 60 * 60 * 24 * days))
								/ (1000 * 60 * 60);

						if (days == 0 && hours < 1) {
							temp.put("date", "红包还剩不到" + 1 + "小时");
						} else {
							temp.put("date", "红包还剩" + days + "天" + hours
									+ "小时");
						}
					} catch (Exception e1) {
					}
				}
				list.add(temp);
			}
		}
		// All database reads are done by this point; the click handlers below use only fields that
		// are already loaded.
		db.close();

		// The from-keys and the to-view ids are paired by position, so both arrays must keep the
		// same order.
		SimpleOrderDetailAdapter simpleOrderDetailAdapter = new SimpleOrderDetailAdapter(
				getApplicationContext(),

				list,

				R.layout.custom_order_detail_view,

				new String[] { "seed_id", "seed_name", "status", "price", "num",
						"total_money", "date", "amount", "hongbao" },

				new int[] { R.id.seed_id, R.id.seed_name, R.id.status,
						R.id.price, R.id.num, R.id.total_money, R.id.date,
						R.id.amount, R.id.hongbao });
		checkOutListView.setAdapter(simpleOrderDetailAdapter);

		// String concatenation prints "null" when the order has no contact id.
		contact_id.setText(order.getContact_id() + "");

		// Only unpaid orders change the button labels; other statuses keep the layout's own text.
		if (status.equals("To_be_paid")) {
			textView1.setText("去支付");
			textView2.setText("取消订单");
		}

		// The button bar is hidden for To_be_prcessed and Removed, and for Processed when there is
		// no non-empty logistics number.
		if (status.equals("To_be_prcessed") || status.equals("Removed")) {
			linearLayout1.setVisibility(View.GONE);
		}

		if (status.equals("Processed")
				&& (item_Logistics == null
						|| item_Logistics.getLogistics_no() == null || item_Logistics
						.getLogistics_no().equals(""))) {
			linearLayout1.setVisibility(View.GONE);
		}

		textView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Pay opens ChoosePayWayActivity with the amount and id as strings and closes this
				// screen.
				if (status.equals("To_be_paid")) {
					Intent i = new Intent(getApplicationContext(),
							ChoosePayWayActivity.class);
					i.putExtra("order_amount", order.getOrder_amount()
							+ "");
					i.putExtra("order_id", order.getId().toString());
					startActivity(i);
					finish();

				} else if (status.equals("Processed")
						&& item_Logistics != null) {
					Intent phoneIntent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + seed.getContact()));

					startActivity(phoneIntent);
				}

			}
		});

		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel sends the saved credentials and the order id to RemoveOrderTask.
				if (status.equals("To_be_paid")) {
					SharedPreferences sharedPref = getSharedPreferences(
							"mypref", Context.MODE_PRIVATE);
					String usernameString = sharedPref.getString(
							"username", "");
					String passwordString = sharedPref.getString(
							"password", "");
					try {
						RemoveOrderTask task = new RemoveOrderTask(
								OrderDetailActivity.this, usernameString,
								passwordString, order_id, pd);
						task.execute();
					} catch (Exception e) {
						Log.e("OrderDetailActivity", e.toString());
					}
				} else if (status.equals("Processed")
						&& item_Logistics != null) {
					Intent i = new Intent(getApplicationContext(),
							OrderDLogisticsActivity.class);

					i.putExtra("logistics", item_Logistics.getLogistics_type());
					i.putExtra("order_no", item_Logistics.getLogistics_no());

					i.putExtra("order_id", order_id);
					i.putExtra("item_id", item_id);
					i.putExtra("status", status);
					i.putExtra("tab", tab);
					i.putExtra("order_logistics_activity_from",
							"OrderDetailActivity");

					startActivity(i);
					finish();

				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, OrderMainActivity is started with the tab extra passed
		// back.
		super.onBackPressed();

		Intent i = new Intent(this, OrderMainActivity.class);

		i.putExtra("tab", tab);
		startActivity(i);
		this.finish();
	}

	/**
	 * Does the same navigation as the back key but without calling super; its View parameter
	 * matches the signature of a layout onClick handler.
	 */
	public void onBackPressed(View v) {

		Intent i = new Intent(this, OrderMainActivity.class);
		i.putExtra("tab", tab);
		startActivity(i);
		this.finish();
	}
}
