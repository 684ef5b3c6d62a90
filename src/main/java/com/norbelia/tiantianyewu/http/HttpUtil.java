/*
 * Builds and sends signed HTTP requests for integer request codes: sendRequest resolves the code
 * to a path under Constant.BASE_URI and adds an MD5 sign over the sorted parameters, then send
 * attaches session and credential headers before calling AbHttpUtil. ResponseListener stores any
 * sessionid header from a successful response in MyApplication.sessionId, which the next send puts
 * back in its headers. It also forwards start, finish, success and failure to the caller's
 * GetDataCallBack.
 */
package com.norbelia.tiantianyewu.http;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbMd5;
import com.ab.util.AbSharedUtil;
import com.ab.util.SortUtil;
import com.norbelia.tiantianyewu.application.MyApplication;
import com.norbelia.tiantianyewu.constant.Constant;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class HttpUtil {
	private HttpUtil() {
	};

	/**
	 * Fetched again on every send, and headers are set on this shared instance per request.
	 */
	private static AbHttpUtil abHttpUtil;

	public static void sendRequest(int requestCode,
			HashMap<String, String> map, GetDataCallBack call) {
		String url = getUrl(requestCode, map);
		// 传过来的参数不为空
		if (map != null && map.size() != 0) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// The sign is computed from the caller's map before copying, so the sign key is never
			// part of the signed string and the caller's map is left without it.
			hashMap.put("sign", md5Url(map, getRequestUrl(requestCode)));
			for (String key : map.keySet()) {
				hashMap.put(key, map.get(key));
			}
			AbRequestParams params = new AbRequestParams(hashMap);
			send(isGet(requestCode), url, params, call);
		} else {
			// With no parameters a GET sends nothing, while a POST still sends a sign, here the
			// MD5 of the path alone.
			if (isGet(requestCode)) {
				send(true, url, null, call);
			} else {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("sign",
						AbMd5.MD5(getRequestUrl(requestCode)).toLowerCase());
				AbRequestParams params = new AbRequestParams(hashMap);
				send(false, url, params, call);
			}
		}
	}

	private static String getUrl(int requestCode, HashMap<String, String> map) {
		// The map is not used; an unknown code yields an empty path, so the request goes to the
		// base address itself.
		return Constant.BASE_URI + getRequestUrl(requestCode);
	}

	private static void send(boolean isGet, String url, AbRequestParams params,
			GetDataCallBack call) {
		abHttpUtil = AbHttpUtil.getInstance(MyApplication.getInstance());
		abHttpUtil.setUserAgent("mobile_app_android");
		String id = AbSharedUtil.getString(MyApplication.getInstance(), "id");
		String passwd = AbSharedUtil.getString(MyApplication.getInstance(),
				"passwd");
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		// Headers are rebuilt on each call: sessionid only once a response has supplied one, id
		// and passwd only when both are stored, and type always.
		if (MyApplication.sessionId != null)
			hashmap.put("sessionid", MyApplication.sessionId);
		if (id != null && passwd != null) {
			hashmap.put("id", id);
			hashmap.put("passwd", passwd);
		}
		hashmap.put("type", "salesman");
		abHttpUtil.setHeaders(hashmap);
		ResponseListener responseListener = new ResponseListener(call);
		if (isGet) {
			if (params == null) {
				abHttpUtil.get(url, responseListener);
			} else {
				abHttpUtil.get(url, params, responseListener);
			}
	
		} else {

			if (params == null) {
				abHttpUtil.post(url, responseListener);
			} else {
				abHttpUtil.post(url, params, responseListener);
			}
		}
	}

	private static String getRequestUrl(int requestCode) {
		String uri = "";
		switch (requestCode) {
		case Constant.LOGIN:
			uri = "/deliveryman/login.do";
			break;
		case Constant.CHECK_CODE:
			uri = "/app/check_sms_authcode.do";
			break;
		case Constant.GET_CODE:
			uri = "/app/sms_authcode.do";
			break;
		case Constant.CHECK_IN_ONE_MONTH:
			uri = "/deliveryman/new_stores_one_month.do";
			break;
		case Constant.GOODS_BUSINESS:
			uri = "/deliveryman/my_bind_stores.do";
			break;
		case Constant.CHECK_BUSINESS:
			uri = "/deliveryman/government_stores.do";
			break;
		case Constant.UNCHECK_BUSINESS:
			uri = "/deliveryman/check_pending_stores.do";
			break;
		case Constant.ADD_BUSINESS:
			uri = "/deliveryman/add_store.do";
			break;
		case Constant.INFO_BUSINESS:
			uri = "/deliveryman/store_info.do";
			break;
		case Constant.MY_PERFORMANCE:
			uri = "/deliveryman/my_performance.do";
			break;
		case Constant.ADD_MY_BUSINESS:
			uri = "/deliveryman/relevance_store.do";
			break;
		case Constant.GET_ADDRESS:
			uri = "/app/administrative_region.do";
			break;
		case Constant.GET_USER_INFO:
			uri = "/store/my_store_info.do";
			break;
		case Constant.GET_MESSAGE_LIST:
			uri = "/deliveryman/my_messages.do";
			break;
		case Constant.DELETE_MESSAGE:
			uri = "/deliveryman/delete_message.do";
			break;
		case Constant.SET_READ_FLAG_FOR_MESSAGE:
			uri = "/deliveryman/set_read_flag_for_message.do";
			break;
		case Constant.NON_TAKEOVER_ORDERS:
			uri = "/deliveryman/non_takeover_orders.do";
			break;
		case Constant.RETURN_ORDERS:
			uri = "/deliveryman/finished_return_orders.do";
			break;
		case Constant.FINISH_ORDERS:
			uri = "/deliveryman/finished_deliver_orders.do";
			break;
		case Constant.MESS_FROM_UNFAMILIAR:
			uri = "/app/sms_authcode_for_unfamiliar_phone.do";
			break;
		case Constant.RESET_INFO:
			uri = "/deliveryman/modify_deliveryman.do";
			break;
		case Constant.CHECK_VERSION_UPDATE:
			uri = "/app/check_version_update.do";
			break;
		case Constant.RESET_LOGIN_PASSWED:
			uri = "/deliveryman/reset_login_passwd.do";
			break;
		case Constant.RELEVANCE_STORE:
			uri = "/deliveryman/relevance_store.do";
			break;
		case Constant.JPUSH_ID:
			uri = "/app/updatepushid.do";
			break;

		default:
			break;
		}
		return uri;
	}

	/**
	 * 请求码在100到199之间的用get请求，其余用post
	 */
	private static boolean isGet(int reqCode) {
		// None of the codes in Constant falls in this range, so all of them are sent as POST.
		return reqCode >= 100 && reqCode < 200;
	}

	public static String md5Url(Map<String, String> paramsMap,
			String methodName) {
		// Sorting fixes the key order, so the same parameters always give the same sign; for
		// example {b=2, a=1} with path /x becomes "/x?a=1&b=2" before hashing.
		paramsMap = SortUtil.sortByKeyASC(paramsMap);
		// 拼接
		String dataKey = "?";

		for (String key : paramsMap.keySet()) {
			// Keys starting with an underscore are left out of the signed string but are still
			// sent, because sendRequest copies every key.
			if (!key.startsWith("_")) {
				dataKey += key + "=" + paramsMap.get(key) + "&";
			}
		}
		// Drops the trailing '&', or the lone '?' when every key was skipped, which leaves just
		// the path to hash.
		dataKey = dataKey.substring(0, dataKey.length() - 1);
		return AbMd5.MD5(methodName + dataKey).toLowerCase();
	}

	/**
	 * Adapts AbHttpUtil callbacks to GetDataCallBack; each forward is skipped when no callback was
	 * given.
	 */
	private static class ResponseListener extends AbStringHttpResponseListener {

		private GetDataCallBack call;

		public ResponseListener(GetDataCallBack call) {
			this.call = call;
		}

		@Override
		public void onStart() {
			if (call != null)
				call.start();
		}

		@Override
		public void onFinish() {
			if (call != null)
				call.finish();
		}

		/**
		 * Does nothing; only the overload with headers records the session and passes content on.
		 */
		@Override
		public void onSuccess(int statusCode, String content) {
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			if (call != null) {
				call.failure();
			}
		}

		@Override
		protected void onSuccess(int statusCode, String content, Header[] headers) {
			for (Header header : headers) {
				// Only the first header named exactly "sessionid" is stored, and the match is
				// case-sensitive.
				if ("sessionid".equals(header.getName())) {
					MyApplication.sessionId = header.getValue();
					break;
				}
			}
			if (call != null)
				call.success(content);
		}

	}
}
