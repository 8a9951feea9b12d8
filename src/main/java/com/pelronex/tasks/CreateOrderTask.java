/*
 * AsyncTask that sends the user's credentials, an item list and a contact id to the server's
 * "create_order" endpoint behind a cancelable progress dialog. On status "1" it lowers the cart
 * count stored in the "mypref" preferences by size. It then reads the returned "order" object and
 * opens ChoosePayWayActivity with the order id and amount. Statuses "2" and "3" each show their
 * own toast, and any other status or a null reply shows a connection toast. The dialog is
 * dismissed afterwards in every case.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.wxapi.ChoosePayWayActivity;
import com.pelronex.models.OrderD;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String username, password, item_list, contact_id;
	private ProgressDialog pd;
	/**
	 * Number of items being ordered; subtracted from the stored cart count on success.
	 */
	private int size;

	public CreateOrderTask(Activity datatActivity, String username, String password, String item_list, String contact_id,
			int size, ProgressDialog pd) {
		this.activity = datatActivity;
		this.username = username;
		this.password = password;
		this.item_list = item_list;
		this.contact_id = contact_id;
		this.size = size;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Replaces any dialog passed to the constructor; this instance is the one dismissed in
		// onPostExecute.
		pd = new ProgressDialog(activity, R.style.PDTheme);
		pd.setTitle("创建订单...");
		pd.setMessage("请稍候.");
        pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();
        int dividerId = pd.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = pd.findViewById(dividerId);
        divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
	}

	@Override
	protected String doInBackground(String... arg0) {
		try {
			RestClient.connect_create_order(URL_UTIL.serverUrl() + "create_order", username, password,
					item_list, contact_id);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// Returns the static RestClient.feed, which holds the reply the connect call left there.
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			String code = "";
			// Declared outside the try so the success branch can read the nested "order" object
			// from the same parse.
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				try {
					SharedPreferences sharedPref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
					String cart_num = sharedPref.getString("cart_num", "");
					// The count is kept as a string. For example, a stored "5" with size 2 becomes
					// "3".
					cart_num = "" + (Integer.parseInt(cart_num) - size);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("cart_num", cart_num);
					// commit writes synchronously, so the new count is saved before the next
					// activity starts.
					editor.commit();
					OrderD order = OrderD.convertFromJSONOrderD(json.getJSONObject("order"));
					Log.i("order:", order.toString());
					Intent intent = new Intent(activity, ChoosePayWayActivity.class);
					// Id and amount are passed as strings by concatenating with "", so the
					// receiving activity must read them as strings.
					intent.putExtra("order_id", order.getId() + "");
					intent.putExtra("order_amount", order.getOrder_amount() + "");
					activity.startActivity(intent);
					// Finishing here stops back navigation from returning to the order screen.
					activity.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if(code.equals("2"))
			{
				Toast.makeText(activity, "过期商品不能购买哦", Toast.LENGTH_SHORT).show();
			} else if(code.equals("3"))
			{
				Toast.makeText(activity, "缺货商品不能购买哦", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
		}
		if (pd != null) {
			pd.dismiss();
		}
	}
}
