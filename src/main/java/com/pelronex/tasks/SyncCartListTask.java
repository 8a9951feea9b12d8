/*
 * Loads the user's cart from the server and turns it into the cart screen. run makes the network
 * call itself, parses the returned cart entries, then does all view work through runOnUiThread.
 * That UI step joins each entry with its local seed and bonus-stage records into row maps, saves
 * the item count, and updates the badge. It then wires the select-all box, the checkout/delete
 * button and the edit toggle. Those handlers share the row list, the isEdit and flag fields, and
 * CartAdatpter's static selection map, which is keyed by row position and so must stay in step
 * with the order of list.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.CartAdatpter;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Cart;
import com.pelronex.models.Seed;
import com.pelronex.tabs.MakeSureOrderDActivity;
import com.pelronex.util.Arith;
import com.pelronex.util.MyGifView;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步购物车列表
 */
public class SyncCartListTask implements Runnable{
	
	private Activity activity;
	/**
	 * Filled on the worker thread and read later on the UI thread; it is never cleared, so a
	 * second run on the same instance appends the same entries again.
	 */
	private List<Cart> cart_list = new ArrayList<Cart>();
	private String username;
	private String password;
	/**
	 * Value the select-all box writes into every row on its next click. It starts true, so the
	 * first click selects all rows; handler message 11 then sets it to the opposite of the
	 * adapter's reported all-selected state.
	 */
	private boolean flag = true;
	private ListView listView;
	/**
	 * Row maps shared with the adapter and RemoveFromCartTask; this task only appends to it and
	 * never clears it.
	 */
	private List<HashMap<String, String>> list; 
	private RelativeLayout relativeLayout1;
	private LinearLayout linearLayout1;
	private MyGifView gif;
	private View line;
	private RelativeLayout relativeLayout2;
	private CheckBox checkBox;
	private TextView total_money;
	private TextView total;
	private TextView edit;
	private TextView textView1;
	/**
	 * Mutable: the edit button flips it, and it decides whether the bottom button checks out or
	 * deletes.
	 */
	private boolean isEdit; 
	private RelativeLayout progressBar;
	
	/**
	 * Holds the constructor's code argument under another name, so it stays apart from the local
	 * status code in run. Like the other strings from here to cart_activity_from, it is only
	 * forwarded as an extra to the order-confirmation screen.
	 */
	private String code1;
	private String tab;
	private String seed_id;
	private String activity_from;
	private String type;
	private String flag1;
	private String favorite_activity_from;
	private String record_nickname;
	private String record_other_user_id;
	private String record_user_id;
	private String record_id;
	private String accessary_id;
	private String money_record_activity_from;
	private String transaction_detail_activity_from;
	private String cart_activity_from;
	/**
	 * Passed unchanged to RemoveFromCartTask together with the number of items being deleted.
	 */
	private String cart_num;

	public SyncCartListTask(Activity act, String username, String password, ListView listView, List<HashMap<String, String>> list, 
				RelativeLayout relativeLayout1, LinearLayout linearLayout1, MyGifView gif, View line, RelativeLayout relativeLayout2, 
				CheckBox checkBox, TextView total_money, TextView total, TextView edit, TextView textView1, boolean isEdit, RelativeLayout progressBar,
				String seed_id, String activity_from, String tab, String flag1, String type, String code, String favorite_activity_from, String record_nickname, 
				String record_other_user_id, String record_user_id, String record_id, String accessary_id, String money_record_activity_from, 
				String transaction_detail_activity_from, String cart_activity_from, String cart_num){
		
		this.activity = act;
		this.username = username;
		this.password = password;
		this.listView = listView;
		this.list = list;
		this.relativeLayout1 = relativeLayout1;
		this.linearLayout1 = linearLayout1;
		this.gif = gif;
		this.line = line;
		this.relativeLayout2 = relativeLayout2;
		this.checkBox = checkBox;
		this.total_money = total_money;
		this.total = total;
		this.edit = edit;
		this.textView1 = textView1;
		this.isEdit = isEdit;
		this.progressBar = progressBar;
		
		this.code1 = code;
		this.tab = tab;
		this.seed_id = seed_id;
		this.activity_from = activity_from;
		this.type = type;
		this.flag1 = flag1;
		this.favorite_activity_from = favorite_activity_from;
		this.record_nickname = record_nickname;
		this.record_other_user_id = record_other_user_id;
		this.record_user_id = record_user_id;
		this.record_id  = record_id;
		this.accessary_id = accessary_id;
		this.money_record_activity_from = money_record_activity_from;
		this.transaction_detail_activity_from = transaction_detail_activity_from;
		this.cart_activity_from = cart_activity_from;
		this.cart_num = cart_num;
		
	}
	
