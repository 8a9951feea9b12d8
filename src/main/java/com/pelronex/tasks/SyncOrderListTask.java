/*
 * Fetches the user's order data from the sync_order_list endpoint on whatever thread runs this
 * task, then parses the item, order-detail and logistics JSON arrays into the three instance
 * lists. Once parsing is done, it posts work to the UI thread. That work rewrites the local order
 * data and builds one display row per item for the XListView. Each row is a string map whose keys
 * match the adapter's key array, and consecutive unpaid items of the same order are folded into
 * the last of their rows. A missing response, or a status other than "1", produces only a toast.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleOrderAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Item;
import com.pelronex.models.Item_Logistics;
import com.pelronex.models.OrderD;
import com.pelronex.models.Seed;
import com.pelronex.util.Arith;
import com.pelronex.util.MyGifView;
import com.pelronex.util.URL_UTIL;
import com.pelronex.util.XListView;
import com.pelronex.webclient.RestClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncOrderListTask implements Runnable{
	
	/**
	 * Filled by run while parsing the response. They are then read by the UI-thread block, which
	 * is posted only after all parsing has finished.
	 */
	private ArrayList<Item> item_list = new ArrayList<Item>();
	private ArrayList<Item_Logistics> item_logistics_list = new ArrayList<Item_Logistics>();
	private ArrayList<OrderD> order_list = new ArrayList<OrderD>();
	private String username;
	private String password;
	private String type;
	/**
	 * Copied unchanged into every row under the "tab" key.
	 */
	private String tab;
	private XListView listView;
	private Activity activity;
	private RelativeLayout relativeLayout1;
	private MyGifView gif;
	private LinearLayout linearLayout1;
	/**
	 * Caller-supplied row list that backs the adapter. It is cleared and refilled only inside the
	 * UI-thread block, and each map uses the keys listed in the adapter's key array.
	 */
	private List<HashMap<String, String>> list;
	
	public SyncOrderListTask(Activity activity,String username,String password,String type,XListView listView,RelativeLayout relativeLayout1,MyGifView gif,LinearLayout linearLayout1,List<HashMap<String, String>> list, String tab){
		this.activity=activity;
		this.username=username;
		this.password=password;
		this.type=type;
		this.listView=listView;
		this.relativeLayout1=relativeLayout1;
		this.gif=gif;
		this.linearLayout1=linearLayout1;
		this.list=list;
		this.tab=tab;
	}
	
	@Override
	public void run() {
		try {
			String url=URL_UTIL.serverUrl()+"sync_order_list"; 
            // The response is not returned here. run reads it afterwards from the static
            // RestClient.feed, so an exception from this call is only logged and processing
            // continues with whatever feed holds.
            RestClient.connect_sync_order_list(url,username,password,type);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
        }
		String result=RestClient.feed;
		if(result != null){
			Log.i("PostExecute: ", result);
			JSONObject json;
			// Stays empty when the body is not JSON or has no status. That sends control to the
			// toast branch, so the null json is never used.
			String code = "";
			try {
				json = new JSONObject(result);
        		code = json.getString("status");
			} catch (JSONException e) {
				json=null;
			    e.printStackTrace();
			}
			if(code.equals("1")){
				JSONArray items_j = null;
				JSONArray logistics_j = null;
				JSONArray orders_j = null;
				Log.e("Submit Code", "Result: "+code);
				try {
					// getJSONArray throws on a missing key, so one absent array stops the
					// remaining parsing. Entries already parsed into the lists are still saved and
					// shown.
					items_j = json.getJSONArray("item_list");
					logistics_j = json.getJSONArray("logistics_list");
					orders_j = json.getJSONArray("orderD_list");
					
					if (items_j!=null) {
						  Log.e("Test Json", "items_j is not null");
		                  int len = items_j.length();
		                  for (int i = 0; i < len; i++) {
		                       JSONObject object = new JSONObject(items_j.get(i).toString());
		                       Log.e("Test Json", "Json String: "+items_j.get(i).toString());
		                       item_list.add(Item.convertFromJSONOItem(object));
		                  }
		            }
					if (orders_j!=null) {
						  Log.e("Test Json", "orders_j is not null");
		                  int len = orders_j.length();
		                  for (int i = 0; i < len; i++) {
		                       JSONObject object = new JSONObject(orders_j.get(i).toString());
		                       Log.e("Test Json", "Json String: "+orders_j.get(i).toString());
		                       order_list.add(OrderD.convertFromJSONOrderD(object));
		                  }
		            }
					if (logistics_j!=null) {
						  Log.e("Test Json", "logistics_j is not null");
		                  int len = logistics_j.length();
		                  for (int i = 0; i < len; i++) {
		                       JSONObject object = new JSONObject(logistics_j.get(i).toString());
		                       Log.e("Test Json", "Json String: "+logistics_j.get(i).toString());
		                       item_logistics_list.add(Item_Logistics.convertFromJSONOItemLogistics(object));
		                  }
		            }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both the database writes and the row building happen here on the UI thread. list
				// is changed only on this thread, so the adapter never sees a half-built list.
				activity.runOnUiThread(new Runnable() {       
		            public void run() {  
		            	list.clear();
		            	DatabaseImp db=new DatabaseImp(activity);
		        		db.open();
		        		// Stored order data is cleared before the three new lists are saved. The
		        		// seed, stage and order lookups below therefore read data from this
		        		// response.
		        		db.clear_order();
		        		db.save_item_list(item_list);
		        		db.save_order_list(order_list);
		        		db.save_item_logistics(item_logistics_list);
		            	// An item produces no row if its seed is not stored, or if its stage has a
		            	// null id.
		            	for(Item item:item_list){
		            		Seed seed=db.get_seed_with_id(item.getSeed_id());
		            		if(seed==null){
		            			continue;
		            		}
		            		Bonus_Stage stage=db.get_stage_with_seedid(item.getSeed_id());
		            		if(stage.getId()==null){
		            			continue;
		            		}
		            	    HashMap<String, String> hashMap = new HashMap<String, String>();
		            	    hashMap.put("item_id", item.getId()+"");
		            	    hashMap.put("order_id", item.getOrder_id()+"");
		                    hashMap.put("seed_id", item.getSeed_id().toString());
		                    hashMap.put("seed_name", seed.getName());
		                    hashMap.put("seed_price", seed.getPrice()+"");
		                    hashMap.put("item_num", item.getNumber()+"");
		                    hashMap.put("num", "数量x"+item.getNumber());
		                    hashMap.put("item_status", item.getStatus());
		                    // money covers only this item (price × quantity). total_money below
		                    // may grow by merging with the previous row.
		                    hashMap.put("money", Arith.mul(seed.getPrice(),item.getNumber().intValue())+"");
		                    double total_money = Arith.mul(seed.getPrice(),item.getNumber().intValue());
		                    int total_num=item.getNumber();
		                    // an unpaid item of the same order as the previous entry is merged into it and the previous entry is hidden
		                    if(list.size()>0&&item.getStatus().equals("To_be_paid")&&list.get(list.size()-1).get("order_id").equals(item.getOrder_id()+"")){
		                    	list.get(list.size()-1).put("isHidden","true");
		                    	// The previous row stores total_money as ¥ followed by a number,
		                    	// so substring(1) drops the sign before parsing. Example: a
		                    	// previous row with ¥12.5 and total_num 2, plus a current item
		                    	// priced 5 with quantity 1, gives 17.5 and 3. The previous row
		                    	// already holds its own merged sum, so a run of unpaid items in
		                    	// one order keeps adding up into the last row.
		                    	total_money+=Double.parseDouble(list.get(list.size()-1).get("total_money").substring(1));
		                    	total_num+=Integer.parseInt(list.get(list.size()-1).get("total_num"));
		                    }
		                    DecimalFormat df1 = new DecimalFormat("#0.00");
		                    // For a zero-priced seed, total_money becomes the stored order's
		                    // order_amount, replacing any sum merged above.
		                    if(seed.getPrice()==0.0){
		                    	OrderD order = db.get_order_with_id(item.getOrder_id());
		                    	total_money = order.getOrder_amount();
		                    }
		                    // Stored unformatted because the next merge parses it back. desc uses
		                    // the two-decimal form, so 17.5 is shown as 17.50.
		                    hashMap.put("total_money", "¥"+total_money);
		                    hashMap.put("total_num", total_num+"");
		                    String desc="共"+total_num+"件，实付¥"+df1.format(total_money);
		                    hashMap.put("desc", desc);
		                    hashMap.put("isHidden","false");
		                    
		                    String status="";
		                    // A status string not listed here leaves the label empty.
		                    switch (item.getStatus()) {
							case "To_be_paid":
								status="待支付";
								break;
							case "To_be_prcessed":
								status="待发货";
								break;
							case "Removed":
								status="已取消";
								break;
							case "Processed":
								status="已完成";
								break;
							default:
								break;
							}
		                    hashMap.put("status", status);
		                    hashMap.put("tab", tab);
		                    
		                    if(stage.getExpired().equals("true")){
		                    	hashMap.put("date", "已过期");
		                    }else{
		                    	Date date=new Date();
			            	    Date d=stage.getExpire_date();
			                	try{
					        	     // Example: 90,000,000 ms remaining gives days 1 and hours 1
					        	     // (86,400,000 + 3,600,000). An expiry that passed less than a
					        	     // day ago gives days 0 and negative hours, so it also gets
					        	     // the under-one-hour label. If getExpire_date returns null,
					        	     // the exception is swallowed and the row has no date key.
					        	     long diff = d.getTime() - date.getTime();
					        	     long days = diff / (1000 * 60 * 60 * 24);                               
					        	     long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
					        	     if(days==0 && hours<1){
					        	    	 hashMap.put("date", "红包还剩不到1小时");
					        	     }else{
					        	    	 hashMap.put("date", "红包还剩"+days+"天"+hours+"小时");
					        	     }
			                	}catch(Exception e){
			                		
			                	}
		                    }
		                    
		                    // A zero-priced seed shows a percentage, built through Arith as
		                    // amount_rate/100 × (1 − percentage/100) × 100: for example, rate 20
		                    // and percentage 25 give 15. A paid seed shows the stage amount × (1 −
		                    // percentage/100) as ¥ with two decimals, so amount 10 and percentage
		                    // 20 give ¥8.00.
		                    if (seed.getPrice()==0) {
		                    	String amount = Arith.mul(Arith.mul(Arith.div(db.get_stage_with_seedid(seed.getId()).getAmount_rate(),100), Arith.sub(1, Arith.div(stage.getPercentage(),100))),100)+ "%";
								hashMap.put("amount",amount);
							}else {
								double a = Arith.mul(stage.getAmount(),Arith.sub(1, Arith.div(stage.getPercentage(),100)));
								hashMap.put("amount","¥"+ df1.format(a));
							}
		                    	
		                    list.add(hashMap);
		            	}
		            	db.close();
		            	// With no rows, the loading gif is paused and linearLayout1 replaces the
		            	// list and the loading layout.
		            	if(list.size()==0){
		            		gif.setPaused(true);
		    				linearLayout1.setVisibility(View.VISIBLE);
		    			    relativeLayout1.setVisibility(View.GONE);
		    			    listView.setVisibility(View.GONE);
		            	}else{
		            		gif.setPaused(true);
			            	relativeLayout1.setVisibility(View.GONE);
			            	listView.setVisibility(View.VISIBLE);
			                linearLayout1.setVisibility(View.GONE);
			            	// The key array and the view-id array are matched by index. A new row
			            	// key needs its view id at the same position to be displayed.
			            	SimpleOrderAdapter adapter = new SimpleOrderAdapter(activity, list,
			            			R.layout.custom_order_view,
			            			new String[] {"item_id", "order_id", "seed_id", "seed_name","seed_price","item_num","num", "item_status","money","total_money","total_num","desc","isHidden","status","date","amount","tab" },
			            			new int[] { R.id.item_id, R.id.order_id, R.id.seed_id, R.id.seed_name,R.id.seed_price,R.id.item_num,R.id.num,R.id.item_status,R.id.money,R.id.total_money,R.id.total_num,R.id.desc,R.id.isHidden,R.id.status,R.id.date,R.id.amount,R.id.tab }
			            			);
			                listView.setAdapter(adapter);
		            	}
		            }                                                                                                                   
		        });
		   	}else{		
		   		// Reached when a body was received but the status was not "1", including the empty
		   		// status left by a parse failure.
		   		activity.runOnUiThread(new Runnable() {       
		            public void run() {   
		            	Toast.makeText(activity, "连接异常",Toast.LENGTH_SHORT).show();
		            }                                                                                                                   
		        });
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
