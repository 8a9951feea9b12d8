/*
 * Collects one phone number to invite. The number is checked with CalibrateUtil.isMobile and sent
 * through InviteAccountTask, using the username and password saved in the "mypref" preferences.
 * onCreate copies many string extras into fields, and those fields travel onward to every screen
 * this activity opens, so the caller's navigation context survives the round trip. The book view
 * hands that context to ContactListActivity. Both back handlers choose the screen to return to
 * from invation_activity_from: for most values they start an Intent, but for "SeedActivityV2" they
 * run GetSeedByIdV3Task on a new thread instead.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.participate.SeedActivity;
import com.pelronex.tasks.GetSeedByIdV3Task;
import com.pelronex.tasks.InviteAccountTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.CalibrateUtil;
import com.pelronex.util.Networking;

import java.util.ArrayList;

public class InvationPhoneNum extends BaseActivity {
	/**
	 * Key under which the name of the opening screen is both read in onCreate and written when
	 * forwarding to ContactListActivity, so the value survives that round trip.
	 */
	public final static String INVATION_ACTIVITY_FROM = "INVATION_ACTIVITY_FROM";
	/**
	 * Chooses the branch in both back handlers. It stays "" when the extra is missing, and ""
	 * matches no branch.
	 */
	private String invation_activity_from = "";
	/**
	 * Each context field starts as "" and is overwritten only by a non-null extra, so later equals
	 * calls and putExtra calls never receive null from these fields.
	 */
	private String seed_id = "";
	private String activity_from = "";
	private String tab = "";
	private String accessary_id = "";
	private String type = "";
	private String pay_activity_from = "";
	private String code = "";
	private String favorite_activity_from = "";
	private String flag = "";
	private String record_nickname = "";
	private String record_other_user_id = "";
	private String record_user_id = "";
	private String record_id = "";
	private String money_record_activity_from = "";
	private String transaction_detail_activity_from = "";
	private EditText phoneNum;
	private Button submit;
	/**
	 * Handed to InviteAccountTask together with the submit view.
	 */
	ProgressDialog pd;
	private TextView book;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invation_phone_num);
		ActionBar actionBar = getActionBar();
		// The action bar is hidden, so navigation relies on the layout's own views and the back
		// handlers below.
		actionBar.hide();
		phoneNum = (EditText) findViewById(R.id.phonenum);
		submit = (Button) findViewById(R.id.submit);
		book = (TextView) findViewById(R.id.book);
		Intent intent = getIntent();
		// Prefills the input from the "phone" extra when the caller supplies one.
		phoneNum.setText(intent.getStringExtra("phone"));
		// Each block below reads the extra once to test it for null and again to store it, leaving
		// the "" default in place when the extra is absent.
		if (intent.getStringExtra("SEED_ID") != null) {
			seed_id = intent.getStringExtra("SEED_ID");
		}
		if (intent.getStringExtra("ACTIVITY_FROM") != null) {
			activity_from = intent.getStringExtra("ACTIVITY_FROM");
		}
		if (intent.getStringExtra(InvationPhoneNum.INVATION_ACTIVITY_FROM) != null) {
			invation_activity_from = intent
					.getStringExtra(InvationPhoneNum.INVATION_ACTIVITY_FROM);
		}
		if (intent.getStringExtra("tab") != null) {
			tab = intent.getStringExtra("tab");
		}
		if (intent.getStringExtra("type") != null) {
			type = intent.getStringExtra("type");
		}
		if (intent.getStringExtra("accessary_id") != null) {
			accessary_id = intent.getStringExtra("accessary_id");
		}
		if (intent.getStringExtra("pay_activity_from") != null) {
			pay_activity_from = intent
					.getStringExtra("pay_activity_from");
		}
		if (intent.getStringExtra("code") != null) {
			code = intent.getStringExtra("code");
		}
		if (intent.getStringExtra("favorite_activity_from") != null) {
			favorite_activity_from = intent
					.getStringExtra("favorite_activity_from");
		}
		if (intent.getStringExtra("flag") != null) {
			flag = intent.getStringExtra("flag");
		}
		if (intent.getStringExtra("record_nickname") != null) {
			record_nickname = intent.getStringExtra("record_nickname");
		}
		if (intent.getStringExtra("record_other_user_id") != null) {
			record_other_user_id = intent
					.getStringExtra("record_other_user_id");
		}
		if (intent.getStringExtra("record_user_id") != null) {
			record_user_id = intent.getStringExtra("record_user_id");
		}
		if (intent.getStringExtra("record_id") != null) {
			record_id = intent.getStringExtra("record_id");
		}
		if (intent.getStringExtra("money_record_activity_from") != null) {
			money_record_activity_from = intent
					.getStringExtra("money_record_activity_from");
		}
		if (intent
				.getStringExtra("transaction_detail_activity_from") != null) {
			transaction_detail_activity_from = intent
					.getStringExtra("transaction_detail_activity_from");
		}
		// Opens ContactListActivity with every stored context field, so that screen can pass them
		// back. pay_activity_from is always sent as "seed", whatever value was received.
		book.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(InvationPhoneNum.this,
						ContactListActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("flag", flag);
				intent.putExtra("ACTIVITY_FROM", activity_from);
				intent.putExtra("pay_activity_from", "seed");
				intent.putExtra("accessary_id", accessary_id);
				intent.putExtra("code", code);
				intent.putExtra("favorite_activity_from",
						favorite_activity_from);
				// seed_id is never null at this point, so concatenating it with "" yields the same
				// text.
				intent.putExtra("SEED_ID", seed_id + "");
				intent.putExtra("tab", tab);
				intent.putExtra(InvationPhoneNum.INVATION_ACTIVITY_FROM,
						invation_activity_from);
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id",
						record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id", record_id);
				intent.putExtra("money_record_activity_from",
						money_record_activity_from);
				intent.putExtra("transaction_detail_activity_from",
						transaction_detail_activity_from);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so leaving the contact list
				// does not return here.
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The task takes a list, so a single valid number is wrapped in a one-element
				// list.
				ArrayList<String> phone_list = new ArrayList<String>();
				String phone = phoneNum.getText().toString();
				// Empty input and a number rejected by isMobile both lead to the same toast, and
				// nothing is sent.
				if (!phone.equals("")) {
					if (CalibrateUtil.isMobile(phone)) {
						phone_list.add(phone);
						// Credentials default to "" when not stored. They are passed to the task
						// unchecked.
						SharedPreferences sharedPref = getSharedPreferences(
								"mypref", Context.MODE_PRIVATE);
						String usernameString = sharedPref.getString(
								"username", "");
						String passwordString = sharedPref.getString(
								"password", "");
						try {
							// The task gets the credentials, seed_id, the one-number list, every
							// context field, the clicked view and pd.
							InviteAccountTask t = new InviteAccountTask(
									InvationPhoneNum.this, usernameString,
									passwordString, seed_id, phone_list,
									invation_activity_from, type, flag,
									activity_from, code, favorite_activity_from,
									tab, record_nickname, record_other_user_id,
									record_user_id, record_id, accessary_id,
									money_record_activity_from,
									transaction_detail_activity_from, v, pd);
							// execute is given an empty String array, so all of the task's input
							// arrives through its constructor.
							t.execute(new String[0]);
						} catch (Exception e) {
							Log.e("UpdatePasscodeActivity", e.toString());
						}
					} else {
						Toast.makeText(getApplicationContext(), "请输入正确手机号码",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请输入正确手机号码",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Replaces the system back behaviour without calling super. For any invation_activity_from
	 * value not listed here, including "", pressing back neither finishes this screen nor opens
	 * another.
	 */
	public void onBackPressed() {
		if (invation_activity_from.equals("InvitationActivityV2")) {
			Intent intent = new Intent(InvationPhoneNum.this,
					InvitationActivity_v2.class);
			startActivity(intent);
			finish();
		} else if (invation_activity_from.equals("InvitationActivity")) {
			Intent intent = new Intent(InvationPhoneNum.this,
					InvitationActivity.class);
			startActivity(intent);
			finish();
		} else if (invation_activity_from.equals("OwnPelronexActivity")) {
			Intent intent = new Intent(InvationPhoneNum.this,
					OwnPelronexActivity.class);
			startActivity(intent);
			finish();
		} else if (invation_activity_from.equals("SeedActivity")) {
			Intent intent = new Intent(InvationPhoneNum.this,
					SeedActivity.class);
			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("type", type);
			intent.putExtra("flag", flag);
			intent.putExtra("ACTIVITY_FROM", activity_from);
			intent.putExtra("pay_activity_from", "seed");
			intent.putExtra("code", code);
			intent.putExtra("favorite_activity_from",
					favorite_activity_from);
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
			startActivity(intent);
			finish();
		} else if (invation_activity_from.equals("SeedActivityV2")) {
			if (new Networking(getApplicationContext()).isNetworkOnline()) {
				SharedPreferences sharedPref = getSharedPreferences("mypref",
						Context.MODE_PRIVATE);
				String username = sharedPref.getString("username", "");
				String password = sharedPref.getString("password", "");
				try {
					GetSeedByIdV3Task task = new GetSeedByIdV3Task(this,
							username, password, seed_id, activity_from, code,
							tab, type, flag, favorite_activity_from,
							record_nickname, record_other_user_id,
							record_user_id, record_id, accessary_id,
							money_record_activity_from,
							transaction_detail_activity_from);
					Thread t = new Thread(task);
					t.start();
				} catch (Exception e) {
					Log.e("VIPSeedActivity", e.toString());
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络异常",
						Toast.LENGTH_SHORT).show();
			}
		} else if (invation_activity_from.equals("TransactionDetailActivity")) {
			Intent intent = new Intent(InvationPhoneNum.this,
					TransactionDetailActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("accessary_id", accessary_id);
			intent.putExtra("ACTIVITY_FROM", activity_from);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Same routing as onBackPressed(), but it takes a View so it can serve as a click handler. The
	 * two bodies are identical, so any change to the routing must be made in both.
	 */
	public void onBackPressed(View view) {
		if (invation_activity_from.equals("InvitationActivityV2")) {
			Intent intent = new Intent(InvationPhoneNum.this,
					InvitationActivity_v2.class);
			startActivity(intent);
			finish();
		} else if (invation_activity_from.equals("InvitationActivity")) {
			Intent intent = new Intent(InvationPhoneNum.this,
					InvitationActivity.class);
			startActivity(intent);
			finish();
		} else if (invation_activity_from.equals("OwnPelronexActivity")) {
			Intent intent = new Intent(InvationPhoneNum.this,
					OwnPelronexActivity.class);
			startActivity(intent);
			finish();
		} else if (invation_activity_from.equals("SeedActivity")) {
			Intent intent = new Intent(InvationPhoneNum.this,
					SeedActivity.class);
			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("type", type);
			intent.putExtra("flag", flag);
			intent.putExtra("ACTIVITY_FROM", activity_from);
			intent.putExtra("pay_activity_from", "seed");
			intent.putExtra("code", code);
			intent.putExtra("favorite_activity_from",
					favorite_activity_from);
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
			startActivity(intent);
			finish();
		} else if (invation_activity_from.equals("SeedActivityV2")) {
			if (new Networking(getApplicationContext()).isNetworkOnline()) {
				SharedPreferences sharedPref = getSharedPreferences("mypref",
						Context.MODE_PRIVATE);
				String username = sharedPref.getString("username", "");
				String password = sharedPref.getString("password", "");
				try {
					GetSeedByIdV3Task task = new GetSeedByIdV3Task(this,
							username, password, seed_id, activity_from, code,
							tab, type, flag, favorite_activity_from,
							record_nickname, record_other_user_id,
							record_user_id, record_id, accessary_id,
							money_record_activity_from,
							transaction_detail_activity_from);
					Thread t = new Thread(task);
					t.start();
				} catch (Exception e) {
					Log.e("VIPSeedActivity", e.toString());
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络异常",
						Toast.LENGTH_SHORT).show();
			}
		} else if (invation_activity_from.equals("TransactionDetailActivity")) {
			Intent intent = new Intent(InvationPhoneNum.this,
					TransactionDetailActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("accessary_id", accessary_id);
			intent.putExtra("ACTIVITY_FROM", activity_from);
			startActivity(intent);
			finish();
		}
	}
}
