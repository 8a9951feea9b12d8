/*
 * Fetches a user's seed categories from the server and turns them into one tab and one grid page
 * per category. run() makes the request on the calling thread, parses each category into the
 * parallel lists names and seed_ids_list, then posts the rest to the UI thread. If any listed seed
 * ID is missing from the local database, the missing IDs are handed to SeedsWithIdListTask
 * together with those lists. Otherwise it builds the tabs and grid pages, adds the pages to the
 * ViewPager, and keeps tab, page and horizontal scroll position in step through the listeners.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pelronex.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.layout.MyPageAdapter;
import com.pelronex.layout.SimpleInvitationV2Adapter;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;
import com.pelronex.tabs.EmptyActivity;
import com.pelronex.util.Arith;
import com.pelronex.util.MyGifView;
import com.pelronex.util.MyGridView;
import com.pelronex.util.Networking;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeedIdsClassificationTask implements Runnable {
	
	/**
	 * run() does its request inline and passes all view work to runOnUiThread, so the task is
	 * meant to be started on a worker thread, for example with new Thread(task).start().
	 */
	public SeedIdsClassificationTask(Activity activity,String username,String password,TabHost tbProductHost,String tab,ViewPager viewpager,HorizontalScrollView hScroller,RelativeLayout relativeLayout1,MyGifView gif1) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.tbProductHost =tbProductHost;
		this.tab = tab;
		this.viewpager = viewpager;
		this.hScroller = hScroller;
		this.relativeLayout1 = relativeLayout1;
		this.gif1 = gif1;
	}
	private Activity activity = null;
	
	private String username = "";
	private String password = "";
	private TabHost tbProductHost;
	private String tab;
	private ViewPager viewpager;
	private HorizontalScrollView hScroller;
	private RelativeLayout relativeLayout1;
	private MyGifView gif1;
	private ArrayList<View> listViews = new ArrayList<View>();
	/**
	 * Category name mapped to its seed IDs; the same data also goes into names and seed_ids_list
	 * below.
	 */
	private HashMap<String,List<Long>> classfication_seed_ids = new HashMap<String,List<Long>>();
	/**
	 * names.get(i) and seed_ids_list.get(i) describe the same category, in the order the JSON
	 * object's keys are iterated.
	 */
	private List<String> names = new ArrayList<String>();
	private List<List<Long>> seed_ids_list = new ArrayList<List<Long>>();

	/**
	 * Lets onPageScrolled re-centre the tab strip only on the first scroll callback, after which
	 * it stays at 1.
	 */
	private int count = 0;
	@Override
	public void run() {
			try {
				RestClient.connect_seed_ids_classification(URL_UTIL.serverUrl() + "seed_ids_classification",username,password);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// The response is read from the static RestClient.feed rather than from a return
			// value, so it is read even when the connect call threw.
			String result = RestClient.feed;
			if (result!= null) {
				Log.i("PostExecute: ",result);
				JSONObject json = null;
				String status = "";
				try {
					json = new JSONObject(result);
					status = json.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only status "1" goes on to parsing; any other status, including the empty
				// default left when parsing fails, shows a toast.
				if (status.equals("1")) {
					try {
						JSONObject classification = json.getJSONObject("classfication_seed_ids");
						Iterator it = classification.keys();
						while(it.hasNext()) {
							String s = (String) it.next();
							JSONArray seed_j = (JSONArray) classification.get(s);
							List<Long> seed_ids = new ArrayList<Long>();
							for (int i = 0; i < seed_j.length(); i++) {
								// Each array element goes through toString() and parseLong, so
								// both numeric and string IDs are accepted.
								seed_ids.add(Long.parseLong(seed_j.get(i).toString()));
							}
							classfication_seed_ids.put(s, seed_ids);
							
							names.add(s);
							seed_ids_list.add(seed_ids);
				        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
					activity.runOnUiThread(new Runnable() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
							ArrayList<String> not_exist_ids = new ArrayList<String>();
							// First pass: check every category's IDs against the local database
							// and collect the ones with no row (or a row with a null id), each ID
							// kept only once.
							for (int j = 0; j < names.size(); j++) {
								String seed_ids = "";
								List<Long> list = seed_ids_list.get(j);
								for(Long s : list) {
									seed_ids += (s + ",");
								}
								if (seed_ids.length() > 0) {
									seed_ids = seed_ids.substring(0, seed_ids.length() - 1);
								}
								// Joining and then splitting turns [3, 7] into "3,7" and then into
								// {"3","7"}. An empty list gives an empty array instead of {""},
								// which parseLong would reject.
								String[] seed_arr = seed_ids.length() > 0 ? seed_ids.split(",") : new String[0];
								DatabaseImp db = new DatabaseImp(activity);
								db.open();
								for (String id : seed_arr) {
									Seed seed = db.get_seed_with_id(Long.parseLong(id));
									if (seed == null) {
										if (!not_exist_ids.contains(id)) {
											not_exist_ids.add(id);
										}
									}
									else {
										if (seed.getId() == null) {
											if (!not_exist_ids.contains(id)) {
												not_exist_ids.add(id);
											}
										}
									}
								}
								db.close();
							}
				
							// Tabs are built only when every ID is already stored locally;
							// otherwise the else branch fetches the missing seeds first.
							if (not_exist_ids.size() == 0) {
								for (int i = 0; i < names.size(); i++) {
									String cat_name =names.get(i);
									String seed_ids = "";
									final List<Long> seed_lists = seed_ids_list.get(i);
									for(Long s : seed_lists) {
										seed_ids += (s + ",");
									}
									if (seed_ids.length() > 0) {
										seed_ids = seed_ids.substring(0, seed_ids.length() - 1);
									}
									
									View view1 = LayoutInflater.from(activity).inflate(R.layout.custom_tab_title_view, null);
									final TextView tView = (TextView)view1.findViewById(R.id.tv_tabs_tabHost);
									tView.setText(cat_name);
									
									// The tab is added at the same index i as the page added to
									// listViews, so tab index and ViewPager index always match;
									// the listeners rely on this.
									tbProductHost.addTab(tbProductHost.newTabSpec(cat_name)
									
									  .setIndicator(view1).setContent(
									      new Intent(activity,EmptyActivity.class)));
									updateTab(tbProductHost);
									// Set again on each pass through the loop; each call replaces
									// the earlier listener.
									tbProductHost.setOnTabChangedListener(new OnTabChangedListener());
									LayoutInflater inflater1 = activity.getLayoutInflater();
									View view = inflater1.inflate(R.layout.find_gridview, null);
									final MyGridView gridView1 = (MyGridView)view.findViewById(R.id.gridView1);
									final ScrollView scorll = (ScrollView)view.findViewById(R.id.scorll);
									final LinearLayout linearLayout1 = (LinearLayout)view.findViewById(R.id.linearLayout1);
									String[] seed_arr = seed_ids.length() > 0 ? seed_ids.split(",") : new String[0];
									
									ArrayList<HashMap<String, String> > list = new ArrayList<HashMap<String, String> >();
	
									final String current_tab = cat_name;
									DatabaseImp db = new DatabaseImp(activity);
									db.open();
									for (String s : seed_arr) {
										Seed seed = db.get_seed_with_id(Long.parseLong(s));
											if (seed != null) {
												if (seed.getId() != null) {
													Bonus_Stage stage =  db.get_stage_with_seedid(seed.getId());
													if (stage != null) {
														// A seed is shown only if it has a stored stage with
														// a non-null id whose expired field is not the text
														// "true".
														if (stage.getId() != null && !stage.getExpired().equals("true")) {
																HashMap<String, String> seedMap = new HashMap<String, String>();
																seedMap.put("seed_name", seed.getName());
																seedMap.put("seed_desc", seed.getDescription());
																seedMap.put("seed_id", Long.toString(seed.getId()));
																if (seed.getPrice() == 0) {
																	// A price of 0 is shown as a fixed text instead of a
																	// number.
																	seedMap.put("seed_price","价格面议");
																}
																else {
																	seedMap.put("seed_price","¥"+seed.getPrice());
																}
																// "#0.00" always prints two decimals and at least
																// one integer digit, so 17 becomes "17.00" and 0.5
																// becomes "0.50".
																DecimalFormat df1 = new DecimalFormat("#0.00");
																String amount = df1.format(Arith.mul(stage.getAmount(),Arith.sub(1,Arith.div(stage.getPercentage(),100))));
																seedMap.put("seed_hongbao", amount);
																list.add(seedMap);
														}
													}
												}
											}
									}
									db.close();
									// Only a category with no IDs at all shows linearLayout1. A
									// category whose seeds are all filtered out above still shows
									// an empty grid.
									if (seed_lists.size() == 0) {
										linearLayout1.setVisibility(View.VISIBLE);
										scorll.setVisibility(View.GONE);
									}
									SimpleInvitationV2Adapter adapter = new SimpleInvitationV2Adapter(activity, list, 
								    		R.layout.custom_invitation_view_v2, new String[] {"seed_name","seed_desc","seed_id","seed_price","seed_hongbao"}, new int[] {R.id.seed_name,R.id.seed_desc,R.id.seed_id,R.id.seed_price,R.id.seed_hongbao});
									gridView1.setAdapter(adapter);
									
									gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View clickedView,
												int position, long id) {
											HashMap<String,String> seedMap = new HashMap<String, String>();
											// The adapter's items are the seedMap entries built
											// above, so "seed_id" holds the decimal text of the
											// seed's id.
											seedMap = (HashMap<String,String>) gridView1.getItemAtPosition(position);
											final String seed_id = seedMap.get("seed_id");
											
											if(new Networking(activity).isNetworkOnline()) {
												// Credentials for the follow-up request come from
												// the "mypref" preferences, not from this task's
												// fields.
												SharedPreferences sharedPref = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
												final String username = sharedPref.getString("username", "");
												final String password = sharedPref.getString("password", "");
												 try {
													 GetSeedByIdV3Task getseed = new GetSeedByIdV3Task(activity,username,
															 password,seed_id,"FindTabActivity","",current_tab,"","","","","","","","","","");
													 new Thread(getseed).start();
												 }catch (Exception e) {
													 Log.e("VIPSeedActivity", e.toString());
												 }
											}
											else {
												Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
											}
										}
									} );
									listViews.add(view);
								}
								String tab = SeedIdsClassificationTask.this.tab;
								// "[0-9]*" also matches the empty string. So "" selects tab 0, "2"
								// selects index 2, and text such as "Fruit" selects by tag.
								Pattern pattern = Pattern.compile("[0-9]*");
								Matcher isNum = pattern.matcher(tab);
								if (!isNum.matches()) {
									tbProductHost.setCurrentTabByTag(tab);
								}
								else {
									if (tab.equals(""))
										tbProductHost.setCurrentTab(0);
									else
										tbProductHost.setCurrentTab(Integer.parseInt(tab));
								}
								
								viewpager.setAdapter(new MyPageAdapter(listViews));
								// Runs after the tab is chosen, so the first page shown matches
								// the selected tab.
								viewpager.setCurrentItem(tbProductHost.getCurrentTab());
								viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
									
									@Override
									public void onPageSelected(int position) {
										// Page changes drive the tab; OnTabChangedListener drives
										// the page back, and together they keep both on the same
										// index.
										tbProductHost.setCurrentTab(position);
										hScrollManagment(true, position);
									}
									
									@Override
									public void onPageScrolled(int position, float arg1, int arg2) {
										if(count==0)
										{
											hScrollManagment(true, position);
											count++;
										}
									}
									
									@Override
									public void onPageScrollStateChanged(int arg0) {
									}
								});
								// Centres the strip for the starting tab before the loading view
								// is hidden and the tabs are shown.
								hScrollManagment(true, tbProductHost.getCurrentTab());
					            tbProductHost.setVisibility(View.VISIBLE);
					            gif1.setPaused(true);
					            relativeLayout1.setVisibility(View.GONE);
							}
							else {
								// not_exist_ids is non-empty here, so there is always a trailing
								// comma to strip; IDs 12 and 40 give "[12,40]".
								String not_exist_id = "[";
								for (String s : not_exist_ids) {
									not_exist_id += (s + ",");
								}
								not_exist_id = not_exist_id.substring(0, not_exist_id.length() - 1);
								not_exist_id += "]";
								// When offline, nothing is started and the loading view stays
								// visible.
								if(new Networking(activity).isNetworkOnline()) {
									try {
										SeedsWithIdListTask sl = new SeedsWithIdListTask(activity,username,password,not_exist_id,tbProductHost,tab,viewpager,hScroller,relativeLayout1,gif1,names,seed_ids_list);
										new Thread(sl).start();
									}catch (Exception e) {
										Log.e("RecordActivity", e.toString());
									}
								}
							}
						}
					});
				}
				else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
	}
	/**
	 * Restyles every tab indicator: all get text size 17 and the same background, and only the
	 * current tab's text takes the theme colour.
	 */
	private void updateTab(TabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			TextView tv = (TextView)tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tv_tabs_tabHost);
			tv.setTextSize(17);
			if(tabHost.getCurrentTab()==i) {
				view.setBackgroundResource(R.drawable.tab_selector);
				tv.setTextColor(activity.getResources().getColorStateList(R.color.theme));
			}
			else	{
				view.setBackgroundResource(R.drawable.tab_selector);
				tv.setTextColor(activity.getResources().getColorStateList(R.color.text_color3));
			}
		}
	}
	
	/**
	 * Keeps the ViewPager on the tab chosen by tag and refreshes the indicator colours.
	 */
	class OnTabChangedListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			tbProductHost.setCurrentTabByTag(tabId);
			updateTab(tbProductHost);
			viewpager.setCurrentItem(tbProductHost.getCurrentTab());
		}
	}
	/**
	 * The toleft flag is not read; only the tab index moves the scroll position.
	 */
	private void hScrollManagment(boolean toleft, int tab) {
        int count = tbProductHost.getTabWidget().getChildCount();
    	System.out.println("000111:hScrollManagment count="+count);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int sWidth = px2dip(activity,dm.widthPixels);
        // Scrolls only when the tabs, taken as 150 units each, are wider than the screen width in
        // dp. With 5 tabs (750) on a 360-wide screen, tab 3 scrolls to 3*150-180 = 270.
        if(count*150 > sWidth) {
            int nextposx = ((int)(tab+0.5))*150-sWidth/2; //中央定位算法
            hScroller.smoothScrollTo(nextposx, 0);
        }
        
    }
	
	/**
	 * Converts pixels to density-independent units and rounds to the nearest whole number: 1080 px
	 * at density 3.0 gives 360.5, which becomes 360.
	 */
	public static int px2dip(Context context, float pxValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (pxValue / scale + 0.5f);
	}
}
