/*
 * Submits a password reset on a background thread and reacts to the server's answer on the UI
 * thread. onPreExecute shows a non-cancelable progress dialog. doInBackground sends the username,
 * password and code through RestClient and returns the static RestClient.feed. onPostExecute reads
 * the JSON "status" field to choose a toast, then dismisses the dialog.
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
import com.pelronex.main.LoginActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String username;
	private String password;
	private String code;
	private View v;
	private ProgressDialog pd;

	public ResetPasswordTask(Activity activity, String username, String password, String code, View v, ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.code=code;
		this.v = v;
		this.pd=pd;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(v.getContext(),R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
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
			// The endpoint is the server base URL with "reset_password" appended; the three fields
			// are passed as given.
			RestClient.connect_reset_password(URL_UTIL.serverUrl() + "reset_password", this.username,this.password,this.code);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// Returns whatever RestClient.feed holds even if the call above threw; a null result is
		// shown as a network error in onPostExecute.
		return RestClient.feed;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);

			JSONObject json;
			// Starts empty, so a parse failure or a missing "status" key falls through to the
			// final else branch.
			String codeInJSon="";
			try {
				json = new JSONObject(result);
				codeInJSon=json.getString("status");
				Log.i("status", "code:"+codeInJSon);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			// Status "1" opens LoginActivity and finishes this activity, so Back does not return
			// to the reset screen.
			if(codeInJSon.equals("1")){
				Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
				Intent intent_start=new Intent(activity,LoginActivity.class);
				activity.startActivity(intent_start);
				activity.finish();
			}else if(codeInJSon.equals("0")){
				Toast.makeText(activity, "修改失败", Toast.LENGTH_SHORT).show();
			}else if(codeInJSon.equals("2")){
				Toast.makeText(activity, "验证码失效", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		// Reached on both the null and non-null paths, so the dialog shown in onPreExecute is
		// dismissed either way.
		if(pd!=null){
			pd.dismiss();
		}
	}
}
