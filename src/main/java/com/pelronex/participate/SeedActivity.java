/*
 * Shows the detail screen for one seed, loaded from the local database by the id passed in the
 * launching intent, and wires its buttons for favoriting, buying, adding to the cart, scanning,
 * showing a route, calling the merchant, opening the sale link and sharing. onCreate copies the
 * intent extras into string fields, sets up the WeChat and QQ SDK handles and finds the views. It
 * then leaves the screen if the seed has no published stage. onResume reloads seed and stage,
 * fills the views, and picks the listener for the main action button from the type extra and the
 * seed's bonus and price settings. Navigation extras are carried into every screen it starts, and
 * both back handlers use activity_from and flag to rebuild an intent to the screen that launched
 * this one.
 */
package com.pelronex.participate;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.example.pelronex.Util;
import com.example.pelronex.wxapi.PaySeedActivity;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.main.ReceiverMainActivity;
import com.pelronex.main.SenderMainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.tabs.BuySeedMainActivity;
import com.pelronex.tabs.FavoriteSeedActivity;
import com.pelronex.tabs.InvationPhoneNum;
import com.pelronex.tabs.OwnPelronexActivity;
import com.pelronex.tabs.RecordDetailActivity;
import com.pelronex.tabs.RouteActivity;
import com.pelronex.tabs.TransactionDetailActivity;
import com.pelronex.tasks.AddFavoriteTask;
import com.pelronex.tasks.AddToCartTask;
import com.pelronex.tasks.CodeSubmitTask;
import com.pelronex.tasks.RemoveFavoriteTask;
import com.pelronex.util.Arith;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.BadgeView;
import com.pelronex.util.BaseActivity;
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
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * Lint suppressions cover the API-11 calls such as getActionBar and the two-argument
 * AlertDialog.Builder, the SimpleDateFormat without a locale, and colour resources passed to
 * setters.
 */
@SuppressLint({ "InlinedApi", "NewApi", "SimpleDateFormat", "ResourceAsColor" })
@TargetApi(11)
public class SeedActivity extends BaseActivity {
	
	// Assigned in onCreate and assigned again on every onResume; all listeners read this field
	// when clicked, so they see the most recent load.
	private Seed seed;
	// Intent extra keys for the seed id and the name of the launching screen; mClickListener
	// reuses both when it starts PaySeedActivity.
	public final static String EXTRAS_SEED_ID = "SEED_ID";
	public final static String EXTRAS_ACTIVITY_FROM = "ACTIVITY_FROM";

	private TextView tv_seed_name, tv_seed_amount, tv_seed_date, tv_seed_desc;

	private ImageView tv_seed_img;

	private ImageView ib_like_seed;

	private LinearLayout invation;

	private ImageView imageView1;

	private TextView telephone;

	private LinearLayout linlay1;

	private ProgressDialog pd;

	private TextView details;

	// 更多界面的布局控件
	private LinearLayout call_phone;

	private LinearLayout link_url;

	private LinearLayout introduce;

	private LinearLayout sweep;

	private TextView textView7;

	private TextView textView8;

	private TextView textView9;

	private TextView seed_price;

	private TextView textView10;

	private TextView textView11;

	private LinearLayout linearLayout2;

	private LinearLayout cart;

	private RelativeLayout progressBar;

	// Role sent with a bonus code submission; it is never reassigned here, so CodeSubmitTask
	// always receives "son".
	private String role = "son";

	// These navigation fields default to "" and onCreate overwrites them only when the matching
	// extra is present, so the equals calls made on them later do not meet null.
	private String code = "";

	private String tab = "";
	
	// Unlike the fields around it, seed_id and activity_from are taken straight from the intent
	// with no null check.
	private String seed_id = "";
		
	private String activity_from = "";

	private String type = "";
	
	// Sub-tab selector used when returning to the sender or receiver main screens; "0", "1" and
	// "2" are passed on as the tab, and any other value becomes "0".
	private String flag = "";
	
	private String favorite_activity_from = "";
	
	// The record_* values identify the record a RecordDetailActivity or TransactionDetailActivity
	// showed, and are handed back so that screen can be reopened on the same record.
	private String record_nickname = "";
	
	private String record_other_user_id = "";
	
	private String record_user_id = "";
	
	private String record_id = "";
	
	private String accessary_id = "";
	
	private String money_record_activity_from = "";
	
	private String transaction_detail_activity_from = "";

	private ScaleGestureDetector mScaleDetector;

	private GestureDetector mGestureDetector;

	// Holds the popup that is currently open; firstOnClick, secondOnClick and thirdOnClick call
	// dismiss on it, so they rely on the click that opened the popup having assigned it.
	SelectPicPopupWindow menuWindow;
	
	private final String mMode = "00";

	// -1表示本地未安装手Q
	public static final int PLUGIN_NOT_INSTALLED = -1;

	//0表示可以支持调用SDK
	public static final int PLUGIN_VALID = 0;
	
	// 2表示手Q本地版本过低
	public static final int PLUGIN_NEED_UPGRADE = 2;
	
	// Static, so one Tencent instance is shared by every SeedActivity in the process; onCreate
	// creates it only while it is null.
	public static Tencent mTencent;

	// Share mode for QQ. It is never reassigned here, so secondOnClick always takes the branch
	// that sets title, target URL and summary rather than the image-only branch for 5.
	private int shareType = 1;
	// Bit 1 and bit 2 each pick a toast in secondOnClick; at 0x00 neither toast is shown.
	private int mExtarFlag = 0x00;
    private static final int THUMB_SIZE = 150;  

    // WeChat API handle created and registered in onCreate; firstOnClick sends its share request
    // through it.
    private IWXAPI api;
    
    // Kept so showToast can reuse a single Toast and replace its text instead of stacking new
    // toasts.
    Toast mToast;

