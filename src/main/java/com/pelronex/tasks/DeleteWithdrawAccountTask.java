/*
 * Deletes a withdrawal account on the server in the background, then brings the local database and
 * screen in line with the server's answer. onPreExecute shows a progress dialog that cannot be
 * cancelled. doInBackground sends the account id with the user's credentials and returns the reply
 * text held in RestClient.feed. onPostExecute parses the reply's "status" field: "1" updates the
 * local row and "3" deletes it, and both reopen WithdrawalListActivity and finish the current
 * activity; other codes only show a toast.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.tabs.WithdrawalListActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteWithdrawAccountTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String username, password, record_nickname, record_other_user_id,
					record_user_id, record_id, withdraw_list_activity_from;
	private Long account_id;
	private ProgressDialog pd;
	private View v;
	
	/**
	 * The record_* values and withdraw_list_activity_from are only passed through as extras when
	 * the list screen is restarted. The pd argument is replaced in onPreExecute.
	 */
	public DeleteWithdrawAccountTask(Activity activity, String username,
			String password, Long account_id, String record_nickname, 
			String record_other_user_id, String record_user_id, String record_id,
			String withdraw_list_activity_from, View v, ProgressDialog pd){
		super();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.account_id = account_id;
		this.v = v;
		this.pd = pd;
		this.record_nickname = record_nickname;
		this.record_other_user_id = record_other_user_id;
		this.record_user_id = record_user_id;
		this.record_id = record_id;
		this.withdraw_list_activity_from = withdraw_list_activity_from;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Built from the context of v so the dialog attaches to that view's window; it overwrites
		// whatever dialog was passed to the constructor.
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		
		// tint the dialog's title divider with the theme colour
		int divierId = pd.getContext().getResources().getIdentifier(
				"android:id/titleDivider", null, null);
		
		// The title divider has no public R id, so its id is resolved by resource name at runtime
		// and then looked up in the shown dialog.
		View divider = pd.findViewById(divierId);
		
		divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		try{
			// account_id is joined to an empty string to form the text argument, so a Long of 42
			// is sent as "42".
			RestClient.connect_delete_withdraw_account(URL_UTIL.serverUrl()+"withdraw_account_delete", "" + account_id, username, password);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		
		// The reply is read from the static RestClient.feed after the call returns, or after its
		// exception has been logged.
		String feed_back = RestClient.feed;
		return feed_back;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if ( result != null){
			Log.i("PostExecute: ",result);
			
			// Defaults to empty, so a reply that is not JSON or lacks "status" falls through to
			// the final else branch and shows the network-error toast.
			String code = "";
			
			try {
				JSONObject json = new JSONObject(result);
				code = json.getString("status");
				Log.i("status", "code:" + code );
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Status "1" keeps the local row and calls update_withdraw_account_with_id, while "3"
			// removes it with deleteWithdrawAccount; both show the same toast.
			if ( code.equals("1") ) {
				Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT)
				.show();
				// The database is opened and closed around the single call, so no connection
				// outlives this method.
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				db.update_withdraw_account_with_id(account_id);
				db.close();
				
				// Restarts the list screen with the same five extras this task received, then
				// finishes this activity so it leaves the back stack.
				Intent intent_start = new Intent(activity, WithdrawalListActivity.class);
				intent_start.putExtra("record_nickname", record_nickname);
				intent_start.putExtra("record_other_user_id", record_other_user_id);
				intent_start.putExtra("record_user_id", record_user_id);
				intent_start.putExtra("record_id", record_id);
				intent_start.putExtra("withdraw_list_activity_from", withdraw_list_activity_from);
				
				activity.startActivity(intent_start);
				activity.finish();
			} else if ( code.equals("0") ){
				Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("2") ){
				Toast.makeText(activity, "正在参与提现，不能删除", Toast.LENGTH_SHORT)
				.show();
			} else if ( code.equals("3") ){
				Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT)
				.show();
				
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				db.deleteWithdrawAccount(account_id);
				db.close();
				
				Intent intent_start = new Intent(activity, WithdrawalListActivity.class);
				intent_start.putExtra("record_nickname", record_nickname);
				intent_start.putExtra("record_other_user_id", record_other_user_id);
				intent_start.putExtra("record_user_id", record_user_id);
				intent_start.putExtra("record_id", record_id);
				intent_start.putExtra("withdraw_list_activity_from", withdraw_list_activity_from);
				
				activity.startActivity(intent_start);
				activity.finish();
			} else {
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT)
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
