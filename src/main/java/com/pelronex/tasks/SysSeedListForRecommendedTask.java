/*
 * Fetches the seed list from the server, stores the seeds, bonus stages, favorites and discoveries
 * in the local database, and then fills a list view with the seeds for one category. run() calls
 * RestClient, reads its static feed, and parses six JSON arrays into the list fields. If every
 * parse succeeds, each table is cleared and refilled. The posted UI Runnable then reads the data
 * back from the database instead of using the parsed lists, and uses flag to choose between
 * "recommended" and "popular".
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Discovery;
import com.pelronex.models.Favorite;
import com.pelronex.models.Seed;
import com.pelronex.util.Arith;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysSeedListForRecommendedTask implements Runnable {

	private Activity activity;
	private String password;
	private String username;
	private ListView listView;
	private String flag;
	private LinearLayout linearLayout1;
	
	/**
	 * A caller-supplied list that the UI step empties; the rows shown are built in a separate
	 * list2.
	 */
	ArrayList<HashMap<String, String>> list;
	
	/**
	 * Parsed from the response in run(); these lists are only handed to DatabaseImp and are never
	 * read for display.
	 */
	private ArrayList<Seed> seedlist_not_support = new ArrayList<Seed>();
	private ArrayList<Seed> seedlist_support = new ArrayList<Seed>();
	private ArrayList<Seed> published_seeds = new ArrayList<Seed>();
	private ArrayList<Bonus_Stage> stage_list = new ArrayList<Bonus_Stage>();
	private ArrayList<Favorite> favorite_list = new ArrayList<Favorite>();
	private ArrayList<Discovery> discovery_list = new ArrayList<Discovery>();
	
	
	
	public SysSeedListForRecommendedTask(Activity activity, String username,
			String password, ListView listView, String flag, ArrayList<HashMap<String, String>> list, LinearLayout linearLayout1) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = listView;
		this.flag = flag;
		this.list = list;
		this.linearLayout1 = linearLayout1;
	}
	
	

	@Override
	public void run() {
		boolean exception = false;
		
		try {
			
			String urlString = URL_UTIL.serverUrl() + "sync_seed_list";
			// An exception only sets the flag, and the static RestClient.feed is still examined
			// afterwards.
			RestClient.connect_sync_seed_list(urlString, username, password);

		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
			exception = true;
		}
		
		String feed = RestClient.feed;

		if(feed != null)
		{
			Log.i("PostExecute: ", feed);
			// Stays empty when the feed is not valid JSON, in which case neither status branch
			// runs.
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
				
				JSONArray seeds_not_support_j = null;
				JSONArray seeds_support_j = null;
				JSONArray published_seed_j = null;
				JSONArray stages_j = null;
				JSONArray favorites_j = null;
				JSONArray discovery_j = null;
				
				try {
					// getJSONArray throws if any key is missing, so a single absent array skips
					// all the later parsing and marks the whole sync as failed.
					seeds_not_support_j = resultObject.getJSONArray("not_supporting_seeds");
					seeds_support_j = resultObject.getJSONArray("supporting_seeds");
					published_seed_j = resultObject.getJSONArray("published_seeds");
					stages_j = resultObject.getJSONArray("stage_list");
					favorites_j = resultObject.getJSONArray("favorite_list");
					discovery_j = resultObject.getJSONArray("discovery_list");
					
					if( seeds_not_support_j != null) {

						Log.e("Test Json", "seeds_j is not null");
						int Len = seeds_not_support_j.length();
						
						for (int i = 0; i < Len; i++) {
							JSONObject jsonObj = new JSONObject(seeds_not_support_j.get(i).toString());
							Log.e("Test Json", "Json String: " + seeds_not_support_j.get(i).toString());
							seedlist_not_support.add(Seed.convertFromJSONSeed(jsonObj));
						}
					}
					
					if( seeds_support_j != null) {

						Log.e("Test Json", "seeds_j is not null");
						int Len = seeds_support_j.length();
						
						for (int i = 0; i < Len; i++) {
							JSONObject jsonObj = new JSONObject(seeds_support_j.get(i).toString());
							Log.e("Test Json", "Json String: " + seeds_support_j.get(i).toString());
							seedlist_support.add(Seed.convertFromJSONSeed(jsonObj));
						}
					}
					
					if( published_seed_j != null) {

						Log.e("Test Json", "seeds_j is not null");
						int Len = published_seed_j.length();
						
						for (int i = 0; i < Len; i++) {
							JSONObject jsonObj = new JSONObject(published_seed_j.get(i).toString());
							Log.e("Test Json", "Json String: " + published_seed_j.get(i).toString());
							published_seeds.add(Seed.convertFromJSONSeed(jsonObj));
						}
					}
					
					if (stages_j != null) {

						Log.e("Test Json", "stages_j is not null");
						int Len = stages_j.length();
						
						for (int i = 0; i < Len; i++) {
							JSONObject jsonObj = new JSONObject(stages_j.get(i).toString());
							Log.e("Test Json", "Json String: " + stages_j.get(i).toString());
							stage_list.add(Bonus_Stage.convertFromJSONStage(jsonObj));
						}

					}
					
					if (favorites_j != null) {

						Log.e("Test Json", "favorites_j is not null");
						int Len = favorites_j.length();
						
						for (int i = 0; i < Len; i++) {
							JSONObject jsonObj = new JSONObject(favorites_j.get(i).toString());
							Log.e("Test Json", "Json String: " + favorites_j.get(i).toString());
							favorite_list.add(Favorite.convertFromJSONFavorite(jsonObj));
						}

					}
					
					if (discovery_j != null) {

						Log.e("Test Json", "discovery_j is not null");
						int Len = discovery_j.length();
						
						for (int i = 0; i < Len; i++) {
							JSONObject jsonObj = new JSONObject(discovery_j.get(i).toString());
							Log.e("Test Json", "Json String: " + discovery_j.get(i).toString());
							discovery_list.add(Discovery.convertFromJSONDiscovery(jsonObj));
						}

					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}
				
			
				DatabaseImp dbImp = new DatabaseImp(activity);
				dbImp.open();
				
				// Every clear-and-save pair runs only when no exception was flagged, so a partial
				// response leaves the existing tables as they were.
				if (!exception) {
					dbImp.clear_seed_list();
					dbImp.save_seeds_server_to_db(seedlist_not_support, seedlist_support);
					dbImp.save_seeds_publish(published_seeds);

					dbImp.clear_bonus_stage_list();
					dbImp.save_stages_server_to_db(stage_list);
					
					dbImp.clear_favorite();
					dbImp.save_favorites(favorite_list);
					
					dbImp.clear_discovery();
					dbImp.save_discovery_list(discovery_list);
					
					dbImp.close();
				}
				else
				{
					Log.i("SysSeedListForRecommendedTask", "Exception true");
				}
		
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						
							// Opens its own DatabaseImp on the UI thread and reads back what was
							// just saved, so it shows stored data even when this sync failed.
							DatabaseImp dbImp = new DatabaseImp(activity);
							dbImp.open();
							
							list.clear();
							
							ArrayList<Seed> seedlist = new ArrayList<Seed>();
							// Fetches at most 10 seeds starting at offset 0; any flag other than
							// "recommended" or "popular" leaves seedlist empty.
							if (flag.equals("recommended")) {
								seedlist = dbImp.get_limit_discovery_seed_list("recommended", 0, 10);
							} else if (flag.equals("popular")) {
								seedlist = dbImp.get_limit_discovery_seed_list("popular", 0, 10);
							}
							
							// With an empty seedlist neither view's visibility is changed, and the
							// adapter is set with no rows.
							if(seedlist.size() != 0) {
								listView.setVisibility(View.VISIBLE);
								linearLayout1.setVisibility(View.GONE);
							}
							
							ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
							for(Seed seed : seedlist)
							{
								if(seed != null)
								{									
									Bonus_Stage stage = dbImp.get_stage_with_seedid(seed.getId());
	
									// A seed is shown only when a stage exists for it (non-null
									// id) and that stage's expired field is the string "false".
									if (stage.getId() != null) {
										if (stage.getExpired().equals("false")) {
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("name", seed.getName());
											map.put("id", Long.toString(seed.getId()));
											
											DecimalFormat df1=new DecimalFormat("#0.00"); 
											// Combines the stage amount and percentage through
											// Arith and formats the result with "#0.00", so a
											// result of 170 shows as "170.00".
											String return_amount = df1.format(Arith.mul(stage.getAmount(), Arith.sub(1, Arith.div(stage.getPercentage(), 100))));
											
											map.put("amount", return_amount);
											
											Date time_now = new Date();
							            	Date time_old = stage.getExpire_date();
							            	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							                try {
							                	
							                	// Milliseconds left until the stage expires, split
							                	// into whole days and remaining hours, e.g. 90000000
							                	// ms gives day 1 and hour 1.
							                	long diff = time_old.getTime() - time_now.getTime();
							     
							    				//计算差多少天
							    				long day = diff/86400000;
							    				//计算差多少小时
							    				long hour = (diff - day * 86400000) / 3600000;
							    				//计算差多少分钟
							    				long min = (diff - day * 86400000 - hour * 3600000) / 60000;
							    				
						    					// Under one hour left, when day is 0 and hour is 0,
						    					// shows the short "less than one hour" text instead
						    					// of days and hours.
						    					if (day == 0 && hour < 1) {
						    						map.put("date",  "红包还剩不到1小时");
						    					}else {
						    						map.put("date",  "红包还剩" +day + "天" + hour + "小时");
						    					}
							                	
											} catch (Exception e) {

											}
							                
							            	// The row is added even if the date computation threw;
							            	// in that case it simply has no "date" entry.
							            	list2.add(map);
										}
									}
								}
									
								
							}

							
							dbImp.close();
							
						

							// The keys "name", "id", "amount" and "date" are bound by position to
							// textView1, textView2, textView3 and tv_date.
							SimpleSeedAdapter adapter = new SimpleSeedAdapter(
									activity, list2, R.layout.custom_row_view, new String[] {
											"name", "id", "amount", "date" }, new int[] { R.id.textView1,
											R.id.textView2, R.id.textView3, R.id.tv_date });
							listView.setAdapter(adapter);
						
						}
					});

			}else if (status.equals("0")) {
				
				// Status "0" only shows a sync-failed toast and leaves the list and layout as they
				// are.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "同步失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			try {
				// Pauses this worker thread for one second after the UI work is posted; it does
				// not hold back that work.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}else {
			
			
			// No feed at all produces a connection-error toast, which differs from the status "0"
			// message.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity, "连接异常",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	}

}
