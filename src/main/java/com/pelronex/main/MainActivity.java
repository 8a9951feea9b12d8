/*
 * Hosts the app's five bottom tabs, each backed by its own activity, and keeps unread-record and
 * cart-count badges on two of them. onCreate copies routing extras from the launching intent into
 * fields, which addTab then forwards to the tab activities, and reads the counts from the "mypref"
 * preferences. When no explicit tab index is given and a gesture code is saved, it also starts the
 * gesture screen and finishes itself. A tab-change listener keeps the badges in step with the
 * stored counts.
 */
package com.pelronex.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.tabs.CartListAvtivity;
import com.pelronex.tabs.FindActivity;
import com.pelronex.tabs.GestureEditActivity;
import com.pelronex.tabs.HomeV2Activity;
import com.pelronex.tabs.RecordNewActivity;
import com.pelronex.tabs.SettingActivity;
import com.pelronex.util.BadgeView;
import com.pelronex.util.BaseTabActivity;

@SuppressLint("NewApi")
public class MainActivity extends BaseTabActivity {
	public static final String EXTRAS_CURRENT_TAB="CURRENT_TAB";
	private int current_tab=0;
	private String tab="";
	private String msg="";
	private String seed_id="";
	private String activity_from="";
	private String invitation="";
	String record_type="";
	String cart_num="";
	BadgeView badge;
	/**
	 * Public and static so it can be reached without a reference to this activity; each onCreate
	 * replaces it.
	 */
	public static BadgeView badge_cart;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActionBar actionBar=getActionBar();
		actionBar.hide();
		SharedPreferences sharedPref = this.getSharedPreferences("mypref", MODE_PRIVATE);
		String gesture_code=sharedPref.getString("gesture_code", "");
		record_type=sharedPref.getString("record_type", "");
		cart_num=sharedPref.getString("cart_num", "");
		Intent intent=getIntent();
		// Only non-null extras overwrite the empty-string defaults, so addTab can test with
		// equals("") without null checks.
		if(intent.getStringExtra("tab")!=null){
			tab=intent.getStringExtra("tab");
		}
		if(intent.getStringExtra("msg")!=null){
			msg=intent.getStringExtra("msg");
		}
		if(intent.getStringExtra("activity_from")!=null){
			activity_from=intent.getStringExtra("activity_from");
		}
		if(intent.getStringExtra("seedId")!=null){
			seed_id=intent.getStringExtra("seedId");
		}
		if(intent.getStringExtra("invitation")!=null){
			invitation=intent.getStringExtra("invitation");
		}
		if(intent.getStringExtra(EXTRAS_CURRENT_TAB)!=null){
			// The tab index arrives as a string, so a non-numeric value makes parseInt throw and
			// onCreate fail.
			current_tab=Integer.parseInt(intent.getStringExtra(EXTRAS_CURRENT_TAB));
        }else{
        	// Setup continues after finish(), so tabs and badges are still built for this
        	// instance.
        	if(!gesture_code.equals("")){
        		Intent i=new Intent(MainActivity.this,GestureEditActivity.class);
        		i.putExtra("activity_from", "MainActivity");
    			startActivity(i);
    			finish();
        	}
        }
	    setTabs();
	    TabWidget tabs = (TabWidget) findViewById(android.R.id.tabs);
        String num_record_to_read=sharedPref.getString("num_record_to_read", "");
	    // Index 3 is the "动态" tab and index 2 is "购物车", matching the order in setTabs.
	    badge = new BadgeView(MainActivity.this, tabs, 3);
	    // Both "" and "0" mean there is nothing to show: a stored "4" shows 4, and "0" hides the
	    // badge.
	    if(!num_record_to_read.equals("")&&!num_record_to_read.equals("0")){
			badge.setText(num_record_to_read);
            badge.show();
		}else{
			badge.hide();
		}
	    
	    badge_cart = new BadgeView(MainActivity.this, tabs, 2);
		if(cart_num!=null&&!cart_num.equals("0")&&!cart_num.equals("")){
			badge_cart.setText(cart_num);
			badge_cart.show();
		}else{
			badge_cart.hide();
		}
		TabHost mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
		        @Override
		        public void onTabChanged(String tabId) {
		        	// The tab id is "tab" plus the label, as built in addTab. Opening this tab
		        	// hides the badge and clears the unread count and record type so they are not
		        	// shown again.
		        	if(tabId.equals("tab动态")){
		                badge.hide();
		                SharedPreferences.Editor editor = sharedPref.edit();
		    			editor.putString("num_record_to_read", "");
		    			editor.putString("record_type","");
		    			editor.commit();
		        	}else{
		        		String num_record_to_read=sharedPref.getString("num_record_to_read", "");
		    		    if(!num_record_to_read.equals("")&&!num_record_to_read.equals("0")){
		    				badge.setText(num_record_to_read);
		                    badge.show();
		    			}
		        	}
		        	// The cart count is re-read on every tab change, but the badge is only shown
		        	// from here; a "0" or empty count leaves it as it was.
		        	cart_num=sharedPref.getString("cart_num", "");
		        	if(cart_num!=null&&!cart_num.equals("0")&&!cart_num.equals("")){
		    			badge_cart.setText(cart_num);
		    			badge_cart.show();
		    		}
		        }
		    });
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return true;
	}
	@Override
	protected void onResume() {
	    super.onResume();
	}
    private void setTabs() {
    	addTab("首页", R.drawable.src_home, HomeV2Activity.class);
	    addTab("发现", R.drawable.src_find, FindActivity.class);
	    addTab("购物车",R.drawable.src_cart, CartListAvtivity.class);
	    addTab("动态", R.drawable.src_message, RecordNewActivity.class);
	    addTab("个人", R.drawable.src_own, SettingActivity.class);
	    TabHost tabHost=getTabHost();
	    tabHost.getTabWidget().setDividerDrawable(null);
	    // The index counts from 0 in the order the tabs were added above; for example, 3 opens
	    // "动态".
	    tabHost.setCurrentTab(current_tab);
	}
	private void addTab(String labelId, int drawableId, Class<?> c) {
		TabHost tabHost = getTabHost();
		Intent intent = new Intent(this, c);
		// Only the "发现" and "动态" tabs receive the tab extra, and only "动态" gets record_type. Each
		// remaining non-empty extra goes to every tab.
		if(labelId.equals("发现")||labelId.equals("动态")){
			intent.putExtra("tab", tab);
		}
		if(record_type!=null&&!record_type.equals("")&&labelId.equals("动态")){
			intent.putExtra("record_type", record_type);
		}
		if(!msg.equals("")){
			intent.putExtra("msg", msg);
		}
		if(!activity_from.equals("")){
			intent.putExtra("activity_from", activity_from);
		}
		if(!seed_id.equals("")){
			intent.putExtra("seedId", seed_id);
		}
		if(!invitation.equals("")){
			intent.putExtra("invitation", invitation);
		}
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);	
		// The indicator is inflated with the tab widget as parent so it gets the right layout
		// parameters, but is not attached, because tabHost.addTab attaches it.
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);
		title.setTextSize(12);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}
}
