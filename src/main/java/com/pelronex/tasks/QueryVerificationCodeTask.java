/*
 * Requests a verification code of the given type for username and drives the code-entry widgets
 * from the answer. run performs the request and JSON parsing on its own thread and posts every
 * view change through runOnUiThread. On status "1" a five-minute countdown hides textView1, shows
 * the input field and a seconds label, and keeps get_code unclickable; when it ends, or when the
 * request fails, the widgets go back to the state that lets the user ask again.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryVerificationCodeTask implements Runnable {

	private Activity activity;
	private String username;
	private String password;
	private String type;
	private TextView second;
	private TextView textView1;
	private RelativeLayout get_code;
	private Button button;
	private EditText input_code;
	
	public QueryVerificationCodeTask(Activity activity, String username,
			String password, String type, RelativeLayout get_code, TextView second, TextView textView1, EditText input_code) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.type = type;
		this.second = second;
		this.get_code = get_code;
		this.textView1 = textView1;
		this.input_code = input_code;
	}

	@Override
	public void run() {
		try {
			RestClient.connect_query_verification_code(
					URL_UTIL.serverUrl()+"query_verification_code",
					username, password, type);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}

		// Read from the static RestClient.feed after the call; an exception from the call is only
		// logged.
		String result = RestClient.feed;

		if (result != null) {
			Log.i("PostExecute: ", result);
			String code = "";
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (code.equals("1")) {
				Log.e("Submit Code","Result: "+ code);
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "已发送验证码到"+username+"，请注意查收。", Toast.LENGTH_SHORT)
						.show();
						// 300000 ms in total with 1000 ms ticks gives a 300-second wait; integer
						// division in onTick turns, say, 299600 ms left into "299秒重新获取".
						CountDownTimer timer = new CountDownTimer(300000, 1000) {

							@SuppressLint("ResourceAsColor")
							public void onTick(long millisUntilFinished) {
								// Reapplied on every tick, so the widgets stay locked in entry
								// mode for the whole countdown.
								get_code.setClickable(false);
								textView1.setVisibility(TextView.GONE);
								input_code.setVisibility(EditText.VISIBLE);
								second.setVisibility(TextView.VISIBLE);
								second.setText(millisUntilFinished / 1000 + "秒重新获取");
							}

							@SuppressLint("ResourceAsColor")
							public void onFinish() {
								get_code.setClickable(true);
								textView1.setVisibility(TextView.VISIBLE);
								input_code.setVisibility(EditText.GONE);
								second.setVisibility(TextView.GONE);
							}

						};
						timer.start();
					}
				});
			}
			else if(code.equals("0")){
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "获取验证码失败", Toast.LENGTH_SHORT)
						.show();
						get_code.setClickable(true);
						textView1.setVisibility(TextView.VISIBLE);
						input_code.setVisibility(EditText.GONE);
						second.setVisibility(TextView.GONE);
					}
				});
			}
			else {
				// Any status other than "1" or "0", including the empty default after a JSON
				// error, gets the same failure toast and widget reset as "0".
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "获取验证码失败", Toast.LENGTH_SHORT)
						.show();
						get_code.setClickable(true);
						textView1.setVisibility(TextView.VISIBLE);
						input_code.setVisibility(EditText.GONE);
						second.setVisibility(TextView.GONE);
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
					// With no reply only get_code is re-enabled; the visibility of the other views
					// is left as it was.
					get_code.setClickable(true);
				}
			});
		}
	}

}
