/*
 * Asks the server for WeChat prepay parameters for an existing order, identified by order_id, and
 * opens WXPayEntryActivity with them when the server accepts. onPreExecute shows a themed,
 * cancelable progress dialog, and doInBackground calls the wechat_pay_v2 endpoint and returns
 * RestClient.feed. onPostExecute parses the JSON reply and maps its status either to the payment
 * screen or to a toast. Only the order, its amount and the payment values travel with the intent,
 * and the dialog is dismissed at the end on every path.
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
import com.example.pelronex.wxapi.WXPayEntryActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayV2Task extends AsyncTask<String, Void, String> {

	private Activity activity;
	private String username;
	private String password;
	private String order_id;
	private String ip;
	private String order_amount;
	/**
	 * Overwritten in onPreExecute with a newly built dialog.
	 */
	private ProgressDialog pd;	
	IWXAPI msgApi;

	public WechatPayV2Task(Activity activity, String username, String password,
			String order_id, String ip, String order_amount, ProgressDialog pd){
		
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.order_id = order_id;
		this.ip = ip;
		this.order_amount = order_amount;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		// Built against the activity with the PDTheme style. Because it is cancelable, the user
		// can close it with back, and nothing shown here stops the background request when that
		// happens.
		pd = new ProgressDialog(activity,R.style.PDTheme);
		pd.setTitle("连接微信...");
		pd.setMessage("请稍候.");
		pd.setCancelable(true);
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
			// ask the server to create a WeChat prepay order for this order
			RestClient.connect_wechat_pay_v2(URL_UTIL.serverUrl() + "wechat_pay_v2",
					username, password, order_id, ip);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// Returned even after a logged exception, so the result may be null.
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);

		if (result != null) {

			Log.i("PostExecute: ", result);
			// Defaults are empty strings. getString stops at the first missing key, so a reply
			// with status 1 that lacks balance still opens the payment screen, with balance left
			// empty.
			String code = "";
			String prepayid = "";
			String noncestr = "";
			String timestamp = "";
			String sign = "";
			String packageValue = "";
			String pelronex_bonus = "";
			String balance = "";
			
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
				prepayid = json.getString("prepayid");
				noncestr = json.getString("noncestr");
				timestamp = json.getString("timestamp");
				sign = json.getString("sign");
				packageValue = json.getString("package");
				pelronex_bonus = json.getString("bonus");
				balance = json.getString("balance");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only status 1 proceeds. Statuses 2 to 9 each show a server-side reason, and anything
			// else, including an empty code after a parse error, shows the connection error toast.
			if (code.equals("1")) {
				
				Log.e("Submit Code", "Result: " + code);
				pd.dismiss();

				Intent intent = new Intent(activity, WXPayEntryActivity.class);
				// order_amount is sent under both in_amount and order_amount, so the payment
				// screen can read it under either key.
				intent.putExtra("in_amount", order_amount);
				intent.putExtra("prepayid", prepayid);
				intent.putExtra("noncestr", noncestr);
				intent.putExtra("timestamp", timestamp);
				intent.putExtra("package", packageValue);
				intent.putExtra("sign", sign);
				intent.putExtra("balance", balance);
				intent.putExtra("pelronex_bonus", pelronex_bonus);
				intent.putExtra("order_id", order_id);
				intent.putExtra("order_amount", order_amount);
				intent.putExtra("activity_from",
						"ChoosePayWayActivity");
				
				activity.startActivity(intent);
				activity.finish();

			} else if (code.equals("2")) {

				Toast.makeText(activity, "订单不存在",
						Toast.LENGTH_SHORT).show();
			} else if (code.equals("3")) {

				Toast.makeText(activity, "订单已经支付过了",
						Toast.LENGTH_SHORT).show();
			} else if (code.equals("4")) {

				Toast.makeText(activity, "订单没有商品",
						Toast.LENGTH_SHORT).show();
			} else if (code.equals("5")) {

				Toast.makeText(activity, "商品不存在", Toast.LENGTH_SHORT)
						.show();
			} else if (code.equals("6")) {

				Toast.makeText(activity, "商品已过期",
						Toast.LENGTH_SHORT).show();
			} else if (code.equals("7")) {

				Toast.makeText(activity, "没有接受过邀请",
						Toast.LENGTH_SHORT).show();
			} else if (code.equals("8")) {

				Toast.makeText(activity, "商品失效",
						Toast.LENGTH_SHORT).show();
			} else if (code.equals("9")) {

				Toast.makeText(activity, "商品缺货",
						Toast.LENGTH_SHORT).show();
			} else {

				Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();

			}
		}else{
			Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
		}
		
		// Reached on every path, including the null-result branch. All failure branches rely on
		// this call to close the dialog.
		if(pd!=null){
			pd.dismiss();
		}
	}

}
