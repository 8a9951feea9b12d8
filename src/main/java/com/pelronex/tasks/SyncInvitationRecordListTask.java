/*
 * Fetches the user's invitation records and related users from the server, caches them in the
 * local database and preferences, then fills the shared row list and ListView. run does the
 * network and parsing work off the UI thread, saves records, users and the comma-separated
 * description string, and posts row building and view updates through runOnUiThread. When there is
 * no response or the status is "0", not_connect_work rebuilds the same rows from the database and
 * the stored description instead. Both paths build identical row maps for SimpleRecordNewAdapter,
 * so their keys and view ids must stay matched in both places.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleRecordNewAdapter;
import com.pelronex.models.Record;
import com.pelronex.models.Userd;
import com.pelronex.util.DateUtil;
import com.pelronex.util.MyGifView;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable meant to run on a background thread; every view change it makes is handed to the
 * activity's UI thread.
 */
public class SyncInvitationRecordListTask implements Runnable {
    private Activity activity;
    private String username;
    /**
     * Row data given to the adapter set on listView; both display paths clear and refill it on the
     * UI thread.
     */
    private ArrayList<HashMap<String, String>> list;
    private ListView listView;
    private RelativeLayout relativeLayout;
    private MyGifView gif;
    private LinearLayout linearLayout;
    private TextView textView;
    private String password;
    /**
     * Filled from the response in run's background part, passed to the database save calls, and
     * read again by the UI-thread runnable that run posts.
     */
    private List<Record> records = new ArrayList<Record>();
    private List<Userd> userds = new ArrayList<Userd>();
    
