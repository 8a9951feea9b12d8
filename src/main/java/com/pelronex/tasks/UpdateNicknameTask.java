/*
 * Sends a new nickname to the server as an AsyncTask and, on success, saves it locally and opens
 * SetActivity. onPreExecute shows a non-cancelable progress dialog, doInBackground makes the
 * request and returns RestClient.feed, and onPostExecute reads the JSON status to pick a toast and
 * navigation before dismissing the dialog.
 */
package com.pelronex.tasks;

import android.app.Activity;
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

public class UpdateNicknameTask extends AsyncTask<String, Void, String> {
	private String username;
	private String password;
	private String nickname;
	private Activity activity;
	private ProgressDialog pd;
    private View v;
	public UpdateNicknameTask(Activity activity, String username, String password, String nickname, View v, ProgressDialog pd) {
		super();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.nickname = nickname;
		this.v = v;
		this.pd = pd;
	}
	@Override
    protected void onPreExecute() {
		super.onPreExecute();
		// The dialog passed to the constructor is replaced here, so the one dismissed in
		// onPostExecute is this new dialog.
		pd = new ProgressDialog(v.getContext(),R.style.PDTheme);
	    pd.setTitle("正在提交...");
	    pd.setMessage("请稍候.");
	    pd.setCancelable(false);
	    pd.setIndeterminate(true);
	    pd.show();
	    int dividerId = pd.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
	    View divider = pd.findViewById(dividerId);
	    // Not every platform theme has a title divider
	    if (divider != null) {
			divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
	    }
	}
	
	@Override
	protected String doInBackground(String... params) {

    	try {
    		// Exceptions are only logged; the feed is returned either way, so onPostExecute
    		// decides from its content.
    		RestClient.connect_nickname(URL_UTIL.serverUrl()+"update_nickname", username, password, nickname);
    	} catch (Exception e) {
		    Log.i("doInBackground: ", e.toString());
    	}		
		return RestClient.feed;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		String code = "";
	    if(result!=null){
	    	Log.i("PostExecute: " , result);
	    	try {
				JSONObject json = new JSONObject(result);
				// If the reply is not JSON or lacks status, code stays empty and the network-error
				// toast below is shown.
				code = json.getString("status");
				Log.i("status", "code:" + code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	if(code.equals("1")){
	    		SharedPreferences sharedPref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
	    		SharedPreferences.Editor editor = sharedPref.edit();
	    		Log.e("RegisterTask", "Client UUID: " + code);
	    		editor.putString("nickname", nickname);
	    		// commit writes synchronously, so the stored nickname is in place before
	    		// SetActivity starts.
	    		editor.commit();
	    		Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
	       		Intent intent_start = new Intent(activity, SetActivity.class);
	       		activity.startActivity(intent_start);
	       		activity.finish();
	    	}else if (code.equals("0")) {
	    		Toast.makeText(activity, "修改失败", Toast.LENGTH_SHORT).show();
	    	}else{
	    		Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
	    	}
	    	try {
				// onPostExecute runs on the main thread, so this holds the UI for one second
				// before the dialog is dismissed.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }else{
	    	Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
	    }
		if (pd!=null) {
            pd.dismiss();
        }
	}

}
