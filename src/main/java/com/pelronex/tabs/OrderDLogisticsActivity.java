/*
 * Shows shipment tracking for one order. The carrier code and tracking number from the launching
 * intent fill a header and build the query of a tracking page loaded into a WebView. When a page
 * finishes loading, a GetLogisticsTask is started on a new thread if the network is online;
 * otherwise a single placeholder row is put into the list. Back navigation, by key or by a view's
 * click handler, opens the screen named in order_logistics_activity_from with the ids this
 * activity received, then finishes.
 */
package com.pelronex.tabs;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.layout.MyAdapter;
import com.pelronex.tasks.GetLogisticsTask;
import com.pelronex.util.BaseActivity;
import com.pelronex.util.CustomNodeListView;
import com.pelronex.util.KuaiDiEnum;
import com.pelronex.util.MyGifView;
import com.pelronex.util.Networking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderDLogisticsActivity extends BaseActivity {
	private WebView myWebView;
	private CustomNodeListView listview;
	private ImageView imageView1;
	private TextView textView1, textView2;
	/**
	 * Extras handed back to TransactionDetailActivity on back; each defaults to an empty string,
	 * so the returned extras are never null.
	 */
	private String type = "", accessary_id = "", seed_activity_from = "",
			record_nickname = "", record_other_user_id = "",
			record_user_id = "", record_id = "";

	private String logistics = "";
	private String order_no = "";
	private String order_id = "";
	private String item_id = "";
	private String status = "";
	private String tab = "";
	private String order_logistics_activity_from = "";
	private RelativeLayout relativeLayout1;
	private MyGifView gif;
	private LinearLayout linearLayout1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.logistics_view);
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.hide();
		}

		Intent i = getIntent();
		// Decides which screen back navigation returns to; unlike the other extras it is read
		// without an empty-string default.
		order_logistics_activity_from = i
				.getStringExtra("order_logistics_activity_from");

		// Each remaining extra replaces its empty default only when present, so a missing extra
		// reaches the back intents as an empty string.
		if (i.getStringExtra("type") != null) {
			type = i.getStringExtra("type");
		}
		if (i.getStringExtra("accessary_id") != null) {
			accessary_id = i.getStringExtra("accessary_id");
		}

		if (i.getStringExtra("ACTIVITY_FROM") != null) {
			seed_activity_from = i.getStringExtra("ACTIVITY_FROM");
		}
		if (i.getStringExtra("record_nickname") != null) {
			record_nickname = i.getStringExtra("record_nickname");
		}
		if (i.getStringExtra("record_other_user_id") != null) {
			record_other_user_id = i.getStringExtra("record_other_user_id");
		}
		if (i.getStringExtra("record_user_id") != null) {
			record_user_id = i.getStringExtra("record_user_id");
		}
		if (i.getStringExtra("record_id") != null) {
			record_id = i.getStringExtra("record_id");
		}
		if (i.getStringExtra("logistics") != null) {
			logistics = i.getStringExtra("logistics");
		}
		if (i.getStringExtra("order_no") != null) {
			order_no = i.getStringExtra("order_no");
		}
		if (i.getStringExtra("order_id") != null) {
			order_id = i.getStringExtra("order_id");
		}
		if (i.getStringExtra("item_id") != null) {
			item_id = i.getStringExtra("item_id");
		}
		if (i.getStringExtra("status") != null) {
			status = i.getStringExtra("status");
		}
		if (i.getStringExtra("tab") != null) {
			tab = i.getStringExtra("tab");
		}

		listview = (CustomNodeListView) findViewById(R.id.listview);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		gif = (MyGifView) findViewById(R.id.gif1);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);

		// The list and linearLayout1 start hidden while the gif in relativeLayout1 plays during
		// loading.
		listview.setVisibility(View.GONE);
		linearLayout1.setVisibility(View.GONE);

		gif.setMovieResource(R.raw.waiting);

		// Header is the name KuaiDiEnum.getName gives for the carrier code, three spaces, then the
		// tracking number.
		textView1.setText(KuaiDiEnum.getName(logistics) + "   " + order_no);

		// Both values are URI-encoded so that an & or a space cannot break the query string; for
		// example, "A B" becomes "A%20B".
		String url = "https://m.kuaidi100.com/index_all.html?type="
				+ Uri.encode(logistics) + "&postid=" + Uri.encode(order_no);
		myWebView = (WebView) findViewById(R.id.webview);

		WebSettings webSettings = myWebView.getSettings();
		// JavaScript is enabled for the tracking page, while local file access is turned off.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);
		myWebView.loadUrl(url);

		if (myWebView != null) {
			// Each time a page finishes loading in the WebView a fresh logistics fetch starts, so
			// the native list is filled only after the web page has loaded.
			myWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					Networking networking = new Networking(
							getApplicationContext());
					boolean online = networking.isNetworkOnline();
					if (online) {
						try {
							// The task gets the carrier code and tracking number, the list and
							// text view it fills, and the loading views it toggles.
							GetLogisticsTask task = new GetLogisticsTask(
									OrderDLogisticsActivity.this, logistics,
									order_no, listview, textView2,
									relativeLayout1, gif, linearLayout1);
							Thread t = new Thread(task);
							t.start();
						} catch (Exception e) {
							Log.e("RecordActivity", e.toString());
						}
					} else {
						// Offline fallback: one row with an empty time and the no-information
						// message, which textView2 also shows.
						HashMap<String, String> temp = new HashMap<String, String>();
						temp.put("time", "");
						temp.put("context", "暂无物流信息");
						textView2.setText("暂无物流信息");
						List<HashMap<String, String>> new_Item_Logistics_List = new ArrayList<HashMap<String, String>>();
						new_Item_Logistics_List.add(temp);

						MyAdapter adapter = new MyAdapter(
								new_Item_Logistics_List,
								OrderDLogisticsActivity.this);
						listview.setAdapter(adapter);
					}
				}
			});
		}

	}

	@Override
	public void onBackPressed() {
		// Compares against the literal screen name; any other value, including an empty one, goes
		// to TransactionDetailActivity.
		if (order_logistics_activity_from.equals("OrderDetailActivity")) {
			Intent i = new Intent(this, OrderDetailActivity.class);

			// Restores the order detail screen with the ids this activity received.
			i.putExtra("order_id", order_id);
			i.putExtra("item_id", item_id);
			i.putExtra("status", status);
			i.putExtra("tab", tab);

			startActivity(i);
			// Finishing after starting the target means a later back press does not return to this
			// screen.
			this.finish();
		} else {
			Intent i = new Intent(this, TransactionDetailActivity.class);

			// Hands back the seed and record extras, as empty strings where none were received.
			i.putExtra("ACTIVITY_FROM", seed_activity_from);
			i.putExtra("type", type);
			i.putExtra("accessary_id", accessary_id);
			i.putExtra("record_nickname", record_nickname);
			i.putExtra("record_other_user_id", record_other_user_id);
			i.putExtra("record_user_id", record_user_id);
			i.putExtra("record_id", record_id);
			startActivity(i);
			this.finish();
		}
	}

	/**
	 * Same navigation as the back key; the View parameter lets a layout bind it as a click
	 * handler.
	 */
	public void onBackPressed(View v) {
		if (order_logistics_activity_from.equals("OrderDetailActivity")) {
			Intent i = new Intent(this, OrderDetailActivity.class);

			i.putExtra("order_id", order_id);
			i.putExtra("item_id", item_id);
			i.putExtra("status", status);
			i.putExtra("tab", tab);

			startActivity(i);
			this.finish();
		} else {

			Intent i = new Intent(this, TransactionDetailActivity.class);

			i.putExtra("ACTIVITY_FROM", seed_activity_from);
			i.putExtra("type", type);
			i.putExtra("accessary_id", accessary_id);
			i.putExtra("record_nickname", record_nickname);
			i.putExtra("record_other_user_id", record_other_user_id);
			i.putExtra("record_user_id", record_user_id);
			i.putExtra("record_id", record_id);
			startActivity(i);
			this.finish();

		}
	}
}
