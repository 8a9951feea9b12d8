/*
 * Home tab screen that reads its launch extras, may offer to share a purchase or an invitation
 * link to WeChat, and then wires up its buttons and grid. onCreate reads the intent and may show
 * one of two share dialogs built from a seed loaded from the local database. It may also start a
 * version-check thread, then calls init to bind views and listeners. onResume shows the stored
 * balance and, when online, starts banner and home-grid sync threads that are handed the views
 * they fill; offline it shows the failure views instead. A Handler pauses the GIF three seconds
 * after init, and each button opens another screen and finishes this one.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.Util;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.tasks.AndroidLoginVersionTask;
import com.pelronex.tasks.GetSeedByIdV3Task;
import com.pelronex.tasks.SyncBannerListTaskV2;
import com.pelronex.tasks.SyncHomeV2Task;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.CycleViewPager;
import com.pelronex.util.MyGifView;
import com.pelronex.util.MyGridView;
import com.pelronex.util.Networking;
import com.pelronex.util.URL_UTIL;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class HomeV2Activity extends BaseTabtabActivity {
	private LinearLayout withdraw_record;
	private RelativeLayout sweep;
	private LinearLayout linearLayout1;
	private TextView account;
	private LinearLayout home_buy;
	private LinearLayout home_invite;
	private MyGifView gif;
	private View line1;
	private ScrollView scorll;
	private MyGridView gridView;
	private ImageView network_fail;
	private TextView textView1;
	private RelativeLayout relativeLayout1;
	private ProgressDialog pd;
	/**
	 * Defaults to an empty string so the equals checks in onCreate work when the extra is absent;
	 * a non-empty value is shown once as a toast.
	 */
	private String msg="";
	/**
	 * Only the value "CheckAccount" triggers the version check in onCreate.
	 */
	private String activity_from="";
	private String seed_id;
	/**
	 * Holds the "invitation" extra; "false" selects the plain-text share dialog and "true" selects
	 * the invitation-link dialog.
	 */
	private String inv;
	private boolean isStop =false;
	/**
	 * Message code that mHandler handles by pausing the GIF; init posts it with a 3000 ms delay.
	 */
	private static final int GO_STOP = 1000;
	private CycleViewPager cycleViewPager;	// 轮播图
	/**
	 * Created and registered in onCreate before either share dialog exists, so both
	 * positive-button listeners can call sendReq on it.
	 */
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_v2);
   
		ActionBar actionBar = getActionBar();
		if(actionBar != null){
			 actionBar.hide();  //隐藏titlebar
		}
		
		
		
		// Reset before the extras are read so the later equals calls never see null when an extra
		// is missing.
		seed_id = "";
		inv = "";
		//初始化wechat
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
		api.registerApp("YOUR_WECHAT_APP_ID");	
		
		Intent intent = getIntent();
		if(intent.getStringExtra("msg")!= null){
			 msg =intent.getStringExtra("msg");
		}
		if(!msg.equals("")){		
				Toast toast = Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT);
				toast.show();
		 }
		// Each extra is copied only when present, so absent extras keep their empty defaults.
		if(intent.getStringExtra("seedId")!=null){
			seed_id =intent.getStringExtra("seedId");
		}
		if(intent.getStringExtra("invitation")!= null){
			inv = intent.getStringExtra("invitation");
		}	
		if(intent.getStringExtra("activity_from")!= null){
			activity_from = intent.getStringExtra("activity_from");
		}
	    //分享提示
		if(inv.equals("false") && seed_id != null && !seed_id.equals("")){
			//从数据库读取种子
			DatabaseImp db = new DatabaseImp(HomeV2Activity.this);
			db.open();
			// seed_id must be a decimal long; a non-numeric id makes Long.parseLong throw
			// NumberFormatException here.
			final Seed seed = db.get_seed_with_id(Long.parseLong(seed_id));
			db.close();
			
			String title = "分享";
			String message = "发红包啦！我在优享联客购买了" + seed.getName() + "，感谢你的邀请！";
			
			// The positive button sends a plain-text message naming the purchased seed; the
			// negative button only closes the dialog.
			AlertDialog ad = new AlertDialog.Builder(HomeV2Activity.this,R.style.PDTheme).setTitle(title).setMessage(message).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
					final Long user_id = sharedPref.getLong("userid", 0l);
	   				
	   				//初始化一个WXTextObject对象
					WXTextObject textObj = new WXTextObject();
					textObj.text = "发红包啦！我在优享联客购买了" + seed.getName() + "，感谢你的邀请！";

					//用WXTextObject对象初始化一个WXMediaMessage对象
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					msg.description = "发红包啦！我在优享联客购买了" + seed.getName() + "，感谢你的邀请！";

					// 构造一个Req
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The transaction is the type plus the current millis, e.g. "text" with 1234
					// gives "text1234", so separate taps get different ids.
					req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
					req.message = msg;
					// 调用api接口发送数据到微信
					api.sendReq(req);
					
				}
			}).setNegativeButton(R.string.negative, null).show();
			// Applied after show, this stops back presses and outside taps from closing the
			// dialog, so only its two buttons dismiss it.
			ad.setCancelable(false);
			//获取Resources
			Resources rs = ad.getContext().getResources();
			//获取dialog title分隔线的id
			int dividerID = rs.getIdentifier("android:id/titleDivider", null , null);
			
			//获取分隔线view
			View divider = ad.findViewById(dividerID);
			// Finds the platform title divider by its resource name and tints it with the app's
			// theme color.
			divider.setBackgroundColor(getResources().getColor(R.color.theme));
		}

		// Cannot overlap with the block above, because inv cannot equal both "false" and "true".
		if(inv.equals("true") && seed_id != null && !seed_id.equals("")){
			//从数据库读取种子和红包阶段
			DatabaseImp db = new DatabaseImp(HomeV2Activity.this);
			db.open();
			final Seed seed = db.get_seed_with_id(Long.parseLong(seed_id));
			// The bonus stage is looked up by the loaded seed's id, and its amounts feed the share
			// title.
			final Bonus_Stage stage  = db.get_stage_with_seedid(seed.getId());
			db.close();
			
			String title = "分享";
			String message = "您已经成功分得红包，快去邀请您的好友一起参与吧";
			
			AlertDialog ad = new AlertDialog.Builder(HomeV2Activity.this,R.style.PDTheme).setTitle(title).setMessage(message).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
					final Long user_id = sharedPref.getLong("userid", 0l);
	   				final String nickname = sharedPref.getString("nickname","");
	   				final String user_account = sharedPref.getString("username","");
					WXWebpageObject webpage = new WXWebpageObject();
					// Link is the wechatUrl base plus wechat_invent/user_id/seed_id; with no
					// stored userid, the default 0 is used, e.g. base + "wechat_invent/0/42".
					webpage.webpageUrl = URL_UTIL.wechatUrl()+"wechat_invent/"+user_id+"/"+seed_id;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					
					// The inviter is named by nickname when one is stored, otherwise by the stored
					// username.
					if(!nickname.equals("")){
						// A seed with pay_bonus "true" and price 0 advertises a percentage
						// (amount_rate + "%"); any other seed, e.g. price 10, advertises a fixed
						// amount in yuan.
						if(seed.getPay_bonus().equals("true") && seed.getPrice() == 0)
							msg.title = nickname+"邀请您购买"+ seed.getName()+"，红包为"+stage.getAmount_rate()+"%";
						else
							msg.title = nickname+"邀请您购买"+ seed.getName()+"，红包为"+stage.getAmount()+"元";
					}else{
						if(seed.getPay_bonus().equals("true") && seed.getPrice() == 0)
							msg.title = user_account+"邀请您购买"+ seed.getName()+"，红包为"+stage.getAmount_rate()+"%";
						else
							msg.title = user_account+"邀请您购买"+ seed.getName()+"，红包为"+stage.getAmount()+"元";
					}
					
					msg.description = seed.getSlogan();
					
					Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo91);
					msg.thumbData = Util.bmpToByteArray(thumb, true);
	
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
					req.message = msg;
					// Scene 0 is the SDK's chat-session scene, so the link goes to a chosen chat
					// rather than the timeline.
					req.scene = 0;
					// 调用api接口发送数据到微信
					api.sendReq(req);
				}
			}).setNegativeButton(R.string.negative, null).show();
			ad.setCancelable(false);
			//获取Resources
			Resources rs = ad.getContext().getResources();
			//获取dialog title分隔线的id
			int dividerID = rs.getIdentifier("android:id/titleDivider", null , null);
			
			//获取分隔线view
			View divider = ad.findViewById(dividerID);
			divider.setBackgroundColor(getResources().getColor(R.color.theme));
		}		
		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE); 
		
		// The version check runs only when arriving from CheckAccount and the stored is_not_show
		// flag is the string "false".
		if (activity_from.equals("CheckAccount")){
			
			String is_not_show =sharedPref.getString("is_not_show", "");
			if(is_not_show.equals("false")){				
				// Stays 0 when the package lookup fails, and the task is still started with that
				// value.
				int version = 0;
				try{ 
					PackageManager manager = getPackageManager(); 
					PackageInfo info = manager.getPackageInfo(getPackageName(), 0); 
					version = info.versionCode;
				}catch (NameNotFoundException e){ 
					e.printStackTrace(); 
				} 
				try {
					AndroidLoginVersionTask login_version = new AndroidLoginVersionTask(this,version);
					// Runs on its own thread so the network request does not block onCreate.
					Thread mThread = new Thread(login_version);
					mThread.start();
				} catch (Exception e) {
					Log.e("HomeActivity", e.toString());
				}
				// isChecked is stored as "true" even when starting the task failed; commit writes
				// the change synchronously.
				SharedPreferences.Editor editor = sharedPref.edit();				
				editor.putString("isChecked", "true");
				editor.commit();
			}
		}
		// Views are bound only here, after the dialogs, which do not touch any of these fields.
		init();
	}
	
	/**
	 * Binds the layout views into fields, attaches the click listeners and schedules the GIF
	 * pause; onResume relies on these fields being set, which holds because onCreate runs first.
	 */
	public void init(){
		withdraw_record = (LinearLayout)findViewById(R.id.withdraw_record);
		sweep =(RelativeLayout)findViewById(R.id.sweep);
		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		account = (TextView)findViewById(R.id.account);		
		home_buy = (LinearLayout)findViewById(R.id.home_buy);
		home_invite = (LinearLayout)findViewById(R.id.home_invite);
		gif = (MyGifView)findViewById(R.id.gif);	
		line1 = (View)findViewById(R.id.line1);	   
		scorll =(ScrollView)findViewById(R.id.scorll);
		gridView= (MyGridView)findViewById(R.id.gridView);
		network_fail = (ImageView)findViewById(R.id.network_fail);	
		textView1 = (TextView)findViewById(R.id.textView1);		
		relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
		// The banner pager is a fragment in the layout, found through the fragment manager and
		// later passed to SyncBannerListTaskV2.
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		
		
		gif.setMovieResource(R.raw.home_invite);
		// Keeping the grid unfocusable and handing focus to the banner area keeps the scroll view
		// at the top instead of jumping to the grid.
		gridView.setFocusable(false);
		scorll.requestChildFocus(relativeLayout1,null);
		scorll.scrollTo(0, 0);
		
		withdraw_record.setOnClickListener(withdrawRecordClick);
		// The record row and linearLayout1 share one listener, so both open the money record
		// screen.
		linearLayout1.setOnClickListener(withdrawRecordClick);
		sweep.setOnClickListener(sweepClick);
		home_buy.setOnClickListener(homeBuyClick);
		home_invite.setOnClickListener(homeInviteClick);
		
		// 3秒后暂停gif动画
		mHandler.sendEmptyMessageDelayed(GO_STOP, 3000);
	}
	@Override
	protected void onResume() {
		super.onResume();
		//手动获取账户信息
		SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		String username = sharedPref.getString("username", "");
		String password = sharedPref.getString("password", "");
		String user_balance = sharedPref.getString("user_balance", "");
		// A balance shows only when stored, non-empty and not zero, e.g. "12.50" shows "¥12.50"
		// while "0.00" shows a bare "¥"; a non-numeric value throws here.
		if(user_balance != null && !user_balance.equals("") && Double.parseDouble(user_balance)!=0){
			account.setText("¥"+user_balance);
		}else account.setText("¥");
		
		if(new Networking(getApplicationContext()).isNetworkOnline()){
			try {
				// Banner and grid syncs run on two separate threads, each given the views it
				// updates, so either may finish first.
				SyncBannerListTaskV2 banner_info = new SyncBannerListTaskV2(this,username,password,cycleViewPager,relativeLayout1,network_fail);
	 			Thread t = new Thread(banner_info);
				t.start();
			} catch (Exception e) {
				Log.e("HomeActivity", e.toString());
			}
			try {
				SyncHomeV2Task home = new SyncHomeV2Task(this,username,password,gridView,textView1,account,scorll);
	 			Thread t = new Thread(home);
				t.start();
			} catch (Exception e) {
				Log.e("HomeActivity", e.toString());
			}
		}
		else{
			// Offline, the banner and grid are hidden and the failure image and textView1 are
			// shown instead.
			relativeLayout1.setVisibility(View.GONE);
			network_fail.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			textView1.setVisibility(View.VISIBLE);
		}	
		
		// Set on every resume, replacing the listener from the previous resume.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			HashMap<String, String> bonusrecords = new HashMap<String, String>();	 
			// Each grid item is read as a map of strings, and its "seed_id" key selects the seed
			// to fetch.
			bonusrecords =(HashMap<String, String>) gridView.getItemAtPosition(position);
			String seed_id =  bonusrecords.get("seed_id");
			
			// Taps while offline do nothing.
			if(new Networking(getApplicationContext()).isNetworkOnline()){
				//create the thread
				SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
				String username = sharedPref.getString("username", "");
				String password = sharedPref.getString("password", "");
				try {
					// The task is told it came from "HomeV2Activity", with every remaining
					// argument an empty string.
					GetSeedByIdV3Task get_seed_by_id_task = new GetSeedByIdV3Task(HomeV2Activity.this, username, password,seed_id, "HomeV2Activity","","","","","","","","","","","","");
					new Thread(get_seed_by_id_task).start(); 
				} catch (Exception e) {
					Log.e("VIPSeedActivity", e.toString());
				}	    		
			}
		}
	});
		
	}
	@Override
	protected void onDestroy() {
		isStop = true;
		super.onDestroy();
	}
	/**
	 * Built as a field on the main thread, so handleMessage runs there and may safely pause the
	 * GIF view; other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_STOP:
				gif.setPaused(true);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private View.OnClickListener withdrawRecordClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(HomeV2Activity.this,MoneyRecordMainActivity.class);  //跳转到capital明细界面
			// Tells the money record screen which screen opened it.
			intent.putExtra("ACTIVITY_FROM", "HomeV2Activity");
			startActivity(intent);		
			// Each navigation finishes this activity, so going back does not return to this home
			// screen.
			finish();
		}
	};
	
	private View.OnClickListener sweepClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			Intent intent = new Intent();		
			intent.setClass(HomeV2Activity.this, MipcaActivityCapture.class);
			// The scanner screen receives log "2" and ROLE_SUBMISSION "son" as fixed extras.
			intent.putExtra("log", "2");
			intent.putExtra("ROLE_SUBMISSION", "son");
			startActivity(intent);	
			finish();
			
		}
	};
	
	private View.OnClickListener homeBuyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			Intent intent = new Intent();			
			intent.setClass(HomeV2Activity.this,BuySeedMainActivity.class);
			startActivity(intent);	
			finish();
		}
	};
	
	private View.OnClickListener homeInviteClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			Intent intent = new Intent();			
			intent.setClass(HomeV2Activity.this,InvitationActivity_v2.class);
			startActivity(intent);	
			finish();			
		}
	};	
	
	// 用类型加当前时间生成微信请求的transaction标识
	private String buildTransaction(final String type)
	{
		// A null type yields the millis alone, e.g. "1234", while "webpage" yields "webpage1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
