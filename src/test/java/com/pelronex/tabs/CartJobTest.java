package com.pelronex.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.main.MainActivity;
import com.pelronex.participate.SeedActivityV2;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J11 the cart and J12 checking it out. */
public class CartJobTest extends ShopJobSupport {

	private static String cartNum() {
		return app().getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("cart_num", "");
	}

	private static CartListAvtivity cart(MainActivity main) {
		return start(CartListAvtivity.class, tab(main, "tab购物车"));
	}

	@Test
	public void addChangeAndRemove() throws Exception {
		MainActivity main = shopper(0, false, false);
		SeedActivityV2 seed = seedPage(main, 1);
		click(seed, R.id.add_cart);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("已加到购物车");
		TextView badge = (TextView) ((ViewGroup) seed.findViewById(R.id.linearLayout_cart).getParent()).getChildAt(1);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		click(seed, R.id.add_cart);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("商品已经在购物车等你了");

		CartListAvtivity cart = cart(main);
		ListView list = (ListView) cart.findViewById(R.id.listView);
		View row = row(list, position(list, "seed_name", "五常有机大米5kg"));
		assertEquals("¥88.0", text(row, R.id.money));
		click(cart, R.id.total);
		assertEquals("你还没有选择宝贝哦", ShadowToast.getTextOfLatestToast());
		tap(row.findViewWithTag("+"));
		settle();
		assertEquals("2", cartNum());
		tap(row.findViewById(R.id.choosed));
		assertEquals("￥176.00", text(cart, R.id.total_money));
		assertEquals("结算(1)", text(cart, R.id.total));

		cart = cart(main);
		list = (ListView) cart.findViewById(R.id.listView);
		row = row(list, position(list, "number", "2"));
		click(cart, R.id.edit);
		assertEquals("删除", text(cart, R.id.total));
		click(cart, R.id.total);
		assertEquals("您好没有选择要删除的商品哦", ShadowToast.getTextOfLatestToast());
		tap(row.findViewById(R.id.choosed));
		click(cart, R.id.total);
		assertEquals("确定要删除1件商品吗?", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		assertEquals("0", cartNum());
		CartListAvtivity emptied = cart(main);
		waitFor("the empty cart", () -> emptied.findViewById(R.id.linearLayout1).getVisibility() == View.VISIBLE);
	}
}
