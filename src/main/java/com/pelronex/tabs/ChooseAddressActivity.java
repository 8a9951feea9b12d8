/*
 * Lets the signed-in user pick a delivery contact from the local database, then hands a large
 * bundle of navigation and payment state on to the next screen. onCreate copies the incoming
 * extras into string fields, loads the contacts for the user id kept in shared preferences, and
 * shows them in a list. Those fields are then replayed into whichever Intent a row tap, the edit
 * button or a back action builds. The target depends on address_from: "WXPAY" leads to
 * PaySeedActivity, and other values lead to MakeSureOrderDActivity or, on back, to no new screen.
 * Each outgoing path starts the target and then calls finish(), so this screen is not left beneath
 * it.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.pelronex.R;
import com.example.pelronex.wxapi.PaySeedActivity;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleAddressAdapter;
import com.pelronex.models.Contact;
import com.pelronex.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most string fields mirror an Intent extra and are read only to be forwarded again, while
 * address_from and activity_from also choose branches.
 */
public class ChooseAddressActivity extends BaseActivity {
	/**
	 * Filled once in onCreate from the database. The rows on screen are built from string maps
	 * copied out of it, so changing this list afterwards does not change what is shown.
	 */
	ArrayList<Contact> contact_list = null;
	private RelativeLayout edit;
	private ListView listView;

	/**
	 * Each guarded field is assigned only when getStringExtra returns non-null, so an extra that
	 * never arrived keeps its default and is forwarded as "" rather than dropped.
	 */
	private String seed_ids_arr = "";
	private String numbers_arr = "";
	private String address_from = "";

	private String pay_activity_from = "";
	private String role = "";
	private String log = "";
	private String amount = "";
	private String noteStr = "";
	/**
	 * Defaults to "1" rather than "", so an absent quantity is forwarded as one.
	 */
	private String num = "1";
	private String alipay_change = "";

	/**
	 * Holds the contact id received on arrival. Back navigation to PaySeedActivity returns this
	 * value, while a row tap sends the newly picked id instead.
	 */
	private String contactIdStr = "";

