/*
 * Shows an address passed as the 'end' extra and opens it in a map app through a geo query. Back
 * reloads the seed page with GetSeedByIdV3Task on a new thread, forwarding the extras listed
 * there.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.tasks.GetSeedByIdV3Task;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.Networking;

/**
 * 购买地址: the seed's address (extra "end"), with navigation by the phone's map app.
 */
public class RouteActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_activity);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
		final String end = extra("end");
		((TextView) findViewById(R.id.address)).setText(end);
		findViewById(R.id.map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Coordinates 0,0 with a q parameter make the map app search for the address
					// text; Uri.encode escapes spaces and other reserved characters in it.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(end))));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), "没有找到地图应用", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private String extra(String name) {
		String value = getIntent().getStringExtra(name);
		// Missing extras become empty strings, so no null reaches the label or the task.
		return value == null ? "" : value;
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	/** back to the seed's page */
	@Override
	public void onBackPressed() {
		// When offline, back only shows a toast and the screen stays.
		if (new Networking(getApplicationContext()).isNetworkOnline()) {
			SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
			new Thread(new GetSeedByIdV3Task(this, sharedPref.getString("username", ""),
					sharedPref.getString("password", ""), extra("SEED_ID"), extra("ACTIVITY_FROM"), extra("code"),
					extra("tab"), extra("type"), extra("flag"), extra("favorite_activity_from"),
					extra("record_nickname"), extra("record_other_user_id"), extra("record_user_id"),
					extra("record_id"), extra("accessary_id"), extra("money_record_activity_from"),
					extra("transaction_detail_activity_from"))).start();
		} else {
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
		}
	}
}
