/*
 * Runs on a background thread to fetch the top participant list from the server and append each
 * entry to the caller's userds list. It then switches to the UI thread, picks a random user other
 * than the current one, shows their name and a random amount in the two text views, and animates
 * both views. Finally it starts a thread that sends message 1 to the given handler every five
 * seconds until the activity finishes.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.pelronex.models.Userd;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncTopUserListTask implements Runnable
{
	// Top User List Related
	private AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
	/**
	 * Slides the view from one of its own heights below its place up into its place; together with
	 * the alpha fade from 0.1 to 1 in the same set, the text rises into view.
	 */
	private TranslateAnimation ta = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
	
	private Activity activity;
	private String username;
	private String password;
	private ArrayList<Userd> userds;
	private TextView textView1;
	private TextView textView2;
	private Handler handler;
	private AnimationSet set;
	
	public SyncTopUserListTask(Activity activity, String username,
			String password, ArrayList<Userd> userds,
			TextView textView1, TextView textView2, Handler handler,
			AnimationSet set)
	{
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.userds = userds;
		this.textView1 = textView1;
		this.textView2 = textView2;
		this.handler = handler;
		this.set = set;
	}
	
	@Override
	public void run()
	{
		try
		{
			// Failures are only logged; the reply is read from the static RestClient.feed
			// afterwards, so the result is whatever that field holds after the call, even if the
			// call threw.
			RestClient.connect_sync_top_participants(URL_UTIL.serverUrl()
					+ "sync_top_participants", username, password);
		}
		catch (Exception e)
		{
			Log.i("doInBackground: ", e.toString());
		}
		
		String result = RestClient.feed;
		if (result != null)
		{
			Log.i("PostExecute: ", result);
			
			// Stays empty when the reply is not valid JSON or has no status, so the check below
			// skips all later work and never touches a null json.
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
				
				JSONArray participant_j = null;
				try
				{
					// Json Array
					participant_j = json.getJSONArray("participant_list");
					if (participant_j != null)
					{
						Log.e("Test Json", "participant_j is not null");
						int len = participant_j.length();
						for (int i = 0; i < len; i++)
						{
							// Each entry is reparsed from its string form and appended to the
							// caller's list, which is not cleared here, so repeated runs add to
							// what is already there; a bad entry ends the loop and keeps the
							// entries added before it.
							JSONObject object = new JSONObject(
									participant_j.get(i).toString());
							Log.e("Test Json", "Json String: "
									+ participant_j.get(i).toString());
							userds.add(Userd.convertFromJSONUserd(object));
							
						}
						
					}
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				// This runs even when no entries were added, in which case nothing is shown.
				activity.runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						
						
						if(userds.size() != 0)
						{
							// the random pick below needs a user other than the current one
							boolean hasOther = false;
							for (Userd userd : userds)
							{
								if (!userd.getEmailphone().equals(username))
								{
									hasOther = true;
									break;
								}
							}
							if (!hasOther)
							{
								return;
							}
							
							//random one user
							int x = (int)(Math.random()*userds.size());
							// This loop ends because the check above ensured at least one user
							// whose emailphone differs from username.
							while(userds.get(x).getEmailphone().equals(username))
							{
								x = (int)(Math.random()*userds.size());
							}
							
							//set textview1 
							if((userds.get(x).getNickname() != null)&&(!userds.get(x).getNickname().equals("")))
							{
								textView1.setText(userds.get(x).getNickname() + "刚获得邀请红包");
							}
							else
							{
								textView1.setText(userds.get(x).getEmailphone() + "刚获得邀请红包");
							}
							
							//set textview2
							double money = Math.random()*50;
							// US symbols make the decimal separator '.', which Double.parseDouble
							// accepts; for example 23.4567 becomes "23.46" and then 23.46, and
							// 12.5 stays 12.5 because #.## drops trailing zeros.
							DecimalFormat pd=new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
							money = Double.parseDouble(pd.format(money));
							textView2.setText("¥"+money);
							
							//set animations
							set.addAnimation(animation); //透明度动画
							set.addAnimation(ta);//移动动画
							// The one-second duration is set on the whole set, so it applies to
							// both the fade and the slide.
							set.setDuration(1000);
							set.setRepeatMode(Animation.REVERSE);
							
							//start animations
							textView1.setAnimation(set);
							textView1.startAnimation(set);
							
							// The same set object drives both text views, so they animate
							// together.
							textView2.setAnimation(set);
							textView2.startAnimation(set);
							
							//new thread to display all top users
							new Thread(new Runnable()
							{
								
								public void run()
								{

									// Each pass sleeps before sending, so the first message goes
									// out five seconds after the views are set. isFinishing is
									// checked only between sleeps, so one more message can follow
									// after the activity starts finishing.
									while (!activity.isFinishing())
									{

										SystemClock.sleep(5000);
										// 往handler发送一条空消息
										handler.sendEmptyMessage(1);
									}

								}
							}).start();
							
							
						}
						
					}
				});
			}
			
		}
	}
		
}
