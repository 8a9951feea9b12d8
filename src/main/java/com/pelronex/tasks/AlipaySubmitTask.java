/*
 * Submits a purchase to the server's alipaySubmit endpoint in the background and, depending on the
 * JSON status and on alipay_change, either pays through the Alipay SDK or chains into
 * PelronexPayTask. The value "aliPay" selects the SDK path, which needs payInfo from the first
 * constructor; any other value selects PelronexPayTask, which receives passcode from the second
 * constructor. SDK results return through mHandler as SDK_PAY_FLAG messages. The handler reads
 * bonus, set from the server reply in onPostExecute, when it builds the result screen's intent.
 * Numbered server error statuses show a toast and send the user back to MainActivity on tab "0".
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.pelronex.R;
import com.pelronex.main.MainActivity;
import com.pelronex.tabs.WithdrawResultActivity;
import com.pelronex.util.PayResult;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipaySubmitTask extends AsyncTask<String, Void, String> {

	private Activity activity;
	private String username;
	private String password;
	private String passcode;
	private String seed_id;
	private String contact_id;
	private String type;
	private String out_trade_no;
	private String payInfo;
	private String alipay_change;
	private ProgressDialog pd;
	private String amount;
	private String bonus;

	private View v;
	private String noteStr;
	private int num;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {

					// The player frees itself in its completion listener once playback ends.
					final MediaPlayer music = MediaPlayer.create(activity,
							R.raw.pelronex_success);
					music.start();
					music.setOnCompletionListener(new OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(activity,
							WithdrawResultActivity.class);
					intent.putExtra("pay_type", "alipay");
					intent.putExtra("seed_id", seed_id);
					intent.putExtra("bonus", bonus);
					// Concatenation turns num into a String like the other extras, e.g. 3 becomes
					// "3".
					intent.putExtra("num", num + "");
					intent.putExtra("type", "pay");
					intent.putExtra("amount", amount);
					activity.startActivity(intent);
					activity.finish();

				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						// A pending result also leaves the payment page for the main screen's
						// first tab, while a plain failure keeps the user on the current screen.
						Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
						// 返回主页
						Intent intent = new Intent(activity,
								MainActivity.class);
						intent.putExtra("CURRENT_TAB", "0");
						activity.startActivity(intent);
						activity.finish();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Constructor for the "aliPay" path: it supplies payInfo and leaves passcode null.
	 */
	public AlipaySubmitTask(Activity activity, String username,
			String password, String seed_id, String out_trade_no, String type,
			ProgressDialog pd, View v, String payInfo, String alipay_change,
			String amount, String noteStr, int num, String contact_id) {
		super();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_id = seed_id;
		this.out_trade_no = out_trade_no;
		this.type = type;
		this.pd = pd;
		this.v = v;
		this.payInfo = payInfo;
		this.alipay_change = alipay_change;
		this.amount = amount;
		this.noteStr = noteStr;
		this.num = num;
		this.contact_id = contact_id;
	}

	/**
	 * Constructor for the other path: it supplies passcode, which onPostExecute forwards to
	 * PelronexPayTask, and leaves payInfo null.
	 */
	public AlipaySubmitTask(Activity activity, String username,
			String password, String seed_id, String out_trade_no, String type,
			String passcode, ProgressDialog pd, View v,
			String alipay_change, String amount, String noteStr, int num,
			String contact_id) {
		super();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_id = seed_id;
		this.out_trade_no = out_trade_no;
		this.type = type;
		this.passcode = passcode;
		this.pd = pd;
		this.v = v;
		this.alipay_change = alipay_change;
		this.amount = amount;
		this.noteStr = noteStr;
		this.num = num;
		this.contact_id = contact_id;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The constructor's dialog is replaced by a new one shown on the view's context; only the
		// message differs between the two payment paths.
		if (alipay_change.equals("aliPay")) {
			pd = ProgressDialog.show(v.getContext(), "",
					"正在连接支付宝,请稍候...", true);
		} else {
			pd = ProgressDialog.show(v.getContext(), "",
					"正在连接优享联客,请稍候...", true);
		}
	}

	@Override
	protected String doInBackground(String... arg0) {
		try {
			// Exceptions are only logged, and the static RestClient.feed is returned regardless,
			// so onPostExecute handles whatever that field holds.
			RestClient.connect_alipay_submit(URL_UTIL.serverUrl()
					+ "alipaySubmit", username, password, seed_id, type,
					out_trade_no, amount, noteStr, num, contact_id);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Stays empty if parsing fails, which lands in the final else branch with the
		// network-error toast.
		String status = "";
		if (result != null) {
			Log.i("PostExecute: ", result);
			try {
				JSONObject json = new JSONObject(result);
				status = json.getString("status");
				// Kept in a field because the handler adds it to the success intent after the SDK
				// returns, which is always after this method has run.
				bonus = json.getString("bonus");
				Log.i("status", "code:" + status);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Only status "1" proceeds to payment; alipay_change then decides which payment path
			// runs.
			if (status.equals("1")) {
				// 调用支付接口
				if (alipay_change.equals("aliPay")) {
					// 订单支付过程
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							// 构造PayTask 对象
							PayTask alipay = new PayTask(activity);
							// 调用支付接口，获取支付结果
							String result = alipay.pay(payInfo);

							Message msg = new Message();
							msg.what = SDK_PAY_FLAG;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};
					// PayTask.pay blocks, so it runs on a separate thread, and the dialog is
					// closed right after the thread starts.
					Thread payThread = new Thread(payRunnable);
					payThread.start();
					pd.dismiss();

				} else {
					// 优享联客支付接口
					try {
						// The same dialog and view are handed on to the next task, but the dismiss
						// at the end of this method still runs on this dialog.
						new PelronexPayTask(activity, username, password,
								seed_id, type, passcode, amount, noteStr, num,
								contact_id, pd, v).execute();
					} catch (Exception e) {
						Log.e("PaySeedActivity", e.toString());
					}
				}
			} else if (status.equals("0")) {
				Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
				pd.dismiss();

				// onPostExecute already runs on the UI thread, so runOnUiThread runs this
				// navigation at once, right after the toast is queued.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 返回主页
						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("CURRENT_TAB", "0");
						activity.startActivity(intent);
						activity.finish();

					}
				});

			} else if (status.equals("2")) {
				// Statuses "2" to "7" each repeat the "0" pattern with their own message: toast,
				// dismiss, then return to MainActivity on tab "0".
				Toast.makeText(activity, "没有接受过邀请", Toast.LENGTH_SHORT).show();
				pd.dismiss();

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 返回主页
						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("CURRENT_TAB", "0");
						activity.startActivity(intent);
						activity.finish();

					}
				});
			} else if (status.equals("3")) {
				Toast.makeText(activity, "商品已过期", Toast.LENGTH_SHORT).show();
				pd.dismiss();

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 返回主页
						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("CURRENT_TAB", "0");
						activity.startActivity(intent);
						activity.finish();

					}
				});
			} else if (status.equals("4")) {
				Toast.makeText(activity, "二维码错误", Toast.LENGTH_SHORT).show();
				pd.dismiss();

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 返回主页
						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("CURRENT_TAB", "0");
						activity.startActivity(intent);
						activity.finish();

					}
				});
			} else if (status.equals("5")) {
				Toast.makeText(activity, "商品不存在", Toast.LENGTH_SHORT).show();
				pd.dismiss();

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 返回主页
						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("CURRENT_TAB", "0");
						activity.startActivity(intent);
						activity.finish();

					}
				});
			} else if (status.equals("6")) {
				Toast.makeText(activity, "分红商品已过期", Toast.LENGTH_SHORT).show();
				pd.dismiss();

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 返回主页
						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("CURRENT_TAB", "0");
						activity.startActivity(intent);
						activity.finish();

					}
				});
			} else if (status.equals("7")) {
				Toast.makeText(activity, "分红商品暂时缺货", Toast.LENGTH_SHORT).show();
				pd.dismiss();

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 返回主页
						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("CURRENT_TAB", "0");
						activity.startActivity(intent);
						activity.finish();

					}
				});
			} else {
				// An unrecognised status only shows a toast and stays on this screen, unlike the
				// numbered errors.
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}
			try {
				// Every branch with a non-null reply holds the calling UI thread for 1000 ms
				// before the final dismiss.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}
		// The null-reply branch has no dismiss of its own, so this final check is what closes the
		// dialog there.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
