/*
 * Shows four inflated intro pages in a ViewPager through MyPageAdapter. Only two things leave the
 * guide: the button on the last page and the back key. Both go through goLogin, which records that
 * the guide has been seen, opens LoginActivity and closes this screen.
 */
package com.pelronex.main;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.example.pelronex.R;
import com.pelronex.layout.MyPageAdapter;
import com.pelronex.util.BaseActivity;

import java.util.ArrayList;

/**
 * 首次启动的引导页：最后一页"立即体验"（或返回键）记下 isFirstIn=false 并进入登录
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		LayoutInflater inflater = getLayoutInflater();
		ArrayList<View> views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.what_new_one, null));
		views.add(inflater.inflate(R.layout.what_new_two, null));
		views.add(inflater.inflate(R.layout.what_new_three, null));
		// Kept in its own variable because only this page carries the start button.
		View last = inflater.inflate(R.layout.what_new_four, null);
		views.add(last);
		last.findViewById(R.id.iv_start_weibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goLogin();
			}
		});
		((ViewPager) findViewById(R.id.viewpager)).setAdapter(new MyPageAdapter(views));
	}

	@Override
	public void onBackPressed() {
		goLogin();
	}

	private void goLogin() {
		SharedPreferences.Editor editor = getSharedPreferences("first_pref", MODE_PRIVATE).edit();
		editor.putBoolean("isFirstIn", false);
		// commit() writes synchronously, so isFirstIn is stored as false before LoginActivity
		// starts.
		editor.commit();
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing removes the guide from the back stack, so back from login does not return
		// here.
		finish();
	}
}
