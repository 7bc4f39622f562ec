/*
 * Fixed folders under external storage, plus helpers that write a bitmap into the photo folder, as
 * JPEG for photos or PNG for generated images.
 */
package com.sollalia.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片、图片缓存、二维码和视频的存放位置
 */
public class FileUtils {

	/**
	 * These paths are built once, when the class loads.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/gjtc/photo/";
	public static final String IMGPATH = Environment.getExternalStorageDirectory().getPath() + "/gjtc/img/";
	public static final String VIDEO_PATH = Environment.getExternalStorageDirectory().getPath() + "/gjtc/video/";

	public static File getPhotoFile(String name) {
		// mkdirs creates any missing parent folders and does nothing if the folder already exists.
		// Its result is not checked.
		new File(SDPATH).mkdirs();
		return new File(SDPATH, name);
	}

	public static void savePhotoBitmap(Bitmap bitmap, String name) {
		saveBitmap(bitmap, getPhotoFile(name), Bitmap.CompressFormat.JPEG);
	}

	public static void saveEncodingBitmap(Bitmap bitmap, String name) {
		// This also writes into SDPATH, so a name used for a photo and for a generated image
		// points to the same file.
		saveBitmap(bitmap, getPhotoFile(name), Bitmap.CompressFormat.PNG);
	}

	private static void saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 is the top JPEG quality; PNG is lossless and ignores this value.
			bitmap.compress(format, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
