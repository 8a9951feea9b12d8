/*
 * Static help page with no logic beyond hiding the action bar; back, by key or by view, always
 * starts InvitationActivity_v2 and closes this screen.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.pelronex.R;
import com.pelronex.util.BaseActivity;

/**
 * 邀请帮助: how inviting, red packets and the ranking work.
 */
public class InvitationHelpActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_help);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, InvitationActivity_v2.class));
		finish();
	}
}
