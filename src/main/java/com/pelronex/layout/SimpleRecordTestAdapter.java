/*
 * Binds each row of a record list. On top of SimpleAdapter's text binding, it reads text views
 * that the layout groups under tagged LinearLayouts (rootLL1 to rootLL12). From their values it
 * picks a message, shows or fetches an avatar, toggles action panels, computes a bonus rate from
 * the local database and loads the item image. Views are found by tag plus child index, so the row
 * layout's child order is part of the contract. The username and password saved under "mypref"
 * decide which side of an invitation the user is on and are passed to the background tasks started
 * by the row's two click handlers.
 */
package com.pelronex.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.tasks.GetProfileImgTask;
import com.pelronex.tasks.GetSeedByIdV3Task;
import com.pelronex.tasks.RecordRecomTask;
import com.pelronex.util.Arith;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.Networking;
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The stored Context is later cast to Activity for the tasks, so the adapter must be built with an
 * Activity.
 */
public class SimpleRecordTestAdapter extends SimpleAdapter {
    Context con;
    ProgressDialog pd;
    
	public SimpleRecordTestAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.con = context;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first call always binds; with a recycled view, the base adapter is called again with
		// the view held in its tag, and that result becomes the row.
		View v = super.getView(position, convertView, parent);
		if (convertView != null) {
			v = super.getView(position, (View) (convertView.getTag()), parent);
		}
		
		//-----------------------------------------显示文本消息
		
		LinearLayout ll11 = (LinearLayout)v.findViewWithTag("rootLL11");
		ll11.setVisibility(View.VISIBLE);
		TextView tv_msg = (TextView) (((ViewGroup)v.findViewWithTag("rootLL11")).getChildAt(0));
		// Child indexes here and below must match the row layout; rootLL4 child 1 holds the seed
		// id used for every database lookup and both click actions.
		TextView tv_seed_id = (TextView) (((ViewGroup) v.findViewWithTag("rootLL4")).getChildAt(1));
		TextView tv_type =(TextView) (((ViewGroup)v.findViewWithTag("rootLL7")).getChildAt(3));
		TextView tv_receiver =(TextView) (((ViewGroup)v.findViewWithTag("rootLL7")).getChildAt(2));
		
		TextView tv_record_id =(TextView) (((ViewGroup)v.findViewWithTag("rootLL7")).getChildAt(4));
		
		TextView tv_record_status =(TextView) (((ViewGroup)v.findViewWithTag("rootLL7")).getChildAt(5));
		
		TextView tv_bonus_type = (TextView) (((ViewGroup)v.findViewWithTag("rootLL6")).getChildAt(0));
		
		TextView tv_last_bonus_rate = (TextView) (((ViewGroup)v.findViewWithTag("rootLL6")).getChildAt(1));
		
		TextView tv_bonus_rate = (TextView) (((ViewGroup)v.findViewWithTag("rootLL6")).getChildAt(2));
		
		// Opened for the seed and stage lookups of this bind and closed again after the bonus rate
		// is set.
		final DatabaseImp db = new DatabaseImp(v.getContext());
		db.open();
		//判断谁是邀请方，谁是被邀请方--------------------------
		String tv_receiver_str = tv_receiver.getText().toString();
		String username, password;
		SharedPreferences sharedPref = con.getSharedPreferences("mypref",Context.MODE_PRIVATE);
		username = sharedPref.getString("username", "");
		password = sharedPref.getString("password", "");
		// A receiver other than the logged-in user picks a thank-you message by record type; when
		// the user is the receiver, the message depends on whether the seed's stage is marked
		// recursive "true".
		if(!tv_receiver_str.equals(username)){
			if(tv_type.getText().toString().equals("Reply_invitation")){
				tv_msg.setText("谢谢你的邀请，我已经购买，给你发红包！");
			}
			else{
				tv_msg.setText("谢谢你的邀请，我已经接受啦！");
			}
		}
		else{
				// Long.parseLong throws NumberFormatException if the seed id text is empty or not
				// numeric, and the returned stage is used without a null check.
				if(db.get_stage_with_seedid(Long.parseLong(tv_seed_id.getText().toString())).getRecursive().equals("true")){
					tv_msg.setText("我已经购买了这个商品，你也来看看吧！");
				}
				else{
					tv_msg.setText("我觉得这个商品还不错，你也来看看吧～");
				}
		}
		
