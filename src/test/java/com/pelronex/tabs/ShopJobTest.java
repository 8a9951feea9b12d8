/*
 * Robolectric tests of the home, discover and buy screens, run through JobTestSupport's helpers
 * for users, login and screens and against its backend. Each test sets up users and, where needed,
 * an invitation. It then starts the screen behind a tab of the logged-in main screen and waits for
 * the asynchronous load. Last, it compares the rows shown or the intents the screen starts. The
 * helpers flatten a grid or the category pages into one string, so a single assertEquals checks
 * both content and order. The class-wide Config puts RealTabHost in place of Robolectric's TabHost
 * shadow for every test here.
 */
package com.pelronex.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.JobTestSupport;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.participate.SeedActivityV2;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** home, discover, products to buy. */
@Config(shadows = ShopJobTest.RealTabHost.class)
public class ShopJobTest extends JobTestSupport {

	/**
	 * Robolectric's TabHost tells the listener of every setCurrentTab, even of the current tab; the real one
	 * returns early then. FindActivity's tab listener sets the current tab again, which needs the real way.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowTabHost {
		@Implementation
		protected void setCurrentTab(int index) {
			// Skipping an index equal to the current tab means no listener call, so a listener
			// that sets its own tab again gets no second callback.
			if (index != getCurrentTab()) {
				super.setCurrentTab(index);
			}
		}

		@Implementation
		protected void setCurrentTabByTag(String tag) {
			TabHost.TabSpec spec = getSpecByTag(tag);
			// Specs are compared by identity. An unknown tag gives a null spec, and it changes
			// nothing and tells no listener, just as the current tab's own tag does.
			if (spec != null && spec != getCurrentTabSpec()) {
				super.setCurrentTabByTag(tag);
			}
		}
	}

	/** a user invited by 老王 to buy seed 1 */
	private static String invitedUser() throws Exception {
		String inviter = newUser("老王"), phone = newUser("小明");
		invite(inviter, "1", phone);
		return phone;
	}

	/** the seed names a grid's rows show, with the given row view (e.g. R.id.nickname) after each */
	private static String rows(AdapterView<?> grid, int... more) {
		StringBuilder rows = new StringBuilder();
		// getChildCount counts only the row views that are laid out, so rows past the visible area
		// are not read; seeds() reads the adapter's count instead.
		for (int i = 0; i < grid.getChildCount(); i++) {
			rows.append(((TextView) grid.getChildAt(i).findViewById(R.id.seed_name)).getText());
			for (int id : more) {
				rows.append(' ').append(((TextView) grid.getChildAt(i).findViewById(id)).getText());
			}
			// Every row ends in ';', so an empty grid gives "" and a row with price, red packet
			// and nickname gives e.g. "五常有机大米5kg ¥88.0 8.00 老王;".
			rows.append(';');
		}
		return rows.toString();
	}

	/** the category pages of the discover screen */
	static List<View> pages(FindActivity find) {
		// The pages come from the adapter's field listViews by reflection, so renaming that field
		// fails here at run time, not at compile time.
		return ReflectionHelpers.getField(((ViewPager) find.findViewById(R.id.vPager)).getAdapter(), "listViews");
	}

	public static AdapterView<?> grid(FindActivity find, int page) {
		// A page index past the adapter's list throws IndexOutOfBoundsException from get.
		return (AdapterView<?>) pages(find).get(page).findViewById(R.id.gridView1);
	}

