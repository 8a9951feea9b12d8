/*
 * Shows a grid of seeds and opens the one the user taps. onResume first switches to a loading
 * state, with the gif running, relativeLayout1 shown and the scroll view and linearLayout1 hidden.
 * It then hands the grid, the layouts, the shared list and the gif to SeedIdsPurchaseTask on a
 * background thread. When offline it switches straight to the linearLayout1 state and shows a
 * toast instead. A tap reads "seed_id" from the row's map and starts GetSeedByIdV3Task with this
 * activity named as its origin.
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

public class InvationSeedActivity extends BaseTabtabActivity {
	private RelativeLayout relativeLayout1;
	/**
	 * Handed to SeedIdsPurchaseTask along with the views each time the screen resumes.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private MyGridView gridView1;
	private MyGifView gif;
	private ScrollView scroll;
	private LinearLayout linearLayout1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.seed_ids_purchase);
		ActionBar actionbar = this.getActionBar();
		if (actionbar != null) {
			actionbar.hide();
		}
		scroll = (ScrollView) findViewById(R.id.scorll);
		gridView1 = (MyGridView) findViewById(R.id.gridView1);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		gif = (MyGifView) findViewById(R.id.gif1);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		// gif is looked up a second time before its animation resource is set.
		gif = (MyGifView) findViewById(R.id.gif1);
		gif.setMovieResource(R.raw.waiting);
	}

	/**
	 * Runs on every return to the screen, so the load request and the click listener are redone
	 * each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		gif.setPaused(false);
		linearLayout1.setVisibility(View.GONE);
		relativeLayout1.setVisibility(View.VISIBLE);
		scroll.setVisibility(View.GONE);
		if (new Networking(getApplicationContext()).isNetworkOnline()) {
			SharedPreferences sharedPref = getSharedPreferences("mypref",
					Context.MODE_PRIVATE);
			String username = sharedPref.getString("username", "");
			String password = sharedPref.getString("password", "");
			try {
				// Passes "Normal" as the task's mode argument along with the credentials, views,
				// list and gif.
				Runnable runnable = new SeedIdsPurchaseTask(this, username,
						password, "Normal", gridView1, linearLayout1,
						relativeLayout1, list, gif, scroll);
				Thread t = new Thread(runnable);
				t.start();
			} catch (Exception e1) {
				Log.e("InvationSeedActivity", e1.toString());// tag和value
			}
		} else {
			// Offline state: the gif is paused, linearLayout1 is shown, the loading layout and the
			// grid are hidden, and no task is started.
			gif.setPaused(true);
			linearLayout1.setVisibility(View.VISIBLE);
			relativeLayout1.setVisibility(View.GONE);
			gridView1.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "您的网络好像不给力，请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
		// Setting the listener again on each resume replaces the previous one, so only one handler
		// is active.
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The new map is immediately replaced by the cast row. Rows must be
					// HashMap<String, String> with a "seed_id" key, or the cast or the lookup
					// fails.
					HashMap<String, String> map = new HashMap<String, String>();
					map = (HashMap<String, String>) parent
							.getItemAtPosition(position);
					String seed_id = map.get("seed_id");
				// When offline, a tap does nothing and shows no message.
				if (new Networking(getApplicationContext()).isNetworkOnline()) {
					SharedPreferences sharedPref = getSharedPreferences(
							"mypref", Context.MODE_PRIVATE);
					String username = sharedPref.getString("username", "");
					String password = sharedPref.getString("password", "");
					try {
						// Passes "InvationSeedActivity" in the activity_from position and "" for
						// every later context argument.
						GetSeedByIdV3Task task = new GetSeedByIdV3Task(
								InvationSeedActivity.this, username, password, seed_id, "InvationSeedActivity", "",
								"", "", "", "", "", "","","", "", "", "");
						Thread t = new Thread(task);
						t.start();
					} catch (Exception e) {
						Log.e("VIPSeedActivity", e.toString());
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
