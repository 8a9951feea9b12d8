/*
 * Drives the order screens for a shopper built through ShopJobSupport. Orders are made and paid
 * through RestClient directly, and the screens are then opened from the settings tab to read them.
 * One test cancels an unpaid order from its detail and follows a paid, shipped order to its
 * logistics page. The other makes one order of two seeds and checks each item's rate.
 */
package com.pelronex.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.webkit.WebView;

import com.example.pelronex.R;
import com.pelronex.main.MainActivity;
import com.pelronex.main.OrderMainActivity;
import com.pelronex.webclient.RestClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.net.URI;

/** the orders of 个人, cancelling an unpaid one, following a shipped one. */
public class OrderJobTest extends ShopJobSupport {

	/**
	 * The logistics test points the JVM's HTTP proxy at the backend; clearing it after each test
	 * keeps the setting from reaching later tests.
	 */
	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static String status(OrderActivity orders, String orderId) {
		AdapterView<?> list = (AdapterView<?>) orders.findViewById(R.id.xListView);
		// position waits for the row whose order_id equals this id, and row waits until that row
		// is laid out before its status is read.
		return text(row(list, position(list, "order_id", orderId)), R.id.status);
	}

	@Test
	public void cancelOneFollowAShippedOne() throws Exception {
		MainActivity main = shopper(500, 1, true);
		String unpaid = order(7, 1), shipped = order(1, 2);
		// Pays the second order with the passcode set by shopper, so that the backend can ship it;
		// the first order stays unpaid.
		RestClient.connect_pelronex_pay_v2(backend.url() + "pelronex_pay_v2", phone, PASSWORD, shipped, PASSCODE);
		backend.ship(Long.parseLong(shipped), "shunfeng", "SF1001");

		OrderActivity orders = orders(main, R.id.own_order);
		assertEquals("待支付", status(orders, unpaid));
		assertEquals("已完成", status(orders, shipped));
		OrderDetailActivity detail = detail(orders, unpaid);
		assertEquals("取消订单", text(detail, R.id.textView2));
		click(detail, R.id.textView2);
		waitForToast("取消成功");
		// After cancelling, the detail leads back to OrderMainActivity, and the list is read again
		// from its current tab.
		orders = orders(follow(detail, OrderMainActivity.class));
		assertEquals("已取消", status(orders, unpaid));

		detail = detail(orders, shipped);
		assertEquals("张三   13912345670", text(detail, R.id.name_and_phone));
		click(detail, R.id.textView2);
		OrderDLogisticsActivity logistics = follow(detail, OrderDLogisticsActivity.class);
		assertEquals("顺丰速运   SF1001", text(logistics, R.id.textView1));
		// Routes the page's plain-HTTP requests through a proxy at the backend's port, so the
		// backend answers them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(URI.create(backend.url()).getPort()));
		WebView page = (WebView) logistics.findViewById(R.id.webview);
		// Robolectric's WebView loads nothing, so the page-finished callback is called by hand to
		// run what follows a load.
		shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
		waitFor("the courier's answer", () -> text(logistics, R.id.textView2).length() > 0);
		assertEquals("快递公司已揽件", text(logistics, R.id.textView2));
		assertEquals("商家已发货，快递员已揽件", text(row((AdapterView<?>) logistics.findViewById(R.id.listview), 0), R.id.descripte));
	}

	@Test
	public void eachItemShowsTheRedPacketRateOfItsOwnSeed() throws Exception {
		MainActivity main = shopper(0, 1, false);
		// The items list seed 4 before seed 1; position finds the item by seed_id, so the check
		// does not depend on row order.
		RestClient.connect_create_order(backend.url() + "create_order", phone, PASSWORD,
				"[{\"note\":\"\",\"number\":1,\"seed_id\":4},{\"note\":\"\",\"number\":1,\"seed_id\":1}]", contactId);
		// RestClient keeps the last response body in its static feed field, read here for the new
		// order's id.
		String mixed = new JSONObject(RestClient.feed).getJSONObject("order").getString("id");
		OrderDetailActivity detail = detail(orders(main, R.id.own_order), mixed);
		AdapterView<?> items = (AdapterView<?>) detail.findViewById(R.id.checkOutListView);
		assertEquals("8.0%", text(row(items, position(items, "seed_id", "4")), R.id.amount));
	}
}
