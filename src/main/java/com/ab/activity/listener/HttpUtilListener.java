package com.ab.activity.listener;

import com.ab.http.wolf.GetDataCallBack;

import java.util.HashMap;

/**
 * 发送网络请求的接口.
 */
public interface HttpUtilListener {
	void sendRequest(int requestCode, HashMap<String, String> map, GetDataCallBack call);
}
