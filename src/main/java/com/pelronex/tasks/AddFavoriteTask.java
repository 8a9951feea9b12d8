/*
 * Adds a seed to the user's favorites on a background thread and shows the outcome in the UI.
 * run() posts the account and seed id through RestClient, then reads the static RestClient.feed
 * and parses its "status" field, where only "1" counts as success. Success, failure and a null
 * feed each post their own toast through runOnUiThread, because views may only be touched on the
 * UI thread. On success the "favorite_ids" preference is extended, and when flag is 0 the like
 * control is rewired to start a RemoveFavoriteTask.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AddFavoriteTask implements Runnable {

	/**
	 * Used both to reach the UI thread and to open the "mypref" preferences.
	 */
	private Activity activity;

	private String user_account;
	private String seed_id;
	private ImageView ib_like_seed;
	private LinearLayout linearLayout2;
	/**
	 * Picks the success styling: 1 makes the layout unclickable, 0 sets the caption and a remove
	 * listener, and any other value only updates preferences and shows the toast.
	 */
	private int flag;
	private TextView ib_like_seed_desc;

	public AddFavoriteTask(Activity activity, String user_account, String seed_id,
			ImageView ib_like_seed, LinearLayout linearLayout2, int flag) {
		this.activity = activity;
		this.user_account = user_account;
		this.seed_id = seed_id;
		this.ib_like_seed = ib_like_seed;
		this.linearLayout2 = linearLayout2;
		this.flag = flag;
	}

	/**
	 * Like the shorter constructor but also takes a caption view; the shorter one leaves
	 * ib_like_seed_desc null, which the success branch checks before using it.
	 */
	public AddFavoriteTask(Activity activity, String user_account, String seed_id,
			ImageView ib_like_seed, LinearLayout linearLayout2, int flag,
			TextView ib_like_seed_desc) {
		this.activity = activity;
		this.user_account = user_account;
		this.seed_id = seed_id;
		this.ib_like_seed = ib_like_seed;
		this.linearLayout2 = linearLayout2;
		this.flag = flag;
		this.ib_like_seed_desc = ib_like_seed_desc;
	}

	@Override
	public void run() {

		try {
			Log.e("addFavurite",user_account + "   " + seed_id);
			RestClient.connect_add_favorite(URL_UTIL.serverUrl() + "add_favorite",
					user_account, seed_id);
			
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// Any exception from the call is only logged, so the outcome is decided solely from the
		// static RestClient.feed.
		String result = RestClient.feed;

		if (result != null) {
			
			Log.i("PostExecute: ", result);

			// Starts empty so that an unparsable body or a missing "status" falls through to the
			// failure toast.
			String code = "";

			try {

				JSONObject json = new JSONObject(result);

				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (code.equals("1")) {
				
				Log.e("Submit Code","Result: "+code);
				this.activity.runOnUiThread(new Runnable() {
					
					@SuppressLint("ResourceAsColor") @Override
					public void run() {

						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inMutable = true;
						if (flag == 1) {
							ib_like_seed.setImageResource(R.drawable.seed_collected);
							linearLayout2.setClickable(false);
						}
						if (flag == 0) {
							ib_like_seed.setImageResource(R.drawable.seed_collected);
							if (ib_like_seed_desc != null) {
								ib_like_seed_desc.setText("已收藏");
							}
							// A later click on the same layout removes the favorite on a new
							// thread, handing over the same icon, layout and caption views.
							linearLayout2
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											SharedPreferences sharedPref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
											Long userid = sharedPref.getLong("userid", 0);
											// The account comes from preferences, defaulting to an
											// empty string, rather than from the constructor
											// argument.
											String user_account = sharedPref.getString("username", "");
											
											try {
												RemoveFavoriteTask removeTask = new RemoveFavoriteTask(activity,user_account, 
																seed_id, ib_like_seed,linearLayout2,ib_like_seed_desc);
												Thread updateThread = new Thread(removeTask);
												updateThread.start();
											} catch (Exception e) {

												Log.e("SubmitCodeActivity",
														e.toString());
											}
										}
									});
						}
						SharedPreferences sPreferences = activity
								.getSharedPreferences("mypref",
										Context.MODE_PRIVATE);
						String favorite_ids = sPreferences.getString(
								"favorite_ids", "");
						// Appends with a leading comma: starting from "" and seed 42 the stored
						// value becomes ",42", then ",42,57" after seed 57.
						favorite_ids = favorite_ids + "," + seed_id;
						SharedPreferences.Editor editor = sPreferences.edit();
						editor.putString("favorite_ids", favorite_ids);
						editor.commit();

						Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT)
								.show();

					}
				});

			} else{
				
				this.activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						Toast.makeText(activity, "收藏失败", Toast.LENGTH_SHORT)
						.show();
						
					}
				});
			}
							
			try {
				// Pauses this worker thread for one second after any non-null response; the null
				// branch does not pause.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else{
			
			this.activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT)
					.show();
					
				}
			});
		}
	}
}
