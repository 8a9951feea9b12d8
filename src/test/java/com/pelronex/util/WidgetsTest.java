/*
 * Robolectric tests that drive custom widgets with synthetic touches and clicks. Every callback is
 * recorded, in order, into the shared calls list, so each test ends with one comparison of
 * calls.toString(). draw and pad build a laid-out square gesture pad and trace a path over its 3×3
 * grid. The keypad, XListView and SwitchButton tests wire their listeners into the same list.
 */
package com.pelronex.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.example.pelronex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The touch rules of the gesture pad, the passcode keypad, XListView and SwitchButton. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<String>();

	private GestureDrawline.GestureCallBack gestureCallBack() {
		return new GestureDrawline.GestureCallBack() {
			public void onGestureCodeInput(String inputCode) {
				calls.add(inputCode);
			}

			public void checkedSuccess() {
				calls.add("success");
			}

			public void checkedFail() {
				calls.add("fail");
			}
		};
	}

	/** draws through the centres of the given nodes (1-9, row by row) */
	private static void draw(ViewGroup pad, int... nodes) {
		// The pad is square, so one cell size serves both axes.
		float cell = pad.getWidth() / 3f;
		// This sends nodes.length + 1 events: DOWN on the first node, MOVE on each later one, and
		// UP on the last node again, whose index Math.min keeps in range.
		for (int i = 0; i <= nodes.length; i++) {
			int n = nodes[Math.min(i, nodes.length - 1)] - 1;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == nodes.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Node n (0-based) has column n % 3 and row n / 3; node 7 is n = 6, touched at (0.5 ×
			// cell, 2.5 × cell).
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (n % 3 + 0.5f) * cell, (n / 3 + 0.5f) * cell, 0));
		}
	}

	private FrameLayout pad(boolean isVerify, String passWord) {
		FrameLayout parent = new FrameLayout(context);
		new GestureContentView(context, isVerify, passWord, gestureCallBack()).setParentView(parent);
		// Rounding the screen width down to a multiple of 3 keeps the three cells equal.
		int width = context.getResources().getDisplayMetrics().widthPixels / 3 * 3;
		// Measure and layout give the pad a real size; without them getWidth() would be 0 and
		// every touch would land at 0,0.
		parent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, width, width);
		return parent;
	}

	@Test
	public void gesturePadHandsOnTheDrawnCode() {
		// 1 to 3 passes over 2, 3 to 7 over 5
		draw(pad(false, ""), 1, 3, 7, 8);
		// Outside verify mode the pad hands on the code once, with no success or fail call.
		assertEquals("[123578]", calls.toString());
	}

	@Test
	public void gesturePadInVerifyModeComparesWithThePassword() {
		FrameLayout pad = pad(true, "1235");
		draw(pad, 1, 2, 3, 5);
		((GestureContentView) pad.getChildAt(1)).clearDrawlineState(0L);
		shadowOf(Looper.getMainLooper()).idle();
		draw(pad, 1, 2, 3, 6);
		// The path 1,2,3,5 matches the password 1235, and 1,2,3,6 does not.
		assertEquals("[success, fail]", calls.toString());
	}

	@Test
	public void payPasswordHandsOnSixDigitsOnlyAfterTheSixth() {
		View keypad = PayPasswordView.getInstance("10", context, new PayPasswordView.OnPayListener() {
			public void onCancelPay() {
				calls.add("cancel");
			}

			public void onSurePay(String password) {
				calls.add(password);
			}
		}).getView();
		int[] keys = { R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_nine, R.id.pay_keyboard_del,
				R.id.pay_keyboard_three, R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex };
		// The del key drops the 9, so the keys type 1 to 5 and the key named pay_keyboard_sex
		// completes six digits. calls is checked empty before each click, so nothing is handed on
		// before the eighth click.
		for (int i = 0; i < keys.length; i++) {
			assertEquals(0, calls.size());
			keypad.findViewById(keys[i]).performClick();
		}
		keypad.findViewById(R.id.pay_cancel).performClick();
		// Cancel is reported after the password.
		assertEquals("[123456, cancel]", calls.toString());
	}

	@Test
	public void xListViewRefreshesOnPullAndLoadsMoreOnFooterTap() {
		XListView list = new XListView(context, null);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.setPullLoadEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onLoadMore() {
				calls.add("more");
			}
		});
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// A 390 px pull downwards from near the top, then release, must count as a refresh.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		assertEquals("[refresh, more]", calls.toString());
	}

	@Test
	public void switchButtonTapTogglesAndTellsTheListener() {
		SwitchButton button = new SwitchButton(context, null);
		button.setImageResource(R.drawable.switch_bkg_switch, R.drawable.switch_btn_slip);
		button.setSwitchState(true);
		button.setOnSwitchStateListener(new OnSwitchListener() {
			public void onSwitched(boolean isSwitchOn) {
				calls.add(String.valueOf(isSwitchOn));
			}
		});
		for (int i = 0; i < 2; i++) {
			// Each DOWN and UP at the same point is a tap with no slide; starting from on, two
			// taps report false and then true.
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		assertEquals("[false, true]", calls.toString());
	}
}
