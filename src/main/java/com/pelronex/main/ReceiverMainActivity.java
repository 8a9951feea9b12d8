/*
 * Lists received invitations in three tabs, each running ReceiveInvitationActivity with a "flag"
 * extra of "0", "1" or "2" that matches its tag. The first tab shown is chosen by an optional
 * "tab" extra. onCreate hides the action bar, builds the tabs and sizes each indicator to 8% of
 * the screen height. All three exits, the click handler, onBackPressed and a back key release,
 * start MainActivity with CURRENT_TAB "4" and then finish.
 */
package com.pelronex.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.tabs.ReceiveInvitationActivity;
import com.pelronex.util.BaseTabActivity;

public class ReceiverMainActivity extends BaseTabActivity {
    private TabHost tabhost;
    private int tab = 0;
    
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.receiver_main);
	    
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;       
        int screenheight = displayMetrics.heightPixels; 
        
        ActionBar actionBar = getActionBar();
 	    actionBar.hide();
	    
	    Intent intent = getIntent();
	    // A missing or empty "tab" keeps the index at 0; parseInt throws on non-numeric text.
	    if (intent.getStringExtra("tab") != null && !intent.getStringExtra("tab").equals("")) {
	       tab = Integer.parseInt(intent.getStringExtra("tab"));
	    }
        tabhost = getTabHost();
	    TabWidget tabWidget = tabhost.getTabWidget();
	    // The Intent passed last to setContent supplies the tab content. Its "flag" extra is the
	    // same as the tab's tag.
	    tabhost.addTab(tabhost.newTabSpec("0").setIndicator("全部").setContent(R.id.hot_name).setContent(new Intent(this, ReceiveInvitationActivity.class).putExtra("flag", "0")));
	    tabhost.addTab(tabhost.newTabSpec("1").setIndicator("已购买").setContent(R.id.recommended_name).setContent(new Intent(this, ReceiveInvitationActivity.class).putExtra("flag", "1")));
	    tabhost.addTab(tabhost.newTabSpec("2").setIndicator("未购买").setContent(R.id.city_name).setContent(new Intent(this, ReceiveInvitationActivity.class).putExtra("flag", "2")));
		tabhost.setCurrentTab(tab);

        // This is 8% of the screen height, rounded: for example 800 * 0.08 = 64.0, plus 0.5 =
        // 64.5, cast to 64.
        int skin_width = (int) (screenheight*0.08f + 0.5f);
        for(int i=0;i<tabWidget.getChildCount();i++) {
            View view = tabWidget.getChildAt(i);
            view.getLayoutParams().height = skin_width;
            tabWidget.setStripEnabled(false);
            tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_selector);
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(16);
            tv.setTextColor(getResources().getColor(R.color.text_color));
	        TextPaint tp = tv.getPaint(); 
	        tp.setFakeBoldText(false); 
        }        
	}

	/**
	 * This variant takes a View so it can serve as a click handler; it behaves like the hardware
	 * back.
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
    
    /*
     * 返回键回到主界面
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is acted on at key release, and returning true consumes that event, so super's
        // default back handling never sees the release. Other keys and the back key press still
        // pass to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
           Intent intent = new Intent(this, MainActivity.class);
           intent.putExtra("CURRENT_TAB", "4"); 
           startActivity(intent);
           finish();
           return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
