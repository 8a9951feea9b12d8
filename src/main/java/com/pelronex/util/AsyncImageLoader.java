package com.pelronex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads an image from its address on a background thread, keeps it in memory (and as a file in
 * the cached dir when setCache2File(true)) and hands it to the callback on the main thread.
 */
public class AsyncImageLoader {
	private static final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private Handler handler;
	private String cachedDir;
	private boolean cache2File;

	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

	public AsyncImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void setCachedDir(String cachedDir) {
		this.cachedDir = cachedDir;
	}

	public void setCache2File(boolean flag) {
		cache2File = flag;
	}

	/** Returns the bitmap at once (after the callback) when it is in memory, else null. */
	public Bitmap downloadImage(final String imageUrl, final boolean useCache, final ImageCallback callback) {
		if (useCache) {
			SoftReference<Bitmap> ref = imageCache.get(imageUrl);
			Bitmap bitmap = ref == null ? null : ref.get();
			if (bitmap != null) {
				callback.onImageLoaded(bitmap, imageUrl);
				return bitmap;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(imageUrl, useCache);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
						}
						callback.onImageLoaded(bitmap, imageUrl);
					}
				});
			}
		}).start();
		return null;
	}

	private Bitmap load(String imageUrl, boolean useCache) {
		File file = cache2File && cachedDir != null ? new File(cachedDir, String.valueOf(imageUrl.hashCode())) : null;
		if (useCache && file != null && file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		try {
			InputStream in = new java.net.URL(imageUrl).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null && file != null) {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
			return bitmap;
		} catch (IOException e) {
			Log.e("AsyncImageLoader", imageUrl + ": " + e.toString());
			return null;
		}
	}
}
