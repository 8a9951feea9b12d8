/*
 * Fetches one page of records exchanged with another user from the server on a background thread,
 * or the user's own notice records when other_user_id is "0", and fills the caller's list of
 * string maps that the adapter displays. run() posts the request, reads the response from the
 * static RestClient.feed and parses records_list into Record objects. It then hands control to the
 * UI thread, which turns each Record into a map, updates paging and visibility, and notifies the
 * adapter. The list, views and adapter belong to the caller and are changed only inside the
 * runOnUiThread blocks. On a null response or any status other than "1", the list is hidden and an
 * error text and toast are shown.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleRecordDetailAdapter;
import com.pelronex.models.Record;
import com.pelronex.util.DateUtil;
import com.pelronex.util.MyGifView;
import com.pelronex.util.URL_UTIL;
import com.pelronex.util.XListView;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to run on its own Thread; every view change is posted back through runOnUiThread.
 */
public class InvitationRecordWithUserTask implements Runnable {
	private Activity activity;
    private String username, password, user_id, other_user_id, record_id, nickname, before_id;
    private ArrayList<HashMap<String, String>> list;
    private XListView listView;
	private RelativeLayout relativeLayout;
    private MyGifView gif;
    private TextView textView;
	private SimpleRecordDetailAdapter adapter;
	private String top_record_id;
	/**
	 * Records parsed from the response in server order; filled on the worker thread and read by
	 * the UI runnable.
	 */
	private ArrayList<Record> record_list = new ArrayList<Record>();
	
