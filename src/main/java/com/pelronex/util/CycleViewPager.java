/*
 * Fragment that shows a ViewPager of the given images with one indicator dot per real image, and
 * can advance the pages by itself on a timer. onCreateView must run before setData, which needs
 * viewPager and indicatorLayout, and setCycle must be called before setData because it decides how
 * many dots are made and which page comes first. currentPosition is shared by the page listener,
 * the wheel runnable and the click handler; in cycle mode it is kept off the two end copies, so
 * the dot and ADInfo for a page are at currentPosition - 1.
 */
package com.pelronex.util;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.pelronex.R;
import com.pelronex.models.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel: a ViewPager of images with dot indicators that advances by itself (the wheel).
 * When cycling, the views hold the last image first and the first image last, so it wraps around.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos;
	private ImageView[] indicators;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageCycleViewListener mImageCycleViewListener;
	private int time = 5000; // ms between two turns of the wheel
	private int currentPosition = 0;
	private boolean isCycle = false;
	private boolean isWheel = false;
	private boolean isScrolling = false;
	private Handler handler = new Handler();
	/**
	 * Re-posts itself every time ms until setWheel(false) or the fragment loses its activity;
	 * while the user is dragging it skips a turn but keeps the loop alive.
	 */
	private Runnable wheel = new Runnable() {
		@Override
		public void run() {
			if (getActivity() == null || !isWheel) {
				return;
			}
			if (!isScrolling && imageViews.size() > 0) {
				viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
			}
			handler.postDelayed(this, time);
		}
	};

	public interface ImageCycleViewListener {
		public void onImageClick(ADInfo info, int position, View imageView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		return view;
	}

	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		imageViews.addAll(views);
		// In cycle mode the two end copies get no dot: for 5 views (C,A,B,C,A) there are 3 dots.
		indicators = new ImageView[isCycle ? views.size() - 2 : views.size()];
		indicatorLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(indicatorLayout.getContext());
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = (ImageView) inflater.inflate(R.layout.view_cycle_viewpager_indicator, indicatorLayout, false);
			indicatorLayout.addView(indicators[i]);
		}
		setIndicator(0);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView v = imageViews.get(position);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses currentPosition rather than the position this view was created at,
						// so the ADInfo and position reported are those of the page now shown.
						mImageCycleViewListener.onImageClick(infos.get(isCycle ? currentPosition - 1 : currentPosition), currentPosition, v);
					}
				});
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Cycle mode starts on view 1, the first real image, not its copy at 0.
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition);
	}

	public void setCycle(boolean cycle) {
		isCycle = cycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	public void setWheel(boolean wheel) {
		isWheel = wheel;
		// Drops any pending turn first, so calling this twice never runs two wheel loops.
		handler.removeCallbacks(this.wheel);
		if (wheel) {
			handler.postDelayed(this.wheel, time);
		}
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
		// A value of 0 removes the right-align rule so that centering can take effect.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(params);
	}

	private void setIndicator(int selected) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(i == selected ? R.drawable.dot2 : R.drawable.dot1);
		}
	}

	@Override
	public void onPageSelected(int position) {
		int max = imageViews.size() - 1;
		currentPosition = position;
		if (isCycle) {
			// the copies at both ends stand for the real last and first images
			if (position == 0) {
				// Example with 5 views (max 4): landing on 0 maps to 3 and landing on 4 maps to 1;
				// the jump itself happens in onPageScrollStateChanged.
				currentPosition = max - 1;
			} else if (position == max) {
				currentPosition = 1;
			}
		}
		setIndicator(isCycle ? currentPosition - 1 : currentPosition);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		isScrolling = state == ViewPager.SCROLL_STATE_DRAGGING;
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Once scrolling stops, moves without animation from an end copy to the real page it
			// stands for; otherwise this is a no-op.
			viewPager.setCurrentItem(currentPosition, false);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
}
