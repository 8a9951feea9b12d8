/*
 * Fetches the banner list from the server on a worker thread, parses it into Banner objects and
 * hands them to the UI thread, which turns each banner into an ADInfo and an ImageView and
 * configures the carousel to auto-scroll. If the response is missing or its status is not "1", the
 * banner area is hidden and the network-failure image is shown with a toast. Tapping a banner
 * passes its link to AnalysisUrl, which opens a product, tab, invitation page or web view.
 */
package com.pelronex.tasks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelronex.main.MainActivity;
import com.pelronex.models.ADInfo;
import com.pelronex.models.Banner;
import com.pelronex.tabs.InvitationActivity_v2;
import com.pelronex.tabs.WebViewActivity;
import com.pelronex.util.CycleViewPager;
import com.pelronex.util.Networking;
import com.pelronex.util.URL_UTIL;
import com.pelronex.util.ViewFactory;
import com.pelronex.webclient.RestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncBannerListTaskV2 implements Runnable {
	private Activity activity;
	private String username;
	private String password;
	private RelativeLayout relativeLayout1;
	private CycleViewPager cycleViewPager;
	/**
	 * Filled on the worker thread and read only inside runOnUiThread, after the parsing loop has
	 * finished.
	 */
	private ArrayList<Banner> banner_list = new ArrayList<Banner>();
	private ImageView network_fail;
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	
	public SyncBannerListTaskV2(Activity activity,
			String username,
			String password,
			CycleViewPager cycleViewPager,
			RelativeLayout relativeLayout1,
			ImageView network_fail){
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.relativeLayout1 = relativeLayout1;
		this.cycleViewPager = cycleViewPager;
		this.network_fail = network_fail;
	}
	
	@Override
	public void run() {
		try {
			// Failures are only logged, so control always reaches the null check on
			// RestClient.feed below.
			RestClient.connect_sync_banner_list ( URL_UTIL.serverUrl() + "sync_banner_list",
					username, password );
		} catch (Exception e) {
			Log.i("doInBackground: ", e.toString());
		}
		
		// The response is read from the static RestClient.feed field rather than from a return
		// value.
		String result = RestClient.feed;
		if (result != null) {
			Log.i("PostExecute: ", result);
			// Stays "" if parsing fails, which sends a malformed response down the failure branch.
			String status = "";
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				status = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (status.equals("1")) {
				// A JSONException partway through keeps the banners already added before it.
				try {
					JSONArray banner_j = json.getJSONArray("banner_list");
					for ( int i = 0; i < banner_j.length(); i++) {  
						Log.e("Test Json","banner_j is not null");
						JSONObject object = new JSONObject (banner_j.get(i).toString() );
						Log.e("Test Json","Json String: "+banner_j.get(i).toString() );
						
						banner_list.add( Banner.convertFromJSONStage( object )  );
					}  
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				activity.runOnUiThread(new Runnable () {
					@Override
					public void run() {
						for (int i = 0; i < banner_list.size(); i++) {
							ADInfo info = new ADInfo();
							info.setUrl(banner_list.get(i).getImg_url());
							info.setContent( banner_list.get(i).getLink_url() );
							infos.add(info);
						}
						// An empty list leaves the carousel unconfigured and does not show the
						// failure view.
						if (infos.isEmpty()) {
							return;
						}

						// 将最后一个ImageView添加进来
						views.add(ViewFactory.getImageView(activity, infos
								.get(infos.size() - 1).getUrl()));
						// The views are padded on both ends: for infos A, B, C they become C, A,
						// B, C, A, so there are n+2 pages around the n real ones.
						for (int i = 0; i < infos.size(); i++) {
							views.add(ViewFactory.getImageView(activity, infos
									.get(i).getUrl()));
						}
						// 将第一个ImageView添加进来
						views.add(ViewFactory.getImageView(activity, infos.get(0)
								.getUrl()));

						// 设置循环，在调用setData方法前调用
						cycleViewPager.setCycle(true);

						// 加载数据
						cycleViewPager.setData(views, infos, mAdCycleViewListener);

						// 设置轮播
						cycleViewPager.setWheel(true);

						// 设置轮播时间3000ms
						cycleViewPager.setTime(3000);
						// 设置圆点指示图标组居中显示
						cycleViewPager.setIndicatorCenter();
					}
				});
				
			} else {
				activity.runOnUiThread(new Runnable () {
					@Override
					public void run() {
						relativeLayout1.setVisibility(View.GONE);
						network_fail.setVisibility(View.VISIBLE);
						Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else {
			activity.runOnUiThread(new Runnable () {
				@Override
				public void run() {
					relativeLayout1.setVisibility(View.GONE);
					network_fail.setVisibility(View.VISIBLE);
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Created with the object, so it already exists when run passes it to setData; the tapped
	 * banner's content holds its link_url.
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			if (cycleViewPager.isCycle()) {
				position = position - 1;
				AnalysisUrl(info.getContent());
			}
		}
	};
	
	public void AnalysisUrl( String url ) {
		String protocol = url.length() >= 3 ? url.substring(0, 3) : url;
		if ( protocol.equals("app")) {
			if (url.indexOf("productDetailPage") != -1) {
				// Takes everything after the first '='; with no '=', indexOf returns -1, so the
				// whole URL is used.
				String product_id = url.substring(url.indexOf("=")+1);
				Networking ntwk_service = new Networking(activity);
				if (ntwk_service.isNetworkOnline()) {
					// Credentials come from the "mypref" preferences, not from this task's fields,
					// and default to "".
					SharedPreferences pref = activity.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
					String username = pref.getString("username", "");
					String password = pref.getString("password", "");
					try {
						GetSeedByIdV3Task getseedbyid = new GetSeedByIdV3Task(
								activity,
								username,
								password,
								product_id,
								"HomeV2Activity",
								"", "", "", "", "","",
								"", "", "", "", "", "");
						new Thread(getseedbyid).start();		 
					} catch (Exception e) {
						Log.e("VIPSeedActivity", e.toString());
					}
				} else {
					Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
				}
			} else if (url.indexOf("findPage") != -1) {
				String target_tab = url.substring(url.indexOf("=")+1);
				Intent intent = new Intent(activity,MainActivity.class);
				// Opens MainActivity on tab "1" and passes the value after '=' as the "tab" extra.
				intent.putExtra("CURRENT_TAB", "1");
				intent.putExtra("tab", target_tab);
				activity.startActivity(intent);
				activity.finish();
			} else if (url.indexOf("invitationPage") != -1) {
				Intent intent = new Intent(activity, InvitationActivity_v2.class);
				activity.startActivity(intent);
				activity.finish();
			}
		} else {
			// Any non-"app" link opens in the in-app web view, and the current activity is
			// finished.
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", url);
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
