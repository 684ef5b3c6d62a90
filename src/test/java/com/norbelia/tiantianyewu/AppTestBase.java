package com.norbelia.tiantianyewu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.http.wolf.GetDataCallBack;
import com.norbelia.tiantianyewu.activity.login.LoginUtil;
import com.norbelia.tiantianyewu.application.MyApplication;
import com.norbelia.tiantianyewu.constant.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** A fresh backend stand-in for every test, the app pointed at it, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;
	protected Application app;

	protected interface Condition {
		boolean done() throws Exception;
	}

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start(0);
		Constant.BASE_URI = "http://127.0.0.1:" + server.getPort();
		Constant.mCurrentUser = null;
		MyApplication.sessionId = null;
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (30 s at most). */
	protected void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.done()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	protected void waitForToast(final String text) throws Exception {
		waitFor(new Condition() {
			public boolean done() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Account login through the app's LoginUtil, as LoginAccountFragment does. */
	protected void login(String phone, String password) throws Exception {
		final boolean[] done = new boolean[1];
		LoginUtil.login(app, "2", phone, password, new GetDataCallBack() {
			@Override
			public void success(String content) {
				done[0] = true;
			}
		});
		waitFor(new Condition() {
			public boolean done() {
				return done[0];
			}
		});
	}

	/** Visible texts under a view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
