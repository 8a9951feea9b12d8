/*
 * Shows the records between the current user and one other user in a pull-to-refresh list, and
 * sends taps on rows to related screens. onCreate reads the nickname and ids from the launching
 * intent and binds an adapter to the shared list. onResume then shows the waiting animation and
 * starts InvitationRecordWithUserTask on a new thread, handing it that list, the views and the
 * adapter. Pull-down and pull-up gestures arrive through the XListView listener callbacks. Each
 * waits two seconds on the main-thread handler, then starts the same task with different paging
 * arguments. Any pause finishes the activity, and both back handlers reopen MainActivity.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.layout.SimpleRecordDetailAdapter;
import com.pelronex.main.MainActivity;
import com.pelronex.tasks.GetSeedByIdV3Task;
import com.pelronex.tasks.InvitationRecordWithUserTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.MyGifView;
import com.pelronex.util.Networking;
import com.pelronex.util.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordDetailActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView listView;
	private MyGifView gif;
	private TextView textView;
	private RelativeLayout relativeLayout;

	private Handler mHandler;
	private SimpleRecordDetailAdapter adapter;
	private TextView activity_title;

	/**
	 * Row data shared by the adapter and every task started here; each row maps the adapter's
	 * string keys to values.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * These four are read once from the launching intent in onCreate and reused for every load.
	 */
	private String nickname;
	private String other_user_id;
	private String user_id;
	private String record_id;

	@Override
	public void onBackPressed() {
		// super finishes this activity first, and finish() below is called again after
		// MainActivity is started.
		super.onBackPressed();
		Intent intent = new Intent(RecordDetailActivity.this, MainActivity.class);
		// set focus at record activity tab
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);
		this.finish();
	}

	/*
	 * back button at top left corner
	 */
	public void onBackPressed(View view) {
		Intent intent = new Intent(RecordDetailActivity.this, MainActivity.class);
		// set focus at record activity tab
		intent.putExtra("CURRENT_TAB", "3");
		startActivity(intent);

		this.finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_detail);
		// hide action bar
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		// receive data from parent
		Intent intent = getIntent();
		// Must be non-null, because the check below calls equals on it directly.
		nickname = intent.getStringExtra("record_nickname");
		other_user_id = intent.getStringExtra("record_other_user_id");
		user_id = intent.getStringExtra("record_user_id");
		record_id = intent.getStringExtra("record_id");

		activity_title = (TextView) findViewById(R.id.activity_title);
		listView = (XListView) findViewById(R.id.xListView);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		gif = (MyGifView) findViewById(R.id.gif1);
		textView = (TextView) findViewById(R.id.textView1);

		// An empty nickname keeps whatever title the layout already defines.
		if (!nickname.equals("")) {
			activity_title.setText(nickname);
		}

		// show waiting symbol
		gif.setMovieResource(R.raw.waiting);
		// Enables the pull-up gesture, so onLoadMore can fire.
		listView.setPullLoadEnable(true);

		// The key array and the id array pair up by position, 15 to 15. For example, index 1 puts
		// a row's "seed_name" value into R.id.seed_name. A key added to one array needs a matching
		// entry at the same index in the other.
		adapter = new SimpleRecordDetailAdapter(getApplicationContext(), list,
				R.layout.custom_record_detail_view, new String[] {
				"description", "seed_name", "status", "amount",
				"record_type", "seed_id", "date", "record_id",
				"withdraw_desc", "record_status", "nickname", "user_id",
				"other_user_id", "top_record_id", "is_show_date" }, new int[] {
				R.id.description, R.id.seed_name, R.id.status,
				R.id.amount, R.id.record_type, R.id.seed_id, R.id.date,
				R.id.record_id, R.id.withdraw_desc, R.id.record_status,
				R.id.nickname, R.id.user_id, R.id.other_user_id,
				R.id.top_record_id, R.id.is_show_date });

		listView.setAdapter(adapter);

		// set listener in listview
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				HashMap<String, String> recordMap = new HashMap<String, String>();
				// The adapter's items are the HashMap rows of list, so the cast matches what was
				// added there.
				recordMap = (HashMap<String, String>) listView
						.getItemAtPosition(position);
				String seed_id = recordMap.get("seed_id");
				String nickname = recordMap.get("nickname");
				String other_user_id = recordMap.get("other_user_id");
				String user_id = recordMap.get("user_id");
				String top_record_id = recordMap.get("top_record_id");
				// go to the corresponding page of this record
				String record_type = recordMap.get("record_type");
				// Rows that match none of the type and status pairs below do nothing when tapped.
				String record_status = recordMap.get("record_status");

				// Send_invitation, Seed_Bonus, Seed_expire: fetch the seed
				if (record_type.equals("Send_invitation")
						|| record_type.equals("Seed_bonus")
						|| record_type.equals("Seed_expire")) {
					// Seed-related rows need the seed fetched from the network before a screen can
					// open. The fetch runs on a background thread instead of opening an activity
					// directly.
					Networking networking = new Networking(
							getApplicationContext());
					if (networking.isNetworkOnline()) {
						SharedPreferences sharedPref = getSharedPreferences(
								"mypref", Context.MODE_PRIVATE);
						// Credentials default to empty strings when nothing has been saved.
						String username = sharedPref
								.getString("username", "");
						String password = sharedPref
								.getString("password", "");
						try {
							// Passes this row's nickname, user ids and top_record_id along with
							// the origin name "RecordDetailActivity". The empty strings fill
							// parameters that this caller does not use.
							Runnable runnable = new GetSeedByIdV3Task(
									RecordDetailActivity.this, username,
									password, seed_id,
									"RecordDetailActivity", "", "", "", "",
									"", nickname, other_user_id, user_id,
									top_record_id, "", "", "");
							new Thread(runnable).start();
						} catch (Exception e) {
							Log.e("SimpleRecordDetailAdapter", e.toString());
						}
					} else {
						Toast.makeText(getApplicationContext(), "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				} else if (record_type.equals("Withdraw_reject") || record_type.equals("Withdraw_request")) {
					// reason of rejection or submission
					if (record_status.equals("Withdraw")) {
						Intent intent = new Intent(getApplicationContext(),
								TransactionDetailActivity.class);
						intent.putExtra("transaction_detail_activity_from",
								"RecordDetailActivity");
						intent.putExtra("type", "2");
						intent.putExtra("accessary_id", seed_id);
						intent.putExtra("record_nickname", nickname);
						intent.putExtra("record_other_user_id", other_user_id);
						intent.putExtra("record_user_id", user_id);
						// The target screen gets top_record_id under the "record_id" key, not the
						// row's own record_id.
						intent.putExtra("record_id", top_record_id);
						// The start comes from the application context, not an activity, so
						// Android needs the new-task flag here.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					} else if (record_status.equals("Pay_Deposit")) {
						Intent intent = new Intent(getApplicationContext(),
								TransactionDetailActivity.class);
						intent.putExtra("transaction_detail_activity_from",
								"RecordDetailActivity");
						intent.putExtra("type", "3");
						intent.putExtra("accessary_id", seed_id);
						intent.putExtra("record_nickname", nickname);
						intent.putExtra("record_other_user_id", other_user_id);
						intent.putExtra("record_user_id", user_id);
						intent.putExtra("record_id", top_record_id);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					} else if (record_status.equals("WithdrawAccount")) {
						Intent intent = new Intent(getApplicationContext(),
								WithdrawalListActivity.class);
						intent.putExtra("withdraw_list_activity_from",
								"RecordDetailActivity");
						intent.putExtra("record_nickname", nickname);
						intent.putExtra("record_other_user_id", other_user_id);
						intent.putExtra("record_user_id", user_id);
						intent.putExtra("record_id", top_record_id);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				} else if (record_type.equals("Withdraw_approve")) {
					// Maps the same three statuses to the same screens and type codes as the
					// reject and request branch above.
					if (record_status.equals("Withdraw")) {
						Intent intent1 = new Intent(getApplicationContext(),
								TransactionDetailActivity.class);
						intent1.putExtra("transaction_detail_activity_from",
								"RecordDetailActivity");
						intent1.putExtra("type", "2");
						intent1.putExtra("accessary_id", seed_id);
						intent1.putExtra("record_nickname", nickname);
						intent1.putExtra("record_other_user_id", other_user_id);
						intent1.putExtra("record_user_id", user_id);
						intent1.putExtra("record_id", top_record_id);
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent1);
						finish();
					} else if (record_status.equals("WithdrawAccount")) {
						Intent intent1 = new Intent(getApplicationContext(),
								WithdrawalListActivity.class);
						intent1.putExtra("withdraw_list_activity_from",
								"RecordDetailActivity");
						intent1.putExtra("record_nickname", nickname);
						intent1.putExtra("record_other_user_id", other_user_id);
						intent1.putExtra("record_user_id", user_id);
						intent1.putExtra("record_id", top_record_id);
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent1);
						finish();
					} else if (record_status.equals("Pay_Deposit")) {
						Intent intent1 = new Intent(getApplicationContext(),
								TransactionDetailActivity.class);
						intent1.putExtra("transaction_detail_activity_from",
								"RecordDetailActivity");
						intent1.putExtra("type", "3");
						intent1.putExtra("accessary_id", seed_id);
						intent1.putExtra("record_nickname", nickname);
						intent1.putExtra("record_other_user_id", other_user_id);
						intent1.putExtra("record_user_id", user_id);
						intent1.putExtra("record_id", top_record_id);
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent1);
						finish();
					}

				}
			}

		});

		// set listener
		listView.setXListViewListener(this);
		mHandler = new Handler();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, including opening another screen from a tap, ends this activity. onResume
		// therefore runs a fresh first load for each new instance.
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the waiting container and hides the list while the first page loads.
		relativeLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		gif.setPaused(false);
		Networking networking = new Networking(getApplicationContext());
		if (networking.isNetworkOnline()) {
			SharedPreferences sharedPref = getSharedPreferences("mypref",
					Context.MODE_PRIVATE);
			String username = sharedPref.getString("username", "");
			String password = sharedPref.getString("password", "");

			try {
				// First-page load: the two "0" arguments are the same ones onRefresh uses, and
				// onLoadMore passes a record_id and "1" in their place.
				Runnable runnable = new InvitationRecordWithUserTask(this,
						username, password, user_id, other_user_id, "0",
						nickname, "0", list, listView, relativeLayout,
						gif, textView, adapter);
				new Thread(runnable).start();
			} catch (Exception e) {
				Log.e("RecordActivity", e.toString());
			}
		} else {
			// Offline: hides both the list and the waiting animation, pauses the animation and
			// shows textView instead.
			listView.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.GONE);
			gif.setPaused(true);
			textView.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), "网络异常",
					Toast.LENGTH_SHORT).show();

		}

	}

	/** 停止刷新，恢复默认 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Runs after 2000 ms on the handler created in onCreate, so the Toast and onLoad calls
		// happen on the main thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				Networking networking = new Networking(getApplicationContext());
				if (networking.isNetworkOnline()) {
					// get latest record information
					HashMap<String, String> recordMap = list.get(0);
					String record_id = recordMap.get("record_id");

					SharedPreferences sharedPref = getSharedPreferences(
							"mypref", Context.MODE_PRIVATE);
					String username = sharedPref.getString("username", "");
					String password = sharedPref.getString("password", "");

					try {
						// Uses the same "0" and "0" arguments as onResume, so a refresh repeats
						// the first-page load.
						Runnable runnable = new InvitationRecordWithUserTask(
								RecordDetailActivity.this, username, password,
								user_id, other_user_id, "0", nickname, "0",
								list, listView, relativeLayout, gif, textView,
								adapter);
						new Thread(runnable).start();
					} catch (Exception e) {
						Log.e("RecordActivity", e.toString());
					}
				} else {
					Toast.makeText(getApplicationContext(), "您的网络好像不给力，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				// Runs whether or not a task was started, so the pull indicator also stops when
				// offline.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// get oldest loaded record information
				HashMap<String, String> recordMap = list
						.get(RecordDetailActivity.this.list.size() - 1);
				String record_id = recordMap.get("record_id");
				Networking networking = new Networking(getApplicationContext());
				if (networking.isNetworkOnline()) {
					SharedPreferences sharedPref = getSharedPreferences(
							"mypref", Context.MODE_PRIVATE);
					String username = sharedPref.getString("username", "");
					String password = sharedPref.getString("password", "");

					// load more record
					try {
						// Passes the last row's record_id and "1" where the first load passes "0"
						// and "0".
						Runnable runnable = new InvitationRecordWithUserTask(
								RecordDetailActivity.this, username, password,
								user_id, other_user_id, record_id, nickname,
								"1", list, listView, relativeLayout, gif,
								textView, adapter);
						new Thread(runnable).start();
					} catch (Exception e) {
						Log.e("RecordActivity", e.toString());
					}
				} else {
					Toast.makeText(getApplicationContext(), "您的网络好像不给力，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				// Stops the footer indicator as soon as the thread starts or the offline toast
				// shows.
				onLoad();
			}
		}, 2000);
	}
}
