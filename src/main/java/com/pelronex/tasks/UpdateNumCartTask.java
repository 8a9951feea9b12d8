/*
 * Sends a quantity change for one cart item to the server. On a status of "1" it applies the same
 * change to the cart count in the "mypref" preferences and to MainActivity's cart badge. run()
 * makes the network call on whatever thread runs it, then posts every UI step to the activity's UI
 * thread. Only on success is the handler sent a message carrying the text view; every path hides
 * the pd layout.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelronex.main.MainActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNumCartTask implements Runnable {
	private Activity activity;
	private String username, password;
	private String seed_id, number;
	private boolean isSuccess=false;
	private Handler mHandler;
	private TextView textView;
	private RelativeLayout pd;
	/**
	 * Signed amount added to the stored cart count on success.
	 */
	private int change_num;

	public UpdateNumCartTask(Activity activity, String username,
			String password, String seed_id, String number, Boolean isSuccess,
			Handler mHandler, TextView textView, RelativeLayout pd,int change_num) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_id = seed_id;
		this.number = number;
		this.isSuccess = isSuccess;
		this.mHandler = mHandler;
		this.textView = textView;
		this.pd = pd;
		this.change_num = change_num;
	}

	@Override
	public void run() {
		try {
			RestClient.connect_update_num_cart(
					URL_UTIL.serverUrl() + "update_num_cart", username,
					password, seed_id, number);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// The reply is read from the static RestClient.feed, not from a return value; a null feed
		// is reported as a connection failure in the last branch.
		String result = RestClient.feed;
		if (result != null) {
			Log.i("PostExecute: ", result);
			// A reply with no readable "status" leaves code empty, which falls to the failure
			// branch.
			String code = "";
			try {
				code = new JSONObject(result).getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.setVisibility(View.GONE);
						
						SharedPreferences sharedPref = activity.getSharedPreferences(
								"mypref", Context.MODE_PRIVATE);
						String cart_num = sharedPref.getString("cart_num","");
						// Applies the change and clamps at zero: stored "2" with change_num -3
						// gives -1, which is saved as "0", and the badge is hidden. cart_num must
						// parse as an integer.
						int num=Integer.parseInt(cart_num)+change_num;
						if(num<0)
							num=0;
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString("cart_num", num+"");
						editor.commit();
						if(num==0)
							MainActivity.badge_cart.hide();
						else
						{
							MainActivity.badge_cart.setText(num+"");
							MainActivity.badge_cart.show();
						}
						isSuccess = true;
						// Message what=1 carries the text view so the handler side can act on it;
						// isSuccess only changes this task's own field.
						mHandler.sendMessage(mHandler.obtainMessage(1, textView));
						Toast.makeText(activity, "修改成功",
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.setVisibility(View.GONE);
						isSuccess = false;
						Toast.makeText(activity, "修改失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pd.setVisibility(View.GONE);
					isSuccess = false;
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}
}
