/*
 * One shared helper reads every image row from external media storage and groups the rows into
 * buckets by folder display name. The grouping is cached, and getImagesBucketList rebuilds it only
 * when asked to refresh or when no build has finished yet.
 */
package com.sollalia.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.sollalia.bean.ImageBucket;
import com.sollalia.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机相册：按文件夹分组的图片
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private Context context;
	/**
	 * A LinkedHashMap keeps the buckets in the order their first image came from the cursor.
	 */
	private Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuilt = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Must be called before the first getImagesBucketList, or the query has no context to use.
	 */
	public void init(Context context) {
		this.context = context;
	}

	/** 按文件夹分组的图片；refresh 为 false 时用上次读到的 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuilt) {
			buildImagesBucketList();
		}
		// The returned list is a new one, but the ImageBucket objects in it are the cached ones,
		// so changes to them show up on later calls.
		return new ArrayList<ImageBucket>(buckets.values());
	}

	private void buildImagesBucketList() {
		// Clearing first keeps a refresh from adding the same images twice.
		buckets.clear();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, null);
		if (cursor == null) {
			// hasBuilt stays false here, so the next call tries the query again.
			return;
		}
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			// Images with the same display name share a bucket even if they come from different
			// folders. A null name is a valid key too.
			ImageBucket bucket = buckets.get(name);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				buckets.put(name, bucket);
			}
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			item.imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			bucket.imageList.add(item);
			// The count is incremented with every add, so it stays equal to imageList.size() for
			// buckets built here.
			bucket.count++;
		}
		cursor.close();
		hasBuilt = true;
	}
}
