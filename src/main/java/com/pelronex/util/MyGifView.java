/*
 * Plays a GIF read from a raw resource by decoding it as a Movie and drawing it centred in the
 * view. Where that decode yields null, it draws the resource's first frame as a still bitmap
 * instead. setMovieResource must be called first; until then the view measures as a plain View and
 * draws nothing. The frame shown is the time since movieStart modulo the GIF's duration, and
 * setPaused moves movieStart so playback resumes where it stopped.
 */
package com.pelronex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF from a raw resource (the loading spinner) until paused.
 */
public class MyGifView extends View {
	private Movie movie;
	private Bitmap frame; // the GIF's first frame, where the host has no Movie (Robolectric)
	private long movieStart;
	private int currentTime;
	private boolean paused;

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int movieResId) {
		movie = Movie.decodeStream(getResources().openRawResource(movieResId));
		// The stream is opened a second time because Movie.decodeStream has already read through
		// the first one.
		frame = movie == null ? BitmapFactory.decodeStream(getResources().openRawResource(movieResId)) : null;
		requestLayout();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			// Backdates the start by the time already played: paused at 400 ms and resumed at
			// uptime 10000, movieStart becomes 9600, so the next frame is 400 ms in.
			movieStart = SystemClock.uptimeMillis() - currentTime;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (frame != null) {
			setMeasuredDimension(resolveSize(frame.getWidth(), widthMeasureSpec),
					resolveSize(frame.getHeight(), heightMeasureSpec));
		} else if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
					resolveSize(movie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame != null) {
			canvas.drawBitmap(frame, (getWidth() - frame.getWidth()) / 2f, (getHeight() - frame.getHeight()) / 2f, null);
		}
		if (movie == null) {
			return;
		}
		if (!paused) {
			// A GIF reporting no duration loops over 1000 ms, so the modulo never divides by zero.
			int duration = movie.duration() > 0 ? movie.duration() : 1000;
			currentTime = (int) ((SystemClock.uptimeMillis() - movieStart) % duration);
			// Only a playing view asks for the next frame; a paused one keeps redrawing the stored
			// currentTime.
			postInvalidateOnAnimation();
		}
		movie.setTime(currentTime);
		movie.draw(canvas, (getWidth() - movie.width()) / 2f, (getHeight() - movie.height()) / 2f);
	}
}