		//------------------------------------
		
		
		//------------------------------显示头像--------------
		final TextView profile_img = (TextView) (((ViewGroup) v.findViewWithTag("rootLL4")).getChildAt(3));
		final TextView tv_user_id = (TextView) (((ViewGroup) v.findViewWithTag("rootLL4")).getChildAt(4));
		final String profile_img_str = profile_img.getText().toString();
		final String user_id_str = tv_user_id.getText().toString();
		
		final ImageView iv_profile_img = (ImageView)(((ViewGroup)v.findViewWithTag("rootLL10")).getChildAt(0));
		
		// Base64 avatar text is decoded in place. Empty text or the literal "null" falls back to
		// fetching by user id on a new thread. With no user id, the ImageView keeps whatever image
		// it already had.
		if(!profile_img_str.equals("")&&!profile_img_str.equals("null")){
			byte[] bitmapArray;
    		bitmapArray = Base64.decode(profile_img_str, Base64.DEFAULT);
    		Bitmap b = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    		iv_profile_img.setImageBitmap(b);
		}
		else if(!user_id_str.equals("")){
				try {
						// The Activity cast throws ClassCastException when con is not an Activity;
						// the catch only logs it.
						GetProfileImgTask profileImg = new GetProfileImgTask((Activity) con, user_id_str,iv_profile_img);
						Thread tp = new Thread(profileImg);
						tp.start();
				} catch (Exception e1) {
						Log.e("SimpleRecordTestAdapter", e1.toString());
				}
		}
				
		//---------------------------------------
		
		
		
		
		//----------------------------判断消息是否已读
		
		
		if(tv_type.getText().toString().equals("Reply_invitation")){
			// Reply_invitation rows hide rootLL8 and show rootLL9 while Pending or rootLL12 once
			// Replied; other statuses leave the panels as the layout set them.
			if(tv_record_status.getText().toString().equals("Pending")){
			final LinearLayout ll8 = (LinearLayout)v.findViewWithTag("rootLL8");
			ll8.setVisibility(View.GONE);
			
			final LinearLayout ll9 = (LinearLayout)v.findViewWithTag("rootLL9");
			ll9.setVisibility(View.VISIBLE);
			}
			else if(tv_record_status.getText().toString().equals("Replied")){
				final LinearLayout ll8 = (LinearLayout)v.findViewWithTag("rootLL8");
				ll8.setVisibility(View.GONE);
				
				final LinearLayout ll12 = (LinearLayout)v.findViewWithTag("rootLL12");
				ll12.setVisibility(View.VISIBLE);
			}
		}
		else if(tv_type.getText().toString().equals("Send_invitation")){
				// Send_invitation rows hide both the rootLL9 and rootLL12 panels; the action
				// button inside rootLL9 is still wired below.
				final LinearLayout ll9 = (LinearLayout)v.findViewWithTag("rootLL9");
				ll9.setVisibility(View.GONE);
				
				final LinearLayout ll12 = (LinearLayout)v.findViewWithTag("rootLL12");
				ll12.setVisibility(View.GONE);
		}
		
		//-------------------------------显示红包类型
			
			Seed s = db.get_seed_with_id(Long.parseLong(tv_seed_id.getText().toString()));
			Bonus_Stage stage = db.get_stage_with_seedid(s.getId());
			// Only free items that pay a bonus get a rate. If Arith's div, sub and mul compute
			// quotient, difference and product, then amount_rate 20 and percentage 30 give 0.2 ×
			// 0.7 × 100, shown as "14.0%".
			if (s.getPay_bonus().equals("true") && s.getPrice() == 0) { // 如果商品付给bonus且价格为0，则显示红包比例
				tv_bonus_type.setText("红包比例");
				tv_last_bonus_rate.setVisibility(View.GONE);
				tv_bonus_rate.setText(Arith.mul(
						Arith.mul(Arith
								.div(db.get_stage_with_seedid(s.getId()).getAmount_rate(),
										100),
								Arith.sub(1, Arith.div(stage.getPercentage(), 100))),
						100)
						+ "%");
			}
			
			// Closed before the image and click setup, which need no database access.
			db.close();
			 
