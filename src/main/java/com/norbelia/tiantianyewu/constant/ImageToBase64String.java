/*
 * Encodes the bytes of any file, not only images, as Base64 by buffering the whole file in memory
 * in 8 KB chunks.
 */
package com.norbelia.tiantianyewu.constant;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageToBase64String {

	/** 文件内容转Base64字符串(不换行)，读取失败返回null. */
	public static String imageToBase64(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			return null;
		} finally {
			// The stream is closed on both the success and the failure path. An error from close
			// itself is dropped, so the return value stands.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