	/** the seed names of each category page, "-" for a page that shows it is empty */
	private static String seeds(FindActivity find) {
		StringBuilder text = new StringBuilder();
		for (View page : pages(find)) {
			AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.gridView1);
			// Items come from the adapter as Maps keyed seed_name, whether or not their rows are
			// laid out.
			for (int i = 0; i < grid.getCount(); i++) {
				text.append(((Map<?, ?>) grid.getItemAtPosition(i)).get("seed_name")).append(',');
			}
			// A visible linearLayout1 marks an empty page: three seeds and then an empty page give
			// "a,b,c,|-|".
			text.append(page.findViewById(R.id.linearLayout1).getVisibility() == View.VISIBLE ? "-|" : "|");
		}
		return text.toString();
	}

	public static FindActivity discover(Intent intent) {
		FindActivity find = start(FindActivity.class, intent);
		// The wait ends once the tab host shows; callers read the category pages only after that.
		waitFor("categories", () -> find.findViewById(R.id.mm_tabhost).getVisibility() == View.VISIBLE);
		return find;
	}

	@Test
	public void homeShowsBannersInvitedSeedsAndBalance() throws Exception {
		String phone = invitedUser();
		// The 50 credited here is what the account view must show as ¥50 below.
		backend.credit(phone, 50);
		MainActivity main = logIn(phone, PASSWORD);
		HomeV2Activity home = start(HomeV2Activity.class, tab(main, "tab首页"));
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gridView);
		// Balance and grid load separately, so the wait covers both before any row is read.
		waitFor("balance and grid", () -> text(home, R.id.account).equals("¥50") && grid.getChildCount() > 0);
		// The row shows name, price, red packet and the inviter's nickname; the nickname is 老王
		// because invitedUser's invitation is for seed 1, the seed this row opens.
		assertEquals("五常有机大米5kg ¥88.0 8.00 老王;", rows(grid, R.id.seed_price, R.id.seed_hongbao, R.id.nickname));

		ViewPager banners = (ViewPager) home.findViewById(R.id.viewPager);
		waitFor("banners", () -> banners.getAdapter() != null);
		// Six banners exist, but only items 1 to 4 are clicked, one for each entry of targets.
		assertEquals(6, banners.getAdapter().getCount());
		List<Class<? extends Activity>> targets = Arrays.asList(SeedActivityV2.class, MainActivity.class,
				InvitationActivity_v2.class, WebViewActivity.class);
		Intent[] started = new Intent[4];
		for (int i = 0; i < 4; i++) {
			// Each click must start the activity at the same index of targets, and started[i]
			// keeps the intent next() reports for it; the third intent is not checked for extras.
			banners.setCurrentItem(i + 1, false);
			banners.getChildAt(0).performClick();
			started[i] = next(home, targets.get(i));
		}
		assertEquals("2", started[0].getStringExtra("SEED_ID"));
		assertEquals("1", started[1].getStringExtra("CURRENT_TAB"));
		assertEquals("美食", started[1].getStringExtra("tab"));
		assertEquals(backend.url(), started[3].getStringExtra("url"));

		// The first grid row is seed 1, which the user was invited to buy, so the intent carries
		// SEED_ID 1 and invited 1.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent seed = next(home, SeedActivityV2.class);
		assertEquals("1", seed.getStringExtra("SEED_ID"));
		assertEquals(1, seed.getIntExtra("invited", 0));
	}

	@Test
	public void discoverShowsEachCategoryWithoutExpiredSeeds() throws Exception {
		// This user has no invitation; expected lists the seed names of each category page in
		// order, and the fourth page is empty.
		MainActivity main = logIn(newUser("小明"), PASSWORD);
		String expected = "五常有机大米5kg,波尔多红葡萄酒,云南小粒咖啡豆,|健身私教体验课,玫瑰护手霜,|无线蓝牙耳机,|-|";
		FindActivity find = discover(tab(main, "tab发现"));
		assertEquals(expected, seeds(find));
		TabHost host = (TabHost) find.findViewById(R.id.mm_tabhost);
		// The 旅行 tab's content intent points at EmptyActivity.
		assertEquals(EmptyActivity.class.getName(),
				shadowOf(shadowOf(host).getSpecByTag("旅行")).getContentAsIntent().getComponent().getClassName());

		// a seed published since the last login is fetched first (SeedsWithIdListTask); the banner's tab opens
		DatabaseImp db = new DatabaseImp(app());
		db.open();
		db.removeSeed(6L);
		db.close();
		// This intent carries the same CURRENT_TAB and tab extras as the category banner's, here
		// for 生活.
		Intent toTab = new Intent(app(), MainActivity.class).putExtra("CURRENT_TAB", "1").putExtra("tab", "生活");
		find = discover(tab(start(MainActivity.class, toTab), "tab发现"));
		// The expected pages are unchanged, so the seed 6 removed from the local database came
		// back from the server.
		assertEquals(expected, seeds(find));
		host = (TabHost) find.findViewById(R.id.mm_tabhost);
		assertEquals("生活", host.getCurrentTabTag());
		// The pager follows the chosen tab: 生活 is the second category page, index 1.
		assertEquals(1, ((ViewPager) find.findViewById(R.id.vPager)).getCurrentItem());
	}

	@Test
	public void buyShowsVipAndInvitedSeeds() throws Exception {
		HomeV2Activity home = start(HomeV2Activity.class, tab(logIn(invitedUser(), PASSWORD), "tab首页"));
		click(home, R.id.home_buy);
		BuySeedMainActivity buy = follow(home, BuySeedMainActivity.class);
		// Tab "0" of the buy screen lists the VIP seeds, and tab "1" lists the seeds the user was
		// invited to buy.
		VIPSeedActivity vip = start(VIPSeedActivity.class, tab(buy, "0"));
		AdapterView<?> vipGrid = (AdapterView<?>) vip.findViewById(R.id.gridView1);
		waitFor("VIP seeds", () -> vipGrid.getChildCount() > 0);
		assertEquals("五常有机大米5kg;无线蓝牙耳机;", rows(vipGrid));
		InvationSeedActivity invited = start(InvationSeedActivity.class, tab(buy, "1"));
		AdapterView<?> grid = (AdapterView<?>) invited.findViewById(R.id.gridView1);
		waitFor("invited seeds", () -> grid.getChildCount() > 0);
		assertEquals("五常有机大米5kg 老王;", rows(grid, R.id.nickname));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		SeedActivityV2 seed = follow(invited, SeedActivityV2.class);
		assertEquals("五常有机大米5kg", text(seed, R.id.seed_name));
		seed.onBackPressed();
		// Back from the seed returns to the buy screen on tab 1, the invited tab it came from;
		// back from there goes to the main screen on tab 0.
		assertEquals("1", next(seed, BuySeedMainActivity.class).getStringExtra("CURRENT_TAB"));
		buy.onBackPressed();
		assertEquals("0", next(buy, MainActivity.class).getStringExtra("CURRENT_TAB"));
	}
}
