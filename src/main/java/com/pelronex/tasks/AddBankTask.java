/*
 * Submits a new withdrawal bank account to the server off the main thread and, when the server
 * accepts it, stores a matching local record and reopens the withdrawal list. The constructor
 * captures the form values, credentials and the navigation extras that the list screen expects
 * back. onPreExecute shows a non-cancelable dialog, doInBackground posts the account through
 * RestClient, and onPostExecute reads the JSON "status" to choose between saving and navigating or
 * showing a toast.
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
import com.pelronex.models.WithdrawAccount;
import com.pelronex.tabs.WithdrawalListActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankTask extends AsyncTask<String, Void, String> {

	private Activity activity;
	private String username;
	private String password;
	private String bank_name;
	private String account_no;
	private String account_name;
	private View v;
	private ProgressDialog pd;
	private String record_nickname;
	private String record_other_user_id;
	private String record_user_id;
	private String record_id;
	private String withdraw_list_activity_from;

	public AddBankTask(Activity activity, String bank_name, String account_no,
			String account_name, String username, String password,
			String record_nickname, String record_other_user_id,
			String record_user_id, String record_id,
			String withdraw_list_activity_from, View v, ProgressDialog pd) {
		this.activity = activity;

		this.username = username;
		this.password = password;
		this.bank_name = bank_name;
		this.account_no = account_no;
		this.account_name = account_name;
		this.v = v;
		this.pd = pd;
		this.record_nickname = record_nickname;
		this.record_other_user_id = record_other_user_id;
		this.record_user_id = record_user_id;
		this.record_id = record_id;
		this.withdraw_list_activity_from = withdraw_list_activity_from;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog passed to the constructor is replaced here, so the one dismissed at the end
		// is always this one.
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		// The platform title divider is found by its resource name so it can be tinted with the
		// app theme colour; the variable holds a view id, not a colour.
		int color = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(color);
		divider.setBackgroundColor(activity.getResources().getColor(
				R.color.theme));
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			RestClient.connect_add_bank(URL_UTIL.serverUrl() + "withdraw_account_save",
					username, password, bank_name, account_no, account_name);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// The result is read from RestClient's static feed field after the call, even when the
		// call threw, so onPostExecute sees whatever that field holds at that moment.
		return RestClient.feed;
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			// Starting from "" sends a body that fails to parse to the final else branch; if
			// "status" parses but "withdraw_account_id" is missing, code keeps its value and the
			// id stays null.
			String code = "";
			Long withdraw_account_id = null;
			try {

				JSONObject json = new JSONObject(result); 
				code = json.getString("status"); 
				withdraw_account_id = Long.parseLong(json.getString("withdraw_account_id"));
				Log.i("status", "code:" + code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Status "1" saves and navigates, "0" is a rejection, "2" means the bank is already on
			// record, and any other value gets the same toast as a null result.
			if (code.equals("1")) {
				Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show();
				SharedPreferences sharedPref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
				// Falls back to 0 when no user id has been stored.
				Long user_id = sharedPref.getLong("userid", 0);
				// The local row uses the server-assigned id and the current time.
				WithdrawAccount w = new WithdrawAccount(withdraw_account_id,
						bank_name, account_no, account_name,
						user_id , "Invalid", new Date(),
						"false");
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				db.create_withdraw_account(w);
				db.close();
				// The record extras received by the constructor are handed back unchanged so the
				// list screen can restore its context.
				final Intent intent_start = new Intent(activity,
						WithdrawalListActivity.class);
				intent_start.putExtra("record_nickname", record_nickname);
				intent_start.putExtra("record_other_user_id",
						record_other_user_id);
				intent_start.putExtra("record_user_id", record_user_id);
				intent_start.putExtra("record_id", record_id);
				intent_start.putExtra("withdraw_list_activity_from",
						withdraw_list_activity_from);
				activity.startActivity(intent_start);
				// Finishing removes the add screen so back navigation does not return to the
				// submitted form.
				activity.finish();
			} else if (code.equals("0")) {
				Toast.makeText(activity, "添加失败", Toast.LENGTH_SHORT).show();
			} else if (code.equals("2")) {
				Toast.makeText(activity, "该银行已存在", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
		// Dismissed on every path, including the null-result path.
		if (pd != null) {
			pd.dismiss();
		}

	}
}
