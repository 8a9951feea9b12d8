/*
 * View that draws a background bitmap and a slider bitmap at the left (off) or right (on) end.
 * Nothing is drawn or sized from the images until setImageResource is called. Touches move the
 * slider and end in switchTo, which reports only real changes. setSwitchState sets the state
 * without notifying the listener.
 */
package com.pelronex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * On/off switch drawn from a background image and a slider image. A tap toggles it; a slide
 * switches it to the side where the finger is let go.
 */
public class SwitchButton extends View {
	private Bitmap switchBkg, slipBtn;
	private boolean isSwitchOn = false;
	private float downX;
	private float slipX = -1; // the finger's x while sliding, -1 otherwise
	private OnSwitchListener onSwitchListener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResource(int switchBkg, int slipBtn) {
		this.switchBkg = BitmapFactory.decodeResource(getResources(), switchBkg);
		this.slipBtn = BitmapFactory.decodeResource(getResources(), slipBtn);
		requestLayout();
	}

	public void setSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		invalidate();
	}

	public void setOnSwitchStateListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (switchBkg == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// The background image's size is the wanted size, limited by the parent's constraints.
			setMeasuredDimension(resolveSize(switchBkg.getWidth(), widthMeasureSpec),
					resolveSize(switchBkg.getHeight(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (switchBkg == null) {
			return;
		}
		canvas.drawBitmap(switchBkg, 0, 0, null);
		float max = switchBkg.getWidth() - slipBtn.getWidth();
		// While sliding, the slider is centred on the finger and clamped to the track: with a 100
		// px background and a 40 px slider, max is 60 and a finger at 30 draws it at 10.
		float x = slipX >= 0 ? slipX - slipBtn.getWidth() / 2f : (isSwitchOn ? max : 0);
		canvas.drawBitmap(slipBtn, Math.max(0, Math.min(max, x)), 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Sliding starts once the finger has moved past the touch slop and then continues for
			// the rest of the gesture, even if the finger comes back.
			if (slipX >= 0 || Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				slipX = event.getX();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (slipX < 0) {
				performClick();
			} else {
				// A slide ends on whichever half the finger is released over: on a 100 px wide
				// view, a release at x 50 or more switches it on.
				boolean on = slipX >= getWidth() / 2f;
				slipX = -1;
				switchTo(on);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			slipX = -1;
			// A cancelled gesture redraws the slider at its current state without changing it.
			invalidate();
			break;
		}
		// Every event is consumed so that the view keeps getting the moves and the up that follow
		// a down.
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		switchTo(!isSwitchOn);
		return true;
	}

	private void switchTo(boolean on) {
		// Compared before setting, so the listener fires only when the state really flips.
		boolean changed = on != isSwitchOn;
		setSwitchState(on);
		if (changed && onSwitchListener != null) {
			onSwitchListener.onSwitched(on);
		}
	}
}
