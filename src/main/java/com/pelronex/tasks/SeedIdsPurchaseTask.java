/*
 * Fetches the seed ids a user can buy from the server on a worker thread, then builds grid rows on
 * the UI thread. run sends the stored credentials to the seed_ids_purchase endpoint, reads the
 * reply from the static RestClient.feed, and parses three JSON arrays into the instance lists. A
 * UI-thread runnable then looks each id up in the local database, keeps seeds whose bonus stage
 * exists and is not expired, and refills the caller's shared list. It also switches the caller's
 * views between the grid and the empty state. Seeds not found locally start a separate
 * GetSeedByIdV2Task fetch instead of producing a row.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleBuyAdapter;
import com.pelronex.layout.SimpleInvitationV2Adapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.models.Userd;
import com.pelronex.util.Arith;
import com.pelronex.util.MyGifView;
import com.pelronex.util.Networking;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeedIdsPurchaseTask implements Runnable {
	private Activity activity;
	private String username;
	private String password;
	private String activity_from;
	private GridView gridView1;
	private LinearLayout linearLayout1;
	private RelativeLayout relativeLayout1;
	/**
	 * Owned by the caller and handed to the adapter; it is cleared and refilled only inside the
	 * UI-thread runnable, so the adapter never sees a half-built list from the worker thread.
	 */
	private ArrayList<HashMap<String, String>> list;
	private MyGifView gif;
	private ScrollView scroll;
	/**
	 * Filled on the worker thread before runOnUiThread posts the display step, so the UI runnable
	 * reads complete lists.
	 */
	private ArrayList<String> seed_id_list_vip = new ArrayList<String>();
	private ArrayList<String> seed_id_list_normal = new ArrayList<String>();
	/**
	 * Index i here is paired with index i of seed_id_list_normal when rows are built.
	 */
	private ArrayList<Userd> user_list = new ArrayList<Userd>();

	public SeedIdsPurchaseTask(Activity activity, String username,
			String password, String activity_from, GridView gridView1,
			LinearLayout linearLayout1, RelativeLayout relativeLayout1,
			ArrayList<HashMap<String, String>> list, MyGifView gif,
			ScrollView scroll) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.activity_from = activity_from;
		this.gridView1 = gridView1;
		this.linearLayout1 = linearLayout1;
		this.relativeLayout1 = relativeLayout1;
		this.list = list;
		this.gif = gif;
		this.scroll = scroll;
	}

	@Override
	public void run() {
		try {
			RestClient.connect_seed_ids_purchase(URL_UTIL.serverUrl()
					+ "seed_ids_purchase", username, password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply comes from a static field, not a return value, so this relies on
		// connect_seed_ids_purchase having set feed by the time it returns.
		String result = RestClient.feed;
		if (result != null) {
			Log.i("PostExecute: ", result);
			// Starts empty so that an unparsable reply leaves code unequal to "1" and falls to the
			// error branch instead of proceeding.
			String code = "";
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				try {
					// The arrays are read in order; a missing or malformed one throws and stops
					// parsing there, and whatever was added before is still displayed.
					JSONArray vip_j = json.getJSONArray("seed_id_list_vip");
					for (int i = 0; i < vip_j.length(); i++) {
						seed_id_list_vip.add(vip_j.getString(i));
					}
					JSONArray normal_j = json
							.getJSONArray("seed_id_list_normal");
					for (int i = 0; i < normal_j.length(); i++) {
						seed_id_list_normal.add(normal_j.getString(i));
					}
					JSONArray user_j = json.getJSONArray("user_list_inviting");
					for (int i = 0; i < user_j.length(); i++) {
						JSONObject object = new JSONObject(user_j.get(i)
								.toString());
						Log.e("Test Json",
								"Json String: " + user_j.get(i).toString());
						user_list.add(Userd.convertFromJSONUserd(object));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DatabaseImp db = new DatabaseImp(activity);
						db.open();
						// Clearing first keeps rows from an earlier run from being shown twice
						// when the task runs again with the same list.
						list.clear();
						// Any value other than "VIP" takes the normal-seed branch.
						if (activity_from.equals("VIP")) {
							// Extract data for display of VIP seeds (only)
							for (String id : seed_id_list_vip) {
								Seed seed = db.get_seed_with_id(Long
										.parseLong(id));
								if (seed != null && seed.getId() != null) {
									Bonus_Stage stage = db
											.get_stage_with_seedid(seed.getId());
									// Expiry is stored as a string, so only the exact text "true"
									// hides a seed.
									if (stage.getId() != null
											&& !stage.getExpired()
													.equals("true")) {
										HashMap<String, String> seedMap = new HashMap<String, String>();
										seedMap.put("seed_name", seed.getName());
										seedMap.put("seed_desc",
												seed.getDescription());
										seedMap.put("seed_id", Long
												.toString(seed.getId()));
										// A zero price shows a fixed text instead of "¥0.0".
										if (seed.getPrice() == 0.0) {
											seedMap.put("seed_price", "价格面议");
										} else {
											seedMap.put(
													"seed_price",
													"¥" + seed.getPrice());
										}
										DecimalFormat df1 = new DecimalFormat(
												"#0.00");
										// The call chain reads as amount × (1 − percentage ÷ 100),
										// formatted to two decimals; for example amount 100 and
										// percentage 20 give "80.00".
										String amount = df1
												.format(Arith.mul(
														stage.getAmount(),
														Arith.sub(
																1,
																Arith.div(
																		stage.getPercentage(),
																		100))));
										seedMap.put("seed_hongbao", amount);
										list.add(seedMap);
									}
								} else {
									// Seed not stored locally: fetch it in the background
									Networking isNetAvail = new Networking(
											activity);
									if (isNetAvail.isNetworkOnline()) {
										SharedPreferences sharedPref = activity
												.getSharedPreferences("mypref",
														Context.MODE_PRIVATE);
										// These locals shadow the constructor's credentials, so
										// the background fetch uses the values saved in "mypref".
										String username = sharedPref.getString(
												"username", "");
										String password = sharedPref.getString(
												"password", "");
										try {
											// The seed gets no row in this pass; when offline
											// nothing is fetched at all.
											GetSeedByIdV2Task task = new GetSeedByIdV2Task(
													activity, username,
													password, id);
											(new Thread(task)).start();
										} catch (Exception e) {
											Log.e("SeedIdsPurchaseTask",
													e.toString());
										}
									}
								}
							}
							// The grid is shown only when at least one seed passed the local and
							// expiry checks.
							if (list.size() != 0) {
								gif.setPaused(true);
								linearLayout1.setVisibility(View.GONE);
								relativeLayout1.setVisibility(View.GONE);
								scroll.setVisibility(View.VISIBLE);
								// The key array and the view-id array pair by position, so both
								// must keep the same order.
								SimpleInvitationV2Adapter adapter = new SimpleInvitationV2Adapter(
										activity, list,
										R.layout.custom_invitation_view_v2,
										new String[] { "seed_name",
												"seed_desc", "seed_id",
												"seed_price", "seed_hongbao" },
										new int[] { R.id.seed_name,
												R.id.seed_desc, R.id.seed_id,
												R.id.seed_price,
												R.id.seed_hongbao });
								gridView1.setAdapter(adapter);
							} else {
								// Nothing to show
								gif.setPaused(true);
								linearLayout1.setVisibility(View.VISIBLE);
								relativeLayout1.setVisibility(View.GONE);
								scroll.setVisibility(View.GONE);
							}
						} else {
							// Extract data for display of normal seeds,
							// paired with their inviting users
							for (int i = 0; i < seed_id_list_normal.size(); i++) {
								String id = seed_id_list_normal.get(i);
								// The normal branch requires user_list to hold at least as many
								// entries as seed_id_list_normal, in matching order.
								Userd userd = user_list.get(i);
								Seed seed = db.get_seed_with_id(Long
										.parseLong(id));
								if (seed != null && seed.getId() != null) {
									Bonus_Stage stage = db
											.get_stage_with_seedid(seed.getId());
									if (stage.getId() != null
											&& !stage.getExpired()
													.equals("true")) {
										HashMap<String, String> seedMap = new HashMap<String, String>();
										seedMap.put("seed_name", seed.getName());
										seedMap.put("seed_desc",
												seed.getDescription());
										seedMap.put("seed_id", Long
												.toString(seed.getId()));
										if (seed.getPrice() == 0.0) {
											seedMap.put("seed_price", "价格面议");
										} else {
											seedMap.put(
													"seed_price",
													"¥" + seed.getPrice());
										}
										DecimalFormat df1 = new DecimalFormat(
												"#0.00");
										String amount = df1
												.format(Arith.mul(
														stage.getAmount(),
														Arith.sub(
																1,
																Arith.div(
																		stage.getPercentage(),
																		100))));
										seedMap.put("seed_hongbao", amount);
										// Extra entries on top of
										// SimpleInvitationV2
										seedMap.put("username",
												userd.getEmailphone());
										seedMap.put("nickname",
												userd.getNickname());
										list.add(seedMap);
									}
								} else {
									// Seed not stored locally: fetch it in the background
									Networking isNetAvail = new Networking(
											activity);
									if (isNetAvail.isNetworkOnline()) {
										SharedPreferences sharedPref = activity
												.getSharedPreferences("mypref",
														Context.MODE_PRIVATE);
										String username = sharedPref.getString(
												"username", "");
										String password = sharedPref.getString(
												"password", "");
										try {
											GetSeedByIdV2Task task = new GetSeedByIdV2Task(
													activity, username,
													password, id);
											(new Thread(task)).start();
										} catch (Exception e) {
											Log.e("SeedIdsPurchaseTask",
													e.toString());
										}
									}
								}
							}
							if (list.size() != 0) {
								gif.setPaused(true);
								linearLayout1.setVisibility(View.GONE);
								relativeLayout1.setVisibility(View.GONE);
								scroll.setVisibility(View.VISIBLE);
								// Seven keys map to seven view ids by position, matching the
								// entries built above.
								SimpleBuyAdapter adapter = new SimpleBuyAdapter(
										activity, list,
										R.layout.custom_buy_view, new String[] {
												"seed_name", "seed_desc",
												"seed_id", "seed_price",
												"seed_hongbao", "username",
												"nickname" }, new int[] {
												R.id.seed_name, R.id.seed_desc,
												R.id.seed_id, R.id.seed_price,
												R.id.seed_hongbao,
												R.id.username, R.id.nickname });
								gridView1.setAdapter(adapter);
							} else {
								// Nothing to show
								gif.setPaused(true);
								linearLayout1.setVisibility(View.VISIBLE);
								relativeLayout1.setVisibility(View.GONE);
								scroll.setVisibility(View.GONE);
							}
						}
						// The database is closed only after every lookup for this pass, including
						// both branches.
						db.close();
					}
				});

			} else {
				// Status is not "1" or the response could not be parsed
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gif.setPaused(true);
						linearLayout1.setVisibility(View.VISIBLE);
						relativeLayout1.setVisibility(View.GONE);
						scroll.setVisibility(View.GONE);
						Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		} else {
			// Possible chance where result is null
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gif.setPaused(true);
					linearLayout1.setVisibility(View.VISIBLE);
					relativeLayout1.setVisibility(View.GONE);
					scroll.setVisibility(View.GONE);
					Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