	// Same routing as the no-argument onBackPressed below, but taking a View so that a view click
	// can trigger it; the view itself is ignored. Keep the two tables in step.
	public void onBackPressed(View view) {
		Intent intent;
		
		// Only the favorites list gets its own origin marker back, and only when one was received,
		// so it can return in turn to the screen it came from.
		if (activity_from.equals("FavoriteSeedActivity")) {
			intent = new Intent(this, FavoriteSeedActivity.class);
			
			if (favorite_activity_from != null && !favorite_activity_from.equals("")) {
				intent.putExtra("favorite_activity_from", favorite_activity_from);
			}
			
		} else if (activity_from.equals("VIPSeedActivity")) {
			// VIP and invitation seed lists both live in BuySeedMainActivity and differ only by
			// CURRENT_TAB, "0" versus "1".
			intent = new Intent(this, BuySeedMainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		} else if (activity_from.equals("InvationSeedActivity")) {
			intent = new Intent(this, BuySeedMainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
		} else if (activity_from.equals("RecordDetailActivity")) {
			// The four record_* extras received on entry are returned unchanged so the record
			// detail screen can reload the same record.
			intent = new Intent(this, RecordDetailActivity.class);
	
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
		} else if (activity_from.equals("OwnPelronexActivity")) {
			intent = new Intent(this, OwnPelronexActivity.class);
		} else if (activity_from.equals("TransactionDetailActivity")) {
			// The transaction screen also needs type, accessary_id and its own two origin markers
			// to keep routing further back after this screen closes.
			intent = new Intent(this, TransactionDetailActivity.class);
	
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
			intent.putExtra("type", type);
			intent.putExtra("accessary_id", accessary_id);
			intent.putExtra("money_record_activity_from", money_record_activity_from);
			intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
		} 
		else if (activity_from != null && activity_from.equals("SendInvitationActivity")) {
			intent = new Intent(this, SenderMainActivity.class);
			
			if (flag.equals("0")) {
				intent.putExtra("tab", "0");
			} else if (flag.equals("1")) {
				intent.putExtra("tab", "1");
			} else if (flag.equals("2")) {
				intent.putExtra("tab", "2");
			} else {
				intent.putExtra("tab", "0");
			}
		} else if (activity_from != null && activity_from.equals("ReceiveInvitationActivity")) {
			intent = new Intent(this, ReceiverMainActivity.class);
			
			if (flag.equals("0")) {
				intent.putExtra("tab", "0");
			} else if (flag.equals("1")) {
				intent.putExtra("tab", "1");
			} else if (flag.equals("2")) {
				intent.putExtra("tab", "2");
			} else {
				intent.putExtra("tab", "0");
			}
		} 
		else if (activity_from.equals("RecommendedActivity"))
		{
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "0");
		}
		else if (activity_from.equals("PopularActivity"))
		{
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "1");
		}
		else if (activity_from.equals("SameCitySeedActivity"))
		{
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "2");
		}
		else if (activity_from.equals("MipcaActivityCapture"))
		{
			intent = new Intent(this, BuySeedMainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		}
		
		else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", "0");
		}
		
