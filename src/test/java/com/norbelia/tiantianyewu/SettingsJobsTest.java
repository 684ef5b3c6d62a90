/*
 * Robolectric tests drive the main menu, the notification settings screen, and the update check
 * and download through their real views and dialogs. Each test builds activities with Robolectric,
 * clicks views, then checks the intents that were started, view state, toasts and dialogs. The
 * network state comes from the shadowed ConnectivityManager, which wifi() switches to a connected
 * WIFI network. The download test serves a known byte array from a local HttpServer. The
 * notification test relies on settings persisting between activity instances, so the order of its
 * three activities matters.
 */
package com.norbelia.tiantianyewu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.norbelia.tiantianyewu.activity.business.BusinessManageActivity;
import com.norbelia.tiantianyewu.activity.message.MessageListActivity;
import com.norbelia.tiantianyewu.activity.salemanage.SaleManageActivity;
import com.norbelia.tiantianyewu.activity.setting.NotificationSettingActivity;
import com.norbelia.tiantianyewu.activity.setting.SettingActivity;
import com.norbelia.tiantianyewu.util.NewVersion;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Jobs 5, 17 (update check), 18 and 20: main menu, alert settings, update check and download. */
public class SettingsJobsTest extends AppTestBase {

	/**
	 * Sets a connected WIFI network as the active one. Until this is called, the tests expect the
	 * no-wifi toast from the update check.
	 */
	private void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void mainMenuOpensScreensAndStartsPushAndUpdate() throws Exception {
		// Clears JPushInterface's private static initialized flag through reflection. This way the
		// assertion below proves that MainActivity's own setup initialised push, not an earlier
		// test in the same JVM.
		Field f = JPushInterface.class.getDeclaredField("initialized");
		f.setAccessible(true);
		f.setBoolean(null, false);
		login("13800000001", "123456");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(JPushInterface.isInitialized());
		// This test never calls wifi(), so the update check started with MainActivity must answer
		// with the no-wifi toast.
		waitForToast("没有wifi连接， 只在wifi下更新");
		// ids and screens are parallel arrays: clicking ids[i] must start screens[i].
		// getNextStartedActivity consumes one intent per call, so each pass checks only the start
		// caused by its own click.
		int[] ids = {R.id.message, R.id.business, R.id.sale, R.id.setting};
		Class<?>[] screens = {MessageListActivity.class, BusinessManageActivity.class, SaleManageActivity.class,
				SettingActivity.class};
		for (int i = 0; i < 4; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void alertSwitchesFlipAndKeepTheirValues() throws Exception {
		NotificationSettingActivity a = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
		View layout = a.findViewById(R.id.notification_layout);
		// The first instance opens with notifications on and their option layout visible.
		assertTrue(a.findViewById(R.id.notification_switch).isSelected());
		assertEquals(View.VISIBLE, layout.getVisibility());
		a.findViewById(R.id.notification_check).performClick();
		assertEquals(View.GONE, layout.getVisibility());
		// Sound is toggled once, from on to off. Vibration is toggled twice, ending where it
		// began, so only sound differs afterwards.
		a.findViewById(R.id.sound_check).performClick();
		a.findViewById(R.id.vibration_check).performClick();
		a.findViewById(R.id.vibration_check).performClick();
		assertFalse(a.findViewById(R.id.sound_switch).isSelected());

		// A fresh instance must read back the stored values: notifications off, layout gone, sound
		// off, vibration on. This shows the clicks on the first instance were persisted, not only
		// displayed.
		NotificationSettingActivity b = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
		assertFalse(b.findViewById(R.id.notification_switch).isSelected());
		assertEquals(View.GONE, b.findViewById(R.id.notification_layout).getVisibility());
		assertFalse(b.findViewById(R.id.sound_switch).isSelected());
		assertTrue(b.findViewById(R.id.vibration_switch).isSelected());
		b.findViewById(R.id.notification_check).performClick();
		assertEquals(View.VISIBLE, b.findViewById(R.id.notification_layout).getVisibility());
		b.findViewById(R.id.sound_check).performClick();
		// A third instance confirms that turning notifications and sound back on in the second one
		// was saved too.
		NotificationSettingActivity c = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
		assertTrue(c.findViewById(R.id.notification_switch).isSelected());
		assertTrue(c.findViewById(R.id.sound_switch).isSelected());
		assertEquals(View.VISIBLE, c.findViewById(R.id.notification_layout).getVisibility());
	}

	@Test
	public void checkUpdateToastsTheAnswerOffAndOnWifi() throws Exception {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.check_update).performClick();
		// The click shows a progress dialog first, and the no-wifi answer must also close it.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitForToast("没有wifi连接， 只在wifi下更新");
		assertFalse(progress.isShowing());
		// On wifi the same button reaches the actual check; the answer is the no-update toast, and
		// the latest dialog must be closed again.
		wifi();
		a.findViewById(R.id.check_update).performClick();
		waitForToast("没有更新");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newVersionDownloadsAndOffersInstall() throws Exception {
		final byte[] apk = new byte[5000];
		// The values cycle 0 to 255 through the byte cast (256 wraps to 0). A truncated or shifted
		// copy therefore fails the byte comparison.
		for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
		// Port 0 lets the system pick a free port, which is read back from getAddress() when
		// building URLs. Only /app.apk has a handler, so /none.apk later gets the server's 404.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/app.apk", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(apk);
			}
		});
		http.start();
		try {
			SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
			new NewVersion(a, "http://127.0.0.1:" + http.getAddress().getPort() + "/app.apk").checkUpdateVersion();
			// The latest alert dialog after checkUpdateVersion must be the update offer.
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本\n", shadowOf(offer).getMessage().toString());
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling the main looper runs the work posted by the positive button, so the progress
			// dialog is shown before it is searched for.
			shadowOf(Looper.getMainLooper()).idle();
			ProgressDialog progress = null;
			// Takes the last ProgressDialog among all shown dialogs. If none was shown, progress
			// stays null and the next assertion throws.
			for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) progress = (ProgressDialog) d;
			assertTrue(progress.isShowing());
			// The download completes asynchronously; the wait ends when an alert dialog other than
			// the offer becomes the latest, which is the install prompt.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
			AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("下载完成是否安装？", shadowOf(done).getMessage().toString());
			File[] files = a.getFilesDir() // private to the app: no other app can swap the file
					.listFiles((dir, name) -> name.matches("TianTianYouHuo-?\\d+\\.apk"));
			assertEquals(1, files.length);
			assertArrayEquals(apk, Files.readAllBytes(files[0].toPath()));
			done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(Uri.fromFile(files[0]), i.getData());
			assertEquals("application/vnd.android.package-archive", i.getType());
			assertFalse(progress.isShowing());

			// a failed download offers nothing to install
			new NewVersion(a, "http://127.0.0.1:" + http.getAddress().getPort() + "/none.apk").checkUpdateVersion();
			// shown is counted after the second offer appears. Accepting it may add only the
			// progress dialog, and after the failure toast every shown dialog must be closed.
			int shown = ShadowDialog.getShownDialogs().size();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitForToast("下载失败");
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size()); // the progress dialog alone
			for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
		} finally {
			// Runs even when an assertion fails, so the server never outlives the test.
			http.stop(0);
		}
	}
}
