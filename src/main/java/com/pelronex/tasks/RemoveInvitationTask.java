/*
 * Tells the server to stop the invitation reminder for this user, then opens BuySeedMainActivity
 * on tab "1" and closes the current activity. run() posts the credentials to
 * remove_invitation_reminder and reads the "status" from RestClient.feed. On "1" it also stores
 * invitation_reminder as "false" in "mypref" before navigating. On "0" it navigates anyway and
 * shows a connection toast. A null reply only shows a toast, and any other status does nothing.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.pelronex.tabs.BuySeedMainActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消邀请提醒
 *
 */
public class RemoveInvitationTask implements Runnable {
	private String username;
	private String password;
	private Activity activity;
	
	public RemoveInvitationTask(Activity activity, String username, String password) {
		this.activity = activity;
		this.username = username;
		this.password = password;
	}

	@Override
	public void run() {
		
			// Request failures are only logged, and the reply is still read from the shared
			// RestClient.feed.
			try {
				RestClient.connect_sync_record_list(URL_UTIL.serverUrl()
					+ "remove_invitation_reminder", username, password);
			} catch (Exception e) {
				Log.i("doInBackground: ", e.toString());
			}

			String result = RestClient.feed;
			if (result != null) {
				Log.i("PostExecute: ", result);
				// Starts empty, so a parse failure matches neither "1" nor "0" and nothing
				// happens.
				String code = "";
				try {
					JSONObject json = new JSONObject(result);

					code = json.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (code.equals("1")) {
					Log.e("Submit Code", "Result: " + code);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//修改invitation_reminder
							SharedPreferences sharedPref = activity.getSharedPreferences(
									"mypref", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPref.edit();
							// Stored as the string "false", not a boolean, so readers must compare
							// strings.
							editor.putString("invitation_reminder", "false");
							editor.commit();
							
							//跳转
							Intent intent = new Intent(activity, BuySeedMainActivity.class);
							// The tab index is passed as the string "1".
							intent.putExtra("CURRENT_TAB", "1");
							activity.startActivity(intent);

							// Finishing removes this activity from the back stack once the target
							// screen is started.
							activity.finish();
						}
					});
				}
				else if(code.equals("0")){
					// Status "0" leaves the screen the same way as success, but leaves
					// invitation_reminder unchanged.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(activity, BuySeedMainActivity.class);
							intent.putExtra("CURRENT_TAB", "1");
							activity.startActivity(intent);

							activity.finish();
							
							Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
	}
}
