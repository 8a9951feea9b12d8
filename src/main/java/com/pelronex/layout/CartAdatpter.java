/*
 * Binds cart rows from string maps and keeps a position-keyed map of checked states. Whenever a
 * checkbox or a quantity changes, or notifyDataSetChanged runs, sendTotal walks the whole list and
 * posts two messages to the handler. A quantity change also updates the row map at once, then
 * starts UpdateNumCartTask on a new thread with the new number and the difference from the old
 * one.
 */
package com.pelronex.layout;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.tasks.UpdateNumCartTask;
import com.pelronex.util.AddAndSubView;
import com.pelronex.util.Arith;
import com.pelronex.util.URL_UTIL;

import java.util.HashMap;
import java.util.List;

/**
 * 购物车列表：勾选、数量加减；选中商品的总价(what 10)和是否全选(what 11)发给handler
 */
public class CartAdatpter extends BaseAdapter {
	/**
	 * Static, so every new adapter replaces the map for all users of getIsSelected. It is keyed by
	 * list position, not by seed.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private Activity activity;
	private Handler handler;
	private RelativeLayout progressBar;
	private List<HashMap<String, String>> list;

	public CartAdatpter(Activity activity, Handler handler, RelativeLayout progressBar, List<HashMap<String, String>> list) {
		this.activity = activity;
		this.handler = handler;
		this.progressBar = progressBar;
		this.list = list;
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			// Boolean.parseBoolean gives true only for "true" (ignoring case), so a missing or
			// other "choosed" value starts unchecked.
			isSelected.put(i, Boolean.parseBoolean(list.get(i).get("choosed")));
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		sendTotal();
	}

	private void sendTotal() {
		double total = 0;
		// Starts true only for a non-empty list, so an empty cart reports a total of 0 and "not
		// all selected".
		boolean all = list.size() > 0;
		for (int i = 0; i < list.size(); i++) {
			if (isSelected.get(i)) {
				// The money text has a one-character prefix that substring(1) drops. For example,
				// "¥12.50" with number "3" adds 37.5 to the total.
				total += Arith.mul(Double.parseDouble(list.get(i).get("money").substring(1)),
						Integer.parseInt(list.get(i).get("number")));
			} else {
				all = false;
			}
		}
		// The total is sent as a boxed Float in the message's obj.
		handler.sendMessage(handler.obtainMessage(10, (float) total));
		handler.sendMessage(handler.obtainMessage(11, all));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.custom_cart_view, parent, false);
		}
		final HashMap<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.seed_name)).setText(map.get("seed_name"));
		((TextView) convertView.findViewById(R.id.money)).setText(map.get("money"));
		((TextView) convertView.findViewById(R.id.amount)).setText(map.get("amount"));
		((TextView) convertView.findViewById(R.id.date)).setText(map.get("date"));
		SimpleSeedDescImgAdapter.loadImage(activity, URL_UTIL.imgUrl() + "seed_image_v2/" + map.get("seed_id") + ".jpg/middle",
				(ImageView) convertView.findViewById(R.id.iv_seed));

		CheckBox choosed = (CheckBox) convertView.findViewById(R.id.choosed);
		// Recycled rows reuse the CheckBox, so its state is reset from the map on every bind.
		choosed.setChecked(isSelected.get(position));
		choosed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				// Writes the choice both to the shared map and to the row's own "choosed", so both
				// stay in step.
				isSelected.put(position, checked);
				map.put("choosed", checked + "");
				sendTotal();
			}
		});

		AddAndSubView addAndSub = (AddAndSubView) convertView.findViewById(R.id.add_and_sub);
		// Cleared before setNum so that restoring a recycled row's number cannot reach the
		// listener left over from the row's previous position.
		addAndSub.setOnNumChangeListener(null);
		addAndSub.setNum(Integer.parseInt(map.get("number")));
		addAndSub.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
			public void onNumChange(View view, int num) {
				// 按钮和输入框都会通知同一个数量，只处理一次
				int change_num = num - Integer.parseInt(map.get("number"));
				if (change_num == 0) {
					return;
				}
				// The row map is updated before the request starts. For example, going from 2 to 5
				// sends num "5" and change_num 3.
				map.put("number", num + "");
				sendTotal();
				progressBar.setVisibility(View.VISIBLE);
				SharedPreferences sharedPref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
				new Thread(new UpdateNumCartTask(activity, sharedPref.getString("username", ""),
						sharedPref.getString("password", ""), map.get("seed_id"), num + "", false,
						handler, null, progressBar, change_num)).start();
			}
		});
		return convertView;
	}
}
