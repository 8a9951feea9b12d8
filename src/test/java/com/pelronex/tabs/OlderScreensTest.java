/*
 * Starts each older screen against the test backend, with a logged-in user whose balance was
 * credited first, and checks what it shows. It covers the home balance, the seed rows on the
 * invitation, find, recommended, popular and same-city screens, the business screen's popup and
 * the address search. rows reads the texts of laid-out rows by view id, so each list check
 * compares texts in the order the list shows them.
 */
package com.pelronex.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;
import com.pelronex.JobTestSupport;
import com.pelronex.main.PariticipateMainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screens kept beside their newer versions: each opens when started and shows what was fetched. */
public class OlderScreensTest extends JobTestSupport {

	/** the texts of the views with this id in the list's rows */
	static List<String> rows(Activity screen, int list, int id) {
		// Only the list's current children are read, so rows not yet laid out are missed; a row
		// without a view of that id is skipped rather than failing.
		ViewGroup rows = (ViewGroup) screen.findViewById(list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View text = rows.getChildAt(i).findViewById(id);
			if (text != null) {
				texts.add(((TextView) text).getText().toString());
			}
		}
		return texts;
	}

	@Test
	public void olderScreensShowWhatWasFetched() throws Exception {
		String phone = newUser("老用户");
		logIn(phone, PASSWORD);
		backend.credit(phone, 12.5);

		HomeActivity home = start(HomeActivity.class);
		// The balance arrives after the screen starts, so this polls; the 12.5 credited above must
		// show as ¥12.50, with two decimals.
		waitFor("the balance", () -> "¥12.50".equals(text(home, R.id.account)));

		InvitationActivity invitation = start(InvitationActivity.class);
		// Waits for at least one row before comparing, since the seeds come in after the screen
		// starts.
		waitFor("the seeds to share", () -> !rows(invitation, R.id.xListView, R.id.textView1).isEmpty());
		assertEquals(Arrays.asList("五常有机大米5kg", "无线蓝牙耳机"), rows(invitation, R.id.xListView, R.id.textView1));

		// The seed ids go in as one comma-separated extra; ids 1 and 4 must give the two seeds
		// checked below, in that order.
		FindTabActivity find = start(FindTabActivity.class,
				new Intent(app(), FindTabActivity.class).putExtra("seed_ids", "1,4").putExtra("find_tab", "美食"));
		assertEquals(Arrays.asList("五常有机大米5kg", "健身私教体验课"), rows(find, R.id.gridView1, R.id.seed_name));
		// The second seed is expected to show a text in place of a numeric price.
		assertEquals(Arrays.asList("88.0", "价格面议"), rows(find, R.id.gridView1, R.id.seed_price));

		PariticipateMainActivity participate = start(PariticipateMainActivity.class);
		// Each tab screen is started inside the participate screen's tab host, from the tab tags
		// 0, 1 and 2.
		assertEquals(Arrays.asList("无线蓝牙耳机", "波尔多红葡萄酒", "五常有机大米5kg"),
				rows(start(RecommendedActivity.class, tab(participate, "0")), R.id.xListView, R.id.textView1));
		assertEquals(Arrays.asList("玫瑰护手霜", "健身私教体验课", "波尔多红葡萄酒"),
				rows(start(PopularActivity.class, tab(participate, "1")), R.id.xListView, R.id.textView1));
		assertEquals("还没有发现任何商品哦", text(start(SameCitySeedActivity.class, tab(participate, "2")), R.id.textview1));

		BussinessActivity business = start(BussinessActivity.class);
		click(business, R.id.textView1);
		// Tapping the first text view opens a popup whose sweep view must hold the backend's base
		// url.
		assertEquals(backend.url(), ((TextView) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sweep)).getText().toString());

		SearchAddressActivity search = start(SearchAddressActivity.class,
				new Intent(app(), SearchAddressActivity.class).putExtra("address", "建国路"));
		assertEquals("建国路", text(search, R.id.address));
		type(search, R.id.address, "建国路88号");
		// Typing a new address into the search box leaves the result list with no entries.
		assertEquals(0, ((ListView) search.findViewById(R.id.listView)).getAdapter().getCount());
	}
}
