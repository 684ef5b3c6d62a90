/*
 * Singleton that lets callers send requests through the HttpUtilListener interface by forwarding
 * each sendRequest call unchanged to the static HttpUtil.sendRequest.
 */
package com.norbelia.tiantianyewu.http;

import com.ab.activity.listener.HttpUtilListener;
import com.ab.http.wolf.GetDataCallBack;

import java.util.HashMap;

public class HttpUtilProxy implements HttpUtilListener {
	private HttpUtilProxy() {
	};

	private static HttpUtilProxy mHttpUtilProxy;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static HttpUtilProxy getInstance() {
		if (mHttpUtilProxy == null) {
			mHttpUtilProxy = new HttpUtilProxy();
		}
		return mHttpUtilProxy;
	}

	@Override
	public void sendRequest(int requestCode, HashMap<String, String> map,
			GetDataCallBack call) {
		HttpUtil.sendRequest(requestCode, map, call);
	}

}
