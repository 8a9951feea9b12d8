/*
 * Fetches a set of seeds and their bonus stages from the server on a background thread, stores
 * them in the local database, and then, on the UI thread, builds one tab and one grid page for
 * each entry in names. run() posts the request and parses the JSON reply into seed_list and
 * bonus_stage_list. It then hands off to a UI-thread Runnable that writes the database, reads it
 * back for each tab, and wires the TabHost and ViewPager together. Tabs and pages share indices
 * because listViews is filled in the same order the tabs are added, so OnTabChangedListener and
 * the page listener can mirror each other by position while hScrollManagment keeps the selected
 * tab header in view. A missing reply, or any status other than "1", ends in a short toast.
 */
package com.pelronex.tasks;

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

public class SeedsWithIdListTask implements Runnable {

	private Activity activity;
	private String username;
	private String password;
	/**
	 * Passed unchanged to the seeds_with_id_list request; the per-tab pages do not read it and use
	 * seed_ids_list instead.
	 */
	private String seed_ids;
	private TabHost tbProductHost;
	/**
	 * One tab title per entry; seed_ids_list.get(i) holds the seed ids for names.get(i), so
	 * seed_ids_list must be at least as long as names.
	 */
	private List<String> names;
	private List<List<Long>> seed_ids_list;
	/**
	 * Tab to select after building: a tab name, a numeric index, or empty for the first tab.
	 */
	private String tab;
	private ViewPager viewpager;
	private HorizontalScrollView hScroller;
	private RelativeLayout relativeLayout1;
	private MyGifView gif1;
	/**
	 * Grid pages in the order their tabs were added, so a page's position equals its tab's index.
	 */
	private ArrayList<View> listViews = new ArrayList<View>();
	/**
	 * One-shot flag for onPageScrolled: it becomes 1 after the first scroll event, so the header
	 * is re-centered from that callback only once.
	 */
	private int count = 0;
	/**
	 * Both lists are filled on the worker thread and are read only inside the UI Runnable posted
	 * afterwards.
	 */
	private ArrayList<Seed> seed_list = new ArrayList<Seed>();
	private ArrayList<Bonus_Stage> bonus_stage_list = new ArrayList<Bonus_Stage>();
	
