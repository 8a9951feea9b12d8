/*
 * Confirms a red-packet claim for one record with the server's father_confirm endpoint while a
 * blocking progress dialog is shown, then maps the returned status to a toast. onPreExecute shows
 * the dialog, doInBackground sends username, password, seed_id, receiver_account and record_id,
 * and onPostExecute reads "status" and "reply_status", marks the local record when it was replied,
 * and on success opens MainActivity with CURRENT_TAB set to "3".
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
import com.pelronex.main.MainActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordRecomTask extends AsyncTask<String, Void, String>{

	private ProgressDialog pd;
	private Activity activity;
	private View v;
	private String username;
	private String password;
	private String seed_id;
	private String receiver_account;
	private String record_id;
	
	public RecordRecomTask(Activity activity, String username, String password, String seed_id, String receiver_account, String record_id, View v, ProgressDialog pd) {
		
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_id = seed_id;
		this.receiver_account = receiver_account;
		this.record_id = record_id;
		this.v = v;
		this.pd = pd;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog uses the parent activity as its context rather than activity itself.
		pd = new ProgressDialog(activity.getParent(), R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		int dividerId = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
	}

	@Override
	protected String doInBackground(String... arg0) {

		try {
			RestClient.connect_record(URL_UTIL.serverUrl()+"father_confirm", username, password, seed_id, receiver_account, record_id);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// Returns the static RestClient.feed; a failed call is only logged, so this may be null
		// and lead to the network-error toast.
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			String code = "";
			String reply_status = "";
			try {
				JSONObject jsonData = new JSONObject(result);
				// status is read before reply_status, so a reply lacking reply_status still sets
				// code: for example "1" with no reply_status takes the success path but skips the
				// database update.
				code = jsonData.getString("status");
				//记录返回的回复状态
				reply_status = jsonData.getString("reply_status");
				Log.i("status", "code:" + code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(code.equals("1")){
				Toast.makeText(activity,
						"获得红包成功", Toast.LENGTH_SHORT).show();
				if(reply_status.equals("Replied")){
					// Only a "Replied" reply_status updates the stored record; record_id must be a
					// decimal long, or parseLong throws NumberFormatException here.
					DatabaseImp db = new DatabaseImp(v.getContext());
					db.open();
					//回复成功，更新询问记录表中此记录的状态
					db.updateRecordStatus(Long.parseLong(record_id));
					db.close();
				}
				Intent intent_start = new Intent(activity, MainActivity.class);
				intent_start.putExtra("CURRENT_TAB","3");
				activity.startActivity(intent_start);
				activity.finish();
			}
			else if(code.equals("0")){
				Toast.makeText(activity, "获得红包失败", Toast.LENGTH_SHORT).show();
			}
			else if(code.equals("2")){
				// Statuses "2" (already taken) and "3" (expired) are distinct server outcomes
				// that, like "0", keep the user on this screen; anything else reports a network
				// error.
				Toast.makeText(activity, "红包已被抢", Toast.LENGTH_SHORT).show();				
			}
			else if(code.equals("3")){
				Toast.makeText(activity, "商品已过期，不能再收钱", Toast.LENGTH_SHORT).show();				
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
