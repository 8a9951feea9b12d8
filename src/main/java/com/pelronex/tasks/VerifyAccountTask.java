/*
 * Submits a username, request type and verification code to the server's verify_account endpoint
 * on a background thread, under a modal progress dialog. doInBackground returns the static
 * RestClient.feed as the server's JSON reply. onPostExecute reads its "status" field: "1" opens
 * the next screen for the type and finishes the current activity, "0" or any other value shows a
 * toast.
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
import com.pelronex.main.RegisterNicknameActivity;
import com.pelronex.main.RegisterPasswordActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAccountTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String username, code, type, nickname;
	private ProgressDialog pd;
	private View v;

	public VerifyAccountTask(Activity activity, String username,
			String nickname, String type, String code, View v, ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.nickname=nickname;
		this.code = code;
		this.type = type;
		this.code = code;
		this.v = v;
		this.pd = pd;
	}

	/**
	 * This overload leaves nickname null, so a Register flow started from it passes a null
	 * REGISTER_NICKNAME extra.
	 */
	public VerifyAccountTask(Activity activity, String username, String type,
			String code, View v, ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.code = code;
		this.type = type;
		this.v = v;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog passed to the constructor is replaced here, and this dialog is the one
		// onPostExecute dismisses.
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		// Looks up the platform's title divider by resource name so it can be tinted with the
		// theme colour.
		int dividerId = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		divider.setBackgroundColor(activity.getResources().getColor(
				R.color.theme));
	}

	@Override
	protected String doInBackground(String... params) {

		try {
			RestClient.connect_verify_account(
					URL_UTIL.serverUrl() + "verify_account", username, type,
					code);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// The exception is only logged, so RestClient.feed is still returned when the connect call
		// throws.
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			// This local shadows the code field; if parsing fails or "status" is missing it stays
			// "" and falls to the else toast.
			String code = "";
			try {
				code = new JSONObject(result).getString("status");
				Log.i("status", "code:" + code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				// When status is "1" but type is neither "Register" nor "Reset", no screen opens.
				if (type.equals("Register")) {
					Intent intent = new Intent(activity,
							RegisterNicknameActivity.class);
					intent.putExtra("REGISTER_USERNAME",username);
					intent.putExtra("REGISTER_NICKNAME",nickname);
					// this.code is the field, the verification code the user entered, not the
					// parsed status.
					intent.putExtra("code",this.code);
					activity.startActivity(intent);
					activity.finish();
				} else if (type.equals("Reset")) {
					Intent intent = new Intent(activity,
							RegisterPasswordActivity.class);
					intent.putExtra("REGISTER_USERNAME",username);
					intent.putExtra("code",this.code);
					intent.putExtra("type","Reset");
					activity.startActivity(intent);
					activity.finish();
				}
			} else if (code.equals("0")) {
				Toast.makeText(activity, "验证失败", Toast.LENGTH_SHORT).show();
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
		// Reached on every path, including a null result.
		if (pd != null) {
			pd.dismiss();
		}

	}
}
