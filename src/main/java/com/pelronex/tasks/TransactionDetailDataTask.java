/*
 * Loads one transaction record from the server on a background thread and shows it in views that
 * the caller owns and passes in. run() sends the credentials, type and accessary_id, reads the
 * reply from RestClient.feed, parses the models that the type selects into this object's fields,
 * then posts to the UI thread to fill the views and wire the click handlers. The share popup's
 * three listeners (WeChat, QQ, phone-number invite) read the same seed and bonus_stage fields
 * later, at click time, so what they send depends on what run() parsed. The constructor registers
 * the WeChat API and creates the shared Tencent instance before run() starts.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.example.pelronex.Util;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Alipay_Deposit;
import com.pelronex.models.Bonus;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.OrderD;
import com.pelronex.models.Payment;
import com.pelronex.models.Seed;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;
import com.pelronex.tabs.InvationPhoneNum;
import com.pelronex.tabs.OrderDLogisticsActivity;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.AsyncImageLoader.ImageCallback;
import com.pelronex.util.MyGifView;
import com.pelronex.util.Networking;
import com.pelronex.util.PaymentTypeEnum;
import com.pelronex.util.QQUtil;
import com.pelronex.util.ThreadManager;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;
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
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every view and navigation value it needs as fields, so run() can work on a worker thread
 * and hand UI changes back through runOnUiThread.
 */
public class TransactionDetailDataTask implements Runnable {
	
	private Activity activity;
	private String username;
	private String password;
	/**
	 * Selects both the JSON models parsed and the way the views are filled: "1" bonus with seed,
	 * "2" bank withdrawal, "3" deposit with an Alipay icon, "4" payment with seed and order; any
	 * other value parses nothing and fills nothing.
	 */
	private String type;
	/**
	 * Sent with type to identify the record, reused as the id for both cancel tasks and forwarded
	 * unchanged in every intent this class starts.
	 */
	private String accessary_id;
	
	private ImageView iv_seed;
	private TextView seed_name;
	private TextView bank_name;
	private TextView bank_account;
	private TextView textView2;
	private TextView textView4;
	private TextView textView6;
	private TextView textView12;
	private TextView amount;
	private LinearLayout cancel_withdraw;
	
	/**
	 * Not shown here; only handed to WithdrawCancelTask and PayCancelTask.
	 */
	ProgressDialog pd;
	
	private LinearLayout linearLayout10;
	private RelativeLayout relativeLayout1,relativeLayout2;
	private MyGifView gif;
	private LinearLayout linearLayout2;
	private TextView not_network;
	
	/**
	 * These record and activity_from values are not read for logic; they are copied into intent
	 * extras so the screens opened from here can return to this record.
	 */
	private String seed_activity_from;
	private String record_nickname;
	private String record_other_user_id;
	private String record_user_id;
	private String record_id;
	private String transaction_detail_activity_from;

	/**
	 * Only stores its arguments apart from the two SDK setup steps; field initializers below
	 * (empty models and the share listeners) have already run by the time this body executes.
	 */
	public TransactionDetailDataTask(Activity activity, String username,
			String password, String type, String accessary_id, ImageView iv_seed,
			TextView seed_name, TextView bank_name, TextView bank_account,
			TextView textView2, TextView textView4, TextView textView6,
			TextView textView12, TextView amount, LinearLayout cancel_withdraw,
			ProgressDialog pd,LinearLayout linearLayout10,
			RelativeLayout relativeLayout1,RelativeLayout relativeLayout2,
			MyGifView gif,LinearLayout linearLayout2,TextView not_network,
			String seed_activity_from,String record_nickname,String record_other_user_id,
			String record_user_id,String record_id,String transaction_detail_activity_from) {
		super();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.type = type;
		this.accessary_id = accessary_id;
		
		this.iv_seed = iv_seed;
		this.seed_name = seed_name;
		this.bank_name = bank_name;
		this.bank_account = bank_account;
		this.textView2 = textView2;
		this.textView4 = textView4;
		this.textView6 = textView6;
		this.textView12 = textView12;
		this.amount = amount;
		this.cancel_withdraw = cancel_withdraw;
		this.pd = pd;
		
		this.linearLayout10 = linearLayout10;
		this.relativeLayout1 = relativeLayout1;
		this.relativeLayout2 = relativeLayout2;
		this.gif = gif;
		this.linearLayout2 = linearLayout2;
		this.not_network = not_network;
		
		this.seed_activity_from = seed_activity_from;
		this.record_nickname = record_nickname;
		this.record_other_user_id = record_other_user_id;
		this.record_user_id = record_user_id;
		this.record_id = record_id;
		this.transaction_detail_activity_from = transaction_detail_activity_from;
		
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// mTencent is static, so only the first instance in the process creates it, bound to that
		// instance's activity; later instances reuse it.
		if(mTencent == null){
    		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",activity);
    	}
	}

