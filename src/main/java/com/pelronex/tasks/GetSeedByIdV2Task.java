/*
 * Requests one seed by ID from the server using the user's credentials, parses the JSON reply, and
 * stores the seed and its bonus stage in the local database. As in the other tasks, the reply is
 * read from the static RestClient.feed after the call. Parsed values are kept in fields so that
 * the Runnable posted to the UI thread can read them. Nothing is displayed.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;

import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据种子ID从后端查找新种子信息并插入到数据库当中
 * 只做服务器 到 数据库的种子数据插入操作
 */

public class GetSeedByIdV2Task implements Runnable{

	private Activity activity;												//当前Activity
	private String username;												//用户名
	private String password;												//用户密码
	private String seed_id;													//种子ID
	private Seed seed = null;												//种子类的引用变量
	private Bonus_Stage stage = null;										//Bonus_Stage类型的引用变量
	/**
	 * Server flag that picks the seed table: 0 or 1, with any other value storing no seed.
	 */
	private int supported = 0;
	
	/**
	 * 构造函数
	 * @param activity 当前Activity的实例
	 * @param username 用户名
	 * @param password 用户密码																		
	 * @param seed_id 种子ID
	 */
	public GetSeedByIdV2Task(Activity activity, String username, String password, String seed_id) {
		
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_id = seed_id;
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
			
			JSONObject json = null;
			//解析获得的json对象
			try {
				// If parsing throws, fields keep the values set before the failure; if getString
				// fails, status stays empty and nothing is written.
				json = new JSONObject(result);
				status = json.getString("status");
				JSONObject object = json.getJSONObject("seed");
				
				seed = Seed.convertFromJSONSeed(object);
				
				stage = Bonus_Stage.convertFromJSONStage(json.getJSONObject("bonus_stage"));
				
				supported = json.getInt("supported");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			//如果返回的结果是成功的（１）
			if(status.equals("1")){			
							
				/*
				 * 解析json，更新数据库
				 * */
				
				this.activity.runOnUiThread(new Runnable() {
					public void run() {
						
						//打开数据库写入数据
						DatabaseImp db = new DatabaseImp(activity);
						// Example: supported 1 writes through create_seed_supported, and 0 through
						// create_seed_not_supported. With a value such as 2, no seed is written,
						// but a non-null stage still is.
						db.open();
						
						//添加种子信息到相应的种子数据库
						if(supported == 0)
							db.create_seed_not_supported(seed);
						else if(supported == 1)
							db.create_seed_supported(seed);
						
						//添加种子当前阶段信息到数据库
						if(stage != null)
						     db.create_stage(stage);
						
						// Closed in the same Runnable that opened it, after both inserts.
						db.close();
						
				}});
				
			}
			
		}
	}
}
