/*
 * Shows the top promoter list and a notice of the next prize payout date. On each onResume it
 * reads cached promoters from the local PromoterTable through DatabaseImp and shows them under a
 * header row. When that cache is missing or empty, it instead starts SyncTopPromoterTask on a new
 * thread. It then closes the database, builds the payout text from today's date and, if online,
 * starts another sync task. Both back paths open InvitationRegisterActivity and finish this
 * screen.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleUsedCommercialAdapter;
import com.pelronex.models.Promoter;
import com.pelronex.tasks.SyncTopPromoterTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TopPromoterActivity extends BaseActivity {
	private ListView listView;
	private TextView textView1;
	/**
	 * Assigned only when PromoterTable exists; otherwise it keeps its previous value.
	 */
	private ArrayList<Promoter> promoter_list=null;
	
	
	@Override
    public void onBackPressed() {
		Intent intent = new Intent(TopPromoterActivity.this, InvitationRegisterActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * The View parameter lets a layout onClick attribute call the same back navigation.
	 */
	public void onBackPressed(View view) {
		Intent intent = new Intent(TopPromoterActivity.this, InvitationRegisterActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.top_promoter);
	    ActionBar actionBar = getActionBar();
		if(actionBar!=null)actionBar.hide();	
		
		// The ListView is looked up by the framework id android.R.id.list, so the layout must
		// declare that id.
		listView = (ListView)findViewById(android.R.id.list);
		textView1 = (TextView)findViewById(R.id.textView1);
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		SharedPreferences spref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
		String username = spref.getString("username", ""); 
	    String password = spref.getString("password", ""); 
	    
	    // to load all promoters which have saved in local.
	    DatabaseImp dbHelper = new DatabaseImp(TopPromoterActivity.this);
		dbHelper.open();
		if(dbHelper.isTableExists("PromoterTable")){
	    promoter_list = dbHelper.get_promoter_list();		    
	    // With the table present but empty, a sync starts without a network check, unlike the
	    // missing-table branch.
	    if(promoter_list==null||promoter_list.size()==0){
	    try{
	    SyncTopPromoterTask stpr=new SyncTopPromoterTask(this,listView,username,password);
			new Thread(stpr).start();
        	}catch(Exception e){
        		Log.e("InvitationRegisterActivity",e.toString());
        		}
	    }else{
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			
			// The first row is a header (account, total promotion amount) under the same keys, so
			// it renders through the same row layout as the data.
			HashMap<String, String> m1 = new HashMap<String, String>();
			m1.put("account", "账户");
			m1.put("amount", "推广总金额");
			list.add(m1);
			
		    for (Promoter p : promoter_list) {
		    HashMap<String, String> map = new HashMap<String, String>();
			map.put("account", p.getAccount());
			// Appending an empty string turns the amount into text for the adapter.
			map.put("amount", p.getAmount()+""); 
			list.add(map);	
		    }			
		    
			// The keys "account" and "amount" map in order to R.id.account and R.id.amount in each
			// row.
			SimpleUsedCommercialAdapter adapter = new SimpleUsedCommercialAdapter(this,
					list,
					R.layout.custom_promoter_view,
					new String[]{"account", "amount"},
					new int[]{R.id.account, R.id.amount}
					);		
			listView.setAdapter(adapter);
	    }
		}else{
			Networking networking = new Networking(TopPromoterActivity.this);
	        if(networking.isNetworkOnline()){
			try{
		    SyncTopPromoterTask stpr=new SyncTopPromoterTask(this,listView,username,password);
				new Thread(stpr).start();
	        	}catch(Exception e){
	        		Log.e("InvitationRegisterActivity",e.toString());
	        		}
		    }
		}
		
		//close db
		dbHelper.close();		
		
		Date date = new Date();
		// The date is formatted with year, month and day marker characters and then cut apart at
		// those markers; parseInt accepts the zero-padded parts, so "03" gives month 3.
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy年MM月dd日");
		String currenttime = formatDate.format(date);
		int year = Integer.parseInt(currenttime.substring(0, currenttime.indexOf("年")));
		int month = Integer.parseInt(currenttime.substring(currenttime.indexOf("年")+1, currenttime.indexOf("月")));	
		int day = Integer.parseInt(currenttime.substring(currenttime.indexOf("月")+1, currenttime.indexOf("日")));
		// Payouts fall on the 15th of March, June, September and December. Months before a payout
		// month point to it. Within a payout month, days up to 15 keep that date and later days
		// move to the next one, so month 6, day 16 shows September.
		if(month==1||month==2){
		textView1.setText("本季度的奖品于"+year+"年3月15日发放。");}
	    if(month==3){
	       if(day<=15){
		      textView1.setText("本季度的奖品于"+year+"年3月15日发放。");
		      }else{
			  textView1.setText("本季度的奖品于"+year+"年6月15日发放。");
		      }
	        }
	    if(month==4||month==5){
		textView1.setText("本季度的奖品于"+year+"年6月15日发放。");}
	    if(month==6){
		   if(day<=15){
			  textView1.setText("本季度的奖品于"+year+"年6月15日发放。");
			  }else{
			  textView1.setText("本季度的奖品于"+year+"年9月15日发放。");
		      }
	      }
	    if(month==7||month==8){
		textView1.setText("本季度的奖品于"+year+"年9月15日发放。");}
		if(month==9){
		  if(day<=15){
			  textView1.setText("本季度的奖品于"+year+"年9月15日发放。");
		      }else{
			  textView1.setText("本季度的奖品于"+year+"年12月15日发放。");
		      }
		  }
		if(month==10||month==11){
		textView1.setText("本季度的奖品于"+year+"年12月15日发放。");}
		if(month==12){
		if(day<=15){
			  textView1.setText("本季度的奖品于"+year+"年12月15日发放。");
		  }else{
			  // After the 15th of December the next payout is March of the following year, hence
			  // year+1.
			  textView1.setText("本季度的奖品于"+(year+1)+"年3月15日发放。");
			  }}
	    //反复检查、更新promoter_list
	    Networking networking = new Networking(TopPromoterActivity.this);
        // Runs whatever the cache branch did, so an online device always gets a fresh sync; with
        // an empty cache, two tasks start in the same call.
        if(networking.isNetworkOnline()){
        	try{
	    SyncTopPromoterTask stpr=new SyncTopPromoterTask(this,listView,username,password);
			new Thread(stpr).start();
        	}catch(Exception e){
        		Log.e("InvitationRegisterActivity",e.toString());
        		}
	     }
	}

}
