/*
 * Shows the signed-in user's favorite seeds in a pull-to-refresh list and opens a seed's detail
 * when a row is tapped. Each onResume switches to the waiting layout and, when online, starts a
 * SeedIdFavoriteTask on a new thread, handing it the list view, both layouts, the gif and the
 * shared row list to work with; offline it shows the offline layout instead. A pull-down refresh
 * reruns the same task two seconds later through the main-thread Handler and then resets the list
 * header. Both back paths return to MainActivity with a tab index chosen from the caller recorded
 * in onCreate.
 */
package com.pelronex.tabs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Seed;
import com.pelronex.tasks.GetSeedByIdV3Task;
import com.pelronex.tasks.SeedIdFavoriteTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.MyGifView;
import com.pelronex.util.Networking;
import com.pelronex.util.XListView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class FavoriteSeedActivity extends BaseActivity implements  XListView.IXListViewListener{
	private MyGifView gif;
	private RelativeLayout relativeLayout1; 
	private LinearLayout linearLayout1 ;
	private XListView listView;
	// Caller name from the launching intent; stays null when the extra is absent, which the back
	// handlers treat the same as HomeActivity.
	private String favorite_activity_from;
	// Row maps shared with SeedIdFavoriteTask; the click handler reads the "id" key of each row.
	ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String, String>>();
	// Created in onCreate on the main thread, so the delayed refresh and load-more runnables run
	// on the UI thread and may show toasts and touch views.
	private Handler mHandler;
	Long user_id = 0l;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.favorite);
	    
	    ActionBar actionBar = getActionBar();
		if (actionBar != null){
			actionBar.hide();
		}
		
		listView = (XListView) findViewById(R.id.xListView);
	    linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
	    relativeLayout1 =  (RelativeLayout) findViewById(R.id.relativeLayout1);
	    gif =  (MyGifView) findViewById(R.id.gif1); 
	    
	    Intent intent = getIntent();
	    if(intent.getStringExtra("favorite_activity_from")!=null){
	    	   favorite_activity_from = intent.getStringExtra("favorite_activity_from");
	    }
		
	    gif.setMovieResource(R.raw.waiting); 
		listView.setPullLoadEnable(false);  // xlistview allows pull down to refresh ,  but not pull loading
		listView.setXListViewListener(this);
		mHandler = new Handler();
    }
     
    // Back handler that takes a View, so it can be wired to a layout button; it mirrors
    // onBackPressed(). Example: caller "SettingActivity" reopens MainActivity with CURRENT_TAB
    // "4", while any other or missing caller gets "0".
    public void onBackPressed(View view) {
    	Intent intent = new Intent(this,MainActivity.class);
        if(favorite_activity_from!=null && favorite_activity_from.equals("HomeActivity")){
	   	 	intent.putExtra("CURRENT_TAB","0");	
	    }else if(favorite_activity_from!=null && favorite_activity_from.equals("SettingActivity")){
		   	 	intent.putExtra("CURRENT_TAB","4");	
		}else{
		   	 	intent.putExtra("CURRENT_TAB","0");
		}
        startActivity(intent);

	    // Finishing keeps this screen from staying under the reopened MainActivity.
	    finish();
    }
    // The system back key takes the same route as the button version above, so keep the two tab
    // mappings in step when changing either.
    @Override
    public void onBackPressed() {
		Intent intent = new Intent(this,MainActivity.class);
		 if(favorite_activity_from!=null && favorite_activity_from.equals("HomeActivity")){
   	 	intent.putExtra("CURRENT_TAB","0");	
	    }else if(favorite_activity_from!=null && favorite_activity_from.equals("SettingActivity")){
		   	 	intent.putExtra("CURRENT_TAB","4");	
		}else{
		   	 	intent.putExtra("CURRENT_TAB","0");
		}
	       startActivity(intent);

		 finish();
	} 	   
    
    @Override
	protected void onResume() 
	{
		super.onResume();	 
		// show the waiting gif while the favorites are loading
		gif.setPaused(false);
		// Loading state: only the gif container is visible until the task or the offline branch
		// changes it.
		linearLayout1.setVisibility(View.GONE);
		relativeLayout1.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		/**
		 * If the network is available, we ask the backend for the favorite seeds in a background task.
		 * Otherwise, we show the offline layout and prompt a message to the user.
		 */
		if (new Networking(getApplicationContext()).isNetworkOnline()){
			SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
	      	String username = sharedPref.getString("username", "");
	      	String password = sharedPref.getString("password", "");
			// network is available, then we ask backend
			try{
			    // A new thread is started on every resume, so returning to this screen always
			    // reloads the favorites.
			    SeedIdFavoriteTask task = new SeedIdFavoriteTask(FavoriteSeedActivity.this,username,password,listView,linearLayout1,relativeLayout1,list,gif);
				Thread t = new Thread(task);
				t.start();
	        } catch (Exception e1) { Log.e("RecordActivity", e1.toString()); }
			
		}else{  // if the network is not available , give prompt message
			  gif.setPaused(true);
			  linearLayout1.setVisibility(View.VISIBLE);
			  relativeLayout1.setVisibility(View.GONE);
			  listView.setVisibility(View.GONE);
			  Toast.makeText(getApplicationContext(), "您的网络好像不给力，请稍后再试", Toast.LENGTH_SHORT).show();
		}		
		
		// The listener is set again on each resume and simply replaces the previous one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				// the list view has a header, so positions are shifted by one
				HashMap<String,String> temp=list.get(pos-1);
				DatabaseImp db = new DatabaseImp(FavoriteSeedActivity.this);
				db.open();    
				// The tapped row's "id" must parse as a long; the seed is looked up in the local
				// database before anything is requested.
				Seed seed = db.get_seed_with_id(Long.parseLong(temp.get("id")));
				db.close();
				// Only a seed with a nonzero id leads on; otherwise the tap does nothing.
				if(seed.getId()!=0){
					if (new Networking(getApplicationContext()).isNetworkOnline()){	
						SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
				      	String username = sharedPref.getString("username", "");
				      	String password = sharedPref.getString("password", "");
						try {
							// Passes this activity's name and favorite_activity_from along with
							// the seed id; every other string argument is empty.
							GetSeedByIdV3Task task = new GetSeedByIdV3Task(FavoriteSeedActivity.this,username,password,
									Long.toString(seed.getId()),"FavoriteSeedActivity",
									"","","","",favorite_activity_from,"","","",
									"","","","");
							new Thread(task).start();
						} catch (Exception e1) { Log.e("FavoriteSeedActivity", e1.toString());	}
						
					}else{
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					}
				}
		}});
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	 
	
	// Ends both the refresh and load-more indicators and sets the header's refresh-time text to a
	// fixed label.
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	} 
	
	/**
	 * when the list view is pulled down, the favorite seeds are requested
	 * from the backend again after a short delay
	 */
	@Override
	public void onRefresh() {
		// The 2000 ms delay keeps the pull-down indicator visible; onLoad runs at the end whether
		// the request was started or the device was offline, so the header never stays in its
		// refreshing state.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (new Networking(getApplicationContext()).isNetworkOnline()){
					SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
					String username = sharedPref.getString("username", "");
			      	String password = sharedPref.getString("password", "");
					try {
						SeedIdFavoriteTask task = new SeedIdFavoriteTask(FavoriteSeedActivity.this,username,password,listView,linearLayout1,relativeLayout1,list,gif);
						Thread t = new Thread(task);
						t.start();
					} catch (Exception e) {
						Log.e("RecordActivity", e.toString()); }
				}else{
					Toast.makeText(getApplicationContext(), "您的网络好像不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}	
				onLoad();
			}
		}, 2000);
	}
	
    @Override
	public void onLoadMore() {   // we will not call, since we do not need this feature: pull to load more
		// Pull loading is disabled in onCreate, so this only resets the indicators after two
		// seconds if it is ever triggered.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
}
