/*
 * Binds list rows through SimpleAdapter and adds each row's behaviour from a seed id read out of
 * the bound text. Tapping the row starts a background seed-fetch task with the stored login, but
 * only when the network is up. Each getView reads the seed and its bonus stage from the local
 * database to decide whether the invite controls are shown. It also loads the seed image
 * asynchronously with a file cache. The invite button either shows a contact dialog or a pop-up
 * offering WeChat, QQ or phone-number invitations. The context is cast to Activity throughout, the
 * Tencent instance is static, and api and menuWindow are reassigned on each invite tap.
 */
package com.pelronex.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.example.pelronex.Util;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.tabs.InvationPhoneNum;
import com.pelronex.tasks.GetSeedByIdV3Task;
import com.pelronex.util.AsyncImageLoader;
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

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SimplePelronexAdapter extends SimpleAdapter {

	/**
	 * Created and registered on each eligible invite tap; the WeChat share handler then sends
	 * through whichever instance was assigned last.
	 */
	private IWXAPI api;
	/**
	 * Replaced on every eligible invite tap; the three handlers dismiss the window held here when
	 * they run.
	 */
	SelectPicPopupWindow menuWindow;
	/**
	 * Cast to Activity for dialogs, toasts, QQ sharing and finishing, so a non-Activity context
	 * fails with ClassCastException once those paths run.
	 */
	Context con;

	public SimplePelronexAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);

		this.con = context;

		// The field is static, so the first adapter's context creates the instance and later
		// adapters reuse it unchanged.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", con);
		}
	}

	/**
	 * Appends the current millisecond time to the type, e.g. "webpage" at 1234 ms gives
	 * "webpage1234"; a null type yields only the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// When a recycled view exists, the row is rebound into the view stored in its tag, and the
		// first result is discarded.
		if (convertView != null) {
			v = super.getView(position, (View) convertView.getTag(), parent);
		}
    	
		// The row layout must contain views tagged rootLL1 to rootLL4; a missing tag makes
		// findViewWithTag return null and the casts or calls below throw.
		RelativeLayout linearLayout1 = (RelativeLayout) v
				.findViewWithTag("rootLL1");

		// get seed id
		final TextView name = (TextView) ((ViewGroup) v
				.findViewWithTag("rootLL2")).getChildAt(0);
		// The second child of rootLL2 holds the seed id as text; it must parse as a long below and
		// in the invite handlers.
		final TextView seed_id = (TextView) ((ViewGroup) v
				.findViewWithTag("rootLL2")).getChildAt(1);

		linearLayout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Networking ne = new Networking(v.getContext());

				// switch to seed page
				if (ne.isNetworkOnline()) {
					// Credentials come from the "mypref" preferences and default to empty strings
					// when absent.
					SharedPreferences sharedPref = v.getContext()
							.getSharedPreferences("mypref",
									Context.MODE_PRIVATE);
					String username = sharedPref.getString("username",
							"");
					String password = sharedPref.getString("password",
							"");

					try {
						// The task runs on a plain new thread; the string names the calling screen
						// and the trailing empty strings fill its remaining parameters.
						GetSeedByIdV3Task get_seed = new GetSeedByIdV3Task(
								((Activity) con), username, password,
								seed_id.getText().toString(),
								"OwnPelronexActivity", "", "", "", "", "", "", "",
								"", "", "", "", "");
						Thread get_seed_thread = new Thread(get_seed);
						get_seed_thread.start();
					} catch (Exception e) {
						Log.e("VIPSeedActivity", e.toString());
					}
				} else
					Toast.makeText(v.getContext(), "网络异常", Toast.LENGTH_SHORT)
							.show();

			}
		});
		// The database is opened on the calling thread for each getView; a non-numeric id text
		// throws NumberFormatException here.
		DatabaseImp db = new DatabaseImp(con);
		db.open();
		final Seed s = db.get_seed_with_id(Long.parseLong(seed_id.getText()
				.toString()));
		Bonus_Stage bs = db.get_stage_with_seedid(s.getId());
		// Comparing against the literal means a null expired value counts as not "false", leaving
		// the views as they are.
		if("false".equals(bs.getExpired())){			
			LinearLayout lll3 = (LinearLayout) v.findViewWithTag("rootLL3"); 
			lll3.setVisibility(View.VISIBLE);
			View ll4 = ((ViewGroup) v.findViewWithTag("rootLL4")).getChildAt(0); 
			ll4.setVisibility(View.VISIBLE);
		}
			
		db.close();
		final ImageView iv_seed = (ImageView) ((ViewGroup) v
				.findViewWithTag("rootLL1")).getChildAt(0);
		String seed_url = com.pelronex.util.URL_UTIL.imgUrl()
				+ "seed_image_v2/" + s.getImage_str() + "/middle";
		// Send Request to server (set the image)
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(con);
		// Cache directory is <external storage>/pelronex, created if missing; on IOException the
		// directory is not set but loading still runs with file caching enabled.
		File sdDir = Environment.getExternalStorageDirectory();
		try {
			File dirFile = new File(sdDir.getCanonicalPath() + "/pelronex");
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			asyncImageLoader.setCachedDir(sdDir.getCanonicalPath() + "/pelronex");
		} catch (IOException e) {
			e.printStackTrace();
		}
		asyncImageLoader.setCache2File(true);
		// The URL has the form imgUrl() + "seed_image_v2/" + image string + "/middle"; a null
		// bitmap in the callback shows the failure placeholder.
		asyncImageLoader.downloadImage(seed_url, true,
				new AsyncImageLoader.ImageCallback() {
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null)
							iv_seed.setImageBitmap(bitmap);
						else {
							iv_seed.setImageResource(R.drawable.picture_fail_small);
						}
					}
				});

		Button btn_invate = (Button) ((ViewGroup) v.findViewWithTag("rootLL3"))
				.getChildAt(1); // 拓展人脉
		btn_invate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This connection stays open until the close at the end of the handler; the share
				// callbacks run later and reopen and close it themselves.
				final DatabaseImp db = new DatabaseImp(con);
				db.open();
				//查本地数据库，supported为0时提示不能邀请。
				final Seed s = db.get_seed_with_id(Long.parseLong(seed_id.getText()
						.toString()));
				// A seed with supported == 0 gets an explanatory dialog whose first button shows
				// the merchant phone; ACTION_CALL dials directly and needs the CALL_PHONE
				// permission.
				if(s.getSupported()==0){
					String title="温馨提示";
					String message="VIP顾客或购买商品后才可以邀请朋友哦！";
					AlertDialog ad=new AlertDialog.Builder(con, R.style.PDTheme)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton("咨询商家", new DialogInterface.OnClickListener(){
					    public void onClick(DialogInterface dialog, int whichButton){
					    	AlertDialog ad=new AlertDialog.Builder(con, R.style.PDTheme)
					    	.setMessage("商家电话："+s.getContact())
					    	.setIcon(R.drawable.ic_dialog_alert)
					    	.setPositiveButton("立即拨打",
					    	  new DialogInterface.OnClickListener() {
					    	   public void onClick(DialogInterface dialog, int whichButton)
					    	   {
					    	    Intent phone= new
					    	Intent(Intent.ACTION_CALL,Uri.parse("tel:"+
					    	s.getContact()));
					    	    con.startActivity(phone);
					    	   }
					    	  })
					    	.setNegativeButton("取消",null)
					    	.show();
					   
					    	
					    }
                    }).setNegativeButton("我知道了", null)
					.show();
					// Applied after show, so the back key cannot dismiss the dialog.
					ad.setCancelable(false);
					// Looks up the framework title divider by name and tints it with the theme
					// colour only when it exists.
					int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider",null,null);
					View divider = ad.findViewById(dividerId);
					if (divider != null) {
						divider.setBackgroundColor(con.getResources().getColor(R.color.theme));
					}
				}
				else{
				
				api = WXAPIFactory.createWXAPI(v.getContext(), "YOUR_WECHAT_APP_ID", false);
				api.registerApp("YOUR_WECHAT_APP_ID");
				
				// The listeners are passed in the order WeChat, QQ, phone-number invite.
				menuWindow = new SelectPicPopupWindow((Activity)con, new OnClickListener() {
					public void onClick(View v) {
						menuWindow.dismiss();

						SharedPreferences sharedPref = con.getSharedPreferences(
								"mypref",
								Context.MODE_PRIVATE);
						
						// A missing user id becomes 0 and ends up in the invite URL.
						Long user_id = sharedPref.getLong("userid",0);
						String nickname = sharedPref
								.getString("nickname", "");
						String user_account = sharedPref.getString(
								"username", "");
						
						

						db.open();
						Seed s = db.get_seed_with_id(Long.parseLong(seed_id.getText()
								.toString()));
						Bonus_Stage bs = db.get_stage_with_seedid(s.getId());
						db.close();
						// Stays 0.0 when the seed has no bonus stage.
						Double rate = 0.0;
						if (bs != null)
							rate = bs.getAmount();

						menuWindow.dismiss();
						
						//微信好友分享
						String url = com.pelronex.util.URL_UTIL.wechatUrl()
								+ "wechat_invent/" + user_id
								+ "/" + seed_id.getText().toString();
						
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = url;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						if (!nickname.equals("")) {
							// Free seeds with pay_bonus "true" show a percentage from the stage's
							// amount rate; others show the fixed amount, e.g. rate 5.0 gives
							// "…红包为5.0元"; an empty nickname falls back to the username.
							if (s.getPay_bonus().equals("true") && s.getPrice() == 0)
								msg.title = nickname + "邀请您购买" + s.getName()
										+ "，红包为" + bs.getAmount_rate() + "%";
							else
								msg.title = nickname + "邀请您购买" + s.getName()
										+ "，红包为" + rate + "元";
						} else {
							if (s.getPay_bonus().equals("true") && s.getPrice() == 0)
								msg.title = user_account + "邀请您购买"
										+ s.getName() + "，红包为"
										+ bs.getAmount_rate() + "%";
							else
								msg.title = user_account + "邀请您购买"
										+ s.getName() + "，红包为" + rate + "元";
						}
						msg.description = s.getSlogan();

						Bitmap bmp = BitmapFactory.decodeResource(con
								.getResources(), R.drawable.logo91);

						msg.thumbData = Util.bmpToByteArray(bmp, true);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						// Session scene sends the webpage to a chat conversation.
						req.scene = SendMessageToWX.Req.WXSceneSession;
						
						api.sendReq(req);

					}
				}, new OnClickListener() { // QQ分享
					@Override
					public void onClick(View arg0) {
						menuWindow.dismiss();

						SharedPreferences sharedPref = con.getSharedPreferences(
								"mypref",
								Context.MODE_PRIVATE);
						Long user_id = sharedPref.getLong("userid",0);
						String nickname = sharedPref
								.getString("nickname", "");
						String user_account = sharedPref.getString(
								"username", "");
						db.open();
						// Reuses the seed captured when the button was tapped, whereas the WeChat
						// handler re-reads it.
						Bonus_Stage bs = db.get_stage_with_seedid(s.getId());
						db.close();

						Double rate = 0.0;
						if (bs != null)
							rate = bs.getAmount();

						menuWindow.dismiss();
						Bundle params = new Bundle();
						// shareType is 1 in this class; type 5 would skip title, link and summary
						// and use a local image file instead.
						if (shareType != 5) {
							String title;
							if (!nickname.equals("")) {
								if (s.getPay_bonus().equals("true") && s.getPrice() == 0)
									title = nickname + "邀请您购买" + s.getName()
											+ "，红包为" + bs.getAmount_rate() + "%";
								else
									title = nickname + "邀请您购买" + s.getName()
											+ "，红包为" + rate + "元";
							} else {
								if (s.getPay_bonus().equals("true") && s.getPrice() == 0)
									title = user_account + "邀请您购买"
											+ s.getName() + "，红包为"
											+ bs.getAmount_rate() + "%";
								else
									title = user_account + "邀请您购买"
											+ s.getName() + "，红包为" + rate + "元";
							}
							params.putString("title", title);
							params.putString("targetUrl", com.pelronex.util.URL_UTIL.wechatUrl()
									+ "wechat_invent/" + user_id
									+ "/" + s.getId());
							params.putString("summary", s.getSlogan());
						}
						File sdCardDir = Environment.getExternalStorageDirectory();
						if (shareType == 5) {
							try {
								params.putString("imageLocalUrl", sdCardDir.getCanonicalPath()
										+ "/pelronex/" + s.getId() + ".jpg");
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							params.putString("imageUrl", com.pelronex.util.URL_UTIL.imgUrl()
									+ "seed_image/" + s.getId() + ".jpg");
						}
						// Uses the same shareType test as above, so this remote seed_image URL is
						// what the bundle finally holds under that key.
						params.putString(shareType == 5 ? "imageLocalUrl" : "imageUrl",
								com.pelronex.util.URL_UTIL.imgUrl()
								+ "seed_image/" + s.getId() + ".jpg");
						params.putString("appName", "优享联客");
						params.putInt("req_type", shareType);
						// The cflag value is passed through as-is.
						params.putInt("cflag", 2);
						// mExtarFlag starts at 0 and is never changed in this class, so neither
						// toast appears.
						if ((mExtarFlag & 1) != 0) {
							showToast("在好友选择列表会自动打开分享到qzone的弹窗~~~");
						} else if ((mExtarFlag & 2) != 0) {
							showToast("在好友选择列表隐藏了qzone分享选项~~~");
						}
						doShareToQQ(params);
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						menuWindow.dismiss();
						// Passes the seed id and the calling screen name, then finishes the
						// hosting activity.
						Intent intent = new Intent(SimplePelronexAdapter.this.con,
								InvationPhoneNum.class);
						intent.putExtra("SEED_ID", seed_id.getText()
								.toString());
						intent.putExtra("INVATION_ACTIVITY_FROM",
								"OwnPelronexActivity");
						SimplePelronexAdapter.this.con.startActivity(intent);
						((Activity)con).finish();
					}
				}, 1);
				// 显示窗口
				menuWindow.showAtLocation((View) ((Activity)con).findViewById(R.id.RelativeLayout1), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
				}// end of else
				db.close();
			}
		});

		return v;
	}

	/*
	 * 提示框
	 */
	Toast mToast = null;

	/*
	 * IUiListener接口：回调接口。SDK需要SDK使用者定义IUiListener的实现，
	 * 在将该对象传递给SDK。IUiListener回调包括三个接口方法。
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if (shareType != 5) {
				QQUtil.toastMessage(((Activity)con), "onCancel: ");
			}
		}

		@Override
		public void onComplete(Object response) {
			QQUtil.toastMessage(((Activity)con),
					"onComplete: " + response.toString());
		}

		@Override
		public void onError(UiError e) {
			QQUtil.toastMessage(((Activity)con),
					"onError: " + e.errorMessage, "e");
		}
	};
	public static Tencent mTencent;
	/**
	 * Share type passed to QQ as req_type and checked when building the bundle and handling
	 * cancel.
	 */
	private int shareType = 1;
	private LayoutInflater mInflater;
	private int mExtarFlag = 0x00;

	/**
	 * Reuses one Toast while the activity is not finishing, so repeated messages replace each
	 * other; otherwise a new one is created and kept.
	 */
	private void showToast(String str) {
		if (mToast != null && !((Activity)con).isFinishing()) {
			mToast.setText(str);
			mToast.show();
		} else {
			mToast = Toast.makeText(((Activity)con), str, Toast.LENGTH_SHORT);
			mToast.show();
		}

	}

	/**
	 * Posts the share to the main handler, and the share is skipped when no Tencent instance
	 * exists.
	 */
	final private void doShareToQQ(final Bundle params) {
		// QQ分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ((Activity) con, params, qqShareListener);
				}
			}
		});

	}

}
