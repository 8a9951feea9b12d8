/*
 * Fetches seed ids for a user by calling RestClient, then reads the reply from the shared static
 * RestClient.feed rather than from a return value. It parses the reply's "status" field and picks
 * a JSON array by request kind. Every outcome ends in a toast posted through runOnUiThread, so run
 * is expected off the UI thread.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelronex.util.XListView;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSeedIdsPariticipateTask implements Runnable {
private Activity activity;
private String request_url;
private String username;
private String password;
private XListView ListView;
private List<Long> seed_ids_list = new ArrayList<Long>();
private LinearLayout linearLayout1;
ArrayList<HashMap<String, String>> list;

/**
 * request_url holds a request kind, not an address; run compares it with fixed names to choose the
 * JSON array key.
 */
public GetSeedIdsPariticipateTask(Activity activity, String request_url, String username, String password)
{
	this.activity = activity;
	this.request_url = request_url;
	this.username = username;
	this.password = password;
}

public void run()
{
	try {
		// A failure here is only printed, and run still goes on to read RestClient.feed.
		RestClient.connect_get_seed_ids_pariticipate(request_url, username, password);
	} catch (Exception e) {
		e.printStackTrace();
	}
	String result = RestClient.feed;
	if (result != null) {
		Log.i("PostExecute: ", result);
		// Starting from an empty code means invalid JSON or a missing "status" goes to the else
		// branch rather than calling equals on null.
		String code = "";
		JSONObject jObject2 = null;
		try {
			jObject2 = new JSONObject(result);
			code = jObject2.getString("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (code.equals("1")){
			Log.e("Submit Code", "Result: "+ code);
			try {
				// Any other request kind reads no array.
				if(request_url.equals("seed_ids_popular")){
					jObject2.getJSONArray("seed_id_list_popular");
				}else if(request_url.equals("seed_ids_recommended")){
					jObject2.getJSONArray("seed_id_list_recommended");
				}else if(request_url.equals("seed_ids_city")){
					jObject2.getJSONArray("seed_id_list_city");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity,"连接异常",
							Toast.LENGTH_SHORT).show();
				}
			});
		}else{				
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity,"连接异常",
							Toast.LENGTH_SHORT).show();
				}
			});
		}	

	}else{
		
		// A null feed gets the same toast as the other branches.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity,"连接异常",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

}
}
