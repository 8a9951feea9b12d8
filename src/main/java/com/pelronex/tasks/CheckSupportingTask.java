/*
 * Runnable that posts a user id and seed id to the server's "supporting" endpoint and reads the
 * reply from the shared RestClient.feed field. When the reply's status is "1" and the seed's
 * locally stored status is not "Disabled", it makes the invite button visible. A null reply shows
 * a connection toast. View and toast changes go through runOnUiThread, so run() can execute on a
 * worker thread.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelronex.db.DatabaseImp;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSupportingTask implements Runnable {
	private String user_id, seed_id;
	private Activity activity;
	private ImageView bt_invite;

	public CheckSupportingTask(Activity activity, String userId, String seedId, ImageView bt_invite) {
		this.activity = activity;
		this.user_id = userId;
		this.seed_id = seedId;
		this.bt_invite = bt_invite;
	}

	@Override
	public void run() {
		try {
			// Network failures are only logged, so execution always continues and reads whatever
			// RestClient.feed holds.
			RestClient.connect_check_supporting(URL_UTIL.serverUrl() + "supporting", user_id, seed_id);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		final String result = RestClient.feed;
		if (result != null) {
			Log.i("PostExecute: ", result);
			// Starts empty so a reply that fails to parse, or has no "status", matches no branch
			// below and changes nothing.
			String code = "";
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(code.equals("1")){   
				DatabaseImp db=new DatabaseImp(activity); 
				 db.open(); 
				 // seed_id must parse as a long, and the status comes from the local database
				 // rather than the server reply.
				 String seed_status = db.get_seedstatus_with_id(Long.parseLong(seed_id)); 
				Log.e("Submit Code", "Result: " + code);
				// the invite button is only shown for seeds that are not disabled
				if(!seed_status.equals("Disabled")){
				 activity.runOnUiThread(new Runnable() {
						public void run() {
							 bt_invite.setVisibility(View.VISIBLE);	
						}
					});
				}
				 db.close();
			 }
		} else {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
