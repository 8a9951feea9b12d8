/*
 * Fills a grid of VIP seeds through SeedIdsPurchaseTask, which runs again on every onResume. Each
 * run receives the grid, the shared list, the GIF and the loading, content and error views. Each
 * resume first shows the loading state. When offline, it pauses the GIF, shows the error layout
 * and hides the grid. Tapping an item starts GetSeedByIdV3Task with the item's "seed_id", but only
 * when online.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tasks.GetSeedByIdV3Task;
import com.pelronex.tasks.SeedIdsPurchaseTask;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.MyGifView;
import com.pelronex.util.MyGridView;
import com.pelronex.util.Networking;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * VIP tab of BuySeedMainActivity: the seeds the user may buy as a VIP.
 */
public class VIPSeedActivity extends BaseTabtabActivity {
	private RelativeLayout relativeLayout1;
	/**
	 * Passed to SeedIdsPurchaseTask on each resume; this class never reads it itself.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private MyGridView gridView1;
	private MyGifView gif;
	private ScrollView scroll;
	private LinearLayout linearLayout1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seed_ids_purchase);
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.hide();
		}
		scroll = (ScrollView) findViewById(R.id.scorll);
		gridView1 = (MyGridView) findViewById(R.id.gridView1);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		gif = (MyGifView) findViewById(R.id.gif1);
		gif.setMovieResource(R.raw.waiting);
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
				// Offline taps are ignored without any message.
				if (new Networking(getApplicationContext()).isNetworkOnline()) {
					SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
					new Thread(new GetSeedByIdV3Task(VIPSeedActivity.this, sharedPref.getString("username", ""),
							sharedPref.getString("password", ""), map.get("seed_id"), "VIPSeedActivity", "", "", "",
							"", "", "", "", "", "", "", "", "")).start();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on the first show and on every return to the activity, so the grid is requested
		// again each time.
		super.onResume();
		gif.setPaused(false);
		// Loading state: the GIF area is visible, and both the error layout and the scroll content
		// are hidden until the task changes them.
		linearLayout1.setVisibility(View.GONE);
		relativeLayout1.setVisibility(View.VISIBLE);
		scroll.setVisibility(View.GONE);
		if (new Networking(getApplicationContext()).isNetworkOnline()) {
			SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
			// Failures while creating or starting the thread are only logged.
			try {
				new Thread(new SeedIdsPurchaseTask(this, sharedPref.getString("username", ""),
						sharedPref.getString("password", ""), "VIP", gridView1, linearLayout1, relativeLayout1, list,
						gif, scroll)).start();
			} catch (Exception e) {
				Log.e("VIPSeedActivity", e.toString());
			}
		} else {
			// The offline branch replaces the loading state with the error layout and a toast.
			gif.setPaused(true);
			linearLayout1.setVisibility(View.VISIBLE);
			relativeLayout1.setVisibility(View.GONE);
			gridView1.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "您的网络好像不给力，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
}