	public InvitationRecordWithUserTask(Activity activity, String username, String password, String user_id, String other_user_id, String record_id, String nickname, String before_id, ArrayList<HashMap<String, String>> list, XListView listView, RelativeLayout relativeLayout, MyGifView gif, TextView textView, SimpleRecordDetailAdapter adapter){
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.user_id = user_id;
		this.other_user_id = other_user_id;
		this.record_id = record_id;
		this.nickname = nickname;
		this.before_id = before_id;
		this.list = list;
		this.listView = listView;
		this.relativeLayout = relativeLayout;
		this.gif = gif;
		this.textView = textView;
		this.adapter = adapter;
	}
	@Override
	public void run() {
		try{
			// The response is not returned here but left in RestClient.feed, which is read below,
			// so a thrown exception is only logged and the code still goes on to read feed.
			RestClient.connect_invitation_record_with_user_list(URL_UTIL.serverUrl()+"invitation_record_with_user_list", username, password, record_id, before_id, user_id, other_user_id);
		} catch(Exception ex){
			Log.i("doInBackground: ", ex.toString());
		}
	    
		String result = RestClient.feed;
		if(result!=null){
		    Log.i("PostExecute: ", result);
		    String code = "";
		    JSONObject json = null;
			try {
				json = new JSONObject(result);
				// If parsing fails, code stays empty and the error branch is taken; json may then
				// be null, but it is only used when code is "1".
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    
		    if(code.equals("1")){
            	Log.e("Submit Code", "Result: "+code);
            	
            	JSONArray record_j;
                try {
                	// A JSONException on any element ends the loop, but the records already added
                	// stay in record_list and are still shown.
                	record_j = json.getJSONArray("records_list");
                	if( record_j != null )
            		{
                		Log.e("Test Json", "record_j is not null");
                		int len = record_j.length();
                		for(int i=0;i<len;i++){
                			JSONObject object = new JSONObject(record_j.get(i).toString());
                			Log.e("Test Json", "Json String: "+record_j.get(i).toString());
                			record_list.add(Record.convertFromJSONRecord(object));
                		}
					}         			
                	
				} catch (JSONException e) {
					e.printStackTrace();
				}
            		
		    	activity.runOnUiThread(new Runnable() {
	                 public void run() {

                         // If it's the first request from the activity (in case the user pull to refresh)
			    		if(before_id.equals("0")){
			    			list.clear();
			    		}
			    		// The local database is opened on the UI thread for the seed lookups below
			    		// and closed after the loop.
			    		DatabaseImp db = new DatabaseImp(activity);
			    		db.open();
			    		for(int i=0;i<record_list.size();i++){
		    				HashMap<String, String> recordMap = new HashMap<String, String>();
		    				// A non-zero other_user_id means a conversation with one user: the
		    				// text depends on whether the signed-in username is the receiver or
		    				// the sender, and a record matching neither gets no description.
		    				if(!other_user_id.equals("0")){
		    					if(record_list.get(i).getReceiver_account().equals(username)){
		    						recordMap.put("description", "邀请你购买这件商品，快来看看吧！");
		    					}else if(record_list.get(i).getSender_account().equals(username)){
		    						recordMap.put("description", "谢谢你的邀请，我已接受啦！");
		    					}
		    					recordMap.put("withdraw_desc", "");
		    				}else{
			    				// Otherwise the record is a system notice whose title and detail
			    				// text are chosen by type and, for the withdraw types, by status:
			    				// Withdraw and Pay_Deposit share the withdraw texts, while
			    				// WithdrawAccount uses the bank-card texts. Combinations not
			    				// listed leave both keys unset.
			    				if(record_list.get(i).getType().equals("Seed_bonus")){
			    					recordMap.put("description", "红包金额变动提醒");
			    					recordMap.put("withdraw_desc", "");
			    				}else if(record_list.get(i).getType().equals("Withdraw_request")){
									if(record_list.get(i).getStatus().equals("Withdraw") || record_list.get(i).getStatus().equals("Pay_Deposit")){
										recordMap.put("description", "提现通知");
										recordMap.put("withdraw_desc", "提现申请已提交！请等待银行处理。");
									}else if(record_list.get(i).getStatus().equals("WithdrawAccount")){
										recordMap.put("description", "绑卡申请");
										recordMap.put("withdraw_desc", "添加银行卡申请已提交！");
									}
								}else if(record_list.get(i).getType().equals("Withdraw_reject")){
									if(record_list.get(i).getStatus().equals("Withdraw") || record_list.get(i).getStatus().equals("Pay_Deposit")){
										recordMap.put("description", "提现通知");
										recordMap.put("withdraw_desc", "提现申请被拒绝，请点击查看详情。");
									}else if(record_list.get(i).getStatus().equals("WithdrawAccount")){
										recordMap.put("description", "绑卡失败");
										recordMap.put("withdraw_desc", "银行卡绑定失败！");
									}
								}else if(record_list.get(i).getType().equals("Seed_expire")){
									recordMap.put("description", "商品即将下架提醒");
									recordMap.put("withdraw_desc", "");
								}else if(record_list.get(i).getType().equals("Withdraw_approve")){
									if(record_list.get(i).getStatus().equals("Withdraw") || record_list.get(i).getStatus().equals("Pay_Deposit")){
										recordMap.put("description", "提现通知");
										recordMap.put("withdraw_desc", "银行已开始处理您的提现，到账后将通过短信提示！");
									}else if(record_list.get(i).getStatus().equals("WithdrawAccount")){
										recordMap.put("description", "绑卡成功");
										recordMap.put("withdraw_desc", "银行卡绑定成功，可以开始使用了！");
									}
								}
			    			}
		    				
		    				// Only these three types get a seed_name entry; maps for other types
		    				// have no such key.
		    				if(record_list.get(i).getType().equals("Seed_bonus") || record_list.get(i).getType().equals("Seed_expire") || record_list.get(i).getType().equals("Send_invitation")){
			    				if(record_list.get(i).getSeed_id() != 0){
									// Try to instantiate the seed object if it doesn't exist in the local db
									if(db.get_seed_with_id(record_list.get(i).getSeed_id())==null){
										GetSeedByIdRecord task;
										try {
											task = new GetSeedByIdRecord(activity, username, password, record_list.get(i).getSeed_id()+"");
											Thread t = new Thread(task);
											t.start();
										} catch (Exception e1) {
											Log.e("RecordActivity", e1.toString());
										}
				    				}
									recordMap.put("seed_name", db.get_seedname_with_id(record_list.get(i).getSeed_id()));
	    						} else{
	    							recordMap.put("seed_name", "");
	    						}
			    			}
	    					
			    			recordMap.put("status", record_list.get(i).getStatus());
			    			recordMap.put("amount", record_list.get(i).getAmount()+"");
			    			recordMap.put("record_type", record_list.get(i).getType());
			    			recordMap.put("record_status", record_list.get(i).getStatus());
			    			// seed_id is an object: it is unboxed for the comparison with 0 above
			    			// and turned into text here.
			    			recordMap.put("seed_id", record_list.get(i).getSeed_id().toString());
			    			recordMap.put("date", DateUtil.checkDate(record_list.get(i).getDate()));
			    			// A date header is shown only when the formatted date differs from the
			    			// last map already in the list, including maps from earlier pages; for
			    			// example, two records that format to the same day give "true" and
			    			// then "false".
			    			if(list.size()>0){
			    				HashMap<String, String> hashMap = list.get(list.size()-1);
				    			if(DateUtil.checkDate(record_list.get(i).getDate()).equals(hashMap.get("date"))){
				    				recordMap.put("is_show_date", "false");
				    			}else{
				    				recordMap.put("is_show_date", "true");
				    			}
			    			}else{
			    				recordMap.put("is_show_date", "true");
			    			}
			    			recordMap.put("record_id", record_list.get(i).getId().toString());
			    			recordMap.put("nickname", nickname);
			    			recordMap.put("top_record_id", record_id);
			    			recordMap.put("user_id", user_id);
			    			recordMap.put("other_user_id", other_user_id);
			    			list.add(recordMap);
			    		}
			    		// If there are less than 10 records in the list, disable pull up to load more
		            	if(list.size() < 10){
		            		listView.setPullLoadEnable(false);
		            	}else{
		            		listView.setPullLoadEnable(true);
		            	}
		            	db.close();
		            	// The adapter is notified first, then the loading gif is paused, the
		            	// loading layout is hidden and the list is shown.
		            	adapter.notifyDataSetChanged();
		            	gif.setPaused(true);
	                	listView.setVisibility(View.VISIBLE);
	                	relativeLayout.setVisibility(View.GONE);
	                 }
	            });
		   }else{
			   // Reached when the status is not "1", including when the response could not be
			   // parsed.
			   activity.runOnUiThread(new Runnable() {
	                 public void run() {
	                	gif.setPaused(true);
	                	listView.setVisibility(View.GONE);
		            	relativeLayout.setVisibility(View.GONE);
			            textView.setVisibility(View.VISIBLE);
	                    Toast.makeText(activity, "您的网络好像不给力，请稍后再试", Toast.LENGTH_SHORT).show();
	                 }
	            });
		   }
		}else{
			// Reached when RestClient.feed is null after the request.
			activity.runOnUiThread(new Runnable() {
                public void run() {
                	gif.setPaused(true);
                	listView.setVisibility(View.GONE);
        			relativeLayout.setVisibility(View.GONE);
        			textView.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, "您的网络好像不给力，请稍后再试", Toast.LENGTH_SHORT).show();
                 }
            });
		}
	}
}
