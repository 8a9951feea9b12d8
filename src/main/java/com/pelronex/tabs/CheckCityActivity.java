/*
 * City picker that returns to ResetAddressActivity by starting it anew with a copy of its own
 * intent. Every extra it received therefore travels back, plus the chosen city.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.pelronex.R;
import com.pelronex.util.BaseActivity;

/**
 * 选择城市: goes back to ResetAddressActivity with the address form it was given and the city chosen.
 */
public class CheckCityActivity extends BaseActivity {

	private static final String[] CITIES = { "北京", "上海", "广州", "深圳", "天津", "重庆", "杭州", "南京", "武汉",
			"成都", "西安", "苏州" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_city);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, CITIES));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes CITIES directly; position 2 gives '广州'.
				backToAddress(CITIES[position]);
			}
		});
	}

	private void backToAddress(String city) {
		Intent intent = new Intent(getIntent());
		intent.setClass(this, ResetAddressActivity.class);
		// Back passes null, so no city is added and any 'city' extra that came in is kept
		// unchanged.
		if (city != null)
			intent.putExtra("city", city);
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		backToAddress(null);
	}
}
