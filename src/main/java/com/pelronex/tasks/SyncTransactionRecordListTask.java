/*
 * Fetches one page of transaction records from the server, turns each JSON entry into a string
 * map, and merges the maps into the caller's adapter-backed list. run() blocks on the network, so
 * it must execute off the UI thread. It reads the response from the static RestClient.feed after
 * the connect call returns. It parses everything into list_test first, and touches the shared list
 * and views only inside runnables posted with runOnUiThread. Each outcome ends by pausing the
 * loading gif and hiding its overlay, then showing either the list or the empty layout.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelronex.layout.SimpleTransactionRecordAdapter;
import com.pelronex.util.DateUtil;
import com.pelronex.util.MyGifView;
import com.pelronex.util.URL_UTIL;
import com.pelronex.util.XListView;
import com.pelronex.webclient.RestClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncTransactionRecordListTask implements Runnable
{
	/**
	 * Staging buffer filled on the worker thread and copied into list on the UI thread, so the
	 * adapter's list is never mutated from a background thread.
	 */
	private ArrayList<HashMap<String, String>> list_test = new ArrayList<HashMap<String, String>>();
	
	private Activity activity;
	private String username;
	private String password;
	private String id;
	private String before_id;
	private String type;
	
	/**
	 * Caller-owned backing list of the adapter; this task appends to it, or clears it first when
	 * paging restarts.
	 */
	private ArrayList<HashMap<String, String>> list;
	private LinearLayout linearLayout;
	private RelativeLayout relativeLayout;
	private MyGifView gif;
	private XListView listView;
	private String money_record_activity_from;
	private SimpleTransactionRecordAdapter adapter;
	
	public SyncTransactionRecordListTask(Activity activity, String username,
			String password, String id, String before_id, String type,
			ArrayList<HashMap<String, String>> list, LinearLayout linearLayout,
			RelativeLayout relativeLayout, MyGifView gif, XListView listView,
			String money_record_activity_from,
			SimpleTransactionRecordAdapter adapter)
	{
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.id = id;
		this.before_id = before_id;
		this.type = type;
		
		this.list = list;
		this.linearLayout = linearLayout;
		this.relativeLayout = relativeLayout;
		this.gif = gif;
		this.listView = listView;
		this.money_record_activity_from = money_record_activity_from;
		this.adapter = adapter;
		
	}
	
	@Override
	public void run()
	{
		
		try
		{
			RestClient.connect_transaction_record_list(URL_UTIL.serverUrl()
					+ "transaction_record_list", username, password, id,
					before_id, type);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		
		
		// A failed connect is only logged, so control always reaches this read; a null feed takes
		// the final branch.
		String result = RestClient.feed;
		if (result != null)
		{
			Log.i("PostExecute: ", result);
			
			String code = "";
			JSONObject json = null;
			
			try
			{
				// Json Object
				json = new JSONObject(result);
				// Read status from it.
				code = json.getString("status");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			// If parsing failed, code stays "" rather than null, so this test is safe and falls
			// into the error branch without touching the null json.
			if (code.equals("1"))
			{
				
				Log.e("Submit Code", "Result: " + code);
				
				JSONArray transaction_record_j = null;
				
				// One bad entry throws out of the whole loop; entries parsed before it stay in
				// list_test and are still shown.
				try
				{
					transaction_record_j = json
							.getJSONArray("transaction_model_list");

					if (transaction_record_j != null)
					{
						Log.e("Test Json", "record_j is not null");

						int len = transaction_record_j.length();
						for (int i = 0; i < len; i++)
						{
							JSONObject object = new JSONObject(
									transaction_record_j.get(i).toString());
							Log.e("Test Json", "Json String: "
									+ transaction_record_j.get(i).toString());

							HashMap<String, String> hashMap = new HashMap<String, String>();

							hashMap.put("id", object.getString("id"));
							hashMap.put("description",
									object.getString("description"));
							// Going through the double's string form keeps the short decimal; e.g.
							// 1.0E7 becomes "1.0E7" and then toPlainString gives "10000000"
							// instead of scientific notation.
							hashMap.put(
									"amount",
									new BigDecimal(object.getDouble("amount")
											+ "").toPlainString());
							hashMap.put("type", object.getString("type"));
							hashMap.put("title_img_url",
									object.getString("title_img_url_android"));
							hashMap.put("accessary_id",
									object.getString("accessory_id"));
							// The server sends the date as a string of epoch milliseconds, which
							// is parsed to a long before formatting.
							hashMap.put(
									"date",
									DateUtil.checkDate(new Date(Long
											.parseLong(object.getString("date")))));
							hashMap.put("money_record_activity_from",
									money_record_activity_from);

							list_test.add(hashMap);

						}

					}

				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
				
				activity.runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						// update data, clear the list
						if (before_id.equals("0"))
						{
							list.clear();
						}
						
						for (int i = 0; i < list_test.size(); i++)
						{
							list.add(list_test.get(i));
						}
						adapter.notifyDataSetChanged();
						
						// remove loading icon
						gif.setPaused(true);
						relativeLayout.setVisibility(View.GONE);
						
						// change layout
						if (list.size() == 0)
						{
							listView.setVisibility(View.GONE);
							linearLayout.setVisibility(View.VISIBLE);
							
						}
						else
						{
							// The check uses the whole merged list, not the page just fetched:
							// with 7 rows in total, pull-to-load is turned off; with 10 or more,
							// it is turned on.
							if (list.size() < 10)
							{
								listView.setPullLoadEnable(false);
							}
							else
							{
								listView.setPullLoadEnable(true);
							}
							
							listView.setVisibility(View.VISIBLE);
							linearLayout.setVisibility(View.GONE);
						}
						
					}
				});
				
			}
			else
			{
				// Reached for any status other than "1", including a parse failure.
				activity.runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						// remove loading icon
						gif.setPaused(true);
						relativeLayout.setVisibility(View.GONE);
						
						listView.setVisibility(View.GONE);
						linearLayout.setVisibility(View.VISIBLE);
						
						Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			
		}
		else
		{
			activity.runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					// remove loading icon
					gif.setPaused(true);
					relativeLayout.setVisibility(View.GONE);
					
					listView.setVisibility(View.GONE);
					linearLayout.setVisibility(View.VISIBLE);
					
					Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	}
	
}
