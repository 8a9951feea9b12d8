/*
 * Fetches one seed and its current bonus stage by ID from the server and saves them to the local
 * database. When a list is supplied, it also appends a summary row for display. run blocks on the
 * request, reads the reply from RestClient's static feed field, and parses and writes the database
 * on the calling thread; only toasts are posted to the UI thread. The supported flag in the reply
 * picks which seed table gets the record.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.util.Arith;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSeedByIdRecord implements Runnable{

	private Activity activity;												//当前Activity
	private String username;												//用户名
	private String password;												//用户密码
	private String seed_id;													//种子ID
	/**
	 * Null when built with the four-argument constructor, and then no summary row is added; each
	 * row holds name, id, amount and date.
	 */
	private ArrayList<HashMap<String, String>> list;						//记录种子名称数量和有效期的数组
	
	/*
	 * 构造函数，不带数组的构造函数
	 * */
	public GetSeedByIdRecord(Activity activity, String username, String password, String seed_id) {
		
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_id = seed_id;
	}
	
	/*
	 * 构造函数，带数组的构造函数
	 * */
	public GetSeedByIdRecord(Activity activity, String username, String password, String seed_id, ArrayList<HashMap<String, String>> list) {
		
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_id = seed_id;
		this.list = list;
	}
	
	@Override
	public void run() {
		try{			
			//建立与服务器的连接
			RestClient.connect_get_seed_by_id(URL_UTIL.serverUrl() + "get_seed_with_id", username, password, seed_id);			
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
				
				//种子json对象
				seed = Seed.convertFromJSONSeed(json.getJSONObject("seed"));
				
				//当前阶段种子json对象
				stage = Bonus_Stage.convertFromJSONStage(json.getJSONObject("bonus_stage"));
				
				// supported stays 0 if an earlier lookup in this block throws, for example on a
				// missing bonus_stage, so the seed is then filed as not supported.
				supported = json.getInt("supported");						//获取supported参数
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			// Status 1 with an unparsable seed matches neither branch and ends without a toast;
			// only status 0 shows the connection error.
			if(status.equals("1") && seed != null){			//说明查到种子信息		
				
				Log.e("Submit Code", "Result: " + status);
				
				seed.setSupported(supported);
				
				/*
				 * 解析json，更新数据库
				 * */
				
				DatabaseImp db = new DatabaseImp(activity);
				// The database stays open through the stage insert and list work and is closed
				// once at the end. A supported value other than 0 or 1 stores no seed but still
				// writes the stage.
				db.open();
				
                //设置数据库更新
				if(supported == 0){
					
					//未支持的种子更新至未支持表
					db.create_seed_not_supported(seed);
				}else if(supported == 1){
					
					//已支持的种子更新至支持表
					db.create_seed_supported(seed);
				}
				
				
				//判断当前阶段种子json对象是否为空
				if(stage!=null){
					
					//将当前阶段种子信息插入到数据库
				    db.create_stage(stage);
				} 
				
				if(list != null && stage != null){
					
					HashMap<String, String> map = new HashMap<String, String>();	
					
					map.put("name", seed.getName());
					map.put("id", Long.toString(seed.getId()));
					
					
					// Amount after the stage percentage is taken off: amount 200 and percentage 15
					// give 200 × (1 − 0.15) = 170.0, stored as the string "170.0".
					double mul = Arith.mul(stage.getAmount(),Arith.sub(1, Arith.div(stage.getPercentage(),100)));
					
					map.put("amount", mul + "");
					
					// expired is compared with the string "true"; any other value goes on to
					// compute the remaining time.
					if(stage.getExpired().equals("true")){
						
						map.put("date", "已过期");
					}else{
						
						Date now = new Date();
						Date expire_date = stage.getExpire_date();
						SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 	
						try {  
			                long l=expire_date.getTime()-now.getTime();  
			                // Remaining time is split into whole days and leftover hours. For
			                // example, 90,000,000 ms gives day 1 and hour 1, shown as 红包还剩1天1小时,
			                // while 30 minutes gives day 0 and hour 0 and the under-an-hour text.
			                long day=l/(24*60*60*1000);  
			                long hour=(l/(60*60*1000)-day*24);  
			                long min=(l/(60*1000)-day*24*60-hour*60); 

			                if(day == 0 && hour < 1){
			                
			                	map.put("date", "红包还剩不到一小时");
				            }else{
				               map.put("date", "红包还剩" + day + "天" + hour + "小时");
				          }
			               
			          } catch(Exception e){  		            	  
			          }   					
					}
					
					// If the date computation throws, the row is still added without a date key.
					list.add(map);
				}
				
				db.close();
				
			
			
			}else if(status.equals("0")){		
				
				this.activity.runOnUiThread(new Runnable() {
			        public void run() {
			        
			        		Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
			        }
			    });
			}
			
			try {
				// Holds the worker thread for one second after any reply, before run returns.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
							
		}else{
			
			this.activity.runOnUiThread(new Runnable() {
		        public void run() {
		        
		        		Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
		        }
		    });
		}	
	}
}
