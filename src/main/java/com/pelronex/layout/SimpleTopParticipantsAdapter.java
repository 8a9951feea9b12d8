/*
 * Binds one row of a top-participants list: after SimpleAdapter fills the row, getView reads the
 * rank and username texts back from rootLL1 and decorates the row. Ranks "1" to "3" are shown as
 * medal images and any other rank as plain text. The avatar is fetched through AsyncImageLoader
 * from a URL built from the username, with a generic drawable when no bitmap arrives.
 */
package com.pelronex.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.CircleImageView;
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SimpleTopParticipantsAdapter extends SimpleAdapter {
	private Context context;

	public SimpleTopParticipantsAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// A recycled row is bound again onto the View stored in its tag, which must be a View for
		// the cast to hold.
		if (convertView != null) {
			v = super.getView(position, (View) convertView.getTag(), parent);
		}
        final CircleImageView head_photo = (CircleImageView) (((ViewGroup) v
				.findViewWithTag("rootLL1"))
				.getChildAt(0));
		TextView tv_username = (TextView) (((ViewGroup) v
				.findViewWithTag("rootLL1"))
				.getChildAt(1));
			     
			TextView tv_local = (TextView) (((ViewGroup) v.findViewWithTag("rootLL1")).getChildAt(2));
			TextView tv_ordinary = (TextView) (((ViewGroup) v.findViewWithTag("rootLL2")).getChildAt(0));
			ImageView image = (ImageView)(((ViewGroup) v.findViewWithTag("rootLL2")).getChildAt(1));
			 // Each branch sets the visibility of both the text and the image, so a recycled row
			 // never keeps the visibility of the rank it showed before.
			 String local_str = tv_local.getText().toString();
			switch(local_str)
			{
			case "1":
				tv_ordinary.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.top_1);
				break;
			case "2":
				tv_ordinary.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.top_2);
				break;
			case "3":
				tv_ordinary.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.top_3);
				break;
			// Ranks past the first three, e.g. "4", are copied as text into tv_ordinary with the
			// medal hidden.
			default:
				tv_ordinary.setText(tv_local.getText().toString());
				image.setVisibility(View.GONE);
				tv_ordinary.setVisibility(View.VISIBLE);
				break;
			}
			

		    // The URL uses the username text, e.g. alice gives user_image/alice.jpg under the base
		    // image URL.
		    final String imgUrl = URL_UTIL.imgUrl()+"user_image/"
		    		+tv_username.getText().toString()+".jpg";
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context);
			File sdCardDir = Environment.getExternalStorageDirectory(); // 获取SDCard目录
			// If the path lookup throws, the loader still downloads but without a cache directory.
			try {
				File phoneFile = new File(sdCardDir.getCanonicalPath()
						+ "/pelronex");
				if (!phoneFile.exists()) {
					phoneFile.mkdirs();
				}
				asyncImageLoader.setCachedDir(sdCardDir.getCanonicalPath()
						+ "/pelronex");
			} catch (IOException e) {
				e.printStackTrace();
			}

			asyncImageLoader.setCache2File(true);
			asyncImageLoader.downloadImage(imgUrl, true, new AsyncImageLoader.ImageCallback() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null) {
						head_photo.setImageBitmap(bitmap);
					} else {
						head_photo.setImageResource(R.drawable.img);
					}
				}
			});
		
		return v;
	}

}
