/*
 * Shows the invitations the logged-in user has sent, read in pages of ten from the local database,
 * and turns each one into a string map for SimpleInvitationAdapter. The "flag" intent extra picks
 * which rows appear: "0" keeps both reply states, "1" keeps only replied "true", and "2" keeps
 * only replied "false". If the first page yields no rows, a placeholder layout is shown instead,
 * and tapping it starts a SyncSendInvitationTask on a new thread. Pull-to-refresh also starts that
 * task, while load-more appends the next database page to the same shared list. Both back paths
 * reopen MainActivity on tab "4".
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleInvitationAdapter;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Invitations;
import com.pelronex.models.Userd;
import com.pelronex.tasks.SyncSendInvitationTask;
import com.pelronex.util.Arith;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.Networking;
import com.pelronex.util.XListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SendInvitationActivity extends BaseTabtabActivity implements XListView.IXListViewListener{
	private XListView shareListView;
	private LinearLayout linearLayout1;
	private TextView textView1;
	private String flag;
	private Handler mHandler;
	/**
	 * Zero-based page index; the database offset is page*num, so page 2 reads rows 20 to 29.
	 */
	private int page = 0;
	/**
	 * Read from the "mypref" preferences in onCreate, falling back to 0 when no "userid" is
	 * stored.
	 */
	Long user_id=0l;
	private int num=10;
	/**
	 * The same list reference is passed to the adapter and to every SyncSendInvitationTask.
	 */
	ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_invitation);	
		shareListView = (XListView)super.findViewById(R.id.xListView);
		shareListView.setPullLoadEnable(true);
		linearLayout1=(LinearLayout)super.findViewById(R.id.linearLayout1);
		textView1=(TextView)super.findViewById(R.id.textView1);
		
		Intent intent=getIntent(); 
		flag =intent.getStringExtra("flag");
		DatabaseImp db_test = new DatabaseImp(this);
	    db_test.open();
	    SharedPreferences sharedPref=getSharedPreferences("mypref",Context.MODE_PRIVATE);		
		user_id=sharedPref.getLong("userid", 0l);
		// The first page always starts at offset 0, because page is 0 when the activity is
		// created.
		ArrayList<Invitations> invitation_list1=db_test.get_invitation_with_id(user_id,page*num,num);
		for(int i=0;i<invitation_list1.size();i++){
			Userd sender=db_test.get_nickname_with_id(invitation_list1.get(i).getSender_id());
			// An invitation is skipped when its sender or its seed is not found in the database,
			// but it still uses up one of the ten slots in the page.
			if(sender==null)
			continue;
			if(db_test.get_seed_with_id(invitation_list1.get(i).getSeed_id())==null)
			continue;
			HashMap<String,String> temp=new HashMap<String,String>();
			String nickname=db_test.get_nickname_with_id(invitation_list1.get(i).getReceiver_account());
			String profile_img=sender.getProfile_img();
			temp.put("profile_img", profile_img);
			Bonus_Stage stage=db_test.get_stage_with_seedid(invitation_list1.get(i).getSeed_id());
			DecimalFormat df1 = new DecimalFormat("#0.00");
			// The shown amount is the stage amount minus its percentage, so an amount of 100 with
			// a percentage of 20 gives 100*(1-0.2)=80, formatted as "80.00".
			String amount=df1.format(Arith.mul(stage.getAmount().doubleValue(),Arith.sub(1.0,Arith.div(stage.getPercentage(),100.0))));
			temp.put("amount",amount);
			temp.put("flag",flag);
			String seedname=db_test.get_seedname_with_id(invitation_list1.get(i).getSeed_id());
			// With no stored nickname, the label falls back to the first three characters of the
			// receiver account; an empty account leaves the "nickname" key unset.
			if(nickname!=null&&!nickname.equals("")){//有后台存储的nickname
				temp.put("nickname", "我邀请"+nickname);}
			else{//没有nickname，只有账号
				if(!invitation_list1.get(i).getReceiver_account().equals("")){
					temp.put("nickname", "我邀请"+invitation_list1.get(i).getReceiver_account().substring(0,3));}
			}
			// Expiry is stored as the string "true" rather than a boolean, so any other value
			// takes the countdown branch.
			if(stage.getExpired().equals("true")){
				temp.put("date2","已过期");
			}
			else{
			Date a= new Date();    
			Date b=stage.getExpire_date(); 
			SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");    
			// Any exception thrown in this block is swallowed, which leaves "date2" unset for that
			// row.
			try{
				// Example: a diff of 90,000,000 ms gives days=1 and a remainder of 3,600,000 ms,
				// so hours=1 and the label reads 1 day 1 hour.
				long diff = b.getTime() - a.getTime();
				long days = diff / (1000 * 60 * 60 * 24);
				long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
				long minutes=(diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
				// A stage that has already passed its expiry but is not flagged as expired gives
				// days=0 and a hours value of zero or less, so it also gets the under-one-hour
				// text.
				if(days==0&&hours<1){
					temp.put("date2","红包还剩不到1小时");					
				}
				else{
					temp.put("date2","红包还剩"+days+"天"+hours+"小时"); 	
	
				}
			}catch(Exception e){}
		}   
			temp.put("seedname", seedname); 
			temp.put("seedid", invitation_list1.get(i).getSeed_id()+"");
			// A replied value that is neither "true" nor "false" never reaches the list. Since the
			// two checks need opposite values, a row can be added at most once.
			if(flag.equals("0")||flag.equals("1")){
				if(invitation_list1.get(i).getReplied().equals("true")){
					temp.put("date1", new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(invitation_list1.get(i).getDate())+"  已购买");
					list.add(temp);}
			}
			if(flag.equals("0")||flag.equals("2")){
				if(invitation_list1.get(i).getReplied().equals("false")){
					temp.put("date1", new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(invitation_list1.get(i).getDate())+"  已接受");
					list.add(temp);}
			}
		}
		db_test.close();
		// Only the empty case wires the placeholder tap; the pull listener below is set in both
		// branches.
		if(list.size()==0){
			shareListView.setVisibility(View.GONE);
			linearLayout1.setVisibility(View.VISIBLE);
			linearLayout1.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					SharedPreferences sharedPref = getSharedPreferences(
							"mypref", Context.MODE_PRIVATE);
					String username = sharedPref.getString("username", "");
					String password = sharedPref.getString("password", "");
					Networking nw = new Networking(SendInvitationActivity.this);
					if (nw.isNetworkOnline()) {
						try {
							SyncSendInvitationTask sync_zhifubao = new SyncSendInvitationTask(
									SendInvitationActivity.this,username,password,user_id,flag,shareListView,list,linearLayout1);
							// The task runs on a plain thread, so it receives the list and views
							// directly and does not report back through this activity.
							Thread t = new Thread(sync_zhifubao);
							t.start();
						} catch (Exception e) {
							Log.e("SendInvitationActivity", e.toString());
						}
					} else {
					Toast.makeText(getApplicationContext(), "网络异常",Toast.LENGTH_SHORT).show();
					}
				}	
			});
		}
		else{	
      // Keys and view ids are matched by position, so both arrays must keep the same order and
      // length.
      SimpleInvitationAdapter adapter = new SimpleInvitationAdapter(
    		  SendInvitationActivity.this, 
    		  list,                              
    		  R.layout.custom_invitation_view, 
    		  new String[] { 
    		  "seedname", "nickname","seedid","amount","date1","date2","profile_img","flag"}, 
    		  new int[] { R.id.seedname, R.id.nickname,R.id.seedid,R.id.amount,R.id.date1,R.id.date2,R.id.profile_img,R.id.flag});
      shareListView.setAdapter(adapter);
		}
	    shareListView.setXListViewListener(this);
	    // Created on the UI thread here, so the delayed runnables in onRefresh and onLoadMore run
	    // on the UI thread.
	    mHandler = new Handler();
    }
	
	/**
	 * Does the same navigation as the system back key, but takes a View so it can act as a click
	 * handler.
	 */
	public void onBackPressed(View view){
		Intent intent=new Intent(this,MainActivity.class);
		intent.putExtra("CURRENT_TAB","4");
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed(){
		Intent intent=new Intent(this,MainActivity.class);
		intent.putExtra("CURRENT_TAB","4");
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}  
		
	/**
	 * Ends both the header and the footer animations, whichever one was started.
	 */
	private void onLoad() {
		shareListView.stopRefresh();
        shareListView.stopLoadMore();
        shareListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The work starts after a fixed delay of 2000 ms.
		mHandler.postDelayed(new Runnable() {
	           @Override
	           public void run() {
	        	   // Resetting page means the next load-more reads offset 10 again, which matches
	        	   // a freshly synced first page.
	        	   page = 0;
	        	   SharedPreferences sharedPref = getSharedPreferences(
							"mypref", Context.MODE_PRIVATE);
					String username = sharedPref.getString("username", "");
					String password = sharedPref.getString("password", "");
					Networking nw = new Networking(SendInvitationActivity.this);
					if (nw.isNetworkOnline()) {
						try {
							SyncSendInvitationTask sync_zhifubao = new SyncSendInvitationTask(
									SendInvitationActivity.this,username,password,user_id,flag,shareListView,list,linearLayout1);
							Thread t = new Thread(sync_zhifubao);
							t.start();
						} catch (Exception e) {
							Log.e("SendInvitationActivity", e.toString());
						}
					} else {
					Toast.makeText(getApplicationContext(), "网络异常",Toast.LENGTH_SHORT).show();
					}
	        	// Called straight after the thread starts, so the refresh indicator stops without
	        	// waiting for the sync to finish.
	        	onLoad();
	        }
	      }, 2000);	
}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
	           @Override
	           public void run() {
	           // Example: from page 1, page becomes 2 and the offset becomes 20; if that query
	           // returns nothing, page drops back to 1 so the next pull tries offset 20 again.
	           page++;
	           Log.i("list size before:",""+list.size());
	           DatabaseImp db = new DatabaseImp(SendInvitationActivity.this);
	    	   db.open();
	    	   ArrayList<Invitations> invitation_list1 = 
	    			   db.get_invitation_with_id(user_id,page*num,num);
	           if(invitation_list1.size()==0){
	        	   page--;
	           }
				// Builds each row the same way onCreate does, but appends it to the shared list
				// instead of building a new adapter.
				for(int i=0;i<invitation_list1.size();i++){
					Userd sender=db.get_nickname_with_id(invitation_list1.get(i).getSender_id());
					if(sender==null)
					continue;
					if(db.get_seed_with_id(invitation_list1.get(i).getSeed_id())==null)
					continue;
					HashMap<String,String> temp=new HashMap<String,String>();
					String nickname=db.get_nickname_with_id(invitation_list1.get(i).getReceiver_account());
					String profile_img=sender.getProfile_img();
					temp.put("profile_img", profile_img);
					Bonus_Stage stage=db.get_stage_with_seedid(invitation_list1.get(i).getSeed_id());
					DecimalFormat df1 = new DecimalFormat("#0.00");
					temp.put("amount",df1.format(Arith.mul(stage.getAmount().doubleValue(),Arith.sub(1.0,Arith.div(stage.getPercentage(),100.0)))));
					temp.put("flag",flag);
					String seedname=db.get_seedname_with_id(invitation_list1.get(i).getSeed_id());
					if(nickname!=null&&!nickname.equals("")){//有后台存储的nickname
						temp.put("nickname", "我邀请"+nickname);}
					else{//没有nickname，只有账号
						if(!invitation_list1.get(i).getReceiver_account().equals("")){
							temp.put("nickname", "我邀请"+invitation_list1.get(i).getReceiver_account().substring(0,3));}
					}
					if(stage.getExpired().equals("true")){
						temp.put("date2","已过期");
					}
					else{
					Date a= new Date();    
					Date b=stage.getExpire_date(); 
					SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");    
					try{
					long diff = b.getTime() - a.getTime();
					long days = diff / (1000 * 60 * 60 * 24);
					long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
					long minutes=(diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
					if(days==0&&hours<1){
						temp.put("date2","红包还剩不到1小时");					}
					else{
						temp.put("date2","红包还剩"+days+"天"+hours+"小时"); 	
		    	
					}
					}catch(Exception e){}
					    
	}  
					temp.put("seedname", seedname); 
					temp.put("seedid", invitation_list1.get(i).getSeed_id()+"");
					if(flag.equals("0")||flag.equals("1")){
						if(invitation_list1.get(i).getReplied().equals("true")){
							temp.put("date1", new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(invitation_list1.get(i).getDate())+"  已购买");
							list.add(temp);}
						}
					if(flag.equals("0")||flag.equals("2")){
						if(invitation_list1.get(i).getReplied().equals("false")){
							temp.put("date1", new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(invitation_list1.get(i).getDate())+"  已接受");
							list.add(temp);}
						}
					}
				db.close();
				// Called only after every row of the page has been appended and the database has
				// been closed.
				shareListView.notifyDataSetChanged();
	        	onLoad();
	        }
	      }, 2000);		
	}
	
}
