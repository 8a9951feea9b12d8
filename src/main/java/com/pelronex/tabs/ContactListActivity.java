/*
 * Reads every phone number from the device contacts into a list of name and number maps and shows
 * it. A tap starts InvationPhoneNum with a copy of the incoming intent plus the chosen number as
 * 'phone'. Back starts the same screen with 'phone' set to null.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.pelronex.R;
import com.pelronex.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通讯录: picks a friend's phone number for InvationPhoneNum and goes back to it with the number
 * (extra "phone") and the extras it was given.
 */
public class ContactListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contacts);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
		final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Returns one row per phone number, sorted by display name, so a contact with two numbers
		// appears twice; reading it needs the READ_CONTACTS permission.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		// A null cursor leaves the list empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", cursor.getString(0));
				// Spaces and hyphens are removed, so '138 1234-5678' becomes '13812345678'; other
				// characters, such as a leading '+', are kept.
				map.put("phone", cursor.getString(1).replaceAll("[\\s-]", ""));
				list.add(map);
			}
			cursor.close();
		}
		ListView listView = (ListView) findViewById(R.id.lv_contacts);
		listView.setAdapter(new SimpleAdapter(this, list, R.layout.item_contact, new String[] { "name", "phone" },
				new int[] { R.id.name, R.id.phone }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list is the adapter's data in the same order, so the position maps straight
				// to the tapped row.
				backToInvitation(list.get(position).get("phone"));
			}
		});
	}

	private void backToInvitation(String phone) {
		Intent intent = new Intent(getIntent());
		intent.setClass(this, InvationPhoneNum.class);
		// A null phone still writes the key, replacing any 'phone' the incoming intent carried.
		intent.putExtra("phone", phone);
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		backToInvitation(null);
	}
}
