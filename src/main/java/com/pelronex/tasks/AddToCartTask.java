/*
 * Adds a quantity of a seed to the shopping cart on a background thread. run() sends the
 * credentials, seed id and number through RestClient, reads the static RestClient.feed, and
 * branches on its "status": "1" increments the cart badge and the stored "cart_num", "2" reports
 * that the item is already in the cart, and any other value or a null feed reports a connection
 * error. Every branch hides progressBar, always on the UI thread via runOnUiThread.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelronex.util.BadgeView;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AddToCartTask implements Runnable {

	private Activity activity;

	private String seed_id;

	private String number;

	private String username;

	private String password;

	private Long user_id;

	private RelativeLayout progressBar;

	private LinearLayout seed_cart;

	private BadgeView badge_cart;

	/**
	 * Cart count as a decimal string; it is incremented on success and copied into the badge and
	 * the preferences.
	 */
	private String cart_num;

	public AddToCartTask(Activity activity, String username, String password,
			String seed_id, String number, Long user_id,
			RelativeLayout progressBar, LinearLayout seed_cart, String cart_num,
			BadgeView badge_cart) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_id = seed_id;
		this.number = number;
		this.user_id = user_id;
		this.progressBar = progressBar;
		this.seed_cart = seed_cart;
		this.cart_num = cart_num;
		this.badge_cart = badge_cart;
	}

	@Override
	public void run() {

		try {
			RestClient.connect_add_to_cart(URL_UTIL.serverUrl() + "add_to_cart", username, password,
					seed_id, number);

		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}

		// Any exception from the call is only logged, so the branch is chosen from the static
		// RestClient.feed alone.
		String result = RestClient.feed;

		if (result != null) {
			Log.i("PostExecute: ", result);
			String code = "";
			String cart_id = "";
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
				// If "cart_id" is missing, getString throws after code was already set, so a "1"
				// status still takes the success branch.
				cart_id = json.getString("cart_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						progressBar.setVisibility(View.GONE);

						// Parses, adds one and converts back, so "3" becomes "4".
						cart_num = (Integer.parseInt(cart_num) + 1) + "";
						badge_cart.setText(cart_num);
						badge_cart.show();
						SharedPreferences sharedPref = activity
								.getSharedPreferences("mypref",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						// Stored under "cart_num" in "mypref" so the new count outlives this task.
						editor.putString("cart_num", cart_num);
						editor.commit();

						Toast.makeText(activity, "已加到购物车",
								Toast.LENGTH_SHORT).show();
					}
				});

			} else if (code.equals("2")) {

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						progressBar.setVisibility(View.GONE);

						Toast.makeText(activity, "商品已经在购物车等你了",
								Toast.LENGTH_SHORT).show();
					}
				});

			} else {

				// Reached for any status other than "1" or "2", including the empty default left
				// by a parse failure, and shows the same toast as a missing response.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						progressBar.setVisibility(View.GONE);
						Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}

		} else {

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					progressBar.setVisibility(View.GONE);

					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
