/*
 * Downloads the user's withdraw accounts from the server, replaces the local copies in the
 * database, and then shows them in a list on the UI thread. run() calls RestClient, reads its
 * static feed string, and parses the "withdraw_account_list" and "withdraw_account_utils" arrays
 * into the two list fields. The parsed lists are written through DatabaseImp, and the same
 * in-memory account list feeds the adapter. Every view change is posted with runOnUiThread, so
 * run() is meant to be executed on a worker thread.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleWithdrawAccountAdapter;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.models.WithdrawAccountUtils;
import com.pelronex.util.MyGifView;
import com.pelronex.util.URL_UTIL;
import com.pelronex.util.XListView;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncWithdrawAccountListTask implements Runnable {

	private Activity activity;
	private String password;
	private String username;
	private XListView listView;
	private RelativeLayout relativeLayout2;
	private MyGifView gif;
	/**
	 * Filled by run() and later read by the posted UI Runnable; since they are never cleared,
	 * running one instance twice appends to the earlier results.
	 */
	private ArrayList<WithdrawAccount> withdraw_account_list = new ArrayList<WithdrawAccount>();
	private ArrayList<WithdrawAccountUtils> withdraw_account_util_list = new ArrayList<WithdrawAccountUtils>();
	
	
	
	/**
	 * Sets only the activity and the credentials, so listView, relativeLayout2 and gif stay null
	 * with this constructor.
	 */
	public SyncWithdrawAccountListTask(Activity activity, String username,
			String password) {
		this.activity = activity;
		this.username = username;
		this.password = password;
	}
	
	public SyncWithdrawAccountListTask(Activity activity, String username,
			String password, XListView listView, RelativeLayout relativeLayout2,
			MyGifView gif) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = listView;
		this.relativeLayout2 = relativeLayout2;
		this.gif = gif;
	}
	
	@Override
	public void run() {

		boolean exception = false;
		
		try {
			
			String urlString = URL_UTIL.serverUrl() + "sync_withdraw_account_list";
			// A failure here only sets the flag; execution still goes on to inspect
			// RestClient.feed.
			RestClient.connect_sync_withdraw_account(urlString, username, password);

		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
			exception = true;
		}
		
		// The result is read from a static field of RestClient rather than returned, and only a
		// null value leads to the final network-error branch.
		String feed = RestClient.feed;

		if(feed != null)
		{
			Log.i("PostExecute: ", feed);
			// Stays empty if the feed is not valid JSON, so neither the "1" nor the "0" branch
			// runs and the task just sleeps and ends.
			String status = "";
			
			JSONObject resultObject = null;
			try {
				resultObject = new JSONObject(feed);
				status = resultObject.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
				exception = true;
			}
			
			if (status.equals("1")) {
				Log.e("Submit Code", "Result: " +  status);
				
				JSONArray withdraw_account_j = null;
				JSONArray withdraw_account_util_j = null;
				try {
					withdraw_account_j = resultObject.getJSONArray("withdraw_account_list");
					withdraw_account_util_j = resultObject.getJSONArray("withdraw_account_utils");
					
					if( withdraw_account_list != null) {

						Log.e("Test Json", "withdraw_account_j is not null");
						int Len = withdraw_account_j.length();
						
						for (int i = 0; i < Len; i++) {
							JSONObject jsonObj = new JSONObject(withdraw_account_j.get(i).toString());
							Log.e("Test Json", "Json String: " + withdraw_account_j.get(i).toString());
							withdraw_account_list.add(WithdrawAccount.convertFromJSONWithdrawAccount(jsonObj));
						}
					}
					
					if(withdraw_account_util_list != null) {
						Log.e("Test Json", "withdraw_account_util_j is not null");
						int Len = withdraw_account_util_j.length();
						
						for (int i = 0; i < Len; i++) {
							// Entries whose text is "null" are skipped, so JSON nulls inside the
							// utils array add nothing to the list.
							if (!withdraw_account_util_j.get(i).toString().equals("null")) {
								JSONObject jsonObj = new JSONObject(withdraw_account_util_j.get(i).toString());
								Log.e("Test Json", "Json String: " + withdraw_account_util_j.get(i).toString());
								withdraw_account_util_list.add(WithdrawAccountUtils.convertFromJSONWithdrawAccountUtils(jsonObj));
							}
							
						}
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}
				

				// The DB step runs whether parsing failed or not: existing tables are cleared
				// first, and the new rows are saved only when no exception was flagged.
				DatabaseImp dbImp = new DatabaseImp(activity);
				dbImp.open();
				
				
				if(dbImp.isTableExists("WithdrawAccountTable") == true) {
					dbImp.clear_withdraw_account();
				}
				
				if (dbImp.isTableExists("WithdrawAccountUtils") == true) {
					dbImp.clear_withdraw_account_util();
				}

				if (!exception) {
					dbImp.save_withdraw_account_to_db(withdraw_account_list);
					dbImp.save_withdraw_account_util_to_db(withdraw_account_util_list);

				} else {
					Log.i("SyncWithdrawAccountListTask", "Exception true");
				}
				dbImp.close();

		
					// Builds the display rows on the UI thread from withdraw_account_list, which
					// is not read from the database.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < withdraw_account_list.size(); i++) {

								WithdrawAccount withdraw_account = withdraw_account_list.get(i);

								// Only accounts with status "Valid", "Invalid" or "Pending" are
								// shown; any other status is left out of the list.
								if (withdraw_account.getStatus().equals("Valid")
										|| withdraw_account.getStatus().equals("Invalid")
										|| withdraw_account.getStatus().equals("Pending")) {

									HashMap<String, String> map = new HashMap<String, String>();
									String bankname = "";

									// Maps the short bank code to a display name, and any unlisted
									// code falls into the last, generic name.
									if (withdraw_account.getBank().equals("abc")) {
										bankname = "中国农业银行";
									} else if (withdraw_account.getBank().equals("boc")) {
										bankname = "中国银行";
									} else if (withdraw_account.getBank().equals("icbc")) {
										bankname = "中国工商银行";
									} else if (withdraw_account.getBank().equals("ccb")) {
										bankname = "中国建设银行";
									} else if (withdraw_account.getBank().equals("cmb")) {
										bankname = "招商银行";
									} else {
										bankname = "其他银行";
									}

									map.put("bank_name", bankname);
									map.put("account_id",
											Long.toString(withdraw_account.getId()));
									// Shows the last four characters of the account number, e.g.
									// "6222021234" becomes "1234" after the prefix label.
									map.put(
											"account_lastnum",
											"尾号："
													+ withdraw_account.getAccount_no().substring(
															withdraw_account.getAccount_no()
																	.length() - 4));
									list2.add(map);
								}

							}

							// Both branches hide relativeLayout2 and pause the gif; only the
							// list's visibility depends on whether any row survived the filter.
							if (list2.size() > 0) {
								listView.setVisibility(View.VISIBLE);
								relativeLayout2.setVisibility(View.GONE);
								gif.setPaused(true);
							} else {
								listView.setVisibility(View.GONE);
								relativeLayout2.setVisibility(View.GONE);
								gif.setPaused(true);
							}

							// The key array and the id array are paired by position, so
							// "bank_name" goes to R.id.bank_name, and so on.
							SimpleWithdrawAccountAdapter adapter2 = new SimpleWithdrawAccountAdapter(
									activity, list2, R.layout.custom_account_view,
									new String[] { "bank_name", "account_id",
											"account_lastnum" }, new int[] {
											R.id.bank_name, R.id.account_id,
											R.id.account_lastnum });
							listView.setAdapter(adapter2);

						}
					});
				

			}else if (status.equals("0")) {
				
				// Status "0" hides all three views and shows the network-error toast.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						gif.setPaused(true);
						relativeLayout2.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						Toast.makeText(activity, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			try {
				// Holds only this worker thread for one second; the Runnables already posted to
				// the UI thread are not delayed by it.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}else {
			
			
			// A null feed means no response text was available, and it is handled the same way as
			// status "0".
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					gif.setPaused(true);
					relativeLayout2.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					Toast.makeText(activity, "网络异常",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		

	}

}
