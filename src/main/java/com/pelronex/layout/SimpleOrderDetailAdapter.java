/*
 * Binds order detail rows through SimpleAdapter and fills each row's picture from a request built
 * from the seed id text. The image comes from child 0 of the "rootLL1" group and the id from child
 * 1 of "rootLL2", so the row layout must keep those positions and types. A fresh loader per call
 * caches to a folder on external storage and sets either the bitmap or a placeholder in its
 * callback.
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
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SimpleOrderDetailAdapter extends SimpleAdapter
{
	private Context context;
	public SimpleOrderDetailAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v =super.getView(position, convertView, parent);
		if(convertView !=null){
			System.out.println("getView "+ position +" "+ convertView.getTag());
			// For a recycled row, binding is redone on the view held in its tag, and that view is
			// the one returned.
			v =super.getView(position, (View) convertView.getTag(),parent);
		}
		ImageView iv_seed  = (ImageView)((ViewGroup)v.findViewWithTag("rootLL1")).getChildAt(0);
		TextView seed_id = (TextView)((ViewGroup)v.findViewWithTag("rootLL2")).getChildAt(1);
		final ImageView seed_img = iv_seed;
		// With seed id "7" the appended path is "seed_image_v2/7.jpg/middle".
		String imgUrl = URL_UTIL.imgUrl() + "seed_image_v2/" + seed_id.getText().toString() + ".jpg/" + "middle";
    	AsyncImageLoader loader = new AsyncImageLoader(context);
		File sdCardDir = Environment.getExternalStorageDirectory();
		try {
			File file =new File(sdCardDir.getCanonicalPath()+ "/pelronex");
			if (!file.exists()) {  
				file .mkdirs();  
			}   
			loader.setCachedDir(sdCardDir.getCanonicalPath()+ "/pelronex");
		} catch (IOException e) {
			// The error is only printed; the loader then has no cache folder but caching stays
			// enabled.
			e.printStackTrace();
		}
		
    	loader.setCache2File(true);
    	loader.downloadImage(imgUrl, true,new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null)
					{
						seed_img.setImageBitmap(bitmap);
					}  
					else 
					{
						// Placeholder used when no bitmap came back.
						seed_img.setImageResource(R.drawable.picture_fail_small); 
					} 							
				}
            });
		return v;
	}
}
