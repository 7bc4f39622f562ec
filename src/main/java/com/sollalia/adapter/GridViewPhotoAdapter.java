/*
 * Shows a grid of images, one per URL in the urls array. Each cell is a square ImageView that
 * first shows the n_head placeholder, then has BitmapUtils load the URL into it with
 * FileUtils.IMGPATH as the cache path. PicturshowAdapter reuses these fields and overrides only
 * the cell view.
 */
package com.sollalia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gj.test.R;
import com.lidroid.xutils.BitmapUtils;
import com.sollalia.utils.FileUtils;

/**
 * 说说里的图片（九宫格）
 */
public class GridViewPhotoAdapter extends BaseAdapter {

	protected Context mContext;
	protected String[] urls;

	public GridViewPhotoAdapter(Context mContext, String[] urls) {
		this.mContext = mContext;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Converts 90 density-independent pixels to physical pixels, e.g. 270 px at density
			// 3.0. The int cast truncates any fraction.
			int size = (int) (90 * mContext.getResources().getDisplayMetrics().density);
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The placeholder is set before each load so a recycled cell does not keep its previous
		// image while the new one loads.
		imageView.setImageResource(R.drawable.n_head);
		new BitmapUtils(mContext, FileUtils.IMGPATH).display(imageView, urls[position]);
		return imageView;
	}
}
