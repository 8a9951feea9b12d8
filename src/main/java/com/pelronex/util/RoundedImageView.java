/*
 * Clips every draw of this ImageView to a rectangle the size of the view with rounded corners.
 */
package com.pelronex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners.
 */
public class RoundedImageView extends ImageView {
	private Path path = new Path();
	private float radius;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 5 dp in pixels: at density 2.0 the corner radius is 10 px, so the corners look the same
		// size on every screen.
		radius = 5 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
