/*
 * Settings screen: shows the stored profile photo and app version, and opens the editing screens
 * for nickname, password, photo, gesture lock and passcode, each of which replaces this activity.
 * Tapping the update row starts an AndroidVersionTask with the installed version code. Tapping the
 * service row shows a popup whose button places a phone call. The logout row, wired in onResume,
 * asks for confirmation and then wipes the "mypref" preferences (except the account), the local
 * database records and the downloaded files folder, unsets the push account and opens
 * LoginActivity. Back navigation returns to MainActivity with a tab extra.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.LoginActivity;
import com.pelronex.main.MainActivity;
import com.pelronex.tasks.AndroidVersionTask;
import com.pelronex.util.BaseActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class SetActivity extends BaseActivity {
	private TextView logout;
	private LinearLayout checkUpdate;
	private LinearLayout nickname;
	private LinearLayout account_pass;
	private LinearLayout head;
	private LinearLayout conn_service;
	private LinearLayout gestures;
	private LinearLayout passcode;
	private static ProgressDialog pd;
	private TextView textView1;
	private ImageView head_photo;
	/**
	 * Popup for the contact-service row; a new instance is built on every tap and holds
	 * callPhoneClick as its button listener.
	 */
	SelectPicPopupWindow menuWindow;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.set);
        
        ActionBar actionBar = getActionBar();
		actionBar.hide();
		logout = (TextView)this.findViewById(R.id.logout);
		checkUpdate = (LinearLayout)this.findViewById(R.id.check_update);
		nickname = (LinearLayout)this.findViewById(R.id.nickname);
		account_pass = (LinearLayout)this.findViewById(R.id.account_pass);
		head = (LinearLayout)this.findViewById(R.id.head);
		head_photo=(ImageView)this.findViewById(R.id.head_photo);
		conn_service=(LinearLayout)this.findViewById(R.id.conn_service);
		gestures = (LinearLayout)this.findViewById(R.id.gestures);
		textView1 = (TextView)this.findViewById(R.id.textView1);
		passcode = (LinearLayout)this.findViewById(R.id.passcode);
		
		SharedPreferences pref;
		pref = getSharedPreferences("mypref",
				android.content.Context.MODE_PRIVATE);
		// The photo is stored in preferences as a Base64 string; an empty value or the literal
		// text "null" both mean no photo, so the bundled default image is shown instead.
		String profile_img = pref.getString("profile_img", "");
		if(profile_img==null||profile_img.equals("")||profile_img.equals("null")){
			head_photo.setImageResource(R.drawable.img);
		}
		else{
			InputStream in = null;
			
			try {
				/**
				 * 按1/8采样生成小图片
				 */
				byte[] data = Base64.decode(profile_img, Base64.DEFAULT);    
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Each decoded dimension is divided by 8, so an 800x800 stored image becomes a
				// 100x100 bitmap with 1/64 of the pixels.
				options.inSampleSize=8;
				in = new ByteArrayInputStream(data);
				SoftReference<Bitmap> sfbit = new SoftReference<Bitmap>(BitmapFactory.decodeStream(in,null,options));
				Bitmap bit = sfbit.get();
				head_photo.setImageBitmap(bit);
			} catch (Exception e) {
				// Bad Base64 or undecodable data only prints the stack trace; the view keeps
				// whatever image the layout gave it.
				e.printStackTrace();
			}finally{
				if(in!=null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		PackageInfo pInfo=null;
		try {
			pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
		// Shown next to the update label so the user sees the installed version name.
		String version = pInfo.versionName;//应用的本地版本号
		textView1.setText("应用更新  "+version);
		
		checkUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PackageManager pm = SetActivity.this.getPackageManager();
				PackageInfo pInfo = null;
				// Stays 0 if the package lookup fails, and that 0 is what the update task
				// receives.
				int versionCode = 0;
				try {
					pInfo = pm.getPackageInfo(SetActivity.this.getPackageName(),0);
					versionCode = pInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				try {
					// The version code and the shared static progress dialog are handed to the
					// task; any exception from building or starting it is only logged, so the tap
					// does nothing visible.
					AndroidVersionTask androidVersionTask = new AndroidVersionTask(SetActivity.this,versionCode,pd);
					androidVersionTask.execute();
				} catch (Exception e) {
					Log.e("SetActivity", e.toString());
				}
				
			}
		});
		
		nickname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this, ResetNicknameActivity.class);
				startActivity(intent);
				// Finishing removes the settings screen from the back stack, so it is not shown
				// again when the started screen is closed with back.
				finish();
			}
		});
		
		account_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this, ResetPassActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this, HeadPhotoActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		conn_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				menuWindow = new SelectPicPopupWindow(SetActivity.this,callPhoneClick,"01012345678",3);
				// The popup is anchored at the bottom, horizontally centred, with no offset.
				menuWindow.showAtLocation((View) findViewById(R.id.conn_service),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		gestures.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this, GestureSetActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		passcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this, UpdatePasscodeActivity.class);
				startActivity(intent);
				finish();
			}
		});
    }
	
	public static ProgressDialog getpDialog(){
		return pd;
	}
	
	@Override
	public void onBackPressed() {
		// Instead of simply popping the stack, MainActivity is started with CURRENT_TAB set to the
		// string "4" and this screen is finished.
		Intent intent = new Intent(SetActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "4");
		startActivity(intent);
		finish();
	}
	
	/**
	 * Method for Action bar menu back item listener.
	 *
	 * @param view
	 */
	public void onBackPressed(View view) {
		// Same navigation as the hardware back key, for a view that calls this method.
		Intent intent = new Intent(SetActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "4");
		startActivity(intent);
		finish();
	}
	
	/**
     * 拨打电话button监听,调用系统拨号程序
     */
    private View.OnClickListener callPhoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	Toast.makeText(getApplicationContext(), "01012345678", Toast.LENGTH_SHORT).show();
        	// ACTION_CALL places the call directly rather than opening the dialer for
        	// confirmation, which needs the CALL_PHONE permission to be granted.
        	Intent phone_intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" +"01012345678"));
        	startActivity(phone_intent);
        }
    };
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Setting the listener again on each resume replaces the previous one, so only one
		// listener is ever attached.
		logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String title = "登出";
				String message = "确定要登出当前用户吗?";
				AlertDialog ad = new AlertDialog.Builder(
						SetActivity.this,R.style.PDTheme).setTitle(title).setMessage(message)
						.setIcon(R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.positive,
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						SharedPreferences pref; 
						pref=getSharedPreferences("mypref", 
								android.content.Context.MODE_PRIVATE); 
						// The account is read before clearing so it can be written back; after
						// commit the file holds only "account", and every other key, including
						// profile_img, is gone.
						String account = pref.getString("account", "");
						SharedPreferences.Editor editor = pref.edit();
						editor.clear(); 
						editor.putString("account", account);
						editor.commit(); 
						
						//删除本地用户相关信息
						DatabaseImp databaseImp = new DatabaseImp(SetActivity.this);
						// The database must be opened before clear_record and closed after it
						// within this handler.
						databaseImp.open();
						databaseImp.clear_record();
						databaseImp.close();
						
						//删除接收的文件
						File file;
						try {
							// Downloaded files live in a "pelronex" folder at the root of external
							// storage; if the canonical path cannot be resolved, the IOException
							// is printed and no files are deleted.
							file = new File(Environment.getExternalStorageDirectory().getCanonicalPath()+"/pelronex");
							delete(file);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						//update android push service account
						MiPushClient.unsetUserAccount(getApplicationContext(), account, "");
						
						//清理正在运行的进程
						ActivityManager mActivityManager = (ActivityManager)getSystemService(android.content.Context.ACTIVITY_SERVICE);
						// Runs after the preferences, database and files are cleared and the push
						// account is unset, so those steps complete before the package restart
						// request.
						mActivityManager.restartPackage(getPackageName());
						
						Intent intent = new Intent(
								SetActivity.this,
								LoginActivity.class);
						// CLEAR_TOP removes any activities above an existing LoginActivity
						// instance on the stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}).setNegativeButton(R.string.negative, null).show();
				// Applied after show(), so the back key cannot dismiss the dialog; only the
				// positive or negative button closes it, and the negative button's null listener
				// just dismisses it.
				ad.setCancelable(false);
				// 标题下的分割线
				int dividerID =ad.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
				View divider = ad.findViewById(dividerID);
				if (divider != null) {
					divider.setBackgroundColor(getResources().getColor(
							R.color.theme));
				}
			}
		});
		
	}
	
	/**
	 * Deletes a file or a whole directory tree; a path that is neither a file nor a directory,
	 * such as one that does not exist, is left alone.
	 */
	@Override
	public void delete(File file){
		if(file.isFile()){
			file.delete();
		return;
		}
		if(file.isDirectory()){
			File[] childFiles = file.listFiles();
			// A null listing, which can happen when the directory cannot be read, is treated like
			// an empty directory and only the directory itself is deleted.
			if(childFiles==null||childFiles.length==0){
				file.delete();
				return;
			}
			// Children are removed first because File.delete fails on a directory that still has
			// entries; the directory itself is deleted last.
			for(int i=0;i<childFiles.length;i++){
				delete(childFiles[i]);
			}
			file.delete();
		}
	}
}
