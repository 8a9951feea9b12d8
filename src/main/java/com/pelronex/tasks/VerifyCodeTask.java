/*
 * Sends a username and verification code to the server's verify_account endpoint on a background
 * thread and reacts to the JSON "status" it returns. onPreExecute shows a themed, cancelable
 * progress dialog, doInBackground performs the request through RestClient, and onPostExecute reads
 * the status and closes the dialog last. A status of "1" with type "Register" opens
 * RegisterNicknameActivity carrying the username and finishes the current activity, "0" shows the
 * inline error text, and anything else shows a toast.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.main.RegisterNicknameActivity;
import com.pelronex.models.Record;
import com.pelronex.models.Seed;
import com.pelronex.util.URL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeTask extends AsyncTask<String, Void, String> {

	// used for connecting server to verify code and username info
	private Activity activity;
	private String username;
	private String code;
	private View v;
	private TextView tv_username_error;
	private ProgressDialog pd;
	private String verify_code_type;
	
	/**
	 * Extra key under which the verified username is handed to RegisterNicknameActivity.
	 */
	public static final String EXTRAS_REGISTER_USERNAME = "REGISTER_USERNAME";
	ArrayList<Seed> seeds = new ArrayList<Seed>();
	ArrayList<Record> records = new ArrayList<Record>();

	public VerifyCodeTask(Activity activity, String username, String code,
			View v, TextView tv_username_error, String verify_code_type, ProgressDialog pd){
		
		this.activity = activity;
		this.username = username;
		this.code = code;
		this.v = v;
		this.tv_username_error = tv_username_error;
		this.verify_code_type = verify_code_type;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		// Replaces any dialog passed to the constructor, so the dialog dismissed in onPostExecute
		// is always this one.
		pd = new ProgressDialog(v.getContext(),R.style.PDTheme);
		pd.setTitle("正在提交...");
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
	protected String doInBackground(String... url) {
		
		try {
			RestClient.connect_verify_username(URL.serverUrl()
					+ "verify_account", username, code);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// The response is read from RestClient's static feed field rather than from a return
		// value, so a failed call still returns whatever feed holds, and null leads to the
		// connection toast.
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);
		Intent intent;
		
		if (result != null) {

			Log.i("PostExecute: ", result);
			// Starts empty so that unparsable JSON or a missing status key falls through to the
			// final else branch and its toast.
			String code = "";
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {

				// Only the "Register" type builds an intent. For example, type "Register" with
				// status "1" starts RegisterNicknameActivity, while any other type with status "1"
				// just finishes the activity.
				intent = null;
				
				
					if(verify_code_type.equals("Register") ){
						intent = new Intent(activity,
								RegisterNicknameActivity.class);
						intent.putExtra(EXTRAS_REGISTER_USERNAME,
								username);
					}
					if (intent != null) {
						activity.startActivity(intent);
					}
					activity.finish();
				
			} else if (code.equals("0")) {
				
				tv_username_error.setText("验证码输入错误");
				tv_username_error.setVisibility(View.VISIBLE);
			}else {

				Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();

			}
			
			try {
				// Pauses for one second after the status is handled and before the dialog below is
				// dismissed.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}else{
			Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
		}
		
		if(pd!=null){
			pd.dismiss();
		}
	}

}
