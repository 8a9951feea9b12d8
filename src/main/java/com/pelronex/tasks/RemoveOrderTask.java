/*
 * Cancels an order on the server as an AsyncTask. onPreExecute shows a progress dialog on the UI
 * thread. doInBackground posts the credentials and order id to the remove_order endpoint and
 * returns the response that RestClient leaves in its static feed field. onPostExecute parses the
 * status, shows a toast with the outcome and dismisses the dialog. On success it opens
 * OrderMainActivity and finishes the calling activity.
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
import com.pelronex.main.OrderMainActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveOrderTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String username;
	private String password;
	private String order_id;

	ProgressDialog pd;

	public RemoveOrderTask(Activity activity, String username,
			String password, String order_id, ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.order_id = order_id;
		this.pd = pd;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog passed to the constructor is replaced here, so the dialog dismissed in
		// onPostExecute is this new one.
		pd = new ProgressDialog(activity, R.style.PDTheme);
		pd.setTitle("取消订单...");
		pd.setMessage("请稍候.");
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();

		// Tint the dialog's title divider with the theme color
		int divierId = pd.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(divierId);
		if (divider != null) {
			divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
		}

	}

	@Override
	protected String doInBackground(String... url) {
		try {

			RestClient.connect_remove_order(URL_UTIL.serverUrl() + "remove_order", this.username,this.password,this.order_id);

		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}

		// The url arguments are ignored; the result is read from RestClient.feed even when the
		// call threw, so it is whatever that shared field last held.
		return RestClient.feed;
	}

	protected void onPostExecute(String result) {

		super.onPostExecute(result);

		if (result != null) {
			Log.i("PostExecute: ", result);
			// Stays 0 if the body is not JSON or has no integer status, so those cases take the
			// failure branch.
			int  code=0;
			try {
				JSONObject resultJSON=new JSONObject(result);
				code=resultJSON.getInt("status");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			if(code==1){
				Toast.makeText(activity, "取消成功", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(activity, OrderMainActivity.class);
				intent.putExtra("tab", "0");
				activity.startActivity(intent);
				activity.finish();
			}else{
				Toast.makeText(activity, "取消失败", Toast.LENGTH_SHORT).show();
			}
		} else
			Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();

		if(pd!=null){
			pd.dismiss();
		}
		
	}
}
