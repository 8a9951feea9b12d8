/*
 * Tests the cart on the 购物车 tab and checking it out through MakeSureOrderDActivity to
 * ChoosePayWayActivity, with the "cart_num" preference as the cart count. Each call to cart(main)
 * starts a new cart screen from the tab intent, so changes made by other screens are reloaded
 * rather than carried over. checkOut ticks rows found by seed id, presses 结算 and follows into the
 * order screen. The fixture's seeds, addresses and cart rows come from ShopJobSupport's shopper.
 */
package com.pelronex.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.example.pelronex.wxapi.ChoosePayWayActivity;
import com.pelronex.main.MainActivity;
import com.pelronex.participate.SeedActivityV2;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** the cart and checking it out. */
public class CartJobTest extends ShopJobSupport {

	private static String cartNum() {
		return app().getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("cart_num", "");
	}

	private static CartListAvtivity cart(MainActivity main) {
		return start(CartListAvtivity.class, tab(main, "tab购物车"));
	}

	@Test
	public void addChangeAndRemove() throws Exception {
		MainActivity main = shopper(0, 0, false);
		SeedActivityV2 seed = seedPage(main, 1);
		click(seed, R.id.add_cart);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("已加到购物车");
		// The badge is the second child of the cart icon's parent layout; it shows the count "1"
		// once the add succeeds.
		TextView badge = (TextView) ((ViewGroup) seed.findViewById(R.id.linearLayout_cart).getParent()).getChildAt(1);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		click(seed, R.id.add_cart);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Adding the same seed again keeps a single row and only shows the already-in-cart toast.
		waitForToast("商品已经在购物车等你了");

		CartListAvtivity cart = cart(main);
		ListView list = (ListView) cart.findViewById(R.id.listView);
		View row = row(list, position(list, "seed_name", "五常有机大米5kg"));
		assertEquals("¥88.0", text(row, R.id.money));
		click(cart, R.id.total);
		// 结算 with no ticked rows only shows a toast.
		assertEquals("你还没有选择宝贝哦", ShadowToast.getTextOfLatestToast());
		tap(row.findViewWithTag("+"));
		settle();
		// After the "+" tap the row's quantity is 2, and cart_num follows it to "2".
		assertEquals("2", cartNum());
		tap(row.findViewById(R.id.choosed));
		// 2 × ¥88.0 = ￥176.00. 结算(1) counts ticked rows, not units.
		assertEquals("￥176.00", text(cart, R.id.total_money));
		assertEquals("结算(1)", text(cart, R.id.total));

		cart = cart(main);
		list = (ListView) cart.findViewById(R.id.listView);
		// The reloaded cart finds the row by number "2", so the quantity change reached the
		// backend.
		row = row(list, position(list, "number", "2"));
		click(cart, R.id.edit);
		// The edit button turns 结算 into 删除, which acts on the ticked rows.
		assertEquals("删除", text(cart, R.id.total));
		click(cart, R.id.total);
		assertEquals("您好没有选择要删除的商品哦", ShadowToast.getTextOfLatestToast());
		tap(row.findViewById(R.id.choosed));
		click(cart, R.id.total);
		assertEquals("确定要删除1件商品吗?", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		// Deleting the only row brings cart_num to "0", and a new cart screen shows the empty
		// view.
		assertEquals("0", cartNum());
		CartListAvtivity emptied = cart(main);
		waitFor("the empty cart", () -> emptied.findViewById(R.id.linearLayout1).getVisibility() == View.VISIBLE);
	}

	/** ticks the rows of these seeds, then 结算 */
	private static MakeSureOrderDActivity checkOut(MainActivity main, String... seedIds) {
		CartListAvtivity cart = cart(main);
		ListView list = (ListView) cart.findViewById(R.id.listView);
		for (String seedId : seedIds) {
			tap(row(list, position(list, "seed_id", seedId)).findViewById(R.id.choosed));
		}
		click(cart, R.id.total);
		return follow(cart, MakeSureOrderDActivity.class);
	}

	@Test
	public void checkOutTheTickedRows() throws Exception {
		MainActivity main = shopper(0, 2, false, 1, 6);
		MakeSureOrderDActivity order = checkOut(main, "1");
		// The order screen starts with the fixture's default address. Choosing another row in
		// ChooseAddressActivity reopens the order with that address.
		assertEquals("李四   13912345671", text(order, R.id.name_and_phone));
		assertEquals("88.00", text((View) order.findViewById(R.id.total).getParent(), R.id.total_money));
		click(order, R.id.relativeLayout1);
		ChooseAddressActivity addresses = follow(order, ChooseAddressActivity.class);
		ListView list = (ListView) addresses.findViewById(android.R.id.list);
		list.performItemClick(null, position(list, "name", "张三"), 0);
		order = follow(addresses, MakeSureOrderDActivity.class);
		assertEquals("张三   13912345670", text(order, R.id.name_and_phone));
		assertEquals("北京市朝阳路1号", text(order, R.id.address));
		View row = row((ListView) order.findViewById(R.id.checkOutListView), 0);
		assertEquals("五常有机大米5kg", text(row, R.id.seed_name));

		click(order, R.id.total);
		ChoosePayWayActivity pay = follow(order, ChoosePayWayActivity.class);
		assertEquals("¥88.0", text(pay, R.id.amount2));
		// Reaching the pay screen leaves the unbought seed 6 in the cart: the count is "1", and
		// the reloaded cart has only that row.
		assertEquals("1", cartNum());
		settle();
		CartListAvtivity cart = cart(main);
		ListView rows = (ListView) cart.findViewById(R.id.listView);
		position(rows, "seed_id", "6");
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void orderWithoutAddressOrWithExpiredOrMissingSeeds() throws Exception {
		MakeSureOrderDActivity order = checkOut(shopper(0, 0, false, 1), "1");
		// With no address, the order shows a prompt in place of one. 提交 repeats it as a toast and
		// opens nothing.
		assertEquals("请选择收货地址", text(order, R.id.address));
		click(order, R.id.total);
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(order).getNextStartedActivity());

		MainActivity main = shopper(0, 1, false, 5, 3);
		click(checkOut(main, "5"), R.id.total);
		waitForToast("过期商品不能购买哦");
		click(checkOut(main, "3"), R.id.total);
		waitForToast("缺货商品不能购买哦");
		// Neither the expired seed 5 nor the out-of-stock seed 3 is bought, so both stay in the
		// cart and the count stays "2".
		assertEquals("2", cartNum());
	}
}
