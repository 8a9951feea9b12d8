package com.pelronex.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * A count badge at the top right of a view, or of the index-th tab of a TabWidget: hidden until show().
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		FrameLayout container = new FrameLayout(context);
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		parent.addView(container, index, target.getLayoutParams());
		container.addView(target);
		attach(container);
	}

	public BadgeView(Context context, TabWidget target, int index) {
		super(context);
		FrameLayout container = new FrameLayout(context);
		View tab = target.getChildTabViewAt(index);
		// a tab recorded without its view (Robolectric's TabHost) leaves the badge unseen
		if (tab != null) {
			((ViewGroup) tab).addView(container, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		attach(container);
	}

	private void attach(FrameLayout container) {
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setBackgroundColor(Color.RED);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
