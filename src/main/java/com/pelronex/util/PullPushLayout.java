/*
 * ScrollView that enlarges its @id/rl_top header when the user drags down while already at the
 * top. The header snaps back to its rest height on release. As the page scrolls, it tells the
 * listener how much of the header is still visible and an alpha proportional to the part scrolled
 * away.
 */
package com.pelronex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.example.pelronex.R;

/**
 * ScrollView whose header (@id/rl_top) stretches when pulled down at the top; while the header
 * scrolls out of sight it reports how much of it is covered (alpha 0 to 255).
 */
public class PullPushLayout extends ScrollView {
	private OnTouchEventMoveListenre mOnTouchEventMoveListenre;
	private View mHeader;
	private int mRange; // the header's height at rest
	/**
	 * -1 means no start point is known for the current gesture.
	 */
	private float mLastY = -1;

	public interface OnTouchEventMoveListenre {
		public void onSlideUp(int mOriginalHeaderHeight, int mHeaderHeight);

		public void onSlideDwon(int mOriginalHeaderHeight, int mHeaderHeight);

		public void onSlide(int alpha);
	}

	public PullPushLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchEventMoveListenre(OnTouchEventMoveListenre l) {
		mOnTouchEventMoveListenre = l;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHeader = findViewById(R.id.rl_top);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded here as well, since a child may take the down event so that onTouchEvent
			// never sees it.
			mLastY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Stretching happens only at scroll 0 when pulling down; otherwise the start point
			// follows the finger, so a stretch later measures from where the top was reached.
			if (getScrollY() != 0 || mLastY == -1) {
				mLastY = ev.getY();
			} else if (ev.getY() > mLastY) {
				if (mRange == 0) {
					mRange = mHeader.getHeight();
				}
				// The header grows by a third of the drag: with a rest height of 300 and a 90 px
				// drag it becomes 330. mRange is read on the first stretch so that it stays the
				// rest height.
				mHeader.getLayoutParams().height = mRange + (int) (ev.getY() - mLastY) / 3;
				mHeader.requestLayout();
				// Consuming the move keeps the ScrollView from scrolling during the stretch.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mRange > 0) {
				mHeader.getLayoutParams().height = mRange;
				mHeader.requestLayout();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int range = mRange > 0 ? mRange : mHeader.getHeight();
		// Scroll is clamped to the header's height, so once the header is fully hidden further
		// scrolling sends nothing: with a range of 300 and t 150 the listener gets a visible
		// height of 150 and alpha 255*150/300 = 127.
		int covered = Math.min(t, range);
		int before = Math.min(oldt, range);
		if (mOnTouchEventMoveListenre == null || range == 0 || covered == before) {
			return;
		}
		if (covered > before) {
			mOnTouchEventMoveListenre.onSlideUp(range, range - covered);
		} else {
			mOnTouchEventMoveListenre.onSlideDwon(range, range - covered);
		}
		mOnTouchEventMoveListenre.onSlide(255 * covered / range);
	}
}
