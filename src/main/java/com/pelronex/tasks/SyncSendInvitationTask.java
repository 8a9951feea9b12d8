/*
 * Fetches the current user's invitations and related users from the server, replaces the local
 * invitation data with them, then rebuilds the caller's row list from the database on the UI
 * thread and binds it to the list view. The reply is read from the static RestClient.feed after
 * the connect call. Status "1" takes the save-and-display path, "0" shows a toast, and a null feed
 * shows a different toast. The flag picks which rows appear: "0" keeps both replied states, "1"
 * keeps only replied "true", and "2" keeps only replied "false".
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

public class SyncSendInvitationTask implements Runnable{

	private Activity activity;
	private String username;
	private String password;
	/**
	 * These two lists collect the parsed rows for this instance and are never cleared, so calling
	 * run twice on one instance appends the second reply to the first.
	 */
	private ArrayList<Invitations> invitations_list = new ArrayList<Invitations>();
	private ArrayList<Userd> userd_list = new ArrayList<Userd>();
	private Long user_id;
	private String flag;
	private LinearLayout linearLayout;
	/**
	 * This list is owned by the caller and is also used as the adapter's data; the UI block clears
	 * and refills it in place.
	 */
	private  ArrayList<HashMap<String, String>> list; 
	private ListView listView;
	
	/**
	 * Only stores references. run blocks on the network call and on Thread.sleep, so calling it on
	 * the UI thread would stall the UI.
	 */
	public SyncSendInvitationTask(Activity activity, String username, 
										String password, Long user_id, String flag, 
										ListView listView, ArrayList<HashMap<String, String>> list,
										LinearLayout linearLayout){
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.user_id = user_id;
		this.listView = listView;
		this.flag = flag;
		this.list = list;
		this.linearLayout = linearLayout;
	}

	@Override
	public void run() {
		// Set by any failure in connecting or parsing; when true the database is left untouched,
		// but the list is still rebuilt from what is already stored.
		boolean exception = false;
		try{
			String url = URL_UTIL.serverUrl() + "sync_invitation_list";
			RestClient.connect_sync_invitation_list(url,username,password);
		}catch(Exception e){
			Log.i("doInBackground: ", e.toString());
			exception = true;
		}
		
		
		String result;
		// The reply comes from the shared static field, not from a return value, so it is read
		// even when the connect call threw.
		result = RestClient.feed;
		
		if(result != null){
			Log.i("PostExecute: ", result);
			// Starts empty, so a reply that fails to parse matches neither "1" nor "0"; only the
			// one-second sleep then runs.
			String code = "";
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e1) {
				e1.printStackTrace();
				exception = true;
			}
			if(code.equals("1")){
					Log.e("Submit Code", "Result: " + code);
				try{
					JSONArray invitations_j = null;
					JSONArray users_j = null;
					// Both arrays are fetched before either loop runs, so if either key is missing
					// nothing is parsed and exception is set.
					invitations_j = json.getJSONArray("invitation_list");
					users_j = json.getJSONArray("users");
					
					
					if(invitations_j != null){
						Log.e("Test Json", "invitations_j is not null");
						int len = invitations_j.length();
						for(int i = 0; i < len; i++){
							// Each element is turned back into a string and parsed again as a
							// fresh JSONObject before conversion.
							JSONObject object = new JSONObject(invitations_j.get(i).toString());
							Log.e("Test Json" , "Json String: " + invitations_j.get(i).toString());
							invitations_list.add(Invitations.convertFromJSONInvitations(object));
						}
					}
					if(users_j != null){
						Log.e("Test Json", "users_j is not null");
						int len = users_j.length();
						for(int i = 0; i < len; i++){
							JSONObject object = new JSONObject(users_j.get(i).toString());
							Log.e("Test Json" , "Json String: " + users_j.get(i).toString());
							userd_list.add(Userd.convertFromJSONUserd(object));
						}
					}
				}catch(JSONException e1){
					e1.printStackTrace();
					exception = true;
				}
				
				//In here will save the invitation list to database.
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				if(!exception){
					db.clear_incitation();
					db.save_invitations_list(invitations_list);
					db.save_userd_list(userd_list);
				}
				else{
					Log.i("SyncSendInvitationTask", "Exception true");
				}
				db.close();
				// The UI block reads back from the database rather than from invitations_list.
				// After a failed parse it therefore still shows the rows stored earlier.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DatabaseImp db = new DatabaseImp(activity);
						db.open();
						ArrayList<Invitations> invitations=db.get_invitation_with_id(user_id, 0, 10);
						
						list.clear();
						for(int i = 0; i < invitations.size(); i++){
							Userd user=db.get_nickname_with_id(invitations.get(i).getSender_id());
							Bonus_Stage stage = null;
							String seedname=null;
							// A row is built only when the sender's user record and the seed both
							// exist locally; otherwise that invitation is skipped silently.
							if(user!=null){
								if(db.get_seed_with_id(invitations.get(i).getSeed_id())!=null){
									HashMap<String,String> invitationMap = new HashMap<String, String>();
									String nickname = db.get_nickname_with_id(invitations.get(i).getReceiver_account());
									String profile_img = user.getProfile_img();
									
									invitationMap.put("profile_img", profile_img);
									stage = db.get_stage_with_seedid(invitations.get(i).getSeed_id());
									// "#0.00" always gives at least one integer digit and exactly
									// two decimals; for example, 0.5 becomes "0.50" and 170
									// becomes "170.00".
									DecimalFormat df1=new DecimalFormat("#0.00");
									String amount = df1.format(Arith.mul(stage.getAmount(), Arith.sub(1, Arith.div(stage.getPercentage(),100.0))));
									invitationMap.put("amount", amount);
									invitationMap.put("flag",flag);
									seedname = db.get_seedname_with_id(invitations.get(i).getSeed_id());;
									// A stored nickname is preferred. Otherwise the first three
									// characters of the receiver account are used, which needs an
									// account at least three long. If neither applies, the map has
									// no nickname key.
									if(nickname != null && !nickname.equals("")){
										invitationMap.put("nickname", "我邀请" + nickname);
									}
									else if(!invitations.get(i).getReceiver_account().equals("")){
										invitationMap.put("nickname", "我邀请" + invitations.get(i).getReceiver_account().substring(0, 3));
									}
									if(stage.getExpired().equals("true")){
										invitationMap.put("date2", "已过期");
									}
									else{
										Date date = new Date();
										SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date d = stage.getExpire_date();
										try {
											
											// Integer division splits the remaining milliseconds
											// into whole days and hours. For example, 93,600,000
											// ms gives 1 day (86,400,000) plus 7,200,000 ms, which
											// is 2 hours.
											long diff = d.getTime() - date.getTime();
											long days = diff / (1000 * 60 * 60 * 24);
											long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
											long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60); 
											// Zero days and zero whole hours means less than one
											// hour is left, and that case gets its own text. Any
											// exception here, such as from a null expire date,
											// leaves date2 unset.
											if(days==0&&hours<1){
												invitationMap.put("date2", "红包还剩不到1小时");
											}
											else{
												invitationMap.put("date2", "红包还剩"+days+"天"+hours+"小时"); 
											}
										} catch (Exception e1) {
										}
									}
									invitationMap.put("seedname", seedname);
									invitationMap.put("seedid", ""+invitations.get(i).getSeed_id());
									// Replied is compared with "true" and "false" separately, so
									// each map is added at most once even when the flag is "0".
									if(flag.equals("0")||flag.equals("1")){
										if(invitations.get(i).getReplied().equals("true")){
											invitationMap.put("date1", new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(invitations.get(i).getDate())+"  已购买");
											list.add(invitationMap);
										}
									}
									if(flag.equals("0")||flag.equals("2")){
										if(invitations.get(i).getReplied().equals("false")){
											invitationMap.put("date1", new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(invitations.get(i).getDate())+"  已接受");
											list.add(invitationMap);
										}
									}
								}
							}
						}
						// Visibility depends on the stored invitations, not on how many rows
						// passed the filters. With no invitations the current visibility is left
						// as it is.
						if(invitations.size()==0){
						}
						else{
							listView.setVisibility(View.VISIBLE);
							linearLayout.setVisibility(View.GONE);
						}
						db.close();
						// Keys and view ids are paired by position, so both arrays must keep the
						// same length and order.
						SimpleInvitationAdapter adapter = new SimpleInvitationAdapter(  
								activity,
				                list,  
				                R.layout.custom_invitation_view,  
				                //每一列的显示控件  
				                new String[]{"seedname","nickname","seedid","amount","date1","date2","profile_img","flag"},  
				                //绑定控件至布局文件内  
				                new int[]{R.id.seedname,R.id.nickname,R.id.seedid,R.id.amount,R.id.date1,R.id.date2,R.id.profile_img,R.id.flag});  
						listView.setAdapter(adapter);
					}

				});
				
			
			}else if(code.equals("0")){
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity,
								"同步失败",
								Toast.LENGTH_SHORT).show();
					}

				});
			}
			// The one-second sleep follows every reply that is not null. The null branch below
			// returns without it.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		else{
			// A null feed means no reply was captured, so only the connection toast is shown.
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
