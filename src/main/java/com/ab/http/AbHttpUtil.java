package com.ab.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;

/**
 * 网络请求工具，交给AsyncHttpClient执行；回调在发起请求的线程上执行.
 */
public class AbHttpUtil {

	private static AbHttpUtil mInstance;

	private Context mContext;
	private AsyncHttpClient mClient = new AsyncHttpClient();

	private AbHttpUtil(Context context) {
		mContext = context;
	}

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AbHttpUtil(context.getApplicationContext());
		}
		return mInstance;
	}

	public void setUserAgent(String userAgent) {
		mClient.setUserAgent(userAgent);
	}

	/** 替换之前设置的所有请求头. */
	public void setHeaders(Map<String, Object> headers) {
		mClient.removeAllHeaders();
		for (Map.Entry<String, Object> entry : headers.entrySet()) {
			mClient.addHeader(entry.getKey(), String.valueOf(entry.getValue()));
		}
	}

	public void get(String url, AbStringHttpResponseListener listener) {
		mClient.get(mContext, url, new ResponseHandler(listener));
	}

	public void get(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		mClient.get(mContext, url, params.getRequestParams(), new ResponseHandler(listener));
	}

	public void post(String url, AbStringHttpResponseListener listener) {
		mClient.post(mContext, url, null, new ResponseHandler(listener));
	}

	public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		mClient.post(mContext, url, params.getRequestParams(), new ResponseHandler(listener));
	}

	private static String decode(byte[] body) {
		if (body == null) {
			return null;
		}
		try {
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** 在创建它的线程(主线程)的Looper上回调. */
	private static class ResponseHandler extends AsyncHttpResponseHandler {

		private AbStringHttpResponseListener mListener;

		ResponseHandler(AbStringHttpResponseListener listener) {
			mListener = listener;
		}

		@Override
		public void onStart() {
			mListener.onStart();
		}

		@Override
		public void onFinish() {
			mListener.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			mListener.onSuccess(statusCode, decode(responseBody), headers);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			mListener.onFailure(statusCode, decode(responseBody), error);
		}
	}
}
