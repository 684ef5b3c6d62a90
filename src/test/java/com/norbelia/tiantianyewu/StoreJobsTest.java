/*
 * Robolectric tests cover the stores map, the QR scan that binds a store, the store info screen,
 * the store list and the tabbed store lists. Each test builds the activities with Robolectric and
 * lets them talk to the test server. It then compares what they show with the server's own
 * records, read back through store() and names(). Asynchronous results are awaited with waitFor
 * conditions. Failure paths are produced by appending "/gone" to Constant.BASE_URI, which stays
 * changed for the rest of that test, after which the loading dialog must close.
 */
package com.norbelia.tiantianyewu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norbelia.tiantianyewu.activity.business.BusinessAddActivity;
import com.norbelia.tiantianyewu.activity.business.BusinessInfoActivity;
import com.norbelia.tiantianyewu.activity.business.BusinessListActivity;
import com.norbelia.tiantianyewu.activity.business.BusinessManageActivity;
import com.norbelia.tiantianyewu.activity.salemanage.AddManageActivity;
import com.norbelia.tiantianyewu.bean.ShopUser;
import com.norbelia.tiantianyewu.constant.Constant;
import com.norbelia.tiantianyewu.util.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 8, 10, 11, 12, 13: stores map, QR scan, store info, store list, store tabs. */
public class StoreJobsTest extends AppTestBase {

