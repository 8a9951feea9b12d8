/*
 * Submits a person's registration details with credentials to the server's "person_save" endpoint,
 * then reads the reply from the static RestClient.feed. A "status" of "1" marks the person whose
 * id is stored under "person_id" in the "mypref" preferences through DatabaseImp, shows a success
 * toast and replaces the activity with InvitationRegisterActivity. "0" shows a failure toast, and
 * a missing reply shows a connection-error toast. Every UI step is posted through runOnUiThread,
 * so run can execute off the main thread.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.pelronex.db.DatabaseImp;
import com.pelronex.tabs.InvitationRegisterActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPersonRegisterTask implements Runnable {

	private Activity activity;
	private String username;
	private String password;
	private String person_name;
	private String person_doc_num;
	private String id_doc_str;
	private String person_mobile;
	private String person_address;
	private String doc_str_extra;
	
	/**
	 * The argument order puts doc_str_extra before the mobile and address. This is the same order
	 * the fields are passed to connect_person_save, so callers must follow it exactly.
	 */
	public SubmitPersonRegisterTask(Activity activity, String username, String password,
			String person_name, String person_doc_num, String id_doc_str, 
			String doc_str_extra,
			String person_mobile, String person_address) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.person_name = person_name;
		this.person_doc_num = person_doc_num;
		this.id_doc_str = id_doc_str;
		this.doc_str_extra = doc_str_extra;
		this.person_mobile = person_mobile;
		this.person_address = person_address;
	}
	
	@Override
	public void run() {
		try {
			RestClient.connect_person_save(URL_UTIL.serverUrl()+"person_save", username, password, 
					person_name, person_doc_num, id_doc_str, doc_str_extra, person_mobile, person_address);
           }
        catch (Exception e1) {
    		Log.i("doInBackground: ", e1.toString());
    	}
		String result = RestClient.feed;
		
		if (result != null) {
         		Log.i("PostExecute: ", result);
         		String status = "";
         		try {
                    JSONObject jObject = new JSONObject(result);
         		    status = jObject.getString("status");
                 } catch (JSONException e) {
         		    e.printStackTrace();
         		}
         		// Any other status, including the empty default left by a parse failure, shows no
         		// toast but still reaches the sleep below.
         		if(status.equals("1")){
         			Log.e("Submit Code", "Result: " + status);
         			SharedPreferences sharedPref = activity.getSharedPreferences("mypref",Context.MODE_PRIVATE);
        		    // If the preference is absent, the empty default makes Long.parseLong throw
        		    // NumberFormatException, which no catch in run handles.
        		    String person_id = sharedPref.getString("person_id", "");
        		    DatabaseImp db = new DatabaseImp(activity);
					// The database is opened before the lookup and status update and closed right
					// after them, before any UI work is posted.
					db.open();
					db.findPersonById(Long.parseLong(person_id));
					db.updatePersonStatus(Long.parseLong(person_id));
        		    
					db.close();
					
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run(){
							 Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
							// finish after startActivity removes the registration form, so
							// pressing back does not return to it.
							Intent newIntent = new Intent(activity, InvitationRegisterActivity.class);
		                    activity.startActivity(newIntent);
		                    activity.finish();
        		      }
					});
         		}
         		else if(status.equals("0")){
         			activity.runOnUiThread(new Runnable() {
						@Override
						public void run(){
        					 Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
						}
        		   });
         		}
         		// Pauses the worker thread one second after any reply, whatever its status.
         		try {
					Thread.sleep(1000);
	     		} catch (InterruptedException e) {
					e.printStackTrace();
	     		}
         	}
            else {
        			// A null feed is treated as a connection failure and reported to the user on
        			// the UI thread.
        			activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
						}
					});
           }
	}
}
