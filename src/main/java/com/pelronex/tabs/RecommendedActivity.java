/*
 * Shows a paged, pull-to-refresh list of "recommended" seeds read from the local database, keeping
 * only seeds whose stage is not expired. Each kept seed becomes a row map with its name, id,
 * reduced amount and remaining time. onCreate loads page 0 into the shared list and either binds
 * the adapter or shows an empty panel whose tap starts a background sync task. Refresh resets the
 * page and starts that same task with the list, list view and panel. Load more reads the next
 * slice and appends it, and a row tap fetches that seed on a new thread.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class RecommendedActivity extends BaseTabtabActivity implements XListView.IXListViewListener {

	/**
	 * Fires onRefresh and onLoadMore through setXListViewListener, which is called near the end of
	 * onCreate.
	 */
	private XListView listView;
	/**
	 * Created at the end of onCreate, so refresh and load-more callbacks only work after onCreate
	 * has finished; it posts their delayed work to the thread that created it.
	 */
	private Handler mHandler;
	private LinearLayout linearLayout1;
	private TextView textView1;
	/**
	 * Backs the adapter and is also handed to SysSeedListForRecommendedTask, so rows from the
	 * database and from the sync task share one list.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	Long user_id = (long) 0;

	/**
	 * Zero-based page index; the database offset is page * num, so page 2 with num 10 reads rows
	 * 20 to 29.
	 */
	private int page = 0;
	private int num = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonus_with_info);
		listView = (XListView) findViewById(R.id.xListView);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		textView1 = (TextView) findViewById(R.id.textview1);
		listView.setPullLoadEnable(true);

		DatabaseImp db = new DatabaseImp(RecommendedActivity.this);
		db.open();
		// Reads the first page only; later pages come from onLoadMore.
		ArrayList<Seed> seeds = db.get_limit_discovery_seed_list("recommended",
				page * num, num);
		Log.i("RecommendedActivity", "seed num: " + seeds.size());
		for (Seed seed : seeds) {
			if (seed == null) {
				continue;
			}
			Bonus_Stage stage = db.get_stage_with_seedid(seed.getId());
			// Skips seeds whose stage has a null id or whose expired flag is anything but the
			// exact string "false".
			if (stage.getId() != null && stage.getExpired().equals("false")) {
				HashMap<String, String> seedMap = new HashMap<String, String>();
				seedMap.put("name", seed.getName());
				seedMap.put("id", Long.toString(seed.getId()));

				DecimalFormat df1 = new DecimalFormat("#0.00");// 格式化小数
				// Applies the percentage as a reduction through Arith: amount 100 with percentage
				// 20 gives 100 * (1 - 0.2) = 80, shown as "80.00".
				String amount = df1.format(Arith.mul(stage.getAmount(),
						Arith.sub(1, Arith.div(stage.getPercentage(), 100))));
				seedMap.put("amount", amount);
				Date date = new Date();// 获取当前时间
				Date d = stage.getExpire_date();
				SimpleDateFormat dformat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					// Integer division then splits the gap into whole days and leftover hours. For
					// example, 98,400,000 ms gives days 1 and hours 3. A null expire date throws
					// here, and the catch leaves the row without a "date" entry, but the row is
					// still added.
					long diff = d.getTime() - date.getTime();// 毫秒差值
					long days = diff / (1000 * 60 * 60 * 24);
					long hours = (diff - days * (1000 * 60 * 60 * 24))
							/ (1000 * 60 * 60);
					long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
							* (1000 * 60 * 60))
							/ (1000 * 60);

					// Covers any gap under one hour, for example 40 minutes, where days and hours
					// are both 0.
					if (days == 0 && hours < 1) {
						seedMap.put("date", "红包还剩不到1小时");
					} else {
						seedMap.put("date", "红包还剩" + days + "天" + hours + "小时");
					}

				} catch (Exception e) {
				}

				list.add(seedMap);
			}
		}
		db.close();

		// With no valid seeds, no adapter is set; the list is hidden and the tappable empty panel
		// is shown instead.
		if (list.size() == 0) {
			listView.setVisibility(View.GONE);
			linearLayout1.setVisibility(View.VISIBLE);
			textView1.setText("还没有发现任何商品哦");
			linearLayout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					Networking networking = new Networking(
							RecommendedActivity.this);
					// Reads the stored username and password, which default to empty strings when
					// not yet saved. It then runs the sync off the main thread.
					if (networking.isNetworkOnline()) {
						SharedPreferences sharedPref = getSharedPreferences(
								"mypref", Context.MODE_PRIVATE);
						String username = sharedPref
								.getString("username", "");
						String password = sharedPref
								.getString("password", "");
						try {
							SysSeedListForRecommendedTask runnable = new SysSeedListForRecommendedTask(
									RecommendedActivity.this, username,
									password, listView, "recommended", list,
									linearLayout1);
							Thread thread = new Thread(runnable);
							thread.start();
						} catch (Exception e) {
							Log.e("RecommendedActivity", e.toString());
						}
					} else {
						Toast.makeText(getApplicationContext(), "网络异常",
								Toast.LENGTH_SHORT).show();
					}

				}
			});
		} else {
			// Maps the four row keys to the four row views in the same order.
			SimpleSeedAdapter adapter = new SimpleSeedAdapter(this, list,
					R.layout.custom_row_view, new String[] { "name", "id",
							"amount", "date" }, new int[] { R.id.textView1,
							R.id.textView2, R.id.textView3, R.id.tv_date });
			listView.setAdapter(adapter);
		}

		// set listener in listview
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> seedMap = new HashMap<String, String>();
				// The adapter items are the row maps built above, so the cast gives back the map
				// with the "id" key.
				seedMap = (HashMap<String, String>) listView
						.getItemAtPosition(position);
				DatabaseImp db = new DatabaseImp(RecommendedActivity.this);
				db.open();
				Seed seed = db.get_seed_with_id(Long.parseLong(seedMap
						.get("id")));
				db.close();
				// Starts the fetch only when the database lookup returned a seed with a nonzero
				// id.
				if (seed.getId() != 0) {
					Networking networking = new Networking(
							getApplicationContext());
					if (networking.isNetworkOnline()) {
						SharedPreferences sharedPref = getSharedPreferences(
								"mypref", Context.MODE_PRIVATE);
						String username = sharedPref
								.getString("username", "");
						String password = sharedPref
								.getString("password", "");
						try {
							// Passes the seed id and "RecommendedActivity" as the caller tag;
							// every remaining argument is an empty string.
							Runnable runnable = new GetSeedByIdV3Task(
									RecommendedActivity.this, username,
									password, Long.toString(seed.getId()),
									"RecommendedActivity", "", "", "", "", "",
									"", "", "", "", "", "", "");
							new Thread(runnable).start();
						} catch (Exception e) {
							Log.e("VIPSeedActivity", e.toString());
						}
					} else {
						Toast.makeText(getApplicationContext(), "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// set listener
		listView.setXListViewListener(this);
		mHandler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 停止刷新，恢复默认 */
	private void onLoad() {
		// Ends both the header refresh and the footer load-more states, so this one call serves
		// both callbacks.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Runs after 2 seconds on mHandler's thread. The sync itself runs on a new thread, so
		// onLoad runs right after starting it, not after it finishes.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resets paging so a later load more starts again from page 1.
				page = 0;
				SharedPreferences sharedPref = getSharedPreferences("mypref",
						Context.MODE_PRIVATE);
				String username = sharedPref.getString("username", "");
				String password = sharedPref.getString("password", "");
				Networking networking = new Networking(RecommendedActivity.this);
				if (networking.isNetworkOnline()) {
					try {
						SysSeedListForRecommendedTask runnable = new SysSeedListForRecommendedTask(
								RecommendedActivity.this, username, password,
								listView, "recommended", list, linearLayout1);
						Thread thread = new Thread(runnable);
						thread.start();
					} catch (Exception e) {
						Log.e("RecommendedActivity", e.toString());
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络异常",
							Toast.LENGTH_SHORT).show();
				}

				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Advances the page before reading, so the first load more reads offset 10 with
				// num 10.
				page++;
				DatabaseImp db = new DatabaseImp(RecommendedActivity.this);
				db.open();
				ArrayList<Seed> seeds = db.get_limit_discovery_seed_list(
						"recommended", page * num, num);
				Log.i("RecommendedActivity", "seed num: " + seeds.size());
				// This local list shadows the field and holds only the new page; it is appended to
				// the shared list below.
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				for (Seed seed : seeds) {

					Bonus_Stage stage = db.get_stage_with_seedid(seed.getId());
					if (stage.getId() != null
							&& stage.getExpired().equals("false")) {

						HashMap<String, String> seedMap = new HashMap<String, String>();
						seedMap.put("name", seed.getName());
						seedMap.put("id", Long.toString(seed.getId()));
						DecimalFormat df1 = new DecimalFormat("#0.00");// 格式化小数
						String amount = df1.format(Arith.mul(stage.getAmount(),
								Arith.sub(1,
										Arith.div(stage.getPercentage(), 100))));
						seedMap.put("amount", amount);
						Date date = new Date();// 获取当前时间
						Date d = stage.getExpire_date();
						SimpleDateFormat dformat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							long diff = d.getTime() - date.getTime();// 毫秒差值

							long days = diff / (1000 * 60 * 60 * 24);
							long hours = (diff - days * (1000 * 60 * 60 * 24))
									/ (1000 * 60 * 60);
							long minutes = (diff - days
									* (1000 * 60 * 60 * 24) - hours
									* (1000 * 60 * 60))
									/ (1000 * 60);

							if (days == 0 && hours < 1) {
								seedMap.put("date", "红包还剩不到1小时");
							} else {
								seedMap.put("date", "红包还剩" + days + "天" + hours
										+ "小时");
							}

						} catch (Exception e) {
						}

						list.add(seedMap);
					}
				}
				db.close();
				// Appends to the list the adapter already holds, then notifies the view so the new
				// rows appear below the existing ones.
				RecommendedActivity.this.list.addAll(list);
				listView.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

}