	private String code = "";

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_address);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		edit = (RelativeLayout) findViewById(R.id.edit);
		listView = (ListView) findViewById(android.R.id.list);
		final Intent intent = getIntent();
		// Decides every later branch: "WXPAY" routes to payment on both tap and back, and
		// "MakeSureOrderDActivity" matters only for back navigation.
		address_from = intent.getStringExtra("address_from");
		if (intent.getStringExtra("seed_ids_arr") != null) {
			seed_ids_arr = intent.getStringExtra("seed_ids_arr");
		}
		if (intent.getStringExtra("numbers_arr") != null) {
			numbers_arr = intent.getStringExtra("numbers_arr");
		}
		if (intent.getStringExtra("ACTIVITY_FROM") != null) {
			activity_from = intent.getStringExtra("ACTIVITY_FROM");
		}
		if (intent.getStringExtra("SEED_ID") != null) {
			seed_id = intent.getStringExtra("SEED_ID");
			Log.i("==ChooseAddressActivity==", seed_id);
		}
		// payment state
		if (intent.getStringExtra("pay_activity_from") != null) {
			pay_activity_from = intent.getStringExtra("pay_activity_from");
		}
		// tab is read only when the source is bonus_pelronex. For any other source it keeps "" and
		// is forwarded empty.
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

		if (intent.getStringExtra("log") != null) {
			log = intent.getStringExtra("log");
		}
		if (intent.getStringExtra("role") != null) {
			role = intent.getStringExtra("role");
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
		// 如果是此种情况，就必须把各种状态保存
		if (intent.getStringExtra("record_nickname") != null) {
			record_nickname = intent.getStringExtra("record_nickname");
		}
		if (intent.getStringExtra("record_other_user_id") != null) {
			record_other_user_id = intent
					.getStringExtra("record_other_user_id");
		}
		if (intent.getStringExtra("record_user_id") != null) {
			record_user_id = intent.getStringExtra("record_user_id");
		}
		if (intent.getStringExtra("record_id") != null) {
			record_id = intent.getStringExtra("record_id");
		}
		if (intent.getStringExtra("accessary_id") != null) {
			accessary_id = intent.getStringExtra("accessary_id");
		}
		if (intent.getStringExtra("money_record_activity_from") != null) {
			money_record_activity_from = intent
					.getStringExtra("money_record_activity_from");
		}
		if (intent.getStringExtra("transaction_detail_activity_from") != null) {
			transaction_detail_activity_from = intent
					.getStringExtra("transaction_detail_activity_from");
		}

		if (intent.getStringExtra("cart_activity_from") != null) {
			cart_activity_from = intent.getStringExtra("cart_activity_from");
		}

		if (intent.getStringExtra("contactIdStr") != null) {
			contactIdStr = intent.getStringExtra("contactIdStr");
		}
		// The database is opened for this one query and closed straight after, before the rows are
		// built from the returned objects.
		DatabaseImp db = new DatabaseImp(ChooseAddressActivity.this);
		db.open();
		SharedPreferences pref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// With no "userid" saved in mypref, the id falls back to 0 and the query runs for that
		// value.
		Long user_id = pref.getLong("userid", 0);
		contact_list = db.get_contact_list(user_id);
		db.close();
		String city = "";
		String address = "";

		// Declared final so the row-click listener can capture it. Each map holds id, name,
		// address and mobile as strings.
		final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (Contact contact : contact_list) {
			HashMap<String, String> seedMap = new HashMap<String, String>();
			// Appending "" turns the id into its string form, e.g. 42 becomes "42". That string is
			// what a tap later forwards as contactIdStr or contactId.
			seedMap.put("id", contact.getId() + "");
			seedMap.put("name", contact.getName());
			city = contact.getCity();
			address = contact.getAddress();
			// City and street are joined with no separator, so "Hangzhou" and "No. 5 Road" become
			// "HangzhouNo. 5 Road". This combined value is also what is sent on as addr.
			String addr = city + address;
			seedMap.put("address", addr);
			seedMap.put("mobile", contact.getMobile());
			list.add(seedMap);
		}

		// The from-keys and the view ids are paired by position, so id goes to R.id.id, name to
		// R.id.name and so on. Reordering one array without the other swaps the shown fields.
		SimpleAddressAdapter adapter = new SimpleAddressAdapter(
				ChooseAddressActivity.this, list, R.layout.custom_address_view,
				new String[] { "id", "name", "address", "mobile" }, new int[] {
						R.id.id, R.id.name, R.id.address, R.id.mobile });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list passed to the adapter, which relies on the rows
				// appearing in list order.
				HashMap<String, String> recordMap = (HashMap<String, String>) list
						.get(position);
				String contactId = recordMap.get("id");
				String name = recordMap.get("name");
				String addr = recordMap.get("address");
				String mobile = recordMap.get("mobile");
				// The payment branch forwards only the chosen id, not the name, address or mobile,
				// and it carries the payment fields. It does not pass seed_ids_arr, numbers_arr or
				// cart_activity_from.
				if (address_from.equals("WXPAY")) {
					final Intent intentIn = new Intent(
							ChooseAddressActivity.this, PaySeedActivity.class);
					intentIn.putExtra("contactIdStr", contactId);
					intentIn.putExtra("ACTIVITY_FROM", activity_from);
					intentIn.putExtra("SEED_ID", seed_id);
					intentIn.putExtra("pay_activity_from", pay_activity_from);
					intentIn.putExtra("tab", tab);
					intentIn.putExtra("flag", flag);
					intentIn.putExtra("type", type);
					intentIn.putExtra("code", code);
					intentIn.putExtra("favorite_activity_from",
							favorite_activity_from);
					intentIn.putExtra("log", log);
					intentIn.putExtra("role", role);
					// Set to the literal "WXPAY", the value already matched above, so
					// PaySeedActivity receives the same routing tag it would get from the field.
					intentIn.putExtra("address_from", "WXPAY");
					intentIn.putExtra("amount", amount);
					intentIn.putExtra("noteStr", noteStr);
					intentIn.putExtra("num", num);
					intentIn.putExtra("alipay_change", alipay_change);
					intentIn.putExtra("record_nickname", record_nickname);
					intentIn.putExtra("record_other_user_id",
							record_other_user_id);
					intentIn.putExtra("record_user_id", record_user_id);
					intentIn.putExtra("record_id", record_id);
					intentIn.putExtra("accessary_id", accessary_id);
					intentIn.putExtra("money_record_activity_from",
							money_record_activity_from);
					intentIn.putExtra("transaction_detail_activity_from",
							transaction_detail_activity_from);
					startActivity(intentIn);
					finish();
				} else {
					// The order-confirmation branch sends the picked contact's display fields
					// along with the cart and record state. It sends none of the payment fields
					// such as amount, role or log.
					final Intent intentIn = new Intent(
							ChooseAddressActivity.this,
							MakeSureOrderDActivity.class);
					intentIn.putExtra("contactId", contactId);
					intentIn.putExtra("name", name);
					intentIn.putExtra("addr", addr);
					intentIn.putExtra("mobile", mobile);
					intentIn.putExtra("seed_ids_arr", seed_ids_arr);
					intentIn.putExtra("numbers_arr", numbers_arr);
					intentIn.putExtra("SEED_ID", seed_id);
					intentIn.putExtra("ACTIVITY_FROM", activity_from);
					intentIn.putExtra("tab", tab);
					intentIn.putExtra("type", type);
					intentIn.putExtra("flag", flag);
					intentIn.putExtra("code", code);
					intentIn.putExtra("favorite_activity_from",
							favorite_activity_from);
					// 如果是此种情况，就必须把各种状态保存
					intentIn.putExtra("record_nickname", record_nickname);
					intentIn.putExtra("record_other_user_id",
							record_other_user_id);
					intentIn.putExtra("record_user_id", record_user_id);
					intentIn.putExtra("record_id", record_id);
					intentIn.putExtra("accessary_id", accessary_id);
					intentIn.putExtra("money_record_activity_from",
							money_record_activity_from);
					intentIn.putExtra("transaction_detail_activity_from",
							transaction_detail_activity_from);

					intentIn.putExtra("cart_activity_from", cart_activity_from);
					startActivity(intentIn);
					// Calling finish() after startActivity drops this screen, so pressing back on
					// the order screen does not return here.
					finish();
				}

			}

		});

		// Opens AddressList and tags the request with this class name. It forwards every stored
		// field, including address_from unchanged and contactIdStr as it was received, so no state
		// is lost when this activity finishes.
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent intentOut = new Intent(ChooseAddressActivity.this,
						AddressList.class);
				intentOut.putExtra("address_activity_from",
						"ChooseAddressActivity");
				intentOut.putExtra("seed_ids_arr", seed_ids_arr);
				intentOut.putExtra("numbers_arr", numbers_arr);
				intentOut.putExtra("SEED_ID", seed_id);
				intentOut.putExtra("ACTIVITY_FROM", activity_from);
				intentOut.putExtra("tab", tab);
				intentOut.putExtra("type", type);
				intentOut.putExtra("flag", flag);
				intentOut.putExtra("code", code);
				intentOut.putExtra("favorite_activity_from",
						favorite_activity_from);
				// 如果是此种情况，就必须把各种状态保存
				intentOut.putExtra("record_nickname", record_nickname);
				intentOut.putExtra("record_other_user_id",
						record_other_user_id);
				intentOut.putExtra("record_user_id", record_user_id);
				intentOut.putExtra("record_id", record_id);
				intentOut.putExtra("accessary_id", accessary_id);
				intentOut.putExtra("money_record_activity_from",
						money_record_activity_from);
				intentOut.putExtra("transaction_detail_activity_from",
						transaction_detail_activity_from);
				intentOut.putExtra("cart_activity_from", cart_activity_from);

				// payment state
				intentOut.putExtra("address_from", address_from);
				intentOut.putExtra("contactIdStr", contactIdStr);
				intentOut.putExtra("pay_activity_from", pay_activity_from);
				intentOut.putExtra("log", log);
				intentOut.putExtra("role", role);
				intentOut.putExtra("amount", amount);
				intentOut.putExtra("noteStr", noteStr);
				intentOut.putExtra("num", num);
				intentOut.putExtra("alipay_change", alipay_change);
				startActivity(intentOut);
				finish();
			}
		});
	}

	/**
	 * Hardware back first runs the default handling. Then, for the two known address_from values,
	 * it starts the calling screen again with the saved state. Any other value ends with only the
	 * default behaviour.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Rebuilds the order screen without a contact, so that screen receives no contactId, name,
		// addr or mobile from here, only the cart and record state.
		if (address_from.equals("MakeSureOrderDActivity")) {
			final Intent intentIn = new Intent(ChooseAddressActivity.this,
					MakeSureOrderDActivity.class);
			intentIn.putExtra("seed_ids_arr", seed_ids_arr);
			intentIn.putExtra("numbers_arr", numbers_arr);
			intentIn.putExtra("SEED_ID", seed_id);
			intentIn.putExtra("ACTIVITY_FROM", activity_from);
			intentIn.putExtra("tab", tab);
			intentIn.putExtra("type", type);
			intentIn.putExtra("flag", flag);
			intentIn.putExtra("code", code);
			intentIn.putExtra("favorite_activity_from", favorite_activity_from);
			// 如果是此种情况，就必须把各种状态保存
			intentIn.putExtra("record_nickname", record_nickname);
			intentIn.putExtra("record_other_user_id", record_other_user_id);
			intentIn.putExtra("record_user_id", record_user_id);
			intentIn.putExtra("record_id", record_id);
			intentIn.putExtra("accessary_id", accessary_id);
			intentIn.putExtra("money_record_activity_from",
					money_record_activity_from);
			intentIn.putExtra("transaction_detail_activity_from",
					transaction_detail_activity_from);

			intentIn.putExtra("cart_activity_from", cart_activity_from);
			startActivity(intentIn);
			finish();
		} else if (address_from.equals("WXPAY")) {
			final Intent intentIn = new Intent(ChooseAddressActivity.this,
					PaySeedActivity.class);
			intentIn.putExtra("contactIdStr", contactIdStr);
			intentIn.putExtra("ACTIVITY_FROM", activity_from);
			intentIn.putExtra("SEED_ID", seed_id);
			intentIn.putExtra("pay_activity_from", pay_activity_from);
			intentIn.putExtra("tab", tab);
			intentIn.putExtra("flag", flag);
			intentIn.putExtra("type", type);
			intentIn.putExtra("code", code);
			intentIn.putExtra("favorite_activity_from", favorite_activity_from);

			intentIn.putExtra("log", log);
			intentIn.putExtra("role", role);
			intentIn.putExtra("amount", amount);
			intentIn.putExtra("noteStr", noteStr);
			intentIn.putExtra("num", num);
			intentIn.putExtra("alipay_change", alipay_change);
			// 如果是此种情况，就必须把各种状态保存
			intentIn.putExtra("record_nickname", record_nickname);
			intentIn.putExtra("record_other_user_id", record_other_user_id);
			intentIn.putExtra("record_user_id", record_user_id);
			intentIn.putExtra("record_id", record_id);
			intentIn.putExtra("accessary_id", accessary_id);
			intentIn.putExtra("money_record_activity_from",
					money_record_activity_from);
			intentIn.putExtra("transaction_detail_activity_from",
					transaction_detail_activity_from);
			startActivity(intentIn);
			finish();
		}
	}

	/**
	 * An overload taking a View, the form used for click handlers. It repeats the key override's
	 * two branches but does not call super, so for any other address_from nothing happens and the
	 * screen stays open.
	 */
	public void onBackPressed(View v) {
		// This order-screen branch mirrors the one in the key override field for field. The two
		// are separate copies, so an extra added to one must be added to the other.
		if (address_from.equals("MakeSureOrderDActivity")) {
			final Intent intentIn = new Intent(ChooseAddressActivity.this,
					MakeSureOrderDActivity.class);
			intentIn.putExtra("seed_ids_arr", seed_ids_arr);
			intentIn.putExtra("numbers_arr", numbers_arr);
			intentIn.putExtra("SEED_ID", seed_id);
			intentIn.putExtra("ACTIVITY_FROM", activity_from);
			intentIn.putExtra("tab", tab);
			intentIn.putExtra("type", type);
			intentIn.putExtra("flag", flag);
			intentIn.putExtra("code", code);
			intentIn.putExtra("favorite_activity_from", favorite_activity_from);
			// 如果是此种情况，就必须把各种状态保存
			intentIn.putExtra("record_nickname", record_nickname);
			intentIn.putExtra("record_other_user_id", record_other_user_id);
			intentIn.putExtra("record_user_id", record_user_id);
			intentIn.putExtra("record_id", record_id);
			intentIn.putExtra("accessary_id", accessary_id);
			intentIn.putExtra("money_record_activity_from",
					money_record_activity_from);
			intentIn.putExtra("transaction_detail_activity_from",
					transaction_detail_activity_from);
			intentIn.putExtra("cart_activity_from", cart_activity_from);
			startActivity(intentIn);
			finish();
		} else if (address_from.equals("WXPAY")) {
			final Intent intentIn = new Intent(ChooseAddressActivity.this,
					PaySeedActivity.class);
			intentIn.putExtra("contactIdStr", contactIdStr);
			intentIn.putExtra("ACTIVITY_FROM", activity_from);
			intentIn.putExtra("SEED_ID", seed_id);
			intentIn.putExtra("pay_activity_from", pay_activity_from);
			intentIn.putExtra("tab", tab);
			intentIn.putExtra("flag", flag);
			intentIn.putExtra("type", type);
			intentIn.putExtra("code", code);
			intentIn.putExtra("favorite_activity_from", favorite_activity_from);

			intentIn.putExtra("log", log);
			intentIn.putExtra("role", role);
			intentIn.putExtra("amount", amount);
			intentIn.putExtra("noteStr", noteStr);
			intentIn.putExtra("num", num);
			intentIn.putExtra("alipay_change", alipay_change);
			// 如果是此种情况，就必须把各种状态保存
			intentIn.putExtra("record_nickname", record_nickname);
			intentIn.putExtra("record_other_user_id", record_other_user_id);
			intentIn.putExtra("record_user_id", record_user_id);
			intentIn.putExtra("record_id", record_id);
			intentIn.putExtra("accessary_id", accessary_id);
			intentIn.putExtra("money_record_activity_from",
					money_record_activity_from);
			intentIn.putExtra("transaction_detail_activity_from",
					transaction_detail_activity_from);
			startActivity(intentIn);
			finish();
		}
	}
}
