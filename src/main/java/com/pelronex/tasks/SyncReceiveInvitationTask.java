/*
 * Fetches invitations and the users who sent them from the sync_invitation_list endpoint and
 * parses both JSON arrays. If every step succeeded, it replaces the stored invitations and users
 * on the calling thread. It then rebuilds the caller's row list on the UI thread from the database
 * rather than from the parsed lists. The rows are filtered by flag and bound to the ListView. A
 * status of "0" or a missing response shows a toast, and any received response is followed by a
 * one-second sleep on the calling thread.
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
import com.pelronex.layout.SimpleInvitationAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Invitations;
import com.pelronex.models.Seed;
import com.pelronex.models.Userd;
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

public class SyncReceiveInvitationTask implements Runnable{
	
	private ArrayList<Invitations> invitations_list = new ArrayList<Invitations>();
	private ArrayList<Userd> userd_list = new ArrayList<Userd>();
	private String username;
	private String password;
	/**
	 * Row filter used in the UI block: "0" keeps every row, "1" keeps supported or replied rows,
	 * and "2" keeps unreplied rows. Any other value yields no rows.
	 */
	private String flag;
	private ListView listView;
	private LinearLayout linearLayout;
	private Activity activity;
    /**
     * Caller-owned row list that backs the adapter. It is cleared and refilled only on the UI
     * thread.
     */
    private ArrayList<HashMap<String, String>> list;
	
	public SyncReceiveInvitationTask(Activity activity,String username,String password,String flag,ArrayList<HashMap<String, String>> list,ListView listView,LinearLayout linearLayout){
		this.activity=activity;
		this.username=username;
		this.password=password;
		this.flag=flag;
		this.listView=listView;
		this.linearLayout=linearLayout;
		this.list=list;
	}
	
	@Override
	public void run() {
		// Set by a failed connect, status parse or array parse. It guards only the database
		// replacement, not the UI refresh.
		boolean exception=false;
		try {
			String url=URL_UTIL.serverUrl()+"sync_invitation_list"; 
            RestClient.connect_sync_invitation_list(url,username,password);
		} catch (Exception e) {
			exception=true;
			Log.i("doInBackground: ", e.toString());
        }
		String result=RestClient.feed;
		if(result != null){
			Log.i("PostExecute: ", result);
			JSONObject json;
			String code = "";
			try {
				json = new JSONObject(result);
        		code = json.getString("status");
			} catch (JSONException e) {
				json=null;
			    e.printStackTrace();
			    exception=true;
			}
			if(code.equals("1")){
				JSONArray invitations_j = null;
				JSONArray users_j = null;
				Log.e("Submit Code", "Result: "+code);
				try {
					invitations_j = json.getJSONArray("invitation_list");
					users_j = json.getJSONArray("users");
					
					if (invitations_j!=null) {
						  Log.e("Test Json", "invitations_j is not null");
		                  int len = invitations_j.length();
		                  for (int i = 0; i < len; i++) {
		                       JSONObject object = new JSONObject(invitations_j.get(i).toString());
		                       Log.e("Test Json", "Json String: "+invitations_j.get(i).toString());
		                       invitations_list.add(Invitations.convertFromJSONInvitations(object));
		                  }
		            }
					if (users_j!=null) {
						  Log.e("Test Json", "users_j is not null");
		                  int len = users_j.length();
		                  for (int i = 0; i < len; i++) {
		                       JSONObject object = new JSONObject(users_j.get(i).toString());
		                       Log.e("Test Json", "Json String: "+users_j.get(i).toString());
		                       userd_list.add(Userd.convertFromJSONUserd(object));
		                  }
		            }
				} catch (JSONException e) {
					e.printStackTrace();
					exception=true;
				}
				DatabaseImp db=new DatabaseImp(activity);
    			db.open();
    			// Only a fully successful sync clears and replaces the stored invitations and
    			// users. After any failure the previous local copy stays, and the UI block below
    			// still displays it.
    			if(!exception){
    				db.clear_incitation();
    				db.save_invitations_list(invitations_list);
    				db.clear_userd();
    				db.save_userd_list(userd_list);
    			}else{
    				Log.i("SyncReceiveInvitationTask", "Exception true");
    			}
	        	db.close();
				activity.runOnUiThread(new Runnable() {       
		            public void run() {  
		            	list.clear();
		            	DatabaseImp d=new DatabaseImp(activity);
		        		d.open();
		        		// Rows are read back from the database with the arguments username, 0 and
		        		// 10, not taken from the parsed lists.
		        		ArrayList<Invitations> invitations_list=d.get_invitation_with_account(username, 0, 10);
		        		for(Invitations inv:invitations_list){
		        			Userd user = d.get_nickname_with_id(inv.getSender_id());
		        			Seed s = d.get_seed_with_id(inv.getSeed_id());
		            		// An invitation whose sender user or seed is not stored produces no
		            		// row.
		            		if(s==null || user ==null){
		            			continue;
		            		}
		            		HashMap<String, String> hashMap=new HashMap<String, String>();
		            		String nickname = user.getNickname();
		            		String profile_img = user.getProfile_img();
		            		String user_id = inv.getSender_id()+"";
		            		hashMap.put("profile_img", profile_img);
		            		hashMap.put("user_id", user_id);
		            		Bonus_Stage stage=d.get_stage_with_seedid(inv.getSeed_id());
		    				DecimalFormat df1 = new DecimalFormat("#0.00");
		    				// Two decimals without a currency sign. For example, amount 10 and
		    				// percentage 20 give 8.00.
		    				String amount = df1.format(Arith.mul(stage.getAmount(),Arith.sub(1, Arith.div(stage.getPercentage(),100))));
		    				hashMap.put("amount",amount);
		    				hashMap.put("flag",flag);
		    				// The pattern has two spaces between date and time, unlike the pattern
		    				// used for date2.
		    				hashMap.put("date1",new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(inv.getDate()));
		    				String seedname=d.get_seedname_with_id(inv.getSeed_id());
		    				// A null or empty nickname falls back to the invitation's receiver
		    				// account.
		    				if(nickname !=null && !nickname.equals("")){
		    					hashMap.put("nickname",nickname);
		    				}else{
		    					hashMap.put("nickname",inv.getReceiver_account());
		    				}
		    				if(stage.getExpired().equals("true")){
		    					hashMap.put("date2", "已过期");
		    				}else{
		    					Date date=new Date();
			            	    Date d1=stage.getExpire_date();
			                	SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			                	try{
					        	     // Same split as the order list: 90,000,000 ms gives 1 day and
					        	     // 1 hour, and an expiry under a day past falls into the
					        	     // under-one-hour label. An exception here leaves date2 unset.
					        	     long diff = d1.getTime() - date.getTime();
					        	     long days = diff / (1000 * 60 * 60 * 24);                               
					        	     long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
					        	     long min=(diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000*60);
					        	     if(days==0 && hours<1){
					        	    	 hashMap.put("date2", "红包还剩不到1小时");
					        	     }else{
					        	    	 hashMap.put("date2", "红包还剩"+days+"天"+hours+"小时");
					        	     }
			                	}catch(Exception e){
			                		
			                	}
		    				}
		    				hashMap.put("seedname", seedname);
		    				hashMap.put("seedid", inv.getSeed_id()+"");
		    				// The row map is fully built before filtering. The three flag values
		    				// are mutually exclusive, so each row is added at most once.
		    				if (flag.equals("0")) {		    					
		    					list.add(hashMap);
							}
		    				if (flag.equals("1")&&(s.getSupported()==1 || inv.getReplied().equals("true"))) {
		    					list.add(hashMap);
		    				}
		    				if (flag.equals("2")&&inv.getReplied().equals("false")) {
		    					list.add(hashMap);
		    				}
		    				
		        		}
		        		
		            	// Visibility changes only when there are rows; with none, the views keep
		            	// their current state. The adapter is set either way, so an empty list
		            	// still replaces the previous rows.
		            	if(list.size()!=0){
		    				listView.setVisibility(View.VISIBLE);
		    				linearLayout.setVisibility(View.GONE);
		    			}
		            	SimpleInvitationAdapter adapter = new SimpleInvitationAdapter(activity, list,
		            			R.layout.custom_invitation_view,
		            			new String[] {"seedname", "nickname", "seedid", "amount","date1","date2","profile_img","flag", "user_id" },
		            			new int[] { R.id.seedname, R.id.nickname, R.id.seedid, R.id.amount,R.id.date1,R.id.date2,R.id.profile_img,R.id.flag, R.id.user_id }
		            			);
		                listView.setAdapter(adapter);
		                
		            	d.close();
		            }                                                                                                                   
		        });
		   	}else if(code.equals("0")){		
		   		// Status "0" shows this toast. Any other non-"1" status, including the empty one
		   		// left by a parse failure, shows nothing.
		   		activity.runOnUiThread(new Runnable() {       
		            public void run() {   
		            	Toast.makeText(activity, "同步失败",Toast.LENGTH_SHORT).show();
		            }                                                                                                                   
		        });                    			
		   	}	
		   	try {
				// Holds the calling thread for one second after any received response. The UI work
				// has already been posted and runs separately.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{
			// RestClient.feed held no response.
			activity.runOnUiThread(new Runnable() {       
		            public void run() {   
			   			Toast.makeText(activity, "连接异常",Toast.LENGTH_SHORT).show();
		            }                                                                                                                   
		     });
		}
	}

}
