/*
 * Submits a withdrawal of withdraw_amount from account_id together with a code, following the same
 * pattern: a progress dialog in onPreExecute, a RestClient call in the background, and a result
 * read from the static RestClient.feed. onPostExecute parses "status" and "withdraw_id" from the
 * JSON reply. On "1" it stores a local Withdraw row marked "Pending" when an id came back, then
 * opens WithdrawResultActivity and finishes this one. Other status values only show toasts, and
 * the dialog is dismissed at the end.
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
import com.pelronex.models.Withdraw;
import com.pelronex.tabs.WithdrawResultActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawTask extends AsyncTask<String,Void,String> {

	private ProgressDialog pd;

    private String withdraw_amount;
    private Long account_id;
    private String username;
    private String password;
    /**
     * Sent with the submission; inside onPostExecute a local variable of the same name holds the
     * server status instead.
     */
    private String code;
    private Activity activity;
    private View v;

	public WithdrawTask(Activity activity, String username, String password, String withdraw_amount, Long account_id, String code, View v, ProgressDialog pd){
		this.activity = activity;
        this.username = username;
        this.password = password;
        this.withdraw_amount = withdraw_amount;
        this.account_id = account_id;
        this.code = code;
        this.v = v;
        this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

        // Built from v's context and shown before doInBackground starts; the divider lookup below
        // depends on it being shown.
        pd = new ProgressDialog(v.getContext(),R.style.PDTheme);
        pd.setTitle("正在提交...");
        pd.setMessage("请稍候.");
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();

        int dividerId = pd.getContext().getResources().getIdentifier( "android:id/titleDivider", null, null);
        View divider = pd.findViewById(dividerId);
        divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
	}
 
	//在doInBackground方法中进行异步任务的处理.
	@Override
	protected String doInBackground(String... params) {
		try {
            // account_id is concatenated into text and the code field goes as the last argument;
            // exceptions are only logged.
            RestClient.connect_withdraw_amount( URL_UTIL.serverUrl()+"withdraw_submit", this.withdraw_amount, account_id+"", username, password, code);
		} catch(Exception e){
			Log.i("doInBackground: ", e.toString());
		}
     	// Returns the shared static field, whatever it held after the call.
     	return RestClient.feed;
	}
     
	//onPostExecute方法用于在执行完后台任务后更新UI,显示结果.
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result != null){
			Log.i("PostExecute: ", result);

    		String code = "";
            // 0 marks "no id". Both reads share one try, so a reply with "status" but no
            // "withdraw_id" leaves code set and withdraw_id at 0.
            Long withdraw_id = 0L;

            JSONObject json;
            try {
                json = new JSONObject(result);
                code = json.getString("status");
                withdraw_id = json.getLong("withdraw_id");
                Log.i("status", "code:"+ code);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(code.equals("1")) // When success
            {
                Toast.makeText(this.activity, "提交成功", Toast.LENGTH_SHORT).show();

                // Only a nonzero id creates the local record, so a success reply without an id
                // still navigates but stores nothing.
                if(withdraw_id != null && withdraw_id != 0) {
                    DatabaseImp db = new DatabaseImp(this.activity);
                    db.open();
                    // The new row is stamped with the current time and the status "Pending".
                    db.create_withdraw(new Withdraw(withdraw_id, account_id, withdraw_amount, new java.util.Date(), "Pending"));
                    db.close();
                }

                // Passes the account id as text, the amount, and fixed "union" and "withdraw"
                // values to the result screen.
                Intent intent_start = new Intent(this.activity, WithdrawResultActivity.class);
                intent_start.putExtra("account_id", account_id+"");
                intent_start.putExtra("withdraw_amount", withdraw_amount);
                intent_start.putExtra("withdraw_type", "union");
                intent_start.putExtra("type", "withdraw");
                activity.startActivity(intent_start);
                activity.finish();
            }
            else if(code.equals("0")) // Failed
            {
                Toast.makeText(this.activity, "提交失败", Toast.LENGTH_SHORT).show();
            }
            else if(code.equals("2"))
            {
                Toast.makeText(this.activity, "验证码错误", Toast.LENGTH_SHORT).show();
            }
            else if(code.equals("3"))
            {
                Toast.makeText(this.activity, "余额不足", Toast.LENGTH_SHORT).show();
            }
            else if(code.equals("4"))
            {
                Toast.makeText(this.activity, "改提现账号已被删除，请退出重新进入该页", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(this.activity, "网络异常", Toast.LENGTH_SHORT).show();
            }

            try {
                // Holds the dialog for one second on the UI thread before it is dismissed.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
		}
		else
		{
            Toast.makeText(this.activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
		// Dismisses whichever dialog onPreExecute left in pd, on both the parsed and the
		// null-result paths.
		if(pd != null){
			pd.dismiss();
		}
	}
}
