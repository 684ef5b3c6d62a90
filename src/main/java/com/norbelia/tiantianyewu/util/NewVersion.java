/*
 * Offers a new version, downloads the APK from the URL given to the constructor, then offers to
 * install it. The update dialog's confirm button creates the horizontal ProgressDialog and starts
 * the asynchronous download. The response handler shows progress in kilobytes and writes the body
 * to the app's private files directory in onSuccess. In onFinish it either shows the install
 * prompt or dismisses the progress and shows a toast. The progress and file fields are shared by
 * these callbacks, so both are set before they are read.
 */
package com.norbelia.tiantianyewu.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.apache.http.Header;

/**
 * 版本更新
 * 
 */
public class NewVersion {
	private Context context;
	private String tag = "Config";// 定义Log的tag
	private String downloadPath;
	private File file;
	private ProgressDialog progress;

	public NewVersion(Context context, String downloadPath) {
		this.context = context;
		this.downloadPath = downloadPath;
	}

	/**
	 * 显示提示更新的对话框
	 * 
	 * @throws Exception
	 */
	public void checkUpdateVersion() throws Exception {

		// No version comparison is made here; every call shows the update prompt.
		showUpdateDialog();

	}

	/**
	 * 显示提示更新的对话框
	 */
	private void showUpdateDialog() {

		StringBuilder sb = new StringBuilder();
		sb.append("发现新版本");
		sb.append("\n");

		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle("软件更新")
				.setMessage(sb)
				.setPositiveButton("现在更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The progress dialog is built before the download starts, because
								// the download callbacks and both install-dialog buttons call
								// methods on it.
								progress = new ProgressDialog(context);
								progress.setTitle("正在下载...");
								progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								progress.setIndeterminate(false);
								progress.setProgress(0);
								progress.show();

								downloadApk(downloadPath);
							}
						})
				.setNegativeButton("暂不更新", null)// 设置取消按钮
				.create();
		dialog.show();
	}

	/**
	 * 下载文件
	 */
	private void downloadApk(final String downloadPath) {
		// Cleared so that a file from an earlier download can't count as success; onFinish reads a
		// null file as a failed download.
		file = null;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(downloadPath, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				// The loopj handler calls onSuccess or onFailure before onFinish, so by now file
				// is either the written APK or still null; the one-second sleep only delays the
				// next dialog.
				try {
					Thread.sleep(1000);
					// 只有完整写入的文件才提示安装
					if (file != null) {
						showcomplelteDiloage();
					} else {
						progress.dismiss();
						Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					}
				} catch (InterruptedException e) {
					progress.dismiss();
					e.printStackTrace();
				}

			};

			@SuppressLint("NewApi")
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// Bytes are converted to whole kilobytes before display, e.g. a total of 2,500,000
				// bytes gives a maximum of 2441.
				progress.setProgressNumberFormat("%1d k/%2d k");
				progress.setMax(byteToKB(totalSize));
				progress.setProgress(byteToKB(bytesWritten));
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println(headers);
				// The whole body is already in memory and is written in one call; if opening or
				// writing fails, file goes back to null so onFinish reports failure.
				try {
					// 存入应用私有目录，其他应用无法替换；安装程序可读
					file = new File(context.getFilesDir(),
							"TianTianYouHuo" + new Random(100000).nextInt()
									+ ".apk");
					FileOutputStream fs = new FileOutputStream(file);
					try {
						fs.write(responseBody, 0, responseBody.length);
					} finally {
						fs.close();
					}
					// The file sits in the private files directory, so it is made readable to all
					// because the package installer reads it from outside this app.
					file.setReadable(true, false);
				} catch (FileNotFoundException e) {
					file = null;
					e.printStackTrace();
				} catch (IOException e) {
					file = null;
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 显示下载完成的对话框
	 */
	private void showcomplelteDiloage() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("下载通知");
		alertDialog.setMessage("下载完成是否安装？");
		alertDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The installer is launched first and the progress dialog is dismissed
						// afterwards.
						installNewApk();
						progress.dismiss();
					}
				});
		alertDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progress.dismiss();
					}
				});

		alertDialog.create().show();

	}

	/**
	 * 安装新版本
	 * 
	 */
	private void installNewApk() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// A file Uri with the package-archive MIME type sends the intent to the system installer.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Converts to megabytes rounded to two decimals, e.g. 1,300,000 bytes gives 1.2398 and then
	 * 1.24.
	 */
	private float byteToMB(int l) {
		float result = (float) l / 1048576;
		float temp = Math.round(result * 100);
		return temp / 100;
	}

	private int byteToKB(int l) {
		// The division is on ints, so it truncates before the round, e.g. 2047 bytes gives 1.
		return Math.round(l / 1024);
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @return
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Returns true only when there is an active network and it reports itself available; with
		// no active network the info is null and the result is false.
		if (info != null && info.isAvailable()) {
			return true;
		}

		return false;
	}
}
