/*
 * Submits a withdrawal request to the withdraw_submit_pay endpoint in the background and reacts to
 * the server's status on the UI thread. On success it stores a pending withdrawal in the local
 * database and saves the account as the person's Alipay or WeChat account, depending on type. It
 * then opens WithdrawResultActivity and finishes the current activity. Other statuses produce a
 * toast, and the progress dialog is closed at the end whenever it exists.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Alipay_Deposit;
import com.pelronex.tabs.WithdrawResultActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawAlipayTask extends AsyncTask<String, Void, String> {

	private Activity activity;
	private String username;
	private String password;
	private String withdraw_amount;
	private String withdraw_account;
	private String type;
	private String person_id;
	/**
	 * Verification code sent with the request. In onPostExecute a local named code shadows it and
	 * holds the reply status instead.
	 */
	private String code;
	private String name;
	private View v;
	private ProgressDialog pd;

	public WithdrawAlipayTask(Activity activity, String username, String password,
			String person_id, String withdraw_amount, String withdraw_account, String type, 
			String code, String name, View v, ProgressDialog pd) {

		this.activity = activity;
		this.username = username;
		this.password = password;
		this.withdraw_amount = withdraw_amount;
		this.withdraw_account = withdraw_account;
		this.type = type;
		this.code = code;
		this.person_id = person_id;
		this.name = name;
		this.v = v;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		// Not cancelable, so the user waits until onPostExecute dismisses it.
		pd = new ProgressDialog(v.getContext(),R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		// tint the dialog's title divider with the theme color
		int dividerId = pd.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
	}

	@Override
	protected String doInBackground(String... arg0) {

		try {
			// Sends the amount, credentials, account, type, code and name. person_id is not sent
			// and is only used to update the stored person afterwards.
			RestClient.withdraw_submit_alipay(URL_UTIL.serverUrl() + "withdraw_submit_pay",
					withdraw_amount, username, password, withdraw_account, type,
					code, name);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);

		if (result != null) {

			Log.i("PostExecute: ", result);

			String code = "";
			// Stays 0 if pay_id is missing or parsing stops earlier. For example, a reply with
			// status 1 and no pay_id still counts as success but skips the local record.
			Long pay_id = 0l;
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
				pay_id = json.getLong("pay_id");
				Log.i("status", "code:" + code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				
				Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
				
				// keep a local pending record and remember the account used
				if(pay_id != null && pay_id != 0L){
					DatabaseImp db = new DatabaseImp(activity);
					db.open();
					db.create_alipay(new Alipay_Deposit(pay_id, username, withdraw_amount, type, withdraw_account, 
							new Date(), "Pending"));
					// Any type other than exactly alipay is stored as the WeChat account.
					if(type.equals("alipay")){
						db.updatePersonAlipayAccount(withdraw_account, Long.parseLong(person_id));
					}else{
						db.updatePersonWechatAccount(withdraw_account, Long.parseLong(person_id));
					}
					db.close();
				}
				
				// The withdrawal method travels as withdraw_type, because the type key carries the
				// fixed value withdraw.
				Intent intent = new Intent(activity,WithdrawResultActivity.class);
				intent.putExtra("account_id", withdraw_account);
				intent.putExtra("withdraw_amount", withdraw_amount);
				intent.putExtra("withdraw_type", type);
				intent.putExtra("type", "withdraw");
				
				activity.startActivity(intent);
				activity.finish();

			} else if (code.equals("0")) {

				// Statuses 0, 2 and 3 are separate server refusals. Any other value, including an
				// empty code, shows the network error toast.
				Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
			}else if (code.equals("2")) {

				Toast.makeText(activity, "验证码错误", Toast.LENGTH_SHORT).show();
			}else if (code.equals("3")) {

				Toast.makeText(activity, "余额不足", Toast.LENGTH_SHORT).show();
			} 
			else {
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
		// Runs on every path, so each outcome, including a null result, closes the dialog.
		if(pd != null){
			pd.dismiss();
		}
	}
}
