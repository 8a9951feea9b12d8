/*
 * Runs a WeChat prepay request for a seed purchase in the background. On success it hands the
 * returned payment parameters and the caller's navigation values to WXPayEntryActivity. The
 * constructor only stores values. onPreExecute shows a progress dialog, doInBackground posts the
 * purchase fields to the wechat_pay endpoint and returns RestClient.feed, and onPostExecute parses
 * that JSON on the UI thread. The status field decides between launching the payment screen, which
 * also finishes the calling activity, and showing a toast that explains why the purchase was
 * refused.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.wxapi.WXPayEntryActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayTask extends AsyncTask<String, Void, String> {
	private static final String TAG = "MicroMsg.SDKSample.PayActivity";

	IWXAPI msgApi;
	/**
	 * Payment parameters filled from the server reply in onPostExecute and copied into the intent
	 * extras.
	 */
	String prepay_id = "";
	String nonce_str = "";
	String sign = "";
	String out_trade_no = "";
	String timeStamp = "";
	String packageValue = "";
	/**
	 * Apart from role, the string fields below are copied in by the constructor and only forwarded
	 * as extras. None of them is sent to the server, so they let the payment screen know where the
	 * user came from.
	 */
	String seed_activity_from = "";
	String pay_activity_from = "";
	String tab = "";
	String flag = "";
	String code = "";
	String favorite_activity_from = "";
	String log = "";
	String role = "";
	String alipay_change = "";
	String record_nickname = "";
	String record_other_user_id = "";
	String record_user_id = "";
	String record_id = "";
	String accessary_id = "";
	String money_record_activity_from = "";
	String transaction_detail_activity_from = "";
	String activity_from = "";
	String bonus = "";

	private Activity activity;
	private String username;
	private String password;
	private String type;
	private String seed_id;
	private String ip;
	private String amount;
	private String noteStr;
	private int num;
	private String contact_id;
	/**
	 * Replaced in onPreExecute by the dialog shown there, so the dialog passed to the constructor
	 * is not the one dismissed later.
	 */
	private ProgressDialog pd;
	private View v;

	public WechatPayTask(Activity activity, String username, String password,
			String type, String seed_id, String ip, String amount,
			String noteStr, int num, String contact_id, ProgressDialog pd, View v,
			String seed_activity_from, String pay_activity_from, String tab,
			String flag, String code, String favorite_activity_from,
			String log, String alipay_change, String record_nickname,
			String record_other_user_id, String record_user_id,
			String record_id, String accessary_id,
			String money_record_activity_from,
			String transaction_detail_activity_from) {

		this.activity = activity;
		this.username = username;
		this.password = password;
		this.type = type;
		this.seed_id = seed_id;
		this.ip = ip;
		this.amount = amount;
		this.noteStr = noteStr;
		this.num = num;
		this.contact_id = contact_id;
		this.pd = pd;
		this.v = v;
		this.seed_activity_from = seed_activity_from;
		this.pay_activity_from = pay_activity_from;
		this.tab = tab;
		this.flag = flag;
		this.code = code;
		this.favorite_activity_from = favorite_activity_from;
		this.log = log;
		this.alipay_change = alipay_change;
		this.record_nickname = record_nickname;
		this.record_other_user_id = record_other_user_id;
		this.record_user_id = record_user_id;
		this.record_id = record_id;
		this.accessary_id = accessary_id;
		this.money_record_activity_from = money_record_activity_from;
		this.transaction_detail_activity_from = transaction_detail_activity_from;
	}

	@Override
	protected String doInBackground(String... arg0) {

		try {
			// ask the server to create a WeChat prepay order
			RestClient.connect_wechat_pay(URL_UTIL.serverUrl() + "wechat_pay",
					username, password, type, seed_id, ip, amount, noteStr,
					num, contact_id);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		return RestClient.feed;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

		// Takes its context from the passed view, so v must be non-null here. The dialog stays up
		// until a status branch dismisses it.
		pd = ProgressDialog.show(v.getContext(), "", "正在连接微信请稍候...",
				true);

	}

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);

		if (result != null) {

			Log.i("PostExecute: ", result);
			// This local shadows the field of the same name, so the "code" extra further down
			// carries this status value, not the caller's code.
			String code = "";
			// Keys are read in order, and getString throws at the first missing one, which leaves
			// the later fields at their earlier values. For example, a reply with status 1 but no
			// bonus key still launches payment, with bonus left empty. If parsing fails before
			// status is read, code stays empty.
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
				prepay_id = json.getString("prepayid");
				nonce_str = json.getString("noncestr");
				sign = json.getString("sign");
				timeStamp = json.getString("timestamp");
				packageValue = json.getString("package");
				bonus = json.getString("bonus");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only status 1 means the prepay order was created. Any value outside 1 to 7,
			// including the empty string left by a parse failure, falls through to the network
			// error branch.
			if (code.equals("1")) {
				
				Log.e("Submit Code", "Result: " + code);
				pd.dismiss();

				// The payment screen receives both the WeChat parameters and every routing value,
				// because this activity is finished right after starting it.
				Intent intent = new Intent(activity, WXPayEntryActivity.class);
				intent.putExtra("in_amount", amount);
				intent.putExtra("prepayid", prepay_id);
				intent.putExtra("noncestr", nonce_str);
				intent.putExtra("timestamp", timeStamp);
				intent.putExtra("package", packageValue);
				intent.putExtra("sign", sign);
				intent.putExtra("bonus", bonus);

				// The seed origin goes under the key ACTIVITY_FROM, which is separate from the
				// lowercase activity_from set below.
				intent.putExtra("ACTIVITY_FROM",
						seed_activity_from);
				intent.putExtra("SEED_ID", seed_id);
				intent.putExtra("pay_activity_from", pay_activity_from);
				intent.putExtra("tab", tab);
				intent.putExtra("flag", flag);
				intent.putExtra("type", type);
				intent.putExtra("code", code);
				intent.putExtra("favorite_activity_from",
						favorite_activity_from);
				intent.putExtra("log", log);
				intent.putExtra("role", role);
				intent.putExtra("noteStr", noteStr);
				// Sent as a string, so num 3 becomes "3".
				intent.putExtra("num", num + "");
				intent.putExtra("alipay_change", alipay_change);
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id", record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id", record_id);
				intent.putExtra("accessary_id", accessary_id);
				intent.putExtra("money_record_activity_from",
						money_record_activity_from);
				intent.putExtra(
						"transaction_detail_activity_from",
						transaction_detail_activity_from);

				// Fixed marker naming the sender, independent of the caller-supplied origin
				// values.
				intent.putExtra("activity_from",
						"PaySeedActivity");
				activity.startActivity(intent);
				activity.finish();

			} else if (code.equals("2")) {

				// Statuses 2 to 7 are refusals reported by the server. Each shows its message and
				// dismisses the dialog, leaving the user on the current screen.
				Toast.makeText(activity, "没有接受过邀请不能参与购买",
						Toast.LENGTH_SHORT).show();
				pd.dismiss();
			} else if (code.equals("3")) {

				Toast.makeText(activity, "商品已经过期，不能参与购买",
						Toast.LENGTH_SHORT).show();
				pd.dismiss();
			} else if (code.equals("4")) {

				Toast.makeText(activity, "这是个错误的二维码哦～",
						Toast.LENGTH_SHORT).show();
				pd.dismiss();
			} else if (code.equals("5")) {

				Toast.makeText(activity, "商品不存在", Toast.LENGTH_SHORT)
						.show();
				pd.dismiss();
			} else if (code.equals("6")) {

				Toast.makeText(activity, "分红商品已过期",
						Toast.LENGTH_SHORT).show();
				pd.dismiss();
			} else if (code.equals("7")) {

				Toast.makeText(activity, "分红商品暂时缺货",
						Toast.LENGTH_SHORT).show();
				pd.dismiss();
			} else {

				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}
			try {
				// Pauses for one second after the outcome is handled. This runs on the UI thread
				// because onPostExecute does.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {

			// A null result only gets the network error toast.
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
	}
}
