/*
 * Sends an invitation for a seed to a list of receiver accounts through RestClient off the UI
 * thread, while a themed progress dialog is shown. The constructor stores the credentials, seed id
 * and many navigation values. onPreExecute shows the dialog, doInBackground posts to the
 * invite_account endpoint, and onPostExecute reads the JSON status. On success, a non-cancelable
 * alert routes the user to a screen chosen by invation_activity_from, passing the stored values
 * along.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tabs.InvitationActivity;
import com.pelronex.tabs.InvitationActivity_v2;
import com.pelronex.tabs.OwnPelronexActivity;
import com.pelronex.tabs.TransactionDetailActivity;
import com.pelronex.util.Networking;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String params given to execute are ignored; every request value comes from the constructor.
 */
public class InviteAccountTask extends AsyncTask<String, Void, String>{
	
	private View v;
	private Activity activity;
	private String username;
	private String password;
	private String seed_id;
	private ArrayList<String> receiver_account;
	/**
	 * Any dialog passed to the constructor is replaced in onPreExecute, so this field always ends
	 * up holding the dialog created there.
	 */
	private ProgressDialog pd;
	
	//GET_SEED_BY_ID_V3_TASK
	private String invation_activity_from;
	private String activity_from;
	private String code;
	private String favorite_activity_from;
	private String tab;
	private String type;
	private String flag;
	private String money_record_activity_from;
	private String transaction_detail_activity_from;
	
	/**
	 * Like the fields above, these are only carried through to GetSeedByIdV3Task or to
	 * TransactionDetailActivity extras after a successful invite.
	 */
	private String accessary_id;
	private String record_nickname;
	private String record_other_user_id;
	private String record_user_id;
	private String record_id;
	
	public InviteAccountTask(Activity activity, 
			String username, 
			String password, 
			String seed_id,
			ArrayList<String> receiver_account,
			String invation_activity_from,
			String type,
			String flag,
			String activity_from,
			String code,
			String favorite_activity_from,
			String tab,
			String record_nickname,
			String record_other_user_id,
			String record_user_id,
			String record_id,
			String accessary_id,
			String money_record_activity_from,
			String transaction_detail_activity_from,
			View v,
			ProgressDialog pd){
		super();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_id = seed_id;
		this.receiver_account = receiver_account;
		this.invation_activity_from = invation_activity_from;
		this.type = type;
		this.flag = flag;
		this.activity_from = activity_from;
		this.code = code;
		this.favorite_activity_from = favorite_activity_from;
		this.tab = tab;
		this.record_nickname = record_nickname;
		this.record_other_user_id = record_other_user_id;
		this.record_user_id = record_user_id;
		this.record_id = record_id;
		this.accessary_id = accessary_id;
		this.money_record_activity_from = money_record_activity_from;
		this.transaction_detail_activity_from = transaction_detail_activity_from;
		this.v = v;
		this.pd = pd;
	}
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme); 

		pd.setTitle("正在提交");
		pd.setMessage("请稍候.");
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();	
		
		// The platform title divider is looked up by resource name after show(), because the
		// dialog's views exist only once it is shown, and then it is tinted with the theme color.
		int dividerId = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider",null, null);
		View divider = pd.findViewById(dividerId);
		divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
	}

	@Override
	protected String doInBackground(String... url)
	{
		try {
			RestClient
					.connect_invite_account(URL_UTIL.serverUrl()
							+ "invite_account", username, password,seed_id,
							receiver_account);

		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// The call's return value is not used; the result is whatever RestClient.feed holds
		// afterwards, which onPostExecute treats as the raw JSON reply.
		return RestClient.feed;
	}
	@Override 
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		if(result != null){
			String code1 = "";
			Log.i("PostExecute: ", result);
			try {
				// A reply such as {"status":1} gives "1" and the success branch. A parse failure
				// leaves code1 as "", which leads to the failure toast.
				code1 = new JSONObject(result).getInt("status")+"";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(code1.equals("1")){
				AlertDialog ad = new AlertDialog.Builder(activity,R.style.PDTheme)
				.setTitle("提示")
				.setMessage("您已成功邀请好友")
				.setPositiveButton("好", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						// This prefix test runs first, so "InvitationActivityV2" opens
						// InvitationActivity_v2. Any other name starting with InvitationActivity
						// opens InvitationActivity. A value matching no branch just closes the
						// alert.
						if(invation_activity_from.startsWith("InvitationActivity")){
							Intent intent = new Intent(activity,invation_activity_from.equals("InvitationActivityV2") ? InvitationActivity_v2.class : InvitationActivity.class);
							activity.startActivity(intent);
							activity.finish();
						}else if(invation_activity_from.equals("OwnPelronexActivity")){
							Intent intent = new Intent(activity,OwnPelronexActivity.class);
							activity.startActivity(intent);
							activity.finish();
						}else if(invation_activity_from.startsWith("SeedActivity")){
							if(new Networking(activity).isNetworkOnline()){
								SharedPreferences sharedPref = activity.getSharedPreferences("mypref",
										Context.MODE_PRIVATE);
								// These locals shadow the fields and take credentials from the
								// "mypref" preferences rather than from the constructor values.
								String username = sharedPref.getString("username", "");
								String password = sharedPref.getString("password", "");
								try{					
									GetSeedByIdV3Task task = new GetSeedByIdV3Task(activity,username,password,seed_id,
											activity_from,code,tab,type,flag,favorite_activity_from,
											record_nickname,record_other_user_id,record_user_id,record_id
											,accessary_id,money_record_activity_from,transaction_detail_activity_from);
									// The task is run as a Runnable on a plain new Thread, and
									// only when Networking reports the device online; offline
									// gives a toast instead.
									new Thread(task).start();	
								}catch(Exception ex){
									Log.e("VIPSeedActivity",ex.toString());
								}
							}else{
								Toast.makeText(activity,"网络异常",Toast.LENGTH_SHORT).show();
							}
						}else if(invation_activity_from.equals("TransactionDetailActivity")){
							Intent intent = new Intent(activity,TransactionDetailActivity.class);
							intent.putExtra("type", type);
							intent.putExtra("accessary_id",accessary_id );
							intent.putExtra("ACTIVITY_FROM", activity_from);
							activity.startActivity(intent);
							activity.finish();
						}
					}
				})
				.show();
				// Set after show(), so the alert can be closed only through its button, which does
				// the routing.
				ad.setCancelable(false);
				
				int dividerId = ad.getContext().getResources()
						.getIdentifier("android:id/titleDivider",null, null);
				View divider = ad.findViewById(dividerId);
				divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
			}else{
				Toast.makeText(activity, "邀请失败",Toast.LENGTH_SHORT).show();
			}
			try {
				// This pauses for one second before the progress dialog is dismissed below.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
		}
		
		// Reached on success, failure and a null result, so the progress dialog is dismissed in
		// every case.
		if (pd != null)
		{
			pd.dismiss();
		}
		
	}

}
