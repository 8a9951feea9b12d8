/*
 * Shows unexpired "city" seeds from the local database in a pull-to-refresh list, ten rows per
 * page, and passes a tapped row's id to GetSeedByIdV3Task on a new thread. loadPage appends the
 * page at index page to the shared list that the adapter displays. onLoadMore advances page and
 * reloads. onRefresh resets page and runs sync, which hands the same list, the list view and the
 * empty-state layout to SysSeedListForRecommendedTask. If the first page is empty, the list is
 * hidden and the empty-state layout is shown; tapping that layout runs sync.
 */
package com.pelronex.tabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleSeedAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.tasks.GetSeedByIdV3Task;
import com.pelronex.tasks.SysSeedListForRecommendedTask;
import com.pelronex.util.Arith;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.Networking;
import com.pelronex.util.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 同城 tab of PariticipateMainActivity: the seeds the discovery list tags "city".
 */
public class SameCitySeedActivity extends BaseTabtabActivity implements XListView.IXListViewListener {

	private XListView listView;
	private LinearLayout linearLayout1;
	private SimpleSeedAdapter adapter;
	private Handler mHandler = new Handler();
	/**
	 * Shared by the adapter and by SysSeedListForRecommendedTask; each row is a map with the keys
	 * name, id, amount and date.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Zero-based page index; with num = 10, page 2 reads rows from offset 20.
	 */
	private int page = 0;
	private int num = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonus_with_info);
		listView = (XListView) findViewById(R.id.xListView);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		listView.setPullLoadEnable(true);
		// The first page is loaded before the adapter and the emptiness check, so the check at the
		// next step sees whether any row was kept.
		loadPage();
		adapter = new SimpleSeedAdapter(this, list, R.layout.custom_row_view,
				new String[] { "name", "id", "amount", "date" },
				new int[] { R.id.textView1, R.id.textView2, R.id.textView3, R.id.tv_date });
		listView.setAdapter(adapter);
		if (list.size() == 0) {
			listView.setVisibility(View.GONE);
			linearLayout1.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textview1)).setText("还没有发现任何商品哦");
			linearLayout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sync();
				}
			});
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> seedMap = (HashMap<String, String>) listView.getItemAtPosition(position);
				// Offline taps show a toast and start nothing.
				if (!new Networking(getApplicationContext()).isNetworkOnline()) {
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
				// The row's "id" string goes to the task along with this class's name as a string;
				// the trailing empty strings fill the task's remaining parameters.
				new Thread(new GetSeedByIdV3Task(SameCitySeedActivity.this, sharedPref.getString("username", ""),
						sharedPref.getString("password", ""), seedMap.get("id"), "SameCitySeedActivity", "", "", "",
						"", "", "", "", "", "", "", "", "")).start();
			}
		});
		listView.setXListViewListener(this);
	}

	/** adds the next page of unexpired "city" seeds from the local DB to list */
	private void loadPage() {
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		// Reads num seeds starting at offset page * num; null entries in the result are skipped.
		for (Seed seed : db.get_limit_discovery_seed_list("city", page * num, num)) {
			if (seed == null) {
				continue;
			}
			Bonus_Stage stage = db.get_stage_with_seedid(seed.getId());
			// A seed is kept only when its stage has a non-null id and its expired value is the
			// string "false".
			if (stage.getId() != null && stage.getExpired().equals("false")) {
				HashMap<String, String> seedMap = new HashMap<String, String>();
				seedMap.put("name", seed.getName());
				seedMap.put("id", Long.toString(seed.getId()));
				// Shown amount = amount × (1 − percentage / 100), computed with Arith and
				// formatted to two decimals; amount 50 with percentage 20 gives 50 × 0.8 =
				// "40.00".
				seedMap.put("amount", new DecimalFormat("#0.00").format(
						Arith.mul(stage.getAmount(), Arith.sub(1, Arith.div(stage.getPercentage(), 100)))));
				// Milliseconds left until the stage expires; days come from integer division by
				// 86,400,000, and hours from the remainder divided by 3,600,000.
				long diff = stage.getExpire_date().getTime() - new Date().getTime();
				long days = diff / (1000 * 60 * 60 * 24);
				long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
				// Example: a diff of 90,000,000 ms gives 1 day and 1 hour. Zero days with zero
				// hours picks the under-one-hour text.
				seedMap.put("date", days == 0 && hours < 1 ? "红包还剩不到1小时" : "红包还剩" + days + "天" + hours + "小时");
				list.add(seedMap);
			}
		}
		db.close();
	}

	private void sync() {
		if (!new Networking(this).isNetworkOnline()) {
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// Failures while creating or starting the thread are only logged.
		try {
			new Thread(new SysSeedListForRecommendedTask(this, sharedPref.getString("username", ""),
					sharedPref.getString("password", ""), listView, "city", list, linearLayout1)).start();
		} catch (Exception e) {
			Log.e("SameCitySeedActivity", e.toString());
		}
	}

	/**
	 * Ends both the refresh and the load-more indicators and sets the refresh-time label.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// mHandler was created with the activity, so the work runs on the main thread 2000 ms
		// later.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resetting page means the next load-more reads offset 10 again.
				page = 0;
				sync();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page is raised before loading, so the first load-more after onCreate reads rows
				// 10 to 19. notifyDataSetChanged then shows the appended rows.
				page++;
				loadPage();
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}
}
