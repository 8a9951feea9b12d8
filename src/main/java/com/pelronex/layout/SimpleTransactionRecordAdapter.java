/*
 * Binds each row of a transaction list built on SimpleAdapter, then picks the row's icon and sets
 * a tap that opens the transaction detail screen. getView lets the superclass fill the text views
 * from the data map and reads hidden values back out of those views. The value in the fourth child
 * of the "rootLL3" group is either a key for a bundled drawable or a name for a remote image. The
 * stored context is shared by the image loader and the click handler, and must be an Activity
 * because the handler finishes it.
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
import com.pelronex.tabs.TransactionDetailActivity;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.RoundedImageView;
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SimpleTransactionRecordAdapter extends SimpleAdapter{
	private Context con;
	public SimpleTransactionRecordAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		con=context;
	}
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // When a recycled view is passed, the row is bound a second time using the view kept in
        // its tag, and that second result is the one used and returned.
        if (convertView != null){
        	Object o= convertView.getTag();
        	view =super.getView(position, (View) o, parent);
        }
        View v=view;
        RelativeLayout linearLayout2 = (RelativeLayout) v.findViewWithTag("rootLL2");
        ViewGroup vg1=(ViewGroup) v.findViewWithTag("rootLL1");
        // Children are read by position, so the layout must keep this order: rootLL3 holds
        // direction, time, accessory id, image key, type and amount at indices 0 to 5, and rootLL2
        // holds status at 1 and the origin value at 2.
        final RoundedImageView user_img = (RoundedImageView) vg1.getChildAt(0);
        ViewGroup vg3=(ViewGroup) v.findViewWithTag("rootLL3");
        TextView direction = (TextView) vg3.getChildAt(0);
        TextView created_at = (TextView) vg3.getChildAt(1);
        final TextView accessary_id = (TextView) vg3.getChildAt(2);
        final TextView title_img_url = (TextView) vg3.getChildAt(3);
        final TextView type = (TextView) vg3.getChildAt(4);
        TextView amount = (TextView) vg3.getChildAt(5);
        ViewGroup vg2=(ViewGroup) v.findViewWithTag("rootLL2");
        TextView status = (TextView) vg2.getChildAt(1);
        final TextView money_record_activity_from = (TextView) vg2.getChildAt(2);
        String imageKey=title_img_url.getText().toString();
        // Known keys map straight to packaged icons; for example "icbc" shows R.drawable.icbc. Any
        // other key is treated as an image name to download.
        switch(imageKey) {
	        case "alipay":
	        	 user_img.setImageResource(R.drawable.ali_pay_l);
		         break;
	        case "wechat":
	        	user_img.setImageResource(R.drawable.wechat_pay_l);
		         break;
	        case "abc":
	        	user_img.setImageResource(R.drawable.abc);
		         break;
	        case "boc":
	        	user_img.setImageResource(R.drawable.boc);
		         break;
	        case "ccb":
	        	user_img.setImageResource(R.drawable.ccb);
		         break;
	        case "cmb":
	        	user_img.setImageResource(R.drawable.cmb);
		         break;
	        case "icbc":
	        	user_img.setImageResource(R.drawable.icbc);
		         break;
	        case "other":
	        	user_img.setImageResource(R.drawable.bankcard_l);
		         break;
	        default:
	        	// For a key "abc123" the address becomes the imgUrl() base followed by
	        	// "seed_image_v2/abc123.jpg/middle".
	        	String imgUrl=URL_UTIL.imgUrl()+"seed_image_v2/"+title_img_url.getText().toString()+".jpg/middle";
	            AsyncImageLoader asyncImageLoader=new AsyncImageLoader(con);
	            File sdCardDir=Environment.getExternalStorageDirectory();
	            // If resolving the external storage path throws, the cache directory is left
	            // unset, but file caching is still switched on below.
	            try {
					File f=new File(sdCardDir.getCanonicalPath()+"/pelronex");
					if(!f.exists()){
						f.mkdirs();
					}
					asyncImageLoader.setCachedDir(sdCardDir.getCanonicalPath()+"/pelronex");
				} catch (IOException e) {
					e.printStackTrace();
				}
				asyncImageLoader.setCache2File(true);
				asyncImageLoader.downloadImage(imgUrl, true, new AsyncImageLoader.ImageCallback() {
				  	@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				  		if(bitmap!=null){
			                	user_img.setImageBitmap(bitmap);
			                }else{
			               	 user_img.setImageResource(R.drawable.picture_fail_small);
			                }
					}
				});
		         break;
        }
		linearLayout2.setOnClickListener(new View.OnClickListener(){  
	        @Override  
	        public void onClick(View view) {
	        	// The extras are read from the bound text views at click time, so they carry this
	        	// row's values. The fixed origin value tells the detail screen it was opened from
	        	// the money record list.
	        	Intent intent = null;
				intent=new Intent(con,TransactionDetailActivity.class);
				intent.putExtra("type", type.getText().toString());
				intent.putExtra("accessary_id", accessary_id.getText().toString());
				intent.putExtra("money_record_activity_from", money_record_activity_from.getText().toString());
				intent.putExtra("transaction_detail_activity_from", "MoneyRecordMainActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The context is cast to Activity and finished after the start, so this adapter
				// only works when it is built with an Activity.
				con.startActivity(intent);
				((Activity) con).finish();
	        }  
	    });
        return v;  
    }
}
