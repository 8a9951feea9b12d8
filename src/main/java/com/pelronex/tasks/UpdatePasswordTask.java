/*
 * Changes the login password as an AsyncTask. A themed progress dialog is shown, and the username,
 * current password and new password are posted to the "update_password" endpoint; the integer
 * status in the reply decides the outcome. Only status 1 counts as success: the new password
 * replaces "password" in "mypref", dialog d is dismissed, and SetActivity replaces the current
 * activity. Any other status, or a reply that cannot be parsed, shows a failure toast, and a null
 * reply shows a connection toast.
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
import com.pelronex.tabs.SetActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordTask extends AsyncTask<String, Void, String> {

	private Activity activity;
	private String username, password, npassword;
	private ProgressDialog pd;
	private Dialog d;
	private View v;

	public UpdatePasswordTask(Activity activity, String username,
			String password, String npassword,View v, ProgressDialog pd, Dialog d) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.npassword = npassword;
		this.v = v;
		this.pd = pd;
		this.d = d;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Replaces the constructor's ProgressDialog, so the dialog dismissed in onPostExecute is
		// the one shown here.
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在更新密码...");
		pd.setMessage("请稍候.");
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();
		int dividerId = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		divider.setBackgroundColor(activity.getResources().getColor(
				R.color.theme));
	}

	@Override
	protected String doInBackground(String... url) {

		try {
			RestClient.connect_password(
					URL_UTIL.serverUrl() + "update_password", username,
					password, npassword);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// The reply comes from the static RestClient.feed, not from the connect call.
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			// -1 marks a missing or non-integer status and leads to the failure toast.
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
				// commit() writes synchronously, so the new password is saved before the activity
				// is finished.
				editor.putString("password", npassword);
				editor.commit();
				d.dismiss();
				Toast.makeText(activity, "修改密码成功", Toast.LENGTH_SHORT)
						.show();
				Intent intent_start = new Intent(activity, SetActivity.class);
				activity.startActivity(intent_start);
				activity.finish();
			} else {
				Toast.makeText(activity, "密码更新失败", Toast.LENGTH_SHORT).show();
			}
			try {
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
