/*
 * Fetches the user's balance from the server on a background thread, formats it to at most two
 * decimals, saves it under user_balance in the mypref preferences, and shows it in the account
 * view on the UI thread. A status of 0 resets the view to the currency sign and shows a
 * sync-failed toast, while a missing reply shows a connection-error toast.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncUserBalanceTask implements Runnable
{
	/**
	 * Written on the worker thread and read in the UI runnable; if reading balance fails, it keeps
	 * its earlier value, and that value is still saved below.
	 */
	private String user_balance;
	
	private Activity activity;
	private String username;
	private String password;
	private TextView account;
	
	public SyncUserBalanceTask(Activity activity, String username,
			String password, TextView account)
	{
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.account = account;
	}
	
	@Override
	public void run()
	{
		
		try
		{
			RestClient.connect_sync_user_balance(URL_UTIL.serverUrl()
					+ "sync_user_balance", username, password);
		}
		catch (Exception e)
		{
			Log.i("doInBackground: ", e.toString());
		}
		
		// Read from the shared static field after the call, whether or not the call threw.
		String result = RestClient.feed;
		
		if (result != null)
		{
			Log.i("PostExecute: ", result);
			
			// Stays empty on unparsable JSON, so neither status branch runs and only the
			// one-second pause follows.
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
			
			if (code.equals("1"))
			{
				
				Log.e("Submit Code", "Result: " + code);
				
				try
				{
					DecimalFormat pd = new DecimalFormat(
							"#.##", DecimalFormatSymbols.getInstance(Locale.US));
					// For example, 12.3456 gives "12.35" and 0.0 gives "0"; US symbols keep '.' so
					// parseDouble in the UI step can read it back.
					user_balance = pd
							.format(json.getDouble("balance"));
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				SharedPreferences sharedPref = activity
						.getSharedPreferences("mypref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("user_balance", user_balance);
				// commit blocks until the value is written, which happens here on the worker
				// thread.
				editor.commit();
				
				activity.runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						// update ui
						if (account != null)
						{
							// A balance that parses to zero, such as "0", shows just the currency
							// sign instead of "¥0".
							if ((user_balance != null)
									&& (!user_balance.equals(""))
									&& (Double.parseDouble(user_balance) == 0))
							{
								account.setText("¥");
							}
							else
							{
								account.setText("¥" + user_balance);
							}
							
						}
						
					}
				});
				
			}
			else if (code.equals("0"))
			{
				activity.runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						// update ui
						if (account != null)
						{
							account.setText("¥");
						}
						
						Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			
			try
			{
				// Holds this thread one second after any reply before run returns.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
		}
		else
		{
			activity.runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	}
	
}
