/*
 * Binds one seed row: after SimpleAdapter fills the row, getView reads the seed id text back out
 * and, for any id but "0", loads the Seed and its Bonus_Stage from DatabaseImp to adjust the row.
 * Those rows can switch to showing a bonus rate, show a stockout layer and load the seed picture
 * through AsyncImageLoader. An id of "0" marks a row with no seed, whose picture, rate and date
 * views are hidden. A database connection is opened and closed on each call.
 */
package com.pelronex.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.util.Arith;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SimpleSeedAdapter extends SimpleAdapter {
	Context con;
	public SimpleSeedAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		con = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
        // As with the other row adapters, a recycled row is bound again onto the View kept in its
        // tag.
        if (convertView != null) {
                System.out.println("getView " + position + " " + convertView.getTag());
                v = super.getView(position,  (View) (convertView.getTag()), parent);
            }
        // Child 1 of rootLL1 carries the seed id; any text other than "0" that is not a whole
        // number makes Long.parseLong throw.
        TextView tv_id = (TextView) (((ViewGroup) v.findViewWithTag("rootLL1")).getChildAt(1));
        String seed_id_str = tv_id.getText().toString();
        Log.e("getView", "Seed Id: " + seed_id_str);
        DatabaseImp db = new DatabaseImp(v.getContext());
        db.open();
		if(!seed_id_str.equals("0")){
			
			 Seed s = db.get_seed_with_id(Long.parseLong(seed_id_str));
			 Bonus_Stage stage = db.get_stage_with_seedid(s.getId());
			 TextView tv_bonus_rate = (TextView) (((ViewGroup)v.findViewWithTag("rootLL5")).getChildAt(2));
			 if (s.getPay_bonus().equals("true") && s.getPrice() == 0) { // 如果商品付给bonus且价格为0，则显示红包比例
					TextView tv_seed_type = (TextView) (((ViewGroup)v.findViewWithTag("rootLL5")).getChildAt(0));
					TextView tv_last_bonus_rate = (TextView) (((ViewGroup)v.findViewWithTag("rootLL5")).getChildAt(1));
					// The label child is retitled and the previous-rate child hidden, so only the
					// computed rate is shown.
					tv_seed_type.setText("红包比例");
					tv_last_bonus_rate.setVisibility(View.GONE);
					// With the Arith calls read as multiply, divide and subtract, an amount rate
					// of 20 and a percentage of 25 give 20/100 × (1 − 25/100) × 100 = 15, followed
					// by a percent sign.
					tv_bonus_rate.setText(Arith.mul(Arith.mul(Arith.div(db.get_stage_with_seedid(s.getId())
							.getAmount_rate(), 100), Arith.sub(1, Arith
							.div(stage.getPercentage(), 100))), 100)
							+ "%");
						
					
				}
			 LinearLayout ll_stockout = (LinearLayout) (v.
					 findViewWithTag("rootLL6"));
			 if(s.getSeed_status().equals("Stockout")){
				 ll_stockout.setVisibility(View.VISIBLE);
			 }
			 String seed_img_str = s.getImage_str();
			 Log.i("SimpleSeedAdapter", "seed_img_str: "+seed_img_str);
			 final ImageView iv_seed = (ImageView)(((ViewGroup)v.findViewWithTag("rootLL2")).getChildAt(0));

	    		// The picture URL is the seed's image string plus a /middle suffix, e.g. abc
	    		// becomes seed_image_v2/abc/middle under the base image URL; a failed load falls
	    		// back to picture_fail_small.
	    		final String imgUrl = URL_UTIL.imgUrl()+"seed_image_v2/"+ s.getImage_str()+"/middle";
	    		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(con);
				File sdCardDir = Environment.getExternalStorageDirectory(); // 获取SDCard目录
				try {
					File phoneFile = new File(sdCardDir.getCanonicalPath()+"/pelronex");
					if (!phoneFile.exists()) {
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
	                    if (bitmap != null) {
	                    	iv_seed.setImageBitmap(bitmap);
	                    }else{
	                    	iv_seed.setImageResource(R.drawable.picture_fail_small);
	                    }
	                }
	            });
		}		        
           // The database is closed after both branches, so the connection is released whether or
           // not a seed was read, unless something above threw first.
           db.close();
		// Placeholder rows lose the picture area, the bonus rate and the second child of rootLL3.
		if(seed_id_str.equals("0")){
			((ViewGroup) v.findViewWithTag("rootLL2")).setVisibility(View.GONE);
			TextView tv_bonus_rate = (TextView) (((ViewGroup)v.findViewWithTag("rootLL5")).getChildAt(2));
			tv_bonus_rate.setVisibility(View.GONE);
			TextView tv_date = (TextView) (((ViewGroup)v.findViewWithTag("rootLL3")).getChildAt(1));
			tv_date.setVisibility(View.GONE);
		}
		return v;
	}

}
