/*
 * Fetches one seed from the server by id, caches it locally and opens the seed screen for it,
 * meant to run off the UI thread as a Runnable. The constructor only stores the credentials, the
 * seed id and a set of caller context strings. run() makes a blocking request, reads the response
 * from the shared static RestClient.feed, and parses it into a Seed, a Bonus_Stage and several
 * counters. Database writes, the screen change and any toast are all posted to the activity's UI
 * thread.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivityV2;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSeedByIdV3Task implements Runnable {
private Activity activity;
private String seed_id = "";
private String username = "";
private String password = "";
private Seed seed = null;
private Bonus_Stage stage = null;
/**
 * These five counters start at 0 and are filled from the response; all are forwarded as extras,
 * and supported also decides which seed table the row is written to.
 */
private int supported=0;
private int invited = 0;
private int favorite = 0;
private int num_show = 0;
private int num_desc = 0;
/**
 * The strings from here to transaction_detail_activity_from are never read by this class except to
 * be copied unchanged into the extras of the next screen.
 */
private String seed_activity_from=""; 
private String code1="";
private String tab="";
private String type="";
private String flag="";
private String favorite_activity_from="";
private String record_nickname="";
private String record_other_user_id="";  
private String record_user_id="";
private String record_id="";
private String accessary_id="";
private String money_record_activity_from="";
private String transaction_detail_activity_from="";

/**
 * seed_id must hold a decimal long, because the UI-thread code passes it to Long.parseLong and a
 * bad value throws there.
 */
public GetSeedByIdV3Task(Activity activity,String username,String password,String seed_id,String seed_activity_from,
		String code1,String tab,	String type,	String flag,	
		String favorite_activity_from,	String record_nickname,	String record_other_user_id,	
		String record_user_id,	String record_id,	String accessary_id,	String money_record_activity_from,
		String transaction_detail_activity_from)
{
	this.activity = activity;
	this.username = username;
	this.password = password;
	this.seed_id = seed_id;
	this.seed_activity_from = seed_activity_from;
	this.code1 = code1;
	this.tab = tab;
	this.type = type;
	this.flag =flag;
	this.favorite_activity_from = favorite_activity_from;
	this.record_nickname = record_nickname;
	this.record_other_user_id = record_other_user_id;
	this.record_user_id = record_user_id;
	this.record_id = record_id;
	this.accessary_id = accessary_id;
	this.money_record_activity_from = money_record_activity_from;
	this.transaction_detail_activity_from = transaction_detail_activity_from;
}

public void run()
{	
	try {
		// The endpoint URL is the server base plus the endpoint name; any exception is only
		// logged, so run() still goes on to read the feed.
		RestClient.connect_get_seed_by_id(URL_UTIL.serverUrl()+"get_seed_with_id", username, password, seed_id);
	} catch (Exception e) {
		Log.i("doInBackground: ", e.toString());
	}
	// The response comes from the static RestClient.feed, not from a return value, so it is
	// whatever that field holds after the call.
	String result = RestClient.feed;
	if (result != null) {
		Log.i("PostExecute: ", result);
		String code = "";
		try {
			JSONObject jObject2 = new JSONObject(result);
			// If a later key is missing, the JSONException skips the rest: status keeps its value,
			// while the remaining fields keep their earlier values, at first null or 0.
			code = jObject2.getString("status");	
			JSONObject seedObject =  jObject2.getJSONObject("seed");
			seed = Seed.convertFromJSONSeed(seedObject);
			stage = Bonus_Stage.convertFromJSONStage(jObject2.getJSONObject("bonus_stage"));
			supported = jObject2.getInt("supported");
			num_show = jObject2.getInt("num_show");
			num_desc = jObject2.getInt("num_desc");
			invited = jObject2.getInt("invited");
			favorite = jObject2.getInt("favorite");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Status "1" with a parsed seed caches it and opens the seed screen, "0" shows one toast,
		// and any other status shows a connection-error toast; so does an empty code, left when
		// parsing failed before status was read.
		if (code.equals("1") && seed != null){
			Log.e("Submit Code", "Result: "+ code);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Set before the insert, so the stored row carries the flag from this
					// response.
					seed.setSupported(supported);
					DatabaseImp db = new DatabaseImp(activity);
					db.open();
					// An existing row is deleted and then inserted again, so the seed ends up in
					// the table matching supported; for example, supported = 1 with a cached row
					// runs removeSeed, then create_seed_supported. A value other than 0 or 1
					// writes no seed row.
					if (supported == 0){
						if(db.get_seed_with_id(Long.parseLong(seed_id))!= null && db.get_seed_with_id(Long.parseLong(seed_id)).getId() != null){
							db.removeSeed(Long.parseLong(seed_id));
							db.create_seed_not_supported(seed);
						}else{
							db.create_seed_not_supported(seed);
						}
					}else if (supported == 1){
						if(db.get_seed_with_id(Long.parseLong(seed_id))!= null && db.get_seed_with_id(Long.parseLong(seed_id)).getId() != null){
							db.removeSeed(Long.parseLong(seed_id));
							db.create_seed_supported(seed);
						}else{
							db.create_seed_supported(seed);
						}	
					}
					// A stage is only written when the response parsed one, and it replaces any
					// stage already stored for this seed id.
					if(stage != null){
						if(db.get_stage_with_seedid(Long.parseLong(seed_id)) != null && db.get_seed_with_id(Long.parseLong(seed_id)).getId() != null){
							db.removeBonusStage(Long.parseLong(seed_id));
							db.create_stage(stage);
						}else{
							db.create_stage(stage);
						}
					}			
					db.close();
					Intent intent = new Intent(activity, SeedActivityV2.class);
					intent.putExtra("SEED_ID", seed_id);
					intent.putExtra("ACTIVITY_FROM", seed_activity_from);
					intent.putExtra("num_show",num_show);
					intent.putExtra("num_desc",num_desc);
					intent.putExtra("supported",supported);
					intent.putExtra("invited",invited);
					intent.putExtra("favorite",favorite);
					intent.putExtra("code",code1);
					intent.putExtra("tab",tab);
					intent.putExtra("type",type);
					intent.putExtra("flag",flag);
					intent.putExtra("favorite_activity_from",favorite_activity_from);
					intent.putExtra("record_nickname",record_nickname);
					intent.putExtra("record_other_user_id",record_other_user_id);
					intent.putExtra("record_user_id",record_user_id);
					intent.putExtra("record_id",record_id);
					intent.putExtra("accessary_id",accessary_id);
					intent.putExtra("money_record_activity_from",money_record_activity_from);
					intent.putExtra("transaction_detail_activity_from",transaction_detail_activity_from);
					activity.startActivity(intent);
					// Finishing this activity takes it off the back stack, so back from the seed
					// screen skips it.
					activity.finish();
				}
			});

		}else if (code.equals("0")){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							activity,
							"这个二维码用不了，换一个试试？",
							Toast.LENGTH_SHORT).show();
				}

			});
			
		}else{				
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity,"连接异常",
							Toast.LENGTH_SHORT).show();
				}
			});
		}		
		// Sleeps the worker thread one second after posting; this happens only when a response was
		// read.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}else{
		
		// A null feed gives the same connection-error toast as an unknown status.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity,"连接异常",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

}
}
