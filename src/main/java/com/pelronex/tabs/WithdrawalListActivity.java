/*
 * Lists the user's withdrawal accounts and routes each one to the next step according to its
 * status. onCreate reads the record-context extras from the launching intent, and the activity
 * forwards them to the add, withdraw, check, delete and record-detail screens. Each onResume
 * starts a sync task on a new thread if the network is up. Tapping a row loads that account from
 * the local database and opens a popup. Its first action branches on the account status, and its
 * second confirms and then deletes the account. Back navigation depends on which screen started
 * this one.
 */
package com.pelronex.tabs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.tasks.DeleteWithdrawAccountTask;
import com.pelronex.tasks.SyncWithdrawAccountListTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.MyGifView;
import com.pelronex.util.Networking;
import com.pelronex.util.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class WithdrawalListActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView listView;
	private Handler mHandler;
	private MyGifView gif;
	private RelativeLayout relativeLayout1;
	private RelativeLayout relativeLayout2;
	SelectPicPopupWindow menuWindow;
	/**
	 * Not read or written by any method in this class.
	 */
	ArrayList<WithdrawAccount> withdraw_account_list = null;
	/**
	 * accountId and type are set by the item-click listener before the popup opens; firstClick and
	 * secondClick read them, because those shared listeners receive no per-row data.
	 */
	private Long accountId;
	/**
	 * The record fields default to "" so they are never null when forwarded as extras or compared
	 * in onBackPressed.
	 */
	private String withdraw_list_activity_from = "";
	private String record_nickname = "";
	private String record_other_user_id = "";
	private String record_user_id = "";
	private String record_id = "";
	private String type;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawal_list);
        
    	ActionBar actionBar = getActionBar();
    	if(actionBar != null){
    		actionBar.hide();
    	}
        
    	Intent intent = getIntent();
    	
        // Each extra replaces the default only when it is present, so a missing extra leaves "".
        if (intent.getStringExtra("withdraw_list_activity_from") != null) {
        	withdraw_list_activity_from = intent.getStringExtra("withdraw_list_activity_from");
        }
        
        if (intent.getStringExtra("record_nickname") != null) {
        	record_nickname = intent.getStringExtra("record_nickname");
        }
        
        if (intent.getStringExtra("record_other_user_id") != null) {
        	record_other_user_id = intent.getStringExtra("record_other_user_id");
        }
        
        if (intent.getStringExtra("record_user_id") != null) {
        	record_user_id = intent.getStringExtra("record_user_id");
        }
        
        if (intent.getStringExtra("record_id") != null) {
        	record_id = intent.getStringExtra("record_id");
        }
        
    	relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
    	relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        listView = (XListView) findViewById(R.id.xListView);
        gif = (MyGifView) findViewById(R.id.gif1);
        gif.setMovieResource(R.raw.waiting);
        // Only pull-down refresh is enabled; the load-more footer stays off.
        listView.setPullLoadEnable(false);
    	
        
	    // Opens the add-bank screen with all five context extras so that flow can still return to
	    // the original screen. finish() removes this list from the back stack.
	    relativeLayout1.setOnClickListener(new View.OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) { 
	    		Intent intent = new Intent(WithdrawalListActivity.this,AddWithdrawBankActivity.class);
	    		
		 	   	intent.putExtra("record_nickname", record_nickname);
		 	   	intent.putExtra("record_other_user_id", record_other_user_id);
		 	   	intent.putExtra("record_user_id", record_user_id);
		 	   	intent.putExtra("record_id", record_id);
		 	   	intent.putExtra("withdraw_list_activity_from", withdraw_list_activity_from);
	    			   	
	            startActivity(intent);
			    finish();
	    	}
	    });
	    
        listView.setXListViewListener(this);
        // Created on the UI thread, so the Runnables that onRefresh and onLoadMore post run there
        // and can touch the list view.
        mHandler = new Handler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Syncing in onResume refreshes the list whenever the user comes back from any screen, not
        // only on first launch. Credentials come from the "mypref" preferences, with "" when
        // absent.
        if (new Networking(this).isNetworkOnline()) {
            SharedPreferences sharedPref = WithdrawalListActivity.this.getSharedPreferences("mypref", Context.MODE_PRIVATE);
    	    String username = sharedPref.getString("username", "");
    	    String password = sharedPref.getString("password", "");
    	    
    	    SyncWithdrawAccountListTask task;
			try {
				task = new SyncWithdrawAccountListTask(WithdrawalListActivity.this,username,password,listView,relativeLayout2,gif);
				// The sync task runs on a plain background thread and is handed the list view,
				// loading layout and gif.
				Thread t=new Thread(task);
				t.start();
		    } catch (Exception e) {
		    	Log.e("WithdrawalListActivity", e.toString());
		    }
        } else {
        	// Offline path: stops the waiting animation, hides the loading layout and shows a
        	// network-error toast.
        	gif.setPaused(true);
        	relativeLayout2.setVisibility(View.GONE);
        	Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }
		
		// Registered again on every resume, which replaces the previous listener.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
					 
					@Override  
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						HashMap<String,String> map = new HashMap<String,String>();
			        	// Rows are String maps. Their "account_id" value must parse as a long, or
			        	// Long.parseLong throws NumberFormatException.
			        	map=(HashMap<String, String>) ((XListView)listView).getItemAtPosition(position);
			        	
			        	DatabaseImp db = new DatabaseImp(WithdrawalListActivity.this);
			        	db.open();
			        	
			        	WithdrawAccount wa = db.get_widthdraw_account_with_id(Long.parseLong(map.get("account_id")));
			        	db.get_seed_with_id(Long.parseLong(map.get("account_id")));
			        	
			        	db.close();
			        	// Stores the tapped account's id and status for the popup callbacks.
			        	accountId = wa.getId();
			        	type = wa.getStatus();
			        	// The popup receives both action listeners plus the status, and is shown
			        	// at the bottom center of the window holding relativeLayout1.
			        	menuWindow = new SelectPicPopupWindow (WithdrawalListActivity.this, firstClick, secondClick, wa.getStatus(), "Withdraw");
			        	menuWindow.showAtLocation((View) findViewById(R.id.relativeLayout1), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置  
			        }  
				});
    }
 
    @SuppressLint("NewApi") 
	private View.OnClickListener firstClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();  
			if (type.equals("Valid")) {
				Intent i = new Intent(getApplicationContext(), WithdrawActivity.class);
				i.putExtra("id", accountId);
				i.putExtra("record_nickname", record_nickname);
				i.putExtra("record_other_user_id", record_other_user_id);
				i.putExtra("record_user_id", record_user_id);
				i.putExtra("record_id", record_id);
				i.putExtra("withdraw_list_activity_from", withdraw_list_activity_from);
				startActivity(i);
	        	finish();
			} else if (type.equals("Invalid")) {
				String title = "提示";
				String message = "系统将会向您的账户中转入一定的金额，该金额将用于银行卡验证，请耐心等待系统处理。";
				// 对话框提示
		        AlertDialog ad = new AlertDialog.Builder(WithdrawalListActivity.this,R.style.PDTheme).setTitle(title)
		        		.setMessage(message)
		        		.setPositiveButton(R.string.positive, null)
		        		.show();
		        
		        // Set after show(), so the dialog can only be closed with its button.
		        ad.setCancelable(false);
				
				// Finds the platform's title divider by resource name and tints it with the theme
				// color.
				int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
			    View divider = ad.findViewById(dividerId);
			    divider.setBackgroundColor(getResources().getColor(R.color.theme));
			} else if (type.equals("Pending")) {
				Intent i = new Intent(getApplicationContext(), WithdrawCheckActivity.class);
				i.putExtra("id", accountId);
				i.putExtra("record_nickname", record_nickname);
				i.putExtra("record_other_user_id", record_other_user_id);
				i.putExtra("record_user_id", record_user_id);
				i.putExtra("record_id", record_id);
				i.putExtra("withdraw_list_activity_from", withdraw_list_activity_from);
				startActivity(i);
	        	finish();
			} else {
				Toast.makeText(getApplicationContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	};
	    
    @SuppressLint("NewApi") 
	private View.OnClickListener secondClick = new View.OnClickListener() {
		public void onClick(final View v) {  
			menuWindow.dismiss();
			 
			String title = "删除";
			String message = "您确定要删除该账号吗？";
			// 对话框提示
	        AlertDialog ad = new AlertDialog.Builder(WithdrawalListActivity.this,R.style.PDTheme).setTitle(title)
	        		.setMessage(message)
	        		.setIcon(R.drawable.ic_dialog_alert)
	        		.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
	    				
	    				public void onClick(DialogInterface dialog, int whichButton) {
	    					// 获取sharedPref
	    					SharedPreferences sharedPref = WithdrawalListActivity.this.getSharedPreferences("mypref", Context.MODE_PRIVATE);
	    					String username = sharedPref.getString("username", "");
	    					String password = sharedPref.getString("password", "");
	    					
	    					// The task is given a null progress dialog.
	    					ProgressDialog pd = null;
	    					new DeleteWithdrawAccountTask(WithdrawalListActivity.this,username,password,accountId,record_nickname,record_other_user_id,record_user_id, record_id, withdraw_list_activity_from, v, pd).execute();
	    				}
	    	        })
	        		.setNegativeButton(R.string.negative, null)
	        		.show();
	        
	        ad.setCancelable(false);
			
			int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		    View divider = ad.findViewById(dividerId);
		    divider.setBackgroundColor(getResources().getColor(R.color.theme));
	    }
	};
	    	
	/**
	 * Same routing as the system back key below, taking a View parameter.
	 */
	public void onBackPressed(View view) {
		if (withdraw_list_activity_from.equals("RecordDetailActivity")) {
    	   	Intent intent = new Intent(this,RecordDetailActivity.class);
    	   	intent.putExtra("record_nickname", record_nickname);
    	   	intent.putExtra("record_other_user_id", record_other_user_id);
    	   	intent.putExtra("record_user_id", record_user_id);
    	   	intent.putExtra("record_id", record_id);
    	   	startActivity(intent);
    		finish();
    	   } else {
    	   	Intent intent = new Intent(this,ChangeWithdrawActivity.class);
    	   	startActivity(intent);
    		finish();
    	   }      
	}

	@Override
	public void onBackPressed() {
 	   // Only the origin "RecordDetailActivity" goes back to the record detail, with its four
 	   // record extras. Any other value, including the default "", opens ChangeWithdrawActivity.
 	   // Both branches finish this activity.
 	   if (withdraw_list_activity_from.equals("RecordDetailActivity")) {
 	   	Intent intent = new Intent(this,RecordDetailActivity.class);
 	   	intent.putExtra("record_nickname", record_nickname);
 	   	intent.putExtra("record_other_user_id", record_other_user_id);
 	   	intent.putExtra("record_user_id", record_user_id);
 	   	intent.putExtra("record_id", record_id);
 	   	startActivity(intent);
 		finish();
 	   } else {
 	   	Intent intent = new Intent(this,ChangeWithdrawActivity.class);
 	   	startActivity(intent);
 		finish();
 	   }
	}
    
 	/**
 	 * Ends both the refresh and load-more indicators and sets the refresh-time label to "刚刚" (just
 	 * now).
 	 */
 	private void onLoad() {
 		listView.stopRefresh();
 		listView.stopLoadMore();
 		listView.setRefreshTime("刚刚");
 	}
 
 	// 下拉刷新
 	@Override
 	public void onRefresh() {
 		// Pull-to-refresh reloads nothing; after 2000 ms it only ends the indicator. Data is
 		// actually refreshed by the sync started in onResume.
 		mHandler.postDelayed(new Runnable() {
 
 			@Override
 			public void run() {
 				
 				
 				onLoad();
 			}
 		}, 2000);
 	}
 
 	// 上拉更多
 	@Override
 	public void onLoadMore() {
 		// Same 2000 ms indicator reset as onRefresh, although the load-more footer is disabled in
 		// onCreate.
 		mHandler.postDelayed(new Runnable() {
 
 			@Override
 			public void run() {
 				
 				
 				onLoad();
 			}
 		}, 2000);
 	}
}
