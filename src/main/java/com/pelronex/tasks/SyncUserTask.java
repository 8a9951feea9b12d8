/*
 * Downloads the current user's account data and persists it in three places. It writes balance,
 * passcode, unread-record count, invitation reminder and person id to the "mypref" preferences. It
 * replaces the single stored person row in the local database, and refreshes an optional balance
 * TextView. Both constructors preload the cached preference values, so fields the response fails
 * to supply keep their old values when written back. Network work runs on the calling thread;
 * database and view updates are posted to the UI thread.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Person;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncUserTask implements Runnable
{
	private String money;
	private Person person;
	private String user_balance;
	private String passcode;
	private String num_record_to_read;
	private String invitation_reminder;
	
	private boolean exception = false;
	
	private Activity activity;
	private String username;
	private String password;
	private TextView account;
	private String activity_from;
	
	public SyncUserTask(Activity activity, String username, String password,
			TextView account, String activity_from)
	{
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.account = account;
		this.activity_from = activity_from;
		person = new Person();
		SharedPreferences sharedPref = activity.getSharedPreferences("mypref",
				Context.MODE_PRIVATE);
		passcode = sharedPref.getString("passcode", "");
		num_record_to_read = sharedPref.getString("num_record_to_read", "");
		invitation_reminder = sharedPref.getString("invitation_reminder", "");
		user_balance = sharedPref.getString("user_balance", "");
		
	}
	
	/**
	 * Variant without a balance view: account is null, so the UI runnables skip the text update,
	 * and invitation_reminder is not preloaded.
	 */
	public SyncUserTask(Activity activity, String username, String password,
			String activity_from)
	{
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.activity_from = activity_from;
		this.account = null;
		person = new Person();
		SharedPreferences sharedPref = activity.getSharedPreferences("mypref",
				Context.MODE_PRIVATE);
		passcode = sharedPref.getString("passcode", "");
		num_record_to_read = sharedPref.getString("num_record_to_read", "");
		user_balance = sharedPref.getString("user_balance", "");
		
	}
	
	@Override
	public void run()
	{
		try
		{
			RestClient.connect_sync_user(URL_UTIL.serverUrl() + "sync_user",
					username, password);
		}
		catch (Exception e)
		{
			Log.i("doInBackground: ", e.toString());
			exception = true;
		}
		
		// The response is read from the static RestClient.feed after the connect call, whether or
		// not that call threw.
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
				exception = true;
			}
			
			if (code.equals("1"))
			{
				
				Log.e("Submit Code", "Result: " + code);
				
				JSONObject person_j = null;
				try
				{
					// Fields are read in order, so a missing key aborts the rest: e.g. if
					// "passcode" is absent, user_balance is already updated but the later fields
					// keep their cached values.
					user_balance = json.getString("user_balance");
					passcode = json.getString("passcode");
					num_record_to_read = json.getString("num_record_to_read");
					invitation_reminder = json
							.getString("invitation_reminder");
					person_j = json.getJSONObject("person");
					if (person_j != null)
					{
						Log.e("Test Json", "person_j is not null");
						// person is replaced only when the "person" object parses; otherwise the
						// default Person from the constructor is saved and its id goes to
						// preferences.
						this.person = Person.convertFromJSONPerson(person_j);
						Log.e("Test Json", "Json String:" + person.toString());
					}
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					exception = true;
				}
				
				// commit() writes synchronously on this worker thread before the UI runnable is
				// posted.
				SharedPreferences sharedPref = activity
						.getSharedPreferences("mypref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("user_balance", user_balance);
				editor.putString("person_id", person.getId() + "");
				editor.putString("passcode", passcode);
				editor.putString("num_record_to_read", num_record_to_read);
				editor.putString("invitation_reminder", invitation_reminder);
				editor.commit();
				
				activity.runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						// update person table
						DatabaseImp db = new DatabaseImp(activity);
						db.open();
						// Clearing before saving keeps exactly this one person row in the table.
						db.clear_person();
						db.save_person(person);
						db.close();
						
						// update ui
						if (account != null)
						{
							// A balance that parses to zero, e.g. "0.00", shows just "¥"; "12.5"
							// shows "¥12.5", and an empty string also ends up as "¥".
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
				// Keeps this worker busy for one second after any parsed response; the null-result
				// branch returns immediately.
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
