/*
 * Shows the detail screen for one money record. onCreate binds the views and copies the launch
 * extras into string fields, which stay empty when an extra is absent. If the network check
 * passes, it hands the views and the stored login to a TransactionDetailDataTask run on a new
 * thread; otherwise it hides both content layouts and shows the no-network text. onResume then
 * relabels the screen by type "1" to "4". Both back handlers use the same fields: they return to
 * RecordDetailActivity when that was the origin, or else open MoneyRecordMainActivity on a tab
 * chosen from type.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.tasks.TransactionDetailDataTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.MyGifView;
import com.pelronex.util.Networking;

/** 
 * 记录详情界面
 **/  
public class TransactionDetailActivity  extends BaseActivity{

	// 定义进度对话框
	ProgressDialog pd;
	private RelativeLayout relativeLayout2;
	private RelativeLayout relativeLayout1;
	private TextView not_network;
	private TextView activity_device_manage_title;
	private TextView amount;
	private TextView seed_name;
	private TextView bank_name;
	private TextView bank_account;
	private ImageView iv_seed;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;
	private TextView textView7;
	private TextView textView8;
	private TextView textView10;
	private TextView textView12;
	private LinearLayout linearLayout10;
	private LinearLayout linearLayout7;
	private LinearLayout linearLayout2;
	private LinearLayout cancel_withdraw;
	private MyGifView gif;
	/**
	 * Record kind from the launch intent. It stays "" when the extra is missing, so the switches
	 * below take their default branch instead of failing on a null string.
	 */
	private String type = "";
	private String accessary_id = "";
	private String money_record_activity_from = "";
	/**
	 * The back handlers compare this with "RecordDetailActivity" to choose where to return; any
	 * other value, including "", leads to MoneyRecordMainActivity.
	 */
	private String transaction_detail_activity_from = "";
	private String record_nickname = "";
	private String record_other_user_id = "";
	private String record_user_id = "";
	private String record_id = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.capital_detail);
		
		// The title is a TextView in the layout that onResume fills, so the platform bar is
		// hidden.
		ActionBar actionBar = getActionBar(); 
		actionBar.hide(); 
		
		amount = (TextView) findViewById(R.id.amount);
		iv_seed = (ImageView) findViewById(R.id.iv_seed);
		seed_name = (TextView) findViewById(R.id.seed_name);
		bank_name = (TextView) findViewById(R.id.bank_name);
		bank_account = (TextView) findViewById(R.id.bank_account);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView7 = (TextView) findViewById(R.id.textView7);
		textView8 = (TextView) findViewById(R.id.textView8);
		textView10 = (TextView) findViewById(R.id.textView10);
		linearLayout7 = (LinearLayout) findViewById(R.id.linearLayout7);
		cancel_withdraw = (LinearLayout) findViewById(R.id.cancel_withdraw);
		
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout10 = (LinearLayout) findViewById(R.id.linearLayout10);
		activity_device_manage_title = (TextView) findViewById(R.id.activity_device_manage_title);
		
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		gif = (MyGifView)findViewById(R.id.gif1);
		not_network = (TextView)findViewById(R.id.not_network);
		
		textView12 = (TextView)findViewById(R.id.textView12);
		
		// Loads the raw waiting animation into the gif view; the failure branches below change its
		// paused state when they give up loading.
		gif.setMovieResource(R.raw.waiting);
		
		Intent intent = getIntent();
		
		// Each extra is copied only when present, so every field keeps its "" default rather than
		// becoming null; equals and switch on these fields later depend on that.
		if(intent.getStringExtra("type")!=null){
			type = intent.getStringExtra("type");
		}
		if(intent.getStringExtra("accessary_id")!=null){
			accessary_id = intent.getStringExtra("accessary_id");
		}
		if(intent.getStringExtra("money_record_activity_from")!=null){
			money_record_activity_from = intent.getStringExtra("money_record_activity_from");
		}
		if(intent.getStringExtra("transaction_detail_activity_from")!=null){
			transaction_detail_activity_from = intent.getStringExtra("transaction_detail_activity_from");
		}
		if(intent.getStringExtra("record_nickname")!=null){
			record_nickname = intent.getStringExtra("record_nickname");
		}
		if(intent.getStringExtra("record_other_user_id")!=null){
			record_other_user_id = intent.getStringExtra("record_other_user_id");
		}
		if(intent.getStringExtra("record_user_id")!=null){
			record_user_id = intent.getStringExtra("record_user_id");
		}
		if(intent.getStringExtra("record_id")!=null){
			record_id = intent.getStringExtra("record_id");
		}
		
		/* 断网处理 */
		Networking check = new Networking(getApplicationContext()); // 创建对象
		boolean status = check.isNetworkOnline(); // 检查网络是否可用
		// 网络正常时加载数据
		if (status) {

			// 获取保存在sharedpreferences里的用户名、密码
			SharedPreferences sp = getSharedPreferences("mypref", MODE_PRIVATE);
			// Missing credentials fall back to "" and are passed to the task as they are.
			String username = sp.getString("username", "");
			String password = sp.getString("password", "");

			try {
				// The task receives the views it will fill and toggle, plus every id and origin
				// string, so all result handling happens inside it; pd goes in with whatever the
				// field holds.
				TransactionDetailDataTask task = new TransactionDetailDataTask(this,
						username, password, type, accessary_id, iv_seed, seed_name,
						bank_name, bank_account, textView2, textView4, textView6,textView12,
						amount, cancel_withdraw, pd,
						linearLayout10, relativeLayout1, relativeLayout2,
						gif, linearLayout2, not_network, money_record_activity_from,
						record_nickname, record_other_user_id, record_user_id,record_id,transaction_detail_activity_from);
				
				// Runs the task on a plain thread so onCreate returns at once; an exception thrown
				// inside the task's run() is not caught by the block below, which only covers
				// building and starting it.
				new Thread(task).start();
							
			} catch (Exception e) {
				
				// Same visible state as the offline branch, but without the toast; the error is
				// logged under the tag "RecordActivity".
				gif.setPaused(false);
				relativeLayout1.setVisibility(View.GONE);
				relativeLayout2.setVisibility(View.GONE);
				not_network.setVisibility(View.VISIBLE);
		
				Log.e("RecordActivity", e.toString());
			}
		} else {
			
			// Offline: both content layouts are removed from layout (GONE, not just invisible) and
			// only the no-network text stays.
			gif.setPaused(false);
			relativeLayout1.setVisibility(View.GONE);
			relativeLayout2.setVisibility(View.GONE);
			not_network.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), "网络异常",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate and again on every return to this screen, so the labels are
		// reapplied each time; for example, type "4" shows linearLayout10 and linearLayout7 and
		// sets textView12 to "查看物流". Any other type leaves the inflated layout unchanged.
		switch (type) {
		// 红包
		case "1":
			linearLayout10.setVisibility(View.VISIBLE);
			activity_device_manage_title.setText("红包详情");
			textView7.setText("红包金额");
			textView8.setText("商品名称");
			textView4.setText("交易成功");
			linearLayout7.setVisibility(View.GONE);
			textView1.setText("创建时间");
			
			break;
		// 提现
		case "2":
			activity_device_manage_title.setText("提现详情");
			textView7.setText("提现金额");
			textView8.setText("提现账户");
			linearLayout7.setVisibility(View.GONE);
			textView1.setText("创建时间");
			
			bank_name.setVisibility(View.VISIBLE);
			bank_account.setVisibility(View.VISIBLE);
			
			break;
		// 取现
		case "3":
			// Unlike case "2", only bank_account is made visible, and seed_name is set to a fixed
			// "支付宝" label.
			activity_device_manage_title.setText("取现详情");
			textView7.setText("提现金额");
			textView8.setText("提现账户");
			linearLayout7.setVisibility(View.GONE);
			textView1.setText("创建时间");

			bank_account.setVisibility(View.VISIBLE);
			seed_name.setText("支付宝");
			
			break;
		// 购买
		case "4":
			linearLayout10.setVisibility(View.VISIBLE);
			activity_device_manage_title.setText("购买详情");
			textView7.setText("交易金额");
			textView8.setText("商品名");
			textView3.setText("订单状态");
			textView5.setText("支付方式");
			textView12.setText("查看物流");
			
			linearLayout7.setVisibility(View.VISIBLE);
			
			break;
		default:
			break;
		}
	}

	/**
	 * Same routing as the system back handler below, with a View parameter so it can be bound as a
	 * click handler; v is not read.
	 */
	public void onBackPressed(View v) {
		// transaction_detail_activity_from is never null here thanks to its "" default, so equals
		// cannot throw.
		if (transaction_detail_activity_from.equals("RecordDetailActivity")) {
			Intent intent = new Intent(this, RecordDetailActivity.class);
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
			startActivity(intent);
			// finish() after startActivity takes this screen off the back stack, so back on the
			// target does not come here again.
			finish();
		}else {
			Intent intent = new Intent(this, MoneyRecordMainActivity.class);
			
			// Maps record type to a list tab: "1" and unknown types go to "0", "2" and "3" to "1",
			// "4" to "2"; a withdrawal record (type "2") therefore reopens tab "1".
			switch (type) {
			case "1":
				intent.putExtra("tab", "0");
				break;
			case "2":
				intent.putExtra("tab", "1");
				break;
			case "3":
				intent.putExtra("tab", "1");
				break;
			case "4":
				intent.putExtra("tab", "2");
				break;
			default:
				intent.putExtra("tab", "0");
				break;
			}

			// Passes the list screen's own origin through so it can route its back press in turn.
			intent.putExtra("money_record_activity_from", money_record_activity_from);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Replaces the default finish-only behaviour so the hardware back key follows the same
	 * origin-based routing as the on-screen handler.
	 */
	@Override
	public void onBackPressed() {
		if (transaction_detail_activity_from.equals("RecordDetailActivity")) {
			Intent intent = new Intent(this, RecordDetailActivity.class);
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
			startActivity(intent);
			finish();
		}else {
			Intent intent = new Intent(this, MoneyRecordMainActivity.class);
			
			switch (type) {
			case "1":
				intent.putExtra("tab", "0");
				break;
			case "2":
				intent.putExtra("tab", "1");
				break;
			case "3":
				intent.putExtra("tab", "1");
				break;
			case "4":
				intent.putExtra("tab", "2");
				break;
			default:
				intent.putExtra("tab", "0");
				break;
			}

			intent.putExtra("money_record_activity_from", money_record_activity_from);
			
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Only defers to the superclass; the started thread is not touched here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