			 //------------------------显示图片----------------------
			 final ImageView iv_seed = (ImageView)(((ViewGroup)v.findViewWithTag("rootLL1")).getChildAt(0));
			 final ConnectivityManager connectivityManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);    		
				NetworkInfo info = connectivityManager.getActiveNetworkInfo(); //获取包括了当前网络的连接状态的NetworkInfo对象
				// The image path is the server base plus the seed's image string and the "/middle"
				// size suffix.
				final String imgUrl = URL_UTIL.imgUrl()+"seed_image_v2/"+ s.getImage_str()+"/middle";
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(con);
				
				File sdCardDir = Environment.getExternalStorageDirectory(); // 获取SDCard目录
				try {
					// The cache folder on external storage is created if absent. An IOException
					// from the canonical path skips both the folder and setCachedDir, but file
					// caching is still switched on.
					File phoneFile = new File(sdCardDir.getCanonicalPath()+"/pelronex");
					if (!phoneFile.exists()) {
						phoneFile.mkdirs();
					}
					asyncImageLoader.setCachedDir(sdCardDir.getCanonicalPath()+"/pelronex");
				} catch (IOException e) {
					e.printStackTrace();
				}
				asyncImageLoader.setCache2File(true);
				// A null bitmap from the loader shows the picture_fail_small drawable instead of
				// leaving the old image.
				asyncImageLoader.downloadImage(imgUrl, true, new AsyncImageLoader.ImageCallback() {
		                @Override
		                public void onImageLoaded(Bitmap bitmap, String imageUrl) {
		                    if (bitmap != null) {
		                    	iv_seed.setImageBitmap(bitmap);
		                    }else{
		                    	iv_seed.setImageResource(R.drawable.picture_fail_small);
		                    }
		                }
		            });
				
				//-------------------------------点击--------------
				final String class_name = con.getClass().getName();
				LinearLayout rootLL1 = (LinearLayout)v.findViewWithTag("rootLL1");
				rootLL1.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View arg0) {
		                	 Networking nw = new Networking(con);
	       		    		 boolean flag_net = nw.isNetworkOnline();
	       		    			// Connectivity is checked at click time here, and the credentials
	       		    			// are read fresh from preferences.
	       		    			if (flag_net == true) {
	       		    				 SharedPreferences sharedPref = con.getSharedPreferences("mypref",Context.MODE_PRIVATE);
	       		     		     	 String username = sharedPref.getString("username", "");
	       		     		     	 String password = sharedPref.getString("password", "");
	       		     		     	 try {
											// The seed id is read from the row when clicked; the
											// twelve trailing arguments are passed as empty
											// strings.
											GetSeedByIdV3Task getSeed = new GetSeedByIdV3Task((Activity)con,username,password,
												  tv_seed_id.getText().toString(), 
												 class_name.substring(class_name.lastIndexOf(".") + 1),
												 "","","","","","","","","","","","");
											Thread tg = new Thread(getSeed);
											tg.start();
		                	 		} catch (Exception e) {
											Log.e("VIPSeedActivity", e.toString());
		                	 		}
	       		    			} else {
	       		    				Toast.makeText(con, "网络异常", Toast.LENGTH_SHORT)
	       		    						.show();
	       		    			}	
		                }
		            });
				
				// The row view is captured so RecordRecomTask gets the same row that owns the
				// clicked button.
				final View view = v;
				Button btn_receive_money = (Button)(((ViewGroup)v.findViewWithTag("rootLL9")).getChildAt(1));
				btn_receive_money.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View arg0) {
		                	// info was read when the row was bound, so this check reflects
		                	// connectivity at bind time, and the credentials are those read at
		                	// bind time too.
		                	if (info!=null){// 如果有网络连接，向服务器发送请求
			   		        		try {
			   		        			    // Sends the seed id, receiver and record id from the
			   		        			    // row's hidden text views along with the stored
			   		        			    // credentials.
			   		        			    new RecordRecomTask((Activity) con,
			   		        			    		username,password,tv_seed_id.getText().toString(),tv_receiver.getText().toString(),
			   		        			    		tv_record_id.getText().toString(),
			   		        			    		view,pd).execute(); // 讲数据发送到服务器
			   						} catch (Exception e) {
			   							Log.e("RecordActivity", e.toString());
			   						}
			   				} else {// 如果网络链接错误
			   					Toast.makeText(con, "网络链接错误", Toast.LENGTH_SHORT).show();
			   				}
		                }
		            });
						
			
		return v;
	}

}
