/*
 * Wraps a Dialog with no title that shows the given view across the full width at the bottom of
 * the screen; show and dismiss pass straight to it.
 */
package com.pelronex.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/** Shows a content view in a dialog at the bottom of the screen. */
public class DialogWidget {
	private Dialog dialog;

	public DialogWidget(Activity context, View contentView) {
		dialog = new Dialog(context);
		// The window feature must be requested before setContentView, or the dialog throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
