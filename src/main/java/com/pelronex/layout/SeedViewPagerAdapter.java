/*
 * Extends the plain page adapter. Each time a page is attached, it loads the image whose url is
 * held in that page's hidden url TextView.
 */
package com.pelronex.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pelronex.R;

import java.util.List;

/**
 * 宝贝详情的图片轮播：每页（view_pager_item）显示其隐藏的url对应的图片
 */
public class SeedViewPagerAdapter extends MyPageAdapter {
	private Context context;

	public SeedViewPagerAdapter(Context context, List<View> list) {
		super(list);
		this.context = context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View item = (View) super.instantiateItem(container, position);
		// The url is read on every instantiation, so a page that comes back after being destroyed
		// loads its image again.
		String url = ((TextView) item.findViewById(R.id.url)).getText().toString();
		SimpleSeedDescImgAdapter.loadImage(context, url, (ImageView) item.findViewById(R.id.image));
		return item;
	}
}
