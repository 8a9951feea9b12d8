/*
 * Opens the participation screen, which has three tabs. Before building them, it checks two flags
 * in the "mypref" preferences and may show a modal dialog for each. When "logout" is "true", the
 * dialog's button wipes the saved preferences except the account, clears the local database
 * records and a folder on external storage, unbinds the push account and returns to LoginActivity.
 * When "invitation_reminder" is "true", the dialog's button starts RemoveInvitationTask on a
 * background thread if the network is up. The tabs then host RecommendedActivity, PopularActivity
 * and SameCitySeedActivity, and the starting tab comes from a "tab" extra.
 */
package com.pelronex.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.tabs.PopularActivity;
import com.pelronex.tabs.RecommendedActivity;
import com.pelronex.tabs.SameCitySeedActivity;
import com.pelronex.tasks.RemoveInvitationTask;
import com.pelronex.util.BaseTabActivity;
import com.pelronex.util.Networking;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;

public class PariticipateMainActivity extends BaseTabActivity {
    private TabHost tabhost;
    private int tab = 0;
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.participate_main);
	    SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
	    
	    if (sharedPref.getString("logout", "") != null || !sharedPref.getString("logout", "").equals("")) {
	       String logout = sharedPref.getString("logout", "");
	       String login_date = sharedPref.getString("login_date", "");
	       // The dialog appears only when the stored "logout" value is exactly "true". login_date
	       // is only placed into the message text and is empty if it was never saved.
	       if (logout.equals("true")) {
	           String title = "登出";
	           String message = "您的优享联客账户于" + login_date + "在其他设备登录。如非本人操作，登录密码可能已经泄露，请修改密码，建议密码与你的其他网站密码不同。";
	           AlertDialog ad = new AlertDialog.Builder(this, R.style.PDTheme).setTitle(title).setMessage(message).setIcon(R.drawable.ic_dialog_alert)
	                 .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog,
	                              int whichButton) {
	                              // Only "account" survives the clear. It is read before clear()
	                              // because unsetUserAccount needs it again below. commit writes
	                              // synchronously, so the reduced preferences are stored before
	                              // the rest of the cleanup runs.
	                              String account = sharedPref.getString("account", "");
	                              SharedPreferences.Editor editor = sharedPref.edit();
	                              editor.clear();
	                              editor.putString("account", account);
	                              editor.commit();
	                              
	                              // The database has to be opened before clear_record and closed
	                              // after it; a new helper is made on each click.
	                              DatabaseImp db = new DatabaseImp(PariticipateMainActivity.this);
	                              db.open();
	                              db.clear_record();
	                              db.close();
	                              
	                              // getCanonicalPath can throw IOException. It is caught and
	                              // printed, so the push unbinding and the return to the login
	                              // screen still happen.
	                              try {
	                                 File file = new File(Environment.getExternalStorageDirectory()
	                                         .getCanonicalPath()+"/pelronex");
	                                 delete(file);
	                              } catch (IOException e) {
	                                  e.printStackTrace();
	                              }
	                              // Removes the saved account from the push client, using the
	                              // account value kept through the preference clear above.
	                              MiPushClient.unsetUserAccount(PariticipateMainActivity.this.getApplicationContext(), account, "");
	                              ActivityManager am = (ActivityManager) PariticipateMainActivity.this.getSystemService(Context.ACTIVITY_SERVICE); 
	                              am.restartPackage(PariticipateMainActivity.this.getPackageName());
	                              Intent intent = new Intent(PariticipateMainActivity.this, LoginActivity.class);
	                              // With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in
	                              // the task, the activities above it are cleared; finish then
	                              // closes this one.
	                              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	                              startActivity(intent);
	                              finish();
	                            }
	                        }).show();
	           // Set after show, this stops the dialog from being dismissed by back or by a touch
	           // outside, so the button is the only way out of it.
	           ad.setCancelable(false);
	           // The title divider is looked up at runtime by the platform's id name and tinted
	           // with the theme color. The lookup runs after show so that the dialog's views
	           // exist.
	           int dividerId = ad.getContext().getResources().getIdentifier( "android:id/titleDivider", null, null);
	           View divider = ad.findViewById(dividerId);
	           divider.setBackgroundColor(getResources().getColor(R.color.theme));
	       }
	    }
	    
	    if (sharedPref.getString("invitation_reminder", "") != null || !sharedPref.getString("invitation_reminder", "").equals("")) {
	       String invitation_reminder = sharedPref.getString("invitation_reminder", "");
	       // The dialog appears only when the stored reminder is exactly "true". If both flags are
	       // set, both dialogs open, and this one is created second.
	       if (invitation_reminder.equals("true")) {
	           String title = "温馨提示";
	           String message = "您有新的可购买商品";
	           AlertDialog ad = new AlertDialog.Builder(this, R.style.PDTheme).setTitle(title).setMessage(message)
	                 .setPositiveButton("去看看", new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog,
	                              int whichButton) {
	                                // Without a connection, only a short toast appears and nothing
	                                // is started. The dialog still closes, as a positive button
	                                // does by default.
	                                if (new Networking(PariticipateMainActivity.this).isNetworkOnline()) {
	                                    // This local sharedPref shadows the outer one, but both
	                                    // read the same "mypref" file. The saved username and
	                                    // password go to the task, as empty strings if absent.
	                                    SharedPreferences sharedPref = PariticipateMainActivity.this.getSharedPreferences("mypref",Context.MODE_PRIVATE);
	                                    String username = sharedPref.getString("username", "");
	                                    String password = sharedPref.getString("password", "");
	                                    try {
	                                        RemoveInvitationTask task = new RemoveInvitationTask(PariticipateMainActivity.this, username, password);
	                                        // The task runs as a Runnable on a plain new thread,
	                                        // so its work stays off the UI thread. Any exception
	                                        // thrown while building or starting it is logged, not
	                                        // rethrown.
	                                        Thread t = new Thread(task);
	                                        t.start();
	                                    } catch (Exception e) {
	                                      Log.e("RecommendedActivity", e.toString());
	                                    }
	                                } else {
	                                    Toast.makeText(PariticipateMainActivity.this.getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
	                                }   
	                            }
	                        }).show();
	           ad.setCancelable(false);
	           int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
	           View divider = ad.findViewById(dividerId);
	           divider.setBackgroundColor(getResources().getColor(R.color.theme));
	       }
	    }
	    
        // Only the height is used below, to size the tab indicators.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;       
        int screenheight = displayMetrics.heightPixels; 
	    
	    Intent intent = getIntent();
	    // This is the optional starting tab index. A missing or empty value leaves 0, and
	    // non-numeric text makes parseInt throw.
	    if (intent.getStringExtra("tab") != null && !intent.getStringExtra("tab").equals("")) {
	       tab = Integer.parseInt(intent.getStringExtra("tab"));
	    }
	    tabhost = getTabHost();
	    TabWidget tabWidget = tabhost.getTabWidget();
	    // Unlike the order and receiver screens, these tab Intents carry no extra. The Intent
	    // given last to setContent supplies each tab's content.
	    tabhost.addTab(tabhost.newTabSpec("0").setIndicator("推荐").setContent(R.id.hot_name).setContent(new Intent(this, RecommendedActivity.class)));
	    tabhost.addTab(tabhost.newTabSpec("1").setIndicator("热门").setContent(R.id.recommended_name).setContent(new Intent(this, PopularActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("2").setIndicator("同城").setContent(R.id.city_name).setContent(new Intent(this, SameCitySeedActivity.class)));
		tabhost.setCurrentTab(tab);
        // The indicator height is 8% of the screen height, rounded: 1280 * 0.08 = 102.4, plus 0.5
        // = 102.9, cast to 102.
        int skin_width = (int) (screenheight*0.08f + 0.5f);
        for(int i=0;i<tabWidget.getChildCount();i++) {
            View view = tabWidget.getChildAt(i);
            view.getLayoutParams().height = skin_width;
            tabWidget.setStripEnabled(false);
            tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_selector);
            // Each tab label is styled as on the other tab screens: 16sp, the app text color and
            // no fake bold.
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(16);
            tv.setTextColor(getResources().getColor(R.color.text_color));
	        TextPaint tp = tv.getPaint(); 
	        tp.setFakeBoldText(false); 
        }
	}
}
