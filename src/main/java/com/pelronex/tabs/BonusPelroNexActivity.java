/*
 * Shows a pull-to-refresh list of transaction records whose type and origin come from the
 * launching intent. onCreate binds the views and an adapter over a shared list. onResume,
 * onRefresh and onLoadMore each build a SyncTransactionRecordListTask from the stored username and
 * password, that list, the adapter and the loading, empty and list views, and run it on a new
 * thread. Refresh and load-more first wait 2000 ms on a main-thread Handler, then stop the list's
 * header and footer animations.
 */
package com.pelronex.tabs;

import android.content.Context;
import android.content.Intent;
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
import com.pelronex.layout.SimpleTransactionRecordAdapter;
import com.pelronex.tasks.SyncTransactionRecordListTask;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.MyGifView;
import com.pelronex.util.Networking;
import com.pelronex.util.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the XListView listener in onCreate, so pulling down calls onRefresh and
 * pulling up calls onLoadMore.
 */
public class BonusPelroNexActivity extends BaseTabtabActivity implements XListView.IXListViewListener{
	private RelativeLayout relativeLayout1;
	private LinearLayout linearLayout1;
	private	XListView listView;
	/**
	 * Row data shared by reference with the adapter and with every sync task; each row maps keys
	 * such as "id" and "amount" to strings.
	 */
	ArrayList<HashMap<String,String>> list =  new ArrayList<HashMap<String, String>>() ;
	
	private	MyGifView gif;
	
	 /**
	  * Created in onCreate on the main thread, so the delayed runnables in onRefresh and
	  * onLoadMore also run there and may show toasts and touch the list view.
	  */
	 private Handler mHandler; 
	 private TextView textView1;
	 private SimpleTransactionRecordAdapter adapter;
	 Long user_id = (long) 0 ;
	 /**
	  * Read once from the intent in onCreate and forwarded unchanged to every sync task; it is
	  * null when the extra is absent.
	  */
	 private String type;
	 
	    @Override  
	    protected void onDestroy() {    
	        super.onDestroy();  

	    } 
	 
	 /**
	  * Like type, read once in onCreate, passed unchanged to each task, and null if the caller did
	  * not set it.
	  */
	 private String money_record_activity_from;
	 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_record_list);
		
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		listView = (XListView) findViewById(R.id.xListView);
		this.relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		gif = (MyGifView) findViewById(R.id.gif1);
		this.textView1 = (TextView) findViewById(R.id.textview1);

		// The waiting animation inside relativeLayout1 that onResume pauses or resumes depending
		// on network state.
		gif.setMovieResource(R.raw.waiting);
		
		// Enables the pull-up footer so onLoadMore can fire.
		listView.setPullLoadEnable(true);
		
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		money_record_activity_from = intent.getStringExtra("money_record_activity_from");
		
		// The eight keys and eight view IDs pair by position: the "amount" value fills
		// R.id.amount, "id" fills R.id.id, and so on, so both arrays must keep the same length and
		// order.
		adapter = new SimpleTransactionRecordAdapter(
				BonusPelroNexActivity.this, 
				list,
				R.layout.custom_transaction_record_view,
				new String[] {"amount","id" ,"accessary_id","title_img_url","type","date","description","money_record_activity_from"},
				new int[] { R.id.amount,R.id.id,R.id.accessary_id,R.id.title_img_url,R.id.type,R.id.date,R.id.description,R.id.money_record_activity_from}
		);
		
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		mHandler = new Handler();

	}

	@Override
    protected void onPause() {
        super.onPause();
    }
	
	@Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not just the first, so returning to this screen fetches the list
        // again from the start.
        Networking networking = new Networking(getApplicationContext());
		if(networking.isNetworkOnline())
		{
			
			// Show the loading layout with a running animation, and hide both the list and
			// linearLayout1 until data arrives.
			this.gif.setPaused(false);
			this.relativeLayout1.setVisibility(View.VISIBLE);
			this.linearLayout1.setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
			
			SharedPreferences sharedPref = this.getSharedPreferences("mypref", Context.MODE_PRIVATE);
			// Missing credentials fall back to empty strings rather than null.
			String username = sharedPref.getString("username", "");
			String password = sharedPref.getString("password", "");
			
			try{
				// The "0", "0" pair is the same one onRefresh sends; onLoadMore sends the last
				// row's id and "1" instead.
				SyncTransactionRecordListTask task = new SyncTransactionRecordListTask(
						this,
						username, 
						password,
						"0", 
						"0",
						type,
						this.list, 
						linearLayout1,
						relativeLayout1,
						gif,
						listView,
						money_record_activity_from,
						adapter
				);
	        	// The task runs off the main thread; this catch only covers building and starting
	        	// it, not failures inside the running task.
	        	Thread t = new Thread(task);
	        	t.start();
        	}catch(Exception e){
        		Log.e("RecordActivity", e.toString());
        	}
			
		}else
		{
			// Offline: stop the animation, show linearLayout1 instead of the loading layout, and
			// keep the list hidden; the toast text means network error.
			this.gif.setPaused(true);
			this.relativeLayout1.setVisibility(View.GONE);
			this.linearLayout1.setVisibility(View.VISIBLE);
			this.listView.setVisibility(View.GONE);
			
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();	
		}	
    }
	
	/**
	 * Ends both the pull-down and pull-up states and sets the refresh label to "刚刚" (just now).
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				Networking networking = new Networking(getApplicationContext());
				if(networking.isNetworkOnline())
				{
					
					SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
					String username = sharedPref.getString("username", "");
					String password = sharedPref.getString("password", "");
					
					try{
						SyncTransactionRecordListTask task = new SyncTransactionRecordListTask(
								BonusPelroNexActivity.this,
								username, 
								password,
								"0", 
								"0",
								type,
								list, 
								linearLayout1,
								relativeLayout1,
								gif,
								listView,
								money_record_activity_from,
								adapter
						);
			        	Thread t = new Thread(task);
			        	t.start();
		        	}catch(Exception e){
		        		Log.e("RecordActivity", e.toString());
		        	}

					
				}else
				{
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				}
				
				// Called right after the thread starts, not when it finishes, so the header closes
				// whether or not the fetch succeeds; it also runs when offline.
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				Networking networking = new Networking(getApplicationContext());
				if(networking.isNetworkOnline())
				{
					
					//获取消息列表最后一条的id
					HashMap<String, String> hashMap = list.get(list.size()-1);
					String last_id = hashMap.get("id");
					
					SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
					String username = sharedPref.getString("username", "");
					String password = sharedPref.getString("password", "");
					
					try{
						SyncTransactionRecordListTask task =new SyncTransactionRecordListTask(
								BonusPelroNexActivity.this,
								username, 
								password,
								last_id, 
								"1",
								type,
								list, 
								linearLayout1,
								relativeLayout1,
								gif,
								listView,
								money_record_activity_from,
								adapter
						);
			        	
			        	Thread t = new Thread(task);
			        	t.start();
		        	}catch(Exception e){
		        		Log.e("RecordActivity", e.toString());
		        	}
					
				}else
				{
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				}
				
				onLoad();
			}
		}, 2000);

	}
}