	public void run() {
		
		try{
			
		    // Errors are only logged, and the result is still read from RestClient.feed below, so
		    // a failed call falls through to the null or error branch.
		    RestClient.connect_sync_cart_list(URL_UTIL.serverUrl() +"sync_cart_list", username, password);
		    
		} catch (Exception e1) {
		    	
		    Log.i("doInBackground: ", e1.toString());
		    	
		}
		
		// The response comes from a static field on RestClient rather than a return value.
		String result = RestClient.feed;
		
		if(result != null){
			
			Log.i("PostExecute: ", result);
			
			String code = "";
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				// If the body is not valid JSON, code stays empty and the else branch below shows
				// the connection-error state.
				code = json.getString("status");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			
			// Only status "1" counts as success; any other status, including a missing one, takes
			// the same error path as a null response.
			if(code.equals("1")){
				
				Log.e("Submit Code", "Result: "+code);

		        /**
		         * 	添加宝贝到本地购物车
		         */
				try {
					// If one entry fails to parse, the loop stops, but the entries added before it
					// are kept and still shown.
					JSONArray cart_j = json.getJSONArray("cart_list");
					if(cart_j != null){
						Log.e("Test Json", "cart_j is not null");
						int len  = cart_j.length();
						for(int i = 0; i < len; i++){
							JSONObject jsonObject = new JSONObject(cart_j.get(i).toString());
							Log.e("Test Json", "Json String: "+cart_j.get(i).toString());
							Cart cart = Cart.convertFromJSONOCart(jsonObject);
							cart_list.add(cart);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				activity.runOnUiThread(new Runnable(){

					public void run() {
						
						// The database is opened and closed within this one UI pass; every lookup
						// for the rows happens between these calls.
						DatabaseImp db = new DatabaseImp(activity);
		        		db.open();
		        		int num = 0;
		        		for(Cart cart : cart_list){
		        			
		        			HashMap<String, String> hashMap = new HashMap<String, String>();
		        			Seed seed = db.get_seed_with_id(cart.getSeed_id());
		        			// Cart entries whose seed has no local record are skipped entirely.
		        			// They get no row, and their quantity is not added to num.
		        			if(seed != null){
		        				hashMap.put("id", cart.getId().toString());
		        				hashMap.put("seed_id", cart.getSeed_id().toString());
		        				hashMap.put("seed_name", seed.getName());
		        				hashMap.put("number", cart.getNumber() + "");
		        				// Every row starts unselected; the checkbox handlers later
		        				// overwrite this flag with "true" or "false".
		        				hashMap.put("choosed", "false");
		        				/** 有效期 */
		        				Bonus_Stage bonus_Stage = db.get_stage_with_seedid(cart.getSeed_id());
		        				if(bonus_Stage.getExpired().equals("true")){
		        					hashMap.put("date", "已过期");
		        				}else{
		        					Date date  = new Date();
		        					/** 本地宝贝过期时间 */
		        					Date expire_date = bonus_Stage.getExpire_date();
		        					try{
			        					long l = expire_date.getTime() - date.getTime();
			        					// Splits the remaining milliseconds into whole days and
			        					// leftover hours. For example, l = 90,000,000 gives day 1
			        					// and hour 25 − 24 = 1, so the row shows 1 day 1 hour. l =
			        					// 1,800,000 (30 minutes) gives day 0 and hour 0, which
			        					// selects the under-one-hour text.
			        					long day = l/(24*60*60*1000);
			        					long hour = (l/(60*60*1000)-day*24);
			        					if(day == 0 && hour < 1){
			        						hashMap.put("date", "红包还剩不到1小时");
			        					}else{
			        						hashMap.put("date", "红包还剩" + day + "天" + hour + "小时");
			        					}
		        					} catch (Exception e){
		        						
		        					}
		        				}
		        				DecimalFormat df1 = new DecimalFormat("#0.00"); 
		        				// The displayed bonus is amount × (1 − percentage/100), computed
		        				// with the Arith helpers. For example, amount 10 with percentage
		        				// 20 gives 10 × 0.8 = 8, shown as "¥8.00".
		        				double bouns = Arith.mul(bonus_Stage.getAmount(), Arith.sub(1, Arith.div(bonus_Stage.getPercentage(), 100)));
		        				hashMap.put("amount", "\u00a5" + df1.format(bouns));
		        				hashMap.put("money", "\u00a5"+seed.getPrice());
		        				list.add(hashMap);
		        				// num sums item quantities, not rows. Two rows with numbers 2 and
		        				// 3 give 5.
		        				num = num + cart.getNumber();
		        			}
		        		}
		        		
		        		db.close();
		        		
		        		SharedPreferences sp = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
			       		SharedPreferences.Editor ed = sp.edit();
			       		// The saved cart_num is this total quantity for entries that have a local
			       		// seed, written as a string.
			       		ed.putString("cart_num", num + "");
			       		ed.commit();
			       		
			       		if(num == 0){
			       			MainActivity.badge_cart.hide();
			       		}else{
			       			MainActivity.badge_cart.setText(num + "");
			       			MainActivity.badge_cart.show();
			       		}
		        		
		                // The check is on the shared list, so rows already in it before this run
		                // also count as a non-empty cart.
		                if(list.size() != 0){
		        			
		        			gif.setPaused(true);
		                	listView.setVisibility(View.VISIBLE);
		                	relativeLayout1.setVisibility(View.GONE);
		                	linearLayout1.setVisibility(View.GONE);
		                	line.setVisibility(View.VISIBLE);
		                	relativeLayout2.setVisibility(View.VISIBLE);
		                	
		                	/** handler用于接收适配器传来的总价和全选状态 */
							final Handler handler = new Handler(){
								// The adapter reports through this handler. What 10 carries the
								// Float total, and negative totals are ignored. What 11 carries a
								// Boolean that says whether all rows are selected.
								public void handleMessage(Message msg){
									super.handleMessage(msg);
									if(msg.what == 10){
										float total_money_float = (Float)msg.obj;
										if(total_money_float >= 0){
											
											DecimalFormat df1 = new DecimalFormat("#0.00"); 
											total_money.setText("￥" + df1.format(total_money_float));
										}
									} else if(msg.what == 11){
										flag = !(Boolean)msg.obj;
										checkBox.setChecked((Boolean)msg.obj);
									}
									
									// After any message, and outside edit mode only, the checkout
									// label is rebuilt by counting selected positions
									// 0..list.size()−1 in the adapter's static map.
									if(!isEdit){
										
										int num = 0;
										for (int i = 0; i < list.size(); i++) {
											if (CartAdatpter.getIsSelected().get(i)) {
												num++;
											}
										}
										total.setText("结算" + "(" + num + ")");

									}
								}
							};
							
		                	final CartAdatpter cartAdapter = new CartAdatpter(activity, handler, progressBar, list);
		                	listView.setAdapter(cartAdapter);
		                	
		                	checkBox.setOnClickListener(new View.OnClickListener(){

		    					public void onClick(View arg0) {
		    						for (int i = 0; i < list.size(); i++) {
		    							
		    							// Writes the same value to both the adapter's selection
		    							// map and the row's "choosed" entry, so both stay
		    							// consistent before the redraw.
		    							CartAdatpter.getIsSelected().put(i, flag);
		    							list.get(i).put("choosed", flag+"");
		    							
		    						}
		    						cartAdapter.notifyDataSetChanged();
		    						
		    					}
		    					
		    				});
		                	
		                	total.setOnClickListener(new View.OnClickListener(){

		    					public void onClick(View arg0) {
		    						// 跳转至确认订单页面，此处传递的易购买产品信息给确认订单页面
		    						// 格式如 [0812,1037,1036]
		    						ArrayList<String> one_step_seed_ids = new ArrayList<String>();
		    						ArrayList<String> one_step_numbers = new ArrayList<String>();
		    						String seed_ids_arr = "[";
		    						String numbers_arr = "[";
		    						
		    						for(int i = 0; i < list.size(); i++){
		    							
		    							if(CartAdatpter.getIsSelected().get(i)){
		    								
		    								seed_ids_arr += list.get(i).get("seed_id") + ",";
		    								numbers_arr += list.get(i).get("number") + ",";
		    								one_step_seed_ids.add(list.get(i).get("seed_id"));
		    								one_step_numbers.add(list.get(i).get("number"));
		    								
		    							}
		    							
		    						}
		    						
		    						// Drops the trailing comma. For selected ids 0812 and 1037 the
		    						// string "[0812,1037," becomes "[0812,1037]". With nothing
		    						// selected, only the "[" is removed, but that result is never
		    						// used because the empty-selection toast branch runs instead.
		    						seed_ids_arr = seed_ids_arr.substring(0, seed_ids_arr.length()-1);
		    						seed_ids_arr += "]";
		    						numbers_arr = numbers_arr.substring(0, numbers_arr.length()-1);
		    						numbers_arr += "]";
		    						final String seed_ids_string = seed_ids_arr;
		    						
		    						/** 如果是完成状态，则点击删除按钮 */
		    						if(isEdit){
		    							
		    							/** 选中商品数量 */
		    							int num = 0;
		    							for(String s : one_step_numbers){
		    								// change_num is the total quantity of the selected
		    								// rows, not the number of rows. The dialog text, by
		    								// contrast, counts rows.
		    								num = num + Integer.parseInt(s);
		    							}
		    							final int change_num = num;
		    							if(one_step_seed_ids.size()==0){
		    								
		    								Toast.makeText(activity, "您好没有选择要删除的商品哦", Toast.LENGTH_SHORT).show();
		    								
		    							} else{
		    								
		    								String title = "提示";
		    								
		    								String message = "确定要删除" + one_step_seed_ids.size() + "件商品吗?";
		    								
		    								AlertDialog ad = new AlertDialog.Builder(activity, R.style.PDTheme).setTitle(title).setMessage(message).setIcon(R.drawable.ic_dialog_alert).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
		    				    				
		    				    				
		    				                    public void onClick(DialogInterface dialog, int whichButton) {
		    				                    	
		    				                    	progressBar.setVisibility(View.VISIBLE);
		    				                    	
		    				                    	try {

		    				                    		// Deletion runs on a new thread. The progress
		    				                    		// overlay is shown first, and the task receives the
		    				                    		// shared list and adapter so it can update the
		    				                    		// screen.
		    				                    		RemoveFromCartTask remove = new RemoveFromCartTask(activity, username, password, seed_ids_string, flag, list, cartAdapter, progressBar, listView, relativeLayout1, linearLayout1, line, relativeLayout2, cart_num, change_num);
		    											new Thread(remove).start();
		    											
		    										} catch (Exception e) {
		    											
		    											Log.e("CartAdapter", e.toString());
		    											
		    										}

		    				                    }
		    				                }).setNegativeButton(R.string.negative, null).show();
		    								// Cancelable is turned off only after show(), so the
		    								// dialog can only be closed with its two buttons.
		    								ad.setCancelable(false);
		    								// Looks up the platform's title divider by resource
		    								// name; when no such view exists, the colour step is
		    								// skipped.
		    								int divierId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);	//设置分割线颜色
		    								View divider = ad.findViewById(divierId);
		    								if(divider != null){
		    									divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
		    								}

		    							}
		    							
		    							return;
		    							
		    						}
		    						
		    						// Checkout mode: with at least one selected row, the bracketed
		    						// id and quantity strings go to the order screen together with
		    						// all the forwarded extras.
		    						if(one_step_seed_ids.size() == 0){
		    							
		    							Toast.makeText(activity, "你还没有选择宝贝哦", Toast.LENGTH_SHORT).show();
		    							
		    						} else{
		    							
		    							Intent intent = new Intent(activity,  MakeSureOrderDActivity.class);
					        			intent.putExtra("seed_ids_arr", seed_ids_arr);
					        			intent.putExtra("numbers_arr", numbers_arr);
					        			intent.putExtra("SEED_ID", seed_id);
					        			intent.putExtra("ACTIVITY_FROM", activity_from);
					        			intent.putExtra("tab", tab);
					        			intent.putExtra("type", type);
					        			intent.putExtra("flag", flag1);
					        			intent.putExtra("code", code1);
					        			intent.putExtra("favorite_activity_from", favorite_activity_from);
					        			intent.putExtra("record_nickname", record_nickname);
					        			intent.putExtra("record_other_user_id", record_other_user_id);
					        			intent.putExtra("record_user_id", record_user_id);
					        			intent.putExtra("record_id", record_id);
					        			intent.putExtra("accessary_id", accessary_id);
					        			intent.putExtra("money_record_activity_from", money_record_activity_from);
					        			intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
					        			intent.putExtra("cart_activity_from", cart_activity_from);
					        			activity.startActivity(intent);
								        // This screen finishes once the order screen starts, so
								        // going back does not return to this cart view.
								        activity.finish();
								        
		    							
		    						}
		    						
		    					}
		    					
		    				});


		    				edit.setOnClickListener(new View.OnClickListener() {

		    					public void onClick(View arg0) {
		    						// The selected count is computed before the toggle, so leaving
		    						// edit mode restores the checkout label with the current
		    						// selection count.
		    						int num = 0;
		    						for (int i = 0; i < list.size(); i++) {
		    							if (CartAdatpter.getIsSelected().get(i)) {
		    								num++;
		    							}
		    						}
		    						if(isEdit){
		    							
		    							edit.setText("编辑");
		    							textView1.setVisibility(View.VISIBLE);
		    							total_money.setVisibility(View.VISIBLE);
		    							isEdit = false;
		    							total.setText("结算("+num+")");
		    							
		    						} else{
		    							
		    							// Entering edit mode hides the price labels and turns the
		    							// bottom button into the delete action checked by isEdit
		    							// above.
		    							edit.setText("完成");
		    							textView1.setVisibility(View.GONE);
		    							total_money.setVisibility(View.GONE);
		    							isEdit = true;
		    							total.setText("删除");
		    							
		    						}
		    						
		    					}
		    					
		    				});
		                	
		        		}else{
		        			
		        			// Empty cart: the list and bottom bar are hidden and the empty-cart
		        			// layout is shown.
		        			gif.setPaused(true);
		        			listView.setVisibility(View.GONE);
		        			relativeLayout1.setVisibility(View.GONE);
		        			linearLayout1.setVisibility(View.VISIBLE);
		        			line.setVisibility(View.GONE);
		        			relativeLayout2.setVisibility(View.GONE);
		        			
		        		}
						
					}
					
				});
				
			}else{
							
							// Non-success status or unparsable body: shows the connection-error
							// toast and the same empty layout as an empty cart.
							activity.runOnUiThread(new Runnable(){

								public void run() {

									Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
									
									gif.setPaused(true);
									listView.setVisibility(View.GONE);
									relativeLayout1.setVisibility(View.GONE);
									linearLayout1.setVisibility(View.VISIBLE);
									line.setVisibility(View.GONE);
									relativeLayout2.setVisibility(View.GONE);
									
								}
							});

						}
		
		}else {
							
							// Null response, which is what the caught connection failure above
							// leads to here, gets the same error UI as a bad status.
							activity.runOnUiThread(new Runnable(){

								public void run() {

									Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
		
									gif.setPaused(true);
									listView.setVisibility(View.GONE);
									relativeLayout1.setVisibility(View.GONE);
									linearLayout1.setVisibility(View.VISIBLE);
									line.setVisibility(View.GONE);
									relativeLayout2.setVisibility(View.GONE);
									
								}
									
							});
							
						}
						
		
		}

}
