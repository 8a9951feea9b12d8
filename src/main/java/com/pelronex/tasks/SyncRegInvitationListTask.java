/*
 * Runs on a worker thread. It calls sync_invitation_register_list and reads the reply from the
 * static RestClient.feed. On status "1", it replaces the local invitation registers with the
 * parsed list. On the UI thread it then reads back the unused registers (type 1) or the used ones
 * (any other type) and sets a new adapter showing each code. A null reply or a non-"1" status
 * shows a toast, and a JSON error is only logged; in every one of these cases the database is left
 * unchanged.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleCommercialAdapter;
import com.pelronex.models.InvitationRegister;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步商户邀请码（sync_invitation_register_list），存入本地后在列表中显示：type 1 未使用的，其他为已使用的
 */
public class SyncRegInvitationListTask implements Runnable {
	private Activity activity;
	private String username;
	private String password;
	private ListView listView;
	/**
	 * 1 selects the unused registers; any other value selects the used ones.
	 */
	private int type;

	public SyncRegInvitationListTask(Activity activity, String username, String password, ListView listView, int type) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = listView;
		this.type = type;
	}

	@Override
	public void run() {
		try {
			// A failed call is only logged; the outcome is judged from RestClient.feed below.
			RestClient.connect_sync_invitation_list(URL_UTIL.serverUrl() + "sync_invitation_register_list",
					username, password);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		String result = RestClient.feed;
		if (result == null) {
			toast("连接异常");
			return;
		}
		Log.i("PostExecute: ", result);
		ArrayList<InvitationRegister> invitationRegisters = new ArrayList<InvitationRegister>();
		try {
			JSONObject json = new JSONObject(result);
			if (!json.getString("status").equals("1")) {
				toast("同步失败");
				return;
			}
			// Every entry is converted before the database is touched, so one bad entry aborts the
			// sync with the local data intact.
			JSONArray list_j = json.getJSONArray("invitation_register_list");
			for (int i = 0; i < list_j.length(); i++) {
				invitationRegisters.add(InvitationRegister.convertFromJSONInvitation(list_j.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.e("SyncRegInvitationListTask", e.toString());
			return;
		}
		DatabaseImp db = new DatabaseImp(activity);
		db.open();
		// The clear runs before the save, so the stored list is replaced rather than appended to.
		db.clear_invitation_register();
		db.save_invitation_register_list(invitationRegisters);
		db.close();
		// Adapter changes must run on the main thread. The list is read back from the database so
		// the used or unused split comes from the stored data.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				ArrayList<InvitationRegister> codes = type == 1 ? db.get_unused_invitation_register_list()
						: db.get_used_invitation_register_list();
				db.close();
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				for (InvitationRegister i : codes) {
					HashMap<String, String> i_map = new HashMap<String, String>();
					i_map.put("commercial", i.getInvitation_code());
					list.add(i_map);
				}
				listView.setAdapter(new SimpleCommercialAdapter(activity, list, R.layout.custom_not_used_commercial,
						new String[] { "commercial" }, new int[] { R.id.commercial }));
			}
		});
	}

	/**
	 * Posts the toast to the UI thread, because run() is executing on a worker thread.
	 */
	private void toast(final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
