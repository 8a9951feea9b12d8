/*
 * Submits a payment request in the background and reports the server's answer. onPreExecute shows
 * a progress dialog. doInBackground sends the credentials, seed_id, type, passcode, amount, note,
 * num and contact_id, then returns RestClient.feed. onPostExecute reads "status" and "bonus" from
 * the JSON. On "1" it plays a success sound and opens WithdrawResultActivity with the payment
 * details; "0" and "2" to "7" each show their own toast, and any other status shows none.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tabs.WithdrawResultActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PelronexPayTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	/**
	 * bonus starts as "0" and keeps it if parsing stops early. For example, {"status":"1"} sets
	 * code to "1" but throws on "bonus", so the result screen still receives "0".
	 */
	private String username, password, seed_id, type, passcode, amount, noteStr, contact_id, bonus = "0";
	private ProgressDialog pd;
	private int num;
	private View v;
	
	public PelronexPayTask(Activity activity, String username, String password, 
							String seed_id, String type, String passcode, String amount,
							String noteStr, int num, String contact_id,
							ProgressDialog pd, View v){
		super();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_id = seed_id;
		this.type = type;
		this.passcode = passcode;
		this.amount = amount;
		this.noteStr = noteStr;
		this.num = num;
		this.contact_id = contact_id;
		this.pd = pd;
		this.v = v;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// ProgressDialog.show creates and shows an indeterminate dialog in one call, replacing the
		// pd given to the constructor.
		pd = ProgressDialog.show(v.getContext(), "", "正在连接优享联客,请稍候...", true);
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		try{
			RestClient.connect_pelronex_pay(URL_UTIL.serverUrl()+"pelronex_pay", username, password, seed_id, type, passcode, amount, noteStr, num, contact_id);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		
		// Whatever RestClient.feed holds once the call returns or its exception is logged becomes
		// the result.
		String feed_back = RestClient.feed;
		return feed_back;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if ( result != null){
			Log.i("PostExecute: ",result);
			// Left empty when parsing fails; that matches no branch below, so a malformed reply
			// shows no toast at all.
			String code = "";
			
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
				bonus = json.getString("bonus");
				Log.i("status", "code:" + code +",bonus:"+bonus );
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if ( code.equals("1") ) {
				Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT)
						.show();
				// The player releases itself in its completion listener, so nothing else holds or
				// frees it.
				final MediaPlayer music = MediaPlayer.create(activity,R.raw.pelronex_success);
		        music.start();
		        music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

		            @Override
		            public void onCompletion(MediaPlayer mp) {
		                mp.release();
		            }
		        });
		        // onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
		        // at once. num is sent as a String extra, so 3 becomes "3".
		        activity.runOnUiThread(new Runnable() {  
		            @Override   
		            public void run() {   
		            	Intent intent = new Intent(activity, WithdrawResultActivity.class);
		    			intent.putExtra("pay_type", "fenhongpay");
		    			intent.putExtra("seed_id", seed_id);
		    			intent.putExtra("bonus", bonus);
		    			intent.putExtra("num", num + "");
		    			intent.putExtra("type", "pay");
		    			intent.putExtra("amount", amount);
		    			activity.startActivity(intent);
		    			activity.finish();
		            }   
		        });
			} else if ( code.equals("0") ){
				Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT)
						.show();
			} else if ( code.equals("2") ){
				Toast.makeText(activity, "余额不足", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("3") ){
				Toast.makeText(activity, "支付密码错误", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("4") ){
				Toast.makeText(activity, "没有接受过邀请", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("5") ){
				Toast.makeText(activity, "二维码错误", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("6") ){
				Toast.makeText(activity, "分红商品已过期 ", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("7") ){
				Toast.makeText(activity, "分红商品暂时缺货", Toast.LENGTH_SHORT)
				.show();
			}

			// Only reached when a reply arrived; it blocks for 1000 ms before the dialog is
			// dismissed below.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		} else{
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT)
					.show();
		}
		// Reached on every path, including a null reply.
		if ( pd != null ){
			pd.dismiss();
		}
	}
	
}
