/*
 * Fetches a user's profile image from the server as a Base64 string, saves it in the local
 * database under that user ID, and shows it in the given ImageView. When no image comes back, it
 * shows a bundled drawable instead. The network call leaves its reply in the shared static
 * RestClient.feed, which run reads right after the call.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

/*
 * 根据用户ID从后端查找用户头像
 * 并更新到数据库
 * */

public class GetProfileImgTask implements Runnable{

	private Activity activity;												//当前Activity
	private ImageView profile_img;
	private String user_id ;
	
	/*
	 * 构造函数
	 * */
	public GetProfileImgTask(Activity activity, String user_id, ImageView profile_img) {
		
		this.activity = activity;
		this.user_id = user_id;
		this.profile_img = profile_img;
	}
	

	@Override
	public void run() {
		
		try{			
			
			//建立与服务器的连接
			RestClient.connect_get_profile_img(URL_UTIL.serverUrl() + "user_profile?user_id=" + user_id);			
			
		}catch(Exception ex){														//如果网络异常
			
			Log.i("doInBackground: ", ex.toString());										
		}
		
		// The reply is read from the shared static field even when the call threw, so result is
		// whatever feed holds at this point.
		final String result = RestClient.feed;									//临时变量保存Base64编码的头像
			
		// Null and empty replies both take the fallback branch; only a non-empty string is stored
		// and decoded.
		if(result != null && !result.equals("")){
			
			DatabaseImp db = new DatabaseImp(activity);
			db.open();
			db.update_profile_img_by_id(user_id, result);
			db.close();
			
			// The ImageView may only be changed on the UI thread, so decoding and display are
			// posted there; result is final so this anonymous Runnable can capture it.
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
							
					byte[] args = Base64.decode(result, Base64.DEFAULT);
					
					//new bitmap
					Bitmap bmp = BitmapFactory.decodeByteArray(args, 0, args.length);
					profile_img.setImageBitmap(bmp);
				
			}});
		}else{
			
			this.activity.runOnUiThread(new Runnable() {
		        public void run() {
		        		
		        		profile_img.setImageResource(R.drawable.img);
		        }
		    });
		}	
		
	}

}
