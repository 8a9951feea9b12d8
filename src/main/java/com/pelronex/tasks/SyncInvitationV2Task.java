/*
 * Fetches a user's VIP seed ids and bonus totals from the server on a background thread, then
 * builds a grid of bonus entries from the local database on the UI thread. The run method makes
 * the REST call, reads the response from RestClient.feed and parses status, ranking, total_bonus
 * and the id list into fields. A Runnable posted to the activity then reads those fields to fill
 * the two text views and the grid. Seeds missing from the database are fetched by separate
 * GetSeedByIdV2Task threads and are not shown in this pass. Every outcome ends by pausing the gif,
 * hiding relativeLayout1 and showing the scroller, with either the grid or the error view visible.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleInvitationV2Adapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.util.Arith;
import com.pelronex.util.MyGifView;
import com.pelronex.util.MyGridView;
import com.pelronex.util.Networking;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be started on a worker thread, since run blocks on a network call before handing its
 * results to the UI thread.
 */
public class SyncInvitationV2Task implements Runnable {
    
    private Activity activity;
    private String password;
    private String username;
    /**
     * Rows for the grid adapter, one map per shown seed. It is filled inside the UI runnable and
     * never cleared, so running the same instance twice would append the second run's rows after
     * the first.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private MyGridView gridView1;
    private TextView ranking_view;
    /**
     * Written on the worker thread and read in the UI runnable. It stays null if the response
     * lacks the key or cannot be parsed.
     */
    private String ranking;
    private TextView total_bonus_view;
    private String total_bonus;
    private MyGifView gif1;
    private ScrollView scroller;
    private RelativeLayout relativeLayout1;
    private TextView error;
    /**
     * VIP seed ids as strings, in response order. The UI runnable turns each one into a long.
     */
    private List<String> seed_id_list_vip = new ArrayList<String>();
    
    
    /**
     * Keeps the credentials for the server call and the views that run updates. All the views must
     * belong to the given activity, since they are changed through its runOnUiThread.
     */
    public SyncInvitationV2Task(Activity activity, String username,
            String password, MyGridView gridView1, TextView ranking_view,
            TextView total_bonus_view, MyGifView gif1, ScrollView scroller,
            RelativeLayout relativeLayout1, TextView error) {
        this.activity = activity;
        this.password = password;
        this.username = username;
        this.gridView1 = gridView1;
        this.ranking_view = ranking_view;
        this.total_bonus_view = total_bonus_view;
        this.gif1 = gif1;
        this.scroller = scroller;
        this.relativeLayout1 = relativeLayout1;
        this.error = error;
    }


