/*
 * Fetches the user's transaction records from the server on a background thread and replaces the
 * local database copies with them. It then fills a list view on the UI thread. run() calls
 * RestClient.connect_sync_record_list, reads the reply from the static RestClient.feed and parses
 * five JSON arrays into the member lists. Only when no step set the exception flag does it clear
 * and rewrite each matching table. It then posts a runnable that rebuilds the caller's list of
 * maps and picks rows and adapter by flag. A status of "0" or a null reply shows a toast instead.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimplePelronexAdapter;
import com.pelronex.layout.SimpleRecordAdapter;
import com.pelronex.models.Alipay_Deposit;
import com.pelronex.models.Bonus;
import com.pelronex.models.Payment;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.util.PaymentTypeEnum;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning for SimpleDateFormat built without an explicit Locale, so every date
 * below is formatted in the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class SyncBonusListTask implements Runnable {

		private Activity activity;
		private String username;
		private String password;
		private ListView listView;
		/**
		 * Selects what the UI runnable shows: 0 for withdrawals, 1 for sent and received bonuses,
		 * 2 for payments, 3 for incoming bonuses. Any other value leaves the list cleared and the
		 * adapter unchanged.
		 */
		private int flag;
		/**
		 * Owned by the caller and cleared and refilled on the UI thread; the adapter is built on
		 * this same list object.
		 */
		private ArrayList<HashMap<String, String>> list;
		/**
		 * Hidden once at least one row is added; when no rows are added its visibility is left as
		 * it was.
		 */
		private LinearLayout linearLayout1;

		
		/**
		 * Records parsed from the server reply, then written to the database.
		 */
		private ArrayList<Bonus> bonus_list = new ArrayList<Bonus>();
		private ArrayList<Withdraw> withdraw_list = new ArrayList<Withdraw>();
		private ArrayList<WithdrawAccount> withdraw_account_list = new ArrayList<WithdrawAccount>();
		private ArrayList<Alipay_Deposit> alipay_list = new ArrayList<Alipay_Deposit>();
		private ArrayList<Payment> payment_list = new ArrayList<Payment>();

	    public SyncBonusListTask(Activity activity, String username, String password, int flag, ListView listView, ArrayList<HashMap<String, String>> list, LinearLayout linearLayout1) {
	    	this.activity = activity;
			this.username = username;
			this.password = password;
			this.listView = listView;
			this.flag = flag;
			this.list = list;
			this.linearLayout1 = linearLayout1;
	    }
	    
	    
	    /**
	     * Does network I/O and sleeps, so it must run off the UI thread; every widget change is
	     * posted through runOnUiThread.
	     */
	    public void run()  {
	        
	    	// Set by a connect failure or any JSON error; when true, the tables are not cleared,
	    	// so old rows survive a partial reply.
	    	boolean exception = false;
	        try{
	        	// The reply is not returned; it is left in the static RestClient.feed, which is
	        	// read next.
	        	RestClient.connect_sync_record_list(URL_UTIL.serverUrl() + "sync_transaction_list", username, password);
	        }catch(Exception e){
				Log.i("doInBackground: ", e.toString());
				exception = true;
			}

			String result = RestClient.feed;
			if (result != null) {
				Log.i("PostExecute: ", result);
				// Starts empty so a reply that fails to parse matches neither "1" nor "0"; only
				// the sleep then follows.
				String code = "";
				JSONObject json = null;
				try {
					json = new JSONObject(result);
					code = json.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}
				if (code.equals("1")) {
					Log.e("Submit Code", "Result: " + code);
					
					try {
						// getJSONArray throws JSONException when a key is missing, which reaches
						// the catch below and sets exception, so a reply lacking any of the five
						// arrays leaves the database untouched.
						JSONArray bonus_list_j = json.getJSONArray("bonus_list");
						JSONArray withdraw_j = json.getJSONArray("withdraw_list");
						JSONArray withdraw_account_j = json.getJSONArray("withdraw_account_list");
						JSONArray alipay_j = json.getJSONArray("pay_list");
						JSONArray payment_j = json.getJSONArray("payment_list");
						
						if (bonus_list_j != null) {
			        		Log.e("Test Json", "bonus_list_j is not null");
						    int len = bonus_list_j.length();
							for (int i=0;i<len;i++){ 
							    // Each element is turned back into its string form and re-parsed
							    // into a JSONObject before conversion.
							    JSONObject object = new JSONObject(bonus_list_j.get(i).toString());
							    Log.e("Test Json", "Json String: " + bonus_list_j.get(i).toString());
							    bonus_list.add(Bonus.convertFromJSONBonus(object));
							} 
						}
						
						if (withdraw_account_list != null) {
			        		Log.e("Test Json", "withdraw_account_j is not null");
						    int len = withdraw_account_j.length();
							for (int i=0;i<len;i++){ 
							    JSONObject object = new JSONObject(withdraw_account_j.get(i).toString());
							    Log.e("Test Json", "Json String: " + withdraw_account_j.get(i).toString());
							    withdraw_account_list.add(WithdrawAccount.convertFromJSONWithdrawAccount(object));
							} 
						}
						
						if (withdraw_j != null) {
			        		Log.e("Test Json", "withdraw_j is not null");
						    int len = withdraw_j.length();
							for (int i=0;i<len;i++){ 
							    JSONObject object = new JSONObject(withdraw_j.get(i).toString());
							    Log.e("Test Json", "Json String: " + withdraw_j.get(i).toString());
							    withdraw_list.add(Withdraw.convertFromJSONWithdraw(object));
							} 
						}
						
						if (alipay_j != null) {
		        			Log.e("Test Json", "alipay_j is not null");
						    int len = alipay_j.length();
							for (int i=0;i<len;i++){ 
							    JSONObject object = new JSONObject(alipay_j.get(i).toString());
							    Log.e("Test Json", "Json String: " + alipay_j.get(i).toString());
							    alipay_list.add(Alipay_Deposit.convertFromJSONAlipayDeposit(object));
							} 
						}
						
						if (payment_j != null) {
		        			Log.e("Test Json", "payment_j is not null");
						    int len = payment_j.length();
							for (int i=0;i<len;i++){ 
							    JSONObject object = new JSONObject(payment_j.get(i).toString());
							    Log.e("Test Json", "Json String: " + payment_j.get(i).toString());
							    payment_list.add(Payment.convertFromJSONPayment(object));
							} 
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
						exception = true;
					}
					
					// Opened on the worker thread but closed at the end of the UI runnable, so the
					// one handle is shared across both threads and must stay open until that
					// runnable finishes.
					final DatabaseImp db = new DatabaseImp(activity);
					db.open();
					
					// Each table is cleared before saving so that it holds exactly the server's
					// rows.
					if (!exception) {
						db.clear_bonus();
						db.save_bonus_server_to_db(bonus_list);
						db.clear_withdraw_list();
						db.save_withdraw_list(withdraw_list);
						db.clear_alipay_list();
						db.save_alipay_list(alipay_list);
						
						// The account table is cleared only when it exists, but the save runs
						// either way.
						if (db.isTableExists("WithdrawAccountTable"))
							db.clear_withdraw_account();
						db.save_withdraw_account_to_db(withdraw_account_list);
						db.clear_payment();
						db.save_payment_list(payment_list);
						
					}
					else
						Log.i("SyncBonusListTask", "Exception true");
					
					// Reads back from the database rather than from the parsed lists, so the view
					// shows what is stored even when exception was set and nothing was written.
					activity.runOnUiThread(new Runnable() {

						@SuppressLint("SimpleDateFormat")
						public void run() {
							
							// Cleared on each run so repeated syncs do not stack rows.
							list.clear();
							SharedPreferences sharedPref = activity.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
							// Falls back to 0 when no user id is stored.
							final Long user_id = sharedPref.getLong("userid", 0);  
							// These locals shadow the fields of the same name and hold database
							// rows; alipay_list below is still the field parsed from this reply.
							final ArrayList<Withdraw> withdraw_list = db.get_widthdraw_list();
							final ArrayList<Bonus> bonus_in_list = db.get_limit_bonus_in(user_id, 0, 10);
							final ArrayList<Payment> payment_list = db.get_limit_payment(user_id, 0, 10);
							final ArrayList<Bonus> bonus_list = db.get_limit_bonus(user_id, 0, 10);
							
							if (flag == 0 ) {
								for (Withdraw w : withdraw_list) {
									HashMap<String, String> recordMap = new HashMap<String, String>();
									// Withdrawals whose account id has no stored account produce
									// no row.
									WithdrawAccount account = db.get_widthdraw_account_with_id(w.getAccount_id());
									if (account != null) {
										String name = "";
										// Maps the bank code to a display name; any unrecognised
										// code gets the generic label.
										if (account.getBank().equals("abc"))
											name = "中国农业银行";
										else if (account.getBank().equals("boc"))
											name = "中国银行";
										else if (account.getBank().equals("icbc"))
											name = "中国工商银行";
										else if (account.getBank().equals("ccb"))
											name = "中国建设银行";
										else if (account.getBank().equals("cmb"))
											name = "招商银行";
										else
											name = "其他银行";
										
										// Shows the last four characters of the account number,
										// for example "6222020012345678" gives "5678"; the number
										// needs at least four characters.
										recordMap.put("name", name + "  尾号" + account.getAccount_no().substring(account.getAccount_no().length() - 4));
										// The date is followed by two spaces and the action label.
										recordMap.put("date", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(w.getDate()) + "  提现到银行卡");
										recordMap.put("id", "" + w.getId());
										recordMap.put("type", "提现到银行卡");
										// The stored amount is prefixed with a minus sign, so
										// "50.00" becomes "-50.00"; a Rejected withdrawal keeps
										// its bare amount.
										if (!w.getWithdraw_status().equals("Rejected")) // failed withdraw need not to deduct from the total amount.
											recordMap.put("amount", "-" + w.getAmount());
										else
											recordMap.put("amount", w.getAmount());
										list.add(recordMap);
									}
								}

								
				            	for (Alipay_Deposit a : alipay_list) {
				            		HashMap<String, String> recordMap = new HashMap<String, String>();
				            		// Only type "alipay" takes the first label; every other type
				            		// takes the second.
				            		if (a.getType().equals("alipay")) {
						            	recordMap.put("name", "支付宝"+ "  账户" + a.getAccount());
						            	recordMap.put("date",  "" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(a.getDate()) + "  提现到支付宝");
						            	recordMap.put("type", "提现到支付宝");
				            		}
				            		else  {
						            	recordMap.put("name", "微信"+ "  账户" + a.getAccount());
						            	recordMap.put("date",  "" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(a.getDate()) + "  提现到微信");
						            	recordMap.put("type", "提现到微信");
				            		}
			            			recordMap.put("id", a.getId() + "");
			            			if (!a.getDeposit_status().equals("Canceled")) // failed withdraw need not to deduct from the total amount.
			            				recordMap.put("amount", "-" + a.getAmount());
			            			else
			            				recordMap.put("amount", a.getAmount());
			            			list.add(recordMap);
				    			} 
			            	
								// Shows the list and hides the placeholder only when rows exist.
								if (list.size() != 0) {
									listView.setVisibility(View.VISIBLE);
									linearLayout1.setVisibility(View.GONE);
								}
					    		
					    		// Only the flag 0 rows, which merge two sources, are sorted before
					    		// the adapter is built.
					    		ComparatorDate c = new ComparatorDate();
					    		Collections.sort(list,c);
			
				            	
								// Keys map to view ids by position: name to textView1, date to
								// textView3, id to id, type to type, amount to tv_amount.
								SimpleAdapter adapter = new SimpleRecordAdapter(activity, list, R.layout.custom_record_total_view,
										new String[] {"name", "date", "id", "type", "amount"}, new int[] { R.id.textView1, R.id.textView3, R.id.id, R.id.type, R.id.tv_amount });
								listView.setAdapter(adapter);
							}
							if (flag == 1) {
								// Walks backwards, so rows appear in the reverse of the order the
								// database returned.
								for (int i = bonus_list.size() - 1; i >=0; i--) {
									
									if (db.get_seed_with_id(bonus_list.get(i).getSeed_id()) != null) { // in case the seed is removed
	
										// Ids are compared as strings. A bonus whose sender and
										// receiver are both the user produces two rows, one
										// negative and one positive.
										if (("" + bonus_list.get(i).getSender_id()).equals("" + user_id)) {
											HashMap<String, String> recordMap = new HashMap<String, String>();
											recordMap.put("name", db.get_seedname_with_id(bonus_list.get(i).getSeed_id()));
											recordMap.put("date", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bonus_list.get(i).getDate()) + "  发红包");
											recordMap.put("id", "" + bonus_list.get(i).getId());
											recordMap.put("type", "红包");
											// Going through Double.toString and BigDecimal lets
											// toPlainString avoid exponent form, for example 1.0E7
											// becomes "10000000".
											BigDecimal bd = new BigDecimal(Double.toString(bonus_list.get(i).getAmount()));
											recordMap.put("amount", "-" + bd.toPlainString());
											list.add(recordMap);
										}
										
										if (("" + bonus_list.get(i).getReceiver_id()).equals("" + user_id)) {
											HashMap<String, String> recordMap = new HashMap<String, String>();
											recordMap.put("name", db.get_seedname_with_id(bonus_list.get(i).getSeed_id()));
											recordMap.put("date", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bonus_list.get(i).getDate()) + "  收红包");
											recordMap.put("id", "" + bonus_list.get(i).getId());
											recordMap.put("type", "红包");
											BigDecimal bd = new BigDecimal(Double.toString(bonus_list.get(i).getAmount()));
											recordMap.put("amount", "+" + bd.toPlainString());
											list.add(recordMap);
										}
											
									}
								}
								
								if (list.size() != 0) {
									listView.setVisibility(View.VISIBLE);
									linearLayout1.setVisibility(View.GONE);
								}
								
								SimpleAdapter adapter = new SimpleRecordAdapter(activity, list, R.layout.custom_record_total_view,
										new String[] {"name", "date", "id", "type", "amount"}, new int[] { R.id.textView1, R.id.textView3, R.id.id, R.id.type, R.id.tv_amount });
								listView.setAdapter(adapter);

							}

							if (flag == 2) {

								for (Payment p : payment_list) {
									// Payments whose seed is gone are skipped; the seed is then
									// looked up a second time for its name.
									if (db.get_seed_with_id(p.getSeed_id()) == null) // in case the seed is removed
										continue;
									HashMap<String, String> recordMap = new HashMap<String, String>();
									recordMap.put("name", db.get_seed_with_id(p.getSeed_id()).getName());
									// The payment type's name from PaymentTypeEnum is appended
									// after the date.
									recordMap.put("date", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(p.getDate()) + "  " + PaymentTypeEnum.getName(p.getPaymentType()));
									recordMap.put("amount", "-" + p.getAmount());
									recordMap.put("id", p.getId() + "");
									recordMap.put("type", "支付");
									list.add(recordMap);
								}
								if (list.size() != 0) {
									listView.setVisibility(View.VISIBLE);
									linearLayout1.setVisibility(View.GONE);
								}
								SimpleAdapter adapter = new SimpleRecordAdapter(activity, list, R.layout.custom_record_total_view,
										new String[] {"name", "date", "id", "type", "amount" }, new int[] { R.id.textView1, R.id.textView3, R.id.id, R.id.type, R.id.tv_amount });
								listView.setAdapter(adapter);
							}
							
							// Incoming bonuses carry a seed_id column and use their own layout and
							// adapter.
							if (flag == 3) {
								for (int i = bonus_in_list.size() - 1; i >=0; i--) {
																		
									if (db.get_seed_with_id(bonus_in_list.get(i).getSeed_id()) != null) { // in case the seed is removed 
										
										HashMap<String, String> recordMap = new HashMap<String, String>();
										recordMap.put("name", db.get_seedname_with_id(bonus_in_list.get(i).getSeed_id()));
										recordMap.put("seed_id", "" + bonus_in_list.get(i).getSeed_id());
										BigDecimal bd = new BigDecimal(Double.toString(bonus_in_list.get(i).getAmount()));
										recordMap.put("amount", "+" + bd.toPlainString());
										list.add(recordMap);
										
									}
								}
								
								if (list.size() != 0) {
									listView.setVisibility(View.VISIBLE);
									linearLayout1.setVisibility(View.GONE);
								}
								
								// Binds name, seed_id and amount to the ids of the same names in
								// custom_own_pelronex_view.
								SimpleAdapter adapter = new SimplePelronexAdapter(activity, list, R.layout.custom_own_pelronex_view,
										new String[] {"name", "seed_id", "amount"}, new int[] { R.id.name, R.id.seed_id, R.id.amount });
								listView.setAdapter(adapter);

							}
							
							
							
							// Closes the handle opened on the worker thread, so every database
							// read above must come before this line.
							db.close();
						}
					});
					
				} else if (code.equals("0")) {

					// Status "0" is a failure reported by the server.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity , "同步失败", Toast.LENGTH_SHORT).show();
						}
					});

				} 
				
				// Pauses the worker for one second after any non-null reply; the UI runnable may
				// already be running meanwhile, and an interrupt is only logged.
				try {
			    	Thread.sleep(1000);
			    }
			    catch(InterruptedException e){
			    		e.printStackTrace();
			    	
			    }
			} else {
				// A null feed means no reply was stored, so a connection error toast is shown.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity , "连接异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
	    	
	    }

}
