/*
 * Sends the login and user-info requests and keeps the session in shared preferences and in
 * Constant.mCurrentUser. login writes the entered account and password before the request goes
 * out. On state 1 it hands the raw response to the caller, stores the returned store user,
 * registers the push id and saves the credentials; any other state only shows a toast. loginOut
 * clears the same preference keys and the current user, and getUserInfo replaces the current user
 * from the server without touching preferences.
 */
package com.norbelia.tiantianyewu.activity.login;

import android.content.Context;

import com.ab.global.AbAppConfig;
import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbAppUtil;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.JsonUtil;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.application.MyApplication;
import com.norbelia.tiantianyewu.bean.ShopUser;
import com.norbelia.tiantianyewu.bean.ShopUserDaya;
import com.norbelia.tiantianyewu.constant.Constant;
import com.norbelia.tiantianyewu.http.HttpUtil;

import java.util.HashMap;

public class LoginUtil {
	
	public static void login(final Context context, final String type, final String account, final String pwd, final GetDataCallBack back) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("username", account);
		map.put("passwd", pwd);
		// These are written before the request, so they stay in preferences whatever the server
		// answers.
		AbSharedUtil.putString(context, "id", account);
		AbSharedUtil.putString(context, "passwd", pwd);
		HttpUtil.sendRequest(Constant.LOGIN, map, new GetDataCallBack() {

			@Override
			public void success(String content) {
				super.success(content);
				ShopUserDaya data = JsonUtil.toObject(content, ShopUserDaya.class);
				if (data == null) {
					// A response that doesn't parse takes the same path as a network failure: the
					// caller's failure runs and the socket-exception toast shows.
					failure();
					return;
				}
				if (data.getState() == 1) {
					if (back != null) {
						// The caller's success runs before Constant.mCurrentUser is set below, so
						// inside it the current user is still the previous one.
						back.success(content);
					}
					AbAppUtil.closeSoftInput(context);
					ShopUser user = data.getStore();
					Constant.mCurrentUser = user;
					sendJpush(user.getId());
					// "id" held the account since the write before the request; here it is
					// replaced by the user id returned by the server.
					AbSharedUtil.putString(context, "id", user.getId());
					AbSharedUtil.putString(context, "username", account);
					AbSharedUtil.putString(context, "passwd", pwd);
					AbSharedUtil.putString(context, "type", type);
				} else {
					// State -4 returns after its own toast; -5, -6, -7 and -13 each get a string
					// resource, and any other state, e.g. -3, gets the generic error text.
					if (data.getState() == -4) {
						AbToastUtil.showToast(context, "用户重复");
						return;
					}
					if (data.getState() == -5) {
						AbToastUtil.showToast(context, context.getString(R.string.error_pwd));
					} else if (data.getState() == -6) {
						AbToastUtil.showToast(context, context.getString(R.string.error_code));
					} else if (data.getState() == -7) {
						AbToastUtil.showToast(context, context.getString(R.string.error_timeout));
					} else if (data.getState() == -13) {
						AbToastUtil.showToast(context, context.getString(R.string.error_nothing));
					} else {
						AbToastUtil.showToast(context, context.getString(R.string.error_exception));
					}
				}
			}

			@Override
			public void failure() {
				super.failure();
				if (back != null) {
					back.failure();
				}
				AbToastUtil.showToast(context, AbAppConfig.SOCKET_EXCEPTION);
			}
			
		});
	}
	
	private static void sendJpush(String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		// If no "regId" was ever stored, the empty default is sent; the null callback means the
		// server's reply is not read.
		String regId = AbSharedUtil.getString(MyApplication.getInstance(), "regId", "");
		map.put("pushID", regId);
		map.put("phoneType", "android");
		map.put("userType", "salesman");
		map.put("userid", id);
		HttpUtil.sendRequest(Constant.JPUSH_ID, map, null);
	}
	/**
	 * 退出登录.
	 */
	public static void loginOut(Context context) {
		// Puts null under each key that a successful login writes; "regId" is left as it is.
		Constant.mCurrentUser = null;
		AbSharedUtil.putString(context, "id", null);
		AbSharedUtil.putString(context, "username", null);
		AbSharedUtil.putString(context, "passwd", null);
		AbSharedUtil.putString(context, "type", null);
	}
	
	public static void getUserInfo(final GetDataCallBack getDataCallBack) {
		// The request carries no parameters, and getDataCallBack must be non-null because both
		// paths call it without a check.
		HttpUtil.sendRequest(Constant.GET_USER_INFO, null, new GetDataCallBack() {

			@Override
			public void success(String content) {
				super.success(content);
				ShopUserDaya data = JsonUtil.toObject(content, ShopUserDaya.class);
				if (data == null) {
					failure();
					return;
				}
				// Unlike login there is no state check: any response that parses replaces the
				// current user.
				Constant.mCurrentUser = data.getStore();
				getDataCallBack.success(content);
			}

			@Override
			public void failure() {
				super.failure();
				getDataCallBack.failure();
			}
			
		});
	}
	
}
