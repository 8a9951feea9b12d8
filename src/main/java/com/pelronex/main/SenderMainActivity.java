/*
 * Tab screen for the invitations the user sent, with one tab per entry in TABS. Each tab hosts
 * SendInvitationActivity, with its tab index passed as the string extra flag. An optional tab
 * extra selects the starting tab, and every back route leads to tab 4 of MainActivity.
 */
package com.pelronex.main;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.example.pelronex.R;
import com.pelronex.tabs.SendInvitationActivity;
import com.pelronex.util.BaseTabActivity;

/**
 * 我发出的邀请：全部 / 已购买 / 已接受
 */
public class SenderMainActivity extends BaseTabActivity {
	private static final String[] TABS = { "全部", "已购买", "已接受" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiver_main);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		TabHost tabhost = getTabHost();
		for (int i = 0; i < TABS.length; i++) {
			// Tab tags and flag values are the indices as strings: '0', '1', '2'.
			tabhost.addTab(tabhost.newTabSpec(i + "").setIndicator(TABS[i])
					.setContent(new Intent(this, SendInvitationActivity.class).putExtra("flag", i + "")));
		}
		String tab = getIntent().getStringExtra("tab");
		if (tab != null && !tab.equals("")) {
			// The extra must be a tab index in digits; '1' opens the second tab.
			tabhost.setCurrentTab(Integer.parseInt(tab));
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "4");
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on both key down and key up but acted on only at up. One press
		// therefore calls onBackPressed once, and the hosted tab activities never see it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onBackPressed();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
