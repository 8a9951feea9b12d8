/*
 * Reads the used invitation registers from the local database once, in onCreate. Each becomes a
 * row with its code, receiver account and a time formatted as yyyy-MM-dd HH:mm. Back always opens
 * OwnCommericalActivity and finishes this activity.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleUsedCommercialAdapter;
import com.pelronex.models.InvitationRegister;
import com.pelronex.util.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已使用商业页面: the merchant codes already used, with who used them.
 */
public class UsedCommercialActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.used_commercial);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		// The database is closed before the rows are built; the rows come from this in-memory list
		// only.
		ArrayList<InvitationRegister> invitationRegisters = db.get_used_invitation_register_list();
		db.close();
		// A date at half past two in the afternoon prints as "… 14:30". Each register needs a
		// non-null date here.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (InvitationRegister i : invitationRegisters) {
			HashMap<String, String> i_map = new HashMap<String, String>();
			i_map.put("commercial", i.getInvitation_code());
			i_map.put("receiver_account", i.getReceiver_account());
			i_map.put("date", format.format(i.getDate()));
			list.add(i_map);
		}
		((ListView) findViewById(R.id.listview_invitation)).setAdapter(new SimpleUsedCommercialAdapter(this, list,
				R.layout.custom_used_commercial, new String[] { "commercial", "receiver_account", "date" },
				new int[] { R.id.commercial, R.id.receiver_account, R.id.date }));
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Finishing after starting keeps this screen off the back stack.
		startActivity(new Intent(this, OwnCommericalActivity.class));
		finish();
	}
}
