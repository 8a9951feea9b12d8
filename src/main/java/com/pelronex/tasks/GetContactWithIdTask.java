/*
 * Fetches one contact by ID from the server on a worker thread, stores it in the local database
 * and shows its name, mobile number and address in the two given TextViews. run makes a blocking
 * request through RestClient and then reads the reply from RestClient's static feed field rather
 * than from a return value. Parsing stays on the calling thread, while the database write and view
 * updates are posted to the UI thread.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Contact;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 根据联系人ID从后端查找联系人信息
 * 并更新到数据库
 * */

public class GetContactWithIdTask implements Runnable{

	private Activity activity;												//当前Activity
	private String username;												//用户名
	private String password;												//用户密码
	private String contact_id;												//联系人ID
	/**
	 * Kept as a field so the UI-thread runnable can read the contact after run assigns it.
	 */
	private Contact contact = null;											//联系人类的引用变量
	private TextView name_and_phone;										//显示联系人的名字和电话的控件
	private TextView address;												//显示联系人的地址的控件
	
	/*
	 * 构造函数
	 * */
	public GetContactWithIdTask(Activity activity, String username, String password, String contact_id, TextView name_and_phone, TextView address) {
		
		this.activity = activity;
		this.password = password;
		this.username = username;
		this.contact_id = contact_id;
		this.name_and_phone = name_and_phone;
		this.address = address;
	}
	

	@Override
	public void run() {
		// Network failures are only logged; control goes on to the feed check, where a null feed
		// shows the error toast.
		try{			
			//建立与服务器的连接
			RestClient.connect_get_contact_by_id(URL_UTIL.serverUrl() + "get_contact_by_id", username, password, contact_id);			
		}catch(Exception ex){														//如果网络异常
			Log.i("doInBackground: ", ex.toString());										
		}
		
		final String result = RestClient.feed;									//临时变量保存json
			
		if(result != null){
			
			//显示客户端和服务器端交互的数据
			Log.i("PostExecute: ", result);		
					
			//定义状态码，默认为空
			String status = "";
			JSONObject json = null;
			
			//解析获得的json对象
			try {
				json = new JSONObject(result);
				// If parsing fails, status stays empty and the else branch below shows the
				// connection error toast.
				status = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			//如果返回的结果是成功的（１）
			if(status.equals("1")){
				
				/*
				 * 解析json，更新数据库
				 * */
				
				//取得联系人对象
				try {
					contact = Contact.convertFromJSONContact(json.getJSONObject("contact_model"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A missing or unparsable contact_model ends the task silently, with no toast and
				// no database change.
				if (contact == null) {
					return;
				}
			
				this.activity.runOnUiThread(new Runnable() {
					public void run() {
						
						//打开数据库写入数据
						DatabaseImp db = new DatabaseImp(activity);
						db.open();
						
						//将买家联系人信息插入到数据库
						db.create_contact(contact);
						
						db.close();
						
						//显示联系人的电话和地址在页面中
						name_and_phone.setText(contact.getName() + "   " + contact.getMobile());
						// City and address are joined with no separator, e.g. "Shanghai" and "Road
						// 1" give "ShanghaiRoad 1".
						address.setText(contact.getCity() + contact.getAddress());
						
				}});
				
				
		
				
			}else{		// Connection Error
				
				this.activity.runOnUiThread(new Runnable() {
			        public void run() {
			        		Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
			        }
			    });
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
