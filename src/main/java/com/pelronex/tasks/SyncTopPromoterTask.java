/*
 * Fetches the top promoter list from the server, replaces the local promoter table with it, and
 * shows it in a ListView. run() calls RestClient with the credentials, then reads the static
 * RestClient.feed. It checks the "status" field, converts each "promoter_list" entry into
 * promoter_list, and rewrites the database. All UI work is posted through runOnUiThread: the list
 * adapter on status "1", a failure toast on "0", and a connection toast when no feed exists.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleUsedCommercialAdapter;
import com.pelronex.models.Promoter;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncTopPromoterTask implements Runnable {

	private Activity activity;
	/**
	 * Filled during parsing and read later by the UI runnable to build the rows.
	 */
	private ArrayList<Promoter> promoter_list = new ArrayList<Promoter>();
	private ListView listView;
	private String username;
	private String password;
	
	public SyncTopPromoterTask(Activity activity, ListView listView,
										String username, String password)
	{
		this.activity = activity;
		this.listView = listView;
		this.username = username;
		this.password = password;
	}
	
	@Override
	public void run(){
		// Set when the request or the array parsing throws; it stops the save below but not the
		// clear.
		boolean exception = false;
		try{
			String url = URL_UTIL.serverUrl() + "sync_top_promoters";
			
			RestClient.connect_sync_top_promoters(url, username, password);
		}catch(Exception e){
			Log.i("doInBackground: ", e.toString());
			exception = true;
		}
		String result;
		// Read even when the connect call threw, so the outcome depends on whatever the static
		// feed holds at this point.
		result = RestClient.feed;
		
		if(result != null){
			Log.i("PostExecute: ", result);
			String code = "";
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				// If the feed is not valid JSON, code stays "", so neither status branch runs.
				code = json.getString("status");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if(code.equals("1")){
				
				Log.e("Submit Code", "Result: " + code);

				try{
					JSONArray promoter_list_j = null;
					promoter_list_j = json.getJSONArray("promoter_list");
					
					if(promoter_list != null){
						Log.e("Test Json", "promoter_list_j is not null");
						int len = promoter_list_j.length();
						for(int i = 0; i < len; i++){
							// Each element is re-parsed from its string form before being
							// converted to a Promoter.
							JSONObject object = new JSONObject(promoter_list_j.get(i).toString());
							Log.e("Test Json" , "Json String: " + promoter_list_j.get(i).toString());
							promoter_list.add(Promoter.convertFromJSONPromoter(object));
						}
					}
					
				}catch(JSONException e1){
					e1.printStackTrace();
					exception = true;
				}
				
				//Here will save the promoters to db from server
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				// The clear runs before the exception check, so after a parse failure the table is
				// left empty.
				if(db.isTableExists("PromoterTable")){
					db.clear_promoter();
				}
				
				if(!exception){
					db.save_promoter_server_to_db(promoter_list);	
				}
				else{
					Log.i("SyncTopPromoterTask", "Exception true");
				}
				
				db.close();
				
				if(listView != null){
					activity.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
							
							HashMap<String, String> seedMap;
							
							//Table Titles
							seedMap=new HashMap<String, String>();
							seedMap.put("account", "账户");
							seedMap.put("amount", " 推广总金额");
							list.add(seedMap);
							
							for(Promoter promoter:promoter_list){
								seedMap=new HashMap<String, String>();
								seedMap.put("account", promoter.getAccount());
								seedMap.put("amount", String.valueOf(promoter.getAmount()));;
								list.add(seedMap);
							}
							// The keys "account" and "amount" bind, in order, to R.id.account and
							// R.id.amount in the row layout.
							SimpleUsedCommercialAdapter adapter = new SimpleUsedCommercialAdapter(  
									activity,
					                list,  
					                R.layout.custom_promoter_view,  
					                //每一列的显示控件  
					                new String[]{"account", "amount"},  
					                //绑定控件至布局文件内  
					                new int[]{R.id.account, R.id.amount});  
							listView.setAdapter(adapter);
						}
					});
				}
			}
			else if(code.equals("0")){
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(activity,
									"同步失败",
									Toast.LENGTH_SHORT).show();
						}

					});
				}

				try {
					// One-second pause after any non-null feed, whatever its status.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
		
		}else{
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity,
							"连接异常",
							Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

}
