package com.ab.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ab.activity.listener.HttpUtilListener;
import com.ab.activity.listener.ImageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要从相册选图的Activity的基类：选中的图片以文件路径交给ImageListener.
 */
public abstract class ImageBaseActivity extends AbActivity {

	private static final int REQUEST_ALBUM = 0x1A1;

	private ImageListener mImageListener;
	private int mMaxCount;

	protected abstract HttpUtilListener getHttpUtilListener();

	/** 打开系统相册，最多取count张. */
	public void showAlbumDialog(Context context, int count, ImageListener listener) {
		mImageListener = listener;
		mMaxCount = count;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null
				|| mImageListener == null) {
			return;
		}
		List<Uri> uris = new ArrayList<Uri>();
		if (data.getClipData() != null) {
			for (int i = 0; i < data.getClipData().getItemCount(); i++) {
				uris.add(data.getClipData().getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		List<String> paths = new ArrayList<String>();
		for (Uri uri : uris) {
			if (paths.size() >= mMaxCount) {
				break;
			}
			String path = getPath(uri);
			if (path != null) {
				paths.add(path);
			}
		}
		mImageListener.allImages(paths);
	}

	/** Uri转文件路径：file:// 直接取路径，content:// 查询媒体库. */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equals(uri.getScheme())) {
			return null;
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (index >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(index);
			}
			cursor.close();
		}
		return path;
	}
}
