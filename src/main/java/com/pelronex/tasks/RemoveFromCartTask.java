/*
 * Removes one or more seeds from the shopping cart on the server, then mirrors the removal on the
 * cart screen. run() posts username, password and seed_ids to remove_from_cart, reads the reply
 * from RestClient.feed and checks its "status". On "1" the UI thread hides the progress overlay,
 * deletes matching rows from the list backing the CartAdatpter, swaps in linearLayout1 when no
 * rows remain, clears every row's selection, and subtracts change_num from the stored cart_num
 * while updating MainActivity.badge_cart. Any other outcome hides the progress overlay and shows a
 * failure or connection toast.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelronex.layout.CartAdatpter;
import com.pelronex.main.MainActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从购物篮中删除商品
 *
 */
public class RemoveFromCartTask implements Runnable {
	private String username;
	private String password;
	/**
	 * May be wrapped in square brackets, such as "[4,9]"; the brackets are stripped before
	 * matching.
	 */
	private String seed_ids;
	private Activity activity;
	private RelativeLayout progressBar;
	private ListView listView;
	/**
	 * The same list the adapter displays; rows are removed in place, so the adapter sees them
	 * after notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> list;
	private RelativeLayout relativeLayout1;
	private CartAdatpter cartAdapter;
	private LinearLayout linearLayout1;
	private View line;
	private RelativeLayout relativeLayout2;
	/**
	 * The constructor value is overwritten by the stored preference before it is ever used.
	 */
	private String cart_num;
	/**
	 * Number of items subtracted from the stored cart count on success.
	 */
	private int change_num;
	private boolean flag;
	
	/**
	 * flag arrives as a Boolean and is unboxed on assignment, so it must not be null.
	 */
	public RemoveFromCartTask(Activity activity, String username, String password,
			String seed_ids, Boolean flag,
			List<HashMap<String, String>> list,
			CartAdatpter cartAdapter, RelativeLayout progressBar, ListView listView,
			RelativeLayout relativeLayout1, LinearLayout linearLayout1, View line,
			RelativeLayout relativeLayout2, String cart_num, int change_num) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_ids = seed_ids;
		this.flag = flag;
		this.list = list;
		this.cartAdapter = cartAdapter;
		this.progressBar = progressBar;
		this.listView = listView;
		this.relativeLayout1 = relativeLayout1;
		this.linearLayout1 = linearLayout1;
		this.line = line;
		this.relativeLayout2 = relativeLayout2;
		this.cart_num = cart_num;
		this.change_num = change_num;
	}

	@Override
	public void run() {
		try {
			RestClient.connect_remove_from_cart(URL_UTIL.serverUrl() + "remove_from_cart",
					username, password,seed_ids);
		} catch (Exception e) {
			// Failures are only logged; the reply is still read from RestClient.feed below.
			Log.i("doInBackground: ", e.toString());
		}

		String result = RestClient.feed;
		if (result != null) {
			Log.i("PostExecute: ", result);
			String code = "";
			try {
				JSONObject json = new JSONObject(result);

				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (code.equals("1")) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						// Example: "[4,9]" becomes "4,9" and then "4" and "9". Ids must not carry
						// spaces, since " 9" would not equal "9".
						String[] seed_ids_arr = seed_ids.replace("[","").replace("]","").split(",");
						// Removing through the iterator avoids a ConcurrentModificationException.
						// Every row needs a "seed_id", or the equals call throws.
						Iterator<HashMap<String, String>> it = list.iterator();
						while (it.hasNext()) {
							 HashMap<String, String> map = it.next();
							 for (int i = 0; i < seed_ids_arr.length; i++) {
								 if (map.get("seed_id").equals(seed_ids_arr[i])) {
									 it.remove();
									 // The row is already gone, so the remaining ids need not be
									 // checked against it.
									 break;
								 }
							 }
						}
						if (list.size() == 0) {
							listView.setVisibility(View.GONE);
							relativeLayout1.setVisibility(View.GONE);
							linearLayout1.setVisibility(View.VISIBLE);
							line.setVisibility(View.GONE);
							relativeLayout2.setVisibility(View.GONE);
						}
						// 全不选
						flag = false;
						// 刷新listview和TextView的显示
						for (int i = 0; i < list.size(); i++) {
							// The adapter's static selection map is keyed by position, so each
							// remaining position is reset to false, and the row's "choosed" entry
							// is set to the string "false".
							CartAdatpter.getIsSelected().put(i, flag);
							list.get(i).put("choosed", flag + "");
						}
						cartAdapter.notifyDataSetChanged();
						
						flag = true;
						SharedPreferences sharedPref = activity.getSharedPreferences(
								"mypref", Context.MODE_PRIVATE);
						// An empty stored count is treated as "0"; a non-numeric value would make
						// parseInt throw.
						cart_num= sharedPref.getString("cart_num","");
						if (cart_num == null || cart_num.equals("")) {
							cart_num = "0";
						}
						// Example: stored "5" with change_num 2 gives 3 and the badge shows "3";
						// stored "1" with change_num 3 gives -2, which is clamped to "0" and hides
						// the badge.
						int num = Integer.parseInt(cart_num) - change_num;
						SharedPreferences.Editor editor = sharedPref.edit();
						if (num >= 0) {
							editor.putString("cart_num", num + "");
							editor.commit();
							
							if(num == 0){
								MainActivity.badge_cart.hide();
							}
							else{
								MainActivity.badge_cart.setText(num+"");
								MainActivity.badge_cart.show();
							}
						}
						else {
							editor.putString("cart_num", "0");
							editor.commit();
							
							MainActivity.badge_cart.hide();
						}
						
						Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
					}
				});
			}
			else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
