/*
 * Full-size image viewer built on GridViewPhotoAdapter. It keeps the parent's URL array and
 * counting, but builds each cell as a Gallery item that fills its parent, scales the image to fit
 * whole, and loads the URL with the same cache path.
 */
package com.sollalia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.sollalia.utils.FileUtils;

/**
 * 大图浏览
 */
@SuppressWarnings("deprecation")
public class PicturshowAdapter extends GridViewPhotoAdapter {

	public PicturshowAdapter(Context mContext, String[] urls) {
		super(mContext, urls);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// No placeholder is set here; the view keeps whatever it showed until BitmapUtils replaces
		// it.
		new BitmapUtils(mContext, FileUtils.IMGPATH).display(imageView, urls[position]);
		return imageView;
	}
}
