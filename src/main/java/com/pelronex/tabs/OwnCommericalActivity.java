/*
 * Shows a two-choice screen with the action bar hidden. Tapping one choice opens
 * NotUsedCommercialActivity and tapping the other opens UsedCommercialActivity, and each tap
 * finishes this screen so it is not left on the back stack. Back, from the hardware key or a
 * layout button, goes to InvitationRegisterActivity.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.pelronex.R;
import com.pelronex.util.BaseActivity;

public class OwnCommericalActivity extends BaseActivity {

	private LinearLayout not_used, having_used;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.own_commerical);
		ActionBar mActionBar = getActionBar();
		if (mActionBar != null) {
			mActionBar.hide();
		}
		not_used = (LinearLayout) findViewById(R.id.not_used);
		not_used.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OwnCommericalActivity.this,
						NotUsedCommercialActivity.class);
				startActivity(intent);
				finish();
			}
		});
		having_used = (LinearLayout) findViewById(R.id.having_used);
		having_used.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OwnCommericalActivity.this,
						UsedCommercialActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Click handler that takes the clicked View, so a back button in the layout runs the same
	 * override as the hardware key.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(OwnCommericalActivity.this,
				InvitationRegisterActivity.class);
		startActivity(intent);
		finish();
	}
}
