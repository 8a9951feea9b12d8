/*
 * Lists image urls, one image per row. getView and the carousel and cart adapters all use
 * loadImage. loadImage sets up an AsyncImageLoader that caches files under a "pelronex" folder on
 * external storage. It tags the ImageView with the requested url and applies the downloaded bitmap
 * only if the tag still matches. Otherwise it leaves the view alone, or shows a fallback image
 * when the download fails.
 */
package com.pelronex.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.pelronex.R;
import com.pelronex.util.AsyncImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 宝贝详情的描述图片列表，每行一张图片
 */
public class SimpleSeedDescImgAdapter extends BaseAdapter {
	private Context context;
	private List<String> datas;

	public SimpleSeedDescImgAdapter(Context context, List<String> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.custom_seed_img_desc_view, parent, false);
		}
		loadImage(context, datas.get(position), (ImageView) convertView.findViewById(R.id.image));
		return convertView;
	}

	/** 加载图片（缓存到SD卡pelronex目录），失败时显示默认图片 */
	static void loadImage(Context context, final String imgUrl, final ImageView iv) {
		AsyncImageLoader loader = new AsyncImageLoader(context);
		File sdCardDir = Environment.getExternalStorageDirectory();
		try {
			// The folder is created if missing. If resolving the path throws IOException, the
			// cache directory is left unset, but file caching is still switched on below.
			File file = new File(sdCardDir.getCanonicalPath() + "/pelronex");
			if (!file.exists()) {
				file.mkdirs();
			}
			loader.setCachedDir(sdCardDir.getCanonicalPath() + "/pelronex");
		} catch (IOException e) {
			e.printStackTrace();
		}
		loader.setCache2File(true);
		// Tagged under the image id so that a recycled view records only the most recent url asked
		// of it.
		iv.setTag(R.id.image, imgUrl);
		loader.downloadImage(imgUrl, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				// A reference comparison against the same captured String set as the tag. When a
				// view has since been retagged with a newer url, a late result for the older url
				// is dropped.
				if (iv.getTag(R.id.image) != imgUrl) {
					return;
				}
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
				} else {
					iv.setImageResource(R.drawable.picture_fail_small);
				}
			}
		});
	}
}
