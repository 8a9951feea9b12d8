/*
 * Finishes each invitation row after SimpleAdapter has bound it. It reads values back out of the
 * row's TextViews by tag and child index, then uses them to fill the avatar, the rate text and the
 * seed picture, and to set the row's click handler. The avatar comes from a Base64 string or from
 * a background GetProfileImgTask. The seed and its bonus stage are read from the local database,
 * and the seed image loads asynchronously with a file cache.
 */
package com.pelronex.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelronex.util.Arith;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.Networking;
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Expects a row layout whose LinearLayouts are tagged rootLL1, rootLL3, rootLL4, rootLL6, rootLL10
 * and rootLL13, with their children in a fixed order.
 */
public class SimpleInvitationAdapter extends SimpleAdapter
{
	/**
	 * Cast to Activity whenever a task is started, so it is expected to be an Activity.
	 */
	Context con;
	public SimpleInvitationAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		con = context;
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView has already bound the mapped data into the TextViews, which is why the
		// values below can be read back from them.
		View v =super.getView(position, convertView, parent);
		String class_name = this.con.getClass().getName();
		if(class_name.equals("com.pelronex.tabs.SendInvitationActivity"))
		{
			 // Under SendInvitationActivity the avatar is hidden; it is still filled below but
			 // stays invisible.
			 ImageView imageView = (ImageView) ((ViewGroup) v.findViewWithTag("rootLL10")).getChildAt(0);
			 imageView.setVisibility(View.GONE);
		}
		View  line =  ((ViewGroup) v.findViewWithTag("rootLL13")).getChildAt(0);
		line.setVisibility(View.GONE);
		// 设置头像和昵称
		TextView seedname =(TextView) ((ViewGroup)v.findViewWithTag("rootLL3")).getChildAt(0);
		final String seed = seedname.getText().toString();  
		Log.e("getView","Seed Name: "+seed);  
	    TextView nameView =(TextView) ((ViewGroup)v.findViewWithTag("rootLL4")).getChildAt(0);
	    
		String nick =  nameView.getText().toString();  
		Log.e("getView","Nick Name: "+nick);  
		// Children of rootLL4 are used by index: 0 nickname, 1 seed id, 2 flag, 3 avatar string, 4
		// user id.
		final TextView flag =(TextView) ((ViewGroup)v.findViewWithTag("rootLL4")).getChildAt(2);
	    final TextView seedid = (TextView) ((ViewGroup)v.findViewWithTag("rootLL4")).getChildAt(1);
	    final String seedi = seedid.getText().toString();
	    Log.e("getView","SeedId Name: "+seedi);  
	    
	    // Opened for every row and closed once the seed and stage queries are done.
	    final DatabaseImp db = new DatabaseImp(v.getContext());
		db.open();
		
	    /* 设置头像 */
	    ImageView imageView ;
	    TextView img =(TextView) ((ViewGroup)v.findViewWithTag("rootLL4")).getChildAt(3);
	    TextView userId =(TextView) ((ViewGroup)v.findViewWithTag("rootLL4")).getChildAt(4);
	    String profile_img= img.getText().toString();
	    String user_id = userId.getText().toString();
	    imageView = (ImageView) ((ViewGroup)v.findViewWithTag("rootLL10")).getChildAt(0);
	    // An empty avatar string or the literal "null" means there is no inline image, so one is
	    // fetched on a new thread if a user id exists. Otherwise the text is decoded from Base64
	    // into a bitmap.
	    if(profile_img.equals("")||profile_img.equals("null"))
	    {
	    	if(!user_id.equals(""))
	    	{
	    		try {
	    			GetProfileImgTask task = new GetProfileImgTask((Activity)con,user_id,imageView);
	    		    new Thread(task).start();
	    		} catch (Exception e) {
	    			Log.e("SimpleInvitationAdapter", e.toString());
	    		}
	    	}
	    }
	    else
	    {
		    
		    byte[] bitmapArray;
		    bitmapArray = Base64.decode(img.getText().toString(), Base64.DEFAULT);
		    Bitmap b = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		    imageView.setImageBitmap(b);
	    }
	    
