/*
 * Changes the pay password as an AsyncTask. onPreExecute shows a themed progress dialog, and
 * doInBackground posts the username, login password, new pay password and verification code to the
 * "update_passcode" endpoint. onPostExecute acts on the integer status in the reply. On status 1
 * the new pay password is stored as "passcode" in "mypref", the input dialog d is dismissed, and
 * the activity is replaced either by PaySeedActivity, which gets the payment context held in the
 * string fields, or by SetActivity. Every other status only shows a toast, and the progress dialog
 * is dismissed at the end in all cases.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.wxapi.PaySeedActivity;
import com.pelronex.tabs.SetActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasscodeTask extends AsyncTask<String, Void, String> {

	private Activity activity;
	private String username, password, pay_password, et_code, from, t_code;
	/**
	 * Payment context passed on to PaySeedActivity when from is "paySeed"; the fields tested with
	 * equals must be non-null, and empty means absent.
	 */
	private String activity_from, pay_activity_from, tab,flag,type,favorite_activity_from;
	private String seed_id;
	private String  log,role,amount,noteStr,num;
	private String alipay_change,record_nickname,record_other_user_id,record_user_id,record_id;;
	private ProgressDialog pd;
	private Dialog d;
	private View v;

	public UpdatePasscodeTask(Activity activity, String username,
			String password, String pay_password, String et_code,
			String seed_id, String activity_from, String pay_activity_from,
			String from, String tab,String flag,String type,String t_code,String favorite_activity_from,String log,String role,String amount,String noteStr,String num,String alipay_change,String record_nickname,String record_other_user_id,
			String record_user_id,String record_id,View v, ProgressDialog pd, Dialog d) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.pay_password = pay_password;
		this.et_code = et_code;
		this.activity_from = activity_from;
		this.pay_activity_from = pay_activity_from;
		this.from = from;
		this.tab = tab;
		this.flag = flag;
		this.type = type;
		this.t_code = t_code;
		this.favorite_activity_from = favorite_activity_from;
		
		this.seed_id = seed_id;
		this.log = log;
		this.role = role;
		this.amount = amount;
		this.noteStr = noteStr;
		this.num = num;
		this.alipay_change = alipay_change;
		this.record_nickname = record_nickname;
		this.record_other_user_id = record_other_user_id;
		this.record_user_id = record_user_id;
		this.record_id = record_id;
		
		this.v = v;
		this.pd = pd;
		this.d = d;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Replaces the ProgressDialog passed to the constructor, so pd is the dialog this task
		// shows and later dismisses.
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在更新密码...");
		pd.setMessage("请稍候.");
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();
		// Colours the dialog's title divider, looking up the platform id "android:id/titleDivider"
		// by name at run time.
		int dividerId = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		divider.setBackgroundColor(activity.getResources().getColor(
				R.color.theme));
	}

	@Override
	protected String doInBackground(String... url) {

		try {
			RestClient.connect_passcode(
					URL_UTIL.serverUrl() + "update_passcode", username,
					password, pay_password, et_code);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// Returns the shared static RestClient.feed; a null value reaches onPostExecute as a
		// connection failure.
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			// Starts at -1, so a reply that is not JSON or has no integer "status" ends in the
			// generic failure toast.
			int code=-1;
			try {
				code = new JSONObject(result).getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code==1) {
				SharedPreferences sharedPref = activity.getSharedPreferences(
						"mypref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("passcode", pay_password);
				editor.commit();
				d.dismiss();
				Toast.makeText(activity, "修改支付密码成功", Toast.LENGTH_SHORT)
						.show();
				// from must be non-null; only "paySeed" returns to the payment screen, and any
				// other value goes to SetActivity.
				if (from.equals("paySeed")) {
					Intent intent = new Intent(activity,
							PaySeedActivity.class);
					intent.putExtra("SEED_ID", seed_id);
					intent.putExtra("pay_activity_from", pay_activity_from);
					intent.putExtra("ACTIVITY_FROM", activity_from);
					// Optional extras are added only when non-empty, so the receiving activity
					// sees them as absent rather than empty; the alipay and record extras after
					// this block are always put.
					if(!tab.equals("")){
						intent.putExtra("tab", tab);
					}
					if(!flag.equals("")){
						intent.putExtra("flag", flag);
					}
					if(!type.equals("")){
						intent.putExtra("type", type);
					}
					if(!t_code.equals("")){
						intent.putExtra("code", t_code);
					}
					if(!favorite_activity_from.equals("")){
						intent.putExtra("favorite_activity_from", favorite_activity_from);
					}
					if(!flag.equals("")){
						intent.putExtra("flag", flag);
					}
					if(!log.equals("")){
						intent.putExtra("log", log);
					}
					if(!role.equals("")){
						intent.putExtra("role", role);
					}
					if(!amount.equals("")){
						intent.putExtra("amount", amount);
					}
					if(!noteStr.equals("")){
						intent.putExtra("noteStr", noteStr);
					}
					if(!num.equals("")){
						intent.putExtra("num", num);
					}
					intent.putExtra("alipay_change", alipay_change);
					intent.putExtra("record_nickname", record_nickname);
					intent.putExtra("record_other_user_id", record_other_user_id);
					intent.putExtra("record_user_id", record_user_id);
					intent.putExtra("record_id", record_id);
					activity.startActivity(intent);
					// Finishing removes the current activity from the back stack after the next
					// screen is started.
					activity.finish();
				} else {
					Intent intent_start = new Intent(activity,
							SetActivity.class);
					activity.startActivity(intent_start);
					activity.finish();
				}
			} else if (code==2) {
				Toast.makeText(activity, "验证码无效", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(activity, "支付密码更新失败",
						Toast.LENGTH_SHORT).show();
			}
			try {
				// Pauses the calling thread for one second before the progress dialog is dismissed
				// below.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
		}
		if (pd != null) {
			pd.dismiss();
		}
	}
}
