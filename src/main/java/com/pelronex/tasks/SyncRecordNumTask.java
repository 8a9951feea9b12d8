/*
 * Fetches message records from the sync_record_list endpoint and passes them to the database when
 * every step succeeded. It then updates the button label on the UI thread with the stored unread
 * count.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Record;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class SyncRecordNumTask implements Runnable{
	
	/**
	 * Filled from the records array, then handed to sync_records.
	 */
	private ArrayList<Record> records = new ArrayList<Record>();
	private Activity activity;
	private String username;
	private String password;
    private String user_id;
    private Button bt_check_record;
	
	public SyncRecordNumTask(Activity activity,String username,String password,Button bt_check_record){
		this.activity=activity;
		this.username=username;
		this.password=password;
		this.bt_check_record=bt_check_record;
	}
	
	/**
	 * Scans the whole list with no early exit and returns true when any record's id matches r's
	 * under ==. An empty list gives false.
	 */
	public static boolean containRecord(ArrayList<Record> records,Record r){
		boolean exist = false;
		for(Record record:records){
			if(record.getId()==r.getId()){
				exist = true;
			}
		}
		return exist;
	}
	
	@Override
	public void run() {
		// Set by a failed connect, status parse or array parse. It blocks only the database sync,
		// not the button refresh.
		boolean exception=false;
		try {
			String url=URL_UTIL.serverUrl()+"sync_record_list"; 
            RestClient.connect_sync_record_list(url,username,password);
		} catch (Exception e) {
			exception=true;
			Log.i("doInBackground: ", e.toString());
        }
		String result=RestClient.feed;
		if(result != null){
			Log.i("PostExecute: ", result);
			JSONObject json;
			String code = "";
			try {
				json = new JSONObject(result);
        		code = json.getString("status");
			} catch (JSONException e) {
				json=null;
			    e.printStackTrace();
			    exception=true;
			}
			if(code.equals("1")){
				JSONArray records_j = null;
				Log.e("Submit Code", "Result: "+code);
				try {
					records_j = json.getJSONArray("records");
					if (records_j!=null) {
						  Log.e("Test Json", "seeds_j is not null");
		                  int len = records_j.length();
		                  for (int i = 0; i < len; i++) {
		                       JSONObject object = new JSONObject(records_j.get(i).toString());
		                       Log.e("Test Json", "Json String: "+records_j.get(i).toString());
		                       records.add(Record.convertFromJSONRecord(object));
		                  }
		            }
					
				} catch (JSONException e) {
					e.printStackTrace();
					exception=true;
				}
				DatabaseImp db=new DatabaseImp(activity);
    			db.open();
    			// After any failure the stored records are left as they were.
    			if(!exception){
    				db.sync_records(records);
				}
        		db.close();
				
				// The unread count is read from the database even after a failed sync, so the
				// label reflects whatever records are stored.
				activity.runOnUiThread(new Runnable() {       
		            public void run() { 
		            	DatabaseImp db=new DatabaseImp(activity);
		            	db.open();
		            	int num_unread=db.get_record_unread_num();
		            	// For example, with 3 unread records the label gets "(3)" appended; with 0
		            	// the plain label is shown.
		            	if(num_unread==0){
		            		bt_check_record.setText("查看消息");
		            	}else{
		            		bt_check_record.setText("查看消息"+"("+num_unread+")");
		            	}
		            	db.close();
		            }                                                                                                                   
		        });
		   	}else if(code.equals("0")){		
		   		// Status "0" shows this toast. Any other non-"1" status, including the empty one
		   		// left by a parse failure, shows nothing and skips the label refresh.
		   		activity.runOnUiThread(new Runnable() {       
		            public void run() {   
		            	Toast.makeText(activity, "同步失败",Toast.LENGTH_SHORT).show();
		            }                                                                                                                   
		        });                    			
		   	}
			
		   	
		   	// Holds the calling thread for one second after any received response, once the UI
		   	// work has been posted.
		   	try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{
			// RestClient.feed held no response.
			activity.runOnUiThread(new Runnable() {       
		            public void run() {   
			   			Toast.makeText(activity, "连接异常",Toast.LENGTH_SHORT).show();
		            }                                                                                                                   
		     });
		}
	}

}
