/*
 * Runs a two-stage Alipay order payment: a background request to the server's ali_pay_v2 endpoint
 * checks the order, and only when its JSON status is "1" does a separate thread hand payInfo to
 * the Alipay SDK. The SDK result comes back through mHandler as an SDK_PAY_FLAG message. There, a
 * "9000" status plays a sound and opens WithdrawResultActivity with the amount plus the balance
 * and bonus taken from the server reply. Because balance and pelronex_bonus are written in
 * onPostExecute and read later by the handler, the server step must finish before the payment
 * result is handled. Any other server status, or no reply, ends with a toast.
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
import com.pelronex.tabs.WithdrawResultActivity;
import com.pelronex.util.PayResult;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayV2Task extends AsyncTask<String, Void, String> {

	private Activity activity;
	private String username;
	private String password;
	private String order_id;
	private String payInfo;
	private String order_amount;
	private String out_trade_no;
	private ProgressDialog pd;
	private String balance;
	private String pelronex_bonus;

	private static final int SDK_PAY_FLAG = 1;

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

					// The player frees itself in its completion listener, so nothing else holds or
					// releases it.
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
					intent.putExtra("type", "pay");
					intent.putExtra("amount", order_amount);
					intent.putExtra("balance", balance);
					intent.putExtra("pelronex_bonus", pelronex_bonus);
					activity.startActivity(intent);
					// The payment activity is finished after the result screen starts, so going
					// back does not return to it.
					activity.finish();

				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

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

	public AliPayV2Task(Activity activity, String username, String password,
			String order_id, String out_trade_no, String payInfo,
			String order_amount, ProgressDialog pd) {
		super();
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.order_id = order_id;
		this.out_trade_no = out_trade_no;
		this.payInfo = payInfo;
		this.order_amount = order_amount;
		this.pd = pd;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog passed to the constructor is replaced here, so only this new one is dismissed
		// in onPostExecute.
		pd = new ProgressDialog(activity, R.style.PDTheme);
		pd.setTitle("连接支付宝...");
		pd.setMessage("请稍候.");
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();

		// Looks up the platform title divider by resource name and tints it with the theme color.
		final int dividerId = pd.getContext().getResources()
				.getIdentifier("android:id/titleDivider", null, null);
		View divider = pd.findViewById(dividerId);
		divider.setBackgroundColor((activity.getResources()
				.getColor(R.color.theme)));
	}

	@Override
	protected String doInBackground(String... arg0) {
		try {
			// Any exception is only logged; the method then returns whatever the static
			// RestClient.feed holds, and onPostExecute treats that as the reply.
			RestClient.connect_ali_pay_v2(URL_UTIL.serverUrl() + "ali_pay_v2",
					username, password, order_id, out_trade_no);
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		return RestClient.feed;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Starts empty so that a reply that fails to parse falls through to the final else branch
		// and shows the connection-error toast.
		String code = "";
		if (result != null) {
			Log.i("PostExecute: ", result);
			try {
				JSONObject json = new JSONObject(result);
				// Keys are read in order, so a reply with a status but no balance leaves code set
				// (e.g. "1") while balance and pelronex_bonus stay null, and payment still starts.
				code = json.getString("status");
				balance = json.getString("balance");
				pelronex_bonus = json.getString("bonus");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (code.equals("1")) {
				// 订单支付过程
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(activity);
						// 调用支付接口，获取支付结果
						String result = alipay.pay(payInfo);

						// The raw SDK result string becomes the message object that PayResult
						// parses in handleMessage.
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};
				// PayTask.pay blocks until the SDK returns, which is why it runs on its own thread
				// and reports back through mHandler instead of touching the UI.
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			} else if (code.equals("2")) {
				Toast.makeText(activity, "订单不存在", Toast.LENGTH_SHORT).show();
			} else if (code.equals("3")) {
				Toast.makeText(activity, "订单已经支付过了", Toast.LENGTH_SHORT)
						.show();
			} else if (code.equals("4")) {
				Toast.makeText(activity, "订单没有商品", Toast.LENGTH_SHORT).show();
			} else if (code.equals("5")) {
				Toast.makeText(activity, "商品不存在", Toast.LENGTH_SHORT).show();
			} else if (code.equals("6")) {
				Toast.makeText(activity, "商品已过期", Toast.LENGTH_SHORT).show();
			} else if (code.equals("7")) {
				Toast.makeText(activity, "没有接受过邀请", Toast.LENGTH_SHORT).show();
			} else if (code.equals("8")) {
				Toast.makeText(activity, "商品失效", Toast.LENGTH_SHORT).show();
			} else if (code.equals("9")) {
				Toast.makeText(activity, "商品缺货", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
		}

		// Dismissed on every path; a payment thread started above keeps running after this.
		if (pd != null) {
			pd.dismiss();
		}

	}
}
