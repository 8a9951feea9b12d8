/*
 * Asks the server to drop one seed from a user's favorites on a worker thread, then updates the
 * screen on the UI thread. run() posts to the remove_favorite endpoint through RestClient, reads
 * the reply from the static RestClient.feed and parses its "status". A status of "1" resets the
 * icon and label, rewires the row's click listener to start an AddFavoriteTask, and removes the
 * seed id from the comma-separated favorite_ids in the "mypref" preferences. Any other outcome
 * only shows a toast. run() blocks on the request and a one-second sleep, so it is meant to run on
 * a worker thread, as the click listener here does with new Thread.
 */
package com.pelronex.tasks;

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

@TargetApi(Build.VERSION_CODES.KITKAT)
public class RemoveFavoriteTask implements Runnable {
	private Activity activity;
	private ImageView ib_like_seed;
	private LinearLayout linearLayout2;
	/**
	 * Only set by the six-argument constructor; it stays null otherwise, and the label update is
	 * then skipped.
	 */
	private TextView ib_like_seed_desc;
	private String user_account;
	private String seed_id;

	public RemoveFavoriteTask(Activity activity, String user_account,
			String seed_id, ImageView ib_like_seed, LinearLayout linearLayout2) {
		this.activity = activity;
		this.user_account = user_account;
		this.seed_id = seed_id;
		this.ib_like_seed = ib_like_seed;
		this.linearLayout2 = linearLayout2;
	}

	public RemoveFavoriteTask(Activity activity, String user_account,
			String seed_id, ImageView ib_like_seed, LinearLayout linearLayout2,
			TextView ib_like_seed_desc) {
		this.activity = activity;
		this.user_account = user_account;
		this.seed_id = seed_id;
		this.ib_like_seed = ib_like_seed;
		this.linearLayout2 = linearLayout2;
		this.ib_like_seed_desc = ib_like_seed_desc;
	}

	@Override
	public void run() {
		// Request failures are only logged, so run() still goes on to read RestClient.feed
		// afterwards.
		try {
			RestClient.connect_add_favorite(URL_UTIL.serverUrl()
					+ "remove_favorite", user_account, seed_id);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}

		// The reply comes from a static field shared by every RestClient call, not from a return
		// value.
		String result = RestClient.feed;
		if (result != null) {
			Log.i("PostExecute: ", result);
			// Starts empty so that malformed JSON or a missing "status" falls into the failure
			// branch instead of throwing.
			String code = "";
			try {
				JSONObject json = new JSONObject(result);

				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				Log.e("Submit Code", "Result: " + code);

				// Views may only be touched on the UI thread, so every screen change is posted
				// through runOnUiThread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						BitmapFactory.Options opts = new BitmapFactory.Options();// 图片属性
						opts.inMutable = true;// 返回可修改的图片

						// 修改心的颜色和description
						
						ib_like_seed.setImageResource(R.drawable.seed_collect);
						if (ib_like_seed_desc != null) {
							ib_like_seed_desc.setText("收藏");
						}
						// 修改linearLayout2的Listener
						linearLayout2.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View arg0) {

								// The account is read again from preferences at click time, and is
								// empty if "username" was never stored.
								SharedPreferences sharedPref = activity
										.getSharedPreferences("mypref",
												Context.MODE_PRIVATE);
								String user_account = sharedPref.getString(
										"username", "");
								try {
									AddFavoriteTask Task = new AddFavoriteTask(
											activity, user_account, seed_id,ib_like_seed, linearLayout2, 0,ib_like_seed_desc);
									Thread t = new Thread(Task);
									t.start();
								} catch (Exception e) {
									Log.e("SubmitCodeActivity", e.toString());
								}

							}
						});

						// 修改SharedPreferences的favorite_ids
						SharedPreferences sPreferences = activity
								.getSharedPreferences("mypref",
										Context.MODE_PRIVATE);
						// Example: stored "3,7,12" with seed_id "7" splits into 3, 7 and 12, keeps
						// "3,12," and is trimmed to "3,12". An empty stored string splits into one
						// empty piece, which becomes "," and is trimmed back to "".
						String[] favorite = sPreferences.getString(
								"favorite_ids", "").split(",");
						String favorite_ids = "";
						for (int i = 0; i < favorite.length; i++) {
							if (!favorite[i].equals(seed_id.toString())) {
								favorite_ids += favorite[i] + ",";
							}
						}

						// Drops the trailing comma; the guard keeps an empty result from being
						// cut.
						if (favorite_ids.length() > 0) {
							favorite_ids = favorite_ids.substring(0,
									favorite_ids.length() - 1);
						}
						SharedPreferences.Editor editor = sPreferences.edit();
						editor.putString("favorite_ids", favorite_ids);
						// commit() writes synchronously, so the new list is stored before the
						// toast appears.
						editor.commit();

						Toast.makeText(activity, "取消成功", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "取消失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			// Runs after a success or failure status but not after a null reply, and holds this
			// worker thread for one second.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
