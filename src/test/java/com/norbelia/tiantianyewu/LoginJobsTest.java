/*
 * Runs LoginActivity's auto, SMS and account logins, ForgetActivity's password reset and the login
 * error toasts against the BackendServer, checking which activity starts and what the server
 * stores. startLogin keeps the activity in the login field, which page, started and the assertions
 * then use, so every test calls it before touching the login screen. page looks fragments up
 * through the fragment manager because both pager fragments use the same view ids. Tests that
 * preload the saved "id", "username", "passwd" and "type" values before startLogin exercise the
 * automatic login at start. expire and password read and write the server's JSON directly.
 */
package com.norbelia.tiantianyewu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.ab.util.AbSharedUtil;
import com.google.gson.JsonElement;
import com.norbelia.tiantianyewu.activity.login.ForgetActivity;
import com.norbelia.tiantianyewu.activity.login.LoginAccountFragment;
import com.norbelia.tiantianyewu.activity.login.LoginActivity;
import com.norbelia.tiantianyewu.activity.login.LoginSMSFragment;
import com.norbelia.tiantianyewu.constant.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 1-4: auto-login, SMS login, account login, forgot password; and the login error branches. */
public class LoginJobsTest extends AppTestBase {

	/**
	 * Set by startLogin; page, toast checks and started all read it, so it must be assigned before
	 * them.
	 */
	private LoginActivity login;