    public SyncInvitationRecordListTask(Activity activity, String username, String password,
            ArrayList<HashMap<String, String>> list, ListView listView, RelativeLayout relativeLayout,
            MyGifView gif, LinearLayout linearLayout, TextView textView) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.list = list;
        this.listView = listView;
        this.relativeLayout = relativeLayout;
        this.gif = gif;
        this.linearLayout = linearLayout;
        this.textView = textView;
    }
    
    @Override
    public void run() {
        // Request errors are only logged; the outcome is then judged only from RestClient.feed
        // below.
        try {
            RestClient
                    .connect_sync_invitation_record_list(
                            URL_UTIL.serverUrl()
                                    + "invitation_record_list", username,
                                    password);
        } catch (Exception e) {
            Log.i("doInBackground: ", e.toString());
        }
        
        // A null feed is handled like a lost connection: the cached records are shown through
        // not_connect_work.
        String result = RestClient.feed;
        if (result != null) {
            Log.i("PostExecute: ", result);
            JSONObject json = null;
            String code = "";
            String description = "";
            // If parsing fails, code stays empty and json may stay null, so neither the "1" nor
            // the "0" branch runs and the views are left unchanged.
            try {
                json = new JSONObject(result);
                code = json.getString("status");
                description = json.getString("description");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Status "1" means fresh data, "0" falls back to the cache, and any other status does
            // nothing.
            if (code.equals("1")) {
                Log.e("Submit Code", "Result: " + code);
                try {
                    // getJSONArray throws JSONException when a key is missing, which skips the
                    // saving and display below.
                    JSONArray record_j = json.getJSONArray("records_list");
                    JSONArray user_j = json.getJSONArray("user_list");
                    if (record_j != null) {
                        Log.e("Test Json", "record_j is not null");
                        int len = record_j.length();
                        for (int k = 0; k < len; k++) {
                            // Each element is turned into a string and parsed again into a
                            // JSONObject before conversion.
                            JSONObject object = new JSONObject(record_j.get(k).toString());
                            Log.e("Test Json", "Json String: " + record_j.get(k).toString());
                            records.add(Record.convertFromJSONRecord(object));
                        }
                    }
                    if (user_j != null) {
                        Log.e("Test Json", "user_j is not null");
                        int len = user_j.length();
                        for (int k = 0; k < len; k++) {
                            JSONObject object = new JSONObject(user_j.get(k).toString());
                            Log.e("Test Json", "Json String: " + user_j.get(k).toString());
                            userds.add(Userd.convertFromJSONUserd(object));
                        }
                    }
                    
                    // Records and users are saved before the UI runnable reads nicknames and ids
                    // back from the database, so the row lookups depend on this order.
                    DatabaseImp db = new DatabaseImp(activity);
                    db.open();
                    db.save_record_list(records, username);
                    db.save_userd_list(userds);
                    db.close();
                    
                    // The raw description string is kept so not_connect_work can split it the same
                    // way when offline.
                    SharedPreferences sharedPreferences = activity
                            .getSharedPreferences("mypref", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                    sharedPreferencesEditor.putString("description", description);
                    sharedPreferencesEditor.commit();
                    
                    // One comma-separated description entry per record, in record order
                    final String[] descript = description.split(",");
                    
                    // Views may only be changed on the UI thread, so row building and adapter
                    // setup are posted there.
                    activity.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            
                            list.clear();
                            
                            DatabaseImp db = new DatabaseImp(activity);
                            db.open();
                            for (int i = 0; i < records.size(); i++) {
                                
                                HashMap<String, String> recordMap = new HashMap<String, String>();
                                // For invitations the other party is whichever account is not the
                                // user: a received invitation shows the sender, a sent one the
                                // receiver; when neither account matches, the nickname and
                                // other-user keys are left out of the map.
                                if (records.get(i).getType().equals("Send_invitation")) {
                                    if (records.get(i).getReceiver_account().equals(username)) {
                                        recordMap.put("nickname", db.get_nickname_with_id(
                                                records.get(i).getSender_account()));
                                        recordMap.put("other_user_id", db.get_id_with_account(records.get(i)
                                                .getSender_account()));
                                        recordMap.put("other_user_account", records.get(i).getSender_account());
                                    } else if (records.get(i).getSender_account().equals(username)) {
                                        recordMap.put("nickname", db.get_nickname_with_id(
                                                records.get(i).getReceiver_account()));
                                        recordMap.put("other_user_id", db.get_id_with_account(records.get(i)
                                                .getReceiver_account()));
                                        recordMap.put("other_user_account", records.get(i).getReceiver_account());
                                    }
                                } else {
                                    // Records of any other type show a fixed message-center label
                                    // with "0" as the other user's id and account.
                                    recordMap.put("nickname", "消息中心");
                                    recordMap.put("other_user_id", "0");
                                    recordMap.put("other_user_account", "0");
                                }
                                recordMap.put("record_id", records.get(i).getId() + "");
                                recordMap.put("username", username);
                                recordMap.put("user_id", db.get_id_with_account(username));
                                recordMap.put("date", DateUtil.checkDate(records.get(i).getDate()));
                                // With three records and description "a,b", descript has two
                                // entries, so rows 0 and 1 get "a" and "b" and row 2 gets an empty
                                // string.
                                recordMap.put("descripte", i < descript.length ? descript[i] : "");
                                
                                list.add(recordMap);
                            }
                            db.close();
                            
                            // An empty result shows the no-activity message in linearLayout and
                            // hides both relativeLayout and the list.
                            if (list.size() == 0) {
                                linearLayout.setVisibility(View.VISIBLE);
                                String nothing = "您还没有任何动态";
                                textView.setText(nothing);
                                relativeLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.GONE);
                                
                            } else {
                                // The gif is paused only when there are rows to show.
                                gif.setPaused(true);
                                relativeLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                // The from and to arrays are matched by position: the i-th map key
                                // fills the i-th view id in custom_new_record_view.
                                SimpleRecordNewAdapter adapter = new SimpleRecordNewAdapter(activity, list,
                                        R.layout.custom_new_record_view, new String[] {
                                                "nickname", "record_id", "user_id", "other_user_id",
                                                "other_user_account", "username", "date", "descripte" }, new int[] {
                                                R.id.nickname, R.id.record_id, R.id.user_id, R.id.other_user_id,
                                                R.id.other_user_account, R.id.username, R.id.date, R.id.descripte });
                                listView.setAdapter(adapter);
                            }
                            db.close();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (code.equals("0")) {
                activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        not_connect_work();
                    }
                });
                
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    not_connect_work();
                }
            });
        }
        
    }
    
    /**
     * Rebuilds the rows from the database cache and the stored description, then shows a short
     * poor-network toast whether or not cached rows are found. It changes views, so run only calls
     * it through runOnUiThread.
     */
    public void not_connect_work() {
        list.clear();
        
        DatabaseImp db = new DatabaseImp(activity);
        db.open();
        List<Record> records = db.get_records();
        
        // A null or empty cache shows the same no-activity message as the online path.
        if (records == null || records.size() == 0) {
            linearLayout.setVisibility(View.VISIBLE);
            String nothing = "您还没有任何动态";
            textView.setText(nothing);
            relativeLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("mypref",
                    Activity.MODE_PRIVATE);
            // Split the same way as in run so the i-th entry pairs with the i-th cached record;
            // with nothing stored, the default "" splits into a single empty entry.
            String des = sharedPreferences.getString("description", "");
            final String[] descript = des.split(",");
            for (int i = 0; i < records.size(); i++) {
                
                HashMap<String, String> recordMap = new HashMap<String, String>();
                if (records.get(i).getType().equals("Send_invitation")) {
                    if (records.get(i).getReceiver_account().equals(username)) {
                        recordMap.put("nickname", db.get_nickname_with_id(records.get(i).getSender_account()));
                        recordMap.put("other_user_id",
                                db.get_id_with_account(records.get(i).getSender_account()));
                        recordMap.put("other_user_account", records.get(i).getSender_account());
                    } else if (records.get(i).getSender_account().equals(username)) {
                        recordMap.put("nickname", db.get_nickname_with_id(records.get(i).getReceiver_account()));
                        recordMap.put("other_user_id",
                                db.get_id_with_account(records.get(i).getReceiver_account()));
                        recordMap.put("other_user_account", records.get(i).getReceiver_account());
                    }
                } else {
                    recordMap.put("nickname", "消息中心");
                    recordMap.put("other_user_id", "0");
                    recordMap.put("other_user_account", "0");
                }
                recordMap.put("record_id", records.get(i).getId() + "");
                recordMap.put("username", username);
                recordMap.put("user_id", db.get_id_with_account(username));
                recordMap.put("date", DateUtil.checkDate(records.get(i).getDate()));
                recordMap.put("descripte", descript[i]);
                
                list.add(recordMap);
            }
            
            if (list.size() == 0) {
                linearLayout.setVisibility(View.VISIBLE);
                relativeLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                
            } else {
                gif.setPaused(true);
                relativeLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                SimpleRecordNewAdapter adapter = new SimpleRecordNewAdapter(activity, list,
                        R.layout.custom_new_record_view, new String[] { "nickname", "record_id", "user_id",
                                "other_user_id", "other_user_account", "username", "date", "descripte" },
                        new int[] { R.id.nickname, R.id.record_id, R.id.user_id, R.id.other_user_id,
                                R.id.other_user_account, R.id.username, R.id.date, R.id.descripte });
                listView.setAdapter(adapter);
            }
            
        }
        // The database stays open until every nickname and id lookup in the loop is done.
        db.close();
        Toast toast = Toast.makeText(activity, "您的网络好像不提给力，请稍后再试", Toast.LENGTH_SHORT);
        toast.show();
        
    }
}
