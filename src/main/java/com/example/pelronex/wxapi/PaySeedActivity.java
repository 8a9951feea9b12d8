/*
 * Checkout screen that pays for one seed loaded from the local database, letting the user set
 * quantity or a free amount, a note, a delivery contact and one of four payment channels. Form
 * state lives in string fields copied from the launching Intent, and every screen this activity
 * opens gets all of it back as extras and then finishes this activity, so the address, note and
 * passcode screens can bring the form back. The chosen channel is kept in alipay_change, and the
 * submit button routes on it. UnionPay fetches a tn in run() on a worker thread and hands it to
 * unionHandler, which starts the plugin; the result arrives in onActivityResult. Alipay signs an
 * order string for AlipaySubmitTask, WeChat delegates to WechatPayTask and gets its result in
 * onResp, and balance payment asks for a password through PayPasswordView.
 */
package com.example.pelronex.wxapi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Contact;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.tabs.AddressList;
import com.pelronex.tabs.ChooseAddressActivity;
import com.pelronex.tabs.SetNoteActivity;
import com.pelronex.tabs.UpdatePasscodeActivity;
import com.pelronex.tabs.WithdrawResultActivity;
import com.pelronex.tasks.AlipaySubmitTask;
import com.pelronex.tasks.GetSeedByIdV3Task;
import com.pelronex.tasks.SyncUserTask;
import com.pelronex.tasks.WechatPayTask;
import com.pelronex.util.AddAndSubView;
import com.pelronex.util.Arith;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.CalibrateUtil;
import com.pelronex.util.DialogWidget;
import com.pelronex.util.Networking;
import com.pelronex.util.PayPasswordView;
import com.pelronex.util.SignUtils;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable is implemented for the UnionPay order request that submit starts on a new Thread, and
 * IWXAPIEventHandler receives WeChat callbacks through api.handleIntent in onCreate and
 * onNewIntent.
 */
public class PaySeedActivity extends BaseActivity implements SurfaceHolder.Callback,Runnable,IWXAPIEventHandler{
	public static final String LOG_TAG = "PayDemo";
	private static final int SDK_PAY_FLAG = 1;
	
	private static final int SDK_CHECK_FLAG = 2;

	/**商户PID  **/
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	/**商户收款账号  **/
	public static final String SELLER = "YOUR_ALIPAY_PARTNER_ID";
	/**商户私钥  **/
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	/**支付宝公钥  **/
	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

	/**
	 * Return codes of UPPayAssistEx.startPay. doStartUnionPayPlugin compares against
	 * PLUGIN_NOT_INSTALLED and PLUGIN_NEED_UPGRADE to offer a plugin install.
	 */
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	/**
	 * Navigation state copied from Intent extras in onCreate. Each field starts as "" and is
	 * overwritten only by a non-null extra, so the equals checks below never see null. The same
	 * values are passed on to every screen this activity opens.
	 */
	private String code = "";
	private String tab = "";
	private String seed_id = "";
	private String seed_activity_from = "";
	private String type = "";
	private String flag = "";
	private String favorite_activity_from = "";
	private String record_nickname = "";
	private String record_other_user_id = "";
	private String record_user_id = "";
	private String record_id = "";
	private String accessary_id = "";
	private String money_record_activity_from = "";
	private String transaction_detail_activity_from = "";
	private String pay_activity_from = "";
	private String contactIdStr = "";

	/**
	 * Loaded by id in onCreate. Its name, price and pay_bonus flag drive the layout, and its price
	 * is checked against the balance.
	 */
	private Seed seed = null;

	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView1;
	private ImageView imageView2;
	private Button submit;
	private TextView textView1;
	private TextView amount;
	private TextView amount2;
	private RelativeLayout relativeLayout1;
	private RelativeLayout relativeLayout2;
	private RelativeLayout relativeLayout3;
	private RelativeLayout note;
	private RelativeLayout relativeLayout4;
	private LinearLayout linearLayout1;

	/**
	 * Free amount field, shown only for bonus seeds priced at zero. The TextWatcher puts a leading
	 * "¥" back whenever the field is emptied, which is why submit drops its first character.
	 */
	private EditText input_amount;

	private TextView name;
	private TextView mobile;
	private TextView address;
	private TextView contact_id;
	private TextView note_text;

	private AddAndSubView addAndSubView;

	private LinearLayout unionPay;
	private LinearLayout alipay;
	private LinearLayout pelronexPay;
	private LinearLayout wechatPay;

	/**
	 * Set as a side effect of getOutTradeNo, which getOrderInfo calls, and then passed to
	 * AlipaySubmitTask in the aliPay branch.
	 */
	private String out_trade_no = "";
	private String log = "";
	private String role = "";

	/**
	 * Starts as the raw "amount" extra, which may still have its "¥" prefix. Submit overwrites it
	 * with the bare number that all payment paths and result screens use.
	 */
	private String in_amount = "";
	private String noteStr = "";
	/**
	 * Quantity. Set from the "num" extra and again from addAndSubView at submit; it is forced to 1
	 * for zero-priced bonus seeds.
	 */
	private int num = 1;
	/**
	 * Only run() assigns this, from the UnionPay reply; the success paths pass it to
	 * WithdrawResultActivity.
	 */
	private String bonus = "0";

	/**
	 * Created in the balance-pay branch of submit. onSurePay and onCancelPay both dismiss it and
	 * set it to null.
	 */
	private DialogWidget mDialogWidget;
	/**
	 * Submit button view kept for the password callback, which hands it to AlipaySubmitTask.
	 */
	private View view;
	ProgressDialog pd;
	MediaPlayer music = null;
	private Contact contact;
	/**
	 * Selected payment channel. Values other than "unionPay", "aliPay" and "wechatPay" fall to the
	 * balance-pay branch of submit and tick imageView3.
	 */
	private String alipay_change = "pelronexPay";

	/**
	 * Built on the UI thread in the unionPay branch before the worker thread starts, because run()
	 * posts the tn through it.
	 */
	private Handler unionHandler;