	private LoginActivity startLogin() {
		return login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** The view of LoginActivity's pager fragment of that class (both fragments share ids). */
	private View page(Class<? extends Fragment> cls) throws Exception {
		// Polls until a fragment of the class has a view, because the pager creates its pages
		// after the activity is set up; if several match, the last one found wins.
		Fragment[] f = new Fragment[1];
		waitFor(() -> {
			for (Fragment x : login.getSupportFragmentManager().getFragments()) {
				if (cls.isInstance(x) && x.getView() != null) f[0] = x;
			}
			return f[0] != null;
		});
		return f[0].getView();
	}

	/**
	 * Resolves the string resource first so the check matches the app's own text.
	 */
	private void toast(int res) throws Exception {
		waitForToast(app.getString(res));
	}

	@Test
	public void autoLoginWithSavedLogin() throws Exception {
		// These four saved values make LoginActivity log in on its own at start; "2" is the same
		// type that AppTestBase.login passes to LoginUtil.login for an account login.
		AbSharedUtil.putString(app, "id", "101");
		AbSharedUtil.putString(app, "username", "13800000001");
		AbSharedUtil.putString(app, "passwd", "123456");
		AbSharedUtil.putString(app, "type", "2");
		startLogin();
		started(login, MainActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("101", Constant.mCurrentUser.getId());
	}

	@Test
	public void smsLogin() throws Exception {
		startLogin();
		View v = page(LoginSMSFragment.class);
		type(v, R.id.phone_number_edit, "13800000001");
		click(v, R.id.get_code);
		String code = code("13800000001");
		// After the request the get_code button is disabled and shows a countdown of digits
		// followed by 秒.
		waitFor(() -> !v.findViewById(R.id.get_code).isEnabled());
		assertTrue(((TextView) v.findViewById(R.id.get_code)).getText().toString().matches("\\d+秒"));
		// Picks a wrong code that cannot equal the real one: "111111" when the server's code is
		// "000000", otherwise "000000".
		type(v, R.id.sms_code_edit, code.equals("000000") ? "111111" : "000000");
		click(v, R.id.login_tv);
		toast(R.string.error_code);
		assertNull(shadowOf(login).getNextStartedActivity());
		type(v, R.id.sms_code_edit, code);
		click(v, R.id.login_tv);
		started(login, MainActivity.class);
		assertTrue(login.isFinishing());
		// Clearing the current user proves that the second start fills it in again.
		Constant.mCurrentUser = null;
		startLogin(); // a later start logs in again with the saved SMS login
		started(login, MainActivity.class);
		assertEquals("101", Constant.mCurrentUser.getId());
	}

	@Test
	public void accountLoginAndShowPassword() throws Exception {
		startLogin();
		// Tapping account_pwd moves the pager to page 1 and disables that tab.
		login.findViewById(R.id.account_pwd).performClick();
		assertEquals(1, ((ViewPager) login.findViewById(R.id.viewpager)).getCurrentItem());
		assertFalse(login.findViewById(R.id.account_pwd).isEnabled());
		View v = page(LoginAccountFragment.class);
		TextView pwd = v.findViewById(R.id.login_pwd);
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Each tap on the checkbox toggles the password transformation, so two taps hide the
		// password again.
		v.findViewById(R.id.login_checkbox).performClick();
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		v.findViewById(R.id.login_checkbox).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		type(v, R.id.phone_number_edit, "13800000001");
		type(v, R.id.login_pwd, "654321");
		click(v, R.id.login_tv);
		toast(R.string.error_pwd);
		assertNull(shadowOf(login).getNextStartedActivity());
		type(v, R.id.login_pwd, "123456");
		click(v, R.id.login_tv);
		started(login, MainActivity.class);
		assertEquals("101", Constant.mCurrentUser.getId());
	}

	@Test
	public void forgotPasswordResetsIt() throws Exception {
		startLogin();
		login.findViewById(R.id.forget_pwd).performClick();
		ForgetActivity f = Robolectric.buildActivity(ForgetActivity.class, started(login, ForgetActivity.class))
				.setup().get();
		View v = f.getWindow().getDecorView();
		// 13800000002 is salesman 102, whose stored password starts as "abc12345".
		type(v, R.id.phone_input, "13800000002");
		click(v, R.id.get_code);
		String code = code("13800000002");
		type(v, R.id.for_code, code.equals("000000") ? "111111" : "000000");
		click(v, R.id.next_tv);
		toast(R.string.error_code);
		type(v, R.id.for_code, code);
		click(v, R.id.next_tv);
		waitFor(() -> v.findViewById(R.id.forget_second_rel).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, v.findViewById(R.id.forget_first_rel).getVisibility());
		// A five-character password is rejected with a toast, and the server's stored password
		// stays unchanged.
		type(v, R.id.set_pwd_standard, "12345");
		click(v, R.id.next_tv);
		waitForToast("请输入6到16位密码!");
		assertEquals("abc12345", password(102));
		type(v, R.id.set_pwd_standard, "newpass1");
		click(v, R.id.next_tv);
		waitForToast("修改成功!");
		assertTrue(f.isFinishing());
		assertEquals("newpass1", password(102));
		// Logging in with the new password checks that the server accepts it.
		login("13800000002", "newpass1");
		assertEquals("102", Constant.mCurrentUser.getId());
	}

	@Test
	public void loginErrorBranches() throws Exception {
		// Auto-login with a wrong saved password shows error_pwd and stays on the login screen.
		AbSharedUtil.putString(app, "id", "101");
		AbSharedUtil.putString(app, "username", "13800000001");
		AbSharedUtil.putString(app, "passwd", "654321");
		AbSharedUtil.putString(app, "type", "2");
		startLogin();
		toast(R.string.error_pwd);
		View v = page(LoginSMSFragment.class);
		// For an unknown phone the server answers with its error toast and records no code.
		type(v, R.id.phone_number_edit, "13800009999");
		click(v, R.id.get_code);
		waitForToast("用户不存在");
		assertFalse(server.data().getAsJsonObject("codes").has("13800009999"));
		// Clearing shown toasts keeps the next toast check from matching one shown earlier.
		ShadowToast.reset();
		// Logging in with a phone that has no code record gives error_nothing.
		type(v, R.id.sms_code_edit, "123456");
		click(v, R.id.login_tv);
		toast(R.string.error_nothing);
		type(v, R.id.phone_number_edit, "13800000001");
		// Idling the main looper for 60 seconds lets the countdown finish, after which the button
		// shows the retry text and is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", ((TextView) v.findViewById(R.id.get_code)).getText().toString());
		click(v, R.id.get_code);
		type(v, R.id.sms_code_edit, code("13800000001"));
		// Setting the code's "expires" field to 0 makes the next check fail with error_timeout,
		// both here and on the reset screen.
		expire("13800000001");
		click(v, R.id.login_tv);
		toast(R.string.error_timeout);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		ShadowToast.reset();
		// Built without an intent, so ForgetActivity shows its normal phone-input form.
		ForgetActivity f = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		View w = f.getWindow().getDecorView();
		type(w, R.id.phone_input, "13800000002");
		click(w, R.id.get_code);
		type(w, R.id.for_code, code("13800000002"));
		expire("13800000002");
		click(w, R.id.next_tv);
		toast(R.string.error_timeout);
		// An expired code keeps the second step hidden.
		assertEquals(View.GONE, w.findViewById(R.id.forget_second_rel).getVisibility());
	}

	/**
	 * Writes 0 into the stored code's "expires" field; the phone must already have a code record.
	 */
	private void expire(String phone) {
		server.data().getAsJsonObject("codes").getAsJsonObject(phone).addProperty("expires", 0);
	}

	/**
	 * Linear search of "salesmen" by numeric id; returns null when no entry matches.
	 */
	private String password(int salesman) {
		for (JsonElement s : server.data().getAsJsonArray("salesmen")) {
			if (s.getAsJsonObject().get("id").getAsInt() == salesman) {
				return s.getAsJsonObject().get("password").getAsString();
			}
		}
		return null;
	}
}
