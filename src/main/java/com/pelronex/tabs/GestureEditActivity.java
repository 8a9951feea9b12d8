/*
 * Lets the user set, verify and remove, or change a nine-point gesture code kept in the "mypref"
 * preferences under "gesture_code". onCreate reads the "activity_from" and "flag" extras, shows
 * the stored profile photo, then calls one of three setup methods. Each setup method builds a
 * GestureContentView whose callback receives every drawn code and drives all the screen changes.
 * Setting needs two matching draws, closing compares one draw against the stored code, and
 * changing first verifies the old code and then runs the two-draw flow. The "forgot" link in close
 * and change modes logs the user out and returns to LoginActivity.
 */
package com.pelronex.tabs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.LoginActivity;
import com.pelronex.main.MainActivity;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.CircleImageView;
import com.pelronex.util.GestureContentView;
import com.pelronex.util.GestureDrawline.GestureCallBack;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * 手势编码设置
 */
public class GestureEditActivity extends BaseActivity implements
		OnClickListener {
	public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
	public static final String PARAM_IS_FIRST_ADVICE = "PARAM_IS_FIRST_ADVICE";
	private TextView mTextTitle;
	private TextView mTextCancel;
	private TextView mTextReset;
	private ImageButton activity_device_manage_button_menu;
	private CircleImageView circleImageView;
	private TextView text_title;
	/** 手机号码 **/
	private String mParamPhoneNumber;
	/** 从哪个Activity跳转过来 **/
	private int mParamIntentCode;

	/** 提示条 **/
	private TextView mTextTip;
	/** 九宫格手势 **/
	private GestureContentView mGestureContentView;

	/** 手势密码 **/
	private String mParamSetUpcode = null;
	/** 是否是第一次输入 **/
	private boolean mIsFirstInput = true;
	/** 首次输入的手势 **/
	private String mFirstPassword = null;
	/** 再次输入的手势 **/
	private String mConfirmPassword = null;
	private FrameLayout mGestureContainer;
 /**
  * activity_from holds the calling screen's name and flag picks the mode when that caller is
  * GestureSetActivity: "0" set, "1" close, "2" change. Both are read once in onCreate and must be
  * present, since equals and endsWith are called on them directly.
  */
 private String activity_from,flag;
 /**
  * Used only in change mode: false while the old code is being checked, true once it matched,
  * after which draws are handled as a new two-step setup.
  */
 private boolean isNone=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
		ActionBar ab = getActionBar();
		// The screen supplies its own title bar from the layout, so the platform action bar is
		// hidden.
		ab.hide();
		mTextTitle = (TextView) findViewById(R.id.text_title);
		mTextReset = (TextView) findViewById(R.id.text_reset);
		mTextReset.setClickable(false);
		

		circleImageView = (CircleImageView) findViewById((R.id.head_photo));

		mTextTip = (TextView) findViewById(R.id.text_tip);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		activity_device_manage_button_menu = (ImageButton) findViewById(R.id.activity_device_manage_button_menu);
		text_title = (TextView) findViewById(R.id.text_title);
		Intent intent = getIntent();
		activity_from = intent.getStringExtra("activity_from");
		flag = intent.getStringExtra("flag");	

		
		SharedPreferences sf = getSharedPreferences("mypref",
				Context.MODE_PRIVATE);		
		// The photo is stored as a Base64 string; the default "" means no photo has been saved.
		String photo = sf.getString("profile_img", "");
		// An empty value or the literal text "null" both fall back to the bundled default avatar;
		// anything else is decoded.
		if (photo == null
				|| (photo != null)
				&& (photo.equals("") || photo.equals("null")
						)) {
			circleImageView.setImageResource(R.drawable.img);
		} else {
			InputStream fis = null;
			byte[] bin;
			try {
				bin = Base64.decode(photo, Base64.DEFAULT);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 8 scales each side down by 8, so an 800x800 photo decodes as
				// 100x100, 1/64 of the pixels, which is enough for the small round avatar.
				options.inSampleSize = 8;
				fis = new ByteArrayInputStream(bin);
				SoftReference<Bitmap> bitmapSR = new SoftReference<Bitmap>(
						BitmapFactory.decodeStream(fis, null,
								options));
				Bitmap bitmap1 = bitmapSR.get();
				circleImageView.setImageBitmap(bitmap1);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		

		// endsWith lets a fully qualified class name match as well as the short name; a flag other
		// than "0", "1" or "2" builds no gesture view at all.
		if (activity_from.endsWith("GestureSetActivity")) {
			if (flag.equals("0")) {
				// 设置手势
				setUpViewsSet();
			} else if (flag.equals("1")) {
				// 关闭手势
				setUpViewsClose();
			} else if (flag.equals("2")) {
				// 修改手势
				setUpViewsChange();
			}

		} else if (activity_from.endsWith("MainActivity")) {
			// Coming from MainActivity the screen is an unlock check: the menu button is hidden
			// and the close flow is reused, whose success branch goes on to MainActivity.
			activity_device_manage_button_menu.setVisibility(View.GONE);
			text_title.setText("手势验证");
			setUpViewsClose();
		}

	}

	// 返回键
	public void onBackPressed(View v) {
		// Handler for the on-screen back control; unlike the hardware back key, it always returns
		// to GestureSetActivity, even when opened from MainActivity.
		Intent intent = new Intent(this, GestureSetActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		// When the screen was opened from MainActivity as an unlock check, the back key does
		// nothing, so the user cannot leave without a correct gesture.
		if (!activity_from.equals("MainActivity")) {
			Intent intent = new Intent(this, GestureSetActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	@SuppressLint("NewApi")
	private void setUpViewsSet() {
		// Set mode: the first valid draw is kept in mFirstPassword, and the next valid draw must
		// equal it before it is saved.
		mGestureContentView = new GestureContentView(this, false, "",
				new GestureCallBack() {

					@Override
					public void onGestureCodeInput(String inputCode) {

						// Draws shorter than 4 characters are rejected before mIsFirstInput is
						// touched, so a short first draw still counts as not yet drawn.
						if (!isInputPassValidate(inputCode)) {
							mTextTip.setText(Html
									.fromHtml("<font color='#db001f'>最少链接4个点, 请重新输入</font>"));
							mGestureContentView.clearDrawlineState(0L);
							return;
						}
						// After the first draw the reset text becomes a live button; its onClick
						// sets mIsFirstInput back to true so the next draw replaces
						// mFirstPassword.
						if (mIsFirstInput) {
							// 输入的手势密码
							mFirstPassword = inputCode;

							updateCodeList(inputCode);
							mGestureContentView.clearDrawlineState(0L);
							mTextReset.setClickable(true);
							mTextReset.setOnClickListener(GestureEditActivity.this);
							mTextReset.setText(getString(R.string.reset_gesture_code));
						} else {

							// Only an exact match is committed to "gesture_code", and the user is
							// then returned to GestureSetActivity.
							if (inputCode.equals(mFirstPassword)) {
								Toast.makeText(GestureEditActivity.this, "设置成功",
										Toast.LENGTH_SHORT).show();
								SharedPreferences sharedPref = getSharedPreferences(
										"mypref",
										GestureEditActivity.this.MODE_PRIVATE);
								Editor editor = sharedPref.edit();
								editor.putString("gesture_code", inputCode);
								editor.commit();
								mGestureContentView.clearDrawlineState(0L);

								Intent intent = new Intent(
										GestureEditActivity.this,
										GestureSetActivity.class);
								startActivity(intent);
								GestureEditActivity.this.finish();

							} else {
								// On a mismatch mFirstPassword is kept and mIsFirstInput stays
								// false, so the next draw is again compared with the same first
								// code; the wrong line stays visible for 1300 ms.
								mTextTip.setText(Html
										.fromHtml("<font color='#db001f'>与上一次绘制不一致，请重新绘制</font>"));
								// 左右移动动画
								Animation shakeAnimation = AnimationUtils
										.loadAnimation(GestureEditActivity.this,
												R.anim.shake);
								mTextTip.startAnimation(shakeAnimation);
								// 保持绘制的线，1.3秒后清除
								mGestureContentView.clearDrawlineState(1300L);
							}
						}
						// Reached after both the first draw and a failed confirmation, moving
						// every later draw into the confirmation branch.
						mIsFirstInput = false;

					}

					@Override
					public void checkedSuccess() {
					}

					@Override
					public void checkedFail() {
					}
				});
		// 设置手势解锁视图
		mGestureContentView.setParentView(mGestureContainer);
		updateCodeList("");
	}

	@Override
	public void delete(File file) {
		// Deletes depth-first: a plain file is removed at once, a directory has each child removed
		// before itself, and a path that is neither does nothing.
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			// listFiles returns null when the directory cannot be listed; in that case, as for an
			// empty one, only the directory itself is removed.
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	@SuppressLint("NewApi")
	private void setUpViewsClose() {
		// 初始化一个空的GestureContentView
		SharedPreferences sharedPref = getSharedPreferences("mypref",
				MODE_PRIVATE);
		// The stored code is read once when the view is built; every later draw is compared with
		// this captured value.
		final String gesture_code = sharedPref.getString("gesture_code", "");

		mTextTip.setText(Html.fromHtml("<font color='#aaaaaa'>请输入原手势密码</font>"));
		mTextReset
				.setText(Html.fromHtml("<font color='#aaaaaa'>忘记密码</font>"));
		// The "forgot" link cannot reveal the code, so it offers a logout that wipes local data
		// and sends the user back to log in.
		mTextReset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String title = "登出";
				String message = "确定要登出当前用户吗?";
				AlertDialog ad = new AlertDialog.Builder(GestureEditActivity.this,R.style.PDTheme)
						.setTitle(title)
						.setMessage(message)
						.setIcon(R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.positive,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										SharedPreferences sharedPref = getSharedPreferences(
												"mypref", MODE_PRIVATE);
										// Everything in "mypref" is cleared except "account",
										// which is written back so the login screen still has the
										// last user name.
										String username = sharedPref.getString(
												"account", "");
										Editor editor = sharedPref.edit();
										editor.clear();
										editor.putString("account", username);
										editor.commit();

										// The local database records, the app's external
										// "pelronex" directory and the push account binding are
										// cleared too, so nothing from this user remains.
										DatabaseImp db = new DatabaseImp(
												GestureEditActivity.this);
										db.open();
										db.clear_record();
										db.close();

										// 删除缓存目录
										File files;
										try {
											files = new File(Environment
													.getExternalStorageDirectory()
													.getCanonicalPath()
													+ "/pelronex");
											delete(files);
										} catch (IOException e) {
											e.printStackTrace();
										}

										// 解除小米推送
										MiPushClient.unsetUserAccount(
												getApplicationContext(),
												username, "");
										// The package is restarted and LoginActivity opened with
										// FLAG_ACTIVITY_CLEAR_TOP, which removes any activities
										// above it in the task.
										ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
										activityManager
												.restartPackage(getPackageName());
										Intent intent = new Intent(
												GestureEditActivity.this,
												LoginActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										GestureEditActivity.this.finish();
									}

								}).setNegativeButton(R.string.negative, null)
						.show();
				// The dialog's views exist only after show(), so the title divider is looked up
				// and tinted with the theme colour afterwards; setCancelable(false) means only a
				// button can close it.
				ad.setCancelable(false);
				int titleDividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);//獲取titleDivider的ID
				View titleDivider = ad.findViewById(titleDividerId);//設置titleDivider的背景顏色
				titleDivider.setBackgroundColor(getResources().getColor(R.color.theme));
			}
		});

		mGestureContentView = new GestureContentView(this, false, "",
				new GestureCallBack() {

					@Override
					public void onGestureCodeInput(String inputCode) {
						// A wrong draw only clears the lines and shows an error; there is no limit
						// on tries.
						if (!gesture_code.equals(inputCode)) {
							mTextTip.setText(Html
									.fromHtml("<font color='#db001f'>密码错误，请重新输入</font>"));
							mGestureContentView.clearDrawlineState(0L);

						} else {
							// Both branches test activity_from with exact equality: from
							// MainActivity a match unlocks the app on tab "0"; from
							// GestureSetActivity a match empties "gesture_code", which turns the
							// gesture lock off.
							if (activity_from.equals("MainActivity")) {
								Intent intent = new Intent(
										GestureEditActivity.this,
										MainActivity.class);
								intent.putExtra("CURRENT_TAB", "0");
								startActivity(intent);
								GestureEditActivity.this.finish();
							}

							if (activity_from.equals("GestureSetActivity")) {
								Editor editor = sharedPref.edit();
								editor.putString("gesture_code", "");
								editor.commit();
								Intent intent = new Intent(
										GestureEditActivity.this,
										GestureSetActivity.class);
								startActivity(intent);
								GestureEditActivity.this.finish();
							}

						}

					}

					@Override
					public void checkedSuccess() {

					}

					@Override
					public void checkedFail() {

					}
				});
		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
		updateCodeList("");
	}

	@SuppressLint("NewApi")
	private void setUpViewsChange() {
		// 初始化一个空的GestureContentView
		SharedPreferences sharedPref = getSharedPreferences("mypref",
				MODE_PRIVATE);
		final String gesture_code = sharedPref.getString("gesture_code", "");

		mTextTip.setText(Html.fromHtml("<font color='#aaaaaa'>请输入原手势密码</font>"));
		mTextReset
				.setText(Html.fromHtml("<font color='#aaaaaa'>忘记密码</font>"));
		mTextReset.setClickable(true);
		mTextReset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String title = "登出";
				String message = "确定要登出当前用户吗?";
				AlertDialog ad = new AlertDialog.Builder(GestureEditActivity.this,R.style.PDTheme)
						.setTitle(title)
						.setMessage(message)
						.setIcon(R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.positive,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// Unlike close mode, the push account is unbound using the
										// "username" entry and the whole preference file is
										// cleared with nothing kept.
										SharedPreferences sharedPref = getSharedPreferences(
												"mypref", MODE_PRIVATE);
										Editor editor = sharedPref.edit();
										String username = sharedPref.getString(
												"username", "");
										MiPushClient.unsetUserAccount(
												getApplicationContext(),
												username, "");
										editor.clear();
										editor.commit();

										DatabaseImp db = new DatabaseImp(
												GestureEditActivity.this);
										db.open();
										db.clear_record();
										db.close();

										// 删除缓存目录
										File files;
										try {
											files = new File(Environment
													.getExternalStorageDirectory()
													.getCanonicalPath()
													+ "/pelronex");
											delete(files);
										} catch (IOException e) {
											e.printStackTrace();
										}

										ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
										activityManager
												.restartPackage(getPackageName());
										Intent intent = new Intent(
												GestureEditActivity.this,
												LoginActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										GestureEditActivity.this.finish();
									}

								}).setNegativeButton(R.string.negative, null)
						.show();
				ad.setCancelable(false);
				int titleDividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);//獲取titleDivider的ID
				View titleDivider = ad.findViewById(titleDividerId);//設置titleDivider的背景顏色
				titleDivider.setBackgroundColor(getResources().getColor(R.color.theme));
			}
		});

		// 初始化一个显示各个点的viewGroup
		mGestureContentView = new GestureContentView(this, false, "",
				new GestureCallBack() {

					@SuppressLint("NewApi")
					@Override
					public void onGestureCodeInput(String inputCode) {
						// Once isNone is true, this branch repeats the two-draw set flow, saves
						// the new code on a match and goes back to GestureSetActivity.
						if (isNone) {
							if (!isInputPassValidate(inputCode)) {
								mTextTip.setText(Html
										.fromHtml("<font color='#db001f'>最少链接4个点, 请重新输入</font>"));
								mGestureContentView.clearDrawlineState(0L);
								return;
							}
							if (mIsFirstInput) {
								// 输入的手势密码
								mFirstPassword = inputCode;

								updateCodeList(inputCode);
								mGestureContentView.clearDrawlineState(0L);
								mTextReset.setClickable(true);
								mTextReset.setOnClickListener(GestureEditActivity.this);
								mTextReset
										.setText(getString(R.string.reset_gesture_code));
							} else {

									if (inputCode
											.equals(mFirstPassword)) {
										// 设置手势成功
										Toast.makeText(GestureEditActivity.this,
												"修改成功", Toast.LENGTH_SHORT)
												.show();

										SharedPreferences sharedPref = getSharedPreferences(
												"mypref",
												GestureEditActivity.this.MODE_PRIVATE);
										Editor editor = sharedPref.edit();
										editor.putString("gesture_code",
												inputCode);
										editor.commit();
										mGestureContentView
												.clearDrawlineState(0L);

										// 返回手势设置界面
										Intent intent = new Intent(
												GestureEditActivity.this,
												GestureSetActivity.class);
										startActivity(intent);
										GestureEditActivity.this.finish();

									} else {
										mTextTip.setText(Html
												.fromHtml("<font color='#db001f'>与上一次绘制不一致，请重新绘制</font>"));
										// 左右移动动画
										Animation shakeAnimation = AnimationUtils
												.loadAnimation(
														GestureEditActivity.this,
														R.anim.shake);
										mTextTip.startAnimation(shakeAnimation);
										// 保持绘制的线，1.3秒后清除
										mGestureContentView
												.clearDrawlineState(1300L);
									}
							}
							mIsFirstInput = false;
							return;
						}
						// While isNone is false the draw must equal the stored code; on a match
						// the prompts switch to drawing a new pattern and the reset text stops
						// responding.
						if (!gesture_code.equals(inputCode)) {
							mTextTip.setText(Html
									.fromHtml("<font color='#db001f'>密码错误，请重新输入</font>"));
							mGestureContentView.clearDrawlineState(0L);

						} else {
							mGestureContentView.clearDrawlineState(0L);
							mTextReset.setClickable(false);
							mTextTip.setText(Html
									.fromHtml("<font color='#aaaaaa'>绘制解锁图案</font>"));
							mTextReset
									.setText(Html
											.fromHtml("<font color='#aaaaaa'>设置手势密码，防止他人未经授权查看</font>"));
						// From here on mIsFirstInput is still true, so the next valid draw becomes
						// the first draw of the new code.
						isNone = true;
						}

					}

					@Override
					public void checkedSuccess() {

					}

					@Override
					public void checkedFail() {

					}
				});

		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
		updateCodeList("");
	}

	@SuppressLint("NewApi")
	private void setUpListeners() {
		mTextCancel.setOnClickListener(this);
		mTextReset.setOnClickListener(this);
	}

	private void updateCodeList(String inputCode) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_reset:
			// Only the reset text is handled: setting mIsFirstInput back to true makes the next
			// draw start the two-step entry again.
			mIsFirstInput = true;
			updateCodeList("");
			mTextTip.setText(getString(R.string.set_gesture_pattern));
			break;
		}
	}

	private boolean isInputPassValidate(String inputPassword) {
		// The check counts characters in the drawn code: "123" fails and "1234" passes; null or
		// empty input fails too.
		if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
			return false;
		}
		return true;
	}
}
