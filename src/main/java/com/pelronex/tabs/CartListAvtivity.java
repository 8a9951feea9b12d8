/*
 * Loads the shopping cart once, in onCreate, by starting a SyncCartListTask on a background
 * thread. The screen first reads a long set of navigation extras from its intent, most of which
 * fall back to empty strings. It passes them to the task together with the stored credentials, the
 * cached cart count, the shared row list and every header, footer and total view. onResume does no
 * reload, so the list is fetched only when the activity is created, and when offline only a toast
 * appears.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.layout.CartAdatpter;
import com.pelronex.tasks.SyncCartListTask;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.MyGifView;
import com.pelronex.util.Networking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CartListAvtivity extends BaseTabtabActivity {
	private RelativeLayout progressBar;
	private TextView edit;
	private	ListView listView;
	/**
	 * Passed to the task as a primitive, so the task receives its value at construction time;
	 * nothing shown here changes it afterwards.
	 */
	private boolean isEdit = false;
	private	RelativeLayout relativeLayout1;
	private	LinearLayout linearLayout1;
	private	MyGifView gif;
	private View line;
	/**
	 * Row storage shared by reference with the task.
	 */
	private List<HashMap<String,String>> list =  new ArrayList<HashMap<String, String>>() ;
	private RelativeLayout relativeLayout2;
	private TextView total_money;
	private CheckBox checkBox;
	private TextView total;
	private TextView textView1;
	private CartAdatpter cartAdatpter;
	
	/**
	 * The empty-string defaults keep these fields non-null when the matching extra is missing,
	 * which lets activity_from.equals be called below without a null check.
	 */
	private String code = "";
	private String tab = "";
	private String	seed_id = "";
    private String activity_from = "";// 判断上一个层页面来自哪里
    private ProgressDialog pd;
    private String type = "";
    private String flag = "";
    private String favorite_activity_from = "";
    private String record_nickname = "";
    private String record_other_user_id = "";
    private String record_user_id = "";
    private String record_id = "";
    private String accessary_id = "";
    private String money_record_activity_from = "";
    private String transaction_detail_activity_from = "";
    /**
     * Unlike the other extras, this one is assigned without a null check, so it is null when the
     * caller did not set it.
     */
    private  String cart_activity_from = "";     //cart listActivity判断从何而来
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_list);
		
		ActionBar actionBar = getActionBar();
		if(actionBar!=null)
		actionBar.hide();
		
		this.progressBar = (RelativeLayout) findViewById(R.id.progressBar);
		
		
		
		this.edit = (TextView) findViewById(R.id.edit);
		this.listView = (ListView) findViewById(R.id.listView);
		this.relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		this.linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		this.gif = (MyGifView) findViewById(R.id.gif1);
		this.line = findViewById(R.id.line);
				
		this.relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		this.total_money = (TextView) findViewById(R.id.total_money);
		this.total = (TextView) findViewById(R.id.total);
		this.textView1 = (TextView) findViewById(R.id.textView1);
		
		this.checkBox = (CheckBox) findViewById(R.id.checkBox);
		// Start with select-all cleared and a zero total before any rows arrive.
		this.checkBox.setChecked(false);
		
		this.total_money.setText("¥0.0");
		
		Intent intent = getIntent();
		
		this.cart_activity_from = intent.getStringExtra("cart_activity_from");
		if(intent.getStringExtra("SEED_ID")!= null)
		this.seed_id = intent.getStringExtra("SEED_ID");
		
		if(intent.getStringExtra("ACTIVITY_FROM")!= null)
			this.activity_from = intent.getStringExtra("ACTIVITY_FROM");
			
		// tab is read only for this origin; for example, with no ACTIVITY_FROM extra,
		// activity_from stays "" and tab stays "". When it is read, tab can still be null if that
		// extra is missing.
		if(this.activity_from.equals("bonus_pelronex")){
			this.tab = intent.getStringExtra("tab");
		}
		
		if(intent.getStringExtra("flag")!= null)
			this.flag = intent.getStringExtra("flag");
		
		if(intent.getStringExtra("type")!= null)
			this.type = intent.getStringExtra("type");
		
		if(intent.getStringExtra("code")!= null)
			this.code = intent.getStringExtra("code");
		
		if(intent.getStringExtra("favorite_activity_from")!= null)
			this.favorite_activity_from = intent.getStringExtra("favorite_activity_from");
		
		if(intent.getStringExtra("record_nickname")!= null)
			this.record_nickname = intent.getStringExtra("record_nickname");
		if(intent.getStringExtra("record_other_user_id")!= null)
			this.record_other_user_id = intent.getStringExtra("record_other_user_id");
		if(intent.getStringExtra("record_user_id")!= null)
			this.record_user_id = intent.getStringExtra("record_user_id");
		if(intent.getStringExtra("record_id")!= null)
			this.record_id = intent.getStringExtra("record_id");
		
		if(intent.getStringExtra("accessary_id")!= null)
			this.accessary_id = intent.getStringExtra("accessary_id");
		
		if(intent.getStringExtra("money_record_activity_from")!= null)
			this.money_record_activity_from = intent.getStringExtra("money_record_activity_from");
		
		if(intent.getStringExtra("transaction_detail_activity_from")!= null)
			this.transaction_detail_activity_from = intent.getStringExtra("transaction_detail_activity_from");
		

		gif.setMovieResource(R.raw.waiting);

        Networking networking = new Networking(getApplicationContext());
		if(networking.isNetworkOnline())
		
		{
			
			
			
			SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
			String username = sharedPref.getString("username", "");
			String password = sharedPref.getString("password", "");
			// Cart count cached in the same preferences file as the credentials; it defaults to ""
			// when never stored.
			String cart_num = sharedPref.getString("cart_num", "");
			
			
			try{
				// The argument order must match the task's constructor exactly, since many
				// neighbouring parameters are Strings and a swap would still compile.
				SyncCartListTask task = new SyncCartListTask(
						CartListAvtivity.this,
						username, 
						password,
						listView , 
						list, 
						relativeLayout1,
						linearLayout1,
						gif,
						line,
						relativeLayout2,
						checkBox,
						total_money,
						total,
						edit,
						textView1,
						isEdit,
						progressBar,
						seed_id,
						activity_from,
						tab,
						flag,
						type,
						code,
						favorite_activity_from,
						record_nickname,
						record_other_user_id,
						record_user_id,
						record_id,
						accessary_id,
						money_record_activity_from,
						transaction_detail_activity_from,
						cart_activity_from ,
						cart_num
					
				);
	        	// The catch only covers construction and thread start; errors thrown inside the
	        	// task's run happen on the new thread.
	        	Thread t = new Thread(task);
	        	t.start();
        	}catch(Exception e){
        		Log.e("NotUsedCommercialActivity", e.toString());
        	}
			
		}else
		{
			// No retry follows, and because loading happens only in onCreate the screen stays
			// without data until it is recreated; the text means connection error.
			Toast.makeText(getApplicationContext(), "连接异常", Toast.LENGTH_SHORT).show();	
		}
		
	}


	

	@Override
    protected void onPause() {
        super.onPause();
    }
	
	/**
	 * Does not reload the cart, unlike the resume handling in BonusPelroNexActivity.
	 */
	@Override
    protected void onResume() {
        super.onResume();

    }


	

	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	

}
