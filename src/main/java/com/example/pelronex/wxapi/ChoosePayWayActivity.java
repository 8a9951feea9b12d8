/*
 * Shows an order's amount and the stored account balance, lets the user pick one of three payment
 * ways, and on submit starts the background task for that way. check() is the only place the
 * choice changes, and it keeps alipay_change and the three tick images in step. The submit
 * listener reads alipay_change and does one of three things. For Alipay it builds and signs an
 * order string. For WeChat it passes the device's Wi-Fi IPv4 address to the task. For the balance
 * it first requires a pay passcode, then shows a password pad whose confirm callback starts the
 * balance task. Every task gets the username and password read from "mypref" in onCreate.
 */
package com.example.pelronex.wxapi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.main.OrderMainActivity;
import com.pelronex.tabs.UpdatePasscodeActivity;
import com.pelronex.tasks.AliPayV2Task;
import com.pelronex.tasks.PelronexPayV2Task;
import com.pelronex.tasks.SyncUserTask;
import com.pelronex.tasks.WechatPayV2Task;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.DialogWidget;
import com.pelronex.util.Networking;
import com.pelronex.util.PayPasswordView;
import com.pelronex.util.SignUtils;
import com.pelronex.util.URL_UTIL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 订单支付方式：余额(pelronexPay) / 支付宝(aliPay) / 微信(wechatPay)
 */
