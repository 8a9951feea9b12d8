/*
 * Signs a user in by posting the credentials, app version and a device description to the server's
 * user_exist endpoint, then acting on the JSON reply. onPreExecute shows an indeterminate progress
 * dialog and doInBackground makes the request on a worker thread. onPostExecute runs on the UI
 * thread and, on status "1", fills the model lists from the reply. It then writes the account
 * figures to the "mypref" preferences, replaces the local database contents, opens MainActivity
 * and finishes the calling activity. Other outcomes show a toast, and every outcome ends by
 * dismissing the dialog and binding the stored user name to the push service.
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
import com.pelronex.models.Alipay_Deposit;
import com.pelronex.models.Bonus;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Contact;
import com.pelronex.models.Discovery;
import com.pelronex.models.Favorite;
import com.pelronex.models.Invitations;
import com.pelronex.models.Person;
import com.pelronex.models.Seed;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, String> {
	private View v;
	private Activity activity;
	private String username;
	/**
	 * Boxed id read from the reply's user_id; it stays null until a successful parse and is
	 * unboxed when written to preferences.
	 */
	private Long user_id;
	private String password;
	private String verson;
	/**
	 * Starts as an empty Person and is replaced by the reply's person object, whose id is stored
	 * as person_id.
	 */
	Person person = new Person();
	/**
	 * One result list per array in the reply, each created empty in the constructor and appended
	 * to while parsing; entries parsed before a failure stay in the lists but are not saved.
	 */
	ArrayList<Seed> seedlist_not_support;
	ArrayList<Seed> seedlist_support;
	ArrayList<Seed> published_seeds;
	ArrayList<Bonus_Stage> stage_list;
	ArrayList<Bonus> bonus_list;
	ArrayList<Favorite> favorite_list;
	ArrayList<Invitations> invitations_list;
	ArrayList<Discovery> discovery_list;
	ArrayList<WithdrawAccount> withdraw_account_list;
	ArrayList<Withdraw> withdraw_list;
	ArrayList<Alipay_Deposit> alipay_list;
	ArrayList<Contact> contact_list;
	/**
	 * The dialog given to the constructor is replaced in onPreExecute by a newly built one, and
	 * the new one is what gets dismissed at the end.
	 */
	private ProgressDialog pd;
	
	/**
	 * The view only supplies the context for the dialog; the activity is used for system services,
	 * preferences, the database, toasts and navigation.
	 */
	public LoginTask(Activity activity, 
			String username, 
			String password, 
			String verson,
			View v,
			ProgressDialog pd){
		super();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.verson = verson;
		this.v = v;
		this.pd = pd;
		this.seedlist_not_support = new ArrayList<Seed>();
		this.seedlist_support = new ArrayList<Seed>();
		this.published_seeds = new ArrayList<Seed>();
		this.stage_list  = new ArrayList<Bonus_Stage>();
		this.bonus_list = new ArrayList<Bonus>();
		this.favorite_list = new ArrayList<Favorite>();
		this.invitations_list = new ArrayList<Invitations>();
		this.discovery_list = new ArrayList<Discovery>();
		this.withdraw_account_list = new ArrayList<WithdrawAccount>();
		this.withdraw_list = new ArrayList<Withdraw>();
		this.alipay_list = new ArrayList<Alipay_Deposit>();
		this.contact_list = new ArrayList<Contact>();
	}
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Built on the view's context with the app's dialog theme; the reference passed to the
		// constructor is dropped here.
		pd = new ProgressDialog(v.getContext(), R.style.PDTheme); 
		pd.setTitle("正在登录...");
		pd.setMessage("请稍候.");
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();	
		
		// Resolves the framework title divider id by name at runtime and tints it with the theme
		// color; this follows show() so the dialog's views already exist.
		int dividerId = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider",null, null);
		View divider = pd.findViewById(dividerId);
		divider.setBackgroundColor(activity.getResources().getColor(R.color.theme));
	}

	@Override
	protected String doInBackground(String... url) {
		// Fetch ID of the unified device:
		String deviceMan = android.os.Build.MANUFACTURER;
		String deviceName = android.os.Build.MODEL;
		String currentReleaseVersion = android.os.Build.VERSION.RELEASE;
		final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		
	    final String tmDevice, tmSerial, androidId;
	    // Prefixing with "" turns a null return into the text "null", so the hashCode calls below
	    // always have a string to work on.
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber(); 
	    androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	    // The Android id's hash becomes the most significant 64 bits; the least significant bits
	    // are the device id hash shifted up 32 bits, combined with the serial hash by bitwise OR,
	    // so the same three inputs give the same UUID on each login.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    String uniqueId = deviceUuid.toString();
		// Sent as one string: manufacturer, a space, model, the system-version label, the release
		// number, a comma and the UUID.
		String phone_info = deviceMan + " " + deviceName + ", 系统版本: "+
	currentReleaseVersion+","+uniqueId;
		// A failed connect is only logged, and execution still goes on to return RestClient.feed.
		try {
			RestClient
					.connect(URL_UTIL.serverUrl()
							+ "user_exist", username, password,verson,phone_info);

		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		// Returns the static feed that RestClient holds after connect; onPostExecute treats null
		// as a connection failure.
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);
		if (result != null) {
			// The login response carries the passcode, so its body is not logged
			Log.i("PostExecute: ", "response length " + result.length());
			// cart_num starts as "0" while the other fields start empty; a successful parse
			// overwrites all of them except possibly profile_img.
			String code = "";
			String nickname = "";
			
			String total_in = "";
			String total_out = "";
			String balance = "";
			String profile_img = "";
			String total_pending_withdraw = "";
			String passcode = "";
			String num_record_to_read = "";
			String invitation_reminder = "";
			String user_balance = "";
			String cart_num = "0";

			JSONObject json = null;
			// If the body is not valid JSON, code stays "" and the flow falls through to the
			// connection-error toast; json stays null but is only read when code is "1".
			try {
				json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Status "1" means success, "0" means wrong user name or password, and any other value
			// is shown as a connection error.
			if (code.equals("1")) {
				boolean parsed = true;

				// Every key read here is required: a missing key throws JSONException, which sets
				// parsed to false and skips saving and navigation.
				try {
					nickname = json.getString("nickname");		
					user_id = json.getLong("user_id");				
					// Amounts are read as doubles and stored as Double.toString text, e.g. a reply
					// value of 12 becomes "12.0".
					total_in = Double.toString(json.getDouble("total_in"));				
					total_out = Double.toString(json.getDouble("total_out"));					
					balance = Double.toString(json.getDouble("balance"));				
					num_record_to_read = json.getString("num_record_to_read");							
					total_pending_withdraw = Double.toString(json.getDouble("total_pending_withdraw"));
					invitation_reminder = json.getString("invitation_reminder");
					cart_num = json.getString("cart_num");
					// profile_img is the only optional field; when the reply lacks it, "" is
					// stored.
					if(json.has("profile_img")){
						profile_img = json.getString("profile_img");
					}					
					user_balance = json.getString("user_balance");
					passcode = json.getString("passcode");
					
					JSONArray seeds_not_support = json.getJSONArray("not_supporting_seeds");					
					JSONArray seeds_support = json.getJSONArray("supporting_seeds");	
					JSONArray published_seed = json.getJSONArray("published_seeds");	
					
					JSONArray stages_j = json.getJSONArray("stage_list");	
					JSONArray bonus_j = json.getJSONArray("bonus_list");
					JSONArray favorites_j = json.getJSONArray("favorite_list");
					JSONArray invitations_j = json.getJSONArray("invitation_list");
					JSONArray discovery_j = json.getJSONArray("discovery_list");
					JSONArray withdraw_account_j = json.getJSONArray("withdraw_account_list");
					JSONArray withdraw_j = json.getJSONArray("withdraw_list");	
					JSONObject person_j =  json.getJSONObject("person");
					JSONArray alipay_j = json.getJSONArray("pay_list");
					JSONArray contact_j = json.getJSONArray("contacts");
					
					if (seeds_not_support != null) {
						Log.e("Test Json", "seeds_j is not null");
						int len = seeds_not_support.length();
						// Each element is reparsed from its string form into its own JSONObject
						// before conversion; every list below follows the same pattern.
						for (int i = 0; i < len; i++){
							JSONObject object = new JSONObject(
									seeds_not_support.get(i).toString());
							Log.e("Test Json", "Json String: " + seeds_not_support.get(i).toString());
							seedlist_not_support.add(Seed.convertFromJSONSeed(object));
						}
					}
					
					if (seeds_support != null) {
						Log.e("Test Json", "seeds_j is not null");
						int len = seeds_support.length();
						for (int i = 0; i < len; i++){
							JSONObject object = new JSONObject(
									seeds_support.get(i).toString());
							Log.e("Test Json", "Json String: " + seeds_support.get(i).toString());
							seedlist_support.add(Seed.convertFromJSONSeed(object));
						}
					}
					if (published_seed != null) {
						Log.e("Test Json", "seeds_j is not null");
						int len = published_seed.length();
						for (int i = 0; i < len; i++){
							JSONObject object = new JSONObject(
									published_seed.get(i).toString());
							Log.e("Test Json", "Json String: " + published_seed.get(i).toString());
							published_seeds.add(Seed.convertFromJSONSeed(object));
						}
					}
					if (stages_j != null) {
						Log.e("Test Json", "stages_j is not null");
						int len = stages_j.length();
						for (int i = 0; i < len; i++){
							JSONObject object = new JSONObject(
									stages_j.get(i).toString());
							Log.e("Test Json", "Json String: " + stages_j.get(i).toString());
							stage_list.add(Bonus_Stage.convertFromJSONStage(object));
						}
					}
					
					if (bonus_j != null) {
						Log.e("Test Json", "bonus_in_j is not null");
						int len = bonus_j.length();
						for (int i = 0; i < len; i++){
							JSONObject object = new JSONObject(
									bonus_j.get(i).toString());
							Log.e("Test Json", "Json String: " + bonus_j.get(i).toString());
							bonus_list.add(Bonus.convertFromJSONBonus(object));
						}
					}
					
					if (favorites_j != null){
						Log.e("Test Json","favorites_j is not null");
						int len = favorites_j.length();
						for(int i=0;i<len;i++){
							JSONObject object = new JSONObject(
									favorites_j.get(i).toString());
							Log.e("Test Json", "Json String: " + favorites_j.get(i).toString());
							favorite_list.add(Favorite.convertFromJSONFavorite(object));
						}
					}
					
					if (invitations_j != null){
						Log.e("Test Json","invitations_j is not null");
						int len = invitations_j.length();
						for(int i=0;i<len;i++){
							JSONObject object = new JSONObject(
									invitations_j.get(i).toString());
							Log.e("Test Json", "Json String: " + invitations_j.get(i).toString());
							invitations_list.add(Invitations.convertFromJSONInvitations(object));
						}
					}
					
					if (discovery_j != null){
						Log.e("Test Json","discovery_j is not null");
						int len = discovery_j.length();
						for(int i=0;i<len;i++){
							JSONObject object = new JSONObject(
									discovery_j.get(i).toString());
							Log.e("Test Json", "Json String: " + discovery_j.get(i).toString());
							discovery_list.add(Discovery.convertFromJSONDiscovery(object));
						}
					}
					
					if (withdraw_account_j != null){
						Log.e("Test Json","withdraw_account_j is not null");
						int len = withdraw_account_j.length();
						for(int i=0;i<len;i++){
							JSONObject object = new JSONObject(
									withdraw_account_j.get(i).toString());
							Log.e("Test Json", "Json String: " + withdraw_account_j.get(i).toString());
							withdraw_account_list.add(WithdrawAccount.convertFromJSONWithdrawAccount(object));
						}
					}
					
					if (withdraw_j != null){
						Log.e("Test Json","withdraw_j is not null");
						int len = withdraw_j.length();
						for(int i=0;i<len;i++){
							JSONObject object = new JSONObject(
									withdraw_j.get(i).toString());
							Log.e("Test Json", "Json String: " + withdraw_j.get(i).toString());
							withdraw_list.add(Withdraw.convertFromJSONWithdraw(object));
						}
					}
					
					// The person is a single object rather than an array, so it is converted once.
					if (person_j != null){
						
						Log.e("Test Json","person_j is not null");
						person = Person.convertFromJSONPerson(person_j);
						Log.e("Test Json", "Json String:" + person.toString());
					}
					if (alipay_j != null){
						
						Log.e("Test Json","alipay_j is not null");
						int len = alipay_j.length();
						for(int i=0;i<len;i++){
							JSONObject object = new JSONObject(
									alipay_j.get(i).toString());
							Log.e("Test Json", "Json String: " + alipay_j.get(i).toString());
							alipay_list.add(Alipay_Deposit.convertFromJSONAlipayDeposit(object));
						}
					}
					if (contact_j != null){
						
						Log.e("Test Json","contact_j is not null");
						int len = contact_j.length();
						for(int i=0;i<len;i++){
							JSONObject object = new JSONObject(
									contact_j.get(i).toString());
							Log.e("Test Json", "Json String: " + contact_j.get(i).toString());
							contact_list.add(Contact.convertFromJSONContact(object));
						}
					}
					
			
				} catch (JSONException e) {
					e.printStackTrace();
					parsed = false;
				}
				if (parsed) {
				
				// Joins the favorite seed ids with commas and trims the trailing one, e.g. seeds 3
				// and 7 give "3,7," then "3,7"; with no favorites the string stays "".
				String favorite_ids = "";
				for(Favorite f:favorite_list){
					favorite_ids+= f.getSeed_id() +",";
				}
				if (favorite_ids.length() > 0) {
					favorite_ids = favorite_ids.substring(0, favorite_ids.length()-1);
				}
				// Preferences are committed synchronously before the database work and the
				// activity switch, so MainActivity can read the new values.
				SharedPreferences sharedPref = activity.getSharedPreferences(
						"mypref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("username", username);
				editor.putString("password", password);
				editor.putLong("userid",user_id);
				editor.putString("profile_img",profile_img);
				editor.putString("total_in", total_in);
				editor.putString("total_out", total_out);
				editor.putString("balance", balance);
				editor.putString("nickname", nickname);		
				editor.putString("person_id", person.getId()+"");
				editor.putString("total_pending_withdraw", total_pending_withdraw);
				editor.putString("passcode", passcode);
				editor.putString("num_record_to_read", num_record_to_read);
				editor.putString("invitation_reminder", invitation_reminder);
				editor.putString("user_balance", user_balance);
				editor.putString("favorite_ids", favorite_ids);
				editor.putString("is_not_show", "false");
				editor.putString("cart_num", cart_num);
				editor.commit();
				
				//save local DB
				DatabaseImp db = new DatabaseImp(activity);
				db.open();
				// Clearing first makes the saves below replace the data of any earlier login
				// instead of merging with it; favorites are kept only as favorite_ids in
				// preferences and are not saved to the database.
				db.clear_record();
				db.save_seeds_supported(seedlist_support);
				db.save_seeds_not_supported(seedlist_not_support);
				db.save_seeds_publish(published_seeds);
				db.save_stages_server_to_db(stage_list);
				db.save_bonus_list(bonus_list);
				db.save_invitations_list(invitations_list);
				db.save_discovery_list(discovery_list);
				db.save_withdraw_list(withdraw_list);
				db.save_withdraw_account_to_db(withdraw_account_list);
				db.save_alipay_list(alipay_list);
				db.save_person(person);
				db.save_contact_to_db(contact_list);
				db.close();
				// The activity_from extra tells MainActivity it was opened from this login flow;
				// finishing the current activity removes it from the back stack.
				Intent intent_start = new Intent(activity,MainActivity.class);
				intent_start.putExtra("activity_from","CheckAccount");
				activity.startActivity(intent_start);
				activity.finish();
				} else {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			} else if(code.equals("0")){
				Toast.makeText(activity, "登录失败，用户名或密码错误",Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
			}
			// Waits one second on the UI thread after any non-null response before the dialog is
			// dismissed.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
		}
		
		// Reached on every outcome, including a null response, so the dialog never outlives the
		// task.
		if (pd != null){
			pd.dismiss();
		}
		
		// Bind the push account to the stored user name
		SharedPreferences sharedPref = DemoApplication.context.getSharedPreferences("mypref",
				Context.MODE_PRIVATE);
		// This local name shadows the field and is read from preferences, so after a failed login
		// it holds whatever name an earlier successful login saved, or "".
		String username = sharedPref.getString("username", "");
		String account = sharedPref.getString("account", "");
		if(!username.equals("")){
			// A previously bound push account is unset before the current user name is bound, so
			// the device is bound to one account; nothing is bound when no user name is stored.
			if(!account.equals("")){
				MiPushClient.unsetUserAccount(DemoApplication.context, account, null);
			}
			MiPushClient.setUserAccount(DemoApplication.context, username, null);
		}
	
	}

}
