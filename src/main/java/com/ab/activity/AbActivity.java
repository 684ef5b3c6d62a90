package com.ab.activity;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * 基础Activity：提供一个共用的进度对话框.
 */
public class AbActivity extends FragmentActivity {

	private ProgressDialog mProgressDialog;

	/** 显示进度框，已显示时只更新文字. */
	public void showProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(msg);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/** 关闭进度框. */
	public void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
