package com.ab.http.wolf;

/**
 * 网络请求回调，按需覆盖.
 */
public class GetDataCallBack {

	public void start() {
	}

	public void finish() {
	}

	public void success(String content) {
	}

	public void failure() {
	}
}
