/*
 * Downloads the user's seed, bonus-stage, favorite and discovery lists from the server, stores
 * them in the local database, then rebuilds an invitation list on screen from that database. run
 * does the request and parsing on the thread that executes it, and hands all view work to the
 * activity's UI thread through runOnUiThread. The server reply is read from RestClient.feed after
 * the sync call, not from a return value. The caller owns list and the views; this task clears and
 * refills list and switches which of listView, linearLayout2 and relativeLayout1 is visible.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Discovery;
import com.pelronex.models.Favorite;
import com.pelronex.models.Seed;
import com.pelronex.util.Arith;
import com.pelronex.util.MyGifView;
import com.pelronex.util.URL_UTIL;
import com.pelronex.util.XListView;
import com.pelronex.webclient.RestClient;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysSeedListInvitationTask implements Runnable {
	private String username;
	private String password;
	/**
	 * Parse results for a run; they reach the database only when the request and every array
	 * parsed without an exception.
	 */
	private ArrayList<Seed> seedlist_not_support = new ArrayList<Seed>();
	private ArrayList<Seed> seedlist_support = new ArrayList<Seed>();
	private ArrayList<Seed> published_seeds = new ArrayList<Seed>();
	private ArrayList<Bonus_Stage> stage_list = new ArrayList<Bonus_Stage>();
	private ArrayList<Favorite> favorite_list = new ArrayList<Favorite>();
	private ArrayList<Discovery> discovery_list = new ArrayList<Discovery>();
	private Seed s ;
	private Activity activity;
	/**
	 * Backing data for the adapter built on the UI thread; each map holds the name, id, amount and
	 * date keys that feed the four row text views.
	 */
	private List<HashMap<String,String>> list;
	private XListView listView;
	private LinearLayout linearLayout2;
	private RelativeLayout relativeLayout1;
	private IWXAPI api;
	private MyGifView gif;
	public SysSeedListInvitationTask(Activity activity, String username,
			String password, XListView listView,
			List<HashMap<String,String>> list, LinearLayout linearLayout2, RelativeLayout relativeLayout1, MyGifView gif) {
		super();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = listView;
		this.list = list;
		this.linearLayout2 = linearLayout2;
		this.relativeLayout1 = relativeLayout1;
		this.gif = gif;
	}

	public void run(){
    	boolean exception = false;
    	String result = null;
    	String code = "";
		try {
			// The reply is read from RestClient.feed whether or not this call threw; a throw here
			// only sets the flag that blocks the database writes later.
			RestClient.connect_sync_seed_list(URL_UTIL.serverUrl()+"sync_seed_list", username, password);
    	} catch (Exception e) {
		    Log.i("doInBackground: ", e.toString());
		    exception = true;
    	}
		result = RestClient.feed;
		if (result != null) {
		    Log.i("PostExecute: " , result);
		    JSONObject json = null;
		    try {
		    	// If the reply is not JSON, code stays empty, so neither status branch runs, no
		    	// toast appears, and only the one-second sleep follows.
		    	json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e2) {
				e2.printStackTrace();
				exception = true;
			}
		    if(code.equals("1")){
		    	Log.e("Submit Code", "Result: " + code);
			    try{
					// getJSONArray throws for a missing key, so a reply lacking any of these six
					// arrays jumps to the catch and nothing is saved.
					JSONArray seeds_not_support = json.getJSONArray("not_supporting_seeds");
					JSONArray seeds_support = json.getJSONArray("supporting_seeds");
					JSONArray published_seed = json.getJSONArray("published_seeds");
					JSONArray stages_j = json.getJSONArray("stage_list");
					JSONArray favorites_j = json.getJSONArray("favorite_list");
					JSONArray discovery_j = json.getJSONArray("discovery_list");
					int i;
					if(seeds_not_support!=null){
						Log.e("Test Json","seeds_j is not null");
						int len = seeds_not_support.length();
						for (i=0;i<len; i++){
							JSONObject object = new JSONObject(seeds_not_support.get(i).toString());
							Log.e("Test Json", "Json String: "+ seeds_not_support.get(i).toString());
							seedlist_not_support.add(Seed.convertFromJSONSeed(object));
						}
					}
					if(seeds_support!=null){
						Log.e("Test Json","seeds_j is not null");
						int len = seeds_support.length();
						for (i=0;i<len; i++){
							JSONObject object = new JSONObject(seeds_support.get(i).toString());
							Log.e("Test Json", "Json String: "+ seeds_support.get(i).toString());
							seedlist_support.add(Seed.convertFromJSONSeed(object));
						}
					}
					if(published_seed!=null){
						Log.e("Test Json","seeds_j is not null");
						int len = published_seed.length();
						for (i=0;i<len; i++){
							JSONObject object = new JSONObject(published_seed.get(i).toString());
							Log.e("Test Json", "Json String: "+ published_seed.get(i).toString());
							published_seeds.add(Seed.convertFromJSONSeed(object));
						}
					}

					if(stages_j!=null){
						Log.e("Test Json","stages_j is not null");
						int len = stages_j.length();
						for (int i1=0;i1<len; i1++){
							JSONObject object = new JSONObject(stages_j.get(i1).toString());
							Log.e("Test Json", "Json String: "+ stages_j.get(i1).toString());
							stage_list.add(Bonus_Stage.convertFromJSONStage(object));
						}
					}
					
					if(favorites_j != null){
						Log.e("Test Json","favorites_j is not null");
						int len = favorites_j.length();
						for (int i1=0;i1<len; i1++){
							JSONObject object = new JSONObject(favorites_j.get(i1).toString());
							Log.e("Test Json", "Json String: "+ favorites_j.get(i1).toString());
							favorite_list.add(Favorite.convertFromJSONFavorite(object));
						}
					}
					if(discovery_j != null){
						Log.e("Test Json","discovery_j is not null");
						int len = discovery_j.length();
						for (int i1=0;i1<len; i1++){
							JSONObject object = new JSONObject(discovery_j.get(i1).toString());
							Log.e("Test Json", "Json String: "+ discovery_j.get(i1).toString());
							discovery_list.add(Discovery.convertFromJSONDiscovery(object));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}

		    	DatabaseImp db  = new DatabaseImp(activity);
			    db.open();
			    if(!exception){
			    	// Each table is cleared before its save, so the local copy is replaced by the
			    	// server's lists rather than merged; the seed table is cleared once and then
			    	// receives the non-supporting, supporting and published sets.
			    	db.clear_seed_list();
			    	db.save_seeds_server_to_db(seedlist_not_support,seedlist_support);
			    	db.save_seeds_publish(published_seeds);
			    	db.clear_bonus_stage_list();
					db.save_stages_server_to_db(stage_list);
					db.clear_favorite();
					db.save_favorites(favorite_list);
					db.clear_discovery();
					db.save_discovery_list(discovery_list);
			    }else{
			    	Log.i("SysSeedListInvitationTask", "Exception true");
			    }
			    db.close();
			    // Runs even when the request or parsing failed, so the screen is rebuilt from
			    // whatever the database currently holds.
			    activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						DatabaseImp db  = new DatabaseImp(activity);
						db.open();
						list.clear();
						ArrayList<Seed> seeds = db.get_seeds();
						for(Seed s:seeds){
							Bonus_Stage stage = db.get_stage_with_seedid(s.getId());
							// Only seeds with supported flag 1 whose stage reports expired as the
							// string "false" become rows.
							if(stage.getExpired().equals("false") && s.getSupported() == 1){
								HashMap<String, String> seedMap = new HashMap<String, String>();
								seedMap.put("name",s.getName());
								seedMap.put("id", Long.toString(s.getId()));
								DecimalFormat df1 = new DecimalFormat("#0.00");
								// The amount comes from the stage amount and percentage through
								// Arith and is printed with two decimals, so 170 shows as 170.00
								// and 0.5 as 0.50.
								seedMap.put("amount",df1.format(Arith.mul(stage.getAmount(),Arith.sub(1,Arith.div(stage.getPercentage(), 100)))) + "");
								Date date = new Date();
								Date d = stage.getExpire_date();
								SimpleDateFormat formatDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						        String dateStr= formatDate.format(d);
						        Log.i("===", dateStr);
						        try {
									// Remaining time uses integer division: for 98,400,000 ms,
									// days is 1 and hours is (98,400,000 − 86,400,000) / 3,600,000
									// = 3. A past expiry such as −1,800,000 ms truncates to 0 days
									// and 0 hours and so takes the under-one-hour text.
									long diff = d.getTime() - date.getTime();
									long days = diff / (1000 * 60 * 60 * 24);
									long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
									long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
									if(days == 0 && hours < 1){
										seedMap.put("date", "红包还剩不到1小时");
									}else{
										seedMap.put("date", "红包还剩"+ days + "天"+ hours + "小时");
									}
								} catch (Exception e) {
								}
								list.add(seedMap);
							}
						}
						db.close();
						// The gif is paused in both branches; a non-empty list shows listView with
						// a new adapter, an empty one shows linearLayout2 instead.
						if(list.size()!=0){
							gif.setPaused(true);
							relativeLayout1.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							linearLayout2.setVisibility(View.GONE);
							SimpleSeedAdapter adapter = new SimpleSeedAdapter(activity, list, R.layout.custom_invitation_list_view, new String[] {"name", "id", "amount","date"},
				    	            new int[] {R.id.textView1, R.id.textView2,R.id.textView3,R.id.tv_date});
						    listView.setAdapter(adapter);
						}else{
							//没有红包数据
							gif.setPaused(true);
							linearLayout2.setVisibility(View.VISIBLE);
							relativeLayout1.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
						}
					
					}
				});
		    }else if (code.equals("0")) {
	    		// Status 0 leaves the database and views untouched and only posts a failure toast.
	    		activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity,"同步失败", Toast.LENGTH_SHORT).show();

					}
				});
	    	}
		    
		    try {
				// Holds this worker thread for a second after posting the UI work; it does not
				// delay the posted runnable, and it runs only when a reply was present.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{
			// A null feed means no reply was stored, so only the connection-error toast is posted.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity,"连接异常", Toast.LENGTH_SHORT).show();

				}
			});
		}		
		
	}
}
