/*
 * Drives the settings screen, the change-phone screen and HttpUtil's session and signing calls
 * against the BackendServer that AppTestBase starts, then checks both the views and the server's
 * JSON data. Each test first logs in salesman 101 through login, which fills
 * Constant.mCurrentUser, MyApplication.sessionId and the saved AbSharedUtil values that later
 * steps read. userInfo and send turn callback calls into blocking ones: each stores what its
 * callback gets in a one-element array and spins waitFor until that is set. The tests change
 * static fields and saved preferences step by step, so the order of steps inside each test
 * matters.
 */
package com.norbelia.tiantianyewu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbSharedUtil;
import com.google.gson.JsonObject;
import com.norbelia.tiantianyewu.activity.login.ForgetActivity;
import com.norbelia.tiantianyewu.activity.login.LoginActivity;
import com.norbelia.tiantianyewu.activity.login.LoginUtil;
import com.norbelia.tiantianyewu.activity.setting.NotificationSettingActivity;
import com.norbelia.tiantianyewu.activity.setting.SettingActivity;
import com.norbelia.tiantianyewu.application.MyApplication;
import com.norbelia.tiantianyewu.constant.Constant;
import com.norbelia.tiantianyewu.http.HttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Jobs 17 and 19 (settings, change phone) and job 21 (request signing and session in HttpUtil). */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Salesman 101 is the first entry of the server's "salesmen" array; the password and telephone
	 * assertions read it after each action to see what the server stored.
	 */
	private JsonObject salesman101() {
		return server.data().getAsJsonArray("salesmen").get(0).getAsJsonObject();
	}

	@Test
	public void settingsEntriesChangePasswordAndLogout() throws Exception {
		login("13800000001", "123456");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View v = s.getWindow().getDecorView();
		assertEquals("V1", ((TextView) v.findViewById(R.id.version_name)).getText().toString());
		click(v, R.id.phone);
		started(s, ChangePhoneActivity.class);
		click(v, R.id.notification);
		started(s, NotificationSettingActivity.class);
		// With no wifi in the test environment, the update check only shows the wifi toast and
		// leaves the latest dialog not showing.
		click(v, R.id.check_update);
		waitForToast("没有wifi连接， 只在wifi下更新");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The password edit reuses ForgetActivity with "is_edit_phone" set true; in that mode the
		// hint masks the logged-in phone and the phone input is hidden, so the code is requested
		// for the saved phone.
		click(v, R.id.edit_pass);
		Intent i = started(s, ForgetActivity.class);
		assertTrue(i.getBooleanExtra("is_edit_phone", false));
		ForgetActivity f = Robolectric.buildActivity(ForgetActivity.class, i).setup().get();
		View w = f.getWindow().getDecorView();
		assertEquals("请输入138****0001收到的短信验证码", ((TextView) w.findViewById(R.id.phone_hint_text)).getText().toString());
		assertEquals(View.GONE, w.findViewById(R.id.phone_input).getVisibility());
		click(w, R.id.get_code);
		// code() blocks until the server has recorded a code for the phone, so the code is typed
		// only after the SMS request has reached the server.
		type(w, R.id.for_code, code("13800000001"));
		// The first next_tv press checks the code, and the password field is filled only once the
		// second step layout is visible.
		click(w, R.id.next_tv);
		waitFor(() -> w.findViewById(R.id.forget_second_rel).getVisibility() == View.VISIBLE);
		type(w, R.id.set_pwd_standard, "newpass1");
		click(w, R.id.next_tv);
		waitForToast("修改成功!");
		assertTrue(f.isFinishing());
		// The new password has to reach both the server's record and the saved "passwd"
		// preference.
		assertEquals("newpass1", salesman101().get("password").getAsString());
		assertEquals("newpass1", AbSharedUtil.getString(app, "passwd"));
		// Logout starts LoginActivity, finishes settings and clears both the saved id and the
		// current user.
		click(v, R.id.logout);
		started(s, LoginActivity.class);
		assertTrue(s.isFinishing());
		assertNull(AbSharedUtil.getString(app, "id"));
		assertNull(Constant.mCurrentUser);
	}

	/**
	 * Two attempts are made: 13800000002 already belongs to another salesman, so the server
	 * refuses it, the activity stays open and the telephone stays unchanged; a new activity with
	 * an unused number then succeeds and updates both the server and Constant.mCurrentUser.
	 */
	@Test
	public void changePhone() throws Exception {
		login("13800000001", "123456");
		ChangePhoneActivity c = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
		View v = c.getWindow().getDecorView();
		type(v, R.id.phone_input, "13800000002");
		click(v, R.id.get_code);
		type(v, R.id.for_code, code("13800000002"));
		click(v, R.id.sure);
		waitForToast("手机号已注册");
		assertFalse(c.isFinishing());
		assertEquals("13800000001", salesman101().get("telephone").getAsString());
		c = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
		View w = c.getWindow().getDecorView();
		type(w, R.id.phone_input, "13900009999");
		click(w, R.id.get_code);
		type(w, R.id.for_code, code("13900009999"));
		click(w, R.id.sure);
		waitForToast("修改成功");
		assertTrue(c.isFinishing());
		assertEquals("13900009999", salesman101().get("telephone").getAsString());
		assertEquals("13900009999", Constant.mCurrentUser.getTelephone());
	}

	/** Job 21: the session from the login's "sessionid" header names the salesman; the sign leaves "_" keys out. */
	@Test
	public void requestSessionAndSign() throws Exception {
		login("13800000001", "123456");
		// The server's "sessions" map links the session id that login stored in
		// MyApplication.sessionId to salesman "101".
		assertEquals("101", server.data().getAsJsonObject("sessions").get(MyApplication.sessionId).getAsString());
		// With the saved id cleared, getUserInfo still resolves 101, so the session alone is
		// enough.
		AbSharedUtil.putString(app, "id", null);
		assertEquals("101", userInfo());
		// With the session cleared, the lookup depends on the saved credentials: id 101 with the
		// right password resolves, and the same call after the saved password becomes "x" yields
		// no user.
		MyApplication.sessionId = null;
		AbSharedUtil.putString(app, "id", "101");
		assertEquals("101", userInfo());
		AbSharedUtil.putString(app, "passwd", "x");
		assertNull(userInfo());
		// Request 502 is sent twice with the same fields, once unsigned and once with a sign that
		// md5Url builds over the map and the check_sms_authcode path, and the two replies must
		// differ as asserted.
		HashMap<String, String> map = new HashMap<>();
		map.put("phone", "13800000001");
		map.put("_pic", "a b&c=");
		assertEquals("{\"state\":1}", send(502, map));
		map.put("sign", HttpUtil.md5Url(map, "/app/check_sms_authcode.do"));
		assertEquals("{\"state\":-32768}", send(502, map));
	}

	/**
	 * Clears Constant.mCurrentUser first, so a non-null result can only come from this getUserInfo
	 * call; if the success callback never fires, waitFor fails after 30 seconds.
	 */
	private String userInfo() throws Exception {
		Constant.mCurrentUser = null;
		boolean[] done = new boolean[1];
		LoginUtil.getUserInfo(new GetDataCallBack() {
			public void success(String content) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		return Constant.mCurrentUser == null ? null : Constant.mCurrentUser.getId();
	}

	/**
	 * Returns the raw body passed to success; waitFor spins until it is non-null, so a null body
	 * would run into the 30-second timeout.
	 */
	private String send(int code, HashMap<String, String> map) throws Exception {
		String[] out = new String[1];
		HttpUtil.sendRequest(code, map, new GetDataCallBack() {
			public void success(String content) {
				out[0] = content;
			}
		});
		waitFor(() -> out[0] != null);
		return out[0];
	}
}
