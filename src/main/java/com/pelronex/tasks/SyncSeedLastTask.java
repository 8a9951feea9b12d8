/*
 * Runs on a worker thread and shows nothing. It calls sync_seed_list and parses six arrays from
 * RestClient.feed. On status "1", it replaces the local seeds, bonus stages, favorites and
 * discoveries with the parsed data. A null reply, a non-"1" status or any JSON error returns
 * early, before any database write.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.util.Log;

import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Discovery;
import com.pelronex.models.Favorite;
import com.pelronex.models.Seed;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付或提现后，在后台把本地的商品、红包阶段、收藏和发现数据与服务器同步（sync_seed_list），不显示任何内容
 */
public class SyncSeedLastTask implements Runnable {
	private Activity activity;
	private String username;
	private String password;

	public SyncSeedLastTask(Activity activity, String username, String password) {
		this.activity = activity;
		this.username = username;
		this.password = password;
	}

	@Override
	public void run() {
		try {
			RestClient.connect_sync_seed_list(URL_UTIL.serverUrl() + "sync_seed_list", username, password);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		String result = RestClient.feed;
		if (result == null) {
			return;
		}
		Log.i("PostExecute: ", result);
		// All six lists are filled before the database is opened, so a missing array or a
		// malformed entry aborts the whole sync.
		ArrayList<Seed> not_supported = new ArrayList<Seed>();
		ArrayList<Seed> supported = new ArrayList<Seed>();
		ArrayList<Seed> published = new ArrayList<Seed>();
		ArrayList<Bonus_Stage> stages = new ArrayList<Bonus_Stage>();
		ArrayList<Favorite> favorites = new ArrayList<Favorite>();
		ArrayList<Discovery> discoveries = new ArrayList<Discovery>();
		try {
			JSONObject json = new JSONObject(result);
			if (!json.getString("status").equals("1")) {
				return;
			}
			// getJSONArray throws JSONException when a key is absent, which leads to the catch
			// below.
			JSONArray a = json.getJSONArray("not_supporting_seeds");
			for (int i = 0; i < a.length(); i++) {
				not_supported.add(Seed.convertFromJSONSeed(a.getJSONObject(i)));
			}
			a = json.getJSONArray("supporting_seeds");
			for (int i = 0; i < a.length(); i++) {
				supported.add(Seed.convertFromJSONSeed(a.getJSONObject(i)));
			}
			a = json.getJSONArray("published_seeds");
			for (int i = 0; i < a.length(); i++) {
				published.add(Seed.convertFromJSONSeed(a.getJSONObject(i)));
			}
			a = json.getJSONArray("stage_list");
			for (int i = 0; i < a.length(); i++) {
				stages.add(Bonus_Stage.convertFromJSONStage(a.getJSONObject(i)));
			}
			a = json.getJSONArray("favorite_list");
			for (int i = 0; i < a.length(); i++) {
				favorites.add(Favorite.convertFromJSONFavorite(a.getJSONObject(i)));
			}
			a = json.getJSONArray("discovery_list");
			for (int i = 0; i < a.length(); i++) {
				discoveries.add(Discovery.convertFromJSONDiscovery(a.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.e("SyncSeedLastTask", e.toString());
			return;
		}
		DatabaseImp db = new DatabaseImp(activity);
		db.open();
		// The seed clear runs once, before all three seed groups are saved. Each of the other
		// clears runs just before the save for the same data.
		db.clear_seed_list();
		db.save_seeds_server_to_db(not_supported, supported);
		db.save_seeds_publish(published);
		db.clear_bonus_stage_list();
		db.save_stages_server_to_db(stages);
		db.clear_favorite();
		db.save_favorites(favorites);
		db.clear_discovery();
		db.save_discovery_list(discoveries);
		db.close();
	}
}
