/*
 * Shows one product ("seed") detail screen and routes the user from it to cart, purchase, route,
 * call, favorite and invite/share screens. onCreate copies ids, counts and navigation context out
 * of the launching Intent into fields, then calls init to bind views and build the image area,
 * then setData to load the product and its bonus stage from the local database and attach click
 * handlers. The product object loaded in setData is shared state that every later click handler
 * reads. Most handlers forward the stored navigation extras to the next screen and finish this
 * one. Both back handlers map activity_from to a return screen and tab.
 */
package com.pelronex.participate;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.example.pelronex.SelectPicPopupWindow;
import com.example.pelronex.Util;
import com.example.pelronex.wxapi.PaySeedActivity;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.SeedViewPagerAdapter;
import com.pelronex.layout.SimpleSeedDescImgAdapter;
import com.pelronex.main.MainActivity;
import com.pelronex.main.ReceiverMainActivity;
import com.pelronex.main.SenderMainActivity;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.tabs.BuySeedMainActivity;
import com.pelronex.tabs.FavoriteSeedActivity;
import com.pelronex.tabs.InvationPhoneNum;
import com.pelronex.tabs.OwnPelronexActivity;
import com.pelronex.tabs.RecordDetailActivity;
import com.pelronex.tabs.RouteActivity;
import com.pelronex.tabs.TransactionDetailActivity;
import com.pelronex.tasks.AddFavoriteTask;
import com.pelronex.tasks.AddToCartTask;
import com.pelronex.tasks.CodeSubmitTask;
import com.pelronex.tasks.RemoveFavoriteTask;
import com.pelronex.util.Arith;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.BadgeView;
import com.pelronex.util.BaseTabtabActivity;
import com.pelronex.util.Networking;
import com.pelronex.util.NoScrollListView;
import com.pelronex.util.PullPushLayout;
import com.pelronex.util.QQUtil;
import com.pelronex.util.ThreadManager;
import com.pelronex.util.URL_UTIL;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SeedActivityV2 extends BaseTabtabActivity {
	/**
	 * Intent extra keys used both when reading this screen's own Intent and when forwarding to
	 * route and invitation screens.
	 */
	public static final String EXTRAS_SEED_ID = "SEED_ID"; 
	public static final String EXTRAS_ACTIVITY_FROM = "ACTIVITY_FROM";
	Boolean like=false;
	private ImageView tv_seed_img,cart,iv_back,ib_like_seed;	
	private ViewPager viewpager;
	/**
	 * Sized to num_show in init but filled only by initIndicator, which runs only when there is
	 * more than one showcase image.
	 */
	private ImageView[] indicator_imgs;	
	private LayoutInflater inflater;  
	private View item;
	private LinearLayout ll,viewpager_bottom;
	private RelativeLayout frameLayout,progressBar,nav_bar;
	private Seed seed;
	private TextView seed_name,seed_price,seed_hongbao,add_cart,buy_now,ib_like_seed_desc,title_desc;
	private LinearLayout seed_invite,seed_cart,seed_connect,seed_collect,linearLayout_cart;
	private NoScrollListView seed_desc_img_list;
	private Drawable bgBackDrawable;
	private Drawable bgNavBarDrawable;
	/**
	 * Upper alpha for the back button's background; onSlide subtracts the scroll alpha from it, so
	 * the button fades out as the nav bar fades in.
	 */
	private int alphaMax = 180;
	/**
	 * Cart count string from preferences; it starts the badge and is handed to AddToCartTask along
	 * with the badge view.
	 */
	private String cart_num = "0";
	private BadgeView badge_cart;
	/**
	 * num_show and num_desc are the counts of showcase and description images; with the default 0
	 * no pager pages and no description rows are built.
	 */
	private int num_show = 0;
	private int num_desc = 0;
	private int supported = 0;
	/**
	 * invited == 0 makes both purchase handlers ask for confirmation first, and favorite == 1
	 * makes setData wire the collect button to removal instead of adding.
	 */
	private int invited = 0;
	private int favorite = 0;
	/**
	 * These strings start as "" and onCreate overwrites one only when its extra is non-null, so
	 * the equals calls on them in the back handlers and purchase handlers receive "" rather than
	 * null when an extra is missing.
	 */
	private String code = "";
	private String tab = "";
	private String seed_id = "";
	private String activity_from = "";
	private String type = "";
	private String flag = "";
	private String favorite_activity_from = "";
	private String record_nickname = "";
	private String record_other_user_id = "";
	private String record_user_id = "";
	private String record_id = "";
	private String accessary_id = "";
	private String money_record_activity_from = "";
	private String transaction_detail_activity_from = "";
	private PullPushLayout scorll;
	private List<HashMap<String,String>> list_desc = new ArrayList<HashMap<String, String>>();
	private ProgressDialog pd;
	/**
	 * Page views for the showcase pager, one per image, added in init and handed to
	 * SeedViewPagerAdapter.
	 */
	private List<View> list = new ArrayList<View>();
	private SelectPicPopupWindow menuWindow;
	private IWXAPI api;
	/**
	 * Passed as req_type to the QQ share; value 5 switches secondOnClick to a local-file image and
	 * drops title, link and summary, and it also suppresses the cancel toast.
	 */
	private int shareType = 1;
	/**
	 * Bit 1 and bit 2 select one of the two hint toasts in secondOnClick before the QQ share is
	 * posted.
	 */
	private int mExtarFlag  = 0x00;
	public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NEED_UPGRADE = 2;
    /**
     * Static, so one Tencent instance is shared by every instance of this screen; init creates it
     * only when it is still null.
     */
    public static Tencent mTencent;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before init, because init looks up every view by id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seed_view_v2);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		Intent intent = getIntent();
		// setData later parses seed_id with Long.parseLong, so the caller must pass a numeric id
		// under this key.
		seed_id = intent.getStringExtra(EXTRAS_SEED_ID);
		activity_from = intent.getStringExtra(EXTRAS_ACTIVITY_FROM);
		num_show = intent.getIntExtra("num_show", 0);
		num_desc = intent.getIntExtra("num_desc", 0);
		supported = intent.getIntExtra("supported", 0);
		invited = intent.getIntExtra("invited", 0);
		favorite = intent.getIntExtra("favorite", 0);
		// Each optional extra is copied only when present, keeping the "" default otherwise.
		if(intent.getStringExtra("code")!=null){
			code=intent.getStringExtra("code");
		}
		if(intent.getStringExtra("tab")!=null){
			tab=intent.getStringExtra("tab");
		}
		if(intent.getStringExtra("flag")!=null){
			flag=intent.getStringExtra("flag");
		}
		if(intent.getStringExtra("type")!=null){
			type=intent.getStringExtra("type");
		}
		if(intent.getStringExtra("favorite_activity_from")!=null){
			favorite_activity_from=intent.getStringExtra("favorite_activity_from");
		}
		if(intent.getStringExtra("record_nickname")!=null){
			record_nickname=intent.getStringExtra("record_nickname");
		}
		if(intent.getStringExtra("record_other_user_id")!=null){
			record_other_user_id=intent.getStringExtra("record_other_user_id");
		}
		if(intent.getStringExtra("record_user_id")!=null){
			record_user_id=intent.getStringExtra("record_user_id");
		}
		if(intent.getStringExtra("record_id")!=null){
			record_id=intent.getStringExtra("record_id");
		}
		if(intent.getStringExtra("accessary_id")!=null){
			accessary_id=intent.getStringExtra("accessary_id");
		}
		if(intent.getStringExtra("money_record_activity_from")!=null){
			money_record_activity_from=intent.getStringExtra("money_record_activity_from");
		}
		if(intent.getStringExtra("transaction_detail_activity_from")!=null){
			transaction_detail_activity_from=intent.getStringExtra("transaction_detail_activity_from");
		}
		// Order matters: setData writes into the views that init finds and reads the num/flag
		// fields set above.
		init();
		setData();
	}

	public void init(){		
        // The WeChat API object is created and registered under the app id here; firstOnClick
        // sends its share request through it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        viewpager=(ViewPager)findViewById(R.id.viewpager);
        seed_name=(TextView)findViewById(R.id.seed_name);
        seed_invite=(LinearLayout)findViewById(R.id.seed_invite);
        seed_price=(TextView)findViewById(R.id.seed_price);
        seed_hongbao=(TextView)findViewById(R.id.seed_hongbao);
        seed_desc_img_list=(NoScrollListView)findViewById(R.id.seed_desc_img_list);
        ll=(LinearLayout)findViewById(R.id.ll_point_group);
        seed_cart=(LinearLayout)findViewById(R.id.seed_cart);
        seed_connect=(LinearLayout)findViewById(R.id.seed_connect);
        seed_collect=(LinearLayout)findViewById(R.id.seed_collect);
        add_cart=(TextView)findViewById(R.id.add_cart);
        buy_now=(TextView)findViewById(R.id.buy_now);
        ib_like_seed=(ImageView)findViewById(R.id.ib_like_seed);
        ib_like_seed_desc=(TextView)findViewById(R.id.ib_like_seed_desc);
        tv_seed_img=(ImageView)findViewById(R.id.tv_seed_img);        
        frameLayout=(RelativeLayout)findViewById(R.id.frameLayout);
        progressBar=(RelativeLayout)findViewById(R.id.progressBar);
        scorll=(PullPushLayout)findViewById(R.id.scorll);
        iv_back=(ImageView)findViewById(R.id.iv_back);
        nav_bar=(RelativeLayout)findViewById(R.id.nav_bar);
        title_desc=(TextView)findViewById(R.id.title_desc);
        cart=(ImageView)findViewById(R.id.cart);
        linearLayout_cart=(LinearLayout)findViewById(R.id.linearLayout_cart);
        viewpager_bottom=(LinearLayout)findViewById(R.id.viewpager_bottom);
        // A missing cart_num preference yields "", which is treated like "0" below and hides the
        // badge.
        SharedPreferences sharedPref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		cart_num=sharedPref.getString("cart_num", "");
		badge_cart = new BadgeView(getApplicationContext(), linearLayout_cart);
		if(cart_num.equals("0")||cart_num.equals("")){
			badge_cart.hide();
		}else{
			badge_cart.setText(cart_num);
			badge_cart.show();
		}
        // Initial header state: back button background at alphaMax, nav bar background fully
        // transparent and title hidden; onSlide moves between these as the content scrolls.
        bgBackDrawable=iv_back.getBackground();
        bgBackDrawable.setAlpha(alphaMax);
        bgNavBarDrawable=nav_bar.getBackground();
        bgNavBarDrawable.setAlpha(0);
        title_desc.setVisibility(View.GONE);
        scorll.smoothScrollTo(0, 0);
        scorll.setOnTouchEventMoveListenre(new PullPushLayout.OnTouchEventMoveListenre() {
			
			@Override
			public void onSlideUp(int mOriginalHeaderHeight, int mHeaderHeight) {
				
			}
			
			@Override
			public void onSlideDwon(int mOriginalHeaderHeight, int mHeaderHeight) {
							
			}
			
			@Override
			public void onSlide(int alpha) {
				// Cross-fade on scroll: for alpha 60 the back button gets 120 and the nav bar 60;
				// for alpha 200 the difference is -20, clamped to 0, which also shows the title.
				// The title therefore appears only once alpha reaches alphaMax.
				int alphaReverse = alphaMax-alpha;
				if(alphaReverse<0)alphaReverse=0;
				bgBackDrawable.setAlpha(alphaReverse);
				bgNavBarDrawable.setAlpha(alpha);
				if(alphaReverse==0){
					title_desc.setVisibility(View.VISIBLE);
				}else{
					title_desc.setVisibility(View.GONE);
				}
			}
		});
        
        inflater = LayoutInflater.from(this);
        // Allocated even for 0 or 1 images, but only the carousel branch below fills it.
        indicator_imgs = new ImageView[num_show];
        // With several images, each page carries its image URL in a text view; for num_show 3 the
        // pages point at seed_image_show/<seed_id>/1, /2 and /3, and the dot row is built to
        // match.
        if(num_show>1){
        	for (int i = 0; i < num_show; i++) {
        		item = inflater.inflate(R.layout.view_pager_item, null);
        		TextView url=((TextView)item.findViewById(R.id.url));        		        		
        		url.setText(URL_UTIL.imgUrl()+"seed_image_show/"+seed_id+"/"+(i+1));
        		list.add(item);
        	}
        	SeedViewPagerAdapter adapter = new SeedViewPagerAdapter(SeedActivityV2.this,list);
        	viewpager.setAdapter(adapter);
        	viewpager.setOnPageChangeListener(new MyListener());
        	initIndicator();
        }else{                       
            viewpager.setVisibility(View.GONE);
            viewpager_bottom.setVisibility(View.GONE);
            tv_seed_img.setVisibility(View.VISIBLE);
    		String imgUrl = URL_UTIL.imgUrl() +"seed_image_v2/" + seed_id + ".jpg"
    				+ "/high";
    		AsyncImageLoader loader = new AsyncImageLoader(getApplicationContext());
    		File sdCardDir = Environment.getExternalStorageDirectory();
    		try {
    			// The cache directory is created first so the loader can write to it; if
    			// getCanonicalPath throws, the exception is only printed and no cache directory is
    			// set, while caching to file is still switched on below.
    			File file_size = new File(sdCardDir.getCanonicalPath()+"/pelronex");
    			if(!file_size.exists()){
    					file_size.mkdirs();
    			}
    			loader.setCachedDir(sdCardDir.getCanonicalPath()+"/pelronex");
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		loader.setCache2File(true);
    		loader.downloadImage(imgUrl, true,
    				new AsyncImageLoader.ImageCallback() {
    					public void onImageLoaded(Bitmap imageBitmap,
    							String imageUrl) {
    						// A null bitmap means the download or decode failed, so a bundled
    						// failure picture is shown instead.
    						if (imageBitmap != null) {
    							tv_seed_img.setImageBitmap(imageBitmap);
    						} else {
    							tv_seed_img.setImageResource(R.drawable.picture_fail_small);
    						}
    					}
    				});
        }
			
		// Description image URLs are numbered from 1 to num_desc under seed_image_desc/<seed_id>/;
		// with num_desc 0 the adapter receives an empty list.
		List<String> datas = new ArrayList<String>();
		for(int i=0;i<num_desc;i++){
			datas.add(URL_UTIL.imgUrl()+"seed_image_desc/"+seed_id+"/"+(i+1));
		}
		SimpleSeedDescImgAdapter mAdapter = new SimpleSeedDescImgAdapter(this, datas);
		seed_desc_img_list.setAdapter(mAdapter);
	}
	
	public void setData(){
		
		// The database stays open only while the product and its bonus stage are read; handlers
		// that need the stage later open their own connection.
		DatabaseImp db=new DatabaseImp(getApplicationContext());
		db.open();
		seed=db.get_seed_with_id(Long.parseLong(seed_id));
		
    	// The stage is read through seed, so the product row must exist for seed_id.
    	Bonus_Stage stage=db.get_stage_with_seedid(seed.getId());
    	seed_name.setText(seed.getName());
    	// A price of exactly 0.0 marks a product without a fixed price: the price field gets a
    	// small grey text label, and the reward is shown as a percentage built from the stage's
    	// amount rate and percentage, with "%" appended.
    	if(seed.getPrice()==0.0){
    		seed_price.setText("价格面议");
    		seed_price.setTextColor(this.getResources().getColor(R.color.text_color3));
    		seed_price.setTextSize(12);
    		// The stage is fetched a second time here for its amount rate; stage already holds the
    		// row for the same seed id.
    		String amount=""+Arith.mul(Arith.mul(Arith.div(db.get_stage_with_seedid(seed.getId()).getAmount_rate(),100),Arith.sub(1,Arith.div(stage.getPercentage(),100))),100)+"%";
        	seed_hongbao.setText(amount);
    	}else{
    		seed_price.setText("¥"+seed.getPrice());
    		DecimalFormat df1 = new DecimalFormat("#0.00");
    		// For a priced product the reward is the stage amount scaled by (1 - percentage/100)
    		// and formatted with "#0.00", so a result of 3.5 shows as "3.50".
    		String amount=df1.format(Arith.mul(stage.getAmount(), Arith.sub(1,Arith.div(stage.getPercentage(), 100))));
        	seed_hongbao.setText(amount);
    	}
    	
    	db.close();
    	
    	seed_invite.setOnClickListener(inventClick);
    	seed_cart.setOnClickListener(cartClick);
    	seed_connect.setOnClickListener(connectClick);
    	// This listener is set again below; for a price of 0.0 it is replaced so that add_cart
    	// opens the route screen instead of adding to the cart.
    	add_cart.setOnClickListener(addCartClick);
    	if(seed.getPrice()==0.0){
    		buy_now.setText("立即购买");
    		add_cart.setText("购买地址");
    		add_cart.setOnClickListener(routeClick);
    		buy_now.setOnClickListener(buynowClick);
    	}else{
    		add_cart.setText("加入购物车");
    		add_cart.setOnClickListener(addCartClick);
    		buy_now.setText("立即购买");
    		buy_now.setOnClickListener(buynowClick);
    	}
        // Network state is sampled once when setData runs; the collect handlers test this
        // snapshot, not the state at click time.
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // favorite decides whether the collect button removes or adds the favorite; the task
        // receives the icon, button and label views, presumably so it can update them when done.
        if(favorite==1){
        	ib_like_seed.setImageResource(R.drawable.seed_collected);
	        seed_collect.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (networkInfo != null) {
						SharedPreferences sharedPref = getSharedPreferences(
								"mypref", Context.MODE_PRIVATE);
						String user_account = sharedPref.getString("username",
								"");
						RemoveFavoriteTask task;
						try {
							task = new RemoveFavoriteTask(
									SeedActivityV2.this,
									user_account, seed_id,
									ib_like_seed, seed_collect,ib_like_seed_desc);
							// The task runs on a plain background thread; a failure while
							// constructing it is only logged.
							Thread t = new Thread(task);
							t.start();
						} catch (Exception e) {
							Log.e("SubmitCodeActivity", e.toString());
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"网络链接错误", Toast.LENGTH_SHORT).show();
					}
				}
			});        
        }else{
        	ib_like_seed.setImageResource(R.drawable.seed_collect);
        	seed_collect.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (networkInfo != null) {
						SharedPreferences sharedPref = getSharedPreferences(
								"mypref", Context.MODE_PRIVATE);
						String user_account = sharedPref.getString("username",
								"");
						AddFavoriteTask task;
						try {
							// The 0 argument is passed as given to AddFavoriteTask.
							task = new AddFavoriteTask(
									SeedActivityV2.this,
									user_account, seed_id,
									ib_like_seed,  seed_collect,0,ib_like_seed_desc);
							Thread t = new Thread(task);
							t.start();
						} catch (Exception e) {
							Log.e("SubmitCodeActivity", e.toString());
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"网络链接错误", Toast.LENGTH_SHORT).show();
					}
				}
			});
        }
	}
    
	 /**
	  * Keeps the dot row in step with the pager: every dot is reset to the unselected image and
	  * the one at the new position is highlighted. The pager has exactly num_show pages, so
	  * position always indexes indicator_imgs.
	  */
	 private class MyListener implements OnPageChangeListener{

	        @Override
	        public void onPageScrollStateChanged(int arg0) {
	            
	        }

	        @Override
	        public void onPageScrolled(int arg0, float arg1, int arg2) {
	            
	        }
	        @Override
	        public void onPageSelected(int position) {
				for(int i=0;i<indicator_imgs.length;i++){
					indicator_imgs[i].setBackgroundResource(R.drawable.dot1);
				}
				
				indicator_imgs[position]
						.setBackgroundResource(R.drawable.dot2);
	        }	      
	    }
	 /**
	  * Builds one 10 by 10 pixel dot per showcase image with 7 and 10 pixel margins, marking the
	  * first as selected to match the pager's starting page.
	  */
	 private void initIndicator(){
			for(int i=0;i<num_show;i++){
				//添加小图片
				ImageView imgView = new ImageView(this);
				LayoutParams params_linear = new LayoutParams(10, 10);
				params_linear.setMargins(7, 10, 7, 10);
				imgView.setLayoutParams(params_linear);
				indicator_imgs[i]=imgView;
				if (i == 0) {
					indicator_imgs[i].setBackgroundResource(R.drawable.dot2);
				} else {
					indicator_imgs[i].setBackgroundResource(R.drawable.dot1);
				}
				ll.addView(indicator_imgs[i]);
			}
	 }
	    
	/**
	 * Invite button: a product with supported == 0 (read from the database row, not from the
	 * Intent's supported field) only shows a notice whose positive button opens a second dialog
	 * with the merchant's number and a call action. Any other value opens the three-option share
	 * popup.
	 */
	private View.OnClickListener inventClick=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if(seed.getSupported()==0){
			    String title = "温馨提示";
			    String message = "VIP顾客或购买商品后才可以邀请朋友哦";
			    AlertDialog ad = new AlertDialog.Builder(SeedActivityV2.this,R.style.PDTheme).setTitle(title).setMessage(message).setPositiveButton("咨询商家", new DialogInterface.OnClickListener() {
			            //Action for "Yes".
			            public void onClick(final DialogInterface dialog, final int whichButton)
			            {
			            	new AlertDialog.Builder(SeedActivityV2.this,R.style.PDTheme).setMessage("商家电话："+seed.getContact()).setIcon(R.drawable.ic_dialog_alert).setPositiveButton("立即拨打", new DialogInterface.OnClickListener() {
		                        
		                        public void onClick(DialogInterface dialog, int whichButton) {
		                            
		                            //用intent启动拨打电话   
		                            Intent phoneIntent = new Intent("android.intent.action.CALL", 
		                            		Uri.parse("tel:"+seed.getContact()));
		                            // ACTION_CALL places the call directly instead of opening the
		                            // dialer.
		                            startActivity(phoneIntent);  
		                                
		                        }
		                    }).setNegativeButton("取消", null).show();
			            }
			        }).setNegativeButton("我知道了", null).show();
			    ad.setCancelable(false);
			    // The platform's title divider is looked up by its resource name after show(),
			    // because the dialog's views exist only then, and recolored with the app theme
			    // color.
			    int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider",null,null);
				View divider = ad.findViewById(dividerId);
			
				divider.setBackgroundColor(getResources().getColor(R.color.theme));
 			    
			}else{
				// The popup's three buttons map to the WeChat share, the QQ share and the
				// phone-number invitation handlers below, in that order.
				menuWindow = new SelectPicPopupWindow(SeedActivityV2.this, firstOnClick,secondOnClick,thirdOnClick, 1);
		        menuWindow.showAtLocation((View) findViewById(R.id.scorll),
		                Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}
	};    
	
	/**
	 * Jumps to the main screen's tab "2" and closes this screen.
	 */
	private View.OnClickListener cartClick=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(SeedActivityV2.this,
					MainActivity.class);
			intent.putExtra("CURRENT_TAB", "2");
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * Calls the merchant number stored on the product directly via ACTION_CALL.
	 */
	private View.OnClickListener connectClick=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent phoneIntent = new Intent("android.intent.action.CALL", 
            		Uri.parse("tel:"+seed.getContact()));
            startActivity(phoneIntent); 
		}
	};
	
	/**
	 * Opens the route screen with the product address as "end" and forwards every navigation extra
	 * so that screen can send the user back here; tab is added only when non-empty.
	 */
	private View.OnClickListener routeClick=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent i=new Intent(SeedActivityV2.this,RouteActivity.class);
			i.putExtra(EXTRAS_ACTIVITY_FROM, activity_from);
			i.putExtra(EXTRAS_SEED_ID, seed_id);
			i.putExtra("end", seed.getAddress());
			i.putExtra("type", type);
			i.putExtra("code", code);
			i.putExtra("flag", flag);
			if(tab!=null&&!tab.equals("")){
				i.putExtra("tab", tab);
			}
			i.putExtra("favorite_activity_from", favorite_activity_from);
			i.putExtra("record_nickname", record_nickname);
			i.putExtra("record_other_user_id", record_other_user_id);
			i.putExtra("record_user_id", record_user_id);
			i.putExtra("record_id", record_id);
			i.putExtra("accessary_id", accessary_id);
			i.putExtra("money_record_activity_from", money_record_activity_from);
			i.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
			startActivity(i);
			finish();
		}
	};
	
