/*
 * Binds list rows through SimpleAdapter, then sizes each row's picture to half the screen width
 * less a margin and fetches that picture by the id shown in the row. The image view and the id
 * text are found by position inside the view tagged "rootLL1", so the row layout must keep an
 * ImageView at child 0 and a TextView at child 3. Each call builds its own loader, points it at a
 * cache folder on external storage, and fills the image from the loader's callback.
 */
package com.pelronex.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class SimpleInvitationV2Adapter extends SimpleAdapter
{
	private Context context;
	public SimpleInvitationV2Adapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			View v =super.getView(position, convertView, parent);
			if(convertView !=null){
				// When a recycled row is offered, binding runs again on the view stored as that
				// row's tag, and that view is the one decorated and returned.
				v =super.getView(position, (View) convertView.getTag(),parent);
			}
			ImageView seed_img =(ImageView)((ViewGroup)v.findViewWithTag("rootLL1")).getChildAt(0);
			TextView seed_id =(TextView)((ViewGroup)v.findViewWithTag("rootLL1")).getChildAt(3);
	    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
	    	int width = wm.getDefaultDisplay().getWidth();
	    	// 图片高度 = (屏幕宽度 - 33dp) / 2
	    	ViewGroup.LayoutParams para;
	    	para = seed_img.getLayoutParams();
			// Example: a 1080 px wide screen at density 3 gives 33 dp = 99 px, so the height is
			// (1080 - 99) / 2 = 490 px after integer division.
			para.height = (width - dip2px(context, 33))/2;
			seed_img.setLayoutParams(para);//end 设置图片大小

			final ImageView iv_seed  = seed_img;
	    	// With id text "123" the path appended to the image base is
	    	// "seed_image_v2/123.jpg/middle"; an empty id text still builds a request.
	    	String imgUrl = URL_UTIL.imgUrl() + "seed_image_v2/" + seed_id.getText().toString() + ".jpg/" + "middle";
	    	AsyncImageLoader loader = new AsyncImageLoader(context);
	    	File sdCardDir = Environment.getExternalStorageDirectory();
	    	try {
				File file =new File(sdCardDir.getCanonicalPath()+ "/pelronex");
				if (!file.exists()) {  
					file .mkdirs();  
				}   
				// If the canonical path throws, the error is only printed and no cache folder is
				// set, yet file caching is still switched on below.
				loader.setCachedDir(sdCardDir.getCanonicalPath()+ "/pelronex");
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	loader.setCache2File(true);
	    	loader.downloadImage(imgUrl, true,new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null)
					{
						iv_seed.setImageBitmap(bitmap);
					}  
					else 
					{
						// A null bitmap means the fetch produced nothing, so a bundled placeholder
						// is shown instead.
						iv_seed.setImageResource(R.drawable.picture_fail_small); 
					} 							
				}
            });
			return v;
	}
	private int dip2px(Context context, float dpValue) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		// Adding 0.5 before the cast rounds to nearest: 33 dp at density 1.5 is 49.5 + 0.5 = 50
		// px.
		return (int) (dpValue*scale + 0.5f); 
	} 
}
