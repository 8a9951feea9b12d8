/*
 * Sends an exception text with the given credentials to the server's "send_log" endpoint, then
 * reads the server's reply from the static RestClient.feed once the call returns. It parses the
 * reply's JSON "status" field only to log success or failure, and it logs a connection message
 * when no reply is present.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.util.Log;

import com.pelronex.util.URL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") 
public class SendLogTask implements Runnable {

	private String username;
	private String password;
	private String exception;
	
	public SendLogTask(String username, String password, String exception) {
		this.username = username;
		this.password = password;
		this.exception = exception;
	}
	
	@Override
	public void run() {
		try {
			RestClient.connect_send_log(URL.serverUrl()+"send_log", username, password, exception);
        }
     catch (Exception e1) {
		Log.i("doInBackground: ", e1.toString());
	}
	String result = RestClient.feed;
	
	if (result != null) {
     		Log.i("PostExecute: ", result);
     		// Status starts empty, so a reply that is not JSON or lacks "status" falls through to
     		// the failure log instead of throwing.
     		String status = "";
     		try {
                JSONObject jObject = new JSONObject(result);
     		    status = jObject.getString("status");
             } catch (JSONException e) {
     		    e.printStackTrace();
     		}
     		if(status.equals("1"))
     			Log.e("SendLogTask", "Result: " + status);
     		else
     			Log.e("SendLogTask", "发送失败");
     		// Pauses whichever thread runs this task for one second, only when a reply was
     		// present.
     		try {
				Thread.sleep(1000);
	     		} catch (InterruptedException e) {
					e.printStackTrace();
	     		}
    		} else {
    			Log.i("SendLogTask", "连接异常");
		}
	}
}
