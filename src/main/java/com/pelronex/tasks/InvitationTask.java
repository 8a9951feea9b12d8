/*
 * Submits an invitation for a seed to a receiver account as an AsyncTask. onPreExecute shows a
 * non-cancelable progress dialog, doInBackground posts the request and returns the static
 * RestClient.feed, and onPostExecute acts on the status field and then dismisses the dialog.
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
import com.pelronex.main.MainActivity;
import com.pelronex.models.Seed;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationTask extends AsyncTask<String, Void, String> {
    private Activity activity;
    private String username, password, seed_id, receiver_account;
    private View v;
    private ProgressDialog pd;
    ArrayList<Seed> seeds = new ArrayList<Seed>();
	
	public InvitationTask(Activity activity, String username, String password, String seed_id, String receiver_account, View v, ProgressDialog pd){
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_id = seed_id;
		this.receiver_account = receiver_account;
		this.v = v;
		this.pd = pd;
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog passed to the constructor is replaced here, so the one dismissed in
        // onPostExecute is this new instance.
        pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
        pd.setTitle("正在提交...");
        pd.setMessage("请稍候.");
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();

        // Change the title divider color
        int dividerId = pd.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = pd.findViewById(dividerId);
        divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));

    }
	
	@Override
	protected String doInBackground(String... url) {
	    try{
			RestClient.connect_invite_support(URL_UTIL.serverUrl()+"invite_support", username, password, seed_id, receiver_account);
	     } catch(Exception ex){
	          Log.i("doInBackground: ", ex.toString());
	     }
	    // The url arguments are ignored; the result is whatever RestClient.feed holds, even when
	    // the request threw.
	    return RestClient.feed;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result!=null){
		    Log.i("PostExecute: ", result);
		    String code = "";
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    
			// Status "1" opens MainActivity and finishes this activity, and "0" gets its own
			// failure toast. Any other value, including the empty code left after a parse failure,
			// is shown as a network error.
			if(code.equals("1")){
			    Intent intent_start = new Intent(activity, MainActivity.class);
			    activity.startActivity(intent_start);
			    activity.finish();
		    }else if(code.equals("0")){
				 Toast.makeText(activity, "邀请失败", Toast.LENGTH_SHORT).show();
		    }else{
		    	Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		    }
			
			try {
                // Runs on the UI thread and delays the dialog dismissal below by one second.
                Thread.sleep(1000);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
		} else{
            Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
        }
		
		// The dialog is dismissed on every path, whether the result was null or not.
		if (pd!=null) {
            pd.dismiss();
        }
	}
}
