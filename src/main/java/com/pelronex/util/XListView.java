/*
 * Wraps a ListView with an inflated header and footer that grow as the list is dragged past either
 * end. The header's visible height is kept as its top padding, where a negative value hides part
 * of it. The footer's pull is kept as its bottom padding. onTouchEvent adjusts both on moves and,
 * on release, starts a refresh or a load through the IXListViewListener when the pull went far
 * enough. mPullRefreshing and mPullLoading hold the header or footer in its busy state until the
 * caller ends it with stopRefresh or stopLoadMore. Load-more stays off until
 * setPullLoadEnable(true).
 */
package com.pelronex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pelronex.R;

/**
 * ListView with a pull-down-to-refresh header and a load-more footer (pulled up or tapped).
 */
public class XListView extends ListView {
	private static final int PULL_LOAD_MORE_DELTA = 50; // px the footer must be pulled up to load more
	private static final float OFFSET_RADIO = 1.8f; // drag resistance

	private IXListViewListener mListViewListener;
	private View mHeaderView, mHeaderArrow, mHeaderProgress, mFooterView, mFooterContent, mFooterProgress;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	private int mHeaderHeight; // height of the header content when shown
	/**
	 * -1 means no touch is tracked; the next event then takes its own Y as the starting point.
	 */
	private float mLastY = -1;
	private boolean mEnablePullLoad, mPullRefreshing, mPullLoading;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = inflate(context, R.layout.xlistview_header, null);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Read from the content's layout params, so it is a usable height only when the layout
		// gives that view a fixed size.
		mHeaderHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		// Collapsed before it is added, so the list starts with the header hidden; it is added as
		// not selectable.
		setHeaderHeight(0);
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the footer also loads more; startLoadMore ignores it while load-more is
				// off or a load is already running.
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		setPullLoadEnable(false);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			// Resets the footer to its idle hint with no pull.
			setLoading(false);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			setRefreshing(false);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			setLoading(false);
		}
	}

	/** tells the adapter under the header and footer that rows were added to its list */
	public void notifyDataSetChanged() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Finger motion is damped by 1.8: a 90 px drag moves the header or footer by 50 px.
			int deltaY = (int) ((ev.getRawY() - mLastY) / OFFSET_RADIO);
			mLastY = ev.getRawY();
			int shown = headerHeight();
			// The header follows the drag only while the first row is on top and either some
			// header already shows or the drag is downward. setSelection(0) keeps the list pinned
			// to the top while the header grows.
			if (getFirstVisiblePosition() == 0 && (shown > 0 || deltaY > 0)) {
				setHeaderHeight(Math.max(0, shown + deltaY));
				setSelection(0);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getPaddingBottom() > 0 || deltaY < 0)) {
				// Upward motion gives a negative delta, which grows the footer's pull; the pull is
				// never taken below 0.
				setFooterPull(Math.max(0, mFooterView.getPaddingBottom() - deltaY));
			}
			break;
		default:
			// Any other action ends the gesture, so the next move starts tracking afresh.
			mLastY = -1;
			if (headerHeight() > 0) {
				// Released past its full height, the header starts one refresh. While refreshing
				// it snaps to full height; otherwise it collapses.
				if (headerHeight() > mHeaderHeight && !mPullRefreshing) {
					setRefreshing(true);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
			}
			if (mFooterView.getPaddingBottom() > 0) {
				// A footer pulled more than 50 px starts a load; any pull then springs back to 0.
				if (mFooterView.getPaddingBottom() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				setFooterPull(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			setLoading(true);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	private int headerHeight() {
		// Top padding runs from -mHeaderHeight (hidden) upward, so adding mHeaderHeight gives the
		// visible px: padding -60 on a 60 px header shows 0.
		return mHeaderView.getPaddingTop() + mHeaderHeight;
	}

	// the header shows `height` px of its content: a negative top padding hides the rest
	private void setHeaderHeight(int height) {
		mHeaderView.setPadding(0, height - mHeaderHeight, 0, 0);
		// While refreshing, the loading hint stays. Otherwise the hint and the arrow flip once the
		// header is pulled past its full height.
		if (!mPullRefreshing) {
			boolean ready = height > mHeaderHeight;
			mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
			mHeaderArrow.setRotation(ready ? 180 : 0);
		}
	}

	private void setRefreshing(boolean refreshing) {
		mPullRefreshing = refreshing;
		mHeaderArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		if (refreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		}
		// Ending a refresh collapses the header; starting one holds it open at full height.
		setHeaderHeight(refreshing ? mHeaderHeight : 0);
	}

	private void setFooterPull(int pull) {
		mFooterView.setPadding(0, 0, 0, pull);
		// While loading, the hint is hidden and left as it is; otherwise it reads ready once the
		// pull passes 50 px.
		if (!mPullLoading) {
			mFooterHint.setText(pull > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
		}
	}

	private void setLoading(boolean loading) {
		mPullLoading = loading;
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(loading ? View.GONE : View.VISIBLE);
		setFooterPull(0);
	}
}