	public SeedsWithIdListTask(Activity activity, String username, String password,
			String seed_ids, 
			TabHost tbProductHost,
			String tab,
			ViewPager viewpager,
			HorizontalScrollView hScroller,
			RelativeLayout layout1,
			MyGifView gif1,
			List<String> names, 
			List<List<Long>> seed_ids_list) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.seed_ids = seed_ids;
		this.tbProductHost = tbProductHost;
		this.tab = tab;
		this.viewpager = viewpager;
		this.hScroller = hScroller;
		this.relativeLayout1 = layout1;
		this.gif1 = gif1;
		this.names = names;
		this.seed_ids_list = seed_ids_list;
	}
	
	@Override
	public void run() {
		try {
			// The reply is read from the static RestClient.feed below, not from a return value; an
			// exception thrown here is only logged.
			RestClient.connect_seeds_with_id_list(URL_UTIL.serverUrl()+"seeds_with_id_list", username, password, seed_ids);
        }
     catch (Exception e1) {
		Log.i("doInBackground: ", e1.toString());
	}
	String result = RestClient.feed;
	
	if (result != null) {
     		Log.i("PostExecute: ", result);
     		// Stays empty if parsing fails, which routes to the connection-error toast at the end.
     		String status = "";
     		JSONObject jObject = null;
     		try {
             jObject = new JSONObject(result);
     		    status = jObject.getString("status");
             } catch (JSONException e) {
     		    e.printStackTrace();
     		}
     		// Only status "1" builds the UI; anything else, including a parse failure, shows the
     		// connection-error toast.
     		if(status.equals("1")) {
     			try {
                // Both arrays must be present; if a lookup or conversion throws, the exception is
                // printed and the UI is still built from whatever entries were added before the
                // failure.
                JSONArray seeds = jObject.getJSONArray("seed_list");
                JSONArray bonus_stages = jObject.getJSONArray("bonus_stages");
     				if(seeds != null) {
     					Log.e("Test Json", "seeds is not null");
           	        int len = seeds.length();
           	        for (int i=0;i<len;i++){ 
                   JSONObject jObject1 = new JSONObject(seeds.get(i).toString());
                   Log.e("Test Json", "Json String: " + seeds.get(i).toString());
                   seed_list.add(Seed.convertFromJSONSeed(jObject1)); 
           	        }
     				}
               if(bonus_stages != null) {
                   Log.e("Test Json", "stages is not null");
                   int len = bonus_stages.length();
                   for (int i=0;i<len;i++){ 
                       JSONObject jObject2 = new JSONObject(bonus_stages.get(i).toString());
                       Log.e("Test Json", "Json String: " + bonus_stages.get(i).toString());
                       bonus_stage_list.add(Bonus_Stage.convertFromJSONStage(jObject2));
                   }
              }
     			} catch (JSONException e) {
     			    e.printStackTrace();
     			}
     			// Views and the database are touched on the UI thread; the parsed lists reach it
     			// through the instance fields.
     			activity.runOnUiThread(new Runnable() {
					@Override
					public void run(){
						DatabaseImp db = new DatabaseImp(activity);
						db.open();
						// Stages are paired with seeds by index, so a stage is stored only while i
						// is below the stage count, and stages past the seed count are never
						// stored.
						for(int i = 0; i < seed_list.size(); i++){
          				db.create_seed_not_supported(seed_list.get(i));
          				if (i < bonus_stage_list.size())
          					db.create_stage(bonus_stage_list.get(i));
          			}
          			db.close();
                  // Each iteration adds one tab and one grid page, so page i belongs to tab i.
                  for(int i = 0; i < names.size(); i++){
                 	  String name = names.get(i);
                 	  String seed_id_str = "";
                 	  List<Long> seed_ids_list_tmp = seed_ids_list.get(i);
                 	  Iterator iter = seed_ids_list_tmp.iterator();
                 	  // Joins the ids with commas; for example, [3, 7] becomes "3,7" once the
                 	  // trailing comma is trimmed below.
                 	  while(iter.hasNext()){
                 		  Long seed_id = (Long)iter.next();
                 		  seed_id_str += seed_id + ",";
                 	  }
                 	  if (seed_id_str.length() > 0)
                 		  seed_id_str = seed_id_str.substring(0, seed_id_str.length() - 1);
              				  // The indicator must contain tv_tabs_tabHost, because updateTab
              				  // looks that view up in every tab.
              				  View customView = LayoutInflater.from(activity).inflate(R.layout.custom_tab_title_view, null);
              				  TextView tView = (TextView) customView.findViewById(R.id.tv_tabs_tabHost);
           				  tView.setText(name);
           				  /** Create an Intent to launch an Activity for the tab (to be reused) */
                 	  tbProductHost.addTab(tbProductHost.newTabSpec(name).setIndicator(customView)
                               		  .setContent(new Intent(activity,
                                       EmptyActivity.class)));
                 		  // Recolors all tabs added so far; the listener is reset on each pass,
                 		  // which has the same effect as setting it once.
                 		  updateTab(tbProductHost);
                 	  tbProductHost.setOnTabChangedListener(new OnTabChangedListener());
                 	  
                 	  LayoutInflater mInflater1 = activity.getLayoutInflater();
                 	  View view = mInflater1.inflate(R.layout.find_gridview, null);
                 	  final MyGridView gridView1 =  (MyGridView) view.findViewById(R.id.gridView1);
                 	  ScrollView scorll = (ScrollView) view.findViewById(R.id.scorll);
                       LinearLayout linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
                       // An empty id string yields no ids rather than one empty string, which
                       // Long.parseLong would reject.
                       String[] seed_id_array = seed_id_str.length() > 0 ? seed_id_str.split(",") : new String[0];
                       ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                       /** Create list of maps, each map is a row for Grid View */
                       final String current_tab = name;
                       DatabaseImp db1 = new DatabaseImp(activity);
                 	  db1.open();
                       for(String seed_id_local : seed_id_array){
                          	// Rows come from the database just written, not from the parsed lists;
                          	// a seed with no row, no stage, or an expired stage is left out.
                          	Seed seed_local = db1.get_seed_with_id(Long.parseLong(seed_id_local));
                          	if(seed_local == null || seed_local.getId() == null)
                          		continue;
                          	Bonus_Stage stage = db1.get_stage_with_seedid(seed_local.getId());
                              if(stage == null || stage.getId() == null || stage.getExpired().equals("true"))
                              	continue;
                              HashMap<String, String> map = new HashMap<String, String>();
                              map.put("seed_name", seed_local.getName());
                              map.put("seed_desc", seed_local.getDescription());
                              map.put("seed_id", Long.toString(seed_local.getId()));
                              // A zero price shows a fixed text instead of a number; any other
                              // price is shown with a currency sign in front.
                              if(seed_local.getPrice() == 0.0)
                              	map.put("seed_price", "价格面议");
                              else
                              	map.put("seed_price", "¥" + seed_local.getPrice());
                              DecimalFormat df1 = new DecimalFormat("#0.00"); 
                      	      // Shows the stage amount minus its percentage share: an amount of 50
                      	      // with a percentage of 20 gives 50 × (1 − 20/100) = 40, formatted as
                      	      // "40.00".
                      	      String amount = df1.format(Arith.mul(stage.getAmount(), Arith.sub(1.0, Arith.div(stage.getPercentage(), 100.0))));
                              map.put("seed_hongbao", amount);
                              list.add(map);
                         }
                       db1.close();
                       // With no rows, the page shows linearLayout1 in place of the scrolling
                       // grid; the empty adapter is still attached.
                       if(list.size() == 0){
                       	linearLayout1.setVisibility(View.VISIBLE);
                       	scorll.setVisibility(View.GONE);
                       }
                       
                       SimpleInvitationV2Adapter arrayAdapter = new SimpleInvitationV2Adapter(activity, 
                			list, 
                			R.layout.custom_invitation_view_v2, 
                			new String[] {"seed_name", 
                					  "seed_desc",
                					  "seed_id", 
                					  "seed_price",
                					  "seed_hongbao"},
                			new int[] {R.id.seed_name,
                					   R.id.seed_desc,
                					   R.id.seed_id,
                					   R.id.seed_price,
                					   R.id.seed_hongbao}  
                		);
                	  gridView1.setAdapter( arrayAdapter );
                	  
                	  gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                	  		@Override
                	  		public void onItemClick(AdapterView<?> a, View v, int index, long i) {
                	  			HashMap<String, String> map = new HashMap<String, String>();
                	  			// Rows are the HashMaps built above, and every one of them has a
                	  			// seed_id key.
                	  			map = (HashMap<String, String>) gridView1.getItemAtPosition(index);
                	  			final String seed_id_selected = map.get("seed_id");
                                  Networking network = new Networking(activity);
          						if (network.isNetworkOnline()) {
          							SharedPreferences sharedPref = activity
          									.getSharedPreferences("mypref",
          											Context.MODE_PRIVATE);
          							// Credentials come from shared preferences at click time, not
          							// from the fields passed to this task.
          							final String username = sharedPref.getString("username", "");
          							final String password = sharedPref.getString("password", "");
          						
          							try {
          								// Loading of the chosen seed runs on a new thread, with
          								// this tab's name passed along with the id.
          								GetSeedByIdV3Task runTask = new GetSeedByIdV3Task(
          										activity, 
          										username, 
          										password, 
          										seed_id_selected, 
          										"FindTabActivity", "", 
          										current_tab,
          										"",
          										"",
          										"",
          										"",
          										"",
          										"",
          										"",
          										"",
          										"", 
          										"");
 		 						Thread simpleThread = new Thread(runTask);
 		 						simpleThread.start();
 		 					} catch (Exception e) {
                        	 Log.e("VIPSeedActivity", e.toString());
                           } 
  					}
  					else
  						Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
                	  		}
                	  });
                	  listViews.add(view);
                 }
						// [0-9]* also matches the empty string, so an empty tab takes the numeric
						// branch and selects the first tab; any non-numeric value is used as a tab
						// tag.
						Pattern pattern = Pattern.compile("[0-9]*");
						Matcher isNum = pattern.matcher(tab);
						if (!isNum.matches()) {
							tbProductHost.setCurrentTabByTag(tab);
						} else {
							if (tab.equals("")) {
								tbProductHost.setCurrentTab(0);
							} else {
								// A digit string beyond int range makes parseInt throw
								// NumberFormatException.
								tbProductHost.setCurrentTab(Integer
										.parseInt(tab));
							}
						}
							// The pager is attached only after all pages exist, and it starts on
							// the tab chosen above.
							viewpager.setAdapter(new MyPageAdapter(
									listViews));
							viewpager.setCurrentItem(tbProductHost
									.getCurrentTab());
							viewpager
									.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
										@Override
										public void onPageSelected(
												int position) {
											// Swiping to a page selects the matching tab, which
											// fires OnTabChangedListener, and re-centers the
											// header.
											tbProductHost.setCurrentTab(position);
											hScrollManagment(true, position);
										}

										@Override
										public void onPageScrolled(
												int position, float v, int i1) {
											// The header is centered only on the first scroll
											// event; later ones are ignored.
											if (count == 0) {
												hScrollManagment(true,
														position);
												count++;
											}
										}

										@Override
										public void onPageScrollStateChanged(
												int i) {
										}
									});
							// Centers the header on the initially selected tab before the pager
							// reports any movement.
							hScrollManagment(true,
									tbProductHost
											.getCurrentTab());
						// With everything built, the tabs are shown and the loading animation is
						// paused and hidden.
						tbProductHost.setVisibility(View.VISIBLE);
						gif1.setPaused(true);
						relativeLayout1.setVisibility(View.GONE);
					}
				});
	} else {
	     // Reached when a reply arrived but its status was not "1".
	     activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	} else {
			// Reached when no reply arrived at all.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, "连接异常", Toast.LENGTH_SHORT).show();
				}
			});
	}
	}
	
	/**
	 * Recolors every tab indicator: the selected one gets the theme color and the rest get
	 * text_color3, all at size 17 with the same background.
	 */
	private void updateTab(TabHost tabHost)
	  { 
	    for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
	    { 
	      View view = tabHost.getTabWidget().getChildAt(i);
	      TextView tv = (TextView)tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tv_tabs_tabHost); 
	      tv.setTextSize(17); 
	      if (tabHost.getCurrentTab() == i){ 
	          view.setBackgroundResource(R.drawable.tab_selector); 
	          tv.setTextColor(this.activity.getResources().getColorStateList(R.color.theme)); 
	      } else { 
	        view.setBackgroundResource(R.drawable.tab_selector); 
	        tv.setTextColor(this.activity.getResources().getColorStateList(R.color.text_color3)); 
	      }
	    }
	  }
	  
	  private void hScrollManagment(boolean toLeft, int current) {
	      // This local holds the tab count and is separate from the count field.
	      int count = tbProductHost.getTabWidget().getChildCount();
	      System.out.println("000111:hScrollManagment count="+count);
	      DisplayMetrics dm = new DisplayMetrics();
	      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	      int screenWidthDip = px2dip(this.activity,dm.widthPixels); //每个tab按150dip计算
	      // Scrolls only when the tabs are wider than the screen. The cast applies to current +
	      // 0.5, so posx is current × 150 minus half the screen width: tab 3 on a 360-dip screen
	      // gives 450 − 180 = 270.
	      if (count*150 > screenWidthDip) {
	          int posx = (int) (current + 0.5) * 150 
	                  - screenWidthDip/2;
	          hScroller.smoothScrollTo(posx, 0);
	      }
	  }
	  
	  public static int px2dip(Context context, float pxValue)
	  {
	      float scale = context.getResources()
	              .getDisplayMetrics().density;
	      // Divides by the display density and adds 0.5 before truncating: 1080 px at density 3.0
	      // gives 360.5, which becomes 360.
	      return (int) (pxValue / scale + 0.5F);
	  }
	  
		/** Whenever a tab is selected, this listener will take care of updating the selected tab's text color */
		class OnTabChangedListener implements TabHost.OnTabChangeListener
	    { 
		  @Override
		  public void onTabChanged(String tabId) 
		  { 
			// Moves the pager to the same index as the chosen tab, so tapping a tab header turns
			// the page; the recolor runs on every change.
			tbProductHost.setCurrentTabByTag(tabId); 
		    updateTab(tbProductHost); 
		    viewpager.setCurrentItem(tbProductHost.getCurrentTab());
		  }
		}
}
