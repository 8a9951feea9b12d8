/*
 * Lists the seeds a user can invite others to buy, refreshable by pulling down, and sends an
 * invitation for a tapped seed through WeChat, QQ or a phone-number screen. onResume and onRefresh
 * both start a SysSeedListInvitationTask on a new thread with the stored username and password,
 * handing it the list view, the backing list and the loading views. Tapping a row stores its "id"
 * in seedId and opens a SelectPicPopupWindow wired to firstOnClick, secondOnClick and
 * thirdOnClick. Each of these reads seedId, so a row must be tapped before any of them runs. The
 * WeChat and QQ handlers load the seed and its bonus stage from the local database to build a
 * title, link and summary.
 */
package com.pelronex.tabs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.tasks.SysSeedListInvitationTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.MyGifView;
import com.pelronex.util.Networking;
import com.pelronex.util.QQUtil;
import com.pelronex.util.ThreadManager;
import com.pelronex.util.URL_UTIL;
import com.pelronex.util.XListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InvitationActivity extends BaseActivity implements XListView.IXListViewListener{
	private IWXAPI api;
	private XListView listView;
	private Handler mHandler;
	private LinearLayout linearLayout2;
	private RelativeLayout relativeLayout1;
	private MyGifView gif;
	private Seed seed;
	private String seedId;
	// QQ share type: 1 = default (web page), 5 = local image
	private int shareType = 1;
	/**
	 * Bit flags checked in secondOnClick, where bit 1 and bit 2 each pick a toast; bit 1 wins when
	 * both are set.
	 */
	private int mExtarFlag = 0x00;
	/**
	 * Backing rows handed to SysSeedListInvitationTask; each row is a map read by key, and its
	 * "id" value becomes seedId.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	SelectPicPopupWindow menuWindow;
	/**
	 * Static, so one Tencent instance is shared by later instances of this activity; onCreate
	 * creates it only while it is still null.
	 */
	public static Tencent mTencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();  
        actionBar.hide(); 
        //微信
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID"); //AppId参数为申请ID的
		api.registerApp("YOUR_WECHAT_APP_ID");
		//QQ
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		
		setContentView(R.layout.invitation);
		listView = (XListView) findViewById(R.id.xListView);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		gif = (MyGifView) findViewById(R.id.gif1);
		gif.setMovieResource(R.raw.waiting);
		
		listView.setPullLoadEnable(false);
		// 能上拉吗？不能
		listView.setXListViewListener(this);
		// Created on the main thread, so the delayed refresh runnables run on the UI thread.
		mHandler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The list is fetched on every resume, not only at creation, so returning to this screen
		// loads it again.
		boolean cm = new Networking(
				getApplicationContext()).isNetworkOnline();
		if (cm) {
			SharedPreferences sharedPref = getSharedPreferences("mypref",
					MODE_PRIVATE);
			String username = sharedPref.getString("username", "");
			String password = sharedPref.getString("password", "");
			// The task runs on a plain thread; an exception while building or starting it is only
			// logged.
			try {
				SysSeedListInvitationTask task = new SysSeedListInvitationTask(
						this, username, password, listView,list,linearLayout2,relativeLayout1,gif);
				Thread t = new Thread(task);
				t.start();
			} catch (Exception e) {
				Log.e("InvitationActivity", e.toString());
			}
		} else {
			Toast.makeText(getApplicationContext(), "您的网络好像不给力，请稍后再试",
					Toast.LENGTH_SHORT).show();
		}

		// The listener is set again on each resume and replaces the previous one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String , String> map = new HashMap<String, String>();
				// getItemAtPosition returns the row map, and its "id" string is kept for the popup
				// handlers, which parse it with Long.parseLong.
				map = (HashMap<String, String>) listView.getItemAtPosition(position);
				seedId = map.get("id");
				
				// The popup is anchored at the bottom centre of the R.id.main view.
				menuWindow = new SelectPicPopupWindow(InvitationActivity.this,
						firstOnClick,secondOnClick,thirdOnClick,1);
				menuWindow.showAtLocation((View) findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public View.OnClickListener firstOnClick = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View arg0) {
			menuWindow.dismiss();
			SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
			// user_id falls back to 0 when none is stored, and that 0 then appears in the
			// invitation link.
			Long user_id = sharedPref.getLong("userid", 0);
			String nickname = sharedPref.getString("nickname", "");
			String user_account = sharedPref.getString("username", "");
			
			DatabaseImp db = new DatabaseImp(InvitationActivity.this);
			db.open();
			// seedId must be a numeric string, because Long.parseLong throws on anything else.
			seed = db.get_seed_with_id(Long.parseLong(seedId));
			Bonus_Stage stage = db.get_stage_with_seedid(seed.getId());
			db.close();
			// red_amount stays 0.0 when the seed has no bonus stage, so the title then ends in 0.0
			// yuan.
			Double red_amount = 0.00;
			if(stage!=null){
				red_amount = stage.getAmount();
			}
			
			WXWebpageObject webpage = new WXWebpageObject();
			// Link format is wechatUrl() + "wechat_invent/" + user id + "/" + seed id; for
			// example, user 12 and seed 7 give ...wechat_invent/12/7.
			webpage.webpageUrl = URL_UTIL.wechatUrl() + "wechat_invent/" + user_id + "/" + seedId;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// The inviter is named by nickname, falling back to the account name when the nickname
			// is empty. A seed whose pay_bonus is "true" and whose price is 0 shows the stage's
			// rate as a percent; any other seed shows red_amount in yuan.
			if(!nickname.equals("")){//有姓名的
				if(seed.getPay_bonus().equals("true")&&(seed.getPrice()==0)){
					msg.title = nickname + "邀请您购买" +seed.getName() + "，红包为" + stage.getAmount_rate()+"%";
				}else{
					msg.title = nickname + "邀请您购买" +seed.getName() + "，红包为" + red_amount +"元";
				}
			}else{//没有姓名的
				if(seed.getPay_bonus().equals("true")&&(seed.getPrice()==0)){
					msg.title = user_account + "邀请您购买" +seed.getName() + "，红包为" + stage.getAmount_rate()+"%";
				}else{
					msg.title = user_account + "邀请您购买" +seed.getName() + "，红包为" + red_amount +"元";
				}
			}
			msg.description = seed.getSlogan();
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction tag is "webpage" followed by the current time in milliseconds.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// WXSceneSession sends the link to a single chat, not to Moments.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	};

	public View.OnClickListener secondOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			menuWindow.dismiss();
			SharedPreferences sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
			Long user_id = sharedPref.getLong("userid", 0);
			String nickname = sharedPref.getString("nickname", "");
			String user_account = sharedPref.getString("username", "");
			
			DatabaseImp db = new DatabaseImp(InvitationActivity.this);
			db.open();
			seed = db.get_seed_with_id(Long.parseLong(seedId));
			Bonus_Stage stage = db.get_stage_with_seedid(seed.getId());
			db.close();
			Double red_amount = 0.00;
			if(stage!=null){
				red_amount = stage.getAmount();
			}
			menuWindow.dismiss();
			
			Bundle params = new Bundle();
			// For any type other than 5, such as the default 1, the bundle gets a title, targetUrl
			// and summary built the same way as the WeChat message.
			if (shareType != 5) {
				
				if(!nickname.equals("")){//有名的
					if(seed.getPay_bonus().equals("true")&&(seed.getPrice()==0)){
						params.putString("title", nickname + "邀请您购买" +seed.getName() + "，红包为" + stage.getAmount_rate()+"%");
					}else{
						params.putString("title", nickname + "邀请您购买" +seed.getName() + "，红包为" + red_amount +"元");
					}
					
				}else{//没有名的
					if(seed.getPay_bonus().equals("true")&&(seed.getPrice()==0)){
						params.putString("title", user_account + "邀请您购买" +seed.getName() + "，红包为" + stage.getAmount_rate()+"%");
					}else{
						params.putString("title", user_account + "邀请您购买" +seed.getName() + "，红包为" + red_amount +"元");
					}
				}
				
				params.putString("targetUrl", URL_UTIL.wechatUrl() + "wechat_invent/" + user_id + "/" + seedId);
				params.putString("summary", seed.getSlogan());
			}
			
			File sdCardDir = Environment.getExternalStorageDirectory();
			if (shareType == 5) {
				try {
					// The local path is the external storage root + "/pelronex/" + seed id +
					// ".jpg".
					params.putString("imageLocalUrl", sdCardDir.getCanonicalPath() + "/pelronex/" + seed.getId() + ".jpg");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				params.putString("imageUrl", URL_UTIL.imgUrl() + "seed_image/"+seed.getId()+".jpg");
			}
			
			// Bundle keys are overwritten, so this second block sets the final imageLocalUrl or
			// imageUrl; both branches use the remote seed_image path.
			if (shareType == 5) {
				params.putString("imageLocalUrl", URL_UTIL.imgUrl() + "seed_image/"+seed.getId()+".jpg");
			} else {
				params.putString("imageUrl", URL_UTIL.imgUrl() + "seed_image/"+seed.getId()+".jpg");
			}
			params.putString("appName", "优享联客");
			// 分享类型
			params.putInt("req_type", shareType);
			
			params.putInt("cflag", 2);
			if ((mExtarFlag & 1) != 0) {
				showToast("在好友选择列表会自动打开分享到qzone的弹窗~~~");
			} else if ((mExtarFlag & 2) != 0) {
				showToast("在好友选择列表隐藏了qzone分享选项~~~");
			}
			doShareToQQ(params);
		}
	};
	
	public View.OnClickListener thirdOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			menuWindow.dismiss();
			// Passes the chosen seed id and the name of the calling screen, then finishes this
			// activity.
			Intent intent = new Intent(InvitationActivity.this, InvationPhoneNum.class); 
			intent.putExtra("SEED_ID", seedId);
			intent.putExtra("INVATION_ACTIVITY_FROM", "InvitationActivity");
			InvitationActivity.this.startActivity(intent);  
			InvitationActivity.this.finish();  
		}
	};

	Toast mToast = null;

	@SuppressLint("ShowToast")
	private void showToast(String text) {
		// An existing toast is reused, so repeated messages replace one another instead of
		// queueing; a new toast is made only when none exists or the activity is finishing.
		if (mToast != null && !super.isFinishing()) {
			mToast.setText(text);
			mToast.show();
		} else {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}
	
	/**
	 * 分享到QQ或QZone
	 * 
	 * @param params
	 */
	private void doShareToQQ(final Bundle params) {
		// shareToQQ is posted to the main handler, so it runs on the UI thread whatever thread
		// calls doShareToQQ.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(InvitationActivity.this, params, qqShareListener);
				}
			}
		});
	}
	
	/*
	 * QQ分享回调
	 */
	 	IUiListener qqShareListener = new IUiListener() {
	        @Override
	        public void onCancel() {
	        	// Cancelling is silent for local-image shares, type 5.
	        	if (shareType != 5) {
	        		QQUtil.toastMessage(InvitationActivity.this, "onCancel: ");
	        	}
	        }
			@Override
	        public void onComplete(Object response) {
	            // Each result is shown to the user as a toast that includes the raw response text.
	            QQUtil.toastMessage(InvitationActivity.this, "onComplete: " + response.toString());
	        }
			@Override
	        public void onError(UiError e) {
	            QQUtil.toastMessage(InvitationActivity.this, "onError: "
	                            + e.errorMessage, "e");
	        }
	    };
	    
	    /*
	     * 按返回键时
	     */
	    @Override  
	    public void onBackPressed() {  
	        // Back opens MainActivity on tab "0" and finishes this screen, instead of simply
	        // popping back to the previous one.
	        Intent intent = new Intent(this, MainActivity.class);  
	        intent.putExtra("CURRENT_TAB", "0"); 
	        startActivity(intent);  
	        finish();  
	    }  
	    
	    /*
	     * 点返回按钮时
	     */
	    public void onBackPressed(View view) {
			Intent intent = new Intent(this, MainActivity.class); 
			intent.putExtra("CURRENT_TAB", "0");
			startActivity(intent);
			finish();
		}
	    
	    
	    /*
	     * 微信内使用
	     */
	    private String buildTransaction(final String type) {
			// A null type gives just the milliseconds, such as "12345"; otherwise the type is
			// prefixed, such as "webpage12345".
			return (type == null) ? String.valueOf(System.currentTimeMillis())
					: type + System.currentTimeMillis();
		}

		/**
		 * Stops both the refresh and the load-more animations and sets the refresh label to "just
		 * now".
		 */
		private void onLoad() {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
		}

		@Override
		public void onRefresh() {
			// After 2000 ms this reloads the list the same way onResume does, then calls onLoad
			// right after starting the thread, without waiting for the task to finish.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					boolean cm = new Networking(
							getApplicationContext()).isNetworkOnline();
					
					if (cm) {
						SharedPreferences sharedPref = getSharedPreferences(
								"mypref", MODE_PRIVATE);
						String username = sharedPref.getString("username", "");
						String password = sharedPref.getString("password", "");
						try {
							SysSeedListInvitationTask task = new SysSeedListInvitationTask(
									InvitationActivity.this, username, password,
									listView,list,linearLayout2,relativeLayout1,gif);
							Thread t = new Thread(task);
							t.start();
						} catch (Exception e) {
							Log.e("InvitationActivity", e.toString());
						}
					} else {
						Toast.makeText(getApplicationContext(), "您的网络好像不给力，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
					
					InvitationActivity.this.onLoad();
				}
			}, 2000);
		}

		@Override
		public void onLoadMore() {
			// Pull-up loading is disabled in onCreate, and this only posts an empty runnable after
			// 2000 ms.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
				}
			}, 2000);
		}
		

}
