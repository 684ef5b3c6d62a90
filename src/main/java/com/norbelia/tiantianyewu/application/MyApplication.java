/*
 * Holds the running Application in a static field set in onCreate, so getInstance returns null
 * before that point.
 */
package com.norbelia.tiantianyewu.application;

import android.app.Application;

public class MyApplication extends Application {

	private static MyApplication instance;

	/** 服务器返回的会话id，随请求头发送. */
	public static String sessionId;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}
}
