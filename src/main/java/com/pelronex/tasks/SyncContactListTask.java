/*
 * Pulls the user's contacts and person record from the server on a background thread, replaces the
 * local copies in the database, then rebuilds the on-screen address list on the UI thread. The run
 * method makes the network call, so it must run off the main thread. All view and toast work is
 * posted back through runOnUiThread. The caller's list is cleared and refilled in place, then
 * wrapped in a new adapter that is set on the given ListView.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleAddressAdapter;
import com.pelronex.models.Contact;
import com.pelronex.models.Person;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncContactListTask implements Runnable{

	private Activity activity;
	private String username;
	private String password;
	private Person person;
	/**
	 * Entries are only ever appended, so running the same instance twice would keep the first
	 * run's contacts alongside the second's.
	 */
	private ArrayList<Contact> contacts = new ArrayList<Contact>();
	private ListView listView;
	/**
	 * Owned by the caller; the UI-thread callback clears and refills it in place, so the caller's
	 * own reference sees the new rows.
	 */
	ArrayList<HashMap<String, String>> list;
	
	
	public SyncContactListTask(Activity activity, String username, String password, ListView listView,ArrayList<HashMap<String, String>> list){
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.listView = listView;
		this.list = list;
		// Starts as an empty Person, so the preference write below still has an object when the
		// response holds no usable person.
		person = new Person();
	}
	
	@Override
	public void run() {
		String status = "";
		// Set by any network or parse failure; when set, the database tables are left as they were
		// instead of being cleared.
		boolean exception = false;
		try {
			
			RestClient.connect_sync_contact_list(URL_UTIL.serverUrl() + "sync_contact_list", username, password);
			
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString() );
			exception = true;
		}
		
		// The response is read from RestClient's static feed field after the connect call, so that
		// call must come first; a null feed is handled as a connection failure.
		String feed = RestClient.feed;
		if (feed != null){
			Log.i("PostExecute: ",feed);
			JSONObject json_object = null;
			try {
				status = "";
				json_object = new JSONObject(feed);
				// If parsing fails, status stays "" and matches neither "1" nor "0", so no list
				// refresh or toast follows.
				status = json_object.getString("status");
			} 
			catch (JSONException e) {
				e.printStackTrace();
				exception = true;
			}
			// "1" leads to saving and redisplay, "0" to a failure toast; any other value is
			// ignored.
			if (status.equals("1")){
				Log.e("Submit Code", "Result: " + status);
				try {
					JSONArray records_j = json_object.getJSONArray("contacts");
					JSONObject person_j = json_object.getJSONObject("person");
					if (records_j!=null){
						Log.e("Test Json", "records_j is not null");
						for (int i=0;i<records_j.length();i++){
							// Each element is re-parsed from its string form into a standalone
							// JSONObject before conversion.
							JSONObject tmp = new JSONObject(records_j.get(i).toString());
							
							Log.e("Test Json", "Json String: " + records_j.get(i).toString());
							Contact record = Contact.convertFromJSONContact(tmp);
							contacts.add(record);
						}
					}
					if (person_j!=null){
						Log.e("Test Json", "person_j is not null");
						person = Person.convertFromJSONPerson(person_j);
						Log.e("Test Json", "Json String:" + person.toString());
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					exception = true;
				}
				SharedPreferences mypref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mypref.edit();
				// Stored as a string, so id 42 becomes "42"; this write happens even after a parse
				// error, using whatever person holds.
				editor.putString("person_id", ""+person.getId());
				editor.commit();
				DatabaseImp dbImp = new DatabaseImp(activity);
				dbImp.open();
				// Clearing before saving makes the local tables match exactly this response; on
				// any earlier error both tables keep their old rows.
				if (exception == false){
					dbImp.clear_contact();
					dbImp.save_contact_to_db(contacts);
					dbImp.clear_person();
					dbImp.save_person(person);
				}
				dbImp.close();
				// Views may only be touched on the UI thread, so the rebuild is posted there and
				// reads back from the database rather than from the parsed contacts.
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						DatabaseImp dbImp = new DatabaseImp(activity);
						dbImp.open();
						list.clear();
						SharedPreferences mypref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
						// Reads the owner id under "userid", with 0 when the key is absent.
						long person_id = mypref.getLong("userid", 0);
						ArrayList<Contact> contacts = dbImp.get_contact_list(person_id);
						dbImp.close();
						for (Contact contact:contacts){
							HashMap<String, String> map = new HashMap<String,String>();
							map.put("id", ""+contact.getId());
							map.put("name", contact.getName());
							// City and address are joined with no separator: city "A" and address
							// "B" give "AB".
							map.put("address", contact.getCity()+contact.getAddress());
							map.put("mobile", contact.getMobile());
							list.add(map);
						}
						SimpleAddressAdapter adapter = new SimpleAddressAdapter(activity,list, R.layout.custom_address_view,
								new String[] {"id", "name","address","mobile"},new int[] {R.id.id,R.id.name,R.id.address,R.id.mobile});
						listView.setAdapter(adapter);
						
					}
				});
				
			}else if (status.equals("0")){
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(activity, "同步失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			try {
				// One-second pause before the thread ends; it runs only when a response arrived.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
