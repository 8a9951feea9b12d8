/*
 * AsyncTask that submits a code for a seed along with credentials and role, showing a
 * non-cancelable progress dialog while it runs. The server status picks the outcome. "1" plays a
 * success sound and reopens MainActivity on tab "0" with the seed id and an invitation flag taken
 * from type. "0", "2", any other status or a null reply toast and return to SeedActivity with
 * SEED_ID and ACTIVITY_FROM. "3" shows an alert whose positive button makes that same return. Each
 * path then dismisses the progress dialog.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.main.MainActivity;
import com.pelronex.participate.SeedActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeSubmitTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String username, password, seed_id, role, code, type, activity_from;
	private View v;
	private ProgressDialog pd;

	public CodeSubmitTask(Activity datatActivity, String username, String password, String seed_id, String role,
			String code, String type, String activity_from, View v, ProgressDialog pd) {
		this.activity = datatActivity;
		this.username = username;
		this.password = password;
		this.seed_id = seed_id;
		this.role = role;
		this.code = code;
		this.type = type;
		this.activity_from = activity_from;
		this.v = v;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Replaces any dialog passed to the constructor, so the one dismissed in onPostExecute is
		// always this one.
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("红包马上就到！");
		pd.setMessage("请稍候.");
        pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
        // Looks up the platform title divider by resource name and tints it with the theme colour.
        int dividerId = pd.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = pd.findViewById(dividerId);
        divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
	}

	@Override
	protected String doInBackground(String... arg0) {
		try {
			RestClient.connect_submit_code(URL_UTIL.serverUrl() + "code_submit", username, password,
					seed_id, role, code);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// The response is read from the static RestClient.feed rather than returned by the call.
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			// Defaults to empty, so unparseable JSON or a missing status falls to the final else
			// branch and returns to SeedActivity.
			String code = "";
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				Log.e("Submit Code", "Result: " + code);
				// play the red packet sound
				MediaPlayer music = MediaPlayer.create(activity, R.raw.pelronex_success);  
				music.start();  
				// Frees the player once the sound finishes, since nothing else holds a reference
				// to it.
				music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
                            public void onCompletion(MediaPlayer mp) {  
                                      mp.release();  
                            }  
                });  
				Toast.makeText(activity, "获得红包成功", Toast.LENGTH_SHORT).show();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// after refresh seed view page
						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("CURRENT_TAB", "0");
						intent.putExtra("seedId", seed_id);
						// Type "02" sets invitation to "false" and "01" to "true"; any other type
						// sends no invitation extra.
						if(type.equals("02")){
							intent.putExtra("invitation", "false");
						}
						if(type.equals("01")){
							intent.putExtra("invitation", "true");
						}
						activity.startActivity(intent);
						// Finishing this activity keeps the back button from returning to the code
						// entry screen.
						activity.finish();
					}
				});
			} else if (code.equals("0")) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "已验证过", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(activity, SeedActivity.class);
						intent.putExtra("SEED_ID", seed_id);
						intent.putExtra("ACTIVITY_FROM", activity_from);
						activity.startActivity(intent);
						activity.finish();
					}
				});
			} else if (code.equals("2")) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "字段无效", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(activity, SeedActivity.class);
						intent.putExtra("SEED_ID", seed_id);
						intent.putExtra("ACTIVITY_FROM", activity_from);
						activity.startActivity(intent);
						activity.finish();
					}
				});
			} else if (code.equals("3")) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						String title = "提示";
						String message = "未接收到任何购买邀请";
						AlertDialog ad = new AlertDialog.Builder(activity, R.style.PDTheme).setTitle(title)
								.setMessage(message).setIcon(R.drawable.ic_dialog_alert)
								.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent intent = new Intent(activity, SeedActivity.class);
										intent.putExtra("SEED_ID", seed_id);
										intent.putExtra("ACTIVITY_FROM", activity_from);
										activity.startActivity(intent);
										activity.finish();
									}
								}).show();
						// With cancel disabled, the positive button is the only way out of this
						// alert, and it navigates back to SeedActivity.
						ad.setCancelable(false);
						int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
				        View divider = ad.findViewById(dividerId);
				        divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
					}
				});
			} else {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(activity, SeedActivity.class);
						intent.putExtra("SEED_ID", seed_id);
						intent.putExtra("ACTIVITY_FROM", activity_from);
						activity.startActivity(intent);
						activity.finish();
					}
				});
			}
			
			try {
				// Waits one second on the calling thread before the progress dialog is dismissed
				// below.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(activity, SeedActivity.class);
					intent.putExtra("SEED_ID", seed_id);
					intent.putExtra("ACTIVITY_FROM", activity_from);
					activity.startActivity(intent);
					activity.finish();
				}
			});
		}
		// Reached on every branch, so the progress dialog is always closed whatever the status.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
