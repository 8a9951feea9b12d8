/*
 * Sets which saved address is the person's contact, as an AsyncTask. A non-cancelable themed
 * progress dialog is shown, the contact id is posted to the "update_person_contact" endpoint, and
 * the string status in the reply decides the outcome. On status "1" the same contact id is written
 * to the local database for the person_id stored in "mypref". A new SimpleAddressAdapter over the
 * same list is then set on the list view, which redraws its rows. Status "0" shows a failure
 * toast, and any other status or no reply shows a network toast.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleAddressAdapter;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePersonContactTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	private String username, password;
	private Long contact_id;
	private ArrayList<HashMap<String, String>> list;
	private SimpleAddressAdapter adapter;
	private ListView listView;
	private ProgressDialog pd;
	private View v;

	public UpdatePersonContactTask(Activity activity, String username,
			String password, Long contact_id,
			ArrayList<HashMap<String, String>> list,
			SimpleAddressAdapter adapter, ListView listView, View v,
			ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.contact_id = contact_id;
		this.list = list;
		this.adapter = adapter;
		this.listView = listView;
		this.v = v;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在设置...");
		pd.setMessage("请稍候.");
		// Not cancelable, so the user cannot dismiss it while the request runs.
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		int dividerId = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// The Long id is sent as text; a null contact_id becomes "null" through string
			// concatenation.
			RestClient.update_person_contact(URL_UTIL.serverUrl()
					+ "update_person_contact", username, password, ""
					+ contact_id);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			Log.i("PostExecute: ", result);
			// An empty default means a reply with no readable "status" falls to the final
			// network-error branch.
			String code = "";
			try {
				code = new JSONObject(result).getString("status");
				Log.i("status","code:"+code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				String person_id = activity.getSharedPreferences(
						"mypref", Context.MODE_PRIVATE).getString("person_id", "");
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				db.updatePersonContactId(Long.parseLong(person_id),contact_id);
				db.close();
				// Maps the keys id, name, address and mobile of each list entry to the matching
				// views in custom_address_view.
				adapter = new SimpleAddressAdapter(activity, list,
						R.layout.custom_address_view, new String[] { "id",
								"name", "address", "mobile" }, new int[] {
								R.id.id, R.id.name, R.id.address, R.id.mobile });
				listView.setAdapter(adapter);
				Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT).show();
			} else if (code.equals("0")) {
				Toast.makeText(activity, "设置失败",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
			}
			try {

				Thread.sleep(1000);

			} catch (InterruptedException e) {

				e.printStackTrace();

			}
		} else {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
		if (pd != null) {
			pd.dismiss();
		}

	}
}