    @Override
    public void run() {
        
        // Any exception here is only printed, so the code below still runs on whatever
        // RestClient.feed holds after the attempt.
        try {
            RestClient.connect_seed_ids_purchase(URL_UTIL.serverUrl()
                    + "seed_ids_purchase", username, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The response comes back through RestClient's static feed field, not a return value, so
        // this read must follow the connect call.
        String result = RestClient.feed;
        if (result != null) {
            Log.i("PostExecute: ", result);
            JSONObject json = null;
            String code = "";
            // The keys are read in order, so a missing total_bonus still leaves status and ranking
            // set. A JSON error before status leaves code as an empty string, which takes the
            // error branch below.
            try {
                json = new JSONObject(result);
                code = json.getString("status");
                ranking = json.getString("ranking");
                total_bonus = json.getString("total_bonus");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only status "1" builds the grid. Any other value shows the error view and a toast.
            if (code.equals("1")) {
                // If the array is missing or an element fails to parse, the ids added before the
                // error are kept and the rest are dropped.
                try {
                    JSONArray vip_j = json
                            .getJSONArray("seed_id_list_vip");
                    for (int j = 0; j < vip_j.length(); j++) {
                        seed_id_list_vip.add(vip_j.getString(j));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Views and the database are handled on the UI thread. The fields set above are
                // read here after the post.
                activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Always two decimals and at least one integer digit: 0.5 becomes "0.50"
                        // and 1234.567 becomes "1234.57".
                        DecimalFormat df1 = new DecimalFormat("#0.00");
                        if (ranking != null && !ranking.equals("")) {
                            ranking_view.setText(ranking);
                        } else {
                            ranking_view.setText("0");
                        }
                        // A non-numeric total_bonus would make parseDouble throw. "12.5" is shown
                        // as ¥12.50.
                        if (total_bonus != null
                                && !total_bonus.equals("")) {
                            total_bonus_view
                                    .setText("¥"
                                            + df1.format(Double.parseDouble(total_bonus)));
                        } else {
                            total_bonus_view.setText("¥0.00");
                        }
                        
                        // The database stays open for the whole loop and is closed once after it.
                        DatabaseImp db = new DatabaseImp(activity);
                        db.open();
                        for (String id : seed_id_list_vip) {
                            
                            HashMap<String, String> seedMap = new HashMap<String, String>();
                            // Each id must be a numeric string, because Long.parseLong throws on
                            // anything else.
                            Seed seed = db.get_seed_with_id(Long
                                    .parseLong(id));
                            if (seed == null || seed.getId() == null) {
                                // Seed not cached locally: fetch it in the background
                                Networking networking = new Networking(activity);
                                // With no network the missing seed is skipped silently. The
                                // credentials come from the "mypref" preferences, not from this
                                // task's fields.
                                if (networking.isNetworkOnline()) {
                                    SharedPreferences sharedPref = activity
                                            .getSharedPreferences(
                                                    "mypref",
                                                    Activity.MODE_PRIVATE);
                                    String username = sharedPref.getString(
                                            "username", "");
                                    String password = sharedPref.getString(
                                            "password", "");
                                    // The fetch runs on its own thread, and nothing here waits for
                                    // it, so the seed can only appear in the grid on a later load.
                                    try {
                                        GetSeedByIdV2Task getSeedByIdV2Task = new GetSeedByIdV2Task(
                                                activity, username,
                                                password, id);
                                        Thread thread = new Thread(
                                                getSeedByIdV2Task);
                                        thread.start();
                                    } catch (Exception e) {
                                        Log.e("VIPSeedActivity",
                                                e.toString());
                                    }
                                }
                            } else {
                                
                                // Stages with no id or an expired flag of "true" are skipped, so a
                                // seed only becomes a row if it has a live stage.
                                Bonus_Stage stage = db
                                        .get_stage_with_seedid(seed.getId());
                                if (stage.getId() == null
                                        || stage.getExpired().equals("true"))
                                    continue;
                                seedMap.put("seed_name", seed.getName());
                                seedMap.put("seed_desc", seed.getDescription());
                                seedMap.put("seed_id", seed.getId() + "");
                                
                                // A zero price gets a fixed text label in place of a price and
                                // shows a percentage rate. Any other price shows the amount in
                                // yuan and a money value.
                                if (seed.getPrice() == 0) {
                                    seedMap.put("seed_price", "价格面议");
                                    String rate;
                                    // Computes amount_rate/100 × (1 − percentage/100) × 100, with
                                    // the stage looked up again. For example, amount_rate 10 and
                                    // percentage 20 give 0.1 × 0.8 × 100 = 8, followed by a
                                    // percent sign.
                                    rate = Arith
                                            .mul(Arith.mul(
                                                    Arith.div(
                                                            db.get_stage_with_seedid(
                                                                    seed.getId()).getAmount_rate(),
                                                            100),
                                                    Arith.sub(
                                                            1,
                                                            Arith.div(
                                                                    stage.getPercentage(),
                                                                    100))),
                                                    100)
                                            + "%";
                                    
                                    seedMap.put("seed_hongbao", rate);
                                } else {
                                    
                                    seedMap.put("seed_price",
                                            "¥" + seed.getPrice());
                                    String account;
                                    // Takes the stage amount less its percentage cut, formatted
                                    // with df1. For example, an amount of 50 and a percentage of
                                    // 20 give 50 × 0.8 = "40.00".
                                    account = df1
                                            .format(Arith
                                                    .mul(stage.getAmount().doubleValue(),
                                                            Arith.sub(
                                                                    1,
                                                                    Arith.div(stage.getPercentage(),100))));
                                    
                                    seedMap.put("seed_hongbao", account);
                                    
                                }
                                
                                // Only rows that got past the missing-seed and stage checks reach
                                // the list.
                                list.add(seedMap);
                            }
                        }
                        db.close();
                        // An empty list, from no ids or from every id being skipped, shows the
                        // error view instead of the grid.
                        if (list.size() != 0) {
                            gif1.setPaused(true);
                            relativeLayout1.setVisibility(View.GONE);
                            scroller.setVisibility(View.VISIBLE);
                            gridView1.setVisibility(View.VISIBLE);
                            error.setVisibility(View.GONE);
                            // Keys and view ids are matched by position, so both arrays must stay
                            // in the same order.
                            SimpleInvitationV2Adapter adapter = new SimpleInvitationV2Adapter(
                                    activity, list,
                                    R.layout.custom_invitation_view_v2,
                                    new String[] { "seed_name",
                                            "seed_desc", "seed_id",
                                            "seed_price",
                                            "seed_hongbao" }, new int[] {
                                            R.id.seed_name,
                                            R.id.seed_desc, R.id.seed_id,
                                            R.id.seed_price,
                                            R.id.seed_hongbao });
                            gridView1.setAdapter(adapter);
                        } else {
                            gif1.setPaused(true);
                            relativeLayout1.setVisibility(View.GONE);
                            scroller.setVisibility(View.VISIBLE);
                            gridView1.setVisibility(View.GONE);
                            error.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // A status other than "1", or a response that failed to parse, ends in the same
                // error state as a missing response, plus a toast.
                activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        gif1.setPaused(true);
                        relativeLayout1.setVisibility(View.GONE);
                        scroller.setVisibility(View.VISIBLE);
                        gridView1.setVisibility(View.GONE);
                        error.setVisibility(View.VISIBLE);
                        Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT)
                                .show();
                        
                    }
                });
            }
        } else {
            // No response at all, with RestClient.feed null, gives the same error view and toast
            // as a bad status.
            activity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    gif1.setPaused(true);
                    relativeLayout1.setVisibility(View.GONE);
                    scroller.setVisibility(View.VISIBLE);
                    gridView1.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT)
                            .show();
                    
                }
            });
        }
    }

}
