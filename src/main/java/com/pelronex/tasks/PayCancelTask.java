/*
 * Sends a payment-cancellation request for one pay_id on a background thread while a
 * non-cancelable progress dialog blocks the screen, then reports the server's status with a toast.
 * onPreExecute builds and shows the dialog, doInBackground posts to the pay_cancel endpoint and
 * returns the reply held in RestClient.feed, and onPostExecute parses the JSON status, moves to
 * the money record screen on success and dismisses the dialog last.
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
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCancelTask  extends AsyncTask<String, Void, String>{

	private ProgressDialog pd;
	private Activity activity;
	private String username;
	private String password;
	private View v;
	private String pay_id;
	
	public PayCancelTask(Activity activity, String username, String password, String pay_id, View v, ProgressDialog pd) {
		
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.pay_id = pay_id;
		this.v = v;
		this.pd = pd;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		// Looks up the platform's title divider by name so it can be tinted with the app's theme
		// color.
		int dividerId = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
	}

	@Override
	protected String doInBackground(String... arg0) {

		try {
			// Errors are only logged; the reply is then taken from the static RestClient.feed
			// rather than from this call, so it may be null.
			RestClient.pay_cancel(URL_UTIL.serverUrl()+"pay_cancel", pay_id ,username, password);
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
			// Starts as an empty string so that unparsable JSON or a missing "status" key falls
			// through to the final else and shows the network-error toast.
			String code = "";
			try {
				JSONObject jsonData = new JSONObject(result);
				code = jsonData.getString("status");
				Log.i("status", "code:" + code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(code.equals("1")){
				Toast.makeText(activity,
						"取消成功", Toast.LENGTH_SHORT).show();
				Intent intent_start = new Intent(activity, MoneyRecordMainActivity.class);
				// Passes "1" under the "tab" extra to MoneyRecordMainActivity, and finish closes
				// this screen so going back does not return to it.
				intent_start.putExtra("tab","1");
				activity.startActivity(intent_start);
				activity.finish();
			}
			else if(code.equals("0")){
				Toast.makeText(activity, "取消失败", Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(activity,
						"网络异常", Toast.LENGTH_SHORT).show();
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		else {
			Toast.makeText(activity,
					"网络异常", Toast.LENGTH_SHORT).show();
		}
		if (pd != null)
			pd.dismiss();
	}
	
	
}
