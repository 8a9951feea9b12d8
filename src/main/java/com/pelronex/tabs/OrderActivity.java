/*
 * Shows the orders for one tab in a pull-to-refresh list. Each time the screen resumes, and on
 * each pull-down refresh, it checks connectivity, reads the saved username and password, and
 * starts a SyncOrderListTask on a new thread. That task is handed the list view, the loading views
 * and the shared row list, so showing the results is left to it. Before the task starts, the
 * loading layout with the animated gif is shown and the list is hidden. With no connection only a
 * toast appears.
 */
package com.pelronex.tabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tasks.SyncOrderListTask;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.MyGifView;
import com.pelronex.util.Networking;
import com.pelronex.util.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderActivity extends BaseTabtabActivity implements
		XListView.IXListViewListener {
	private XListView listView;
	private RelativeLayout relativeLayout1;
	private MyGifView gif;
	private LinearLayout linearLayout1;
	/**
	 * Rows shared with every SyncOrderListTask this activity starts; the same instance is passed
	 * on resume and on refresh.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	// 定义Handler对象
	private Handler mHandler;
	private String tab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);

		Intent intent = getIntent();
		// Tab identifier from the launching intent; it is null if the extra is absent and is
		// passed to the sync task as is.
		tab = intent.getStringExtra("tab");
		listView = (XListView) findViewById(R.id.xListView);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		gif = (MyGifView) findViewById(R.id.gif1);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		gif.setMovieResource(R.raw.waiting);

		// Only pull-down refresh is enabled; paging by pulling up is switched off.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		mHandler = new Handler();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Shown before the network check, so when offline the loading layout stays visible and the
		// list stays hidden.
		relativeLayout1.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		gif.setPaused(false);

		Networking networking = new Networking(getApplicationContext());
		boolean online = networking.isNetworkOnline();
		if (online) {
			SharedPreferences sharedPref = getSharedPreferences(
					"mypref", Context.MODE_PRIVATE);
			// The empty defaults mean the task still starts, with blank credentials, when nothing
			// was saved.
			String username = sharedPref.getString("username",
					"");
			String password = sharedPref.getString("password",
					"");
			try {
				SyncOrderListTask task = new SyncOrderListTask(this, username,
						password, tab, listView, relativeLayout1, gif,
						linearLayout1, list, tab);
				Thread t = new Thread(task);
				t.start();
			} catch (Exception e) {
				Log.e("RecordActivity", e.toString());
			}
		} else {
			Toast.makeText(getApplicationContext(), "您的网络好像不给力，请稍后再试",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Ends both the refresh and the load-more indicators of the list and sets its last-refresh
	 * label.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Runs two seconds later on the main thread through the Handler made in onCreate, so the
		// toast and onLoad touch views on the UI thread.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Networking n = new Networking(getApplicationContext());
				if (n.isNetworkOnline()) {
					SharedPreferences sharedPref = getSharedPreferences(
							"mypref", Context.MODE_PRIVATE);
					String username = sharedPref.getString(
							"username", "");
					String password = sharedPref.getString(
							"password", "");
					try {
						SyncOrderListTask task = new SyncOrderListTask(
								OrderActivity.this, username, password, tab,
								listView, relativeLayout1, gif, linearLayout1,
								list, tab);
						Thread t = new Thread(task);
						t.start();
					} catch (Exception e) {
						Log.e("RecordActivity", e.toString());
					}
				} else {
					Toast.makeText(getApplicationContext(), "您的网络好像不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}

				// Called right after the thread starts rather than when it ends, so the refresh
				// header closes while the sync may still be running.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 2000);
	}

}
