/*
 * Queries a parcel-tracking web service with a carrier code and tracking number, turns the reply
 * into a status message and a list of time/context rows, and shows them in the node list view. run
 * blocks on the request and reads the reply from RestClient's static feed field. The JSON work
 * runs on the calling thread, and all view changes are posted to the UI thread. In every outcome
 * it pauses the gif, hides relativeLayout1, and shows linearLayout1 and the list. When there is no
 * reply, no data array or a parse error, one placeholder row reading 暂无物流信息 is shown instead.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelronex.layout.MyAdapter;
import com.pelronex.util.CustomNodeListView;
import com.pelronex.util.MyGifView;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLogisticsTask implements Runnable{

	private Activity activity;
	private String logistics;
	private String order_no;
	private CustomNodeListView listView;
	private TextView textView2;
	private RelativeLayout relativeLayout1;
	private MyGifView gif;
	private LinearLayout linearLayout1;
	/**
	 * Rows for MyAdapter; each map holds the keys "time" and "context".
	 */
	private List<HashMap<String, String> > list = new ArrayList<HashMap<String, String>>();
	
	private String message;
	
	public GetLogisticsTask(Activity activity, String logistics, String order_no, CustomNodeListView listView, TextView textView2, RelativeLayout relativeLayout1, MyGifView gif, LinearLayout linearLayout1) {
		this.activity = activity;
		this.logistics = logistics;
		this.order_no = order_no;
		this.listView = listView;
		this.textView2 = textView2;
		this.relativeLayout1 = relativeLayout1;
		this.gif = gif;
		this.linearLayout1 = linearLayout1;
	}
	@Override
	public void run() {
		
		try {
			// Math.random() is appended as the temp parameter, so each request URL differs.
			RestClient.connect_get_logistics("http://m.kuaidi100.com/query?type=" + logistics + "&postid=" +order_no + "&id=1&valicode=&temp=" + Math.random());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String result = RestClient.feed;
		
		if(result != null){
			
			String state = "";
			
			JSONObject json = null;
			
			try {
				json = new JSONObject(result);
				
				// These lookups discard their values but throw if a key is missing, which skips
				// reading state and leaves it empty.
				json.getString("com");																	//物流公司编号					
				json.getString("nu");																	//订单号
				json.getString("status");
				state = json.getString("state");																	//快递单当前状态 ：0-运输中，1-已揽件，2-疑难，3-已签收，4-退签，5-同城派送中，6-退回
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			// State codes outside 0 to 6, including the empty default, leave message unset, so it
			// stays null unless the placeholder path below assigns it.
			if(state.equals("0")){
			    	
		    	message = "运输中";
		    	
			}else if(state.equals("1")){
				
				message = "快递公司已揽件";
				
			}else if(state.equals("2")){
				
				message = "货物寄送过程出了问题";
				
			}else if(state.equals("3")){
				
				message = "收件人已签收";
				
			}else if(state.equals("4")){
				
				message = "退签且发件人已经签收";
				
			}else if(state.equals("5")){
				
				message = "正在进行同城派件";
				
			}else if(state.equals("6")){
				
				message = "货物正处于退回发件人的途中";
				
			}
			
			try {
				// A null json means the reply did not parse, and that takes the placeholder
				// branch; a missing data key throws instead and lands in the catch with the same
				// placeholder.
				JSONArray data_j = json != null ? json.getJSONArray("data") : null;
				
				if(data_j != null)
				{
					Log.e("Test Json", "data_j is not null");
					

					int len = data_j.length();
					
					for(int i = 0; i < len; i ++)
					{
						// Each element is re-parsed from its string form. An element lacking time
						// or context throws, which keeps the rows added so far and appends the
						// placeholder after them.
						JSONObject object = new JSONObject(data_j.get(i).toString());
						
						Log.e("Test Json", "Json String: " + data_j.get(i).toString());
						
						String time = object.getString("time");
						String context = object.getString("context");
						
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("time", time);
						data.put("context", context);
						
						list.add(data);
					}
				}
				else
				{
					
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("time", "");
					data.put("context", "暂无物流信息");
					
					message = "暂无物流信息";
					
					list.add(data);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("time", "");
				data.put("context", "暂无物流信息");
				
				message = "暂无物流信息";
				
				list.add(data);
			}
			
			// message and list are fully built on this thread before this runnable reads them on
			// the UI thread.
			this.activity.runOnUiThread(new Runnable() {			 
		        public void run() {
		        	
		        	gif.setPaused(true);
		        	relativeLayout1.setVisibility(View.GONE);
		        	linearLayout1.setVisibility(View.VISIBLE);
	                listView.setVisibility(View.VISIBLE);
	                textView2.setText(message);
	                
	                MyAdapter adapter = new MyAdapter(list, activity);
		    		listView.setAdapter(adapter);
		    		
		        }});
			
			
		}else{
			
			this.activity.runOnUiThread(new Runnable() {
		        public void run() {
		        	
		        	// With no reply at all, the placeholder row is built on the UI thread itself.
		        	// The same view switch then runs, followed by a network-error toast.
		        	HashMap<String, String> data = new HashMap<String, String>();
					data.put("time", "");
					data.put("context", "暂无物流信息");
					
					message = "暂无物流信息";
					
					list.add(data);
					
		        	gif.setPaused(true);
		        	relativeLayout1.setVisibility(View.GONE);
		        	linearLayout1.setVisibility(View.VISIBLE);
	                listView.setVisibility(View.VISIBLE);
	                textView2.setText(message);
	                
	                MyAdapter adapter = new MyAdapter(list, activity);
		    		listView.setAdapter(adapter);
		    		
		    		Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
					
		        }
		    });
			
		}
	}

}