		// The previous screen is started explicitly rather than simply popped, and finish() then
		// removes this screen from the back stack.
		startActivity(intent);
		finish();
	}
	
	// Hardware back key. It builds the same intent table as onBackPressed(View) above, so a change
	// to one must be copied to the other.
	@Override
	public void onBackPressed() {
		Intent intent;
		
		if (activity_from.equals("FavoriteSeedActivity")) {
			intent = new Intent(this, FavoriteSeedActivity.class);
			
			if (favorite_activity_from != null && !favorite_activity_from.equals("")) {
				intent.putExtra("favorite_activity_from", favorite_activity_from);
			}
			
		} else if (activity_from.equals("VIPSeedActivity")) {
			intent = new Intent(this, BuySeedMainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		} else if (activity_from.equals("InvationSeedActivity")) {
			intent = new Intent(this, BuySeedMainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
		} else if (activity_from.equals("RecordDetailActivity")) {
			intent = new Intent(this, RecordDetailActivity.class);
	
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
		} else if (activity_from.equals("OwnPelronexActivity")) {
			intent = new Intent(this, OwnPelronexActivity.class);
		} else if (activity_from.equals("TransactionDetailActivity")) {
			intent = new Intent(this, TransactionDetailActivity.class);
	
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
			intent.putExtra("type", type);
			intent.putExtra("accessary_id", accessary_id);
			intent.putExtra("money_record_activity_from", money_record_activity_from);
			intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
		} else if (activity_from != null && activity_from.equals("SendInvitationActivity")) {
			intent = new Intent(this, SenderMainActivity.class);
			
			if (flag.equals("0")) {
				intent.putExtra("tab", "0");
			} else if (flag.equals("1")) {
				intent.putExtra("tab", "1");
			} else if (flag.equals("2")) {
				intent.putExtra("tab", "2");
			} else {
				intent.putExtra("tab", "0");
			}
		} else if (activity_from != null && activity_from.equals("ReceiveInvitationActivity")) {
			intent = new Intent(this, ReceiverMainActivity.class);
			
			if (flag.equals("0")) {
				intent.putExtra("tab", "0");
			} else if (flag.equals("1")) {
				intent.putExtra("tab", "1");
			} else if (flag.equals("2")) {
				intent.putExtra("tab", "2");
			} else {
				intent.putExtra("tab", "0");
			}
		} 
		else if (activity_from.equals("RecommendedActivity"))
		{
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "0");
		}
		else if (activity_from.equals("PopularActivity"))
		{
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "1");
		}
		else if (activity_from.equals("SameCitySeedActivity"))
		{
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "2");
		}
		else if (activity_from.equals("MipcaActivityCapture"))
		{
			intent = new Intent(this, BuySeedMainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		}
		
		else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", "0");
		}
		
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The layout must be set before the findViewById calls below, or they would return null.
		setContentView(R.layout.seed_test);
		
		final ActionBar actionBar = getActionBar();
		
		// getActionBar needs API 11, which matches @TargetApi(11); the screen draws its own header
		// instead of the action bar.
		actionBar.hide();
				
		// intent from other Activity
		Intent intent = getIntent();
		// seed_id must hold only digits for onResume to show the seed; any other value sends the
		// user back to MainActivity.
		seed_id = intent.getStringExtra(EXTRAS_SEED_ID);

		activity_from = intent.getStringExtra(EXTRAS_ACTIVITY_FROM);
		
		if (intent.getStringExtra("code") != null) {
			code = intent.getStringExtra("code");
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
		
		if (intent.getStringExtra("favorite_activity_from") != null) {
			favorite_activity_from = intent.getStringExtra("favorite_activity_from");
		}
		
		if (intent.getStringExtra("record_nickname") != null) {
			record_nickname = intent.getStringExtra("record_nickname");
		}
		
		if (intent.getStringExtra("record_other_user_id") != null) {
			record_other_user_id = intent.getStringExtra("record_other_user_id");
		}
		
		if (intent.getStringExtra("record_user_id") != null) {
			record_user_id = intent.getStringExtra("record_user_id");
		}
		
		if (intent.getStringExtra("record_id") != null) {
			record_id = intent.getStringExtra("record_id");
		}
		
		if (intent.getStringExtra("accessary_id") != null) {
			accessary_id = intent.getStringExtra("accessary_id");
		}
		
		if (intent.getStringExtra("money_record_activity_from") != null) {
			money_record_activity_from = intent.getStringExtra("money_record_activity_from");
		}
		
		if (intent.getStringExtra("transaction_detail_activity_from") != null) {
			transaction_detail_activity_from = intent.getStringExtra("transaction_detail_activity_from");
		}		
		
	    // The WeChat handle is registered with the app id before any share request is sent through
	    // it in firstOnClick.
	    api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		// The null check keeps the static instance from being rebuilt on each launch of this
		// screen.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",this);
		}
		
		// layout
		tv_seed_name = (TextView) findViewById(R.id.tv_seed_name);

		tv_seed_img = (ImageView) findViewById(R.id.tv_seed_img);

		invation = (LinearLayout) findViewById(R.id.inv);

		tv_seed_amount = (TextView) findViewById(R.id.tv_seed_amount);

		ib_like_seed = (ImageView) findViewById(R.id.ib_like_seed);

		tv_seed_date = (TextView) findViewById(R.id.tv_seed_date);

		tv_seed_desc = (TextView) findViewById(R.id.tv_seed_desc);

		linlay1 = (LinearLayout) findViewById(R.id.linlay1);

		details = (TextView) findViewById(R.id.details);

		imageView1 = (ImageView) findViewById(R.id.imageView1);

		telephone = (TextView) findViewById(R.id.telephone);
		
		
		// 更多界面的布局控件
		call_phone = (LinearLayout) findViewById(R.id.call_phone);
		link_url = (LinearLayout) findViewById(R.id.link_url);
		introduce = (LinearLayout) findViewById(R.id.introduce);
		sweep = (LinearLayout) findViewById(R.id.sweep);
		textView7 = (TextView) findViewById(R.id.textView7);
		textView8 = (TextView) findViewById(R.id.textView8);
		textView9 = (TextView) findViewById(R.id.textView9);
		seed_price = (TextView) findViewById(R.id.seed_price);
		textView10 = (TextView) findViewById(R.id.textView10);
		textView11 = (TextView) findViewById(R.id.textView11);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		cart = (LinearLayout) findViewById(R.id.cart);
		progressBar = (RelativeLayout) findViewById(R.id.progressBar);
		// layout

		details.setEnabled(true);

		// This database session serves only the published-stage check below; onResume opens its
		// own.
		DatabaseImp db = new DatabaseImp(this);
		db.open();

		try {
			// The seed read here is replaced in onResume. A non-numeric id makes Long.parseLong
			// throw NumberFormatException, which is only logged, leaving the rejection to
			// onResume's digit check.
			seed = db.get_seed_with_id(Long.parseLong(seed_id));
			
			Bonus_Stage stage = db.get_stage_with_seedid(Long.parseLong(seed_id));

			// A stage without an id means the seed has not been published, so the user is sent to
			// MainActivity tab "0" with a message. Calling finish() inside onCreate makes Android
			// skip onStart and onResume and go straight to onDestroy, so the detail setup below
			// never runs for such a seed.
			if (stage.getId() == null) {
				Intent i = new Intent();
				i.setClass(this, MainActivity.class);
				i.putExtra("CURRENT_TAB", "0");
				i.putExtra("msg", "商品还没有发布");
				startActivity(i);
				finish();
			}
		} catch (NumberFormatException e) {
			Log.e("SeedActivity", e.toString());
		}

		// Reached on every path, including after finish(), because finish() only schedules the
		// close and does not return from onCreate.
		db.close();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The whole screen, including every listener, is rebuilt on each resume, so returning from
		// another app or screen shows fresh seed and stage data.
		super.onResume();

		// The cart shortcut opens MainActivity on CURRENT_TAB "2" and closes this screen.
		cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SeedActivity.this, MainActivity.class);
				intent.putExtra("CURRENT_TAB", "2");
				startActivity(intent);

				finish();
			}
		});

		DatabaseImp db = new DatabaseImp(this);
		db.open();

		Log.i("SeedActivity", "Seed id: " + seed_id);

		// Only an id made entirely of digits reaches the detail setup; for example "125" passes,
		// while "12a" goes to the else branch at the end, which leaves with an unusable QR code
		// message.
		Pattern pattern = Pattern.compile("[0-9]*");
		if (pattern.matcher(seed_id).matches()) {

			seed = db.get_seed_with_id(Long.parseLong(seed_id));

			Bonus_Stage stage = db.get_stage_with_seedid(Long.parseLong(seed_id));

			// Status is checked before expiry: a disabled seed shows the linlay1 notice, an
			// expired stage shows it and also hides the date and the sweep row, and only an active
			// stage shows its end date.
			if (seed.getSeed_status().equals("Disabled")) {

				linlay1.setVisibility(View.VISIBLE);

			} else if (stage.getExpired().equals("true")) {
				linlay1.setVisibility(View.VISIBLE);
				tv_seed_date.setVisibility(View.GONE);
				sweep.setVisibility(View.GONE);
			} else {
				// SimpleDateFormat copies characters outside A–Z and a–z literally, so the Chinese
				// label and the year, month and day markers print as text around the numbers.
				SimpleDateFormat sdf = new SimpleDateFormat("终止日期：yyyy年MM月dd日");

				tv_seed_date.setText(sdf.format(stage.getExpire_date()));
			}

			// Online seeds show a link prompt and hide imageView1; offline seeds show their street
			// address, which the details click later hands to RouteActivity.
			if (seed.getOnline().equals("true")) {

				details.setText("商品链接： 点击打开链接");
				imageView1.setVisibility(View.GONE);
				telephone.setText("联系方式： " + seed.getContact());

			} else {
				details.setText("地址： " + seed.getAddress());
				telephone.setText("联系方式： " + seed.getContact());
			}

			// A stage with no seed id has no sweep action to offer, so that row is hidden.
			if (stage.getSeed_id() == null) {
				sweep.setVisibility(View.GONE);
			}
			
			// Type "03" hides both the sweep row and the favorite toggle in linearLayout2.
			if (type != null && type.equals("03")) {
				sweep.setVisibility(View.GONE);
				linearLayout2.setVisibility(View.GONE);
			}

			tv_seed_name.setText(seed.getName());
			tv_seed_desc.setText(seed.getDescription());
			// A bonus-paying seed with price 0 shows its bonus as a percentage, amount_rate
			// followed by "%", and hides the price labels.
			if (seed.getPay_bonus().equals("true") && seed.getPrice() == 0) {
				textView8.setText("红包：");
				textView9.setVisibility(View.GONE);
				tv_seed_amount.setText(stage.getAmount_rate() + "%");
				textView10.setVisibility(View.GONE);
				textView11.setVisibility(View.GONE);
				seed_price.setVisibility(View.GONE);

			} else {
				// Otherwise the amount shown is amount × (1 − percentage / 100), computed through
				// Arith; for example amount 50 with percentage 20 gives 50 × 0.8 = 40.0. The + ""
				// turns the result into text.
				tv_seed_amount.setText(Arith.mul(stage.getAmount(),
						Arith.sub(1, Arith.div(stage.getPercentage(),100))) + "");
				// A price appears only for bonus-paying seeds; for the others the price value and
				// its two labels are hidden.
				if (seed.getPay_bonus().equals("true")) {
					seed_price.setText(seed.getPrice() + "");
				} else {
					textView10.setVisibility(View.GONE);
					textView11.setVisibility(View.GONE);
					seed_price.setVisibility(View.GONE);
				}
			}

			ConnectivityManager connMgr = (ConnectivityManager) 
					
					getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			String state = Environment.getExternalStorageState();

			// The high-resolution image is fetched from the seed_image_v2 path keyed by the seed's
			// image string.
			String img_url = URL_UTIL.imgUrl() + "seed_image_v2/"
					+ seed.getImage_str() + "/high";
			
			AsyncImageLoader asyncImageLoader_high = new AsyncImageLoader(
					getApplicationContext());   

			
			// Downloaded images are cached in a pelronex folder on external storage, created when
			// missing. If getCanonicalPath throws, the cache directory is left unset and the error
			// is only printed.
			File sdCardDir = Environment.getExternalStorageDirectory();		          
			try {
				File dir1 = new File(sdCardDir.getCanonicalPath() + "/pelronex");
				if (!dir1.exists()) {
					dir1.mkdirs();
				}
				
				asyncImageLoader_high.setCachedDir(sdCardDir.getCanonicalPath() + "/pelronex");
			} catch (IOException e1) {
				e1.printStackTrace();
			}                  
			
			asyncImageLoader_high.setCache2File(true);    
					
			// A null bitmap from the loader shows the picture_fail_small placeholder instead of an
			// empty view.
			asyncImageLoader_high.downloadImage(img_url, true, new AsyncImageLoader.ImageCallback() {
						
			                @Override    
							public void onImageLoaded(Bitmap bitmap, String imageUrl) {
								if (bitmap != null) {
									
									tv_seed_img.setImageBitmap(bitmap);
									
								} else {
									tv_seed_img.setImageResource(R.drawable.picture_fail_small);
								}
							}   
						});

			// A long press copies the details text, whether link prompt or address, to the
			// clipboard and confirms with a toast; returning true consumes the event.
			details.setOnLongClickListener(new View.OnLongClickListener() { 
				public boolean onLongClick(View view) {
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(details.getText().toString());

					Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();

					return true;
				}
			});

			// 查找缓存中是否有fav
			SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
			String cached_fav_seeds = sharedPref.getString("favorite_ids", "");

			// 进行解析查找后，决定指示灯是否为点亮的
			String[] cached_fav_seeds_array = cached_fav_seeds.split(",");

			Boolean has_fav = false;
			for (int i = 0; i < cached_fav_seeds_array.length; i++) {
				if (cached_fav_seeds_array[i].equals(seed_id.toString())) {
					has_fav = true;

					break;
				}
			}
			
			
			// Connectivity is sampled once, when the screen resumes, and captured as final, so the
			// toggle listeners below check the network state from that moment, not from the time
			// of the click.
			ConnectivityManager connMgr1 = (ConnectivityManager) 
					
					getSystemService(Context.CONNECTIVITY_SERVICE);

			final NetworkInfo networkInfo1 = connMgr1.getActiveNetworkInfo();


			// The icon and the listener are chosen once per resume: a stored favorite shows the
			// collected icon and removes the favorite on click, otherwise the click adds one.
			if (has_fav) {

				ib_like_seed.setImageResource(R.drawable.collected);
				linearLayout2.setOnClickListener(new View.OnClickListener() {

					
					public void onClick(View view) {

						if (networkInfo1 != null) {
							SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
							
							String user_account = sharedPref.getString("username", "");

							try {
								// Removal runs on a new thread with the stored username; the icon
								// and the container views are handed to the task. Errors thrown
								// while creating or starting it are logged under the
								// "SubmitCodeActivity" tag.
								Runnable task = new RemoveFavoriteTask(SeedActivity.this,
										user_account, seed_id,
										ib_like_seed, linearLayout2);
								Thread t = new Thread(task);
								t.start();
							} catch (Exception e) {
								Log.e("SubmitCodeActivity", e.toString());
							}
						} else {
							Toast.makeText(getApplicationContext(), "网络链接错误", Toast.LENGTH_SHORT).show();
						}

					}

				});
			} else {

				ib_like_seed.setImageResource(R.drawable.notcollected);
				linearLayout2.setOnClickListener(new View.OnClickListener() {

					
					public void onClick(View view) {
						
						if (networkInfo1 != null) {

							SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
							
							String user_account = sharedPref.getString("username", "");

							try {
								// Mirrors the removal branch but starts AddFavoriteTask, which
								// takes one extra trailing argument, 0.
								Runnable task = new AddFavoriteTask(SeedActivity.this,
										user_account, seed_id,
										ib_like_seed, linearLayout2, 0);
								Thread t = new Thread(task);

								t.start();
							} catch (Exception e) {

								Log.e(
										"SubmitCodeActivity",
										e.toString());

							}
						} else {
							Toast.makeText(getApplicationContext(), "网络链接错误", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			
			// The database is closed once seed and stage are read; the listeners below use the
			// loaded seed object, not the database.
			db.close();

			invation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// A seed with supported 0 cannot be shared yet, so a dialog offers to call the
					// merchant instead; any other value opens the three-way sharing popup.
					if (seed.getSupported() == 0) {

						String title = "温馨提示";
						String message = "VIP顾客或购买商品后才可以邀请朋友哦";

						AlertDialog ad = new AlertDialog.Builder(SeedActivity.this, R.style.PDTheme)
								.setTitle(title)
								.setMessage(message)
								.setPositiveButton("咨询商家", new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int whichButton) {
										
										new AlertDialog.Builder(SeedActivity.this, R.style.PDTheme)
												.setMessage("商家电话：" + seed.getContact())
												.setIcon(R.drawable.ic_dialog_alert)
												.setPositiveButton("立即拨打",
														new DialogInterface.OnClickListener() {
															
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																
																// The CALL action dials at once, without a
																// confirmation screen, and needs the CALL_PHONE
																// permission.
																Intent phoneIntent = new Intent(
																		"android.intent.action.CALL",
																		Uri.parse("tel:"
																				+ seed.getContact()));
																startActivity(phoneIntent);
															}
														})
												.setNegativeButton("取消", null).show();
									}

								}).setNegativeButton("我知道了", null).show();
						
						// Set after show(), so the dialog can be closed only through its buttons,
						// not by tapping outside it or by the back key.
						ad.setCancelable(false);
						
						// The platform title divider is looked up by resource name and tinted with
						// the theme colour; the lookup works only after show() has built the
						// dialog's views.
						int titleDividerId = ad.getContext().getResources()
								.getIdentifier("android:id/titleDivider", null, null);
						
						View titleDivider = ad.findViewById(titleDividerId);
						
						titleDivider.setBackgroundColor(getResources().getColor(R.color.theme));

					} else {
						// The popup receives the WeChat, QQ and phone-number invitation callbacks
						// plus mode 1, and is anchored to the bottom centre of the scorll view.
						menuWindow = new SelectPicPopupWindow(SeedActivity.this,
								firstOnClick, secondOnClick, thirdOnClick, 1);

						menuWindow.showAtLocation(
								(View) SeedActivity.this.findViewById(R.id.scorll), Gravity.BOTTOM
										| Gravity.CENTER_HORIZONTAL, 0, 0);

					}

				}

			});

			// Tapping the phone number opens the popup in mode 0 with the contact and
			// callPhoneClick, which places the call.
			telephone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					menuWindow = new SelectPicPopupWindow(SeedActivity.this,
							callPhoneClick, seed.getContact(), 0);

					menuWindow.showAtLocation((View) SeedActivity.this.findViewById(R.id.scorll),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});

			// The call_phone row opens the same call popup as the phone number text.
			call_phone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					menuWindow = new SelectPicPopupWindow(SeedActivity.this,
							callPhoneClick, seed.getContact(), 0);

					menuWindow.showAtLocation((View) SeedActivity.this.findViewById(R.id.scorll),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});

			// Online seeds open a popup whose action launches the sale link; offline seeds open
			// RouteActivity with the address as the destination.
			details.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// online或offline
					if (seed.getOnline().equals("true")) {
						menuWindow = new SelectPicPopupWindow(SeedActivity.this,
								linkUrlClick, seed.getLink_for_sale(), 1);

						menuWindow.showAtLocation((View) SeedActivity.this.findViewById(R.id.scorll),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						// All navigation extras go to RouteActivity, so that screen can return
						// here and this screen can still route back to its own origin.
						Intent i = new Intent(SeedActivity.this, RouteActivity.class);
						i.putExtra("ACTIVITY_FROM", activity_from);
						i.putExtra("SEED_ID", seed_id);
						i.putExtra("end", seed.getAddress());
						i.putExtra("type", type);
						i.putExtra("code", code);
						i.putExtra("flag", flag);
						
						i.putExtra("record_nickname", record_nickname);
						i.putExtra("record_other_user_id", record_other_user_id);
						i.putExtra("record_user_id", record_user_id);
						i.putExtra("record_id", record_id);

						// The tab extra is forwarded only when one was received.
						if (tab != null && !tab.equals("")) {
							i.putExtra("tab", tab);
						}
						
						i.putExtra("favorite_activity_from", favorite_activity_from);

						startActivity(i);
						finish();
					}

				}
			});

			// Same choice as the details click. On the route path the record_* extras are not
			// forwarded.
			link_url.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// online或offline
					if (seed.getOnline().equals("true")) {
						menuWindow = new SelectPicPopupWindow(SeedActivity.this,
								linkUrlClick, seed.getLink_for_sale(), 1);

						menuWindow.showAtLocation((View) SeedActivity.this.findViewById(R.id.scorll),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						
						Intent i = new Intent(SeedActivity.this,RouteActivity.class);
						i.putExtra("ACTIVITY_FROM", activity_from);
						i.putExtra("SEED_ID", seed_id);
						i.putExtra("end", seed.getAddress());
						i.putExtra("type", type);
						i.putExtra("code", code);
						i.putExtra("flag", flag);
						
						if (tab != null && !tab.equals("")) {
							i.putExtra("tab", tab);
						}
						
						i.putExtra("favorite_activity_from", favorite_activity_from);

						startActivity(i);
						finish();
					}
				}
			});

			// The main action button depends on type and seed. With no type, a bonus seed priced 0
			// gets "buy" (mClickListener) and a priced one gets "add to cart" (cartClickListener).
			// Type "00", and any type not named here, does the same for bonus seeds and opens the
			// scanner for the rest. Type "01" or "02" submits a bonus code. Type "04" or "05" gets
			// buy or cart by price alone. Example: type "" with pay_bonus "false" falls to the
			// final else and gets the scanner.
			if ((type == null || type.equals("")) && seed.getPay_bonus().equals("true")) {
				if (seed.getPrice() == 0) {
					textView7.setText("购买");
					introduce.setOnClickListener(mClickListener);
				} else {
					textView7.setText("加入购物车");
					introduce.setOnClickListener(cartClickListener);
				}

			} else if (type != null && !type.equals("") && type.equals("00")) {

				if (seed.getPay_bonus().equals("true")) {
					if (seed.getPrice() == 0) {
						textView7.setText("购买");
						introduce.setOnClickListener(mClickListener);
					} else {
						textView7.setText("加入购物车");
						introduce.setOnClickListener(cartClickListener);
					}
				} else {
					// Opens the scanner for this seed with role "son" and log "1".
					// FLAG_ACTIVITY_CLEAR_TOP clears any screens above an existing scanner
					// instance in the task.
					introduce.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(SeedActivity.this, MipcaActivityCapture.class);
							
					    	intent.putExtra("SEED_ID", seed_id);
					    	intent.putExtra("ROLE_SUBMISSION", "son");	
					    	intent.putExtra("ACTIVITY_FROM", activity_from);
					    	intent.putExtra("log", "1");
					    	
					    	intent.putExtra("record_nickname", record_nickname);
							intent.putExtra("record_other_user_id", record_other_user_id);
							intent.putExtra("record_user_id", record_user_id);
							intent.putExtra("record_id", record_id);
					    	
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							startActivity(intent);
							finish();
						}
					});

				}

			} else if (type != null && !type.equals("") && (type.equals("01") || type.equals("02"))) {
				textView7.setText("红包");
				// Credentials are read once per resume and captured as final for the click
				// handler.
				final String username = sharedPref.getString("username", "");
				final String password = sharedPref.getString("password", "");
				introduce.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Each click starts a new CodeSubmitTask with the seed, role, code, type
						// and origin; the clicked view and pd are passed along to it.
						new CodeSubmitTask(SeedActivity.this, username, password,
								seed_id, role,
								code, type, activity_from, 
								v, pd).execute();

					}
				});
			} else if (type != null && (type.equals("04") || type.equals("05"))) {
				
				if (seed.getPrice() == 0) {
					textView7.setText("购买");
					introduce.setOnClickListener(mClickListener);
				} else {
					textView7.setText("加入购物车");
					introduce.setOnClickListener(cartClickListener);
				}
			} else {
				
				if (seed.getPay_bonus().equals("true")) {
					if (seed.getPrice() == 0) {
						textView7.setText("购买");
						introduce.setOnClickListener(mClickListener);
					} else {
						textView7.setText("加入购物车");
						introduce.setOnClickListener(cartClickListener);
					}
				} else {
					introduce.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(SeedActivity.this, MipcaActivityCapture.class);
							
					    	intent.putExtra("SEED_ID", seed_id);
					    	intent.putExtra("ROLE_SUBMISSION", "son");	
					    	intent.putExtra("ACTIVITY_FROM", activity_from);
					    	intent.putExtra("log", "1");
					    	
					    	intent.putExtra("record_nickname", record_nickname);
							intent.putExtra("record_other_user_id", record_other_user_id);
							intent.putExtra("record_user_id", record_user_id);
							intent.putExtra("record_id", record_id);
							
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							startActivity(intent);
							finish();
						}
					});
				}
			}

		} else {

			// Reached when seed_id is not all digits; the user returns to MainActivity tab "0"
			// with a message that the QR code cannot be used.
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.putExtra("CURRENT_TAB", "0");
			mainIntent.putExtra("msg", "这个二维码用不了，换一个试试？");
			startActivity(mainIntent);
			finish();
		}

	}

	// Buy handler: it checks permission to buy, then that the local person record exists, and only
	// then opens PaySeedActivity with every navigation extra.
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {

			DatabaseImp local_db =new DatabaseImp(SeedActivity.this);

			local_db.open();
			SharedPreferences sharedPref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
			String account = sharedPref.getString("username", "");
			// Looks in the local database for an invitation to this seed under the stored
			// username.
			boolean find = local_db.isInvitation(account,seed.getId());

			// With no invitation and supported 0 the purchase is refused, and the dialog offers to
			// call the merchant, built the same way as the invitation dialog in onResume.
			if (!find && seed.getSupported() == 0) {

				String title = "温馨提示";
				String message = "接受朋友邀请后，才可以购买此商品哦！";

				AlertDialog ad = new AlertDialog.Builder(SeedActivity.this,R.style.PDTheme).setTitle(title).setMessage(message)
						.setPositiveButton("咨询商家",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {


								new AlertDialog.Builder(SeedActivity.this,R.style.PDTheme)
										.setMessage("商家电话："+seed.getContact())
										.setIcon(R.drawable.ic_dialog_alert)
										.setPositiveButton("立即拨打",
												new DialogInterface.OnClickListener() {


													public void onClick(
															DialogInterface dialog,
															int whichButton) {

														Intent phoneIntent = new Intent(
																"android.intent.action.CALL",

																Uri.parse("tel:"
																		+ seed.getContact()));
														startActivity(phoneIntent);
													}
												})
										.setNegativeButton("取消", null).show();


							}

						}
						)
						.setNegativeButton("我知道了", null).show();

				ad.setCancelable(false);

				int titleDividerId = ad.getContext().getResources()
						.getIdentifier("android:id/titleDivider", null, null);
				
				View titleDivider = ad.findViewById(titleDividerId);
				
				titleDivider.setBackgroundColor(getResources().getColor(R.color.theme));

			} else if (local_db.findPersonById(Long.parseLong(sharedPref.getString("person_id", ""))) == null) {
				Toast.makeText(getApplicationContext(), "系统异常，请稍后重试", Toast.LENGTH_SHORT).show();
			} else {

				Intent intent = new Intent();
				intent.setClass(SeedActivity.this, PaySeedActivity.class);
				intent.putExtra("code", code);
				intent.putExtra("tab", tab);
				intent.putExtra(EXTRAS_SEED_ID, seed_id);
				intent.putExtra(EXTRAS_ACTIVITY_FROM, activity_from);
				
				// Only types "01", "02", "04" and "05" are passed to payment; every other type,
				// including "00" and "03", is sent as "".
				if (type != null && (type.equals("01") || type.equals("02") || type.equals("04") || type.equals("05"))) {
					intent.putExtra("type", type);
				} else {
					intent.putExtra("type", "");
				}

				// Here "flag" carries the boolean invitation result from isInvitation, not the
				// string flag field used for tab routing.
				intent.putExtra("flag", find);

				
				intent.putExtra("favorite_activity_from", favorite_activity_from);
				
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id", record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id", record_id);
				
				intent.putExtra("accessary_id", accessary_id);
				intent.putExtra("money_record_activity_from", money_record_activity_from);
				
				intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
				
				// Tells the payment screen that it was opened from this seed screen.
				intent.putExtra("pay_activity_from", "SeedActivity");

				startActivity(intent);
				finish();

			}
			
			// Closed after the activity is started, on each of the three paths.
			local_db.close();

		}
	};
	
	// Add-to-cart handler: when online it shows the progress overlay, then starts AddToCartTask on
	// a new thread with quantity "1", the stored credentials, the cached cart count (default "0")
	// and a new badge attached to the action button.
	private View.OnClickListener cartClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			
			// Connectivity is checked at click time through Networking, unlike the favorite
			// toggle, which uses the state sampled at resume.
			if (new Networking(getApplicationContext()).isNetworkOnline()) {
				SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
				
				String user_account = sharedPref.getString("username", "");
				String user_psd = sharedPref.getString("password", "");
				
				Long user_id = sharedPref.getLong("userid", 0);
				
				progressBar.setVisibility(View.VISIBLE);
				new Thread(new AddToCartTask(SeedActivity.this, user_account, user_psd, seed_id, "1", user_id, progressBar,
						introduce, sharedPref.getString("cart_num", "0"), new BadgeView(getApplicationContext(), introduce))).start();
			} else {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}

			
		}
	};
	
	// Opens the seed's sale link with ACTION_VIEW, so any app that handles the URI can show it.
	private View.OnClickListener linkUrlClick = new View.OnClickListener() {
		public void onClick(View v) {
			
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(seed.getLink_for_sale())); 
			
			startActivity(it); 
		}
	};
	
	// Dials the seed's contact number directly through the CALL action.
	private View.OnClickListener callPhoneClick = new View.OnClickListener() {
		public void onClick(View v) {
			
			Intent phoneIntent = new Intent("android.intent.action.CALL",

					Uri.parse("tel:"+ seed.getContact()));
			startActivity(phoneIntent);
			
		}
	};

	// WeChat share: it builds a webpage message inviting friends to buy this seed and sends it
	// through api.
	public View.OnClickListener firstOnClick = new View.OnClickListener() {

		
		public void onClick(View v) {
			menuWindow.dismiss();

			
			SharedPreferences sharedPref1 = getSharedPreferences("mypref",Context.MODE_PRIVATE);
			Long user_id = sharedPref1.getLong("userid", 0);
			String nickname = sharedPref1.getString("nickname", "");
			String user_account = sharedPref1.getString("username", "");
			
			DatabaseImp db = new DatabaseImp(SeedActivity.this);
			db.open();

			// The stage is read again here to get the current bonus; amount stays 0.00 when no
			// stage is found.
			Bonus_Stage hongbao = db.get_stage_with_seedid(seed.getId());
			
			db.close();
			
			Double amount = 0.00;
			
			if (hongbao != null) {
				amount = hongbao.getAmount();
			}
			
            menuWindow.dismiss();

    	    WXWebpageObject webpage = new WXWebpageObject();
    	    
    	    // The invitation link ends with the sharer's user id and the seed id; for example user
    	    // 7 and seed 42 give ".../wechat_invent/7/42".
    	    webpage.webpageUrl = URL_UTIL.wechatUrl() + "wechat_invent/" + user_id + "/" +seed.getId();  
    	    
    	    WXMediaMessage msg = new WXMediaMessage(webpage);
    	    
    	    // The title names the sharer by nickname, or by username when no nickname is stored. A
    	    // bonus seed priced 0 shows its bonus as a percentage rate; any other seed shows the
    	    // stage amount in yuan.
    	    if (!nickname.equals("")) {
    	    	if (seed.getPay_bonus().equals("true") && seed.getPrice() == 0) {
					msg.title = nickname+ "邀请您购买" + seed.getName() + "，红包为" +hongbao.getAmount_rate()+ "%";
				} else {
					msg.title = nickname+ "邀请您购买" + seed.getName() + "，红包为" + amount + "元";
				}
			} else {
				if (seed.getPay_bonus().equals("true") && seed.getPrice() == 0) {
					msg.title = user_account + "邀请您购买" + seed.getName() + "，红包为" +hongbao.getAmount_rate()+ "%";
				} else {
					msg.title = user_account + "邀请您购买" + seed.getName() + "，红包为" + amount + "元";
				}
			}	
    	    
    	    msg.description = seed.getSlogan(); 
    	    
    	    // The thumbnail is the bundled logo91 drawable, converted to bytes because
    	    // WXMediaMessage takes thumbData as a byte array.
    	    Bitmap thumb = BitmapFactory.decodeResource(SeedActivity.this.getResources(),R.drawable.logo91);
    	    msg.thumbData = Util.bmpToByteArray(thumb, true);  
    	    
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction tag is "webpage" plus the current time, so each request gets its own
			// tag.
			req.transaction = buildTransaction("webpage");			req.message = msg;		
			// Scene 0 is the WeChat SDK value for sending to a chat session rather than to
			// moments.
			req.scene = 0;		
			// sendReq hands the request to the WeChat app.
			api.sendReq(req);
			
		}

	};

	// QQ share: it builds a Bundle with title, link, summary and image, then hands it to
	// doShareToQQ.
	public View.OnClickListener secondOnClick = new View.OnClickListener() {

		
		public void onClick(View v) {
			menuWindow.dismiss();
			
			SharedPreferences sharedPref1 = getSharedPreferences("mypref",Context.MODE_PRIVATE);
			Long user_id = sharedPref1.getLong("userid", 0);
			String nickname = sharedPref1.getString("nickname", "");
			String user_account = sharedPref1.getString("username", "");
			
			DatabaseImp db = new DatabaseImp(SeedActivity.this);
			db.open();

			Bonus_Stage hongbao = db.get_stage_with_seedid(seed.getId());
			
			db.close();
			
			// Same bonus lookup and 0.00 default as the WeChat share.
			Double amount = 0.00;
			
			if (hongbao != null) {
				amount = hongbao.getAmount();
			}
						
        	menuWindow.dismiss();

			Bundle params = new Bundle();

			// 5 是纯图片分享
			if (shareType != 5) {
				String title = "";
				if (!nickname.equals("")) {
					if (seed.getPay_bonus().equals("true") && seed.getPrice() == 0) {
						title = nickname + "邀请您购买" + seed.getName() + "，红包为" +hongbao.getAmount_rate()+ "%";
					} else {
						title = nickname + "邀请您购买" + seed.getName() + "，红包为" + amount + "元";
					}
				} else {
					if (seed.getPay_bonus().equals("true") && seed.getPrice() == 0) {
						title = user_account + "邀请您购买" + seed.getName() + "，红包为" +hongbao.getAmount_rate()+ "%";
					} else {
						title = user_account + "邀请您购买" + seed.getName() + "，红包为" + amount + "元";
					}
				}

				params.putString("title", title);
				// Same invitation link as the WeChat share, ending with user id and seed id.
				params.putString("targetUrl", URL_UTIL.wechatUrl() + "wechat_invent/" + user_id + "/" +seed.getId());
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
				params.putString("imageUrl", URL_UTIL.imgUrl() + "seed_image/" + seed.getId() + ".jpg");
			}

			params.putString(shareType == 5 ? "imageLocalUrl" : "imageUrl",
					URL_UTIL.imgUrl() + "seed_image/" + seed.getId() + ".jpg");

			// appName, req_type and cflag complete the Bundle passed to Tencent.shareToQQ, with
			// req_type taken from shareType.
			params.putString("appName", "优享联客");
			params.putInt("req_type", shareType);
			params.putInt("cflag", 2);

			// The toasts fire only when the matching bit of mExtarFlag is set; bit 1 is tested
			// before bit 2, so with both set only the first message shows.
			if ((mExtarFlag & 1) != 0) {
				SeedActivity.this.showToast("在好友选择列表会自动打开分享到qzone的弹窗~~~");
			} else if ((mExtarFlag & 2) != 0) {
				SeedActivity.this.showToast("在好友选择列表隐藏了qzone分享选项~~~");
			}
			
			doShareToQQ(params);

		}

	};


	// Phone-number invitation: it opens InvationPhoneNum with every navigation extra and an origin
	// marker of "SeedActivity", so that screen can return here, and closes this one.
	public View.OnClickListener thirdOnClick = new View.OnClickListener() {

		
		public void onClick(View v) {
			menuWindow.dismiss();
			Intent intent = new Intent(SeedActivity.this,InvationPhoneNum.class);

			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("type", type);
			intent.putExtra("flag", flag);
			intent.putExtra("ACTIVITY_FROM", activity_from);
			intent.putExtra("pay_activity_from", "seed");
			intent.putExtra("code", code);
			
			intent.putExtra("favorite_activity_from", favorite_activity_from);
			
			intent.putExtra("INVATION_ACTIVITY_FROM", "SeedActivity");
			
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
			
			startActivity(intent);
			finish();

		}

	};

	// Returns the type followed by the current time in milliseconds, for example "webpage" plus
	// the millisecond count; a null type yields the milliseconds alone.
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type+ System.currentTimeMillis() ;}
	
	// A new toast is made when none exists yet or the activity is finishing; otherwise the
	// existing toast's text is replaced and it is shown again.
	private void showToast(String text) {
		if (mToast == null || super.isFinishing()) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			mToast.show();
		} else {
			mToast.setText(text);
			mToast.show();
		}
	}
	
	// ---------- 分享到QQ ----------
	private void doShareToQQ(final Bundle params) {
		
		// The share call is posted to the main thread's handler because shareToQQ opens QQ's UI;
		// nothing is sent while mTencent is null.
		ThreadManager.getMainHandler().post(new Runnable() {

			
			public void run() {
				if (mTencent != null) {
					mTencent.shareToQQ(SeedActivity.this, params , qqShareListener);
				}
			}
		});
	}
	
	// Receives the QQ share result and reports it with QQUtil toasts.
	IUiListener qqShareListener = new IUiListener() {

		
		public void onCancel() {
			// The cancel toast is suppressed for image-only shares (type 5).
			if (shareType != 5) {
				QQUtil.toastMessage(SeedActivity.this, "onCancel: ");
			}

		}

		
		public void onComplete(Object response) {
			// The completion toast shows QQ's response object as text.
			QQUtil.toastMessage(SeedActivity.this, "onComplete: " + response.toString());
		}

		
		public void onError(UiError e) {
			// The error toast shows QQ's error message, with "e" passed as the extra argument to
			// toastMessage.
			QQUtil.toastMessage(SeedActivity.this, "onError: " + e.errorMessage, "e");
		}

	};

}
