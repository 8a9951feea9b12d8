/*
 * Shows an animated splash screen for three seconds and then routes the user onward. init reads a
 * first-run flag and queues two delayed messages on mHandler. The first pauses the GIF. The later
 * one pauses it again and leaves either for the guide or, via goHome, for the main or login
 * screen, depending on stored credentials. Each exit starts the next activity, finishes this one
 * and applies a fade and zoom transition.
 */
package com.pelronex.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.pelronex.R;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.MyGifView;
import com.pelronex.util.SystemBarTintManager;

@SuppressLint("NewApi")
public class CheckAccountActivity extends BaseActivity{
	public static final String APP_ID="YOUR_APP_ID";
	public static final String APP_KEY="YOUR_APP_KEY";
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	public static final String ORIGIN="FROM_WHICH_ACTIVITY";
	private ProgressDialog pd;
    private static final long SPLASH_DELAY_MILLIS = 3000;

    private static final int GO_STOP = 1002;
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;

    boolean isFirstIn = false;
    private MyGifView gif1;
    /**
     * Created on the main thread, so the GIF and activity calls in handleMessage run on the UI
     * thread. An unknown message code only reaches the superclass.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GO_HOME:
            	gif1.setPaused(true);
                goHome();
                break;
            case GO_GUIDE:
            	gif1.setPaused(true);
                goGuide();
                break;
            case GO_STOP:
            	gif1.setPaused(true);
                break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.splash);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.white);
        gif1=(MyGifView) findViewById(R.id.gif1);
		gif1.setMovieResource(R.raw.welcomepagegif);

		    
        init();
    }
	private void init() {
        SharedPreferences preferences = getSharedPreferences(
        		SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        // A missing key counts as a first run, so a fresh install goes to the guide.
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        // pause the animation at 5/8 of the splash time, then leave the splash screen
        if (!isFirstIn) {
            // With a 3000 ms delay the pause fires at 3000*5/8 = 1875 ms; the long arithmetic is
            // exact because 15000 divides evenly by 8.
            mHandler.sendEmptyMessageDelayed(GO_STOP, SPLASH_DELAY_MILLIS*5/8);
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_STOP, SPLASH_DELAY_MILLIS*5/8);
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        }
    }
    private void goHome() {
    	// The stored username and password must both be non-empty to skip login; if either is
    	// empty the user is sent to LoginActivity.
    	SharedPreferences sharedPref = this.getSharedPreferences("mypref", MODE_PRIVATE);
		String username=sharedPref.getString("username", "");
		String password=sharedPref.getString("password", "");
    	Intent intent_start=null;
    	if(!username.equals("")&&!password.equals("")){
    		SharedPreferences.Editor editor = sharedPref.edit();
    		// Marks the saved login as checked before opening MainActivity, which receives
    		// "CheckAccount" as its origin.
    		editor.putString("isChecked", "true");
    		editor.commit();
    		intent_start=new Intent(CheckAccountActivity.this,MainActivity.class);
        	intent_start.putExtra("activity_from", "CheckAccount");
			startActivity(intent_start);
			finish();
			// overridePendingTransition comes right after startActivity and finish, so the fade-in
			// and zoom-out animations apply to this switch.
			overridePendingTransition(android.R.anim.fade_in,
	                R.anim.zoomout);
    	}else{
    		intent_start = new Intent(CheckAccountActivity.this, LoginActivity.class);
    		startActivity(intent_start);
    	    finish();
    	    overridePendingTransition(android.R.anim.fade_in,
                    R.anim.zoomout);
    	}
    }
    private void goGuide() {
        Intent intent = new Intent(CheckAccountActivity.this, GuideActivity.class);
        startActivity(intent);
        this.finish();
        overridePendingTransition(android.R.anim.fade_in,
                R.anim.zoomout);
    }
}
