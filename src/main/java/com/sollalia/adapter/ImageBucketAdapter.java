/*
 * Lists photo albums: each row shows the album name, its image count and a cover image. Rows keep
 * their child views in a Holder tag, so recycled rows skip findViewById. The cover is the album's
 * first image, decoded from disk at a quarter of its width and height, with the n_head drawable as
 * the fallback.
 */
package com.sollalia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gj.test.R;
import com.sollalia.bean.ImageBucket;
import com.sollalia.bean.ImageItem;

import java.util.List;

/**
 * 相册列表
 */
public class ImageBucketAdapter extends BaseAdapter {

	private Activity mContext;
	private List<ImageBucket> mList;

	public ImageBucketAdapter(Activity mContext, List<ImageBucket> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.image_bucket_item, parent, false);
			holder = new Holder();
			holder.imageIv = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.countTv = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageBucket bucket = mList.get(position);
		holder.nameTv.setText(bucket.bucketName);
		holder.countTv.setText(String.valueOf(bucket.count));
		// The row is reset to the placeholder first, so a recycled row does not show another
		// album's cover when this album has no images or its file fails to decode.
		holder.imageIv.setImageResource(R.drawable.n_head);
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageItem item = bucket.imageList.get(0);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 4 keeps every fourth pixel in each dimension, e.g. a 4000x3000 photo
			// decodes to 1000x750, a sixteenth of the pixels.
			options.inSampleSize = 4;
			// The thumbnail path is preferred, and the full image path is used only when the
			// thumbnail path is null. With both null, nothing is decoded.
			String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
			// BitmapFactory.decodeFile returns null for a missing or undecodable file, which
			// leaves the placeholder in place.
			Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path, options);
			if (bitmap != null) {
				holder.imageIv.setImageBitmap(bitmap);
			}
		}
		return convertView;
	}

	class Holder {
		ImageView imageIv;
		TextView nameTv;
		TextView countTv;
	}
}
