/*
 * Hosts the find tab group: it reads an optional "tab" extra, prepares the TabHost with the
 * group's local activity manager, and when online starts a SeedIdsClassificationTask on a new
 * thread with the TabHost, tab name, ViewPager, scroller, loading layout and gif. Offline it
 * pauses the gif and swaps the loading layout for the offline one.
 */
package com.pelronex.tabs;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.example.pelronex.R;
import com.pelronex.tasks.SeedIdsClassificationTask;
import com.pelronex.util.BaseActivityGroup;
import com.pelronex.util.MyGifView;
import com.pelronex.util.Networking;

public class FindActivity extends BaseActivityGroup {
	private RelativeLayout relativeLayout1; 
	private LinearLayout linearLayout1 ;
	/**
	 * Static, so this TabHost reference is shared by every instance of the class.
	 */
	private static TabHost tbProductHost;
	private MyGifView gif1;
	private ViewPager mViewPager;
	private HorizontalScrollView hScroller;
	
	private int screenWidth;
	LocalActivityManager manager =null; 
	
	/**
	 * Empty when the intent has no "tab" extra; passed unchanged to the classification task.
	 */
	private String tab="";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find);
            
	    Intent intent = getIntent();
	    if(intent.getStringExtra("tab")!=null){
	    	tab = intent.getStringExtra("tab");
	    }

        tbProductHost = (TabHost) findViewById(R.id.mm_tabhost);
        // The no-argument setup binds the tab widget and content area, and the second call
        // attaches the group's activity manager so tabs can host activities.
        tbProductHost.setup();
        tbProductHost.setup(this.getLocalActivityManager());
        
        relativeLayout1 =  (RelativeLayout) findViewById(R.id.relativeLayout1);
	    gif1 =  (MyGifView) findViewById(R.id.gif1);
	    gif1.setMovieResource(R.raw.waiting);
	    linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
	    hScroller = (HorizontalScrollView)findViewById(R.id.hScroller_mytabhostactivity);
	    mViewPager = (ViewPager) findViewById(R.id.vPager);
	    
	    // Created in single-activity mode and handed the saved state through dispatchCreate.
	    manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        
        if (new Networking(getApplicationContext()).isNetworkOnline()){
			SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
	      	String username = sharedPref.getString("username", "");
	      	String password = sharedPref.getString("password", "");
			// network is available, then we ask backend for the seed classifications
			try{
			    SeedIdsClassificationTask task = new SeedIdsClassificationTask(FindActivity.this,username,password,tbProductHost, tab,mViewPager,hScroller, relativeLayout1,gif1);
				Thread t = new Thread(task);
				t.start();
	        } catch (Exception e1) { Log.e("RecordActivity", e1.toString()); }
			
		}else{  // if the network is not available , show the offline layout
			  gif1.setPaused(true);
			  relativeLayout1.setVisibility(View.GONE);
			  linearLayout1.setVisibility(View.VISIBLE);				
		}
        // Runs right after the task thread starts, so it selects the first page without waiting
        // for the task.
        mViewPager.setCurrentItem(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
