/*
 * Robolectric tests of two views built in code. AddAndSubView is driven through its child buttons,
 * found by the tags "-" and "+". BadgeView is placed once next to a plain target and once on one
 * tab of a TabWidget.
 */
package com.pelronex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The quantity picker of the pay screen and the cart / record count badges. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountViewsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void quantityStaysAtLeastOneAndReportsEachChange() {
		AddAndSubView view = new AddAndSubView(context, null);
		final int[] reported = {0};
		view.setOnNumChangeListener((v, num) -> reported[0] = num);
		View minus = view.findViewWithTag("-");
		View plus = view.findViewWithTag("+");

		// Minus at the lowest value leaves 1, so the count never goes below one.
		minus.performClick();
		assertEquals(1, view.getNum());
		plus.performClick();
		assertEquals(2, view.getNum());
		assertEquals(2, reported[0]);
		// After setNum(5) only the click is checked for a report: minus gives 4 and reports 4.
		view.setNum(5);
		minus.performClick();
		assertEquals(4, view.getNum());
		assertEquals(4, reported[0]);
	}

	@Test
	public void badgeShowsTheCountOverItsTargetUntilHidden() {
		LinearLayout parent = new LinearLayout(context);
		LinearLayout cart = new LinearLayout(context);
		parent.addView(cart);
		BadgeView badge = new BadgeView(context, cart);
		// The badge and its target end up with the same parent view.
		assertSame(cart.getParent(), badge.getParent());
		assertEquals(View.GONE, badge.getVisibility());
		badge.setText("3");
		badge.show();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		badge.hide();
		assertEquals(View.GONE, badge.getVisibility());

		TabWidget tabs = new TabWidget(context);
		for (int i = 0; i < 4; i++) {
			tabs.addView(new LinearLayout(context));
		}
		BadgeView tabBadge = new BadgeView(context, tabs, 2);
		// With a tab index, the badge sits two levels under the tab view at that index.
		assertSame(tabs.getChildTabViewAt(2), tabBadge.getParent().getParent());
	}
}