public class ChoosePayWayActivity extends BaseActivity {
	/**
	 * Stays empty when the intent has no "order_id" extra; order_amount below follows the same
	 * rule.
	 */
	private String order_id = "";
	private String order_amount = "";
	/**
	 * Holds one of "aliPay", "wechatPay" or "pelronexPay", always set through check(). On submit,
	 * any value other than the first two takes the balance path.
	 */
	private String alipay_change = "pelronexPay";
	private String username;
	private String password;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	/**
	 * Kept in a field so the pay-pad callbacks can dismiss it. Both callbacks set it back to null
	 * after use.
	 */
	private DialogWidget mDialogWidget;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_pay_way);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		Intent intent = getIntent();
		if (intent.getStringExtra("order_id") != null) {
			order_id = intent.getStringExtra("order_id");
		}
		if (intent.getStringExtra("order_amount") != null) {
			order_amount = intent.getStringExtra("order_amount");
		}
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView4 = (ImageView) findViewById(R.id.imageView4);
		((TextView) findViewById(R.id.amount2)).setText("¥" + order_amount);

		SharedPreferences sharedPref = getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		username = sharedPref.getString("username", "");
		password = sharedPref.getString("password", "");
		final String user_balance = sharedPref.getString("user_balance", "");
		((TextView) findViewById(R.id.amount)).setText(user_balance);
		// Both strings are parsed as doubles, so an empty amount or balance (the defaults) throws
		// NumberFormatException here. For example, an amount of "30.5" against a balance of "20"
		// gives true, so WeChat is preselected. The result is captured once, so later taps on the
		// balance row go by this value.
		final boolean short_of_balance = Double.parseDouble(order_amount) > Double.parseDouble(user_balance);
		check(short_of_balance ? "wechatPay" : "pelronexPay");

		findViewById(R.id.pelronexPay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (short_of_balance) {
					Toast.makeText(getApplicationContext(), "账户余额不足", Toast.LENGTH_SHORT).show();
				} else {
					check("pelronexPay");
				}
			}
		});
		findViewById(R.id.alipay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				check("aliPay");
			}
		});
		findViewById(R.id.wechatPay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				check("wechatPay");
			}
		});
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (alipay_change.equals("aliPay")) {
					payByAlipay();
				} else if (alipay_change.equals("wechatPay")) {
					new WechatPayV2Task(ChoosePayWayActivity.this, username, password, order_id, getlocalip(),
							order_amount, pd).execute();
				} else if (getSharedPreferences("mypref", Activity.MODE_PRIVATE).getString("passcode", "").equals("0")) {
					AlertDialog ad = new AlertDialog.Builder(ChoosePayWayActivity.this, R.style.PDTheme)
							.setTitle("提示")
							.setMessage("您先设置支付密码才能用优享联客付款")
							.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									startActivity(new Intent(ChoosePayWayActivity.this, UpdatePasscodeActivity.class));
									finish();
								}
							}).show();
					// Called after show(), this still stops the back key and outside taps from
					// closing the prompt, so leaving always goes through the positive button.
					ad.setCancelable(false);
				} else {
					// The pad's callbacks use mDialogWidget. This assignment finishes before the
					// user can press anything on the pad, so the field is set when they run.
					mDialogWidget = new DialogWidget(ChoosePayWayActivity.this, getDecorViewDialog());
					mDialogWidget.show();
				}
			}
		});

		// Started on a plain Thread, so SyncUserTask runs as a Runnable. It is skipped entirely
		// when offline.
		if (new Networking(getApplicationContext()).isNetworkOnline()) {
			new Thread(new SyncUserTask(this, username, password, "choosePayWay")).start();
		}
	}

	/**
	 * Sets the choice and ticks only the matching image. An unknown value would leave all three
	 * unticked.
	 */
	private void check(String way) {
		alipay_change = way;
		imageView2.setImageResource(way.equals("aliPay") ? R.drawable.checked : R.drawable.unchecked);
		imageView3.setImageResource(way.equals("pelronexPay") ? R.drawable.checked : R.drawable.unchecked);
		imageView4.setImageResource(way.equals("wechatPay") ? R.drawable.checked : R.drawable.unchecked);
	}

	/** 支付密码键盘：输满六位后用余额支付 */
	protected View getDecorViewDialog() {
		// On confirm, the widget is closed first. Then the balance task is sent the entered pay
		// password together with the stored login password.
		return PayPasswordView.getInstance(order_amount, this, new PayPasswordView.OnPayListener() {
			@Override
			public void onSurePay(String passwordInput) {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				new PelronexPayV2Task(ChoosePayWayActivity.this, username, password, order_id, passwordInput,
						order_amount, pd).execute();
			}

			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
			}
		}).getView();
	}

	/** 按 PaySeedActivity 的方式生成并签名支付宝订单信息 */
	private void payByAlipay() {
		// The key is a ten-digit MMddHHmmss timestamp followed by a random int, which may be
		// negative. For example, "0314153045" + "-123456789" keeps its first 15 characters as
		// "0314153045-1234".
		String key = new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date()) + new Random().nextInt();
		String out_trade_no = key.substring(0, 15);
		// Built as key="value" pairs joined by &. The signature covers exactly this string, so any
		// field change must happen before SignUtils.sign.
		String orderInfo = "partner=\"" + PaySeedActivity.PARTNER + "\"&seller_id=\"" + PaySeedActivity.SELLER
				+ "\"&out_trade_no=\"" + out_trade_no + "\"&subject=\"优享联客订单\"&body=\"订单" + order_id
				+ "\"&total_fee=\"" + order_amount + "\"&notify_url=\"" + URL_UTIL.imgUrl() + "alipay_notify_url"
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// The signature is URL-encoded before it is placed in payInfo. If UTF-8 were unsupported,
		// the error is logged and the raw signature is used.
		String sign = SignUtils.sign(orderInfo, PaySeedActivity.RSA_PRIVATE);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("ChoosePayWayActivity", e.toString());
		}
		// sign and sign_type are appended after signing, so they are not part of the signed
		// content.
		String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		new AliPayV2Task(this, username, password, order_id, out_trade_no, payInfo, order_amount, pd).execute();
	}

	/**
	 * WifiManager reports the address as an int whose lowest byte is the first octet. For example,
	 * 0x0B01A8C0 becomes 192.168.1.11. A value of 0 (no Wi-Fi connection) yields null.
	 */
	private String getlocalip() {
		int ipAddress = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo()
				.getIpAddress();
		if (ipAddress == 0) {
			return null;
		}
		return (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "."
				+ (ipAddress >> 24 & 0xff);
	}

	/**
	 * Back always opens OrderMainActivity on tab "1" and finishes this screen, rather than
	 * returning to whichever screen opened it.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, OrderMainActivity.class);
		intent.putExtra("tab", "1");
		startActivity(intent);
		finish();
	}

	/**
	 * Overload with a View parameter so a layout click handler can reach the same back behaviour.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}
}
