/*
 * Exercises SeedActivityV2 as it is reached from the discover tab's category grids. It covers the
 * page's texts, images and call button, where 返回 and system back lead, the favorite star with its
 * "favorite_ids" preference and the settings list of favorites, and the dialog shown before buying
 * to a user nobody invited. seed() is the shared entry point: a grid page and row pick the seed,
 * so which seed opens depends on the backend fixture's order. back() finds a 返回 view by its text
 * rather than its id, because the screens here are reached through different layouts.
 */
package com.pelronex.participate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.JobTestSupport;
import com.pelronex.main.MainActivity;
import com.pelronex.tabs.FavoriteSeedActivity;
import com.pelronex.tabs.FindActivity;
import com.pelronex.tabs.RouteActivity;
import com.pelronex.tabs.SettingActivity;
import com.pelronex.tabs.ShopJobTest;
import com.pelronex.tasks.GetSeedByIdV3Task;
import com.pelronex.webclient.RestClient;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** a seed's page, favorites, and the checks before buying. */
@Config(shadows = ShopJobTest.RealTabHost.class)
public class SeedJobTest extends JobTestSupport {

	/** opens the seed in the given row of the given category page of the discover tab */
	private static SeedActivityV2 seed(MainActivity main, int page, int row) {
		// discover turns the 发现 tab's intent into a running FindActivity, and page picks which
		// category grid is clicked.
		FindActivity find = ShopJobTest.discover(tab(main, "tab发现"));
		ShopJobTest.grid(find, page).performItemClick(null, row, 0);
		// follow expects the click to have started SeedActivityV2 and returns that started screen.
		return follow(find, SeedActivityV2.class);
	}

