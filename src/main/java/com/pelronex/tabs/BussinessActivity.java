/*
 * Offers two contact actions from a screen with the action bar hidden. Tapping textView1 opens a
 * bottom popup whose action opens the server URL in a browser, and tapping textView2 opens one
 * whose action shows a number in a toast and calls it. Both back paths return to MainActivity on
 * tab "4" and finish this screen.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.pelronex.main.MainActivity;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.URL_UTIL;

public class BussinessActivity extends BaseActivity {
	
	 private TextView textView1;
	 private TextView textView2;
	 /**
	  * Replaced by a new popup on every tap, so it holds only the most recently created window.
	  */
	 SelectPicPopupWindow menuWindow ;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business);

		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		 textView1 = (TextView) findViewById(R.id.textView1);
		 textView2 = (TextView) findViewById(R.id.textView2);
		
		textView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				menuWindow = new SelectPicPopupWindow(BussinessActivity.this,new OnClickListener(){

					@Override
					public void onClick(View v) {
			            // Built from URL_UTIL.serverUrl(), the same string handed to the popup as
			            // its content.
			            Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(URL_UTIL.serverUrl()));
						startActivity(it);
						
					}}, URL_UTIL.serverUrl(), 4);
		
				//显示窗口
				menuWindow.showAtLocation((View) findViewById(R.id.scorll), 
						Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
			}
	
		});
		
		textView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				menuWindow = new SelectPicPopupWindow(BussinessActivity.this, new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(getApplicationContext(), "01000000000", Toast.LENGTH_SHORT).show();
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which Android allows only when the app holds the CALL_PHONE permission.
						Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
								+ "01000000000"));
						startActivity(phoneIntent);

					}
				}, "01000000000", 3);

				//显示窗口
				menuWindow.showAtLocation((View) findViewById(R.id.scorll),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
			}
	
		});
			
	}
	@Override
	public void onBackPressed() {
		// Starting MainActivity with CURRENT_TAB "4" and then finishing replaces this screen
		// instead of simply popping it.
		Intent intent = new Intent(this,MainActivity.class);
		intent.putExtra("CURRENT_TAB", "4");
		startActivity(intent);
		finish();
	}

	/**
	 * Same behaviour as the hardware back key; the public single-View signature is the one a
	 * layout onClick attribute requires.
	 */
	public void onBackPressed(View view) {
		Intent intent = new Intent(this,MainActivity.class);
		intent.putExtra("CURRENT_TAB", "4");
		startActivity(intent);
		finish();

	}
	
}
