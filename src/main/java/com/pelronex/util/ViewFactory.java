package com.pelronex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The banner carousel's pages: an ImageView that shows the image at url once it is loaded.
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		final ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		AsyncImageLoader loader = new AsyncImageLoader(context);
		loader.setCachedDir(ImageLoaderUtil.cachedDir);
		loader.setCache2File(true);
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		return imageView;
	}
}
