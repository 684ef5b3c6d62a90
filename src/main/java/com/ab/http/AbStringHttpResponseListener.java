package com.ab.http;

import org.apache.http.Header;

/**
 * 以字符串返回结果的网络请求监听.
 */
public abstract class AbStringHttpResponseListener {

	public void onStart() {
	}

	public void onFinish() {
	}

	public abstract void onSuccess(int statusCode, String content);

	public abstract void onFailure(int statusCode, String content, Throwable error);

	/** 带响应头的成功回调，默认转给两参数的onSuccess. */
	protected void onSuccess(int statusCode, String content, Header[] headers) {
		onSuccess(statusCode, content);
	}
}
