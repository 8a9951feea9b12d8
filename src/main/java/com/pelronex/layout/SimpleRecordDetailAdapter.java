/*
 * Binds account record rows through SimpleAdapter, then adjusts each row from its text fields: the
 * record type and status pick a logo, a show-date flag swaps the date for a divider, a withdraw
 * description replaces the picture block, and only seed-related types fetch a seed picture. All
 * views are reached by tag ("rootLL1" to "rootLL8") and child index, so the row layout must keep
 * those positions and types.
 */
package com.pelronex.layout;

import android.content.Context;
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
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SimpleRecordDetailAdapter extends SimpleAdapter
{
	/**
	 * Set only by the constructor; used for resources and the image loader.
	 */
	public Context context;
	public SimpleRecordDetailAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v =super.getView(position, convertView, parent);
		if(convertView !=null){
			System.out.println("getView "+ position +" "+ convertView.getTag());
			// For a recycled row, binding is redone on the view held in its tag, and that view is
			// the one adjusted and returned.
			v =super.getView(position, (View) convertView.getTag(),parent);
		}
		LinearLayout date_tv = (LinearLayout) v.findViewWithTag("rootLL1");
		final TextView date = (TextView)((ViewGroup)v.findViewWithTag("rootLL1")).getChildAt(0);
		View line_view  = ((ViewGroup)v.findViewWithTag("rootLL1")).getChildAt(1);
		TextView record_type = (TextView)((ViewGroup)v.findViewWithTag("rootLL3")).getChildAt(1);
		TextView record_status = (TextView)((ViewGroup)v.findViewWithTag("rootLL3")).getChildAt(2);
		TextView recordInfo3 = (TextView)((ViewGroup)v.findViewWithTag("rootLL3")).getChildAt(3);
		TextView recordInfo4 = (TextView)((ViewGroup)v.findViewWithTag("rootLL3")).getChildAt(4);
		TextView is_show_date = (TextView)((ViewGroup)v.findViewWithTag("rootLL3")).getChildAt(5);
		ImageView logo  = (ImageView)((ViewGroup)v.findViewWithTag("rootLL3")).getChildAt(6);
		
		ImageView seed_img  = (ImageView)((ViewGroup)v.findViewWithTag("rootLL4")).getChildAt(0);
		TextView seed_id = (TextView)((ViewGroup)v.findViewWithTag("rootLL4")).getChildAt(1);
		LinearLayout record_img = (LinearLayout) v.findViewWithTag("rootLL4");
		LinearLayout record_text = (LinearLayout) v.findViewWithTag("rootLL2");
		TextView amount = (TextView)((ViewGroup)v.findViewWithTag("rootLL6")).getChildAt(2);
		
		LinearLayout withdraw_desc = (LinearLayout)v.findViewWithTag("rootLL8");
		TextView withdrawDesc = (TextView)((ViewGroup)v.findViewWithTag("rootLL8")).getChildAt(0);
		
		RelativeLayout line_layout = (RelativeLayout) v.findViewWithTag("rootLL7");
		TextView line1 = (TextView)((ViewGroup)v.findViewWithTag("rootLL7")).getChildAt(0);
		TextView line2 = (TextView)((ViewGroup)v.findViewWithTag("rootLL7")).getChildAt(1);
		TextView line3 = (TextView)((ViewGroup)v.findViewWithTag("rootLL7")).getChildAt(2);
		TextView line4 = (TextView)((ViewGroup)v.findViewWithTag("rootLL7")).getChildAt(3);
		
		// Send_invitation rows leave the logo untouched; every other type makes it visible and
		// picks a drawable.
		if(!record_type.getText().toString().equals("Send_invitation"))
		{
			logo.setVisibility(View.VISIBLE);
			if(record_type.getText().toString().equals("Seed_bonus"))
			{
				logo.setImageResource(R.drawable.record_hongbao);
			}
			else if(record_type.getText().toString().equals("Seed_expire"))
			{
				logo.setImageResource(R.drawable.record_expire);
			}else if(record_type.getText().toString().equals("Withdraw_approve") && record_status.getText().toString().equals("WithdrawAccount"))
			{
				logo.setImageResource(R.drawable.record_bank);
			}
			else
			{
				logo.setImageResource(R.drawable.record_withdraw);
			}
		}
		// Only the exact text "false" hides the date and shows the divider; other values leave
		// both as the inflated or reused view has them.
		if(is_show_date.getText().toString().equals("false"))
		{
			date.setVisibility(View.GONE);
			line_view.setVisibility(View.VISIBLE);
		}
		// A non-empty description shows the description block and hides the picture block; an
		// empty one keeps the picture block and sets a fixed label on the first line text.
		if(!withdrawDesc.getText().toString().equals(""))
		{
			withdraw_desc.setVisibility(View.VISIBLE);
			record_img.setVisibility(View.GONE);
		}else
		{
			line1.setText("查看商品");
		}
		
		// The picture is fetched only for these three types; for other types the image view keeps
		// whatever the binding or a reused view left in it.
		if (record_type.getText().toString().equals("Send_invitation")
				||record_type.getText().toString().equals("Seed_bonus")
				||record_type.getText().toString().equals("Seed_expire"))
		{
			// With seed id "9" the appended path is "seed_image_v2/9.jpg/middle".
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
				// On failure no cache folder is set, but file caching is still enabled below.
				e.printStackTrace();
			}
	    	loader.setCache2File(true);
	    	
		    // A final copy so the callback can reach the image view.
		    final ImageView seedImg = seed_img;
		    loader.downloadImage(imgUrl, true,new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null)
						{
							seedImg.setImageBitmap(bitmap);
						}  
						else 
						{
							// Placeholder used when the fetch returned no bitmap.
							seedImg.setImageResource(R.drawable.picture_fail_small); 
						} 							
					}
            });
		}
			return v;
	}
}