	@Override
	public void run() {
		try {
			// Blocks this thread on the network call; any exception is only printed, so execution
			// always continues to read RestClient.feed.
			RestClient.connect_transaction_detail_data(URL_UTIL.serverUrl() + "transaction_detail_data",
					username,password,type,accessary_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply comes back through RestClient's static feed field rather than a return value,
		// so this read must follow the connect call on the same thread.
		String result = RestClient.feed;
		if (result != null) {
			Log.i("PostExecute: ",result);
			// Starting from "" means a reply that is not valid JSON or lacks "status" falls
			// through to the error branch, since "" never equals "1".
			String code = "";
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				code = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (code.equals("1")) {
				Log.e("Submit Code", "Result: " + code);
				// One try covers the whole switch, so a missing key stops parsing at that point
				// and the later fields keep their previous or empty default models.
				try {
					// Switching on a String uses equals, and a null type throws
					// NullPointerException here, so callers must pass a non-null type.
					switch (type) {
					case "1":
						bonus = Bonus.convertFromJSONBonus(json.getJSONObject("bonus_model"));
						seed = Seed.convertFromJSONSeed(json.getJSONObject("seed_model"));
						bonus_stage = Bonus_Stage.convertFromJSONStage(json.getJSONObject("bonus_stage_model"));
						break;
					case "2":
						withdraw = Withdraw.convertFromJSONWithdraw(json.getJSONObject("withdraw_model"));
						withdraw_account = WithdrawAccount.convertFromJSONWithdrawAccount(json.getJSONObject("account_model"));
						break;
					case "3":
						// Type 3 reads its deposit model from the same "withdraw_model" key that
						// type 2 uses.
						deposit = Alipay_Deposit.convertFromJSONAlipayDeposit(json.getJSONObject("withdraw_model"));
						break;
					case "4":
						payment = Payment.convertFromJSONPayment(json.getJSONObject("payment_model"));
						seed = Seed.convertFromJSONSeed(json.getJSONObject("seed_model"));
						bonus_stage = Bonus_Stage.convertFromJSONStage(json.getJSONObject("bonus_stage_model"));
						orderD = OrderD.convertFromJSONOrderD(json.getJSONObject("order_model"));
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// View updates must run on the main thread, so everything that touches a view is
				// posted here after parsing finishes.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						switch (type) {
						case "1":
							// Tapping this row opens the seed's detail through GetSeedByIdV3Task
							// on a new thread, passing this record's navigation values so that
							// screen can come back here.
							linearLayout2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Networking networking = new Networking(activity);
									if(networking.isNetworkOnline()){
										// Credentials here come from the "mypref" preferences,
										// defaulting to "", not from the username and password
										// fields of this task.
										SharedPreferences myPref = activity.getSharedPreferences("mypref", activity.MODE_PRIVATE);
										String username = myPref.getString("username", "");
										String password = myPref.getString("password", "");
										try {
											Runnable task = new GetSeedByIdV3Task(activity, 
													username, password, seed.getId()+"", "TransactionDetailActivity","","",
													type,"","",record_nickname,record_other_user_id,
													record_user_id,record_id,accessary_id,seed_activity_from,
													transaction_detail_activity_from);
											Thread thread = new Thread(task);
											thread.start();
										} catch (Exception e) {
											Log.e("VIPSeedActivity", e.toString());
										}
									}else {
										Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT)
										.show();
									}
								}
							});
							
							seed_name.setText(seed.getName());
							// Going through BigDecimal with toPlainString avoids exponent
							// notation: an amount of 10000000.0 concatenates to "1.0E7" but
							// displays as "10000000".
							BigDecimal bd = new BigDecimal(""+bonus.getAmount());
							amount.setText(bd.toPlainString());
							textView2.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bonus.getDate()));
							
							// The image path is the seed's image string followed by "/middle";
							// type 4 builds the same path below.
							String serverPath = URL_UTIL.imgUrl() + "seed_image_v2/" + seed.getImage_str()
									+"/middle";
							
							AsyncImageLoader imageLoader = new AsyncImageLoader(activity);
							File sdCardDir;
							sdCardDir = Environment.getExternalStorageDirectory();
							try {
								// Files are cached in a "pelronex" folder on external storage,
								// created if absent; if getCanonicalPath fails, the cache folder
								// is not set but the download below still runs.
								File destDir = new File(sdCardDir.getCanonicalPath() + "/pelronex");
								if (!destDir.exists()) {
									destDir.mkdirs();
								}
								imageLoader.setCachedDir(sdCardDir.getCanonicalPath() + "/pelronex");
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							imageLoader.setCache2File(true);
							imageLoader.downloadImage(serverPath, true,
									new ImageCallback() {
										@Override
										public void onImageLoaded(Bitmap bitmap, String imageUrl) {
											// A null bitmap means the download failed, so a
											// fallback drawable is shown instead of leaving the
											// view empty.
											if (bitmap != null) {
												iv_seed.setImageBitmap(bitmap);
											} else {
												iv_seed.setImageResource(R.drawable.picture_fail_small);
											}
										}
									});
							break;
						case "2":
							// Withdrawals are shown as outgoing by prefixing "-" to the amount.
							amount.setText("-"+withdraw.getAmount());
							textView2.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(withdraw.getDate()));
							seed_name.setText(withdraw_account.getAccount_name());
							String account_no = withdraw_account.getAccount_no();
							// Card numbers of 16 or 19 digits keep the first and last four digits
							// and replace the middle with stars, e.g. "1234567890123456" becomes
							// "1234********3456"; numbers of any other length are shown in full.
							if(account_no.length()==16){
								account_no = withdraw_account.getAccount_no().substring(0, 4)+
										"********"+withdraw_account.getAccount_no().
										substring(account_no.length()-4, account_no.length());
							}else if(account_no.length()==19){
								account_no = withdraw_account.getAccount_no().substring(0, 4)+
										"***********"+withdraw_account.getAccount_no().
										substring(account_no.length()-4, account_no.length());
							}
							bank_account.setText(account_no);
							String bank = "";
							
							// Maps the account's bank code to a display name and icon; any code
							// not listed gets the generic label and the own_card icon.
							if (withdraw_account.getBank().equals("abc")) {
								bank = "中国农业银行";
								iv_seed.setImageResource(R.drawable.abc);
							} else if (withdraw_account.getBank().equals("boc")) {
								bank = "中国银行";
								iv_seed.setImageResource(R.drawable.boc);
							} else if (withdraw_account.getBank().equals("icbc")) {
								bank = "中国工商银行";
								iv_seed.setImageResource(R.drawable.icbc);
							} else if (withdraw_account.getBank().equals("ccb")) {
								bank = "中国建设银行";
								iv_seed.setImageResource(R.drawable.ccb);
							} else if (withdraw_account.getBank().equals("cmb")) {
								bank = "招商银行";
								iv_seed.setImageResource(R.drawable.cmb);
							}else {
								bank = "其他银行";
								iv_seed.setImageResource(R.drawable.own_card);
							}
							bank_name.setText(bank);
							
							// Only "Pending" makes the cancel button visible; an unknown status
							// gets the same in-progress text but leaves the button's visibility
							// unchanged.
							if(withdraw.getWithdraw_status().equals("Pending")){
								textView4.setText("提现中");
								cancel_withdraw.setVisibility(View.VISIBLE);
							}else if(withdraw.getWithdraw_status().equals("Accepted")){
								textView4.setText("提现成功");
							}else if(withdraw.getWithdraw_status().equals("Rejected")){
								textView4.setText("提现失败，请核对提现账号信息");
							}else if(withdraw.getWithdraw_status().equals("Canceled")){
								textView4.setText("提现取消");
							}else {
								textView4.setText("提现中");
							}
							
							// The listener is set for every status, but it can only fire while the
							// button is visible.
							cancel_withdraw.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									try {
										// Unlike the seed row above, this cancel uses the
										// credentials given to the constructor.
										WithdrawCancelTask uoa = new WithdrawCancelTask(
												activity, username, password, accessary_id,
												v, pd);
										uoa.execute();
									} catch (Exception e) {
										Log.e("RegisterActivity", e.toString());
									}
								}
							});
							break;
						case "3":
							iv_seed.setImageResource(R.drawable.ali_pay_l);
							amount.setText("-"+deposit.getAmount());;
							bank_account.setText(deposit.getAccount());
							// Same status-to-text mapping as withdrawals, read from the deposit's
							// status.
							if(deposit.getDeposit_status().equals("Pending")){
								textView4.setText("提现中");
								cancel_withdraw.setVisibility(View.VISIBLE);
							}else if(deposit.getDeposit_status().equals("Accepted")){
								textView4.setText("提现成功");
							}else if(deposit.getDeposit_status().equals("Rejected")){
								textView4.setText("提现失败，请核对提现账号信息");
							}else if(deposit.getDeposit_status().equals("Canceled")){
								textView4.setText("提现取消");
							}else {
								textView4.setText("提现中");
							}
							cancel_withdraw.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									try {
										// Deposits are cancelled through PayCancelTask with the
										// same arguments that the withdrawal cancel uses.
										PayCancelTask uoa = new PayCancelTask(
												activity, username, password, accessary_id,
												v, pd);
										uoa.execute();
									} catch (Exception e) {
										Log.e("RegisterActivity", e.toString());
									}
								}
							});
							break;
						case "4":
							amount.setText("-"+payment.getAmount());
							textView2.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(payment.getDate()));
							// The payment type code is turned into display text by
							// PaymentTypeEnum.
							textView6.setText(PaymentTypeEnum.getName(payment.getPaymentType()));
							seed_name.setText(seed.getName());
							// Statuses are compared as exact strings; any status other than these
							// two leaves textView4 and the button untouched.
							if(orderD.getOrder_status().equals("To_be_prcessed")){
								textView4.setText("等待发货");
							}else if(orderD.getOrder_status().equals("Processed")){
								// A processed order with empty logistics is shown as complete with
								// the button hidden; non-empty logistics turns the cancel button
								// into a link to the logistics screen.
								if (orderD.getLogistics().equals("")) {
									textView4.setText("订单完成");
									cancel_withdraw.setVisibility(View.GONE);
								}else {
									textView4.setText("已发货");
									cancel_withdraw.setVisibility(View.VISIBLE);
									cancel_withdraw.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											// Passes the order details plus every navigation
											// value, then finishes this activity so the logistics
											// screen replaces it on the back stack.
											Intent intent = new Intent(activity, OrderDLogisticsActivity.class);
											intent.putExtra("ACTIVITY_FROM", seed_activity_from);
											intent.putExtra("type", type);
											intent.putExtra("accessary_id", accessary_id);
											intent.putExtra("record_nickname", record_nickname);
											intent.putExtra("record_other_user_id",record_other_user_id);
											intent.putExtra("record_user_id", record_user_id);
											intent.putExtra("record_id", record_id);
											intent.putExtra("logistics",orderD.getLogistics());
											intent.putExtra("order_no",orderD.getOrder_no());
											intent.putExtra("order_status",orderD.getOrder_status());
											intent.putExtra("order_logistics_activity_from", "TransactionDetailActivity");
											activity.startActivity(intent);
											activity.finish();
										}
									});
								}
							}
							
							String serverPath1 = URL_UTIL.imgUrl() + "seed_image_v2/" + seed.getImage_str()
									+"/middle";
							
							AsyncImageLoader imageLoader1 = new AsyncImageLoader(activity);
							File sdCardDir1;
							sdCardDir1 = Environment.getExternalStorageDirectory();
							try {
								File destDir = new File(sdCardDir1.getCanonicalPath() + "/pelronex");
								if (!destDir.exists()) {
									destDir.mkdirs();
								}
								imageLoader1.setCachedDir(sdCardDir1.getCanonicalPath() + "/pelronex");
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							imageLoader1.setCache2File(true);
							imageLoader1.downloadImage(serverPath1, true,
									new ImageCallback() {
										@Override
										public void onImageLoaded(Bitmap bitmap, String imageUrl) {
											if (bitmap != null) {
												iv_seed.setImageBitmap(bitmap);
											} else {
												iv_seed.setImageResource(R.drawable.picture_fail_small);
											}
										}
									});
							break;
						default:
							break;
						}
						// Set for every type, including unknown ones; a new popup with the three
						// share listeners is built on each tap and anchored at the bottom of
						// linearLayout1.
						linearLayout10.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								menuWindow = new SelectPicPopupWindow(
										activity, firstOnClick, secondOnClick,thirdOnClick,1);
								menuWindow
										.showAtLocation(
												(View) activity
														.findViewById(R.id.linearLayout1),
												Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							}
						});
						
						
						// Stops the loading animation and swaps the loading layout for the filled
						// content layout.
						gif.setPaused(true);
						relativeLayout2.setVisibility(View.VISIBLE);
						relativeLayout1.setVisibility(View.GONE);
					}
				});
				
			} else {
				// Reached when status is not "1", including unparseable replies, so every
				// server-side failure shows the same network-error view and toast.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						relativeLayout1.setVisibility(View.GONE);
						relativeLayout2.setVisibility(View.GONE);
						gif.setPaused(true);
						not_network.setVisibility(View.VISIBLE);
						Toast.makeText(activity, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else {
			// Reached when no reply text was stored at all.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					relativeLayout1.setVisibility(View.GONE);
					relativeLayout2.setVisibility(View.GONE);
					gif.setPaused(true);
					not_network.setVisibility(View.VISIBLE);
					Toast.makeText(activity, "网络异常",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	//微信分享
	
	private IWXAPI api;
	/**
	 * These start as empty instances; run() replaces only the ones its type parses, and the share
	 * listeners read whatever is present when they are clicked.
	 */
	private Seed seed = new Seed();
	private Bonus bonus = new Bonus();
	private Bonus_Stage bonus_stage = new Bonus_Stage();
	private Withdraw withdraw = new Withdraw();
	private WithdrawAccount withdraw_account = new WithdrawAccount();
	private Payment payment = new Payment();
	private Alipay_Deposit deposit = new Alipay_Deposit();
	private OrderD orderD = new OrderD();
	private static final int THUMB_SIZE = 150;
	
	// 发送到微信
	SelectPicPopupWindow menuWindow;
	/**
	 * Shares an invitation link for the current seed to a WeChat chat.
	 */
	public OnClickListener firstOnClick = new OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			
			SharedPreferences myPref = activity.getSharedPreferences("mypref", activity.MODE_PRIVATE);
			Long user_id = myPref.getLong("userid", 0);
			String nickname = myPref.getString("nickname", "");
			String username = myPref.getString("username", "");
			
			DatabaseImp db = new DatabaseImp(activity);
			db.open();
			// This local bonus_stage is loaded from the on-device database by seed id and hides
			// the field; when none is found, amount stays 0.
			Bonus_Stage bonus_stage = db.get_stage_with_seedid(seed.getId());
			db.close();
			Double amount = (double) 0;
			if(bonus_stage!=null){
				amount = bonus_stage.getAmount();
			}
			
			menuWindow.dismiss();
			
			WXWebpageObject wbo = new WXWebpageObject();
			// The link joins the stored user id and the seed id, e.g. user 7 and seed 42 give
			// ".../wechat_invent/7/42"; a missing user id gives 0.
			wbo.webpageUrl = URL_UTIL.wechatUrl() + "wechat_invent/"
					+ user_id + "/"+ seed.getId();
			WXMediaMessage msg = new WXMediaMessage(wbo);
			// The title names the sender by nickname, falling back to username; a seed with
			// pay_bonus "true" and price 0 shows a percentage rate, any other seed a fixed amount.
			if(!nickname.equals("")){
				if(seed.getPay_bonus().equals("true")&&seed.getPrice()==0){
					msg.title = nickname+"邀请您购买"+seed.getName()+"，红包为"+bonus_stage.getAmount_rate()+"%";
				}else {
					msg.title = nickname+"邀请您购买"+seed.getName()+"，红包为"+amount+"元";
				}
			}else {
				if(seed.getPay_bonus().equals("true")&&seed.getPrice()==0){
					msg.title = username+"邀请您购买"+seed.getName()+"，红包为"+bonus_stage.getAmount_rate()+"%";
				}else {
					msg.title = username+"邀请您购买"+seed.getName()+"，红包为"+amount+"元";
				}
			}
			msg.description = seed.getSlogan();

			// The thumbnail is always the bundled logo image, not the seed's picture.
			Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo91);
			msg.thumbData = Util.bmpToByteArray(bitmap, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Appending the current time in milliseconds to "webpage" gives each request its own
			// transaction id.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// WXSceneSession sends the message to a chat rather than a timeline.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			// 调用api接口发送数据到微信
			api.sendReq(req);
		}
	};
	
	//分享到qq和qq空间
	public static Tencent mTencent;
	/**
	 * With these values and no other assignments, the share is always the non-image type and
	 * neither hint toast below is shown.
	 */
	private int mShareType = 1;
	private int mExtarFlag = 0x00;
	/**
	 * Shares the same invitation to QQ, but unlike the WeChat path it reads the bonus_stage field
	 * parsed from the server instead of the local database.
	 */
	public OnClickListener secondOnClick = new OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			
			SharedPreferences myPref = activity.getSharedPreferences("mypref", activity.MODE_PRIVATE);
			Long user_id = myPref.getLong("userid", 0);
			String nickname = myPref.getString("nickname", "");
			String username = myPref.getString("username", "");
			
			Double amount = (double) 0;
			if(bonus_stage!=null){
				amount = bonus_stage.getAmount();
			}
			
			menuWindow.dismiss();
			
			Bundle params = new Bundle();
			// 分享类型5为纯图片分享
			if (mShareType != 5) {
				String title = "";
				if(!nickname.equals("")){
					if(seed.getPay_bonus().equals("true")&&seed.getPrice()==0){
						title = nickname+"邀请您购买"+seed.getName()+"，红包为"+bonus_stage.getAmount_rate()+"%";
					}else {
						title = nickname+"邀请您购买"+seed.getName()+"，红包为"+amount+"元";
					}
				}else {
					if(seed.getPay_bonus().equals("true")&&seed.getPrice()==0){
						title = username+"邀请您购买"+seed.getName()+"，红包为"+bonus_stage.getAmount_rate()+"%";
					}else {
						title = username+"邀请您购买"+seed.getName()+"，红包为"+amount+"元";
					}
				}
				
				params.putString("title", title);
				params.putString("targetUrl", URL_UTIL.wechatUrl() + "wechat_invent/"
						+ user_id + "/"+ seed.getId());
				params.putString("summary", seed.getSlogan());
			} 
			
			File sdCardDir = Environment.getExternalStorageDirectory();
			// A local cached file path is used for image-only shares and the server image URL for
			// all other shares.
			if(mShareType == 5){
				try {
					params.putString("imageLocalUrl", sdCardDir.getCanonicalPath() + "/pelronex/"+ seed.getId() +".jpg");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else {
				params.putString("imageUrl", URL_UTIL.imgUrl() + "seed_image/"+ seed.getId() +".jpg");
			}
			
			
			params.putString(mShareType == 5 ? "imageLocalUrl" : "imageUrl",URL_UTIL.imgUrl() + "seed_image/"+ seed.getId() +".jpg");
			params.putString("appName", "优享联客");
			params.putInt("req_type", mShareType);
			params.putInt("cflag", 2);



			// Bit 1 and bit 2 of mExtarFlag each select a hint toast; bit 1 wins when both are
			// set.
			if ((mExtarFlag & 1) != 0) {
				showToast("在好友选择列表会自动打开分享到qzone的弹窗~~~");
			}else if ((mExtarFlag & 2) != 0) {
				showToast("在好友选择列表隐藏了qzone分享选项~~~");
			}

			// Hands the assembled bundle to the SDK on the main thread.
			doShareToQQ(params);
		}
	};
	
	//邀请填写手机号码
	public OnClickListener thirdOnClick = new OnClickListener() {
		// Opens the phone-number invite screen for this seed, passing every navigation value, and
		// finishes this activity.
		public void onClick(View v) {
			menuWindow.dismiss();
			
			Intent intent_invation = new Intent(activity, InvationPhoneNum.class);
			intent_invation.putExtra("INVATION_ACTIVITY_FROM", "TransactionDetailActivity");
			intent_invation.putExtra("ACTIVITY_FROM", seed_activity_from);
			intent_invation.putExtra("SEED_ID", seed.getId()+"");
			intent_invation.putExtra("type", type);
			intent_invation.putExtra("accessary_id", accessary_id);
			intent_invation.putExtra("record_nickname", record_nickname);
			intent_invation.putExtra("record_other_user_id",record_other_user_id);
			intent_invation.putExtra("record_user_id", record_user_id);
			intent_invation.putExtra("record_id", record_id);
			
			activity.startActivity(intent_invation);
			activity.finish();
		}
	};
	
	/**
	 * With a null prefix the id is just the millisecond timestamp; otherwise the prefix is joined
	 * to it, e.g. "webpage" plus the current millis.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	Toast mToast =null;
	/**
	 * Reuses one Toast so repeated messages replace each other; a new one is made when none exists
	 * or the activity is finishing.
	 */
	private void showToast(String s){
		if (mToast != null && !activity.isFinishing()) {
			mToast.setText(s);
			mToast.show();
		} else {
			mToast = Toast.makeText(activity, s, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	/**
	 * QQ分享结果回调
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if(mShareType != 5){
				QQUtil.toastMessage(activity, "onCancel: ");
			}

		}

		@Override
		public void onComplete(Object response) {
			QQUtil.toastMessage(activity, "onComplete: " + response.toString());
		}

		@Override
		public void onError(UiError e) {
			QQUtil.toastMessage(activity, "onError: " + e.errorMessage, "e");
		}
	};

	/**
	 * Posts to the main handler because the SDK call must come from the UI thread; nothing is sent
	 * if mTencent was never created.
	 */
	private void doShareToQQ(final Bundle params) {
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if(null != mTencent){
					mTencent.shareToQQ(activity, params, qqShareListener);
				}
			}
		});
	}

}
