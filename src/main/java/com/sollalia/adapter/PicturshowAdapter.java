package com.sollalia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.sollalia.utils.FileUtils;

/**
 * 大图浏览
 */
@SuppressWarnings("deprecation")
public class PicturshowAdapter extends BaseAdapter {

	private Context mContext;
	private String[] urls;

	public PicturshowAdapter(Context mContext, String[] urls) {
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
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		new BitmapUtils(mContext, FileUtils.IMGPATH).display(imageView, urls[position]);
		return imageView;
	}
}
