/*
 * Lays out nine node images in a 3×3 grid of square cells that are each a third of the screen
 * wide. It creates the GestureDrawline that reads and recolours these children by index (node n is
 * child n-1). setParentView puts both views into the same FrameLayout at the grid's full size. The
 * nodes are added last and so draw above the line. Touches they don't handle fall through to the
 * drawline beneath.
 */
package com.pelronex.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.pelronex.R;
import com.pelronex.util.GestureDrawline.GestureCallBack;

/**
 * The 3×3 gesture-lock pad: nine node images, laid over the GestureDrawline that follows the finger.
 */
public class GestureContentView extends ViewGroup {
	private int blockWidth; // each node sits in a square cell of a third of the screen width
	private GestureDrawline gestureDrawline;

	public GestureContentView(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		blockWidth = getResources().getDisplayMetrics().widthPixels / 3;
		for (int i = 0; i < 9; i++) {
			ImageView image = new ImageView(context);
			image.setBackgroundResource(R.drawable.gesture_node_normal);
			addView(image);
		}
		gestureDrawline = new GestureDrawline(context, this, blockWidth, isVerify, passWord, callBack);
	}

	public void setParentView(FrameLayout parent) {
		int width = blockWidth * 3;
		parent.addView(gestureDrawline, new FrameLayout.LayoutParams(width, width));
		parent.addView(this, new FrameLayout.LayoutParams(width, width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each node is measured to exactly the cell size less a margin on both sides: with
		// blockWidth 360 the margin is 60 and each node is 240 square.
		int spec = MeasureSpec.makeMeasureSpec(blockWidth - 2 * GestureDrawline.margin(blockWidth), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int margin = GestureDrawline.margin(blockWidth);
		for (int i = 0; i < getChildCount(); i++) {
			// Row-major placement: with blockWidth 360, child 4 (the centre node 5) spans 420 to
			// 660 on both axes, which matches the area nodeAt treats as a hit.
			int left = i % 3 * blockWidth + margin;
			int top = i / 3 * blockWidth + margin;
			getChildAt(i).layout(left, top, left + blockWidth - 2 * margin, top + blockWidth - 2 * margin);
		}
	}

	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}
}
