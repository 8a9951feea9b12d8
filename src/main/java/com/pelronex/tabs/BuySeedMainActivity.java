/*
 * Hosts two tabs, each backed by its own activity and tagged with its index, and opens on the tab
 * index passed as a string extra. It sizes the tab indicators from the screen height and restyles
 * them on every tab change, so only the current tab shows the theme color. Both back paths open
 * MainActivity on tab "0" and finish this screen.
 */
package com.pelronex.tabs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.pelronex.main.MainActivity;
import com.pelronex.util.BaseTabActivity;

@SuppressLint("ResourceAsColor")
public class BuySeedMainActivity extends BaseTabActivity{
/**
 * Intent extra key holding a tab index as a string; it is read here and also sent to MainActivity.
 */
public static final String EXTRAS_CURRENT_TAB = "CURRENT_TAB";	
	
	private TabHost tabhost;
	 private Bitmap bitmap;
	 private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	 private static final int PHOTO_REQUEST_CUT = 3;
	 SelectPicPopupWindow menuWindow ;
	private int current_tab = 0;
	private String role = "son";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_seed_main);
		
		Intent intent = getIntent();
		// The extra must parse as an int; a non-numeric string makes Integer.parseInt throw and
		// onCreate fail.
		if(intent.getStringExtra(EXTRAS_CURRENT_TAB)!= null)
		current_tab =Integer.parseInt(intent.getStringExtra(EXTRAS_CURRENT_TAB));	
		
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        //得到屏幕的宽高  
        int width = dm.widthPixels;  
        final int height = dm.heightPixels;
        
        ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		//tabhost标签获取
		tabhost = this.getTabHost();
	    final TabWidget tabWidget = tabhost.getTabWidget();
	    
	    // Each tag matches its index ("0" is index 0), and the later Intent content is the one
	    // this tab uses.
	    tabhost.addTab(tabhost.newTabSpec("0").setIndicator("VIP").setContent(R.id.vip).setContent(new Intent(this, VIPSeedActivity.class).putExtra("flag", "0")));
	    tabhost.addTab(tabhost.newTabSpec("1").setIndicator("受邀").setContent(R.id.invation).setContent(new Intent(this, InvationSeedActivity.class).putExtra("flag", "1")));
	    
	    // Called only after both tabs exist, so index 0 or 1 can be selected.
	    tabhost.setCurrentTab(current_tab) ;
		
		for(int i=0;i<tabWidget.getChildCount();i++)   
		{
		    // Indicator height is 8% of screen height, rounded; for example, 1920 px gives
		    // 1920*0.08+0.5 = 154.1, which becomes 154.
		    tabWidget.getChildAt(i).getLayoutParams().height =  (int) (height*0.08f + 0.5f); 
		    tabWidget.setStripEnabled(false);
		    tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_selector);
		    
		    // The title TextView of the default indicator built by setIndicator(String).
		    TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
		    
		    tv.setTextSize(16.0f);
		    tv.setTextColor(getResources().getColor(R.color.text_color1));
			TextPaint tp = tv.getPaint(); 

			tp.setFakeBoldText(false);

		    // Only the selected tab gets the theme color; all others keep text_color1.
		    if(tabhost.getCurrentTab() == i) {
		    	//选中状态 
		    	tv.setTextColor(this.getResources().getColorStateList(R.color.theme));
		    }
		}
		
		// Reapplies the same styling after each change so the highlight follows getCurrentTab();
		// the tag argument is not used.
		this.tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

			@Override
			public void onTabChanged(String arg0) {
				
					for(int i=0;i<tabWidget.getChildCount();i++)   
					{
					    tabWidget.getChildAt(i).getLayoutParams().height =  (int) (height*0.08f + 0.5f);  
					    tabWidget.setStripEnabled(false);
					    tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_selector);
					    
					    TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
					    tv.setTextSize(16.0f);
					    tv.setTextColor(getResources().getColor(R.color.text_color1));
						TextPaint tp = tv.getPaint(); 
			            tp.setFakeBoldText(false);

					    if(tabhost.getCurrentTab() == i) {
					    	// Selected tab
					    	tv.setTextColor(getApplicationContext().getResources().getColorStateList(R.color.theme));
					    }					    
					}
				
			}
			
		});
		

	}
	
	/**
	 * Overload taking a View, usable as a layout click handler, with the same effect as the
	 * hardware back key.
	 */
	public void onBackPressed(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(EXTRAS_CURRENT_TAB, "0");
		startActivity(intent);
		finish();
	}
	

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(EXTRAS_CURRENT_TAB, "0");
		startActivity(intent);
		finish();
	}
	
}
