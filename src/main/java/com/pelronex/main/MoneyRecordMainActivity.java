/*
 * Hosts three tabs, each a BonusPelroNexActivity whose "type" extra is the tab index, so "0", "1"
 * and "2" follow the order of TABS. The caller can pick a starting tab and pass an origin, which
 * is handed to each tab. Back is caught in dispatchKeyEvent before the tab's activity sees it.
 * onBackPressed then sends the user either to ChangeWithdrawActivity or to MainActivity on a
 * chosen tab.
 */
package com.pelronex.main;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.example.pelronex.R;
import com.pelronex.tabs.BonusPelroNexActivity;
import com.pelronex.tabs.ChangeWithdrawActivity;
import com.pelronex.util.BaseTabActivity;

/**
 * 资金明细：选项卡 0 红包, 1 提现, 2 支付 的交易记录（BonusPelroNexActivity 的 type）
 */
public class MoneyRecordMainActivity extends BaseTabActivity {
	private static final String[] TABS = { "红包", "提现", "支付" };
	/**
	 * Stays "" unless the intent names the opening screen; the same value is copied into each
	 * tab's intent.
	 */
	private String money_record_activity_from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_record_main);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		Intent intent = getIntent();
		if (intent.getStringExtra("money_record_activity_from") != null) {
			money_record_activity_from = intent.getStringExtra("money_record_activity_from");
		}
		TabHost tabhost = getTabHost();
		for (int i = 0; i < TABS.length; i++) {
			// Each tab's tag and "type" extra are both its index, so tab 1 ("提现") is opened with
			// type "1".
			tabhost.addTab(tabhost.newTabSpec(i + "").setIndicator(TABS[i]).setContent(
					new Intent(this, BonusPelroNexActivity.class).putExtra("type", i + "")
							.putExtra("money_record_activity_from", money_record_activity_from)));
		}
		if (intent.getStringExtra("tab") != null && !intent.getStringExtra("tab").equals("")) {
			// The "tab" extra must be a number string; a non-numeric value throws
			// NumberFormatException, and an empty one leaves the first tab showing.
			tabhost.setCurrentTab(Integer.parseInt(intent.getStringExtra("tab")));
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent;
		// Only an exact "ChangeWithdrawActivity" origin returns there; every other value,
		// including "", goes to MainActivity.
		if (money_record_activity_from.equals("ChangeWithdrawActivity")) {
			intent = new Intent(this, ChangeWithdrawActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
			// 从首页进入的回到首页，其余回到"个人"
			intent.putExtra("CURRENT_TAB", getIntent().getStringExtra("ACTIVITY_FROM") != null ? "0" : "4");
		}
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	/*
	 * 返回键由选项卡里的页面收到，这里先截下
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the press and the release of back are consumed, but onBackPressed runs only on
		// release, so one press navigates once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onBackPressed();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
