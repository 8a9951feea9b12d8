/*
 * Screen that turns the gesture lock on or off, based on the gesture code stored in the private
 * "mypref" preferences; a non-empty code shows the switch on, along with the change row and its
 * divider. Flipping the switch or tapping the change row opens GestureEditActivity with a "flag"
 * extra ("0" for on, "1" for off, "2" for change) and closes this screen. Both back paths open
 * SetActivity instead of returning to the previous screen.
 */
package com.pelronex.tabs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.example.pelronex.R;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.OnSwitchListener;
import com.pelronex.util.SwitchButton;

/**
 * 手势设置
 */
public class GestureSetActivity extends BaseActivity {
	private SwitchButton mySwitchButton;
	private LinearLayout change;
	private String gesture_code;
	private View line_gone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_set);
		ActionBar ab = getActionBar();
		ab.hide();
		change = (LinearLayout) findViewById(R.id.change);
		line_gone = (View) findViewById(R.id.line_gone);
		SharedPreferences sharedPref = this.getSharedPreferences("mypref",
				this.MODE_PRIVATE);
		// An empty default means a missing key is treated the same as gesture lock off.
		gesture_code = sharedPref.getString("gesture_code", "");
		setupViews();
	}

	@SuppressLint("NewApi")
	private void setupViews() {
		mySwitchButton = (SwitchButton) findViewById(R.id.my_switch_button);
		mySwitchButton.setImageResource(R.drawable.switch_bkg_switch,
				R.drawable.switch_btn_slip);
		// The state is set before the listener is attached, so restoring it cannot trigger
		// navigation.
		if (!gesture_code.equals("")) {
			mySwitchButton.setSwitchState(true);
			change.setVisibility(View.VISIBLE);
			line_gone.setVisibility(View.VISIBLE);
		}
		mySwitchButton.setOnSwitchStateListener(new OnSwitchListener() {

			@Override
			public void onSwitched(boolean isSwitchOn) {
				// Each branch finishes this activity, so it does not stay under the edit screen.
				if (isSwitchOn) {
					Intent intent = new Intent(GestureSetActivity.this,
							GestureEditActivity.class);
					intent.putExtra("activity_from", "GestureSetActivity");
					intent.putExtra("flag", "0");
					startActivity(intent);
					GestureSetActivity.this.finish();
				} else {
					Intent intent = new Intent(GestureSetActivity.this,
							GestureEditActivity.class);
					intent.putExtra("activity_from", "GestureSetActivity");
					intent.putExtra("flag", "1");
					startActivity(intent);
					GestureSetActivity.this.finish();
				}

			}
		});

		change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GestureSetActivity.this,
						GestureEditActivity.class);
				intent.putExtra("activity_from", "GestureSetActivity");
				intent.putExtra("flag", "2");
				startActivity(intent);
				GestureSetActivity.this.finish();
			}

		});
	}

	// 返回键
	public void onBackPressed(View v) {
		// This overload takes a View, so it works as a click handler; it repeats the system back
		// behaviour below.
		Intent intent = new Intent(this, SetActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, SetActivity.class);
		startActivity(intent);
		this.finish();
	}
}
