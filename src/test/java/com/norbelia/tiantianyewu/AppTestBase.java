package com.norbelia.tiantianyewu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.LocationManager;
import android.location.Location;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** A fresh backend stand-in for every test, the app pointed at it, and waiting, view and pull helpers. */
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

	/** Waits for the dialog shown after ShadowDialog.reset() (a progress dialog) to be closed. */
	protected void waitForDialogClosed() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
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

	/** The code the server made for the phone, once it has made one. */
	protected String code(String phone) throws Exception {
		waitFor(() -> server.data().getAsJsonObject("codes").has(phone));
		return server.data().getAsJsonObject("codes").getAsJsonObject(phone).get("code").getAsString();
	}

	/** Waits for the next started activity and checks its class. */
	protected Intent started(Activity a, Class<?> cls) throws Exception {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	protected void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** Clicks a view the user can click (enabled). */
	protected void click(View root, int id) {
		View v = root.findViewById(id);
		assertTrue("enabled", v.isEnabled());
		v.performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	protected static List<String> rowTexts(ListView lv, int i) {
		return texts(row(lv, i));
	}

	/** One finger stroke from y0 to y1 on the pull view: down (100 -> 400) refreshes, up (500 -> 200) loads more. */
	protected static void pull(View v, int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y1, 0));
	}

	/** Pull up at the end of the list. */
	protected static void pullUp(ListView lv, View pullView) {
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		pull(pullView, 500, 200);
	}

	/** The device's last known (GPS) location, as the location stand-in reads it. */
	protected void setDeviceLocation(double lat, double lng) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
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
