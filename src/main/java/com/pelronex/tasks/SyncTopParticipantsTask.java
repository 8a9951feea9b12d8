/*
 * Fetches the top participants, the user's own ranking and their total bonus, then updates the
 * views on the UI thread. A rank of 1–3 is shown as a medal image and any other rank as text. One
 * row per participant is appended to the caller's list, and the loading animation is swapped for
 * either the scroll view or the empty-state layout. A status other than "1" or a null feed pauses
 * the animation, shows the empty layout and a toast. Nothing is written to the database.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.layout.SimpleTopParticipantsAdapter;
import com.pelronex.models.Userd;
import com.pelronex.util.MyGifView;
import com.pelronex.util.NoScrollListView;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncTopParticipantsTask implements Runnable {

	private Activity activity;
	private String username;
	private String password;
	/**
	 * Holds the participants parsed by this instance; entries are only added, never removed.
	 */
	private ArrayList<Userd> participant_list = new ArrayList<Userd>();
	private NoScrollListView listView;
	private RelativeLayout relativeLayout1;
	private MyGifView gif1;
	private LinearLayout linearLayout2;
	/**
	 * The caller owns this list. Rows are appended without clearing it, so rows from an earlier
	 * run stay and count toward the emptiness check.
	 */
	private List<HashMap<String, String>> list;
	private String ranking;
	private Double total_bonus;
	private TextView position,total_in;
	private ImageView top;
	private ScrollView scorll;
	
	public SyncTopParticipantsTask(Activity activity, 
										String username, String password,
										NoScrollListView listView,
										RelativeLayout relativeLayout1,
										MyGifView gif1, LinearLayout linearLayout2,
										List<HashMap<String, String>> list,
										ScrollView scorll,
										TextView position,
										TextView total_in,
										ImageView top)
	{
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = listView;
		this.relativeLayout1 = relativeLayout1;
		this.gif1 = gif1;
		this.linearLayout2 = linearLayout2;
		this.list = list;
		this.scorll = scorll;
		this.position= position;
		this.total_in =total_in;
		this.top=top;
	}
	@Override
	public void run() {
		try{
			String url = URL_UTIL.serverUrl() + "sync_top_participants";
			RestClient.connect_sync_top_participants(url, username, password);
		}catch(Exception e){
			Log.i("doInBackground: ", e.toString());
		}
		String result;
		result = RestClient.feed;
		
		if(result != null){
			Log.i("PostExecute: ", result);
			String code = "";
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				code = json.getString("status");
				// Read in the same try as status, so if one of these keys is missing the catch
				// runs after a status that was already read is kept.
				ranking = json.getString("ranking");
				total_bonus = json.getDouble("total_bonus");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if(code.equals("1")){

				try{
					JSONArray participant_j = null;
					// Unlike the other sync tasks there is no exception flag here. A parse failure
					// partway through keeps the participants parsed so far, and they are still
					// shown.
					participant_j = json.getJSONArray("participant_list");
					
					if(participant_j != null){
						Log.e("Test Json", "participant_j is not null");
						int len = participant_j.length();
						for(int i = 0; i < len; i++){
							JSONObject object = new JSONObject(participant_j.get(i).toString());
							Log.e("Test Json" , "Json String: " + participant_j.get(i).toString());
							participant_list.add(Userd.convertFromJSONUserd(object));
						}
					}
					
				}catch(JSONException e1){
					e1.printStackTrace();
				}
				
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DecimalFormat df1=new DecimalFormat("#0.00");
						total_in.setText("¥"+df1.format(total_bonus));
						total_in.setText(total_bonus+"");
						// Switch on a String uses equals. Ranks "1", "2" and "3" hide the text and
						// pick a medal drawable; any other value is shown as raw text with the
						// medal hidden.
						switch(ranking){
							case "1":
								position.setVisibility(View.GONE);
								top.setVisibility(View.VISIBLE);
								top.setImageResource(R.drawable.top_1);
								break;
							case "2":
								position.setVisibility(View.GONE);
								top.setVisibility(View.VISIBLE);
								top.setImageResource(R.drawable.top_2);
								break;
							case "3":
								position.setVisibility(View.GONE);
								top.setVisibility(View.VISIBLE);
								top.setImageResource(R.drawable.top_3);
								break;
							default:
								position.setVisibility(View.VISIBLE);
								position.setText(ranking);
								top.setVisibility(View.GONE);
						}
						for(int i=0; i<participant_list.size(); i++){
							Userd user = participant_list.get(i);
							HashMap<String, String> my_participant = new HashMap<String, String>();
							my_participant.put("username", user.getEmailphone());
							my_participant.put("seed_name", user.getNickname());
							// Formatted with "#0.00" after a yen sign; for example, a total of
							// 12.5 becomes "¥12.50".
							my_participant.put("total_in", "¥"+df1.format(user.getTotal_in()));
							// A 1-based position in this run's participant list. It starts again
							// at 1 even when the list already holds earlier rows.
							my_participant.put("local", ""+(i+1));
							list.add(my_participant);
							
						}
						// Both branches pause the animation and hide relativeLayout1; only the
						// scroll view and the empty layout swap visibility.
						if(list.size()>0){
							gif1.setPaused(true);
							linearLayout2.setVisibility(View.GONE);
							relativeLayout1.setVisibility(View.GONE);
							scorll.setVisibility(View.VISIBLE);
							SimpleTopParticipantsAdapter adapter = new SimpleTopParticipantsAdapter(  
									activity,
					                list,  
					                R.layout.custom_top_participants_view,  
					                //每一列的显示控件  
					                new String[]{"username", "seed_name", "total_in", "local"},  
					                //绑定控件至布局文件内  
					                new int[]{R.id.username, R.id.seed_name, R.id.total_in, R.id.local});  
							listView.setAdapter(adapter);					
						}
						else{
							gif1.setPaused(true);
							linearLayout2.setVisibility(View.VISIBLE);
							relativeLayout1.setVisibility(View.GONE);
							scorll.setVisibility(View.GONE);
						}
					
					}

				});
				
			}else{
				// Reached for any status other than "1", including the empty code left by a reply
				// that failed to parse.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						gif1.setPaused(true);
						linearLayout2.setVisibility(View.VISIBLE);
						relativeLayout1.setVisibility(View.GONE);
						scorll.setVisibility(View.GONE);
						Toast.makeText(activity,
								"连接异常",
								Toast.LENGTH_SHORT).show();
					}

				});
			}
		}
		else{
			// A null feed gets the same empty-state handling and toast as a failed status.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					gif1.setPaused(true);
					linearLayout2.setVisibility(View.VISIBLE);
					relativeLayout1.setVisibility(View.GONE);
					scorll.setVisibility(View.GONE);
					Toast.makeText(activity,
							"连接异常",
							Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	
}