/**
 * Submits a code with the stored username and password, role "son", and this screen's code, type
 * and origin; the clicked view and pd are handed to the task as well.
 */
private View.OnClickListener hongbaoClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			SharedPreferences sharedPref = getSharedPreferences(
					"mypref", Context.MODE_PRIVATE);
			String user_account = sharedPref.getString("username",
					"");
			String account_pwd = sharedPref.getString("password",
					"");
			
			CodeSubmitTask c = new CodeSubmitTask(SeedActivityV2.this,
					user_account, account_pwd, seed_id, "son", code,
					type, activity_from, v, pd);
			c.execute();
		}
	};
	
	/**
	 * Opens the QR scanner for this product with role "son" and the record extras; CLEAR_TOP
	 * reuses an existing scanner instance on the back stack instead of stacking a new one.
	 */
	private View.OnClickListener sweepClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent();
			intent.setClass(SeedActivityV2.this, MipcaActivityCapture.class);
			intent.putExtra("SEED_ID", seed_id);
			intent.putExtra("ROLE_SUBMISSION", "son");
			intent.putExtra("ACTIVITY_FROM", activity_from);
			intent.putExtra("log", "1");
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};	
	
	/**
	 * Add to cart: with invited == 0 the user must confirm in a non-cancelable dialog first; both
	 * paths then run the same steps. The task receives quantity "1", the stored credentials and
	 * user id, plus the progress bar, cart view, count and badge, and the progress bar is made
	 * visible before the thread starts.
	 */
	private View.OnClickListener addCartClick=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			if(invited==0){
				String title = "提示";
				String message = "没接受过小伙伴邀请，购买后不能得到红包哦～是否继续？";
				AlertDialog ad = new AlertDialog.Builder(SeedActivityV2.this,R.style.PDTheme).setTitle(title).setMessage(message).setPositiveButton("继续", new DialogInterface.OnClickListener() {
			            
			        	public void onClick(final DialogInterface dialog, final int whichButton){
							// Unlike the collect buttons, this checks connectivity at click time.
							Networking mNetworking = new Networking(
									getApplicationContext());
							if (mNetworking.isNetworkOnline()) {
								SharedPreferences sharedPref = getSharedPreferences(
										"mypref", Context.MODE_PRIVATE);
								String user_account = sharedPref.getString("username",
										"");
								String account_pwd = sharedPref.getString("password",
										"");
								// User id defaults to 0 when no login has been stored.
								Long user_id = sharedPref.getLong("userid", 0);
								progressBar.setVisibility(RelativeLayout.VISIBLE);
								AddToCartTask task;
								try {
									task = new AddToCartTask(
											SeedActivityV2.this, user_account, account_pwd,
											seed_id, "1", user_id, progressBar,
											linearLayout_cart, cart_num, badge_cart);
									Thread thread=new Thread(task);
									thread.start();
								} catch (Exception e) {
									Log.e("NotUsedCommercialActivity", e.toString());
								}
		
							} else {
								Toast.makeText(getApplicationContext(), "网络异常",
										Toast.LENGTH_SHORT).show();
							}}
			        }).setNegativeButton("稍后再来", null).show();
			    ad.setCancelable(false);
			    int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider",null,null);
				View divider = ad.findViewById(dividerId);
			
				divider.setBackgroundColor(SeedActivityV2.this.getResources().getColor(R.color.theme));
			}else{
				Networking mNetworking = new Networking(
						getApplicationContext());
				if (mNetworking.isNetworkOnline()) {
					SharedPreferences sharedPref = getSharedPreferences(
							"mypref", Context.MODE_PRIVATE);
					String user_account = sharedPref.getString("username",
							"");
					String account_pwd = sharedPref.getString("password",
							"");
					Long user_id = sharedPref.getLong("userid", 0);
					progressBar.setVisibility(RelativeLayout.VISIBLE);
					AddToCartTask task;
					try {
						task = new AddToCartTask(
								SeedActivityV2.this, user_account, account_pwd,
								seed_id, "1", user_id, progressBar,
								linearLayout_cart, cart_num, badge_cart);
						Thread thread=new Thread(task);
						thread.start();
					} catch (Exception e) {
						Log.e("NotUsedCommercialActivity", e.toString());
					}

				} else {
					Toast.makeText(getApplicationContext(), "网络异常",
							Toast.LENGTH_SHORT).show();
				}
			}
		
		}
	};
	
	/**
	 * Buy now: with invited == 0 a non-cancelable confirmation comes first; both paths open the
	 * payment screen with the same extras and finish this one.
	 */
	private View.OnClickListener buynowClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    if(invited==0){
				String title = "提示";
				String message = "没接受过小伙伴邀请，购买后不能得到红包哦～是否继续？";
				AlertDialog ad = new AlertDialog.Builder(SeedActivityV2.this,R.style.PDTheme).setTitle(title).setMessage(message).setPositiveButton("继续", new DialogInterface.OnClickListener() {
			            
			        	public void onClick(final DialogInterface dialog, final int whichButton){
							Intent intent = new Intent();
							intent.setClass(SeedActivityV2.this,
									PaySeedActivity.class);
							intent.putExtra("code", code);
							intent.putExtra("tab", tab);
							intent.putExtra("SEED_ID", seed_id);
							intent.putExtra("ACTIVITY_FROM", activity_from);
							// Only the type codes "01", "02", "04" and "05" are forwarded; any
							// other value, "03" for example, or an empty type is sent as "".
							if(type!=null&&(type.equals("01")||type.equals("02")||type.equals("04")||type.equals("05"))){
								intent.putExtra("type", type);
							}else{
								intent.putExtra("type", "");
							}
							intent.putExtra("flag", flag);
							intent.putExtra("favorite_activity_from", favorite_activity_from);
							intent.putExtra("record_nickname", record_nickname);
							intent.putExtra("record_other_user_id", record_other_user_id);
							intent.putExtra("record_user_id", record_user_id);
							intent.putExtra("record_id", record_id);
							intent.putExtra("accessary_id", accessary_id);
							intent.putExtra("money_record_activity_from", money_record_activity_from);
							intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
							// Tells the payment screen which screen launched it.
							intent.putExtra("pay_activity_from", "SeedActivityV2");
							startActivity(intent);
							finish();
			        }}).setNegativeButton("稍后再买", null).show();
			    ad.setCancelable(false);
			    int dividerId = ad.getContext().getResources().getIdentifier("android:id/titleDivider",null,null);
				View divider = ad.findViewById(dividerId);
			
				divider.setBackgroundColor(SeedActivityV2.this.getResources().getColor(R.color.theme));
		    }else{
		    	Intent intent = new Intent();
				intent.setClass(SeedActivityV2.this,
						PaySeedActivity.class);
				intent.putExtra("code", code);
				intent.putExtra("tab", tab);
				intent.putExtra("SEED_ID", seed_id);
				intent.putExtra("ACTIVITY_FROM", activity_from);
				if(type!=null&&(type.equals("01")||type.equals("02")||type.equals("04")||type.equals("05"))){
					intent.putExtra("type", type);
				}else{
					intent.putExtra("type", "");
				}
				intent.putExtra("flag", flag);
				intent.putExtra("favorite_activity_from", favorite_activity_from);
				intent.putExtra("record_nickname", record_nickname);
				intent.putExtra("record_other_user_id", record_other_user_id);
				intent.putExtra("record_user_id", record_user_id);
				intent.putExtra("record_id", record_id);
				intent.putExtra("accessary_id", accessary_id);
				intent.putExtra("money_record_activity_from", money_record_activity_from);
				intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
				intent.putExtra("pay_activity_from", "SeedActivityV2");
				startActivity(intent);
				finish();
		    }
		}
	};
	
	/**
	 * WeChat share: builds a web page link from the user id and product id, titled with the
	 * sender's nickname (or account name when the nickname is empty) and the reward. The reward is
	 * the stage amount, or 0.0 when no stage row exists.
	 */
	public View.OnClickListener firstOnClick = new View.OnClickListener() {
        public void onClick(View arg0) {
            menuWindow.dismiss();// 关闭 
            SharedPreferences sharedPref=getSharedPreferences("mypref",Context.MODE_PRIVATE);
    		Long user_id=sharedPref.getLong("userid", 0);
    		String nickname=sharedPref.getString("nickname", "");
    		String user_account=sharedPref.getString("username", "");
    		Double amount=0.0;
			DatabaseImp db = new DatabaseImp(SeedActivityV2.this);
			db.open();
			Bonus_Stage bonus_Stage=db.get_stage_with_seedid(seed.getId());
			db.close();
			if(bonus_Stage!=null){
				amount=bonus_Stage.getAmount();
			}
            menuWindow.dismiss();
            WXWebpageObject webpage = new WXWebpageObject();
    		webpage.webpageUrl = URL_UTIL.wechatUrl()+"wechat_invent/"+user_id+"/"+seed.getId();
    		WXMediaMessage msg = new WXMediaMessage(webpage);
    		if(nickname.equals("")){
    			// The pay_bonus flag "true" together with a 0.0 price uses the stage's amount rate
    			// as a percentage; every other case uses the fixed amount.
    			if(seed.getPay_bonus().equals("true")&&seed.getPrice()==0.0){
    				msg.title = user_account+"邀请您购买"+seed.getName()+"，红包为"+bonus_Stage.getAmount_rate()+"%";
    			}else{
    				msg.title = user_account+"邀请您购买"+seed.getName()+"，红包为"+amount+"元";
    			}
    			
    		}else{
    			if(seed.getPay_bonus().equals("true")&&seed.getPrice()==0.0){
    				msg.title = nickname+"邀请您购买"+seed.getName()+"，红包为"+bonus_Stage.getAmount_rate()+"%";
    			}else{
    				msg.title = nickname+"邀请您购买"+seed.getName()+"，红包为"+amount+"元";
    			}
    			
    		}
    		msg.description = seed.getSlogan();
    		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo91);
    		// The thumbnail is the bundled logo, converted to bytes because the message carries
    		// thumbData as a byte array.
    		msg.thumbData = Util.bmpToByteArray(thumb, true);

    		SendMessageToWX.Req req = new SendMessageToWX.Req();
    		// Prefixing the type to the current time gives each request its own transaction id.
    		req.transaction = buildTransaction("webpage");
    		req.message = msg;
    		// Scene 0 is the SDK's chat-session target, so the link goes to a WeChat conversation.
    		req.scene = 0;
    		api.sendReq(req);
        }

    };
    /**
     * QQ share: builds a parameter Bundle for Tencent.shareToQQ with the same title rules and link
     * as the WeChat share, then hands it to doShareToQQ.
     */
    public View.OnClickListener secondOnClick = new View.OnClickListener() {
        public void onClick(View arg0) {
            menuWindow.dismiss();
            SharedPreferences sharedPref=getSharedPreferences("mypref",Context.MODE_PRIVATE);
    		Long user_id=sharedPref.getLong("userid", 0);
    		String nickname=sharedPref.getString("nickname", "");
    		String user_account=sharedPref.getString("username", "");
    		Double amount=0.0;
			DatabaseImp db = new DatabaseImp(SeedActivityV2.this);
			db.open();
			Bonus_Stage bonus_Stage=db.get_stage_with_seedid(seed.getId());
			db.close();
			if(bonus_Stage!=null){
				amount=bonus_Stage.getAmount();
			}
            menuWindow.dismiss();
            Bundle params = new Bundle();
            String title="";
            // share type 5 shares a local image only
            if(shareType != 5){
            	if(nickname.equals("")){
        			if(seed.getPay_bonus().equals("true")&&seed.getPrice()==0.0){
        				title = user_account+"邀请您购买"+seed.getName()+"，红包为"+bonus_Stage.getAmount_rate()+"%";
        			}else{
        			    title = user_account+"邀请您购买"+seed.getName()+"，红包为"+amount+"元";
        			}
        			
        		}else{
        			if(seed.getPay_bonus().equals("true")&&seed.getPrice()==0.0){
        				title = nickname+"邀请您购买"+seed.getName()+"，红包为"+bonus_Stage.getAmount_rate()+"%";
        			}else{
        				title = nickname+"邀请您购买"+seed.getName()+"，红包为"+amount+"元";
        			}
        			
        		}
                params.putString("title",title);
                params.putString("targetUrl", URL_UTIL.wechatUrl()+"wechat_invent/"+user_id+"/"+seed.getId());
                params.putString("summary", seed.getSlogan());
            }
            // For share type 5 the image is the cached file under the app's folder on external
            // storage, named by product id; otherwise it is the product image URL on the server.
            File sdCardDir = Environment.getExternalStorageDirectory();
            if(shareType == 5){
            	try {
        			params.putString("imageLocalUrl", sdCardDir.getCanonicalPath()+"/pelronex/"+seed.getId()+".jpg");
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
            }else{
            	params.putString("imageUrl", URL_UTIL.imgUrl()+"seed_image/"+seed.getId()+".jpg");
            }
            params.putString(shareType == 5?"imageLocalUrl":"imageUrl"
            		, URL_UTIL.imgUrl()+"seed_image/"+seed.getId()+".jpg");
            
            // req_type carries shareType, and appName names the sharing app in the QQ share sheet.
            params.putString("appName", "优享联客");        
            params.putInt("req_type", shareType);
            params.putInt("cflag", 2);
            if ((mExtarFlag & 1)!=0){
                showToast("在好友选择列表会自动打开分享到qzone的弹窗~~~");
            }
            else if((mExtarFlag & 2)!=0){
                showToast("在好友选择列表隐藏了qzone分享选项~~~");
            }
            doShareToQQ(params);
        }
    };

    /**
     * Opens the phone-number invitation screen with the product id and all navigation extras;
     * INVATION_ACTIVITY_FROM names this screen as the return target.
     */
    public View.OnClickListener thirdOnClick = new View.OnClickListener() {
        public void onClick(View arg0) {
            menuWindow.dismiss();
            Intent intent = new Intent(SeedActivityV2.this,
    				InvationPhoneNum.class);
    		intent.putExtra(EXTRAS_SEED_ID, seed_id);
    		intent.putExtra("type", type);
    		intent.putExtra("flag", flag);
    		intent.putExtra(EXTRAS_ACTIVITY_FROM, activity_from);
    		intent.putExtra("pay_activity_from", "seed");
    		intent.putExtra("code", code);
    		intent.putExtra("favorite_activity_from", favorite_activity_from);
    		intent.putExtra("INVATION_ACTIVITY_FROM", "SeedActivityV2");
    		intent.putExtra("record_nickname", record_nickname);
    		intent.putExtra("record_other_user_id", record_other_user_id);
    		intent.putExtra("record_user_id", record_user_id);
    		intent.putExtra("record_id", record_id);
    		intent.putExtra("accessary_id", accessary_id);
			intent.putExtra("money_record_activity_from", money_record_activity_from);
			intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
    		startActivity(intent);
    		finish();
        }

    };
    
	/**
	 * For "webpage" at time 1234 ms the id is "webpage1234"; a null type yields just "1234".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
    Toast mToast = null;
    /**
     * Reuses one Toast so a new message replaces the one on screen; a fresh Toast is made when
     * none exists yet or the activity is finishing.
     */
    private void showToast(String msg)
    {
        if (mToast !=null && !super.isFinishing())
        {
            mToast.setText(msg);
            mToast.show();
        }
        else{
           mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
           mToast.show();
        }
    }
    
    /**
     * Posts the share to the main thread's handler, so it can be called from any thread; nothing
     * happens while mTencent is null.
     */
    private void doShareToQQ(final Bundle params) {
        // QQ分享要在主线程做
        ThreadManager.getMainHandler().post(new Runnable() {
            
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(SeedActivityV2.this, params, qqShareListener);
                }
            }
        });
    }
    /**
     * Receives the result of the QQ share: a cancel is reported only when shareType is not 5, a
     * completion shows the SDK's response, and an error shows its message.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        	if(shareType != 5){
        		 QQUtil.toastMessage(SeedActivityV2.this, "onCancel: ");
        	}
        }
        @Override
        public void onComplete(Object response) {
            QQUtil.toastMessage(SeedActivityV2.this, "onComplete: " + response.toString());
        }
        @Override
        public void onError(UiError e) {
            QQUtil.toastMessage(SeedActivityV2.this, "onError: " + e.errorMessage, "e");
        }
    };	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Hardware back: picks a return screen from activity_from and finishes this one, so this
	 * screen never stays on the back stack. For example "PopularActivity" returns to the main
	 * screen's tab "1" with inner tab "1"; an unknown origin goes to the main screen with only tab
	 * "0".
	 */
	@Override
	public void onBackPressed() {
		Intent intent;
		if (activity_from.equals("FindTabActivity")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
		} else if (activity_from.equals("HomeV2Activity")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		} else if (activity_from.equals("FavoriteSeedActivity")) {
			intent = new Intent(this, FavoriteSeedActivity.class);
			if(favorite_activity_from!=null&&!favorite_activity_from.equals("")){
				intent.putExtra("favorite_activity_from", favorite_activity_from);
			}
		} else if (activity_from.equals("VIPSeedActivity")) {
			intent = new Intent(this, BuySeedMainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		} else if (activity_from.equals("InvationSeedActivity")) {
			intent = new Intent(this, BuySeedMainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
		}else if(activity_from.equals("RecordDetailActivity")){
			// The record and transaction screens get their identifying extras back, so they can
			// reopen the same entry.
			intent =new Intent(this, RecordDetailActivity.class);
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
		}else if(activity_from.equals("OwnPelronexActivity")){
			intent =new Intent(this, OwnPelronexActivity.class);
		}else if(activity_from.equals("TransactionDetailActivity")){
			intent =new Intent(this, TransactionDetailActivity.class);
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
			intent.putExtra("type", type);
			intent.putExtra("accessary_id", accessary_id);
			intent.putExtra("money_record_activity_from", money_record_activity_from);
			intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
		}else if(activity_from!=null&&activity_from.equals("SendInvitationActivity")){
			intent = new Intent(this, SenderMainActivity.class);
			// flag values "0", "1" and "2" pass through as the tab; anything else, including the
			// default "", selects tab "0".
			if (flag.equals("0")) {
				intent.putExtra("tab", "0");
			} else if (flag.equals("1")) {
				intent.putExtra("tab", "1");
			} else if (flag.equals("2")) {
				intent.putExtra("tab", "2");
			} else {
				intent.putExtra("tab", "0");
			}
		}else if(activity_from!=null&&activity_from.equals("ReceiveInvitationActivity")){
			intent = new Intent(this, ReceiverMainActivity.class);
			if (flag.equals("0")) {
				intent.putExtra("tab", "0");
			} else if (flag.equals("1")) {
				intent.putExtra("tab", "1");
			} else if (flag.equals("2")) {
				intent.putExtra("tab", "2");
			} else {
				intent.putExtra("tab", "0");
			}
		}else if (activity_from.equals("RecommendedActivity")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "0");
		} else if (activity_from.equals("PopularActivity")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "1");
		} else if (activity_from.equals("SameCitySeedActivity")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "2");
		} else if (activity_from.equals("MipcaActivityCapture")) {
			intent = new Intent(this, BuySeedMainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", "0");
		}
		// The new screen is started before finish, so the user lands on the chosen screen.
		startActivity(intent);
		finish();
	}
	/**
	 * Same origin-to-screen mapping as the hardware back handler, taking the clicked View; the
	 * only difference is that a FindTabActivity origin also forwards the stored tab.
	 */
	public void onBackPressed(View view) {
		Intent intent;
		if (activity_from.equals("FindTabActivity")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", tab);
		} else if (activity_from.equals("HomeV2Activity")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		} else if (activity_from.equals("FavoriteSeedActivity")) {
			intent = new Intent(this, FavoriteSeedActivity.class);
			if(favorite_activity_from!=null&&!favorite_activity_from.equals("")){
				intent.putExtra("favorite_activity_from", favorite_activity_from);
			}
		} else if (activity_from.equals("VIPSeedActivity")) {
			intent = new Intent(this, BuySeedMainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		} else if (activity_from.equals("InvationSeedActivity")) {
			intent = new Intent(this, BuySeedMainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
		}else if(activity_from.equals("RecordDetailActivity")){
			intent =new Intent(this, RecordDetailActivity.class);
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
		}else if(activity_from.equals("OwnPelronexActivity")){
			intent =new Intent(this, OwnPelronexActivity.class);
		}else if(activity_from.equals("TransactionDetailActivity")){
			intent =new Intent(this, TransactionDetailActivity.class);
			intent.putExtra("record_nickname", record_nickname);
			intent.putExtra("record_other_user_id", record_other_user_id);
			intent.putExtra("record_user_id", record_user_id);
			intent.putExtra("record_id", record_id);
			intent.putExtra("type", type);
			intent.putExtra("accessary_id", accessary_id);
			intent.putExtra("money_record_activity_from", money_record_activity_from);
			intent.putExtra("transaction_detail_activity_from", transaction_detail_activity_from);
		}else if(activity_from!=null&&activity_from.equals("SendInvitationActivity")){
			intent = new Intent(this, SenderMainActivity.class);
			if (flag.equals("0")) {
				intent.putExtra("tab", "0");
			} else if (flag.equals("1")) {
				intent.putExtra("tab", "1");
			} else if (flag.equals("2")) {
				intent.putExtra("tab", "2");
			} else {
				intent.putExtra("tab", "0");
			}
		}else if(activity_from!=null&&activity_from.equals("ReceiveInvitationActivity")){
			intent = new Intent(this, ReceiverMainActivity.class);
			if (flag.equals("0")) {
				intent.putExtra("tab", "0");
			} else if (flag.equals("1")) {
				intent.putExtra("tab", "1");
			} else if (flag.equals("2")) {
				intent.putExtra("tab", "2");
			} else {
				intent.putExtra("tab", "0");
			}
		}else if (activity_from.equals("RecommendedActivity")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "0");
		} else if (activity_from.equals("PopularActivity")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "1");
		} else if (activity_from.equals("SameCitySeedActivity")) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("CURRENT_TAB", "1");
			intent.putExtra("tab", "2");
		} else if (activity_from.equals("MipcaActivityCapture")) {
			intent = new Intent(this, BuySeedMainActivity.class);
			intent.putExtra("CURRENT_TAB", "0");
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", "0");
		}
		// Starting the target and finishing here keeps this screen off the back stack, as in the
		// hardware back handler.
		startActivity(intent);
		finish();
	}
	
	
}
