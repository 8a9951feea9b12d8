/*
 * Fetches a person's commercial code from the server and, on success, saves the returned
 * invitation locally and opens the unused-commercial screen. run does the network call, JSON
 * parsing and database write on whatever thread runs it, and hands every toast and activity change
 * to the UI thread through runOnUiThread.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.pelronex.db.DatabaseImp;
import com.pelronex.models.InvitationRegister;
import com.pelronex.tabs.NotUsedCommercialActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCommercialCodeTask implements Runnable {

	private Activity activity;
	private String username;
	private String password;
	
	public PersonCommercialCodeTask(Activity activity, String username,
			String password) {
		this.activity = activity;
		this.username = username;
		this.password = password;
	}

	@Override
	public void run() {
		try {
			RestClient.connect_person_commercial_code(
					URL_UTIL.serverUrl()+"person_commercial_code",
					username, password);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}

		// The reply is read from the static RestClient.feed after the call; a thrown exception is
		// only logged, so this may be null.
		String result = RestClient.feed;

		if (result != null) {
			Log.i("PostExecute: ", result);
			String code = "";
			JSONObject invitationO = null;
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
				invitationO = json.getJSONObject("invitation");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Only status "1" stores data: the "invitation" object is converted to an
			// InvitationRegister and written through a DatabaseImp that is opened and closed
			// around the single insert.
			if (code.equals("1")) {
				Log.e("Submit Code","Result: "+ code);
				InvitationRegister invitation = InvitationRegister.convertFromJSONInvitation(invitationO);
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				db.create_invitationRegister(invitation);
				db.close();
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "获取成功", Toast.LENGTH_SHORT)
						.show();
						Intent intent = new Intent(activity,
								NotUsedCommercialActivity.class);
						activity.startActivity(intent);
						activity.finish();
					}
				});
			}
			else if(code.equals("0")){
				// Status "0" shows a failure toast; any other status, including the empty default
				// left by a parse error, shows nothing.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "获取失败", Toast.LENGTH_SHORT)
						.show();
					}
				});
			}
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
		}
		else {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT)
					.show();
				}
			});
		}
	}

}
