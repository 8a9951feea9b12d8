/*
 * Fetches the user's favorite seed ids from the server and shows them as a list; run makes a
 * blocking RestClient call, so it belongs on a worker thread, and it reads the response from the
 * shared RestClient.feed. On status "1" it saves the ids as a comma-joined string in the mypref
 * preferences. Then, on the UI thread, it looks up each seed and its bonus stage in the local
 * database and fills the caller's list with name, id, discounted amount and expiry text. It then
 * switches the views between the empty layout and the list. Seeds missing locally are requested by
 * a separate GetSeedByIdRecord thread that is given the same list.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.util.Arith;
import com.pelronex.util.MyGifView;
import com.pelronex.util.Networking;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeedIdFavoriteTask implements Runnable{

	private Activity activity;
	private ListView listView;
	private String username;
	private String password;
	/**
	 * Built by appending and starts empty; faList keeps the same ids in the same order.
	 */
	private String favorite_ids="";
	private ArrayList<String> faList=new ArrayList<String>();
	private LinearLayout linearLayout1;
	private RelativeLayout relativeLayout;
	private ArrayList<HashMap<String, String>> list;
	private MyGifView gif;

	public SeedIdFavoriteTask(Activity activity, String username, String password, ListView listView,LinearLayout linearLayout, RelativeLayout relativeLayout,ArrayList<HashMap<String, String>> list,MyGifView gif) {
		this.activity=activity;
		this.username = username;
		this.password = password;
		this.listView=listView;
		this.linearLayout1=linearLayout;
		this.relativeLayout=relativeLayout;
		this.list=list;
		this.gif=gif;
	}

	@Override
	public void run() {
		try {
			RestClient.connect_seed_id_favorite(URL_UTIL.serverUrl() + "seed_ids_favorite", this.username,this.password);
		} catch (Exception e) {
			e.printStackTrace();
		}


		String result=RestClient.feed;

		if (result != null){
			Log.i("PostExecute: ", result);
			JSONObject json = null;
			String codeInJSon="";

			try {
				json = new JSONObject(result);
				// codeInJSon stays empty when parsing fails, so neither branch below runs and
				// nothing is shown; any status other than "1" or "0" is ignored the same way.
				codeInJSon=json.getString("status");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			if(codeInJSon.equals("1")){

				Log.e("Submit Code", "Result: "+codeInJSon);
				JSONArray favorite_j;
				try {
					favorite_j = json.getJSONArray("seed_id_list_favorite");
					for(int i=0;i<favorite_j.length();i++){
						favorite_ids+=favorite_j.getString(i)+",";
						faList.add(favorite_j.getString(i));
					}
					// strip the trailing comma
					if(favorite_ids.length()>0){
						favorite_ids=favorite_ids.substring(0, favorite_ids.length()-1);
					}

					SharedPreferences sPreferences=activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=sPreferences.edit();
					editor.putString("favorite_ids", favorite_ids);
					editor.commit();

					// Database reads and view updates run on the UI thread; list is cleared first
					// so entries from an earlier fill do not remain.
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {

							DatabaseImp db=new DatabaseImp(activity);
							db.open();

							list.clear();

							for(String s:faList){
								Seed seed = db.get_seed_with_id(Long.parseLong(s));
								if(seed!=null){
									Bonus_Stage stage=db.get_stage_with_seedid(seed.getId());
									// Seeds whose stage has a null id are skipped and never reach
									// the list.
									if(stage.getId()!=null){
										HashMap<String,String> seedMap=new HashMap<String,String>();
										seedMap.put("name", seed.getName());
										seedMap.put("id",Long.toString(seed.getId()));

										DecimalFormat df1 = new DecimalFormat("#0.00");
										String amount="";
										// Amount after removing the percentage: amount 50 with
										// percentage 20 gives 50 × (1 − 0.2) = 40, formatted as
										// "40.00".
										amount=df1.format(Arith.mul(stage.getAmount(), Arith.sub(1, Arith.div(stage.getPercentage(), 100.0))));
										seedMap.put("amount", amount);

										if(stage.getExpired().equals("true")){
											//已过期
											seedMap.put("date", "已过期");
										}else{
											Date date = new Date();
											Date expire_date=stage.getExpire_date();

											try{

												long diff = expire_date.getTime() - date.getTime();
									
												// Whole days and leftover whole hours until expiry;
												// a diff of 90,000,000 ms gives 1 day (86,400,000)
												// and 1 hour from the remaining 3,600,000.
												long days = diff / (1000 * 60 * 60 * 24);
									
												long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
									
												// Only a total under one hour uses the shorter
												// message; 0 days and 5 hours still uses the
												// day-and-hour text.
												if(days==0&&hours<1){
													seedMap.put("date", "红包还剩不到一小时");
												}else{
													seedMap.put("date", "红包还剩"+days+"天"+hours+"小时");
												}
									
											}catch (Exception e) {
											}
										}
										list.add(seedMap);
									}

								}else{
									// 如果本地没有服务器上该seedid,则从服务器获取
									Networking myNetworking=new Networking(activity);
									// Credentials are reread from preferences here rather than
									// taken from the task's fields.
									if(myNetworking.isNetworkOnline()){

										// get username and password
										SharedPreferences sharedPref=activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
										String username=sharedPref.getString("username", "");
										String password=sharedPref.getString("password", "");
										try{

											// This runs on its own thread, so the view switch
											// below does not wait for it.
											GetSeedByIdRecord task=new GetSeedByIdRecord(activity, username, password, s, list);
											new Thread(task).start();

										}catch(Exception e){
											Log.e("RecordActivity", e.toString());
										}


									}else{
										Toast.makeText(activity, "您的网络好像不给力，请稍后再试", Toast.LENGTH_SHORT).show();
									}
								}
							}

							db.close();

							// An empty list, including when every seed was missing locally, shows
							// linearLayout1 instead of the list; the gif is paused in both cases.
							if(list.size()==0){
								gif.setPaused(true);
								linearLayout1.setVisibility(View.VISIBLE);
								relativeLayout.setVisibility(View.GONE);
								listView.setVisibility(View.GONE);
							}else{
								gif.setPaused(true);
								linearLayout1.setVisibility(View.GONE);
								relativeLayout.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);

								SimpleSeedAdapter adapter=new SimpleSeedAdapter(
										activity,
										list, // content
										R.layout.custom_row_view, // how to render data
										new String[]{"name","id","amount","date"},
										new int[]{R.id.textView1,R.id.textView2,R.id.textView3,R.id.tv_date}
										);
								listView.setAdapter(adapter);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else if(codeInJSon.equals("0")){
				//如果是网络异常
				activity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
					}

				});

			}
		}else{
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
				}

			});

		}

	}

	
}
