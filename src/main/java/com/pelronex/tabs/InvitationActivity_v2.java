/*
 * Shows a screen of invitation rewards: a grid of seeds, the user's ranking and total bonus, and a
 * ticker naming other users who just earned a bonus. onCreate binds the views and, when online,
 * starts two background tasks: one fills userds and is given the handler and animation set, the
 * other fills the grid and the ranking and bonus texts and swaps the loading panel. Tapping a grid
 * item stores its seed id in seedId and opens a popup. Each of the popup's three listeners reads
 * that shared field to share an invitation by WeChat, by QQ or by phone number. Back navigation
 * returns to MainActivity's tab "0".
 */
package com.pelronex.tabs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.models.Userd;
import com.pelronex.tasks.SyncInvitationV2Task;
import com.pelronex.tasks.SyncTopUserListTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.CircleImageView;
import com.pelronex.util.MyGifView;
import com.pelronex.util.MyGridView;
import com.pelronex.util.Networking;
import com.pelronex.util.QQUtil;
import com.pelronex.util.ThreadManager;
import com.pelronex.util.URL_UTIL;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class InvitationActivity_v2 extends BaseActivity {

	private TextView ranking, total_bonus, error;
	private MyGridView gridView1;
	/**
	 * Static, so it is created by the first instance and reused by later ones; doShareToQQ does
	 * nothing while it is null.
	 */
	public static Tencent mTencent;
	private CircleImageView head_photo;
	private ScrollView scorll;
	private LinearLayout linearLayout1;
	private RelativeLayout relativeLayout1, invitation_help;
	private MyGifView gif1;
	/**
	 * Built anew on each grid tap; the three share listeners dismiss it first, so they expect a
	 * tap to have happened.
	 */
	private SelectPicPopupWindow menuWindow;
	/**
	 * Reloaded from the database by each share listener before it builds a message.
	 */
	private Seed seed;
	private IWXAPI api;
	private SharedPreferences sharedPref;
	/**
	 * This same list object is handed to SyncTopUserListTask and later read by the handler, so
	 * both work on one list.
	 */
	private ArrayList<Userd> userds = new ArrayList<Userd>();
	private TextView textView1;
	private TextView textView2;
	/**
	 * Stays "0" until a grid item is tapped; the WeChat and QQ listeners turn it into a number
	 * with Long.parseLong.
	 */
	private String seedId = "0";
	// 5 表示纯图片分享
	private int shareType = 1;
	// 1: 自动打开QZone分享弹窗, 2: 隐藏QZone分享选项
	private int mExtarFlag = 0x00;
	/**
	 * Passed to the top-user task and applied to both ticker text views in the handler.
	 */
	private AnimationSet set = new AnimationSet(true);
	/**
	 * Kept so showToast can reuse one toast instead of stacking new ones.
	 */
	Toast mToast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_v2);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();
		// The WeChat API object must be created and registered before api.sendReq is called from
		// firstOnClick.
		this.api = WXAPIFactory
				.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		this.api.registerApp("YOUR_WECHAT_APP_ID");
		if(mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		gridView1 = (MyGridView) findViewById(R.id.gridView1);
		scorll = (ScrollView) findViewById(R.id.scorll);
		scorll.smoothScrollTo(0, 0);
		ranking = (TextView) findViewById(R.id.ranking);
		total_bonus = (TextView) findViewById(R.id.total_bonus);
		head_photo = (CircleImageView) findViewById(R.id.head_photo);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		gif1 = (MyGifView) findViewById(R.id.gif1);
		error = (TextView) findViewById(R.id.error);
		invitation_help = (RelativeLayout) findViewById(R.id.invitation_help);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		// The waiting animation plays while the tasks load; the offline branch pauses it.
		gif1.setMovieResource(R.raw.waiting);
		sharedPref = getSharedPreferences("mypref", MODE_PRIVATE);
		// The ticker task only starts when a network is available; with no network, userds stays
		// empty and the handler shows nothing.
		if (new Networking(getApplicationContext()).isNetworkOnline()) {
			String username = sharedPref.getString("username", "");
			String password = sharedPref.getString("password", "");
			try {
				new Thread(new SyncTopUserListTask(this, username, password,
						userds, textView1, textView2, handler, set)).start();
			} catch (Exception e) {
				Log.e("VIPSeedActivity", e.toString());
			}
		}
		// The profile picture is stored as Base64 text; an empty string or the literal "null"
		// falls back to the default drawable.
		String profile_img = sharedPref.getString("profile_img", "");
		if (profile_img != null && !profile_img.equals("")
				&& !profile_img.equals("null")) {
			byte[] bytes = null;
			InputStream is = null;
			try {
				bytes = Base64.decode(profile_img, Base64.DEFAULT);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// For example, a 640x480 image decodes to an 80x60 bitmap.
				opt.inSampleSize = 8; // 宽高缩小为原来的八分之一

				is = new ByteArrayInputStream(bytes);
				SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(
						BitmapFactory.decodeStream(is, null, opt));
				// The soft reference is read right away, so the bitmap is passed straight to the
				// image view.
				Bitmap bmp = softRef.get();
				head_photo.setImageBitmap(bmp);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			head_photo.setImageResource(R.drawable.img);
		}
		// Opening the participant list finishes this screen, so going back from there does not
		// return here.
		linearLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						TopParticipantsActivity.class);
				startActivity(intent);
				finish();
			}
		});
		invitation_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						InvitationHelpActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Gives the task the grid, the ranking and bonus views, and the loading and error views,
		// so it can fill them and switch between them from its own thread.
		if (new Networking(getApplicationContext()).isNetworkOnline()) {
			String username = sharedPref.getString("username", "");
			String password = sharedPref.getString("password", "");
			try {
				SyncInvitationV2Task sync = new SyncInvitationV2Task(this,
						username, password, gridView1, ranking, total_bonus,
						gif1, scorll, relativeLayout1, error);
				new Thread(sync).start();
			} catch (Exception e) {
				Log.e("VIPSeedActivity", e.toString());
			}
		} else {
			// Offline: stop the animation, hide the loading panel and show the scroll view with
			// the error text in place of the grid.
			gif1.setPaused(true);
			relativeLayout1.setVisibility(View.GONE);
			scorll.setVisibility(View.VISIBLE);
			gridView1.setVisibility(View.GONE);
			error.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
					.show();
		}
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				@SuppressWarnings("rawtypes")
				HashMap item = (HashMap) adapterView
						.getItemAtPosition(position);
				@SuppressWarnings("rawtypes")
				HashMap map = (HashMap) gridView1.getItemAtPosition(position);
				// The item map must hold "seed_id" as a String; the share listeners read it
				// through seedId.
				seedId = (String) map.get("seed_id");
				menuWindow = new SelectPicPopupWindow(InvitationActivity_v2.this, firstOnClick, secondOnClick,
						thirdOnClick, 1);
				menuWindow.showAtLocation((View) findViewById(R.id.scorll),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	
	/**
	 * Shares a WeChat web page that invites friends to buy the chosen seed, with a bonus in the
	 * title.
	 */
	public View.OnClickListener firstOnClick = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			SharedPreferences shared = getSharedPreferences(
					"mypref", MODE_PRIVATE);
			// If no user id is stored, 0 goes into the link.
			Long user_id = shared.getLong("userid", 0);
			String nickname = shared.getString("nickname", "");
			String user_account = shared.getString("username", "");
			DatabaseImp db = new DatabaseImp(InvitationActivity_v2.this);
			db.open();
			seed = db.get_seed_with_id(Long.parseLong(seedId));
			Bonus_Stage bonus_stage = db.get_stage_with_seedid(seed.getId());

			db.close();
			// With no bonus stage the amount stays 0.0, so the title ends in "0.0元".
			Double amount = 0.0;
			if (null != bonus_stage) {
				amount = bonus_stage.getAmount();
			}
			WXWebpageObject webpage = new WXWebpageObject();
			// For example, user 42 and seed 7 give the link base + "wechat_invent/42/7".
			webpage.webpageUrl = URL_UTIL.wechatUrl() + "wechat_invent/"
					+ user_id + "/" + seedId;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// The nickname is preferred; the account name is used only when the nickname is empty.
			if (!nickname.equals("")) {
				// A seed with pay_bonus "true" and a price of 0 shows the stage's amount rate as a
				// percentage; any other seed shows the fixed amount in yuan.
				if(seed.getPay_bonus().equals("true") && seed.getPrice()==0) {
					msg.title = nickname + "邀请您购买" + seed.getName() + "，红包为"
							+ bonus_stage.getAmount_rate() + "%";
				} else {
					msg.title = nickname + "邀请您购买" + seed.getName() + "，红包为"
							+ amount + "元";
				}
			} else {
				if(seed.getPay_bonus().equals("true") && seed.getPrice()==0) {
					msg.title = user_account + "邀请您购买" + seed.getName()
							+ "，红包为" + bonus_stage.getAmount_rate() + "%";
				} else {
					msg.title = user_account + "邀请您购买" + seed.getName()
							+ "，红包为" + amount + "元";
				}
			}
			msg.description = seed.getSlogan();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The tag is "webpage" followed by the current milliseconds, so requests made in
			// different milliseconds get different tags.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = 0;
			api.sendReq(req);
		}
	};

	/**
	 * Shares the same invitation through QQ, building a Bundle of share options for doShareToQQ.
	 */
	public View.OnClickListener secondOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			SharedPreferences shared = getSharedPreferences(
					"mypref", MODE_PRIVATE);
			Long user_id = shared.getLong("userid", 0);
			String nickname = shared.getString("nickname", "");
			String user_account = shared.getString("username", "");
			DatabaseImp db = new DatabaseImp(InvitationActivity_v2.this);
			db.open();
			seed = db.get_seed_with_id(Long.parseLong(seedId));
			Bonus_Stage bonus_stage = db.get_stage_with_seedid(seed.getId());
			db.close();
			Double amount = 0.0;
			if (null != bonus_stage) {
				amount = bonus_stage.getAmount();
			}
			menuWindow.dismiss();
			final Bundle params = new Bundle();
			// The title, link and summary are added only when the share is not image-only; the
			// field starts at 1, so they are included.
			if (shareType != 5) {
				String qqTitle = "";
				if (!nickname.equals("")) {
					if(seed.getPay_bonus().equals("true") && seed.getPrice()==0) {
						qqTitle = nickname + "邀请您购买" + seed.getName() + "，红包为"
								+ bonus_stage.getAmount_rate() + "%";
					} else {
						qqTitle = nickname + "邀请您购买" + seed.getName() + "，红包为"
								+ amount + "元";
					}
				} else {
					if(seed.getPay_bonus().equals("true") && seed.getPrice()==0) {
						qqTitle = user_account + "邀请您购买" + seed.getName()
								+ "，红包为" + bonus_stage.getAmount_rate() + "%";
					} else {
						qqTitle = user_account + "邀请您购买" + seed.getName() + "，红包为"
								+ amount + "元";
					}
				}
				params.putString("title", qqTitle);
				params.putString(
						"targetUrl",
						URL_UTIL.wechatUrl() + "wechat_invent/" + user_id + "/"
								+ seedId);
				params.putString("summary", seed.getSlogan());
			}
			File sdCardDir = Environment.getExternalStorageDirectory();
			if (shareType == 5) {
				try {
					params.putString("imageLocalUrl", sdCardDir.getCanonicalPath() + "/pelronex/" + seed.getId() + ".jpg");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				params.putString("imageUrl", URL_UTIL.imgUrl()+"seed_image/"+seed.getId()+".jpg");
			}
			params.putString(shareType == 5 ?
					"imageLocalUrl" : "imageUrl",
					URL_UTIL.imgUrl()+"seed_image/"+seed.getId()+".jpg");
			params.putString("appName",  "优享联客");
			// The share type goes to QQ as req_type.
			params.putInt("req_type",shareType);
			params.putInt("cflag",  2);
			// Bit 1 is tested before bit 2, so if both are set only the first toast shows; with
			// the initial value 0, neither does.
			if ((mExtarFlag & 1) != 0) {
				showToast("在好友选择列表会自动打开分享到qzone的弹窗~~~");
			} else if((mExtarFlag & 2) != 0){
				showToast("在好友选择列表隐藏了qzone分享选项~~~");
			}
			doShareToQQ(params);
		}
	};
    /**
     * Reuses the existing toast unless there is none or the activity is finishing, in which case
     * it makes a new one; quick calls then just replace the text.
     */
    private void showToast(String str) {
        if(mToast != null && !super.isFinishing()) {
            mToast.setText(str);
            mToast.show();
        } else {
            mToast = Toast.makeText(InvitationActivity_v2.this, str, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

	/**
	 * Posts to the main handler so that shareToQQ runs on the UI thread.
	 */
	private void doShareToQQ(final Bundle params) {
		ThreadManager.getMainHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(InvitationActivity_v2.this, params, qqShareListener);
				}
			}
		});
	}

	  /**
	   * Reports the QQ share result in a toast; a cancel is shown only for shares that are not
	   * image-only (type 5).
	   */
	  IUiListener qqShareListener = new IUiListener() {
	        @Override
	        public void onCancel() {
	            if(shareType != 5) {
	                QQUtil.toastMessage(InvitationActivity_v2.this, "onCancel: ");
	            }
	        }
	        @Override
	        public void onComplete(Object response) {
	        	QQUtil.toastMessage(InvitationActivity_v2.this, "onComplete: " + response.toString());
	        }

	        @Override
	        public void onError(UiError e) {
	        	QQUtil.toastMessage(InvitationActivity_v2.this, "onError: " + e.errorMessage, "e");
	        }
	    };
	/**
	 * Opens the phone-number invitation screen with the seed id as a String and a source tag, then
	 * finishes this screen.
	 */
	public View.OnClickListener thirdOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			Intent intent = new Intent(InvitationActivity_v2.this,
					InvationPhoneNum.class);
			intent.putExtra("SEED_ID", seedId);
			intent.putExtra("INVATION_ACTIVITY_FROM", "InvitationActivityV2");
			startActivity(intent);
			finish();
		}
	};

	/**
	 * A null type gives only the milliseconds; otherwise the type is the prefix, so "webpage" at
	 * 12345 ms gives "webpage12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Picks a random user from userds and skips forward, wrapping around, past entries whose
	 * emailphone equals the logged-in username. It returns without changes if every entry matches.
	 * For example, with size 3, start 2 and entries 2 and 0 matching, it lands on 1.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("DefaultLocale")
		@Override
		public void handleMessage(Message msg) {
			if (userds.size() != 0) {
				String phone = sharedPref.getString("username", "");
				// Math.random is in [0,1), so num falls in 0..size-1 and the loop can index at
				// once.
				int num = (int) (Math.random() * userds.size());
				int start = num;
				while(userds.get(num).getEmailphone().equals(phone)) {
					num = (num + 1) % userds.size();
					if (num == start) return;
				}
				// The nickname is shown when present; otherwise the email or phone is.
				if(userds.get(num).getNickname() != null && !userds.get(num).getNickname().equals("")){
					textView1.setText(userds.get(num).getNickname() + "刚获得邀请红包");
				}else {
					textView1.setText(userds.get(num).getEmailphone() + "刚获得邀请红包");
				}
				// A random amount in [0,50) is rounded to at most two decimals with US symbols, so
				// the dot parses back. For example, 12.3456 shows as "¥12.35" and 3.1 as "¥3.1".
				double bonus = Math.random() * 50;
			    DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
			    bonus = Double.parseDouble(df.format(bonus));
				textView2.setText("¥" + bonus);
				// The same set drives both views, so they animate together.
				textView1.setAnimation(set);
				textView1.startAnimation(set);
				textView2.setAnimation(set);
				textView2.startAnimation(set);
			}
		};
	};


	@Override
	public Resources getResources() {
		return super.getResources();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Starts MainActivity on tab "0" and finishes this screen instead of popping back to whatever
	 * opened it.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(InvitationActivity_v2.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
	}
	/**
	 * Same navigation as onBackPressed(); the View parameter matches the signature of a click
	 * callback.
	 */
	public void onBackPressed(View view) {
		Intent intent = new Intent(InvitationActivity_v2.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
	}
}
