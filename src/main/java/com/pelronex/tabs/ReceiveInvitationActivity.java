/*
 * Lists invitations received by the stored username, read from the local database ten per page and
 * filtered by the "flag" intent extra. Each invitation is joined with its seed, sender and bonus
 * stage to build a row of names, discounted amount, sent date and time left. onCreate fills page 0
 * and either binds the adapter or shows a tappable placeholder that starts a server sync.
 * Pull-to-refresh starts the same sync, and load-more appends the next page. The pull callbacks
 * run on a main-thread Handler after two seconds and finish with onLoad.
 */
package com.pelronex.tabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SimpleInvitationAdapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Invitations;
import com.pelronex.models.Seed;
import com.pelronex.models.Userd;
import com.pelronex.tasks.SyncReceiveInvitationTask;
import com.pelronex.util.Arith;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.Networking;
import com.pelronex.util.XListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ReceiveInvitationActivity extends BaseTabtabActivity implements
		XListView.IXListViewListener {

	private XListView shareListView;
	private int page = 0;
	private int num = 10;
	private Handler mHandler;
	/**
	 * Filter mode from the launching intent: "0" keeps every row, "1" keeps rows whose seed is
	 * supported or whose invitation was replied to, and "2" keeps unreplied ones. It must be
	 * present, since every row calls flag.equals.
	 */
	private String flag;
	private LinearLayout linearLayout1;
	private TextView textView1;
	/**
	 * Row maps shared with the adapter and the sync task; both pull paths append to or hand over
	 * this same instance.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_invitation);
		shareListView = (XListView) findViewById(R.id.xListView);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		textView1 = (TextView) findViewById(R.id.textView1);
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		shareListView.setPullLoadEnable(true);
		DatabaseImp db = new DatabaseImp(this);
		db.open();
		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		String username = sharedPref.getString("username", "");

		// Paging happens before the flag filter, so a page of ten invitations can add fewer than
		// ten rows, or none.
		ArrayList<Invitations> invitations = db
				.get_invitation_with_account(username, page * num, num);
		for (Invitations inv : invitations) {
			Seed s = db.get_seed_with_id(inv.getSeed_id());
			Userd user = db.get_nickname_with_id(inv.getSender_id());
			// Invitations whose seed or sender is missing locally are skipped, so the rest of the
			// loop always has both a seed and a user.
			if (s == null || user == null) {
				continue;
			}

			HashMap<String, String> invitationMap = new HashMap<String, String>();
			String user_id = "" + inv.getSender_id();
			String nickname = user.getNickname();
			String profile_img = user.getProfile_img();
			invitationMap.put("profile_img", profile_img);
			invitationMap.put("user_id", user_id);
			Bonus_Stage stage = db.get_stage_with_seedid(inv.getSeed_id());
			DecimalFormat df1 = new DecimalFormat("#0.00");
			// Same discount rule as the stage data implies: an amount of 80 with a percentage of
			// 25 shows as 80 × 0.75 = "60.00".
			String amount =df1.format(Arith.mul(stage.getAmount(),Arith.sub(1, Arith.div(stage.getPercentage(), 100))));
			invitationMap.put("amount", amount);
			// The flag is copied into every row and bound to R.id.flag through the adapter mapping
			// below.
			invitationMap.put("flag", flag);
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd  HH:mm:ss");
			// date1 is the sending date, formatted with two spaces between date and time.
			invitationMap.put("date1", format.format(inv.getDate()));
			String seedname = db.get_seedname_with_id(inv.getSeed_id());
			// With no nickname, the row falls back to the invitation's receiver account.
			if (nickname == null || nickname.equals("")) {
				invitationMap.put("nickname", inv.getReceiver_account());
			} else {
				invitationMap.put("nickname", nickname);
			}
			// Expired stages get a fixed expired label. Others get a countdown: 30 hours left is
			// 108,000,000 ms, which gives 1 day and 6 hours, and anything under one hour gets the
			// short notice.
			if (stage.getExpired().equals("true") ) {
				invitationMap.put("date2", "已过期");
			} else {
				Date date = new Date();
				Date d = stage.getExpire_date();
				SimpleDateFormat format1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// A missing expire date makes d.getTime() throw; the catch leaves date2 unset for
				// that row, and the row is still added.
				try {
					long diff = d.getTime() - date.getTime();
					long days = diff / (1000 * 60 * 60 * 24);
					long hours = (diff - days * (1000 * 60 * 60 * 24))
							/ (1000 * 60 * 60);
					long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
							* (1000 * 60 * 60))
							/ (1000 * 60);
					if (days == 0 && hours < 1) {
						invitationMap.put("date2", "红包还剩不到一小时");
					} else {
						invitationMap.put("date2", "红包还剩" + days + "天" + hours + "小时");
					}
				} catch (Exception e) {
				}
			}

			invitationMap.put("seedname", seedname);
			invitationMap.put("seedid", "" + inv.getSeed_id());

			// The three checks are independent, so a flag other than "0", "1" or "2" adds no rows
			// at all.
			if (flag.equals("0")) {
				list.add(invitationMap);
			}
			if (flag.equals("1") && (s.getSupported() == 1||inv.getReplied().equals("true"))) {
				
				list.add(invitationMap);
			}
			if (flag.equals("2") && inv.getReplied().equals("false")) {
				
				list.add(invitationMap);
			}

		}
		db.close();
		// An empty first page hides the list and shows a placeholder; a tap on it syncs from the
		// server instead of rereading the local table.
		if (list.size() == 0) {
			shareListView.setVisibility(LinearLayout.GONE);
			linearLayout1.setVisibility(LinearLayout.VISIBLE);
			textView1.setText("您还没有收到任何邀请哦");
			linearLayout1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Credentials come from "mypref" and default to empty strings when none were
					// saved.
					SharedPreferences sharedPref = getSharedPreferences(
							"mypref", Context.MODE_PRIVATE);
					String username = sharedPref.getString("username", "");
					String password = sharedPref.getString("password", "");
					Networking network = new Networking(ReceiveInvitationActivity.this);
					if (!network.isNetworkOnline()) {
						Toast.makeText(getApplicationContext(), "网络异常",
								Toast.LENGTH_SHORT).show();
					} else {

						try {
							// The task gets the flag, the shared list, the list view and the
							// placeholder, so it can refill this screen with the same filter from
							// a separate thread.
							SyncReceiveInvitationTask task = new SyncReceiveInvitationTask(
									ReceiveInvitationActivity.this, username,
									password, flag,list,shareListView,linearLayout1);
							
							
							Thread t = new Thread(task);
							t.start();
							
						} catch (Exception e) {
							Log.e("SendInvitationActivity", e.toString());
						}

					}

				}
			});
		} else {
			SimpleInvitationAdapter adapter = new SimpleInvitationAdapter(this,list,R.layout.custom_invitation_view,
					new String[] { "seedname","nickname","seedid","amount","date1","date2","profile_img","flag","user_id" },
					new int[] { R.id.seedname,R.id.nickname,R.id.seedid,R.id.amount,R.id.date1,R.id.date2,R.id.profile_img,R.id.flag,R.id.user_id });
		

			shareListView.setAdapter(adapter);
		}

		// Pull callbacks only arrive after onCreate returns, so mHandler is set before they need
		// it.
		shareListView.setXListViewListener(this);
		mHandler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Stops both pull animations and sets the last-refresh label; it is the last step of each pull
	 * callback.
	 */
	private void onLoad() {
		shareListView.stopRefresh();
		shareListView.stopLoadMore();
		shareListView.setRefreshTime("刚刚");
	}

	public void onRefresh() {
		// Posted two seconds later on the handler created in onCreate, so this body runs on the
		// main thread.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// page returns to 0, so a load-more after a refresh resumes at offset 10.
				page = 0;
				SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
				String username = sharedPref.getString("username", "");
				String password = sharedPref.getString("password", "");
				Networking network = new Networking(ReceiveInvitationActivity.this);
				if (!network.isNetworkOnline()) {
					Toast.makeText(getApplicationContext(), "网络异常",
							Toast.LENGTH_SHORT).show();
				} else {

					try {
						SyncReceiveInvitationTask task = new SyncReceiveInvitationTask(
								ReceiveInvitationActivity.this, username,
								password, flag,list,shareListView,linearLayout1);
						Thread t = new Thread(task);
						t.start();

					} catch (Exception e) {
						Log.e("SendInvitationActivity", e.toString());
					}

				}
				// onLoad runs right after the thread starts, so the indicator stops without
				// waiting for the sync to end.
				onLoad();
			}
		}, 2000);
	}

	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// page moves first so the query reads the next offset; page 1 reads rows 10 to 19.
				page++;
				// The before and after sizes show how many rows from this page passed the flag
				// filter.
				Log.i("list size before:", "" + list.size());
				DatabaseImp db = new DatabaseImp(ReceiveInvitationActivity.this);
				db.open();
				SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
				String username = sharedPref.getString("username", "");
				ArrayList<Invitations> invitations = db
						.get_invitation_with_account(username, page * num, num);
				// no more rows: stay on the last page
				if(invitations.size() ==0){
					page--;
				}
				for (Invitations inv : invitations) {
					Seed s = db.get_seed_with_id(inv.getSeed_id());
					Userd user = db.get_nickname_with_id(inv.getSender_id());
					if (s == null || user == null) {
						continue;
					}

					HashMap<String, String> invitationMap = new HashMap<String, String>();
					String user_id = "" + inv.getSender_id();
					String nickname = user.getNickname();
					String profile_img = user.getProfile_img();
					invitationMap.put("profile_img", profile_img);

					invitationMap.put("user_id", user_id);
					Bonus_Stage stage = db.get_stage_with_seedid(inv
							.getSeed_id());
					DecimalFormat df1 = new DecimalFormat("#0.00");
					String amount =df1.format(Arith.mul(stage.getAmount(),Arith.sub(1, Arith.div(stage.getPercentage(), 100))));
					invitationMap.put("amount", amount);
					invitationMap.put("flag", flag);
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd  HH:mm:ss");
					invitationMap.put("date1", format.format(inv.getDate()));
					String seedname = db
							.get_seedname_with_id(inv.getSeed_id());
					if (nickname == null || nickname.equals("")) {
						invitationMap
								.put("nickname", inv.getReceiver_account());
					} else {
						invitationMap.put("nickname", nickname);
					}
					if (stage.getExpired().equals("true")) {
						invitationMap.put("date2", "已过期");
					} else {
						Date date = new Date();
						Date d = stage.getExpire_date();
						SimpleDateFormat format1 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							long diff = d.getTime() - date.getTime();
							long days = diff / (1000 * 60 * 60 * 24);
							long hours = (diff - days * (1000 * 60 * 60 * 24))
									/ (1000 * 60 * 60);
							long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
									* (1000 * 60 * 60))
									/ (1000 * 60);
							if (days == 0 && hours < 1) {
								invitationMap.put("date2", "红包还剩不到1小时");
							} else {
								invitationMap.put("date2", "红包还剩" + days + "天"
										+ hours + "小时");
							}
						} catch (Exception e) {
						}
					}
					invitationMap.put("seedname", seedname);

					invitationMap.put("seedid", "" + inv.getSeed_id());

					if (flag.equals("0")) {
						list.add(invitationMap);
					}
					if (flag.equals("1")
							&& (s.getSupported() == 1||inv.getReplied().equals("true"))) {
						list.add(invitationMap);
					}
					if (flag.equals("2") && inv.getReplied().equals("false")) {
						list.add(invitationMap);
					}

				}
				 Log.i("list size after:", "" + list.size());
				db.close();
				// Rows were appended to the list the adapter already holds, so notifying the view
				// redraws with them.
				shareListView.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

}
