/*
 * Binds one record row: SimpleAdapter fills the row's views from its data map, then getView reads
 * the bound texts back out of those views to pick an avatar and to build a click action. The
 * avatar is either a built-in drawable or an image fetched by AsyncImageLoader from a URL built
 * from the account text. Clicking the rootLL2 area opens RecordDetailActivity with four of the
 * bound texts as extras and finishes the current screen, so the context passed in must be an
 * Activity.
 */
package com.pelronex.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.tabs.RecordDetailActivity;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.RoundedImageView;
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SimpleRecordNewAdapter extends SimpleAdapter {
    Context con;

    public SimpleRecordNewAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.con=context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 View v = super.getView(position, convertView, parent);
		  // A recycled row is bound again onto the View kept in its tag rather than onto the row
		  // itself; the tag must hold a View or the cast throws, and a null tag makes
		  // SimpleAdapter inflate a fresh row.
		  if (convertView != null) {
	                System.out.println("getView " + position + " " + convertView.getTag());
	                v = super.getView(position,  (View) (convertView.getTag()), parent);
	            }
	 
	                // Fields are found by child position inside the rootLL3 group, so the layout
	                // must keep these six children in this order, or the wrong text is read.
	                TextView nickname = (TextView) (((ViewGroup) v.findViewWithTag("rootLL3")).getChildAt(0));
	                TextView other_user_img = (TextView) (((ViewGroup) v.findViewWithTag("rootLL3")).getChildAt(1));
	                TextView other_user_id = (TextView) (((ViewGroup) v.findViewWithTag("rootLL3")).getChildAt(2));
	                TextView other_user_account = (TextView) (((ViewGroup) v.findViewWithTag("rootLL3")).getChildAt(3));
	                TextView user_id = (TextView) (((ViewGroup) v.findViewWithTag("rootLL3")).getChildAt(4));
	                TextView record_id = (TextView) (((ViewGroup) v.findViewWithTag("rootLL3")).getChildAt(5));
	               
	                RelativeLayout relativeLayout2 = (RelativeLayout)(v.findViewWithTag("rootLL2"));
	                RoundedImageView user_img = (RoundedImageView) (((ViewGroup)v.findViewWithTag("rootLL1")).getChildAt(0));
	               
	                // An account of "0" gets the fixed lingdang drawable and no download; any
	                // other account goes into the URL, e.g. account 42 asks for user_image/42.jpg
	                // under the base image URL.
	                if(other_user_account.getText().toString().equals("0")){
	                	user_img.setImageResource(R.drawable.lingdang);
	                }
	                else{
		                final String imgUrl = URL_UTIL.imgUrl()+"user_image/"+ other_user_account.getText().toString() + ".jpg";
		                AsyncImageLoader asyncImageLoader = new AsyncImageLoader(con);
						File sdCardDir = Environment.getExternalStorageDirectory(); // 获取SDCard目录
						// If resolving the canonical path throws, the error is only printed and
						// the download still runs, just without the cache directory set.
						try {
							File phoneFile = new File(sdCardDir.getCanonicalPath()+"/pelronex");
							if(!phoneFile.exists()){
								phoneFile.mkdirs();
							}
							asyncImageLoader.setCachedDir(sdCardDir.getCanonicalPath()+"/pelronex");
						} catch (IOException e) {
							e.printStackTrace();
						}
						asyncImageLoader.setCache2File(true);
		                asyncImageLoader.downloadImage(imgUrl, true, new AsyncImageLoader.ImageCallback() {
		                @Override
		                public void onImageLoaded(Bitmap bitmap, String imageUrl) {
		                    // On a null bitmap the generic img drawable is shown instead.
		                    if (bitmap != null) {
		                    	user_img.setImageBitmap(bitmap);
		                    }else{
		                    	user_img.setImageResource(R.drawable.img);
		                    }
		                }
		            });
	                }
	                // The listener is set again on every bind, replacing the previous one, and
	                // reads the TextViews only when clicked, so it sends whatever the row holds at
	                // that moment.
	                relativeLayout2.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View arg0) {
	                        Intent intent = new Intent(con, RecordDetailActivity.class);
							intent.putExtra("record_nickname", nickname.getText().toString());
	                        intent.putExtra("record_other_user_id", other_user_id.getText().toString());
	                        intent.putExtra("record_user_id", user_id.getText().toString());
	                        intent.putExtra("record_id",record_id.getText().toString());
							// The finish call that follows casts con to Activity, so building this
							// adapter with any other kind of context makes the click throw.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//注意本行的FLAG设置
	                        con.startActivity(intent);
				            ((Activity) con).finish();
	                    }
	                });
		return v;
	}


}
