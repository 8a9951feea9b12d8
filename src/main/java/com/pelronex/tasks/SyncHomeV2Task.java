/*
 * Background job that posts the stored credentials to the seed_ids_purchase endpoint, reads the
 * reply left in RestClient.feed, and fills the grid with one card per normal seed paired with the
 * inviting user at the same index. The worker thread parses the lists into fields, and a UI-thread
 * runnable then reads those fields. Seeds not found in the local database start a
 * GetSeedByIdV2Task fetch instead of showing a card. After the grid is built, a
 * SyncUserBalanceTask refreshes the account view. A null feed or a status other than "1" hides the
 * grid, shows textView and raises a toast.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleBuyAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.models.Userd;
import com.pelronex.util.Arith;
import com.pelronex.util.MyGridView;
import com.pelronex.util.Networking;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncHomeV2Task implements Runnable{

	private Activity activity;
	private String username;
	private String password;
	private ArrayList<String> seed_id_list_vip = new ArrayList<String>();
	private ArrayList<String> seed_id_list_normal = new ArrayList<String>();
	private ArrayList<Userd> user_list = new ArrayList<Userd>();
	private MyGridView gridView;
	private String total_bonus;
	/**
	 * Collects one row map per card, and the adapter built on the UI thread is backed by it.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
    private TextView account,textView;
    private ScrollView scroll;
	
	public SyncHomeV2Task(Activity activity, String username, String password, MyGridView gridView, TextView textView, TextView account, ScrollView scroll){
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.gridView = gridView;
		this.textView = textView;
		this.account = account;
		this.scroll = scroll;
	}
	
	@Override
	public void run() {
		String status = "";
        try {
			RestClient.connect_seed_ids_purchase(URL_UTIL.serverUrl() + "seed_ids_purchase", username, password);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        String feed = RestClient.feed;
		if (feed != null){
			Log.i("PostExecute: ",feed);
			JSONObject json_object = null;
			try {
				status = "";
				json_object = new JSONObject(feed);
				// Status is read before total_bonus, so a missing total_bonus still leaves status
				// "1". A failed parse leaves it "" and takes the error branch.
				status = json_object.getString("status");
				total_bonus = json_object.getString("total_bonus");
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			if (status.equals("1")){
				try {
					JSONArray seed_id_list_vip_j = json_object.getJSONArray("seed_id_list_vip");
					for (int i=0;i<seed_id_list_vip_j.length();i++){
						seed_id_list_vip.add(seed_id_list_vip_j.getString(i));
					}
					JSONArray seed_id_list_normal_j = json_object.getJSONArray("seed_id_list_normal");
					for (int i=0;i<seed_id_list_normal_j.length();i++){
						seed_id_list_normal.add(seed_id_list_normal_j.getString(i));
					}
					JSONArray user_list_inviting_j = json_object.getJSONArray("user_list_inviting");
					for (int i=0;i<user_list_inviting_j.length();i++){
						// Each element is re-parsed from its string form into a fresh JSONObject
						// before Userd converts it.
						JSONObject tmp = new JSONObject(user_list_inviting_j.get(i).toString());
						
						Log.e("Test Json", "Json String: " + user_list_inviting_j.get(i).toString());
						Userd userd = Userd.convertFromJSONUserd(tmp);
						user_list.add(userd);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						DecimalFormat df = new DecimalFormat("#0.00");
						SharedPreferences mypref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
				        DatabaseImp dbImp = new DatabaseImp(activity);
				        dbImp.open();
						// Seeds and users are paired by index, and the loop stops at the shorter
						// list, so 3 seeds with 2 users give at most 2 cards.
						for (int i=0;i<seed_id_list_normal.size()&&i<user_list.size();i++){
							String seed_ids = seed_id_list_normal.get(i);
							Userd userd = user_list.get(i);
							Seed seed = dbImp.get_seed_with_id(Long.parseLong(seed_ids));
							// A seed missing from the local database gets no card on this pass. It
							// is fetched in the background only when the network is online.
							if (seed==null||seed.getId()==null){
					    		if (new Networking(activity).isNetworkOnline()){
				    			    String username = mypref.getString("username", "");
				    			    String password = mypref.getString("password", "");
									try {
										GetSeedByIdV2Task getseedid = new GetSeedByIdV2Task(activity,username,password,seed_ids);
										new Thread(getseedid).start();
									} catch (Exception e) {
										Log.e("VIPSeedActivity", e.toString());
									}
					    		}
							}else{
								Bonus_Stage stage = dbImp.get_stage_with_seedid(seed.getId());
								// Stages with no id or marked expired "true" are skipped, so those
								// seeds show no card.
								if (stage.getId()==null||stage.getExpired().equals("true")){
									
								}else{
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("seed_name", seed.getName());
									map.put("seed_desc", seed.getDescription());
									map.put("seed_id", Long.toString(seed.getId()));
									// A price of exactly 0.0 shows a fixed text label instead of
									// an amount.
									if (seed.getPrice()==0.0){
										map.put("seed_price", "价格面议");
									}else{
										map.put("seed_price", "¥"+seed.getPrice());
									}
									// Shows the stage amount minus its percentage. For example,
									// amount 200 and percentage 15 give 200 × (1 − 15/100) = 170,
									// formatted as "170.00".
									String amount = df.format(Arith.mul(stage.getAmount(),Arith.sub(1, Arith.div(stage.getPercentage(), 100))));
									map.put("seed_hongbao", amount);
									map.put("username", userd.getEmailphone());
									map.put("nickname", userd.getNickname());
									list.add(map);
								}
							}
							// The adapter is rebuilt and set on every iteration, so the last one
							// set holds all the rows. The key array maps to the view ids in the
							// same order.
							SimpleBuyAdapter adapter = new SimpleBuyAdapter(activity,list, R.layout.custom_buy_view,
									new String[] {"seed_name", "seed_desc","seed_id","seed_price","seed_hongbao","username","nickname"},new int[] {R.id.seed_name,R.id.seed_desc,R.id.seed_id,R.id.seed_price,R.id.seed_hongbao,R.id.username,R.id.nickname});
							gridView.setAdapter(adapter);
							scroll.scrollTo(0, 0);
						}
						// Closed only after the loop, because each iteration queries the open
						// database.
						dbImp.close();
						
						//get user balance
						Networking networking = new Networking(activity);
						// Credentials come from the preferences here, not from this task's fields,
						// and the balance refresh runs only when online.
						if (networking.isNetworkOnline()){
							String username = mypref.getString("username", "");
							String password = mypref.getString("password", "");
							try{
								SyncUserBalanceTask syncUserbalance = new SyncUserBalanceTask(activity,username,password,account);
								new Thread(syncUserbalance).start();
							}catch (Exception e) {
								Log.e("HomeActivity", e.toString());
							}
						}
					}
				});
			}else{
				// A reply whose status is not "1" is shown to the user the same way as no reply at
				// all.
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						gridView.setVisibility(View.GONE);
						textView.setVisibility(View.VISIBLE);
						Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}else{
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					gridView.setVisibility(View.GONE);
					textView.setVisibility(View.VISIBLE);
					Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
