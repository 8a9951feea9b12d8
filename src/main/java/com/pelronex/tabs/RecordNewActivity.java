/*
 * Shows the user's invitation and message records in a pull-to-refresh list, with an animated
 * waiting view until data is ready. Each time the activity resumes it checks connectivity. Online,
 * it passes the shared row list and the views to SyncInvitationRecordListTask on a new thread.
 * Offline, it builds rows from the local database and binds them through SimpleRecordNewAdapter.
 * Pull-to-refresh repeats the online path after a two-second delay posted through mHandler.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleRecordNewAdapter;
import com.pelronex.models.Record;
import com.pelronex.tasks.SyncInvitationRecordListTask;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.DateUtil;
import com.pelronex.util.MyGifView;
import com.pelronex.util.Networking;
import com.pelronex.util.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordNewActivity extends BaseTabtabActivity implements XListView.IXListViewListener{
	/**
	 * Row maps for the adapter, keyed by the names in the from array; the same instance goes to
	 * every sync task and is cleared before an offline rebuild.
	 */
	ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
	private RelativeLayout relativeLayout1;
	private MyGifView gif1;
	private XListView listView;
	private LinearLayout linearLayout;
	private TextView textView;

	@Override	
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	   
	    setContentView(R.layout.record_new);
	    android.app.ActionBar actionBar=this.getActionBar();
		if(actionBar != null) {
			actionBar.hide();
		}
	    
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		gif1 = (MyGifView) findViewById(R.id.gif1);
		listView=(XListView)findViewById(R.id.xListView);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		textView = (TextView) findViewById(R.id.textview1);
		
	    gif1.setMovieResource(R.raw.waiting);
	    // Loading more is turned off, which matches onLoadMore posting an empty runnable.
	    listView.setPullLoadEnable(false);
	    listView.setXListViewListener(this);
	    // Created on the main thread, so runnables posted by onRefresh run there and may touch
	    // views and show toasts.
	    mHandler = new Handler();
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume starts from the waiting state, with the animation running and the list
		// hidden, until one of the branches below switches the views.
		relativeLayout1.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		gif1.setPaused(false);
		
		// Missing preference keys yield empty strings, and these are still handed to the task.
		SharedPreferences sharedPref = getSharedPreferences("mypref",MODE_PRIVATE); 	
		String my_username= sharedPref.getString("username", "");
		String my_password= sharedPref.getString("password", "");
		String descript= sharedPref.getString("description", "");
		
		List<Record> record_list=null;
		Networking networking=new Networking(getApplicationContext());

		
		if(networking.isNetworkOnline()){
			try {	    
			 	 // The task receives the list and all four views so that it can fill and show them
			 	 // from its own thread.
			 	 SyncInvitationRecordListTask thread = new SyncInvitationRecordListTask(RecordNewActivity.this,my_username,my_password,list,listView,relativeLayout1,gif1,linearLayout,textView);
					  Thread t=new Thread(thread);
					  t.start();
				     
				} catch (Exception ex) {
					Log.e("RecordActivity",ex.toString());
				}
		}
		else{
			// Offline: build the list from locally stored records
			DatabaseImp db=new DatabaseImp(getApplicationContext());
			
			db.open();
			record_list=db.get_records();

			// A null or empty result falls through to the else branch, which shows the fixed
			// empty-state text instead of the list.
			if(record_list!=null&&record_list.size()!=0)
	    	{
				// Saved descriptions are comma-separated, one per record
				String[] str=descript.split(",");
				list.clear();
	    		for(int i=0;i<record_list.size();i++){
	    			HashMap<String, String> map=new HashMap<String, String>();
	    			
	    			// For an invitation, the other party is the sender if this user received it,
	    			// otherwise the receiver if this user sent it. If neither account matches, the
	    			// map gets no nickname or ids. Every other type becomes a fixed message-centre
	    			// row with id and account "0".
	    			if(record_list.get(i).getType().equals("Send_invitation"))
	    			{
	    				if(record_list.get(i).getReceiver_account().equals(my_username))
	    				{
	    					map.put("nickname", db.get_nickname_with_id(record_list.get(i).getSender_account()));
	    					map.put("other_user_id",db.get_id_with_account(record_list.get(i).getSender_account()));
	    					map.put("other_user_account",record_list.get(i).getSender_account());			
	    				}
	    				else if(record_list.get(i).getSender_account().equals(my_username))
	    				{
	    					map.put("nickname", db.get_nickname_with_id(record_list.get(i).getReceiver_account()));
	    					map.put("other_user_id",db.get_id_with_account(record_list.get(i).getReceiver_account()));
	    					map.put("other_user_account",record_list.get(i).getReceiver_account());
	    				}
	    			}
	    			else
	    			{
	    				map.put("nickname","消息中心");
	    				map.put("other_user_id","0");
	    				map.put("other_user_account","0");
	    			}
	    			map.put("record_id", ""+record_list.get(i).getId());
	    			map.put("username", my_username);
	    			map.put("user_id", db.get_id_with_account(my_username));
	    			
	    			map.put("date", DateUtil.checkDate(record_list.get(i).getDate()));
	    			// Descriptions pair with records by index; for example, "a,b" with three
	    			// records gives "a", "b" and then "" for the third.
	    			map.put("descripte", i<str.length?str[i]:"");
	    			
	    			list.add(map);
	    		}
	    		if(list.size()==0)
	    		{
	    			gif1.setPaused(true);
	    			linearLayout.setVisibility(View.VISIBLE);
	    			relativeLayout1.setVisibility(View.GONE);
	    			listView.setVisibility(View.GONE);
	    		}
	    		else
	    		{
	    			gif1.setPaused(true);
					relativeLayout1.setVisibility(View.GONE);
					linearLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					
	    			// Keys and view ids pair by position, so each value is placed in the view with
	    			// the same index in custom_new_record_view.
	    			String[] from=new String[]{"nickname","record_id","user_id","other_user_id","other_user_account","username","date","descripte"};
					int[] to=new int[]{R.id.nickname,R.id.record_id,R.id.user_id,R.id.other_user_id,R.id.other_user_account,R.id.username,R.id.date,R.id.descripte};
	    			SimpleRecordNewAdapter adapter =new SimpleRecordNewAdapter(this,list,R.layout.custom_new_record_view,from,to);
	    			listView.setAdapter(adapter);
		    		
	    		}
	    	}
			else
			{
				linearLayout.setVisibility(View.VISIBLE);
    			textView.setText("您还没有任何动态");
    			relativeLayout1.setVisibility(View.GONE);
    			listView.setVisibility(View.GONE);
			}
			// Closed only after every lookup in the loop. The toast appears whenever the device is
			// offline, even when local records are shown.
			db.close();
			Toast.makeText(getApplicationContext(), "您的网络好像不给力，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/**
	 * Stops the pull header and sets its time label to fixed text; it runs after each delayed
	 * refresh, whether online or not.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	private Handler mHandler;
	
	public void onRefresh() {
		// After the 2000 ms delay the network is checked. onLoad is called straight after the
		// thread starts, so the header stops before the sync task finishes.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				Networking networking=new Networking(getApplicationContext());

				if(networking.isNetworkOnline()){
					SharedPreferences sharedPref = getSharedPreferences("mypref",MODE_PRIVATE); 	
					String my_username= sharedPref.getString("username", "");
					String my_password= sharedPref.getString("password", "");
					
					try {
					 	 SyncInvitationRecordListTask thread = new SyncInvitationRecordListTask(RecordNewActivity.this,my_username,my_password,list,listView,relativeLayout1,gif1,linearLayout,textView);
						  Thread t=new Thread(thread);
						  t.start();
					     
					} catch (Exception ex) {
						Log.e("RecordActivity",ex.toString());
					}
				}
				else{
					Toast.makeText(getApplicationContext(), "您的网络好像不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}

				onLoad();
			}
		}, 2000);
	}

	
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

			}
		}, 2000);
	}
}
