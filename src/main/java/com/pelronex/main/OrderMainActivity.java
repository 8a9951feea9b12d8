/*
 * Shows the user's orders in four tabs, each running an OrderActivity that gets a "tab" extra of
 * "0" to "3" matching its tag. onCreate reads an optional "tab" extra from its own Intent to pick
 * the first tab shown. It then builds the tabs and sizes and styles each tab indicator from the
 * screen height. Both back paths leave the same way: they start MainActivity with the CURRENT_TAB
 * string extra set to "4" and finish this activity.
 */
package com.pelronex.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.tabs.OrderActivity;
import com.pelronex.util.BaseTabActivity;

public class OrderMainActivity extends BaseTabActivity {
    private TabHost tabhost;
    private int tab = 0;
    /**
     * Does the same as the hardware back; the View parameter lets it be bound as a click handler,
     * and the view itself is not used.
     */
    public void onBackPressed(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("CURRENT_TAB", "4"); 
        startActivity(intent);
        finish();
    }
    
    @Override    
    public void onBackPressed() {    
       Intent intent = new Intent(this, MainActivity.class);
       intent.putExtra("CURRENT_TAB", "4"); 
       startActivity(intent);
       finish();
    }   
	
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.order_main);
	    Intent intent = getIntent();
	    // The extra is optional: when missing or empty, tab stays 0 and the first tab opens. A
	    // non-numeric value makes parseInt throw NumberFormatException.
	    if (intent.getStringExtra("tab") != null && !intent.getStringExtra("tab").equals("")) {
	       tab = Integer.parseInt(intent.getStringExtra("tab"));
	    }
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    int screenWidth = displayMetrics.widthPixels;       
	    int screenheight = displayMetrics.heightPixels; 
	    ActionBar actionBar=getActionBar();
 	    actionBar.hide();
	    tabhost = getTabHost();
	    TabWidget tabWidget = tabhost.getTabWidget();
	    // The Intent passed to the last setContent call supplies the tab content, so each tab runs
	    // an OrderActivity whose "tab" extra equals the spec tag.
	    tabhost.addTab(tabhost.newTabSpec("0").setIndicator("全部").setContent(R.id.own).setContent(new Intent(this, OrderActivity.class).putExtra("tab", "0")));
	    tabhost.addTab(tabhost.newTabSpec("1").setIndicator("未支付").setContent(R.id.need_pay).setContent(new Intent(this, OrderActivity.class).putExtra("tab", "1")));
	    tabhost.addTab(tabhost.newTabSpec("2").setIndicator("待发货").setContent(R.id.need_logistics).setContent(new Intent(this, OrderActivity.class).putExtra("tab", "2")));
	    tabhost.addTab(tabhost.newTabSpec("3").setIndicator("待收货").setContent(R.id.need_receive).setContent(new Intent(this, OrderActivity.class).putExtra("tab", "3")));
		// Selection has to come after addTab, because the index refers to tabs that are already
		// added.
		tabhost.setCurrentTab(tab);
		
        // Each indicator is 8% of the screen height, rounded by adding 0.5 before the int cast. On
        // a 1920-pixel-high screen, 1920 * 0.08 = 153.6, plus 0.5 = 154.1, which gives 154.
        int skin_width = (int) (screenheight*0.08f + 0.5f);
        int count = tabWidget.getChildCount();  
        for(int i=0;i<count;i++) {
            View view = tabWidget.getChildAt(i);
            view.getLayoutParams().height = skin_width;
            tabWidget.setStripEnabled(false);
            tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_selector);
            // Each default indicator holds its label in a TextView with id android.R.id.title.
            // Here that label gets size 16sp, the app text color and no fake bold.
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(16);
            tv.setTextColor(getResources().getColor(R.color.text_color));
	        TextPaint tp = tv.getPaint(); 
	        tp.setFakeBoldText(false); 
        }
	}
}
