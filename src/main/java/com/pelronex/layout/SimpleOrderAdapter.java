/*
 * Binds order rows through SimpleAdapter and then wires each row to the order detail screen.
 * TextViews at fixed child positions of the "rootLL2" group carry the item id, order id, seed id,
 * status, a hide flag and a tab value. The seed id builds the picture request, the flag can drop
 * the "rootLL5" section, and four of the values are read at click time into intent extras. Clicks
 * on the "rootLL1" or "rootLL6" areas both open the detail screen and finish the current one, so
 * the context passed in must be an Activity.
 */
package com.pelronex.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.tabs.OrderDetailActivity;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SimpleOrderAdapter extends SimpleAdapter
{
	/**
	 * Must be an Activity: both click handlers cast it to start the next screen and finish the
	 * current one.
	 */
	private Context context;
	public SimpleOrderAdapter(Context context,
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
			// what the rest of the method uses.
			v =super.getView(position, (View) convertView.getTag(),parent);
		}
		LinearLayout tv = (LinearLayout) v.findViewWithTag("rootLL1");
		LinearLayout hidden_tv = (LinearLayout) v.findViewWithTag("rootLL5");
		RelativeLayout footer_tv = (RelativeLayout) v.findViewWithTag("rootLL6");
		// The child indices 0 of "rootLL1" and 1, 2, 3, 6, 10 and 11 of "rootLL2" must match the
		// row layout; a missing child or a different view type fails here at bind time.
		ImageView iv_seed  = (ImageView)((ViewGroup)v.findViewWithTag("rootLL1")).getChildAt(0);
		final TextView item_id = (TextView)((ViewGroup)v.findViewWithTag("rootLL2")).getChildAt(1);
		final TextView order_id = (TextView)((ViewGroup)v.findViewWithTag("rootLL2")).getChildAt(2);
		final TextView seed_id = (TextView)((ViewGroup)v.findViewWithTag("rootLL2")).getChildAt(3);
		final TextView item_status = (TextView)((ViewGroup)v.findViewWithTag("rootLL2")).getChildAt(6);
		final TextView isHidden = (TextView)((ViewGroup)v.findViewWithTag("rootLL2")).getChildAt(10);
		final TextView tab = (TextView)((ViewGroup)v.findViewWithTag("rootLL2")).getChildAt(11);
		// Only the exact text "true" hides the section; any other value leaves its visibility as
		// the inflated or reused view already has it.
		if(isHidden.getText().toString().equals("true"))
		{
			hidden_tv.setVisibility(View.GONE);
		}
		final ImageView seed_img = iv_seed;
		// With seed id "42" the path appended to the image base is "seed_image_v2/42.jpg/middle".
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
			// On failure the cache folder is not set, but file caching is still enabled below.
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
							// Shown when no bitmap came back, so the row never keeps a blank image
							// from this request.
							seed_img.setImageResource(R.drawable.picture_fail_small); 
						} 							
					}
	            });
			tv.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View arg0) {
	            
	                    // The extras are read from the row's text fields when the click happens,
	                    // so they carry whatever the row shows at that moment.
	                    Intent intent = new Intent(context, OrderDetailActivity.class);
	                    intent.putExtra("status", item_status.getText().toString());
	                    intent.putExtra("order_id", order_id.getText().toString());
	                    intent.putExtra("item_id", item_id.getText().toString());
	                    intent.putExtra("tab", tab.getText().toString());
	                    // NEW_TASK is added before starting; finish() then removes the list
	                    // screen, so pressing back does not return to this instance.
	                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    ((Activity) context).startActivity(intent);
	                    ((Activity) context).finish();
	            }
	        });
			footer_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Same extras and flow as the "rootLL1" handler; a change to one should be
					// mirrored in the other.
					Intent intent = new Intent(context, OrderDetailActivity.class);
					intent.putExtra("status", item_status.getText().toString());
					intent.putExtra("order_id", order_id.getText().toString());
					intent.putExtra("item_id", item_id.getText().toString());
                    intent.putExtra("tab", tab.getText().toString());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					((Activity) context).startActivity(intent);
					((Activity) context).finish();
				}
			});
			return v;
	}
}
