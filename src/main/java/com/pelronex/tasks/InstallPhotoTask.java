/*
 * Sends a user's profile image to the server's update_profile endpoint and handles the reply on
 * the UI thread. run makes the request on the calling thread, reads the static RestClient.feed,
 * and then posts one Runnable that parses its JSON status. A status of "1" saves profile_img to
 * the private "mypref" preferences, shows a toast and replaces this activity with
 * HeadPhotoActivity. A "0", any other value, or a null reply only shows a toast.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.pelronex.tabs.HeadPhotoActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallPhotoTask implements Runnable{
	
private Activity activity;
private String username = "";
private String password = "";
private String profile_img = "";

/**
 * All four values are fixed here, and profile_img is both passed to the upload and, on success,
 * stored locally.
 */
public InstallPhotoTask(Activity activity,String username,String password,String profile_img) {		
	this.activity = activity;
	this.username = username;
	this.password = password;
	this.profile_img = profile_img;
}

@Override
public void run() {
	try {
		RestClient.connect_send_photo(URL_UTIL.serverUrl()+ "update_profile",			
				username,password,profile_img);
	} catch (Exception e) {
		Log.i("doInBackground: ", e.toString());
	}
	// result is final so the anonymous Runnable can capture it. It is read once after the request,
	// whether or not that call threw.
	final String result = RestClient.feed;
	activity.runOnUiThread(new Runnable() { public void run() {
	if (result != null) {
		Log.i("PostExecute: ", result);
		String code = "";
		try {
			JSONObject jObject2 = new JSONObject(result);
			code = jObject2.getString("status");	
			Log.i("status", "code:" + code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (code.equals("1")){
			SharedPreferences sharedPref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			Log.e("InstallPhotoTask",  "Client UUID: " + code);
			editor.putString("profile_img",profile_img);	
			// commit writes synchronously, so the new image path is saved before the next activity
			// is started.
			editor.commit();
			Toast.makeText(activity,"修改成功",
					Toast.LENGTH_SHORT).show();
            Intent intent_start = new Intent(activity,
            		HeadPhotoActivity.class);
            activity.startActivity(intent_start);
            activity.finish();
		}else if (code.equals("0")){
			Toast.makeText(activity,"修改失败",
					Toast.LENGTH_SHORT).show();
			
		}else{
			
			Toast.makeText(activity,"网络异常",
					Toast.LENGTH_SHORT).show();
		}
		// This sleep runs on the UI thread after any non-null reply, blocking it for 1000 ms.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}else{
		
		Toast.makeText(activity,"网络异常",
				Toast.LENGTH_SHORT).show();
	
	}
	}});
}

}
