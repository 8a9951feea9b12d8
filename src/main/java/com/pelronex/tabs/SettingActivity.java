/*
 * Shows the signed-in user's profile page. It fills a nickname, a phone field and an avatar from
 * the "mypref" shared preferences, then wires each menu row to open another screen. The avatar is
 * stored as a Base64 string and decoded into a bitmap, with a bundled drawable as fallback. Every
 * click handler starts its target activity and then finishes this one, so this screen does not
 * stay on the back stack. The order rows pass a tab string, so one order screen can open on
 * different tabs.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.main.MainActivity;
import com.pelronex.main.OrderMainActivity;
import com.pelronex.main.ReceiverMainActivity;
import com.pelronex.main.SenderMainActivity;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.RoundedImageView;

public class SettingActivity extends BaseTabtabActivity{
	 private LinearLayout own_pelronex;	
	 private LinearLayout own_collection;
	 private RelativeLayout own_setting;
	 private RelativeLayout own_order;
	 private LinearLayout own_withdraw;
	 private LinearLayout need_pay,need_logistics,need_receive;
	 private LinearLayout own_share;
	 private LinearLayout own_receive;
	 private LinearLayout own_cart;
	 private LinearLayout own_address;	 
	 private RoundedImageView head_photo; //头像
	 private TextView nickname;//昵称
	 private TextView telephone;//手机
	 /**
	  * Static, so one dialog reference is shared by every instance of this activity and is read
	  * through getpDialog rather than per screen.
	  */
	 private static ProgressDialog pd;

		/**
		 * Returns the shared static dialog reference; callers get null unless something has
		 * assigned it, since static fields start out null.
		 */
		public static ProgressDialog getpDialog() {
			return pd;
		}
		
	@Override
	    public void onCreate(Bundle savedInstanceState) {
		  	super.onCreate(savedInstanceState);
			setContentView(R.layout.setting);
			ActionBar actionBar = getActionBar();
			// getActionBar can return null when the window theme has no action bar, hence the
			// check before hiding it.
			if(actionBar!=null)actionBar.hide();
			 
			own_pelronex = (LinearLayout)findViewById(R.id.own_pelronex);
			own_collection = (LinearLayout)findViewById(R.id.own_collection);
			own_setting = (RelativeLayout)findViewById(R.id.own_setting);
			own_withdraw = (LinearLayout)findViewById(R.id.own_withdraw);
			own_share = (LinearLayout)findViewById(R.id.own_share);
			own_receive = (LinearLayout)findViewById(R.id.own_receive);
			own_cart = (LinearLayout)findViewById(R.id.own_cart);
			own_address =  (LinearLayout)findViewById(R.id.own_address);
			head_photo = (RoundedImageView)findViewById(R.id.head_photo); 
			own_order= (RelativeLayout)findViewById(R.id.own_order);
			need_pay= (LinearLayout)findViewById(R.id.need_pay);
			need_logistics= (LinearLayout)findViewById(R.id.need_logistics);
			need_receive= (LinearLayout)findViewById(R.id.need_receive);
			
			nickname = (TextView)findViewById(R.id.nickname);
			telephone= (TextView)findViewById(R.id.telephone);
	       
			//get the image encoded by base64, and then decode.
			SharedPreferences spref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
			// Empty-string defaults mean a missing key shows blank text and falls through to the
			// default avatar below.
			String encoded_head_photo = spref.getString("profile_img","");
			String username = spref.getString("username","");
			String nick = spref.getString("nickname","");
			nickname.setText(nick);
			// The stored username is what appears in the phone number field.
			telephone.setText(username);
			// The literal text "null" is treated like an empty value, so a profile stored as that
			// string still gets the default picture.
			if(encoded_head_photo!=null&&!encoded_head_photo.equals("")&&!encoded_head_photo.equals("null")){
				byte[] b = Base64.decode(encoded_head_photo,Base64.DEFAULT);
				// decodeByteArray returns null when the bytes are not a decodable image, and the
				// view is then given no bitmap rather than the default drawable.
				Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
				head_photo.setImageBitmap(bm);
				}else{
				head_photo.setImageResource(R.drawable.img);
				}
			
			//Go to the cart tab of MainActivity
			 own_cart.setOnClickListener(new OnClickListener() {
				   @Override
				   public void onClick(View v) {
				// MainActivity is told which tab to show through a String extra "2", so the
				// receiver has to read it as a string, not an int.
				Intent intent = new Intent(SettingActivity.this,MainActivity.class);
				intent.putExtra("CURRENT_TAB", "2");
				startActivity(intent);
				// Finishing right after starting the target means back from there does not return
				// here; every handler below follows the same pattern.
				SettingActivity.this.finish();
			   }});
			 
			 //Go to AddressList
			 own_address.setOnClickListener(new OnClickListener() {
				   @Override
				   public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,AddressList.class);
				// The extra names the caller so the address list can tell where it was opened
				// from.
				intent.putExtra("address_activity_from", "SettingActivity");
				startActivity(intent);
				SettingActivity.this.finish();
			   }});
			 
			 //Go to OrderMainActivity
			 own_order.setOnClickListener(new OnClickListener() {
				   @Override
				   public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,OrderMainActivity.class);
				// The order row opens tab "0"; the pay, logistics and receive rows below reuse the
				// same activity with "1", "2" and "3".
				intent.putExtra("tab","0");
				startActivity(intent);
				SettingActivity.this.finish();
			   }});
			 
			 //Go to OrderMainActivity
			 need_pay.setOnClickListener(new OnClickListener() {
				   @Override
				   public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,OrderMainActivity.class);
				// Same target as the order row, opened on tab "1".
				intent.putExtra("tab","1");
				startActivity(intent);
				SettingActivity.this.finish();
			   }});
			 
			 //Go to OrderMainActivity
			 need_logistics.setOnClickListener(new OnClickListener() {
				   @Override
				   public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,OrderMainActivity.class);
				// Same target, opened on tab "2".
				intent.putExtra("tab","2");
				startActivity(intent);
				SettingActivity.this.finish();
			   }});
			 
			 //Go to OrderMainActivity
			 need_receive.setOnClickListener(new OnClickListener() {
				   @Override
				   public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,OrderMainActivity.class);
				// Same target, opened on tab "3".
				intent.putExtra("tab","3");
				startActivity(intent);
				SettingActivity.this.finish();
			   }});
			 
			 //Go to OwnPelronexActivity
			    own_pelronex.setOnClickListener(new OnClickListener() {
				   @Override
				   public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,OwnPelronexActivity.class);
				// This source extra uses a different key and the lowercase value "setting", which
				// the target must match exactly.
				intent.putExtra("ACTIVITY_FROM", "setting");
				startActivity(intent);
				SettingActivity.this.finish();
			   }});
		      
			    //go to FavoriteSeedActivity
			    own_collection.setOnClickListener(new OnClickListener() {
			    @Override
				   public void onClick(View v){
				   		Intent intent = new Intent(SettingActivity.this,FavoriteSeedActivity.class);
				   		// Source tag for the favorites screen, under its own key.
				   		intent.putExtra("favorite_activity_from", "SettingActivity");
				   		startActivity(intent);
				   		SettingActivity.this.finish();
				   }});
			    
		//go to SenderMainActivity		 
	    own_share.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				// No extras are sent to the sender, receiver, set or withdraw screens.
				Intent intent = new Intent(SettingActivity.this,SenderMainActivity.class);
				startActivity(intent);
				SettingActivity.this.finish();				
			}
		});	
	    
	    //go to ReceiverMainActivity
	    own_receive.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,ReceiverMainActivity.class);
				startActivity(intent);
				SettingActivity.this.finish();				
			}
		});	

	      //go to SetActivity
	      own_setting.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SettingActivity.this,SetActivity.class);
					startActivity(intent);
					SettingActivity.this.finish();				
				}
			});	 
	      
	      //Go change_withdraw_activity.
	      own_withdraw.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SettingActivity.this,ChangeWithdrawActivity.class);
					startActivity(intent);
					SettingActivity.this.finish();				
				}
			});
	 }		
	}