	/** taps the screen's 返回 */
	private static void back(Activity screen) {
		ArrayList<View> views = new ArrayList<View>();
		// findViewsWithText collects matches in view-tree order, and only the first match is
		// clicked.
		screen.getWindow().getDecorView().findViewsWithText(views, "返回", View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	/** name, price, red packet and the cart button's label */
	private static String texts(SeedActivityV2 seed) {
		// Joined with single spaces so that one equality check covers all four labels at once.
		return text(seed, R.id.seed_name) + " " + text(seed, R.id.seed_price) + " " + text(seed, R.id.seed_hongbao) + " "
				+ text(seed, R.id.add_cart);
	}

	private static SharedPreferences prefs() {
		return app().getSharedPreferences("mypref", Context.MODE_PRIVATE);
	}

	@Test
	public void seedPageShowsImagesPricesAndActions() throws Exception {
		MainActivity main = logIn(newUser("小明"), PASSWORD);
		SeedActivityV2 seed = seed(main, 0, 0);
		assertEquals("五常有机大米5kg ¥88.0 8.00 加入购物车", texts(seed));
		assertEquals(3, ((ViewPager) seed.findViewById(R.id.viewpager)).getAdapter().getCount());
		AdapterView<?> desc = (AdapterView<?>) seed.findViewById(R.id.seed_desc_img_list);
		// The description images load in the background. The check polls until the second row
		// exists and its image has a drawable, rather than checking right after start.
		waitFor("description images", () -> desc.getChildCount() == 2
				&& ((ImageView) desc.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
		click(seed, R.id.seed_connect);
		Intent call = shadowOf(seed).getNextStartedActivity();
		assertEquals("android.intent.action.CALL tel:13900000001", call.getAction() + " " + call.getData());
		back(seed);
		// 返回 starts MainActivity instead of only finishing. It carries the tab index "1" and the
		// category name, so the user lands back on the grid they came from.
		Intent to = next(seed, MainActivity.class);
		assertEquals("1 美食", to.getStringExtra("CURRENT_TAB") + " " + to.getStringExtra("tab"));

		// a seed without a price: the red packet is a share of what is paid, and the shop's address is shown
		seed = seed(start(MainActivity.class, to), 1, 0);
		// For a seed without a price, the red packet shows as a percentage, and the cart button
		// reads 购买地址 and opens the shop's route.
		assertEquals("健身私教体验课 价格面议 8.0% 购买地址", texts(seed));
		click(seed, R.id.add_cart);
		RouteActivity route = follow(seed, RouteActivity.class);
		assertEquals("广州市天河区体育西路103号", text(route, R.id.address));
		back(route);
		// The route screen's 返回 reopens the seed page, which must again show the same seed.
		seed = follow(route, SeedActivityV2.class);
		assertEquals("健身私教体验课", text(seed, R.id.seed_name));
		seed.onBackPressed();
		// System back leads to the same tab as 返回 does.
		assertEquals("1", next(seed, MainActivity.class).getStringExtra("CURRENT_TAB"));
	}

	@Test
	public void starAddsAndRemovesFavoritesListedInSettings() throws Exception {
		MainActivity main = logIn(newUser("小明"), PASSWORD);
		SeedActivityV2 seed = seed(main, 0, 1);
		click(seed, R.id.seed_collect);
		waitForToast("收藏成功");
		assertEquals("已收藏", text(seed, R.id.ib_like_seed_desc));
		// Adding appends ",id", so the first favorite is stored as ",2". Removing it leaves "",
		// and the third tap adds it again.
		assertEquals(",2", prefs().getString("favorite_ids", null));
		click(seed, R.id.seed_collect);
		waitForToast("取消成功");
		assertEquals("收藏", text(seed, R.id.ib_like_seed_desc));
		assertEquals("", prefs().getString("favorite_ids", null));
		click(seed, R.id.seed_collect);
		waitForToast("收藏成功");
		assertEquals("已收藏", text(seed, R.id.ib_like_seed_desc));

		SettingActivity settings = start(SettingActivity.class, tab(main, "tab个人"));
		click(settings, R.id.own_collection);
		FavoriteSeedActivity favorites = follow(settings, FavoriteSeedActivity.class);
		AdapterView<?> list = (AdapterView<?>) favorites.findViewById(R.id.xListView);
		waitFor("favorites", () -> list.getChildCount() > 1);
		// The first favorite is read from list position 1; position 0 is not a favorite row.
		assertEquals("波尔多红葡萄酒", ((TextView) list.getChildAt(1).findViewById(R.id.textView1)).getText());
		// Loading the favorites list rewrites the preference as plain "2", without the leading
		// comma.
		assertEquals("2", prefs().getString("favorite_ids", null));
		list.performItemClick(list.getChildAt(1), 1, 0);
		seed = follow(favorites, SeedActivityV2.class);
		assertEquals(R.drawable.seed_collected,
				shadowOf(((ImageView) seed.findViewById(R.id.ib_like_seed)).getDrawable()).getCreatedFromResId());
		back(seed);
		favorites = follow(seed, FavoriteSeedActivity.class);
		back(favorites);
		// 返回 from favorites goes to MainActivity on tab "4", the settings tab it came from.
		assertEquals("4", next(favorites, MainActivity.class).getStringExtra("CURRENT_TAB"));
	}

	@Test
	public void notInvitedUserIsWarnedBeforeBuyingAndUnknownSeedsAreRefused() throws Exception {
		String phone = newUser("小明");
		SeedActivityV2 seed = seed(logIn(phone, PASSWORD), 0, 1);
		// Both buy buttons must show the same warning. Declining leaves no started screen, which
		// is checked once after the loop.
		for (int id : new int[] {R.id.buy_now, R.id.add_cart}) {
			click(seed, id);
			AlertDialog dialog = dialog();
			assertTrue(dialog.isShowing());
			assertEquals("没接受过小伙伴邀请，购买后不能得到红包哦～是否继续？", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Idling the main looper runs the dismissal before isShowing is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
		assertNull(shadowOf(seed).getNextStartedActivity());
		// The backend's cart is still empty, so declining 加入购物车 sent nothing.
		RestClient.connect_sync_cart_list(backend.url() + "sync_cart_list", phone, PASSWORD);
		assertEquals("{\"status\":1,\"cart_list\":[]}", RestClient.feed);

		// Reset so that waitForToast cannot match a toast left from earlier steps.
		ShadowToast.reset();
		// GetSeedByIdV3Task is a Runnable run on its own thread. For seed "999" the backend has no
		// seed, so the task shows the refusal toast and starts nothing.
		new Thread(new GetSeedByIdV3Task(seed, phone, PASSWORD, "999", "HomeV2Activity", "", "", "", "", "", "", "",
				"", "", "", "", "")).start();
		waitForToast("这个二维码用不了，换一个试试？");
		assertNull(shadowOf(seed).getNextStartedActivity());
	}
}
