/*
 * Home tab screen that shows the cached wallet balance, links its tiles to other screens, and can
 * open a WeChat share dialog when it starts. onCreate reads the intent extras "msg", "seedId",
 * "invitation" and "activity_from". A non-empty msg is shown as a toast. A seedId with invitation
 * "false" offers a plain-text share of that seed, and with "true" a webpage invite built from the
 * seed and its bonus stage. activity_from "CheckAccount" starts a version check on a background
 * thread. onResume fills the balance from the "mypref" preferences and, when online, starts a
 * SyncUserTask; each navigation click starts another activity and finishes this one.
 */
package com.pelronex.tabs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.example.pelronex.Util;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.tasks.AndroidLoginVersionTask;
import com.pelronex.tasks.SyncUserTask;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.Networking;
import com.pelronex.util.URL_UTIL;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class HomeActivity extends BaseTabtabActivity{

	private LinearLayout linearLayout1,linearLayout2;
	SelectPicPopupWindow menuWindow;
	private TextView account;
	private String role = "son";
	private LinearLayout sweep;//扫一扫
	private LinearLayout invitation;//我的邀请
	private LinearLayout collection;//我的收藏
	private RelativeLayout cart;//事件绑定cart
	private ImageView money;//事件绑定money
	private ProgressDialog pd;
	/**
	 * WeChat handle created in onCreate; the positive button of both share dialogs sends its
	 * request through it.
	 */
	private IWXAPI api;
	/**
	 * Stays "" unless the intent carries "msg". Inside the dialog listeners, a local
	 * WXMediaMessage with the same name hides this field.
	 */
	private String msg = "";
	private String activity_from = "";
	/**
	 * seed_id and inv both default to "", so the equals checks below never meet null, and with no
	 * extras neither share dialog opens.
	 */
	private String seed_id = "";
	private String inv = "";
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_change);
		
		// Registration happens before any dialog can be shown, so api is ready when a share button
		// is pressed.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		Intent intent = getIntent();
		// weChat 分享信息 msg
		if(intent.getStringExtra("msg") != null){
			msg = intent.getStringExtra("msg");
		}
		// The field starts as "", so this check works even when no "msg" extra was sent.
		if(!msg.equals("")){
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
		
		// weChat 分享 seedId
		if(intent.getStringExtra("seedId") != null){
			seed_id = intent.getStringExtra("seedId");
		}
		
		// 分享邀请 判断
		if(intent.getStringExtra("invitation") != null){
			inv = intent.getStringExtra("invitation");
		}
		
		// 分享种子
		if(inv.equals("false") && seed_id != null 
				&& !seed_id.equals("")){
			//---------------------------------------------------------------------
			final DatabaseImp db = new DatabaseImp(this);
			// The database is opened only for this lookup and closed at once; seed is final, so
			// the listener can still read it after the database is closed.
			db.open();
			// Long.parseLong throws NumberFormatException if seedId is not numeric; the guard
			// above only rejects an empty value.
			final Seed seed = db.get_seed_with_id(Long.parseLong(seed_id));
			db.close();
			//---------------------------------------------------------------------
			
			String title = "分享";
			String message = "发红包啦！我在优享联客购买了"+seed.getName()+"，感谢你的邀请！";
			AlertDialog ad = new AlertDialog.Builder(this,R.style.PDTheme).setTitle(title).setMessage(message)
					.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int whichButton){
							
							SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
							Long user_id = sharedPref.getLong("userid", 0);
							
							WXTextObject textObj = new WXTextObject();
							textObj.text="发红包啦！我在优享联客购买了"
							+seed.getName()+"，感谢你的邀请！";
							
							WXMediaMessage msg=new WXMediaMessage();
							msg.mediaObject=textObj;
							msg.description="发红包啦！我在优享联客购买了"
							+seed.getName()+"，感谢你的邀请！";
							
							SendMessageToWX.Req req=new SendMessageToWX.Req();
							// The transaction tag is "text" followed by the current milliseconds,
							// for example "text12345", which identifies this request.
							req.transaction= buildTransaction("text");
							req.message=msg;
							
							// No scene is set here, so the request keeps the default value of its
							// scene field.
							api.sendReq(req);
						}
					}).setNegativeButton(R.string.negative,null).show();
			// The dialog is already showing when this runs; from here on the back key cannot
			// dismiss it, so the user must press a button.
			ad.setCancelable(false);
			// Looks up the platform title divider by name. If the id is not found, findViewById
			// gives no view and the null check skips the recolouring.
			int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
	        View divider = ad.findViewById(dividerId);
	        if (divider != null) {
	        	divider.setBackgroundColor(getResources().getColor(R.color.theme));
	        }
		}
		
		// 邀请 
		if(inv.equals("true") && seed_id != null 
				&& !seed_id.equals("")){
			
			//---------------------------------------------------------------------
			final DatabaseImp db = new DatabaseImp(this);
			db.open();
			final Seed seed = db.get_seed_with_id(Long.parseLong(seed_id));
			// The bonus stage is found by the seed's own id. The invite title below reads either
			// its rate or its amount.
			final Bonus_Stage stage = db.get_stage_with_seedid(seed.getId());
			db.close();
			//---------------------------------------------------------------------
			
			String title = "分享";
			String message = "您已经成功分得红包，快去邀请您的好友一起参与吧";
			AlertDialog ad = new AlertDialog.Builder(this,R.style.PDTheme).setTitle(title).setMessage(message)
					.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
							Long user_id = sharedPref.getLong("userid", 0);
							String nickname = sharedPref.getString("nickname", "");
							String user_account = sharedPref.getString("username", "");
							
							WXWebpageObject webpage = new WXWebpageObject();  
					        // The link is the WeChat base URL plus "wechat_invent/", the user id,
					        // "/" and the seed id; user 42 and seed 7 give
					        // ".../wechat_invent/42/7". A missing "userid" preference gives 0.
					        webpage.webpageUrl =  URL_UTIL.wechatUrl() + "wechat_invent/"
					        		+user_id
					        		+"/"+seed_id;
					        
					        WXMediaMessage msg = new WXMediaMessage(webpage); 
					        
					        // The sender name is the stored nickname, falling back to the username
					        // when the nickname is empty.
					        if ( !nickname.equals("") ) {
					        	// The bonus is shown as a percentage only when pay_bonus is "true"
					        	// and the price is exactly 0.0. Otherwise it is shown as a fixed
					        	// amount in yuan, so a price of 9.9 selects getAmount even when
					        	// pay_bonus is "true".
					        	if(seed.getPay_bonus().equals("true")  && seed.getPrice() == 0.0)
									msg.title = nickname +"邀请您购买"+seed.getName()
									           +"，红包为"+stage.getAmount_rate()+"%";
								else{
									msg.title = nickname +"邀请您购买"+seed.getName()
									           +"，红包为"+stage.getAmount()+"元";
								}
							} else {
								if(seed.getPay_bonus().equals("true")  && seed.getPrice() == 0.0)
									msg.title = user_account +"邀请您购买"+seed.getName()
									           +"，红包为"+stage.getAmount_rate()+"%";
								else
									msg.title = user_account +"邀请您购买"+seed.getName()
									           +"，红包为"+stage.getAmount()+"元";
							}
					        msg.description = seed.getSlogan();						       
					        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo91);				    
					        // The logo resource is decoded and converted to bytes by
					        // Util.bmpToByteArray for the share thumbnail.
					        msg.thumbData = Util.bmpToByteArray(thumb, true); 
					        
					        SendMessageToWX.Req req = new SendMessageToWX.Req();
					        req.transaction = buildTransaction("webpage"); 
					        req.message = msg;
					        // Scene 0 is set explicitly for the webpage share.
					        req.scene = 0;
					        api.sendReq(req);
						}
						
					}).setNegativeButton(R.string.negative,null).show();
			ad.setCancelable(false);
			int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
	        View divider = ad.findViewById(dividerId);
	        if (divider != null) {
	        	divider.setBackgroundColor(getResources().getColor(R.color.theme));
	        }
		}
		
		/*The version check below only runs when activity_from is "CheckAccount"**/
		if(intent.getStringExtra("activity_from") != null){
			activity_from = intent.getStringExtra("activity_from");
		}
        // The same preferences object is read for "is_not_show" and written for "isChecked" below.
        SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
		if(activity_from.equals("CheckAccount")){
			String is_not_show = sharedPref.getString("is_not_show", "");
			// The check runs only when "is_not_show" is stored as exactly "false"; a missing key
			// reads as "" and skips it.
			if(is_not_show.equals("false")){
				// If the package lookup fails, version stays 0 and the task is still started with
				// 0.
				int version = 0;
				PackageInfo info;
				try {
					info = getPackageManager().getPackageInfo(getPackageName(), 0);
					version = info.versionCode;
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				try{
					AndroidLoginVersionTask task = new AndroidLoginVersionTask(HomeActivity.this,
							version);
					// The task runs on a new thread, so onCreate does not wait for the version
					// check to finish.
					Thread t = new Thread(task);
					t.start();
				}catch(Exception e){
					Log.e("HomeActivity", e.toString());
				}
				
				//record this checking status in sharedPreferences
				SharedPreferences.Editor editor = sharedPref.edit();
				// "isChecked" is written right after the thread starts, not when the task
				// finishes; commit writes it synchronously.
				editor.putString("isChecked", "true");
				editor.commit();
			}
		}
		
		account = (TextView) findViewById(R.id.account);// 钱包
		sweep = (LinearLayout)findViewById(R.id.sweep);// 扫一扫
		invitation = (LinearLayout)findViewById(R.id.invitation);// 我的邀请
		collection = (LinearLayout)findViewById(R.id.collection);// 我的收藏
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		cart = (RelativeLayout)findViewById(R.id.cart);
		money = (ImageView)findViewById(R.id.money);
		
		/*************** 事件添加 *******************/
		cart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this,CartListAvtivity.class);
				intent.putExtra("cart_activity_from", "HomeActivity");
				startActivity(intent);
				// Each navigation handler finishes this activity after starting the next one,
				// which removes the home screen from the back stack.
				finish();
			}
		});
		sweep.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this,BuySeedMainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		invitation.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this,HomeV2Activity.class);
				startActivity(intent);
				finish();
			}
		});
		collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(HomeActivity.this,FavoriteSeedActivity.class);
				intent.putExtra("favorite_activity_from", "HomeActivity");
				startActivity(intent);
				finish();
			}
		});
		account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The account text, both layouts and the money icon all open the same record
				// screen with ACTIVITY_FROM "home".
				Intent intent=new Intent(HomeActivity.this,MoneyRecordMainActivity.class);
				intent.putExtra("ACTIVITY_FROM", "home");
				startActivity(intent);
				finish();
			}
		});
		linearLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(HomeActivity.this,MoneyRecordMainActivity.class);
				intent.putExtra("ACTIVITY_FROM", "home");
				startActivity(intent);
				finish();
			}
		});
		linearLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(HomeActivity.this,MoneyRecordMainActivity.class);
				intent.putExtra("ACTIVITY_FROM", "home");
				startActivity(intent);
				finish();
			}
		});
		money.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The image is swapped on every touch event, including the first down event.
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				money.setImageResource(R.drawable.money_black);
				return false;
			}
		});
		money.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				money.setImageResource(R.drawable.money_black);
				Intent intent=new Intent(HomeActivity.this,MoneyRecordMainActivity.class);
				intent.putExtra("ACTIVITY_FROM", "home");
				startActivity(intent);
				finish();
			}
		});
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();		
		
		// Reads the stored credentials and the cached balance; every key falls back to "" when it
		// is missing.
		SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
		
		String username = sharedPref.getString("username", "");
		String password = sharedPref.getString("password", "");
		String user_balance = sharedPref.getString("user_balance", "");
		
		// Shows the cached balance straight away; if none was ever stored, only "¥" appears.
		account.setText("¥"+user_balance);
		
		// The sync starts only when the network is online. It runs on a new thread and receives
		// the account TextView along with the stored username and password.
		if(new Networking(getApplicationContext()).isNetworkOnline()){
			try{
				SyncUserTask task = new SyncUserTask(HomeActivity.this,
						username,
						password,
						account, "home");
				Thread t = new Thread(task);
				t.start();
			}catch(Exception e){
				Log.e("HomeActivity", e.toString());
			}
		}
	}	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	private String buildTransaction(final String type) {    
        // A null type gives only the current milliseconds; otherwise the type is the prefix, so
        // "webpage" at 12345 ms gives "webpage12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }
}
