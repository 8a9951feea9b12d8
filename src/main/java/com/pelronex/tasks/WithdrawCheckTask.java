/*
 * Sends a withdrawal-account validation for an amount and account on a background thread, with a
 * non-cancellable progress dialog shown meanwhile. doInBackground calls RestClient and then
 * returns the static RestClient.feed, so the result is whatever that shared field holds after the
 * call. onPostExecute reads the "status" field of the JSON reply and branches on it. On "1" it
 * updates the account in the local database and opens the withdrawal list activity with the record
 * extras passed in, finishing the current one. On "5" it increments the stored attempt count and
 * shows it in textView; other codes only show a toast, and the dialog is dismissed last.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.WithdrawAccountUtils;
import com.pelronex.tabs.WithdrawalListActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawCheckTask extends AsyncTask<String,Void,String> {

	/**
	 * The constructor stores a dialog here, but onPreExecute assigns a new one, and whichever pd
	 * holds at the end of onPostExecute is dismissed.
	 */
	private ProgressDialog pd;

    private String amount;
    private Long account_id;
    private String username;
    private String password;
    private String record_nickname;
    private String record_other_user_id;
    private String record_user_id;
    private String record_id;
    private String withdraw_list_activity_from;
    /**
     * Receives the attempt-count message when the server returns status "5".
     */
    private TextView textView;
    private Activity activity;
    /**
     * Its context is used to build the progress dialog.
     */
    private View v;

	public WithdrawCheckTask(Activity activity, String username, String password, String amount, Long account_id, String record_nickname,
                             String record_other_user_id, String record_user_id, String record_id, String withdraw_list_activity_from, TextView textView,
                             View v, ProgressDialog pd){
		this.activity = activity;
        this.username = username;
        this.password = password;
        this.amount = amount;
        this.account_id = account_id;
        this.textView = textView;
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

        // onPreExecute runs on the UI thread before doInBackground, so the dialog is visible for
        // the whole request.
        pd = new ProgressDialog(v.getContext(),R.style.PDTheme);
        pd.setTitle("正在提交...");
        pd.setMessage("请稍候.");
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();

        // Finds the platform title divider by its resource name at run time and tints it with the
        // theme colour; the dialog must already be shown so its views exist.
        int dividerId = pd.getContext().getResources().getIdentifier( "android:id/titleDivider", null, null);
        View divider = pd.findViewById(dividerId);
        divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
	}
 
	//在doInBackground方法中进行异步任务的处理.
	@Override
	protected String doInBackground(String... params) {
		try {
            // The account id is turned into text by concatenation, so a null account_id is sent as
            // "null"; any exception is only logged and the method still returns the feed.
            RestClient.connect_withdraw_check( URL_UTIL.serverUrl()+"withdraw_account_validate", this.amount,
                    account_id+"", this.username, this.password);
        } catch(Exception e){
            Log.i("doInBackground: ", e.toString());
        }
        // The result comes from the static RestClient.feed field, not from the call itself, so it
        // is the latest value of that shared field.
        return RestClient.feed;
	}
     
	//onPostExecute方法用于在执行完后台任务后更新UI,显示结果.
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result != null){
			Log.i("PostExecute: ", result);

    		// Starts empty so that if parsing fails or "status" is missing, no branch below
    		// matches and the final else shows the network error toast.
    		String code = "";

            JSONObject json;
            try {
                json = new JSONObject(result);
                code = json.getString("status");
                Log.i("status", "code:"+ code);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(code.equals("1")) // When success
            {
                Toast.makeText(this.activity, "验证成功", Toast.LENGTH_SHORT).show();

                // Opens the database, updates this account's status and closes it before leaving
                // the screen.
                DatabaseImp db = new DatabaseImp(this.activity);
                db.open();
                db.updateWithdrawAccountStatus(account_id);
                db.close();

                // Passes the caller's record extras through unchanged to the list activity;
                // finish() then removes this activity from the back stack.
                Intent intent_start = new Intent(this.activity, WithdrawalListActivity.class);
                intent_start.putExtra("record_nickname", this.record_nickname);
                intent_start.putExtra("record_other_user_id", this.record_other_user_id);
                intent_start.putExtra("record_user_id", this.record_user_id);
                intent_start.putExtra("record_id", this.record_id);
                intent_start.putExtra("withdraw_list_activity_from", this.withdraw_list_activity_from);
                activity.startActivity(intent_start);
                activity.finish();
            }
            else if(code.equals("0")) // Failed
            {
                Toast.makeText(this.activity, "提交失败", Toast.LENGTH_SHORT).show();
            }
            else if(code.equals("2")) // Failed
            {
                Toast.makeText(this.activity, "该银行卡已经验证超过三次，不能再验证了", Toast.LENGTH_SHORT).show();
            }
            else if(code.equals("4")) // Failed
            {
                Toast.makeText(this.activity, "帐号信息正在处理中", Toast.LENGTH_SHORT).show();
            }
            else if(code.equals("5")) // Failed
            {
                DatabaseImp db = new DatabaseImp(this.activity);
                db.open();
                // Increments the stored counter first, then rereads the row so the message shows
                // the new count. Example: a stored 2 becomes 3, the text says 3, and the toast
                // reports 3 - 3 = 0 left; only a count above 3 takes the exceeded branch.
                db.update_withdraw_account_util_num(account_id);
                WithdrawAccountUtils withdrawAccountUtils = db.get_withdraw_account_util_with_id(account_id);
                textView.setText("您共有3次验证的机会，您已验证" + withdrawAccountUtils.getNum_attempt() + "次");
                if(withdrawAccountUtils.getNum_attempt() > 3) {
                    Toast.makeText(this.activity, "验证失败，验证次数超过三次，该银行卡不能再验证", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this.activity, "验证失败，该银行卡已验证" + withdrawAccountUtils.getNum_attempt() + "次，剩余" + (3 - withdrawAccountUtils.getNum_attempt()) + "次验证机会", Toast.LENGTH_SHORT).show();
                }
                db.close();
            }
            else
            {
                Toast.makeText(this.activity, "网络异常", Toast.LENGTH_SHORT).show();
            }

            try {
                // Keeps the dialog up for one more second on the UI thread before it is dismissed
                // below.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
		}
		else
		{
            // A null feed means no response was stored by the request.
            Toast.makeText(this.activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
		if(pd != null){
			pd.dismiss();
		}
	}
}