		LinearLayout linearLayout1 = (LinearLayout) v.findViewWithTag("rootLL1");
		
		//设置点击事件 调到商品详情
		linearLayout1.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View arg0) {
			    if(new Networking(con).isNetworkOnline())
			    {
				    SharedPreferences sharedPref = con.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
					String username = sharedPref.getString("username", "");
					String password = sharedPref.getString("password", "");
					try {
						// Passes the last segment of the host class name, e.g.
						// com.pelronex.tabs.SendInvitationActivity becomes SendInvitationActivity.
						// The flag is read at click time.
						GetSeedByIdV3Task task = new GetSeedByIdV3Task((Activity) con,username,password, seedi, class_name.substring(class_name.lastIndexOf(".")+1), 
								"","","",flag.getText().toString(),"","","","","","","","");
						new Thread(task).start();
					} catch (Exception e) {
					    Log.e("VIPSeedActivity", e.toString());
					}
			    }
			    else
			    {
					// Offline taps only show a toast and start no task.
					Toast.makeText(con,"网络异常", Toast.LENGTH_SHORT).show();
			    }
		    }
		});
		
		
		// 设置钱和比例是否显示
		Seed s = db.get_seed_with_id(Long.parseLong(seedi));
		TextView rate =(TextView) ((ViewGroup)v.findViewWithTag("rootLL6")).getChildAt(0);
		TextView percentage = (TextView) ((ViewGroup)v.findViewWithTag("rootLL6")).getChildAt(1);
		TextView price = (TextView) ((ViewGroup)v.findViewWithTag("rootLL6")).getChildAt(2);
		Bonus_Stage stage = db.get_stage_with_seedid(s.getId());
		// Only seeds with pay_bonus "true" and price 0.00 switch to the red-packet ratio. It shows
		// amount_rate/100 × (1 − percentage/100) × 100, so amount_rate 20 and percentage 30 give
		// 0.2 × 0.7 × 100 = 14 followed by "%".
		if(s.getPay_bonus().equals("true")&& (s.getPrice()==0.00))
		{
			rate.setText("红包比例");
			percentage.setVisibility(View.GONE);
			price.setText(Arith.mul(Arith.mul(Arith.div(db.get_stage_with_seedid(s.getId()).getAmount_rate(), 100), Arith.sub(1,Arith.div(stage.getPercentage(),100))),100)+"%");
		}
		db.close();
		
		// 开始图片异步加载
		ImageView iv_seed  = (ImageView)((ViewGroup)v.findViewWithTag("rootLL1")).getChildAt(0);
		
		final ImageView seed_img = iv_seed;
    	final String imgUrl = URL_UTIL.imgUrl() + "seed_image_v2/" + s.getImage_str() + "/" + "middle";
    	AsyncImageLoader loader = new AsyncImageLoader(con);
		// Images are cached in a pelronex folder on external storage, created if absent. On
		// IOException no cache dir is set, but the download still starts.
		File sdCardDir = Environment.getExternalStorageDirectory();
		try {
			File file =new File(sdCardDir.getCanonicalPath()+ "/pelronex");
			if (!file.exists()) {  
				file .mkdirs();  
			}   
			loader.setCachedDir(sdCardDir.getCanonicalPath()+ "/pelronex");
		} catch (IOException e) {
			e.printStackTrace();
		}
    	loader.setCache2File(true);
    	// The URL is stored as the view's tag so the callback can check whether the view still
    	// belongs to this request.
    	seed_img.setTag(R.id.image, imgUrl);
    	loader.downloadImage(imgUrl, true,new AsyncImageLoader.ImageCallback() {
					@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
						// The check is a reference comparison with this call's imgUrl string, so a
						// result for a view that getView has tagged again since is dropped.
						if (seed_img.getTag(R.id.image) != imgUrl) {
							return;
						}
						if (bitmap != null)
						{
							seed_img.setImageBitmap(bitmap);
						}  
						else 
						{
							// A null bitmap shows the small failure placeholder.
							seed_img.setImageResource(R.drawable.picture_fail_small); 
						} 							
					}
				});
		return v;
	}
}
