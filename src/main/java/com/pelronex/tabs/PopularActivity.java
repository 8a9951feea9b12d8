/*
 * Shows a pageable list of unexpired popular items read from the local database, ten per page,
 * with each item turned into a row of name, id, discounted amount and time left. onCreate fills
 * the shared list from page 0. It then either binds the list to the adapter or, when the list is
 * empty, shows a placeholder whose tap starts a background sync task. Pull-to-refresh resets the
 * page and starts the same task, and pull-to-load-more appends the next page from the database.
 * Both pull callbacks run on a Handler two seconds later and end by calling onLoad.
 */
package com.pelronex.tabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.tasks.GetSeedByIdV3Task;
import com.pelronex.tasks.SysSeedListForRecommendedTask;
import com.pelronex.util.Arith;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.Networking;
import com.pelronex.util.XListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PopularActivity extends BaseTabtabActivity implements XListView.IXListViewListener{

	private XListView 	listView;
	/**
	 * Row maps backing the adapter; rows are only appended to this one instance, so the adapter
	 * bound in onCreate keeps seeing them.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	Long user_id = (long) 0;
	private Handler mHandler;
	/**
	 * page counts from 0 and num is the page size, so the database offset is page * num; page 2
	 * reads rows 20 to 29.
	 */
	private int page = 0;
	private int num = 10;
	private LinearLayout linearLayout1;
	private TextView textView1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bonus_with_info);
		listView 	= (XListView) findViewById(R.id.xListView);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		textView1 = (TextView) findViewById(R.id.textview1);
		listView.setPullLoadEnable(true);

		DatabaseImp db = new DatabaseImp(this);
		db.open();

		ArrayList<Seed> seeds = db.get_limit_discovery_seed_list("popular", page * num, num);
		for(Seed seed:seeds){
			if(seed != null){ 
				Bonus_Stage stage = db.get_stage_with_seedid(seed.getId());
				// Only stages whose expired flag is the string "false" become rows; any other
				// value drops the item.
				if(stage.getExpired().equals("false")){
					HashMap<String, String> seedMap = new HashMap<String, String>();
					seedMap.put("name", seed.getName());
					seedMap.put("id", Long.toString(seed.getId()));
					DecimalFormat df1 = new DecimalFormat("#0.00");
					// The shown amount is the stage amount reduced by its percentage through
					// Arith: an amount of 50 with a percentage of 20 gives 50 × (1 − 0.2) = 40,
					// formatted as "40.00".
					String amount =df1.format(Arith.mul(stage.getAmount(),Arith.sub(1, Arith.div(stage.getPercentage(), 100))));
					seedMap.put("amount", amount);

					Date date = new Date();
					Date d = stage.getExpire_date();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// If the stage has no expire date, d.getTime() throws, the empty catch
					// swallows it, and the row is still added but has no date entry.
					try{
						// Time left is split by integer division: a diff of 90,000,000 ms gives 1
						// day with 3,600,000 ms left over, so 1 hour. A past expiry under a day
						// gives days 0 and negative hours, which also takes the under-one-hour
						// text.
						long diff = d.getTime() -date.getTime();
						long days = diff / (1000 * 60 * 60 * 24);        
						long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);        
						long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
						if(days==0&&hours<1){
							seedMap.put("date", "红包还剩不到1小时");
						}else{
							seedMap.put("date", "红包还剩"+days+"天"+hours+"小时");
						}
					}catch(Exception e){        
					} 
					list.add(seedMap);
				}
			}
		}

		 // Every row is already copied into maps, so the database can close before any view work.
		 db.close();
		 // An empty first page swaps the list for a placeholder; tapping it syncs from the server
		 // rather than rereading the local table.
		 if(list.size() == 0){
			 listView.setVisibility(LinearLayout.GONE);
			 linearLayout1.setVisibility(LinearLayout.VISIBLE);
			 textView1.setText("还没有发现任何商品哦");
			 linearLayout1.setOnClickListener(new View.OnClickListener() { 
				

				public void onClick(View v) {

					// Credentials come from the "mypref" preferences and default to empty strings
					// when none were saved.
					SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE); 
					String username = sharedPref.getString("username", "");
					String password = sharedPref.getString("password", "");

					Networking network = new Networking(PopularActivity.this);
					if (!network.isNetworkOnline()){
						Toast.makeText(getApplicationContext(), "网络异常",Toast.LENGTH_SHORT).show();
					}else{
						try{
							
							// The task receives this screen's list, list view and placeholder, so
							// it works on the same state from a separate thread.
							SysSeedListForRecommendedTask task = new SysSeedListForRecommendedTask(PopularActivity.this,username,password,listView,"popular",list,linearLayout1);		
							Thread t=new Thread(task);
							t.start();
						}
						catch (Exception e) {
							Log.e("RecommendedActivity", e.toString());
						}

					}
				}
			});
		}else{
			SimpleSeedAdapter adapter = new SimpleSeedAdapter(this,list,R.layout.custom_row_view,
					new String[] { "name","id","amount","date"},
					new int[] { R.id.textView1,R.id.textView2,R.id.textView3,R.id.tv_date});
			listView.setAdapter(adapter);
		 }
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				HashMap<String, String> item = list.get(position-1);
				// Rows whose id parses to 0 are ignored; an id that is not numeric would throw
				// NumberFormatException here.
				if(Long.parseLong(item.get("id")) != 0){
	
					Networking network = new Networking(getApplicationContext());
					if (!network.isNetworkOnline()){
						Toast.makeText(getApplicationContext(), "网络异常",Toast.LENGTH_SHORT).show();
					}else{
						
						SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE); 
						String username = sharedPref.getString("username", "");
						String password = sharedPref.getString("password", "");
						try{
							GetSeedByIdV3Task task = new GetSeedByIdV3Task(PopularActivity.this,username,password, item.get("id"),
						    		"PopularActivity","","","","","","","","","","","","");
							Thread t=new Thread(task);
							t.start();
							 

						}
						catch (Exception e) {
							Log.e("VIPSeedActivity", e.toString());
						}

					}
				}
			}

		});
		// The listener is registered before mHandler is set, but pull callbacks only arrive after
		// onCreate returns, when the handler exists.
		listView.setXListViewListener(this);
		mHandler = new Handler();
	}

	@Override
	protected void onResume()
	{
		super.onResume();    

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}
	
	/**
	 * Ends both the refresh and load-more animations and sets the last-refresh label; each pull
	 * callback calls it as its final step.
	 */
	private void onLoad() {  
	        listView.stopRefresh();  
	        listView.stopLoadMore();  
	        listView.setRefreshTime("刚刚");  
	  }
	
	public void onRefresh() { 
        // Posted with a two-second delay on the handler made in onCreate, so the body runs on the
        // main thread.
        mHandler.postDelayed(new Runnable() {  
            public void run() { 
            	// Resetting page makes the next load-more read from offset 10 again.
            	page = 0;
            	SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE); 
				String username = sharedPref.getString("username", "");
				String password = sharedPref.getString("password", "");

				Networking network = new Networking(PopularActivity.this);
				if (!network.isNetworkOnline()){
					Toast.makeText(getApplicationContext(), "网络异常",Toast.LENGTH_SHORT).show();
				}else{
					try{
						
						SysSeedListForRecommendedTask task = new SysSeedListForRecommendedTask(PopularActivity.this,username,password,listView,"popular",list,linearLayout1);
						Thread t=new Thread(task);
						t.start();
					}
					catch (Exception e) {
						Log.e("RecommendedActivity", e.toString());
					}

				}

            	// onLoad runs right after the thread starts, so the indicator stops without
            	// waiting for the sync task to finish.
            	onLoad(); 
            }  
        }, 2000);  
    }  
  
    public void onLoadMore() { 
        mHandler.postDelayed(new Runnable() {  
            public void run() {   
            	 // page is advanced before the query, so the first load-more reads offset 10; an
            	 // empty result leaves page advanced and adds no rows.
            	 page ++;    	
            	DatabaseImp db = new DatabaseImp(PopularActivity.this);
            	db.open();

            	ArrayList<Seed> seeds = db.get_limit_discovery_seed_list("popular", page * num, num);
            	for(Seed seed:seeds){

            		Bonus_Stage stage = db.get_stage_with_seedid(seed.getId());
            	
            		if(stage.getExpired().equals("false")){
            			HashMap<String, String> seedMap = new HashMap<String, String>();
            			seedMap.put("name", seed.getName());
            			seedMap.put("id", Long.toString(seed.getId()));
            			DecimalFormat df1 = new DecimalFormat("#0.00");
            			String amount =df1.format(Arith.mul(stage.getAmount(),Arith.sub(1, Arith.div(stage.getPercentage(), 100))));
            			seedMap.put("amount", amount);

            			Date date = new Date();
            			Date d = stage.getExpire_date();
            			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            			try{
            				long diff = d.getTime() -date.getTime();
            				long days = diff / (1000 * 60 * 60 * 24);        
            				long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);        
            				long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
            				if(days==0&&hours<1){
            					seedMap.put("date", "红包还剩不到1小时");
            				}else{
            					seedMap.put("date", "红包还剩"+days+"天"+hours+"小时");
            				}
            			}catch(Exception e){        
            			} 
            			list.add(seedMap);
            		}

           	
            	}

            	db.close();
            	// New rows were appended to the list the adapter already holds, so notifying the
            	// list view is enough to show them.
            	listView.notifyDataSetChanged();
            	onLoad();
            }  
        }, 2000);  
    }  
}
