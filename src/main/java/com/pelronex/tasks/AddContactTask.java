/*
 * Sends a new contact's name, mobile, city and address to the server in the background. On
 * success, it stores the contact locally, links it to the current person and relaunches
 * AddressList with the caller's navigation state. Only the credentials and the four contact fields
 * go into the request. Most other fields are navigation extras captured in the constructor and
 * forwarded unchanged as Intent extras. The flow is the same as the bank task: onPreExecute shows
 * a dialog, doInBackground calls RestClient and returns its static feed, and onPostExecute
 * branches on the JSON "status".
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Contact;
import com.pelronex.tabs.AddressList;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContactTask extends AsyncTask<String, Void, String> {

	private Activity activity;

	private String name;

	private String mobile;

	private String city;

	private String address;

	private String username;

	private String password;

	private String seed_ids_arr;
	private String numbers_arr;
	private String activity_from;
	private String seed_id;
	private String tab;
	private String type;
	private String flag;
	/**
	 * Forwarded as the "code" extra; it is unrelated to the server status, which onPostExecute
	 * reads into a local variable of the same name.
	 */
	private String code;
	private String favorite_activity_from;
	private String record_nickname;
	private String record_other_user_id;
	private String record_user_id;
	private String record_id;
	private String accessary_id;
	private String money_record_activity_from;
	private String transaction_detail_activity_from;
	private String cart_activity_from;
	private String address_activity_from;
	private String address_from;
	private String contactIdStr;
	private String pay_activity_from;
	private String log;
	private String role;
	private String amount;
	private String noteStr;
	private String num;
	private String alipay_change;

	private ProgressDialog pd;

	private View v;

	/**
	 * Each argument is stored in the field of matching meaning, with nameString, mobileString,
	 * cityString and addressString mapped to name, mobile, city and address. The pd argument is
	 * overwritten in onPreExecute.
	 */
	public AddContactTask(Activity activity, String username, String password,
			String nameString, String mobileString, String cityString,
			String addressString, String seed_ids_arr, String numbers_arr,
			String seed_id, String activity_from, String tab, String type,
			String flag, String code, String favorite_activity_from,
			String record_nickname, String record_other_user_id,
			String record_user_id, String record_id, String accessary_id,
			String money_record_activity_from,
			String transaction_detail_activity_from, String cart_activity_from,
			String address_activity_from, String address_from,
			String contactIdStr, String pay_activity_from, String log,
			String role, String amount, String noteStr, String num,
			String alipay_change, View v, ProgressDialog pd) {

		this.activity = activity;
		this.username = username;
		this.password = password;
		this.name = nameString;
		this.mobile = mobileString;
		this.city = cityString;
		this.address = addressString;
		this.seed_ids_arr = seed_ids_arr;
		this.numbers_arr = numbers_arr;
		this.activity_from = activity_from;
		this.seed_id = seed_id;
		this.tab = tab;
		this.type = type;
		this.flag = flag;
		this.code = code;
		this.favorite_activity_from = favorite_activity_from;
		this.record_nickname = record_nickname;
		this.record_other_user_id = record_other_user_id;
		this.record_user_id = record_user_id;
		this.record_id = record_id;
		this.accessary_id = accessary_id;
		this.money_record_activity_from = money_record_activity_from;
		this.transaction_detail_activity_from = transaction_detail_activity_from;
		this.cart_activity_from = cart_activity_from;
		this.address_activity_from = address_activity_from;
		this.address_from = address_from;
		this.contactIdStr = contactIdStr;
		this.pay_activity_from = pay_activity_from;
		this.log = log;
		this.role = role;
		this.amount = amount;
		this.noteStr = noteStr;
		this.num = num;
		this.alipay_change = alipay_change;
		this.pd = pd;
		this.v = v;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A themed dialog is built from the view's context; because it cannot be cancelled, the
		// user waits until onPostExecute dismisses it.
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		// Looks up the platform title divider by name so it can be tinted with the theme colour;
		// the value is a view id.
		int color = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(color);
		divider.setBackgroundColor(activity.getResources().getColor(
				R.color.theme));
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			RestClient.connect_add_contatc(URL_UTIL.serverUrl() + "add_contact_v2",
					username, password, name, mobile, city, address);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// Returns the static RestClient.feed rather than a value from the call, so a thrown
		// exception still yields whatever that field currently holds.
		return RestClient.feed;

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (result != null) {
			Log.i("PostExecute: ", result);
			// This local shadows the code field; the "" default routes a body that cannot be
			// parsed to the network-error toast.
			String code = "";
			String contact_id ="";
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
				contact_id = json.getString("contact_id");
				Log.i("status", "code:" + code);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Only status "1" writes to the database and navigates; "0" shows the failure toast,
			// and any other value, including a missing status, shows the network-error toast.
			if (code.equals("1")) {
				
				SharedPreferences sharedPref = activity.getSharedPreferences(
						"mypref", Context.MODE_PRIVATE);
				Long user_id = sharedPref.getLong("userid", 0);
				// Falls back to "" when no person id is stored.
				String person_id = sharedPref.getString("person_id", "");
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				// The contact keeps the id assigned by the server, so the local row and the server
				// record share one id.
				Contact contact = new Contact(Long.parseLong(contact_id),user_id, name, city, address,
						mobile);
				db.create_contact(contact);
				// Links the stored person to this contact by the contact's id. It must run after
				// create_contact and before close.
				db.updatePersonContactId(Long.parseLong(person_id), contact.getId());
				db.close();
				Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show();
				final Intent intent = new Intent(activity,
						AddressList.class);
				// SEED_ID and ACTIVITY_FROM are written under upper-case keys while every other
				// extra uses its field name, so AddressList must read them with exactly these
				// keys.
				intent.putExtra("seed_ids_arr", seed_ids_arr);
				intent.putExtra("numbers_arr", numbers_arr);
				intent.putExtra("SEED_ID", seed_id);
				intent.putExtra("ACTIVITY_FROM", activity_from);
				intent.putExtra("tab", tab);
				intent.putExtra("type", type);
				intent.putExtra("flag", flag);
				// this.code is needed because the local status variable shadows the field; without
				// it the server status would be forwarded instead.
				intent.putExtra("code", this.code);
				intent.putExtra("favorite_activity_from",
						favorite_activity_from);
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id",
						record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id", record_id);
				intent.putExtra("accessary_id", accessary_id);
				intent.putExtra("money_record_activity_from",
						money_record_activity_from);
				intent.putExtra("transaction_detail_activity_from",
						transaction_detail_activity_from);
				intent.putExtra("cart_activity_from",
						cart_activity_from);
				intent.putExtra("address_activity_from",
						address_activity_from);
				intent.putExtra("address_from",
						address_from);
				intent.putExtra("contactIdStr",
						contactIdStr);
				intent.putExtra("pay_activity_from",
						pay_activity_from);
				intent.putExtra("log", log);
				intent.putExtra("role", role);
				intent.putExtra("amount", amount);
				intent.putExtra("noteStr", noteStr);
				intent.putExtra("num", num);
				intent.putExtra("alipay_change",
						alipay_change);
				activity.startActivity(intent);
				// Finishing the add screen keeps it off the back stack once AddressList has been
				// started.
				activity.finish();
				
			} else if (code.equals("0")) {
				Toast.makeText(activity, "添加失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
			}
			try {
				// Pauses for one second after the toast and before the dialog is dismissed, on
				// both the success and the failure branches.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
		// Dismissed whether or not a result arrived.
		if (pd != null) {
			pd.dismiss();
		}

	}
}
