/*
 * Downloads the user's seed, bonus stage, favorite and discovery data on a background thread,
 * replaces each matching local table, then fills the caller's list with favorite seed rows on the
 * UI thread. The network call and parsing run in the calling thread. Display work is posted
 * through runOnUiThread and reads back from the database, not from the parsed lists. Each row
 * pairs a seed with its stage to show a computed amount and the time left. The empty-state layout
 * is hidden only when at least one row exists.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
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

@SuppressLint("SimpleDateFormat")
public class SyncFavoriteListTask implements Runnable{

	private Activity activity;
	private String username;
	private String password;
	/**
	 * Per-category buffers filled from the response arrays; they are only appended to, so a second
	 * run of the same instance would add to the first run's data.
	 */
	private ArrayList<Seed> seedlist_not_support = new ArrayList<Seed>();
	private ArrayList<Seed> seedlist_support = new ArrayList<Seed>();
	private ArrayList<Seed> published_seeds = new ArrayList<Seed>();
	private ArrayList<Bonus_Stage> stage_list = new ArrayList<Bonus_Stage>();
	private ArrayList<Favorite> favorite_list = new ArrayList<Favorite>();
	private ArrayList<Discovery> discovery_list = new ArrayList<Discovery>();
	private ListView listView;
	private String flag;
	private LinearLayout linearLayout1;
	ArrayList<HashMap<String, String>> list;
	
	
	public SyncFavoriteListTask(Activity activity, String username, String password, ListView listView,String flag, LinearLayout linearLayout1,ArrayList<HashMap<String, String>> list){
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = listView;
		this.flag = flag;
		this.linearLayout1 = linearLayout1;
		this.list = list;
	}
	
	@Override
	public void run() {
		String status = "";
		// Set by any network or parse failure; when set, no table is cleared or saved.
		boolean exception = false;
		try {
			
			RestClient.connect_sync_seed_list(URL_UTIL.serverUrl() + "sync_seed_list", username, password);
			
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString() );
			exception = true;
		}
		
		// The response comes from RestClient's static feed field, so it is read only after the
		// connect call; null means no response and triggers the connection-error toast.
		String feed = RestClient.feed;
		if (feed != null){
			Log.i("PostExecute: ",feed);
			JSONObject json_object = null;
			try {
				status = "";
				json_object = new JSONObject(feed);
				status = json_object.getString("status");
			} 
			catch (JSONException e) {
				e.printStackTrace();
				exception = true;
			}
			if (status.equals("1")){
				Log.e("Submit Code", "Result: " + status);
				try {
					// getJSONArray throws when a key is missing, so one absent array ends parsing
					// and blocks the whole database refresh, even for arrays already read.
					JSONArray seeds_j_not_support = json_object.getJSONArray("not_supporting_seeds");
					JSONArray seeds_j_support = json_object.getJSONArray("supporting_seeds");
					JSONArray seeds_j_published = json_object.getJSONArray("published_seeds");
					JSONArray stages_j = json_object.getJSONArray("stage_list");
					JSONArray favorites_j = json_object.getJSONArray("favorite_list");
					JSONArray discovery_j = json_object.getJSONArray("discovery_list");
					if (seeds_j_not_support!=null){
						Log.e("Test Json", "seeds_j is not null");
						for (int i=0;i<seeds_j_not_support.length();i++){
							// Each element is re-parsed from its string form into a standalone
							// JSONObject before conversion.
							JSONObject tmp = new JSONObject(seeds_j_not_support.get(i).toString());
							
							Log.e("Test Json", "Json String: " + seeds_j_not_support.get(i).toString());
							Seed seed = Seed.convertFromJSONSeed(tmp);
							seedlist_not_support.add(seed);
						}
						}
					if (seeds_j_support!=null){
						Log.e("Test Json", "seeds_j is not null");
						for (int i=0;i<seeds_j_support.length();i++){
							JSONObject tmp = new JSONObject(seeds_j_support.get(i).toString());
							Log.e("Test Json", "Json String: " + seeds_j_support.get(i).toString());
							seedlist_support.add(Seed.convertFromJSONSeed(tmp));
						}
					}
					if (seeds_j_published!=null){
						Log.e("Test Json", "seeds_j is not null");
						for (int i=0;i<seeds_j_published.length();i++){
							JSONObject tmp = new JSONObject(seeds_j_published.get(i).toString());
							Log.e("Test Json", "Json String: " + seeds_j_published.get(i).toString());
							published_seeds.add(Seed.convertFromJSONSeed(tmp));
						}
					}
					if (stages_j!=null){
						Log.e("Test Json", "stages_j is not null");
						for (int i=0;i<stages_j.length();i++){
							JSONObject tmp = new JSONObject(stages_j.get(i).toString());
							Log.e("Test Json", "Json String: " + stages_j.get(i).toString());
							Bonus_Stage stage = Bonus_Stage.convertFromJSONStage(tmp);
							stage_list.add(stage);
						}
						}
					if (favorites_j!=null){
						Log.e("Test Json", "favorites_j is not null");
						for (int i=0;i<favorites_j.length();i++){
							JSONObject tmp = new JSONObject(favorites_j.get(i).toString());
							Log.e("Test Json", "Json String: " + favorites_j.get(i).toString());
							Favorite favor = Favorite.convertFromJSONFavorite(tmp);
							favorite_list.add(favor);
						}
					}
					if (discovery_j!=null){
						Log.e("Test Json", "discovery_j is not null");
						for (int i=0;i<discovery_j.length();i++){
							JSONObject tmp = new JSONObject(discovery_j.get(i).toString());
							Log.e("Test Json", "Json String: " + discovery_j.get(i).toString());
							Discovery discov = Discovery.convertFromJSONDiscovery(tmp);
							discovery_list.add(discov);
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}

				DatabaseImp dbImp = new DatabaseImp(activity);
				dbImp.open();
				// Every table is cleared before being refilled, so the local data matches this
				// response exactly; on error all tables keep their earlier rows.
				if (exception == false){
					dbImp.clear_seed_list();
					dbImp.save_seeds_server_to_db(seedlist_not_support, seedlist_support);
					dbImp.save_seeds_publish(published_seeds);
					dbImp.clear_bonus_stage_list();
					dbImp.save_stages_server_to_db(stage_list);
					dbImp.clear_favorite();
					dbImp.save_favorites(favorite_list);
					dbImp.clear_discovery();
					dbImp.save_discovery_list(discovery_list);
				}else{
					Log.i("SyncFavoriteListTask", "Exception true");
				}
				dbImp.close();
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						list.clear();
						DatabaseImp dbImp = new DatabaseImp(activity);
						dbImp.open();
						// Rows are built from the database, using the call with arguments 0 and
						// 10.
						ArrayList<Seed> seedList = dbImp.get_limit_favorite_seed_list(0, 10);
						String[] seed_names = new String[seedList.size()];
						// Walks backwards, so rows appear in reverse of the order the database
						// returned.
						for (int i=seedList.size()-1;i>=0;i--){
							// Each seed's stage supplies the amount, percentage, expiry flag and
							// expiry date used for its row.
							Bonus_Stage stage = dbImp.get_stage_with_seedid(seedList.get(i).getId());
							HashMap<String, String> map = new HashMap<String,String>();
							map.put("name", seedList.get(i).getName());
							map.put("id", Long.toString(seedList.get(i).getId()));
							DecimalFormat df = new DecimalFormat("#0.00");
							// Nests Arith calls as mul(amount, sub(1, div(percentage, 100))); the
							// "#0.00" pattern always prints two decimals, so 40 shows as "40.00".
							map.put("amount", df.format(Arith.mul(stage.getAmount(),Arith.sub(1, Arith.div(stage.getPercentage(), 100)))) + "");
							// The expiry flag is a string compared with "true"; any other value
							// goes to the countdown.
							if (stage.getExpired().equals("true")){
								map.put("date", "已过期");
							}else{
								Date now = new Date();
								Date expire_date = stage.getExpire_date();
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								// A null expire_date throws inside the try, and the catch swallows
								// it, so that row has no "date" entry.
								try {
									// The remaining milliseconds are split into whole days, then
									// leftover hours; 90,000,000 ms gives day 1 and hour 1.
									long l=expire_date.getTime()-now.getTime();
									long day=l/(24*60*60*1000);
									long hour=(l-day*24*60*60*1000)/(60*60*1000);
									long min=(l-day*24*60*60*1000-hour*60*60*1000)/(60*1000);
									// 1,800,000 ms (30 minutes) gives day 0 and hour 0, so it gets
									// the under-one-hour text.
									if (day==0&&hour<1){
										map.put("date", "红包还剩不到1小时");
									}else{
										// For example, 2 days and 5 hours left produce the text
										// with 2 and 5 inserted.
										map.put("date", "红包还剩"+day+"天"+hour+"小时");
									}
								}catch (Exception e) {
									
								}
							}
							list.add(map);
						}
						// With no rows, the visibilities are left as they were.
						if (list.size()!=0){
							listView.setVisibility(View.VISIBLE);
							linearLayout1.setVisibility(View.GONE);
						}
						SimpleSeedAdapter adapter = new SimpleSeedAdapter(activity,list, R.layout.custom_row_view,
								new String[] {"name", "id","amount","date"},new int[] {R.id.textView1,R.id.textView2,R.id.textView3,R.id.tv_date});
						listView.setAdapter(adapter);
						// Closed only after the loop, because each row's stage lookup needs the
						// database open.
						dbImp.close();
							
					}
				});
				
			}else if (status.equals("0")){
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			try {
				// One-second pause before the thread ends; it runs only when a response arrived.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
