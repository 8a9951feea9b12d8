/*
 * Drives the gesture lock by sending made-up touches to GestureEditActivity's 3×3 pad. Setting the
 * lock takes the same pattern drawn twice. Changing it first asks for the old pattern. Turning it
 * off through the switch asks for the current pattern. The pattern is stored as its node digits in
 * "gesture_code", for example "1236". lockAtStart writes a code straight into prefs and starts
 * MainActivity, which must send the user to the lock before any tab shows.
 */
package com.pelronex.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.example.pelronex.R;
import com.pelronex.JobTestSupport;
import com.pelronex.main.LoginActivity;
import com.pelronex.main.MainActivity;

import org.junit.Test;

/** the gesture lock set, changed and turned off from GestureSetActivity, and asked for at start. */
public class GestureJobTest extends JobTestSupport {

	/** draws through the centres of the given nodes (1-9, row by row) on the screen's gesture pad */
	private static void draw(GestureEditActivity screen, int... nodes) {
		ViewGroup pad = (ViewGroup) screen.findViewById(R.id.gesture_container);
		// The pad's second child is the drawing area, and a third of its width is taken as the
		// cell size for both axes.
		float cell = pad.getChildAt(1).getWidth() / 3f;
		// Runs nodes.length + 1 times: DOWN on the first node, MOVE through the rest, and UP on
		// the last node again. For nodes 1,2,5,4 that is DOWN@1, MOVE@2,5,4, UP@4.
		for (int i = 0; i <= nodes.length; i++) {
			int n = nodes[Math.min(i, nodes.length - 1)] - 1;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == nodes.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Zero-based node n sits in column n%3 and row n/3, and 0.5 adds half a cell to reach
			// its centre. For example node 6 has n=5, which gives x = 2.5 cells and y = 1.5 cells.
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (n % 3 + 0.5f) * cell, (n / 3 + 0.5f) * cell, 0));
		}
		// Idling runs whatever the pad posted before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** taps GestureSetActivity's switch, which opens GestureEditActivity */
	private static GestureEditActivity toggle(GestureSetActivity screen) {
		View button = screen.findViewById(R.id.my_switch_button);
		// The switch is driven with raw down and up touches rather than performClick.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return follow(screen, GestureEditActivity.class);
	}

	private static String gesture() {
		return SetJobTest.prefs().getString("gesture_code", "");
	}

	private static GestureEditActivity gestureSet() throws Exception {
		SetActivity set = SetJobTest.set(newUser("小明"));
		return toggle(SetJobTest.open(set, R.id.gestures, GestureSetActivity.class));
	}

	/** MainActivity started as the splash starts it, which asks for the gesture first */
	private static GestureEditActivity lockAtStart(String code) {
		// commit writes before returning, so MainActivity already sees the code when it starts.
		SetJobTest.prefs().edit().putString("gesture_code", code).commit();
		return follow(start(MainActivity.class), GestureEditActivity.class);
	}

	@Test
	public void setChangeAndTurnOff() throws Exception {
		GestureEditActivity edit = gestureSet();
		draw(edit, 1, 2, 5, 4);
		// Reset discards the first drawing, so 1254 is never stored.
		click(edit, R.id.text_reset);
		draw(edit, 1, 2, 3, 6);
		draw(edit, 1, 2, 3, 6);
		waitForToast("设置成功");
		assertEquals("1236", gesture());
		GestureSetActivity settings = follow(edit, GestureSetActivity.class);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.change).getVisibility());

		edit = SetJobTest.open(settings, R.id.change, GestureEditActivity.class);
		// Changing the lock first asks for the current pattern; resetting after a new drawing
		// brings the tip back to the set-pattern prompt.
		draw(edit, 1, 2, 3, 6);
		draw(edit, 4, 5, 6, 9);
		click(edit, R.id.text_reset);
		assertEquals(edit.getString(R.string.set_gesture_pattern), text(edit, R.id.text_tip));
		draw(edit, 7, 8, 9, 6);
		draw(edit, 7, 8, 9, 6);
		waitForToast("修改成功");
		assertEquals("7896", gesture());

		edit = toggle(follow(edit, GestureSetActivity.class));
		// Drawing the current pattern after switching off clears the code to "".
		draw(edit, 7, 8, 9, 6);
		follow(edit, GestureSetActivity.class);
		assertEquals("", gesture());
	}

	@Test
	public void theLockOpensTheTabsAndForgettingItLogsOut() throws Exception {
		logIn(newUser("小明"), PASSWORD);
		GestureEditActivity lock = lockAtStart("1235");
		draw(lock, 1, 2, 3, 5);
		assertEquals("0", next(lock, MainActivity.class).getStringExtra("CURRENT_TAB"));

		lock = lockAtStart("1235");
		// Reset on the lock screen means the pattern is forgotten. Confirming logs out and clears
		// both the username and the code.
		click(lock, R.id.text_reset);
		SetJobTest.confirm();
		follow(lock, LoginActivity.class);
		assertEquals("", SetJobTest.prefs().getString("username", ""));
		assertEquals("", gesture());
	}

	@Test
	public void aShortOrDifferentDrawingAndAWrongPatternAreRefused() throws Exception {
		GestureEditActivity edit = gestureSet();
		// Three nodes are refused, since a pattern must join at least four.
		draw(edit, 1, 2, 3);
		assertEquals("最少链接4个点, 请重新输入", text(edit, R.id.text_tip));
		draw(edit, 1, 2, 3, 6);
		// A second drawing that differs from the first is refused, and nothing is stored.
		draw(edit, 1, 2, 3, 5);
		assertEquals("与上一次绘制不一致，请重新绘制", text(edit, R.id.text_tip));
		assertEquals("", gesture());

		GestureEditActivity lock = lockAtStart("1235");
		draw(lock, 1, 2, 3, 6);
		// A wrong pattern at start keeps the lock screen open and starts nothing.
		assertEquals("密码错误，请重新输入", text(lock, R.id.text_tip));
		assertNull(shadowOf(lock).getNextStartedActivity());
	}
}