	private Context mContext = null;

	/****************************** 银联 ******************************/
	private final String mMode = "00";

	/**银联支付 **/
	private int mGoodsIdx = 0;

	/**
	 * Shown before run() starts, and dismissed on each outcome, either in unionHandler or in the
	 * runOnUiThread blocks of run().
	 */
	private ProgressDialog mLoadingDialog = null;

	//微信支付
	private IWXAPI api;
	/**
	 * Tag for the errCode log line in onResp.
	 */
	private static final String TAG = "MicroMsg.SDKSample.PaySeedActivity";

	/**
	 * Order matters here: extras are read first, then views are bound, then the seed and contact
	 * are loaded from the database, then amounts and channel icons are set, then listeners are
	 * attached, and last a background user sync starts. Later steps use the fields the earlier
	 * ones fill.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_seed);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {actionBar.hide();}

		// The first instance passes the launch intent to handleIntent, so a WeChat response
		// carried by that intent reaches onResp. api is then replaced by an instance from the
		// two-argument factory, and onNewIntent uses that one for later intents.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID" , false);  
		api.handleIntent(getIntent(), this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		Intent intent = getIntent();
		// Each extra is copied only when present, so a missing key keeps the "" default rather
		// than null.
		if (intent.getStringExtra("ACTIVITY_FROM") != null) {
			seed_activity_from = intent.getStringExtra("ACTIVITY_FROM");
		}
		if (intent.getStringExtra("SEED_ID") != null) {
			seed_id = intent.getStringExtra("SEED_ID");
		}
		if (intent.getStringExtra("pay_activity_from") != null) {
			pay_activity_from = intent.getStringExtra("pay_activity_from");
		}
		if (intent.getStringExtra("tab") != null) {
			tab = intent.getStringExtra("tab");
		}
		if (intent.getStringExtra("flag") != null) {
			flag = intent.getStringExtra("flag");
		}
		if (intent.getStringExtra("type") != null) {
			type = intent.getStringExtra("type");
		}
		if (intent.getStringExtra("code") != null) {
			code = intent.getStringExtra("code");
		}
		if (intent.getStringExtra("favorite_activity_from") != null) {
			favorite_activity_from = intent
					.getStringExtra("favorite_activity_from");
		}
		if (intent.getStringExtra("log") != null) {
			log = intent.getStringExtra("log");
		}
		if (intent.getStringExtra("role") != null) {
			role = intent.getStringExtra("role");
		}
		if (intent.getStringExtra("amount") != null) {
			in_amount = intent.getStringExtra("amount");
		}
		if (intent.getStringExtra("noteStr") != null) {
			noteStr = intent.getStringExtra("noteStr");
		}

		// 获取支付方式(银联 unionPay/支付宝 aliPay/微信 wechatPay/分红支付 pelronexPay)
		if (intent.getStringExtra("alipay_change") != null
				&& !intent.getStringExtra("alipay_change").equals("")) {
			alipay_change = intent.getStringExtra("alipay_change");
		}
		if(intent.getStringExtra("num")!=null&&!intent.getStringExtra("num").equals("")){
			// Integer.parseInt throws NumberFormatException if the extra is not a whole number,
			// which would end onCreate.
			num = Integer.parseInt(intent.getStringExtra("num"));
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
		if(intent.getStringExtra("accessary_id")!=null){
			accessary_id = intent.getStringExtra("accessary_id");
		}
		if(intent.getStringExtra("money_record_activity_from")!=null){
			money_record_activity_from = intent.getStringExtra("money_record_activity_from");
		}
		if(intent.getStringExtra("transaction_detail_activity_from")!=null){
			transaction_detail_activity_from = intent.getStringExtra("transaction_detail_activity_from");
		}
		if(intent.getStringExtra("contactIdStr")!=null){
			contactIdStr = intent.getStringExtra("contactIdStr");
		}

		//获取界面控件
		unionPay = (LinearLayout) findViewById(R.id.unionPay);
		alipay = (LinearLayout) findViewById(R.id.alipay);
		pelronexPay = (LinearLayout) findViewById(R.id.pelronexPay);
		wechatPay = (LinearLayout) findViewById(R.id.wechatPay);
		amount2 = (TextView) findViewById(R.id.amount2);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView4 = (ImageView) findViewById(R.id.imageView4);

		submit = (Button) findViewById(R.id.submit);

		textView1 = (TextView) findViewById(R.id.textView1);
		amount = (TextView) findViewById(R.id.amount);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		name = (TextView) findViewById(R.id.name);
		mobile = (TextView) findViewById(R.id.mobile);
		address = (TextView) findViewById(R.id.address);
		contact_id = (TextView) findViewById(R.id.contact_id);
		input_amount = (EditText) findViewById(R.id.input_amount);
		note = (RelativeLayout) findViewById(R.id.note);
		note_text = (TextView) findViewById(R.id.note_text);
		addAndSubView = (AddAndSubView) findViewById(R.id.add_and_sub);

		// Note preview is capped at five characters plus "...". For example, "leave at door" shows
		// as "leave...", and a note of five characters or fewer is shown whole.
		if (noteStr != null && !noteStr.equals("") && noteStr.length() > 5) {
			note_text.setText(noteStr.substring(0, 5) + "...");
		} else {
			note_text.setText(noteStr);
		}
		// Restores the amount text carried back from a sub-screen. That text already includes the
		// "¥" prefix.
		if (!in_amount.equals("")) {
			input_amount.setText(in_amount);
		}

		// Ticks the icon that matches the channel. imageView1 is UnionPay, imageView2 is Alipay,
		// imageView4 is WeChat, and imageView3 is the balance default. Exactly one icon is
		// checked.
		if (alipay_change.equals("unionPay")) {
			imageView1.setImageResource(R.drawable.checked);
			imageView2.setImageResource(R.drawable.unchecked);
			imageView3.setImageResource(R.drawable.unchecked);
			imageView4.setImageResource(R.drawable.unchecked);
		} else if (alipay_change.equals("aliPay")) {
			imageView2.setImageResource(R.drawable.checked);
			imageView1.setImageResource(R.drawable.unchecked);
			imageView3.setImageResource(R.drawable.unchecked);
			imageView4.setImageResource(R.drawable.unchecked);
		} else if (alipay_change.equals("wechatPay")) {
			imageView4.setImageResource(R.drawable.checked);
			imageView2.setImageResource(R.drawable.unchecked);
			imageView1.setImageResource(R.drawable.unchecked);
			imageView3.setImageResource(R.drawable.unchecked);
		} else {
			imageView3.setImageResource(R.drawable.checked);
			imageView1.setImageResource(R.drawable.unchecked);
			imageView2.setImageResource(R.drawable.unchecked);
			imageView4.setImageResource(R.drawable.unchecked);
		}

		//设置默认数量
		addAndSubView.setNum(num);

		// 输入框清空时恢复货币符号前缀
		input_amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field writes "¥" back and puts the cursor after it. The setText
				// call fires this watcher again, but the text is then not empty, so it does not
				// loop.
				if (input_amount.getText().toString().equals("")) {
					input_amount.setText("¥");
					input_amount.setSelection(input_amount.getText().toString().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Places the cursor at the end of any restored text, after the "¥".
		input_amount.setSelection(input_amount.getText().toString().length());

		//根据seed_id获取seed
		SharedPreferences sharedPref = getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		sharedPref.getString("total_in", "");
		sharedPref.getString("total_out", "");
		// Used only when no contactIdStr extra arrived, to look up the person's default contact.
		String person_id = sharedPref.getString("person_id", "");
		// The database is opened for three lookups and closed before any view work. seed_id,
		// person_id and contactIdStr are parsed with Long.parseLong, which throws on an empty or
		// non-numeric string.
		DatabaseImp db = new DatabaseImp(getApplicationContext());
		db.open();
		seed = db.get_seed_with_id(Long.parseLong(seed_id));	
		// A contact id passed back from the address chooser wins; otherwise the person record's
		// contact id is used.
		if(contactIdStr.equals("")){
			contactIdStr = db.findPersonById(Long.parseLong(person_id)).getContact_id()+"";
		}
		contact_id.setText(contactIdStr);
		contact = db.get_contact_with_id(Long.parseLong(contactIdStr));
		db.close();
		// Seed names longer than 15 characters are cut to 15 and given "...".
		if (seed.getName().length() <= 15) {
			textView1.setText(seed.getName());
		} else {
			textView1.setText(seed.getName().substring(0, 15) + "...");
		}
		// A bonus seed priced at zero hides the quantity and price rows and shows the free amount
		// input. Otherwise the total is price times quantity via Arith.mul; for example, price
		// 12.5 and num 3 give "¥37.5".
		if ( seed.getPay_bonus().equals("true") && seed.getPrice() == 0 ){
			relativeLayout3.setVisibility(View.GONE);
			relativeLayout4.setVisibility(View.GONE);
			linearLayout1.setVisibility(View.VISIBLE);
			amount2.setVisibility(View.GONE) ;
		}else {
			amount2.setText("¥"+ Arith.mul(seed.getPrice(), num));
		}

		//数量按钮 调用 设置amount2
		addAndSubView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
			@Override
			public void onNumChange(View view, int num) {
				// The lambda's num parameter shadows the field; the field is updated only at
				// submit, from addAndSubView.getNum().
				amount2.setText("¥"+ Arith.mul(seed.getPrice(), num));
			}
		});	
		// Without a contact, the address row is replaced by the row that leads to adding one.
		if (contact != null) {
			name.setText(contact.getName());
			address.setText(contact.getCity() + contact.getAddress());
			mobile.setText(contact.getMobile());
		} else {
			relativeLayout1.setVisibility(View.GONE);
			relativeLayout2.setVisibility(View.VISIBLE);
		}

		//选择收货地址
		relativeLayout1.setOnClickListener(new View.OnClickListener() {
			// Opens ChooseAddressActivity with the whole form state, including the current amount
			// text, quantity, channel and displayed contact id, tagged address_from "WXPAY", and
			// finishes this activity.
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(PaySeedActivity.this,ChooseAddressActivity.class);
				intent.putExtra("ACTIVITY_FROM", seed_activity_from);
				intent.putExtra("SEED_ID", seed_id);
				intent.putExtra("pay_activity_from", pay_activity_from);
				intent.putExtra("tab", tab);
				intent.putExtra("flag", flag);
				intent.putExtra("type", type);
				intent.putExtra("code", code);
				intent.putExtra("favorite_activity_from",favorite_activity_from);
				intent.putExtra("log", log);
				intent.putExtra("role", role);
				intent.putExtra("address_from", "WXPAY");
				intent.putExtra("amount", input_amount.getText().toString());
				intent.putExtra("noteStr", noteStr);
				intent.putExtra("num", addAndSubView.getNum()+"");
				intent.putExtra("alipay_change", alipay_change);
				intent.putExtra("contactIdStr", contact_id.getText().toString());
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id", record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id", record_id);
				intent.putExtra("accessary_id", accessary_id);
				intent.putExtra("money_record_activity_from", money_record_activity_from);
				intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
				startActivity(intent);
				finish();
			}
		});

		// Same hand-off as the address row, reached from the row shown when no contact exists.
		relativeLayout2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(PaySeedActivity.this, ChooseAddressActivity.class);
				intent.putExtra("ACTIVITY_FROM", seed_activity_from);
				intent.putExtra("SEED_ID", seed_id);
				intent.putExtra("pay_activity_from", pay_activity_from);
				intent.putExtra("tab", tab);
				intent.putExtra("flag", flag);
				intent.putExtra("type", type);
				intent.putExtra("code", code);
				intent.putExtra("favorite_activity_from",favorite_activity_from);
				intent.putExtra("log", log);
				intent.putExtra("role", role);
				intent.putExtra("address_from", "WXPAY");

				intent.putExtra("amount", input_amount.getText().toString());
				intent.putExtra("noteStr", noteStr);
				intent.putExtra("num", addAndSubView.getNum()+"");
				intent.putExtra("alipay_change", alipay_change);
				intent.putExtra("contactIdStr", contact_id.getText().toString());
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id", record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id", record_id);
				intent.putExtra("accessary_id", accessary_id);
				intent.putExtra("money_record_activity_from", money_record_activity_from);
				intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
				startActivity(intent);
				finish();
			}
		});

		//支付备注
		note.setOnClickListener(new View.OnClickListener() {
			// Opens SetNoteActivity with the form state but without contactIdStr, so a later
			// launch of this activity without that extra falls back to the person's default
			// contact in onCreate.
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(PaySeedActivity.this, SetNoteActivity.class);
				intent.putExtra("ACTIVITY_FROM", seed_activity_from);
				intent.putExtra("SEED_ID", seed_id);
				intent.putExtra("pay_activity_from", pay_activity_from);
				intent.putExtra("tab", tab);
				intent.putExtra("flag", flag);
				intent.putExtra("type", type);
				intent.putExtra("code", code);
				intent.putExtra("favorite_activity_from",favorite_activity_from);
				intent.putExtra("log", log);
				intent.putExtra("role", role);
				intent.putExtra("address_from", "WXPAY");
				intent.putExtra("amount", input_amount.getText().toString());
				intent.putExtra("noteStr", noteStr);
				intent.putExtra("num", addAndSubView.getNum()+"");
				intent.putExtra("alipay_change", alipay_change);
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id", record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id", record_id);
				intent.putExtra("accessary_id", accessary_id);
				intent.putExtra("money_record_activity_from", money_record_activity_from);
				intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
				startActivity(intent);
				finish();
			}
		});

		//获取余额
		sharedPref.getString("balance", "");
		sharedPref.getString("total_pending_withdraw", "");
		// Balance string from preferences. Double.parseDouble below throws NumberFormatException
		// if it is empty or not a number.
		final String user_balance = sharedPref.getString("user_balance", "");
		amount.setText(user_balance);
		// When the unit price, not price times quantity, exceeds the balance, WeChat is
		// preselected, replacing any channel that came from the extras.
		if(seed.getPrice()>Double.parseDouble(user_balance)){
			alipay_change = "wechatPay";
			imageView4.setImageResource(R.drawable.checked);
			imageView2.setImageResource(R.drawable.unchecked);
			imageView3.setImageResource(R.drawable.unchecked);
			imageView1.setImageResource(R.drawable.unchecked);
		}
		pelronexPay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {				
				// The balance channel can be picked only while the unit price is at most the
				// balance; otherwise a toast reports insufficient funds and the selection stays
				// unchanged.
				if (seed.getPrice() > Double.parseDouble(user_balance)) {
					Toast.makeText(getApplicationContext(), "账户余额不足", Toast.LENGTH_SHORT).show();
				}else{
					alipay_change = "pelronexPay";
					imageView3.setImageResource(R.drawable.checked);
					imageView1.setImageResource(R.drawable.unchecked);
					imageView2.setImageResource(R.drawable.unchecked);
					imageView4.setImageResource(R.drawable.unchecked);
				}
			}
		});

		// Each of these three listeners sets alipay_change and ticks its own icon, with no balance
		// check.
		unionPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alipay_change = "unionPay";
				imageView1.setImageResource(R.drawable.checked);
				imageView2.setImageResource(R.drawable.unchecked);
				imageView3.setImageResource(R.drawable.unchecked);
				imageView4.setImageResource(R.drawable.unchecked);
			}
		});

		alipay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				alipay_change = "aliPay";
				imageView2.setImageResource(R.drawable.checked);
				imageView1.setImageResource(R.drawable.unchecked);
				imageView3.setImageResource(R.drawable.unchecked);
				imageView4.setImageResource(R.drawable.unchecked);
			}
		});

		wechatPay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				alipay_change = "wechatPay";
				imageView4.setImageResource(R.drawable.checked);
				imageView2.setImageResource(R.drawable.unchecked);
				imageView1.setImageResource(R.drawable.unchecked);
				imageView3.setImageResource(R.drawable.unchecked);
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			// Submit requires a delivery contact. It then derives the amount and quantity,
			// validates the amount, and dispatches on alipay_change.
			public void onClick(final View v) {
				// With no contact, a dialog that cannot be cancelled sends the user to
				// AddressList. Note that this screen receives address_activity_from, whereas the
				// chooser screens get address_from.
				if(contact == null){
					String title = "提示";
					String message = "您先设置收货地址才能购买商品";
					AlertDialog ad = new AlertDialog.Builder(PaySeedActivity.this, R.style.PDTheme)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.positive,
							new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							Intent intent = new Intent();
							intent.setClass(
									PaySeedActivity.this,
									AddressList.class);
							intent.putExtra("ACTIVITY_FROM", seed_activity_from);
							intent.putExtra("SEED_ID", seed_id);
							intent.putExtra("pay_activity_from", pay_activity_from);
							intent.putExtra("tab", tab);
							intent.putExtra("flag", flag);
							intent.putExtra("type", type);
							intent.putExtra("code", code);
							intent.putExtra("favorite_activity_from",favorite_activity_from);
							intent.putExtra("log", log);
							intent.putExtra("role", role);
							intent.putExtra("address_activity_from", "WXPAY");
							intent.putExtra("amount", input_amount.getText().toString());
							intent.putExtra("noteStr", noteStr);
							intent.putExtra("num", addAndSubView.getNum()+"");
							intent.putExtra("alipay_change", alipay_change);
							intent.putExtra("record_nickname", record_nickname);
							intent.putExtra("record_other_user_id", record_other_user_id);
							intent.putExtra("record_user_id", record_user_id);
							intent.putExtra("record_id", record_id);
							intent.putExtra("accessary_id", accessary_id);
							intent.putExtra("money_record_activity_from", money_record_activity_from);
							intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
							startActivity(intent);
							finish();
						}
					}).show();
					ad.setCancelable(false);
					// Looks up the platform title divider by resource name and recolours it in the
					// theme colour.
					int dividerId = ad
							.getContext().getResources()
							.getIdentifier(
									"android:id/titleDivider",
									null, null);
					View divider = ad
							.findViewById(dividerId);
					divider.setBackgroundColor(getResources()
							.getColor(R.color.theme));
				}else{
					//获取支付金额
					in_amount = amount2.getText().toString().substring(1,amount2.getText().toString().length());
					num = addAndSubView.getNum();
					// A zero-priced bonus seed takes its amount from the free input instead, also
					// without the "¥", and always counts as one unit. For example, "¥20" gives
					// in_amount "20" and num 1.
					if (seed.getPay_bonus().equals("true") && seed.getPrice() == 0.0) {
						in_amount = input_amount.getText().toString();
						in_amount = in_amount.substring(1, in_amount.length());
						num = 1;
					}

					//判断支付金额合法性
					if (!in_amount.equals("")&&(CalibrateUtil.checkDouble(in_amount)||CalibrateUtil.checkNum(in_amount))){	
						// A value that parses to zero, such as "0.00", is rejected before any
						// channel is used.
						if (Double.parseDouble(in_amount) == 0) {
							Toast.makeText(getApplicationContext(), "请输入正确的金额", Toast.LENGTH_SHORT).show();
						} else if (alipay_change.equals("unionPay")) {// 银联支付

							Log.e(LOG_TAG, " " + v.getTag());
							// Created here on the UI thread, so handleMessage runs there and may
							// show dialogs and start the plugin.
							unionHandler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									Log.e(LOG_TAG, " " + msg.obj);
									if (mLoadingDialog.isShowing()) {
										mLoadingDialog.dismiss();
									}
									// A null or empty tn means the order request failed, so an
									// error dialog is shown instead of starting the plugin.
									if (msg.obj == null|| ((String) msg.obj).length() == 0) {
										AlertDialog.Builder builder = new AlertDialog.Builder(PaySeedActivity.this, R.style.PDTheme);
										builder.setTitle("错误提示");
										builder.setMessage("网络连接失败,请重试!");
										builder.setNegativeButton("确定",
												new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												dialog.dismiss();
											}
										});
										builder.create().show();
									} else {
										String tn = (String) msg.obj;

										doStartUnionPayPlugin(PaySeedActivity.this, tn, mMode);
									}
								}
							};

							// Must be shown before the thread starts, because every exit path of
							// run() calls mLoadingDialog.isShowing().
							mLoadingDialog = ProgressDialog.show(PaySeedActivity.this, "","正在连接银联请稍候...", true);// 创建遮罩，请求server端，获取银联tn

							// Runs this activity's run() on a new thread, which performs the
							// blocking server request.
							new Thread(PaySeedActivity.this).start();

						}else if (alipay_change.equals("aliPay")) {//支付宝

							if (TextUtils.isEmpty(PARTNER)
									|| TextUtils.isEmpty(RSA_PRIVATE)
									|| TextUtils.isEmpty(SELLER)) {
								new AlertDialog.Builder(PaySeedActivity.this)
								.setTitle("警告")
								.setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										finish();
									}
								}).show();
								return;
							}

							// 订单
							String orderInfo = getOrderInfo(seed.getName(),seed.getDescription(), in_amount);

							// 对订单做RSA 签名
							String sign = sign(orderInfo);
							// Only the signature is URL-encoded. If UTF-8 were unsupported the
							// exception is printed and the raw signature is used.
							try {
								// 仅需对sign 做URL编码
								sign = URLEncoder.encode(sign, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							// 完整的符合支付宝参数规范的订单信息
							final String payInfo = orderInfo + "&sign=\""
									+ sign + "\"&" + getSignType();

							SharedPreferences sharedPref = getSharedPreferences("mypref", Activity.MODE_PRIVATE);
							String username = sharedPref.getString("username", "");		
							String password = sharedPref.getString("password", "");

							try{
								// Hands the signed payInfo, the generated out_trade_no, the
								// amount, note, quantity and contact id to AlipaySubmitTask and
								// starts it with execute(); construction errors are only logged.
								AlipaySubmitTask task = new AlipaySubmitTask(PaySeedActivity.this,username,password,seed_id,out_trade_no,type,pd,v,payInfo,alipay_change,in_amount,noteStr,num,contact_id.getText().toString());
								task.execute(); 
							}catch(Exception e){
								Log.e("PaySeedActivity",e.toString());
							}
						}else if (alipay_change.equals("wechatPay")) {//微信 wx
							SharedPreferences sharedPref = getSharedPreferences("mypref", Activity.MODE_PRIVATE);
							String usernameString = sharedPref.getString("username", "");		
							String passwordString = sharedPref.getString("password", "");	
							// getlocalip returns null when the Wi-Fi address is 0, and that null
							// is passed on to the task.
							String ip=getlocalip();//获取本机IP
							try{
								// WechatPayTask receives the order data and the full navigation
								// state. The payment outcome comes back later through onResp.
								WechatPayTask task = new WechatPayTask(PaySeedActivity.this,usernameString,passwordString,type,
										seed_id,ip,in_amount,noteStr,num,contact_id.getText().toString(),pd,v,
										seed_activity_from,pay_activity_from,
										tab,flag,code,favorite_activity_from,
										log,alipay_change,record_nickname,record_other_user_id,
										record_user_id,record_id,accessary_id,money_record_activity_from,
										transaction_detail_activity_from);
								task.execute(); 
							}catch(Exception e){
								Log.e("PaySeedActivity",e.toString());									
							}	
						} else {
							SharedPreferences sh = getSharedPreferences("mypref",Activity.MODE_PRIVATE);
							// A stored passcode of "0" is treated as no payment password set. The
							// user is then offered UpdatePasscodeActivity instead of the password
							// dialog.
							String passcode = sh.getString("passcode", "");
							if(passcode.equals("0")){
								String title = "提示";
								String message = "您先设置支付密码才能用优享联客付款";
								AlertDialog ad = new AlertDialog.Builder(PaySeedActivity.this, R.style.PDTheme)
								.setTitle(title)
								.setMessage(message)
								.setPositiveButton(R.string.positive,
										new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Intent intent = new Intent();
										// Optional state is added only when non-empty, and from =
										// "paySeed" is included. The form values are forwarded as
										// on the other screens.
										intent.setClass(PaySeedActivity.this,UpdatePasscodeActivity.class);
										intent.putExtra("SEED_ID",seed_id);
										intent.putExtra("pay_activity_from", pay_activity_from);
										intent.putExtra("ACTIVITY_FROM",seed_activity_from);
										if(!tab.equals("")){intent.putExtra("tab",tab);}
										if(!flag.equals("")){intent.putExtra("flag",flag);}
										if(!type.equals("")){intent.putExtra("type",type);}
										if(!code.equals("")){intent.putExtra("code",code);}
										if(!favorite_activity_from.equals("")){
											intent.putExtra("favorite_activity_from",favorite_activity_from);
										}
										if(!flag.equals("")){intent.putExtra("flag",flag);}
										if(!log.equals("")){intent.putExtra("log",log);}
										if(!role.equals("")){intent.putExtra("role",role);}
										intent.putExtra("from", "paySeed");
										intent.putExtra("amount", input_amount.getText().toString());
										intent.putExtra("noteStr", noteStr);
										intent.putExtra("num", addAndSubView.getNum()+"");
										intent.putExtra("alipay_change", alipay_change);
										intent.putExtra("record_nickname", record_nickname);
										intent.putExtra("record_other_user_id", record_other_user_id);
										intent.putExtra("record_user_id", record_user_id);
										intent.putExtra("record_id", record_id);
										intent.putExtra("accessary_id", accessary_id);
										intent.putExtra("money_record_activity_from", money_record_activity_from);
										intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
										startActivity(intent);
										finish();

									}
								}).show();
								ad.setCancelable(false);
								int dividerId = ad
										.getContext().getResources()
										.getIdentifier(
												"android:id/titleDivider",
												null, null);
								View divider = ad
										.findViewById(dividerId);
								divider.setBackgroundColor(getResources()
										.getColor(R.color.theme));
							}else{
								// Shows the password dialog built by getDecorViewDialog, which
								// reads in_amount as already set above. v is kept for onSurePay.
								mDialogWidget = new DialogWidget(PaySeedActivity.this,getDecorViewDialog());
								mDialogWidget.show();	
								view = v;
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), "请输入正确的金额", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// When online, SyncUserTask runs on a plain thread with the stored credentials and the
		// "paySeed" tag. Construction failures are only logged.
		if (new Networking(getApplicationContext()).isNetworkOnline()) {
			String username = sharedPref.getString("username", "");
			String password = sharedPref.getString("password", "");
			try{
				SyncUserTask task = new SyncUserTask(this,username,password,"paySeed");
				new Thread(task).start();
			}catch(Exception e){
				Log.e("PaySeedActivity",e.toString());
			}
		}
	}

	//wechat pay
	private String getlocalip(){  
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);    
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();    
		int ipAddress = wifiInfo.getIpAddress();    
		Log.i("ip :","int ip "+ipAddress);
		if(ipAddress==0)return null;   
		return ((ipAddress & 0xff)+"."+(ipAddress>>8 & 0xff)+"."+(ipAddress>>16 & 0xff)+"."+(ipAddress>>24 & 0xff));  
	}  


	protected View getDecorViewDialog() {
		// Builds the password view for the current in_amount. Confirming dismisses the dialog and
		// submits a balance payment through the AlipaySubmitTask constructor that takes the
		// entered password, with an empty out_trade_no. Cancelling only dismisses.
		return PayPasswordView.getInstance(in_amount,this, new PayPasswordView.OnPayListener() {

			@Override
			public void onSurePay(String passwordInput) {
				mDialogWidget.dismiss();
				mDialogWidget = null;
				SharedPreferences sharedPref = getSharedPreferences("mypref",Activity.MODE_PRIVATE);
				String username = sharedPref.getString("username", "");		
				String password = sharedPref.getString("password", "");
				try{
					AlipaySubmitTask task = new AlipaySubmitTask(PaySeedActivity.this,username,password,seed_id,"",type,passwordInput,pd,view,alipay_change,in_amount,noteStr,num,contact_id.getText().toString());
					task.execute();
				}catch(Exception e){
					Log.e("PaySeedActivity",e.toString());
				}


			}

			@Override
			public void onCancelPay() {
				mDialogWidget.dismiss();
				mDialogWidget = null;
			}
		}).getView();
	}

	public void getSDKVersion() {
		// Shows the Alipay SDK version string in a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 创建订单信息
	 * 
	 * @param subject
	 *            商品标题
	 * @param body
	 *            商品描述
	 * @param price
	 *            商品价格
	 */
	public String getOrderInfo(String subject, String body, String price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + URL_UTIL.imgUrl() + "alipay_notify_url" + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// Result looks like
		// partner="..."&seller_id="..."&out_trade_no="..."&subject="..."&body="..."&total_fee="37.5"&notify_url="<imgUrl>alipay_notify_url"&service=...,
		// with every value wrapped in double quotes and fixed values for service, payment type,
		// charset and the 30-minute timeout.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 * 
	 */
	public String getOutTradeNo() {
		// The key is ten digits of month, day, hour, minute and second, followed by the text of
		// Random.nextInt(), cut to the first 15 characters. That leaves five characters from the
		// random part, and a negative int puts a '-' first. It is also stored in out_trade_no.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		out_trade_no = key;
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Delegates RSA signing of the order string to SignUtils with RSA_PRIVATE.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Appended last in payInfo, after the encoded signature.
		return "sign_type=\"RSA\"";
	}

	/**
	 * Same routing as onBackPressed(), step for step: it returns to the scanner, the seed screen,
	 * or refetches the seed, depending on pay_activity_from.
	 */
	public void onBackPressed(View view) {
		if (pay_activity_from.equals("saoma")) {
			Intent intent = new Intent(this, MipcaActivityCapture.class);
			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("type", type);
			intent.putExtra("ACTIVITY_FROM", seed_activity_from);
			intent.putExtra("log", log);
			intent.putExtra("role", role);
			if (!code.equals("")) {
				intent.putExtra("code", code);
			}
			if (!flag.equals("")) {
				intent.putExtra("flag", flag);
			}
			startActivity(intent);
			finish();
		} else if (pay_activity_from.equals("SeedActivity")) {
			Intent intent = new Intent(this, SeedActivity.class);
			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("type", type);
			intent.putExtra("ACTIVITY_FROM", seed_activity_from);
			if (!code.equals("")) {
				intent.putExtra("code", code);
			}
			if (!favorite_activity_from.equals("")) {
				intent.putExtra("favorite_activity_from",
						favorite_activity_from);
			}
			if (!flag.equals("")) {
				intent.putExtra("flag", flag);
			}
			intent.putExtra("accessary_id", accessary_id);
			intent.putExtra("money_record_activity_from", money_record_activity_from);
			intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
			startActivity(intent);
			finish();
		} else if (pay_activity_from.equals("SeedActivityV2")) {
			// The SeedActivityV2 path does not finish here; GetSeedByIdV3Task runs on its own
			// thread with the full navigation state. Offline, only a toast appears.
			if (new Networking(getApplicationContext()).isNetworkOnline()) {
				SharedPreferences sharedPref = getSharedPreferences("mypref",Activity.MODE_PRIVATE);
				String username = sharedPref.getString("username", "");
				String password = sharedPref.getString("password", "");
				try{
					GetSeedByIdV3Task task = new GetSeedByIdV3Task(this,username,password,seed_id,seed_activity_from,code,"",type,flag,favorite_activity_from,record_nickname,record_other_user_id,record_user_id,record_id,accessary_id,money_record_activity_from,transaction_detail_activity_from);
					new Thread(task).start();
				}catch(Exception e){
					Log.e("VIPSeedActivity",e.toString());
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * super is not called, so for any pay_activity_from other than "saoma", "SeedActivity" or
	 * "SeedActivityV2" the back key does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (pay_activity_from.equals("saoma")) {
			// The scanner gets the seed id, type, origin, log and role, plus code and flag only
			// when non-empty.
			Intent intent = new Intent(this, MipcaActivityCapture.class);
			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("type", type);
			intent.putExtra("ACTIVITY_FROM", seed_activity_from);
			intent.putExtra("log", log);
			intent.putExtra("role", role);
			if (!code.equals("")) {
				intent.putExtra("code", code);
			}
			if (!flag.equals("")) {
				intent.putExtra("flag", flag);
			}
			startActivity(intent);
			finish();
		} else if (pay_activity_from.equals("SeedActivity")) {
			// The seed detail screen gets its origin and record state back, with optional keys
			// added only when non-empty.
			Intent intent = new Intent(this, SeedActivity.class);
			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("type", type);
			intent.putExtra("ACTIVITY_FROM", seed_activity_from);
			if (!code.equals("")) {
				intent.putExtra("code", code);
			}
			if (!favorite_activity_from.equals("")) {
				intent.putExtra("favorite_activity_from",
						favorite_activity_from);
			}
			if (!flag.equals("")) {
				intent.putExtra("flag", flag);
			}
			intent.putExtra("accessary_id", accessary_id);
			intent.putExtra("money_record_activity_from", money_record_activity_from);
			intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
			startActivity(intent);
			finish();
		} else if (pay_activity_from.equals("SeedActivityV2")) {
			if (new Networking(getApplicationContext()).isNetworkOnline()) {
				SharedPreferences sharedPref = getSharedPreferences("mypref",Activity.MODE_PRIVATE);
				String username = sharedPref.getString("username", "");
				String password = sharedPref.getString("password", "");
				try{
					GetSeedByIdV3Task task = new GetSeedByIdV3Task(this,username,password,seed_id,seed_activity_from,code,"",type,flag,favorite_activity_from,record_nickname,record_other_user_id,record_user_id,record_id,accessary_id,money_record_activity_from,transaction_detail_activity_from);
					new Thread(task).start();
				}catch(Exception e){
					Log.e("VIPSeedActivity",e.toString());
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs on the worker thread started by the unionPay branch. Looper.prepare lets this thread
	 * host a Looper if code on it needs one. It posts the server request, then reports either
	 * through unionHandler or through runOnUiThread.
	 */
	public void run() {
		Looper.prepare();

		SharedPreferences sharedPref = getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		String username = sharedPref.getString("username", "");
		String password = sharedPref.getString("password", "");

		String result = null;
		String tn = null;

		// ------------------生成商户订单，获取tn-------------
		try {
			// Blocking request to the borrow_submit endpoint with the amount, seed, type, note,
			// quantity and displayed contact id. A thrown exception is only logged.
			RestClient.connect_borrow_submit(URL_UTIL.serverUrl()+ "borrow_submit", username, password, in_amount,seed_id, type, noteStr, num, contact_id.getText().toString());
		} catch (Exception e1) {
			Log.i("doInBackground: ", e1.toString());
		}
		// The reply is read from the static RestClient.feed rather than from a return value; null
		// goes to the final "网络异常" branch.
		result = RestClient.feed;

		if (result != null) {
			Log.i("PostExecute: ", result);
			JSONObject json;
			try {
				json = new JSONObject(result);
				// tn and bonus are read before the status is checked, so a reply missing either
				// key goes to the JSONException path, even for non-success statuses. This local
				// code shadows the field.
				String code = json.getString("status");
				tn = json.getString("tn");
				bonus = json.getString("bonus");

				// Status "1" hands tn to unionHandler on the UI thread, which dismisses the
				// loading dialog and starts the plugin. Statuses "2" to "7" each dismiss it and
				// show their own toast, and any other status shows "网络异常".
				if (code.equals("1")) {
					Message msg = unionHandler.obtainMessage();
					msg.obj = tn;
					unionHandler.sendMessage(msg);

				} else if (code.equals("2")) {
					// Dialogs and toasts must be touched on the UI thread, hence runOnUiThread
					// from this worker.
					runOnUiThread(new Runnable() {
						public void run() {
							if (mLoadingDialog.isShowing()) {
								mLoadingDialog.dismiss();
							}
							Toast.makeText(PaySeedActivity.this,"没有接受过邀请不能购买", Toast.LENGTH_SHORT).show();
						}
					});

				} else if (code.equals("3")) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (mLoadingDialog.isShowing()) {
								mLoadingDialog.dismiss();
							}
							Toast.makeText(PaySeedActivity.this,"商品已经过期，不能购买", Toast.LENGTH_SHORT).show();
						}
					});
				} else if (code.equals("4")) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (mLoadingDialog.isShowing()) {
								mLoadingDialog.dismiss();
							}
							Toast.makeText(PaySeedActivity.this,"这是个错误的二维码哦～", Toast.LENGTH_SHORT).show();
						}
					});
				} else if (code.equals("5")) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (mLoadingDialog.isShowing()) {
								mLoadingDialog.dismiss();
							}
							Toast.makeText(PaySeedActivity.this, "商品不存在", Toast.LENGTH_SHORT)
							.show();
						}
					});
				}else if (code.equals("6")) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (mLoadingDialog.isShowing()) {
								mLoadingDialog.dismiss();
							}
							Toast.makeText(PaySeedActivity.this, "分红商品已过期", Toast.LENGTH_SHORT)
							.show();
						}
					});
				}else if (code.equals("7")) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (mLoadingDialog.isShowing()) {
								mLoadingDialog.dismiss();
							}
							Toast.makeText(PaySeedActivity.this, "分红商品暂时缺货", Toast.LENGTH_SHORT)
							.show();
						}
					});

				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							if (mLoadingDialog.isShowing()) {
								mLoadingDialog.dismiss();
							}
							Toast.makeText(PaySeedActivity.this, "网络异常", Toast.LENGTH_SHORT)
							.show();
						}
					});
				}
			} catch (JSONException e1) {
				// Malformed JSON or a missing key is reported the same way as a network failure.
				e1.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						if (mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
						}
						Toast.makeText(PaySeedActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
					Toast.makeText(PaySeedActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	// 启动银联控件
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// Starts the UnionPay plugin for this activity with the server's tn and mode; its result
		// is delivered to onActivityResult.
		int ret = UPPayAssistEx.startPay(PaySeedActivity.this, null, null, tn,
				mode);

		// If the plugin is missing or outdated, a dialog offers to install it. The negative
		// button, labelled 确定, installs; the positive button, labelled 取消, only dismisses.
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {

			Log.e(LOG_TAG, " plugin not found or need upgrade!!!");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							UPPayAssistEx.installUPPayPlugin(PaySeedActivity.this);
							dialog.dismiss();
						}
			});

			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}

		Log.e(LOG_TAG, "" + ret);
	}

	/*
	 * 处理银联手机支付控件返回的支付结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any requestCode is handled here. A null data Intent, as when no result was set, is
		// ignored.
		if (data == null) {
			return;
		}

		String str = data.getExtras().getString("pay_result");

		// "success" plays a sound that releases its MediaPlayer when done, then opens
		// WithdrawResultActivity with pay_type "union", quantity, bonus and amount, and finishes.
		// "fail" and "cancel" only toast, and other values are ignored.
		if (str.equalsIgnoreCase("success")) {

			MediaPlayer music = MediaPlayer.create(PaySeedActivity.this,R.raw.pelronex_success);
			music.start();
			music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			Toast.makeText(PaySeedActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(PaySeedActivity.this,
					WithdrawResultActivity.class);
			intent.putExtra("pay_type", "union");
			intent.putExtra("seed_id", seed_id);
			intent.putExtra("num", num + "");
			intent.putExtra("bonus", bonus);
			intent.putExtra("type", "pay");
			intent.putExtra("amount", in_amount);
			startActivity(intent);
			finish();
		

		} else if (str.equalsIgnoreCase("fail")) {
			Toast.makeText(PaySeedActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
		} else if (str.equalsIgnoreCase("cancel")) {
			Toast.makeText(PaySeedActivity.this, "用户取消了支付", Toast.LENGTH_SHORT).show();
		}
	}

	int startpay(Activity act, String tn, int serverIdentifier) {

		return 0;
	}

	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	public void surfaceCreated(SurfaceHolder arg0) {

	}

	public void surfaceDestroyed(SurfaceHolder arg0) {

		super.onDestroy();

		if (music.isPlaying()) {
			music.stop();
		}
		music.release();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	//微信
	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		// Type 5 is handled; other response types are only logged. errCode 0 is success, -1 is
		// failure, -2 is a user cancel, and other codes are ignored.
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// 5: 微信支付结果
		if(resp.getType()==5){
			if(resp.errCode==0){
				// Mirrors the UnionPay success path with pay_type "wechat". bonus keeps whatever
				// run() last stored, otherwise its "0" default.
				MediaPlayer music = MediaPlayer.create(PaySeedActivity.this,R.raw.pelronex_success);
				music.start();
				music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				Toast.makeText(PaySeedActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(PaySeedActivity.this,
						WithdrawResultActivity.class);
				intent.putExtra("pay_type", "wechat");
				intent.putExtra("seed_id", seed_id);
				intent.putExtra("type", "pay");
				intent.putExtra("num", num + "");
				intent.putExtra("bonus", bonus);
				intent.putExtra("amount", in_amount);
				startActivity(intent);
				finish();
			}else if(resp.errCode==-1){
				Toast.makeText(PaySeedActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
			}else if(resp.errCode==-2){
				Toast.makeText(PaySeedActivity.this, "用户取消了支付", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
