/*
 * Registers a new user on a background thread and, on success, fills the local app state from the
 * server's reply. onPreExecute shows a blocking progress dialog. doInBackground builds a device
 * description with a derived device id, posts the registration form, and returns the raw reply
 * held in RestClient.feed. onPostExecute reads the reply's status and either fills the member
 * lists, stores the account in the "mypref" preferences and the local database and opens
 * MainActivity, or shows a toast. Last, the push account is bound to whatever username "mypref"
 * holds.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.notification.DemoApplication;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Favorite;
import com.pelronex.models.Invitations;
import com.pelronex.models.Person;
import com.pelronex.models.Record;
import com.pelronex.models.Seed;
import com.pelronex.models.Userd;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends AsyncTask<String, Void, String> {
	private Activity activity;
	/**
	 * Replaced in onPreExecute, so the dialog passed to the constructor is never shown;
	 * onPostExecute dismisses the replacement.
	 */
	private ProgressDialog pd;
	private String username;
	private String password;
	private String nickname;
	private String version;
	/**
	 * Set from the reply's user_id only when status is "1", then stored under "userid".
	 */
	private Long user_id;
	private String code;
	private View v;
	private String invitation_reminder;
	/**
	 * Each list starts empty and gets one converted entry per element of the matching reply array,
	 * then is handed to the database in one batch.
	 */
	ArrayList<Seed> seeds = new ArrayList<Seed>();
	ArrayList<Record> records = new ArrayList<Record>();
	ArrayList<Bonus_Stage> stage_list = new ArrayList<Bonus_Stage>();
	ArrayList<Favorite> favorite_list = new ArrayList<Favorite>();
	ArrayList<Invitations> invitations_list = new ArrayList<Invitations>();
	ArrayList<Userd> userd_list = new ArrayList<Userd>();
	/**
	 * Replaced by the reply's person on success; its id is stored as a string under "person_id".
	 */
	Person person = new Person();

	public RegisterTask(Activity activity, String username, String password,
			String nickname, String code, String version, View v,
			ProgressDialog pd) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.nickname = nickname;
		this.version = version;
		this.code = code;
		this.v = v;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Built on the view's context and made non-cancelable, so the user waits until
		// onPostExecute dismisses it.
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme);
		pd.setTitle("正在提交...");
		pd.setMessage("请稍候.");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

		// 替换ProgressDialog.show()时,画面上多出来的水平线,parentPanel下的android:id/titleDivider
		int dividerId = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		divider.setBackgroundColor(activity.getResources().getColor(
				R.color.theme));
	}

	@Override
	protected String doInBackground(String... url) {
		String deviceMan = android.os.Build.MANUFACTURER;
		String deviceName = android.os.Build.MODEL;
		String currentReleaseVersion = android.os.Build.VERSION.RELEASE;
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null result into the text "null", so each of the three
		// strings is non-null before hashCode is called below.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						activity.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// The most significant bits come from the Android ID hash. The least significant bits put
		// the device-ID hash in the upper 32 bits and OR in the SIM serial hash, so hashes 1 and 2
		// give 0x0000000100000002. The same inputs always yield the same id string.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();

		// Sent as one string: manufacturer, model, OS release, then the derived id.
		String phone_info = deviceMan + " " + deviceName + ", 系统版本: "
				+ currentReleaseVersion + "," + uniqueId;
		// A failed request is only logged; the task still returns RestClient.feed, which
		// onPostExecute treats as the reply.
		try {
			RestClient.connect_register(URL_UTIL.serverUrl() + "user_register",
					username, password, nickname, code, phone_info, version);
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
			// This local shadows the verification-code field and holds the reply's status. It
			// stays empty if the reply is not valid JSON or has no status, which leads to the
			// final else toast.
			String code = "";
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Status 1 is success, 0 is registration failure, 2 is an expired verification code,
			// and any other value gets the network-error toast.
			if (code.equals("1")) {
				try {
					user_id = json.getLong("user_id");
					invitation_reminder = json.getString("invitation_reminder");
					// getJSONArray and getJSONObject throw when a key is missing. Any missing
					// section therefore skips all saving and navigation and shows the
					// network-error toast from the catch below.
					JSONArray seeds_j = json.getJSONArray("all_seeds");
					JSONArray records_j = json.getJSONArray("records");
					JSONArray stages_j = json.getJSONArray("stage_list");
					JSONArray favorites_j = json.getJSONArray("favorite_list");
					JSONArray invitations_j = json
							.getJSONArray("invitation_list");
					JSONArray users_j = json.getJSONArray("users");
					JSONObject person_j = json.getJSONObject("person");

					if (seeds_j != null) {
						Log.e("Test Json", "seeds_j is not null");
						int len = seeds_j.length();
						for (int i = 0; i < len; i++) {
							// Each element is re-parsed from its string form into a fresh
							// JSONObject before conversion; the same pattern repeats for every
							// array below.
							JSONObject object = new JSONObject(seeds_j.get(i)
									.toString());
							Log.e("Test Json",
									"Json String: " + seeds_j.get(i).toString());
							seeds.add(Seed.convertFromJSONSeed(object));
						}
					}

					if (stages_j != null) {
						Log.e("Test Json", "stages_j is not null");
						int len = stages_j.length();
						for (int i = 0; i < len; i++) {
							JSONObject object = new JSONObject(stages_j.get(i)
									.toString());
							Log.e("Test Json", "Json String: "
									+ stages_j.get(i).toString());
							stage_list.add(Bonus_Stage
									.convertFromJSONStage(object));
						}
					}
					if (records_j != null) {
						Log.e("Test Json", "records_j is not null");
						int len = records_j.length();
						for (int i = 0; i < len; i++) {
							JSONObject object = new JSONObject(records_j.get(i)
									.toString());
							Log.e("Test Json", "Json String: "
									+ records_j.get(i).toString());
							records.add(Record.convertFromJSONRecord(object));
						}
					}
					if (favorites_j != null) {
						Log.e("Test Json", "favorites_j is not null");
						int len = favorites_j.length();
						for (int i = 0; i < len; i++) {
							JSONObject object = new JSONObject(favorites_j.get(
									i).toString());
							Log.e("Test Json", "Json String: "
									+ favorites_j.get(i).toString());
							favorite_list.add(Favorite
									.convertFromJSONFavorite(object));
						}
					}
					if (invitations_j != null) {
						Log.e("Test Json", "invitations_j is not null");
						int len = invitations_j.length();
						for (int i = 0; i < len; i++) {
							JSONObject object = new JSONObject(invitations_j
									.get(i).toString());
							Log.e("Test Json", "Json String: "
									+ invitations_j.get(i).toString());
							invitations_list.add(Invitations
									.convertFromJSONInvitations(object));
						}
					}
					if (users_j != null) {
						Log.e("Test Json", "users_j is not null");
						int len = users_j.length();
						for (int i = 0; i < len; i++) {
							JSONObject object = new JSONObject(users_j.get(i)
									.toString());
							Log.e("Test Json", "Json String: "
									+ users_j.get(i).toString());
							userd_list.add(Userd.convertFromJSONUserd(object));
						}
					}

					if (person_j != null) {
						Log.e("Test Json", "person_j is not null");
						person = Person.convertFromJSONPerson(person_j);
						Log.e("Test Json",
								"Json String:" + person.toString());
					}

				// The account and reset counters are written before the database. commit is used
				// so the values are on disk before MainActivity starts.
				SharedPreferences sharedPref = activity.getSharedPreferences(
						"mypref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				Log.e("RegisterTask", "Client UUID: " + code);
				editor.putString("username", username);
				editor.putString("password", password);
				editor.putString("nickname", nickname);
				editor.putLong("userid", user_id);
				editor.putString("person_id",person.getId()+"");
				editor.putString("invitation_reminder", invitation_reminder);
				editor.putString("is_not_show", "false");
				editor.putString("cart_num", "0");
				editor.putString("user_balance", "0");
				editor.commit();
				// The database is opened once, written with every list and the person, then closed
				// before leaving this screen.
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				db.save_seeds_not_supported(seeds);
				db.save_stages_server_to_db(stage_list);
				db.save_records(records);
				db.save_favorite_list(favorite_list);
				db.save_invitations_list(invitations_list);
				db.save_userd_list(userd_list);
				db.save_person(person);
				db.close();

				// Finishing the activity removes the registration screen from the back stack.
				Intent intent_start = new Intent(activity, MainActivity.class);
				activity.startActivity(intent_start);
				activity.finish();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
				}

			} else if (code.equals("0")) {
				Toast.makeText(activity, "注册失败", Toast.LENGTH_SHORT).show();
			} else if (code.equals("2")) {
				Toast.makeText(activity, "验证码失效", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
			}
			// Sleeps one second on the main thread before the dialog is dismissed, for every reply
			// that is not null.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
		// Dismisses the dialog created in onPreExecute whatever the outcome.
		if (pd != null) {
			pd.dismiss();
		}
		
		//小米推送部分的代码
		SharedPreferences sharedPref = DemoApplication.context.getSharedPreferences(
				"mypref", Context.MODE_PRIVATE);
		// Reads back the preferences saved above, so a successful registration, or a username left
		// from an earlier session, binds the push account.
		String username = sharedPref.getString("username","");
		String account = sharedPref.getString("account","");
		if(!username.equals("")){
			// 先注销其它账户
			if(!account.equals(""))
			{
				// Drops the account stored under "account" before the current username is bound.
				MiPushClient.unsetUserAccount(DemoApplication.context, account ,null);
			}
			//设置当前登录的账号
			MiPushClient.setUserAccount(DemoApplication.context, username ,null);
		}
	}

}
