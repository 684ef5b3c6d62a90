package com.ab.http;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

/**
 * 请求参数.
 */
public class AbRequestParams {

	private RequestParams mParams;

	public AbRequestParams(HashMap<String, String> map) {
		mParams = new RequestParams(map);
	}

	public RequestParams getRequestParams() {
		return mParams;
	}
}
