/*
 * Fetches a seed and its bonus stage by ID, stores them locally, then opens SeedActivity for that
 * seed and closes the current screen. run blocks on the request and reads the reply from
 * RestClient's static feed field. It parses and writes the database on the calling thread, and
 * posts navigation and toasts to the UI thread. On failure it shows a toast and returns to
 * BuySeedMainActivity on its first tab, unless the current activity passes the class-name check.
 * seed_code and type are only passed through to the next screen.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.tabs.BuySeedMainActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSeedByIdTask implements Runnable{
	
	private Activity activity;												//当前Activity
	private String username;												//用户名
	private String password;												//用户密码
	private String seed_id;													//种子ID
	private String type;													//种子类型
	private String seed_code;												//种子码
	
	public GetSeedByIdTask(Activity activity, String username, String password, 
							String seed_id, String type, String seed_code) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_id = seed_id;
		this.type = type;
		this.seed_code = seed_code;
	}
	

	@Override
	public void run() {
		
		try{			
			//建立与服务器的连接
			RestClient.connect_get_seed_by_id(
					URL_UTIL.serverUrl() + "get_seed_with_id", username, 
					password, seed_id);			
		}catch(Exception ex){														//如果网络异常
			
			Log.i("doInBackground: ", ex.toString());										
		}
		
		String result = RestClient.feed;									//临时变量保存json
			
		if(result != null){
			
			//显示客户端和服务器端交互的数据
			Log.i("PostExecute: ", result);		
					
			//定义状态码，默认为空
			String status = "";
			
			Seed seed = null;
			
			Bonus_Stage stage = null;
			
			int supported = 0;
			
			JSONObject json = null;
			//解析获得的json对象
			try {
				json = new JSONObject(result);
				status = json.getString("status");
				
				JSONObject object = json.getJSONObject("seed");
				
				//种子json对象
				seed = Seed.convertFromJSONSeed(object);					

				stage = Bonus_Stage.convertFromJSONStage(json.getJSONObject("bonus_stage"));
				
				// supported remains 0 when an earlier lookup here throws, which files the seed as
				// not supported.
				supported = json.getInt("supported");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			//如果返回的结果是成功的（１）或者失败的（０）		
			if(status.equals("1") && seed != null){			//说明查到种子信息		
				
				// Reached only when status is 1 and the seed parsed; status 1 with a null seed
				// falls through to the last else with the connection error.
				Log.e("Submit Code", "Result: " + status);
				
				seed.setSupported(supported);
				
				/*
				 * 解析json，更新数据库
				 * */
				
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				
				// 1 goes to the supported table, 0 to the not-supported table, and any other value
				// stores no seed; the stage is written whenever it parsed.
				if(supported == 0){
					
					//未支持的种子插入到未支持表
					db.create_seed_not_supported(seed);
				}else if(supported == 1){
					
					//已支持的种子插入到支持表
					db.create_seed_supported(seed);
				}
				
				
				if(stage!=null){
					
				    db.create_stage(stage);
				}
				
				db.close();
			
				// The database is closed before this runnable is posted, so the writes have
				// finished before the next screen opens.
				this.activity.runOnUiThread(new Runnable() {
					public void run() {
						
						Intent intent = new Intent(activity, SeedActivity.class);

						intent.putExtra("SEED_ID",seed_id);
						
						// An empty seed_code adds no code extra; a null seed_code would throw here
						// on the UI thread.
						if(!seed_code.equals(""))
						{
							intent.putExtra("code",seed_code);
						}
						
						intent.putExtra("type",type);
						// ACTIVITY_FROM is fixed to MipcaActivityCapture, whichever screen started
						// this task.
						intent.putExtra("ACTIVITY_FROM", "MipcaActivityCapture");
						
						activity.startActivity(intent);
						
						activity.finish();
						
				}});
				
			}else if(status.equals("0")){		
				this.activity.runOnUiThread(new Runnable() {
			        public void run() {
			        		// Status 0 means the server rejected the scanned code, so the toast
			        		// asks for another one.
			        		Toast.makeText(activity, "这个二维码用不了，换一个试试？", Toast.LENGTH_SHORT).show();
			        		
			        		if(!activity.getClass().toString().equals("com.pelronex.tabs.BuySeedMainActivity")){
								Intent intent = new Intent(activity, BuySeedMainActivity.class);
								// CURRENT_TAB 0 opens the main screen on its first tab.
								intent.putExtra("CURRENT_TAB",0);
								activity.startActivity(intent);
								activity.finish();
							}
			        }
			    });
			}else{
				
				this.activity.runOnUiThread(new Runnable() {
			        public void run() {
			        		Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
			        		
			        		if(!activity.getClass().toString().equals("com.pelronex.tabs.BuySeedMainActivity")){
								Intent intent = new Intent(activity, BuySeedMainActivity.class);
								intent.putExtra("CURRENT_TAB",0);
								activity.startActivity(intent);
								activity.finish();
							}
			        }
			    });
			}
			
			try {
				// Holds the worker thread for one second after the reply is handled; the UI
				// runnables posted above are queued separately from this pause.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
							
		}else{
			
			this.activity.runOnUiThread(new Runnable() {
		        public void run() {
		        		// A missing reply gets the same connection-error toast and return to the
		        		// main screen as an unexpected status.
		        		Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
		        		
		        		if(!activity.getClass().toString().equals("com.pelronex.tabs.BuySeedMainActivity")){
							Intent intent = new Intent(activity, BuySeedMainActivity.class);
							intent.putExtra("CURRENT_TAB",0);
							activity.startActivity(intent);
							activity.finish();
						}
		        }
		    });
		}	
	}
}
