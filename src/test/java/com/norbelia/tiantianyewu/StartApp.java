/*
 * Runs the app inside Robolectric the way a launcher would and prints the texts of the first
 * screen. start() boots BackendServer on a free port and points Constant.BASE_URI at it. It then
 * resolves the package's launch intent to its activity class and sets that activity up. print
 * walks the resulting decor view tree. BASE_URI is assigned before the activity is built so that
 * requests made during setup reach this server.
 */
package com.norbelia.tiantianyewu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelia.tiantianyewu.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/**
 * Starts the app as Android would, with Robolectric as the host: the manifest's Application is
 * created, the launcher activity is started against the backend stand-in, and the texts of the
 * screen it shows are printed. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(0);
		Constant.BASE_URI = "http://127.0.0.1:" + server.getPort();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent carries only a class name, so the class is loaded by name and checked
		// to be an Activity before Robolectric can build it.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		System.out.println("Application: " + app.getClass().getName() + ", backend " + Constant.BASE_URI);
		System.out.println("Screen: " + cls.getSimpleName());
		print(activity.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		// A view that is not VISIBLE ends the walk for its whole subtree, so hidden and gone parts
		// print nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Prefers the text. An empty text falls back to the hint in parentheses, and a view
			// with neither is skipped by the length check below.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (shown.length() > 0) {
				System.out.println("  [" + text.getClass().getSimpleName() + "] " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
