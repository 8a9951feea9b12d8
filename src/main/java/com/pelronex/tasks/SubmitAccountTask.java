/*
 * Asks the server to send a verification code to username for the given type, and updates the
 * getcode button according to the reply. run() makes the network call and parses the reply on its
 * own thread, and posts every UI change through runOnUiThread. Status "1" starts a five-minute
 * countdown on the button, and status "0" shows a message that depends on the type. Any other
 * status, a parse failure or a missing reply shows a connection-error toast and makes the button
 * clickable again.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitAccountTask implements Runnable {

	private Activity activity;
	private String username;
	/**
	 * Compared with "Register" and "Reset" when the server answers "0"; any other value shows no
	 * message in that case.
	 */
	private String type;
	/**
	 * Changed only on the UI thread; every outcome except success makes it clickable again, while
	 * success leaves it to the countdown.
	 */
	private Button getcode;
	
	public SubmitAccountTask(Activity activity, String username, String type, Button getcode) {
		this.activity = activity;
		this.username = username;
		this.type = type;
		this.getcode = getcode;
	}
	
	@Override
	public void run() {
		try {
			// The reply is taken from the static RestClient.feed below; an exception thrown here
			// is only logged.
			RestClient.connect_submit_code(URL_UTIL.serverUrl()+"submit_account", username, type);
           }
        catch (Exception e1) {
    		Log.i("doInBackground: ", e1.toString());
    	}
		String result = RestClient.feed;
		
		if (result != null) {
         		Log.i("PostExecute: ", result);
         		// Stays empty if the reply is not valid JSON or has no status, which leads to the
         		// connection-error branch.
         		String status = "";
         		try {
                    JSONObject jObject = new JSONObject(result);
         		    status = jObject.getString("status");
                 } catch (JSONException e) {
         		    e.printStackTrace();
         		}
         		if(status.equals("1")){
         			activity.runOnUiThread(new Runnable() {
    					public void run() {
    						Toast.makeText(activity, "已发送验证码到"+username+"，请注意查收。", Toast.LENGTH_SHORT).show();
    						// 执行倒计时
                          	CountDownTimer cdt = new CountDownTimer(300000, 1000){
                          		@Override
                                  @SuppressLint("ResourceAsColor") 
                                  public void onTick(long millisUntilFinished) {
                                  		// Each tick reapplies the disabled look, so the button
                                  		// stays unclickable for the whole countdown.
                                  		getcode.setClickable(false);
                                      getcode.setText(millisUntilFinished / 1000 + "秒重新获取");
                                      getcode.setBackgroundResource(R.drawable.set_dis_button_style);
                                      getcode.setTextColor(activity.getResources().getColor(R.color.text_color));
                                  }
                                  @SuppressLint("ResourceAsColor") 
                                  @Override
                                  public void onFinish() {
                                      // When the countdown ends, the button's original style,
                                      // clickable state and label are restored.
                                      getcode.setBackgroundResource(R.drawable.set_button_style);
                                      getcode.setClickable(true);
                                      getcode.setTextColor(activity.getResources().getColor(R.color.text_color));
                                      getcode.setText("获取短信验证");
                                      getcode.setEnabled(true);
                                  }
                          	};
                          	cdt.start(); 
    					}
    				});
         		}
         		else if(status.equals("0")){
         			activity.runOnUiThread(new Runnable() {
    					public void run() {
    						// Only Register and Reset have a message; for any other type the
    						// button is just made clickable again.
    						if(type.equals("Register"))
    							Toast.makeText(activity, "该手机号已被注册过", Toast.LENGTH_SHORT).show();
    						else if(type.equals("Reset"))
    							Toast.makeText(activity, "该手机号不存在", Toast.LENGTH_SHORT).show();
    						getcode.setClickable(true);
    					}
    				});
         		}
         		else{
         			activity.runOnUiThread(new Runnable() {
    					public void run() {
         			 Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
         			 getcode.setClickable(true);
    					}
    				});
         		}
         		try {
					// Holds this worker thread for one second after any reply; the no-reply path
					// skips this wait.
					Thread.sleep(1000);
	     		} catch (InterruptedException e) {
					e.printStackTrace();
	     		}
        		} else {
        			activity.runOnUiThread(new Runnable() {
    					public void run() {
        			 Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
        			 getcode.setClickable(true);
    					}
    				});
		}
	}
}
