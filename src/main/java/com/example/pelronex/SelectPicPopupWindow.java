package com.example.pelronex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The pop-up menu the screens show at the bottom. Each button closes it and calls the listener
 * the screen passed; 取消 only closes it.
 */
public class SelectPicPopupWindow extends PopupWindow {

	/** one button: share to WeChat friends */
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		// The share layout has three buttons; only the first is wired here, and the other two are
		// hidden so the menu shows one action and 取消.
		this(context, R.layout.show_popup_window, R.id.cancel);
		bind(R.id.imageButton1, itemsOnClick);
		getContentView().findViewById(R.id.imageButton2).setVisibility(View.GONE);
		getContentView().findViewById(R.id.imageButton3).setVisibility(View.GONE);
	}

	/** type 0 and 3: text is a phone number to call; 1 and 4: text is a link to open */
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, String text, int type) {
		// Any type other than 0 or 3 gets the link layout, not only 1 and 4.
		this(context, type == 0 || type == 3 ? R.layout.show_tele_popup_window : R.layout.show_sweep_popup_window, R.id.cancel);
		((TextView) bind(type == 0 || type == 3 ? R.id.phone : R.id.sweep, itemsOnClick)).setText(text);
	}

	/** an address: edit, set as default, delete */
	public SelectPicPopupWindow(Activity context, View.OnClickListener firstOnClick, View.OnClickListener secondOnClick,
			View.OnClickListener thirdOnClick) {
		// The address layout names its cancel button canc, not cancel.
		this(context, R.layout.show_address_popup_window, R.id.canc);
		bind(R.id.first, firstOnClick);
		bind(R.id.second, secondOnClick);
		bind(R.id.third, thirdOnClick);
	}

	/** sharing (type 1): WeChat friends, QQ, invitation by phone number */
	public SelectPicPopupWindow(Activity context, View.OnClickListener firstOnClick, View.OnClickListener secondOnClick,
			View.OnClickListener thirdOnClick, int type) {
		this(context, R.layout.show_popup_window, R.id.cancel);
		bind(R.id.imageButton1, firstOnClick);
		bind(R.id.imageButton2, secondOnClick);
		bind(R.id.imageButton3, thirdOnClick);
	}

	/** a withdraw account: the first button goes by its status (Valid, Pending, Invalid), the second deletes it */
	public SelectPicPopupWindow(Activity context, View.OnClickListener firstOnClick, View.OnClickListener secondOnClick,
			String status, String type) {
		this(context, R.layout.show_address_popup_window, R.id.canc);
		((TextView) bind(R.id.first, firstOnClick))
				.setText(status.equals("Valid") ? "提现" : status.equals("Pending") ? "验证账户" : "等待验证");
		((TextView) bind(R.id.second, secondOnClick)).setText("删除");
		// An account has only two actions, so the third row of the address layout is hidden.
		getContentView().findViewById(R.id.third).setVisibility(View.GONE);
	}

	/**
	 * Every public constructor starts here. The window fills the width, wraps its height and is
	 * focusable. It gets a white background. Cancel is bound with a null listener, so it only
	 * closes.
	 */
	private SelectPicPopupWindow(Activity context, int layout, int cancel) {
		super(LayoutInflater.from(context).inflate(layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		bind(cancel, null);
	}

	/**
	 * The id must exist in the inflated layout, or the button is null and this throws. The view is
	 * returned so callers can set its text.
	 */
	private View bind(int id, final View.OnClickListener listener) {
		View button = getContentView().findViewById(id);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window is dismissed before the listener runs, so it is closed even if the
				// listener throws. A null listener only closes it.
				dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return button;
	}
}
