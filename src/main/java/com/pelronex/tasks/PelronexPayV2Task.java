/*
 * Pays an existing order in the background using only the order id and passcode, then shows the
 * outcome. onPreExecute shows a themed progress dialog that can be cancelled. doInBackground
 * returns RestClient.feed after the request, and onPostExecute reads "status", "bonus" and
 * "balance". Status "1" plays a success sound, then opens WithdrawResultActivity with the amount,
 * bonus and balance and finishes. Statuses "2" to "11" each show a specific toast; anything else,
 * including a null reply, shows a connection-error toast.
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

public class PelronexPayV2Task extends AsyncTask<String, Void, String> {
	private Activity activity;
	/**
	 * amount is not sent with the request; it is only forwarded to the result screen.
	 */
	private String username, password, order_id, passcode, amount;
	private ProgressDialog pd;
	
	public PelronexPayV2Task(Activity activity, String username, String password, 
							String order_id, String passcode, String amount,
							ProgressDialog pd){
		super();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.order_id = order_id;
		this.passcode = passcode;
		this.amount = amount;
		this.pd = pd;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(activity, R.style.PDTheme);
		pd.setTitle("连接优享联客...");
		pd.setMessage("请稍候.");
		// This dialog can be dismissed with back; no cancel listener is set, so dismissing it
		// leaves the task running.
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();
		
		// tint the dialog's title divider with the theme colour
		int divierId = pd.getContext().getResources().getIdentifier(
				"android:id/titleDivider", null, null);
		
		// The title divider is found by its platform resource name because it has no public R id.
		View divider = pd.findViewById(divierId);
		
		divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		try{
			RestClient.connect_pelronex_pay_v2(URL_UTIL.serverUrl()+"pelronex_pay_v2", username, password, order_id, passcode);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		
		String feed_back = RestClient.feed;
		return feed_back;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if ( result != null){
			Log.i("PostExecute: ",result);
			// All three default to empty and are read in order. A reply with status "1" and a
			// bonus but no "balance" still succeeds and passes an empty balance.
			String code = "", pelronex_bonus = "", balance = "";
			
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
				pelronex_bonus = json.getString("bonus");
				balance = json.getString("balance");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Success shows no toast here, only the sound and the change of screen.
			if ( code.equals("1") ) {
				final MediaPlayer music = MediaPlayer.create(activity,R.raw.pelronex_success);
		        music.start();
		        music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

		            @Override
		            public void onCompletion(MediaPlayer mp) {
		                mp.release();
		            }
		        });
		        
            	// Started directly, without seed_id or num; the extras carry the amount entered
            	// locally plus the bonus and balance from the reply.
            	Intent intent = new Intent(activity, WithdrawResultActivity.class);
    			intent.putExtra("pay_type", "fenhongpay");
    			intent.putExtra("type", "pay");
    			intent.putExtra("amount", amount);
    			intent.putExtra("pelronex_bonus", pelronex_bonus);
    			intent.putExtra("balance", balance);
    			activity.startActivity(intent);
    			activity.finish();
			} else if ( code.equals("2") ){
				Toast.makeText(activity, "账户余额不足", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("3") ){
				Toast.makeText(activity, "支付密码不正确", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("4") ){
				Toast.makeText(activity, "没有接受过邀请", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("5") ){
				Toast.makeText(activity, "商品失效", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("6") ){
				Toast.makeText(activity, "商品缺货", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("7") ){
				Toast.makeText(activity, "订单不存在", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("8") ){
				Toast.makeText(activity, "商品不存在", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("9") ){
				Toast.makeText(activity, "商品过期", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("10") ){
				Toast.makeText(activity, "订单没有商品", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("11") ){
				Toast.makeText(activity, "订单支付过了", Toast.LENGTH_SHORT)
				.show();
			}else{
				Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT)
				.show();
			}

		} else{
			Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT)
					.show();
		}
		// Reached on every path, including a null reply.
		if ( pd != null ){
			pd.dismiss();
		}
	}
	
}