	@Test
	public void storesMapShowsLocationNumberedBoundStoresAndZooms() throws Exception {
		login("13800000001", "123456");
		// This location must come back unchanged as the map's my-location data.
		setDeviceLocation(30.25, 120.16);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.business).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BusinessManageActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<BusinessManageActivity> c = Robolectric.buildActivity(BusinessManageActivity.class, intent).setup();
		BusinessManageActivity a = c.get();
		ViewGroup rel = (ViewGroup) a.findViewById(R.id.mapView_rel);
		// The MapView is taken as the last child of mapView_rel, so it must be added after the
		// layout's other children.
		final BaiduMap map = ((MapView) rel.getChildAt(rel.getChildCount() - 1)).getMap();
		// The markers and the location fix arrive asynchronously. The wait ends only when both
		// markers and the location data are present.
		waitFor(new Condition() {
			public boolean done() {
				return map.getOverlays().size() == 2 && map.getMyLocationData() != null;
			}
		});
		assertTrue(map.isMyLocationEnabled());
		assertEquals(30.25, map.getMyLocationData().latitude, 1e-9);
		assertEquals(120.16, map.getMyLocationData().longitude, 1e-9);
		// Marker i must sit at store ids[i] and show the label i + 1; for example, store 2002 is
		// the second overlay and is labelled "2".
		String[] ids = {"2001", "2002"};
		for (int i = 0; i < 2; i++) {
			Marker m = (Marker) map.getOverlays().get(i);
			assertEquals(store(ids[i]).get("lat").getAsDouble(), m.getPosition().latitude, 1e-9);
			assertEquals(store(ids[i]).get("lng").getAsDouble(), m.getPosition().longitude, 1e-9);
			assertEquals("" + (i + 1), ((TextView) m.getIcon().getView()).getText().toString());
		}
		// Each zoom button moves one level: +1 then -1 twice leaves the map one level below the
		// start.
		float zoom = map.getMapStatus().zoom;
		a.findViewById(R.id.add_zoom).performClick();
		assertEquals(zoom + 1, map.getMapStatus().zoom, 1e-6);
		a.findViewById(R.id.minus_zoom).performClick();
		a.findViewById(R.id.minus_zoom).performClick();
		assertEquals(zoom - 1, map.getMapStatus().zoom, 1e-6);
		// onward to sign-up and to the store tabs
		a.findViewById(R.id.add_business).performClick();
		assertEquals(BusinessAddActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.title_right_text).performClick();
		Intent tabs = shadowOf(a).getNextStartedActivity();
		assertEquals(AddManageActivity.class.getName(), tabs.getComponent().getClassName());
		assertEquals("BusinessList", tabs.getStringExtra("from"));
		// back on the map: the stores are fetched again and their markers replace the old ones
		ShadowDialog.reset();
		// pause then resume fetches the stores again. A count of 2 afterwards, not 4, shows the
		// old markers were replaced, not added to.
		c.pause().resume();
		waitForDialogClosed();
		assertEquals(2, map.getOverlays().size());
		Constant.BASE_URI += "/gone"; // a failed fetch closes the dialog too
		ShadowDialog.reset();
		c.pause().resume();
		waitForDialogClosed();
	}

	@Test
	public void qrScanBindsTheScannedStoreAndCloses() throws Exception {
		login("13800000001", "123456");
		BusinessAddActivity add = Robolectric.buildActivity(BusinessAddActivity.class).setup().get();
		TextView right = (TextView) add.findViewById(R.id.title_right_text);
		assertEquals("扫码添加", right.getText().toString());
		right.performClick();
		Intent intent = shadowOf(add).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR code is a square whose side is the shorter preview dimension, placed in the
		// top-left corner.
		int w = size.width, h = size.height, side = Math.min(w, h);
		BitMatrix qr = new QRCodeWriter().encode("2004", BarcodeFormat.QR_CODE, side, side);
		// YUV 4:2:0 size: w*h luminance bytes followed by w*h/2 chroma bytes. For example, 640x480
		// gives 307200 + 153600 = 460800. The fill value 128 leaves the chroma neutral.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Only the luminance plane is written: dark modules become 0 and everything else
				// 255, so the decoder sees black on white.
				frame[y * w + x] = (byte) (x < side && y < side && qr.get(x, y) ? 0 : 255);
			}
		}
		// Calls the preview callback directly with the prepared frame. Decoding "2004" must bind
		// store 2004 for user 101 (binding value 1) and finish the scanner.
		a.onPreviewFrame(frame, camera);
		waitForToast("请求成功");
		assertEquals(1, store("2004").getAsJsonObject("bindings").get("101").getAsInt());
		assertTrue(a.isFinishing());
	}

	@Test
	public void storeInfoShowsTheStoreAndAsksToBindIt() throws Exception {
		login("13800000001", "123456");
		// info() waits until the name view is filled, so the fields compared below hold the
		// server's answer.
		BusinessInfoActivity a = info("2004");
		JsonObject s = store("2004");
		assertEquals(s.get("name").getAsString(), text(a, R.id.name));
		assertEquals(s.get("principalName").getAsString(), text(a, R.id.name_value));
		assertEquals(s.get("address").getAsString(), text(a, R.id.address_value));
		assertEquals(s.get("licenseNumber").getAsString(), text(a, R.id.business_license_num_value));
		assertEquals(s.get("licenseCompany").getAsString(), text(a, R.id.business_license_company_value));
		final TextView add = (TextView) a.findViewById(R.id.add_my_business);
		assertTrue(add.isEnabled());
		// After the bind request the button shows the waiting-for-confirmation text and is
		// disabled. The server must have recorded binding value 1 for user 101.
		add.performClick();
		waitForToast("请求成功");
		assertEquals("等待确认", add.getText().toString());
		assertFalse(add.isEnabled());
		assertEquals(1, store("2004").getAsJsonObject("bindings").get("101").getAsInt());

		// Store 2001 must already be bound, so its button shows the bound text and is disabled
		// from the start.
		TextView bound = (TextView) info("2001").findViewById(R.id.add_my_business);
		assertEquals("已绑定", bound.getText().toString());
		assertFalse(bound.isEnabled());

		Constant.BASE_URI += "/gone"; // a failed lookup closes the dialog and says so
		ShadowDialog.reset();
		// Built directly instead of through info(), because info() would wait for a name that
		// never arrives.
		Robolectric.buildActivity(BusinessInfoActivity.class,
				new Intent(app, BusinessInfoActivity.class).putExtra("id", "2004")).setup();
		waitForToast("查询失败");
		waitForDialogClosed();
	}

	@Test
	public void storeListShowsNumberedRowsAndOpensTheTappedStore() throws Exception {
		// The list gets its rows through the intent extra, not the server, so no login is needed.
		// The first three server stores are passed as an ArrayList extra.
		List<ShopUser> stores = new Gson().fromJson(server.data().getAsJsonArray("stores"),
				new TypeToken<ArrayList<ShopUser>>() {}.getType());
		ArrayList<ShopUser> three = new ArrayList<ShopUser>(stores.subList(0, 3));
		BusinessListActivity a = Robolectric.buildActivity(BusinessListActivity.class,
				new Intent(app, BusinessListActivity.class).putExtra("data", three)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.mlistview);
		// populateItems makes the shadowed ListView create its row views, so getChildAt works
		// without a real layout pass.
		shadowOf(lv).populateItems();
		assertEquals(3, lv.getChildCount());
		for (int i = 0; i < 3; i++) {
			// Each row's texts are its 1-based number, the store name and the address, in list
			// order.
			assertEquals(Arrays.asList("" + (i + 1), three.get(i).getName(), three.get(i).getAddress()),
					texts(lv.getChildAt(i)));
		}
		// Tapping the second row must open the info screen with that store's id.
		shadowOf(lv).performItemClick(1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BusinessInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(three.get(1).getId(), next.getStringExtra("id"));
	}

	@Test
	public void storeTabsLoadTheirListsPerSourceAndTab() throws Exception {
		login("13800000001", "123456");
		AddManageActivity a = tabs("BusinessList");
		assertEquals("商户列表", text(a, R.id.title_center));
		// For the BusinessList source, tab 0 holds store 2005 alone. Tab 1 has no rows until its
		// header is clicked, which is checked through the adapter because rows() never ends on an
		// empty list.
		assertEquals(names("2005"), rows(a, 0));
		assertEquals(0, list(a, 1).getAdapter().getCount());
		View cursor = a.findViewById(R.id.cursor);
		// The cursor has no animation until a tab header is clicked.
		assertNull(cursor.getAnimation());
		((ViewGroup) a.findViewById(R.id.linearLayout1)).getChildAt(1).performClick();
		assertNotNull(cursor.getAnimation());
		assertEquals(names("2001", "2002", "2007"), rows(a, 1));
		ListView checked = list(a, 1);
		// Row index 2 of the second tab is store 2007, so that id goes to the info screen.
		shadowOf(checked).performItemClick(2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BusinessInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2007", next.getStringExtra("id"));

		a = tabs("SaleManage");
		assertEquals(names("2005"), rows(a, 0));
		((ViewGroup) a.findViewById(R.id.linearLayout1)).getChildAt(1).performClick();
		// The same tab lists 2001, 2005 and 2007 here but 2001, 2002 and 2007 for BusinessList, so
		// a list depends on both source and tab.
		assertEquals(names("2001", "2005", "2007"), rows(a, 1));

		a = tabs("service");
		// The service source hides the tab header and shows its list in tab 0.
		assertEquals(View.GONE, a.findViewById(R.id.tab_title_layout).getVisibility());
		assertEquals(names("2001", "2002", "2007"), rows(a, 0));

		Constant.BASE_URI += "/gone"; // a failed load closes the dialog
		ShadowDialog.reset();
		tabs("BusinessList");
		waitForDialogClosed();
	}

	// ---------------------------------------------------------------- helpers

	private JsonObject store(String id) {
		// Linear search by id string. An unknown id fails the test instead of returning null.
		for (JsonElement e : server.data().getAsJsonArray("stores")) {
			if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no store " + id);
	}

	private List<String> names(String... ids) {
		List<String> out = new ArrayList<String>();
		for (String id : ids) {
			// Names come out in the order of the given ids, matching the expected row order.
			out.add(store(id).get("name").getAsString());
		}
		return out;
	}

	private BusinessInfoActivity info(String id) throws Exception {
		final BusinessInfoActivity a = Robolectric.buildActivity(BusinessInfoActivity.class,
				new Intent(app, BusinessInfoActivity.class).putExtra("id", id)).setup().get();
		// Waits for the name view to be non-empty, the sign that the lookup has answered.
		waitFor(new Condition() {
			public boolean done() {
				return text(a, R.id.name).length() > 0;
			}
		});
		return a;
	}

	private AddManageActivity tabs(String from) {
		// No waiting happens here; callers use rows() to wait for each tab's load.
		return Robolectric.buildActivity(AddManageActivity.class,
				new Intent(app, AddManageActivity.class).putExtra("from", from)).setup().get();
	}

	private static ListView list(AddManageActivity a, int tab) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". The tab
		// must already have been created, or f is null and the next line throws.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
		return (ListView) f.getView().findViewById(R.id.listview);
	}

	/** The row titles of a tab, once its load has arrived. */
	private List<String> rows(final AddManageActivity a, final int tab) throws Exception {
		// out is cleared and refilled on every poll, and the wait ends at the first non-empty
		// list, so the result is the first complete batch of row titles seen.
		final List<String> out = new ArrayList<String>();
		waitFor(new Condition() {
			public boolean done() {
				ListView lv = list(a, tab);
				shadowOf(lv).populateItems();
				out.clear();
				for (int i = 0; i < lv.getChildCount(); i++) {
					out.add(((TextView) lv.getChildAt(i).findViewById(R.id.title)).getText().toString());
				}
				return !out.isEmpty();
			}
		});
		return out;
	}
}
