/*
 * Shows the stored user's bonus records in a pull-to-refresh list, reading them from the local
 * database in pages of num rows per page. onCreate loads the first page into list. If that page
 * yields no rows, it shows a tappable empty panel instead of the list. Tapping the panel or
 * pulling to refresh starts SyncBonusListTask on a new thread; that task is handed listView, list
 * and linearLayout2. Load-more reads the next page from the database and appends it to the same
 * list. Both pull callbacks run on mHandler after a 2000 ms delay.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimplePelronexAdapter;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus;
import com.pelronex.tasks.SyncBonusListTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;
import com.pelronex.util.XListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class OwnPelronexActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Zero-based page index; the query offset is page*num, so page 2 with num 10 reads from offset
	 * 20.
	 */
	private int page = 0;
	/**
	 * Only onLoadMore assigns this field; onCreate reads the id into a local of the same name, so
	 * the field stays 0 until the first load-more.
	 */
	Long user_id = 0L;
	private XListView listView;
	private int num = 10;
	/**
	 * Row data for the adapter, keyed "name", "seed_id" and "amount"; it is appended to in place
	 * and also passed to the sync task.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private Handler mHandler;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	private TextView textView1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.own_pelronex);
		ActionBar mActionBar = getActionBar();
		mActionBar.hide();
		findViewById(R.id.line).setVisibility(View.GONE);
		// 改变顶部标题
		((TextView) findViewById(R.id.activity_device_manage_title_invitation))
				.setText(R.string.own_money);

		listView = (XListView) findViewById(R.id.xListView);
		listView.setPullLoadEnable(true);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout1.setVisibility(View.GONE);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		textView1 = (TextView) findViewById(R.id.textview1);
		
		DatabaseImp db = new DatabaseImp(OwnPelronexActivity.this);
		db.open();
		SharedPreferences sharedPref = getSharedPreferences("mypref",
				Context.MODE_PRIVATE);
		Long user_id = sharedPref.getLong("userid", 0);
		// First page, offset 0.
		ArrayList<Bonus> bonus_in_list = db.get_limit_bonus_in(user_id, page*num, num);
		
		// Walks the page backwards, so rows are added in reverse of the query's order. Records
		// whose seed lookup returns null are skipped.
		for (int i = bonus_in_list.size() - 1; i >= 0; i--) {
			if (db.get_seed_with_id(bonus_in_list.get(i).getSeed_id()) != null) {
				HashMap<String, String> recordMap = new HashMap<String, String>();
				recordMap.put("name", db.get_seedname_with_id(bonus_in_list
						.get(i).getSeed_id()));
				recordMap.put("seed_id", "" + bonus_in_list.get(i).getSeed_id());
				// Going through Double.toString and toPlainString keeps the amount out of exponent
				// form; for example, 1.0E-4 is shown as "+0.0001".
				BigDecimal bd = new BigDecimal(Double.toString(bonus_in_list
						.get(i).getAmount()));
				recordMap.put("amount", "+" + bd.toPlainString());
				list.add(recordMap);
			}
		}
		db.close();
		
		// No displayable rows on the first page: hide the list and use linearLayout2 as the
		// trigger for a sync.
		if (list.size() == 0) {
			listView.setVisibility(View.GONE);
			linearLayout2.setVisibility(View.VISIBLE);
			textView1.setText("您还没有参与任何商品的购买呦");
			linearLayout2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SharedPreferences sharedPref = OwnPelronexActivity.this.getSharedPreferences(
							"mypref", Context.MODE_PRIVATE);
					String username = sharedPref.getString("username", "");
					String password = sharedPref.getString("password", "");
					Networking net = new Networking(getApplicationContext());
					if (net.isNetworkOnline()) {
						// 同步分红记录
						try {
							// The constant 3 is passed through as-is. Any exception thrown while
							// building or starting the thread is only logged.
							SyncBonusListTask task = new SyncBonusListTask(
									OwnPelronexActivity.this, username, password,3,
									listView, list, linearLayout2);
							Thread t = new Thread(task);
							t.start();

						} catch (Exception e) {
							Log.e("OwnPelronexActivity", e.toString());
						}
					} else {
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		} else {
			// The keys and view ids pair up by position: name, seed_id, amount.
			SimplePelronexAdapter adapter = new SimplePelronexAdapter(
					OwnPelronexActivity.this, list,
					R.layout.custom_own_pelronex_view, new String[] { "name",
							"seed_id", "amount" }, new int[] { R.id.name,
							R.id.seed_id, R.id.amount });

			listView.setAdapter(adapter);
		}
		// mHandler is created last, so the pull callbacks depend on onCreate having finished.
		listView.setXListViewListener(this);
		mHandler = new Handler();
	}

	/**
	 * View-argument overload that delegates to the no-argument onBackPressed.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back does not pop the task stack; it starts MainActivity with CURRENT_TAB "4" and
		// finishes this screen.
		Intent intent = new Intent(OwnPelronexActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "4");
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Ends both the refresh and the load-more indicators, because either pull callback may call
	 * it.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resets paging so the next load-more reads offset num again. The sync runs on its
				// own thread, and onLoad below runs right away without waiting for it.
				page = 0;
				SharedPreferences sharedPref = OwnPelronexActivity.this.getSharedPreferences(
						"mypref", Context.MODE_PRIVATE);
				String username = sharedPref.getString("username", "");
				String password = sharedPref.getString("password", "");
				Networking net = new Networking(getApplicationContext());
				if (net.isNetworkOnline()) {
					// 同步分红记录
					try {
						SyncBonusListTask task = new SyncBonusListTask(
								OwnPelronexActivity.this, username, password,3,
								listView, list, linearLayout2);
						Thread t = new Thread(task);
						t.start();

					} catch (Exception e) {
						Log.e("OwnPelronexActivity", e.toString());
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
							.show();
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
				// Advance the page first and undo it if the page is empty, so repeated pulls at
				// the end stay on the last page. With 25 records, page 2 returns 5 rows, page 3
				// returns 0, and page goes back to 2.
				page = page + 1;
				Log.i("list size before:", "" + list.size());
				DatabaseImp db = new DatabaseImp(OwnPelronexActivity.this);
				db.open();
				SharedPreferences sharedPref = getSharedPreferences("mypref",
						Context.MODE_PRIVATE);
				user_id = sharedPref.getLong("userid", 0);
				ArrayList<Bonus> update_bonus_in_list = db.get_limit_bonus_in(
						user_id, page * num, num);
				if (update_bonus_in_list.size() == 0) {
					page = page-1;
				}
				for (int i = update_bonus_in_list.size() - 1; i >= 0; i--) {
					if (db.get_seed_with_id(update_bonus_in_list.get(i)
							.getSeed_id()) != null) {
						HashMap<String, String> recordMap = new HashMap<String, String>();
						recordMap.put("name", db
								.get_seedname_with_id(update_bonus_in_list
										.get(i).getSeed_id()));
						recordMap.put("seed_id", ""
								+ update_bonus_in_list.get(i).getSeed_id());
						BigDecimal bd = new BigDecimal(Double
								.toString(update_bonus_in_list.get(i).getAmount()));
						recordMap.put("amount", "+" + bd.toPlainString());
						list.add(recordMap);
					}
				}
				db.close();
				// Signals the list change after rows are appended in place.
				listView.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

}
