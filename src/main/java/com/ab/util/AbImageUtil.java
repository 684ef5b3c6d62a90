package com.ab.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理.
 */
public class AbImageUtil {

	/** 压缩后长边不超过约此像素. */
	private static final int MAX_SIDE = 1280;

	/**
	 * 缩小采样后以JPEG写入外部存储下的dirName目录，返回新文件路径；无法处理时返回原路径.
	 */
	public static String getCompressImage(String path, String dirName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (longSide / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		dir.mkdirs();
		FileOutputStream fos = null;
		try {
			File out = File.createTempFile("compress_", ".jpg", dir);
			fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			return out.getPath();
		} catch (IOException e) {
			return path;
		} finally {
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
