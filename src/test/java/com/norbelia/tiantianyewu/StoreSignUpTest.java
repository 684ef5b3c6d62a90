/*
 * Robolectric tests cover store sign-up on BusinessAddActivity. They check a full submission and
 * its duplicate, and the order in which required fields are checked. They also cover the linked
 * province, city and district wheels fed from cached region JSON, and the date wheels with their
 * long-term option. Helpers drive the form as a user would. start() waits until the region data
 * has loaded. fill() picks two photos, types TYPED and chooses wheel values. open(), choose() and
 * confirm() work on the latest dialog's WheelViews and its confirm button. The server's stores
 * array is read back to check what was sent.
 */
package com.norbelia.tiantianyewu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ab.util.AbSharedUtil;
import com.ab.view.wheelbirthaddress.ArrayWheelAdapter;
import com.ab.view.wheelbirthaddress.WheelView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norbelia.tiantianyewu.activity.business.BusinessAddActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Job 9 (store sign-up) and the rules it rests on: check order, wheel pickers, date split. */
public class StoreSignUpTest extends AppTestBase {

	/** Edit field id -> typed text, as a user fills the form. */
	private static final Object[][] TYPED = {
			{R.id.mentou_value, "新街口小卖部"}, {R.id.name_value, "陈明"},
			{R.id.business_response_phone_value, "13700000009"}, {R.id.address_value, "中山路1号"},
			{R.id.business_license_num_input, "91320506LIC9"}, {R.id.business_license_company_input, "苏州新街口商贸有限公司"},
			{R.id.business_license_fanwei_input, "日用百货"}};

	@Test
	public void storeSignUpSendsTheWholeFormOnceAndCloses() throws Exception {
		login("13800000001", "123456");
		// This location must be stored as the new store's lat and lng.
		setDeviceLocation(31.3, 120.6);
		final BusinessAddActivity a = fill(start());
		// The cached region data must have been saved under "address" by the time start()
		// returned.
		assertNotNull(AbSharedUtil.getString(app, "address"));
		a.findViewById(R.id.business_add_confirm).performClick();
		// A successful submission finishes the activity, and the success toast is checked after
		// that.
		waitFor(a::isFinishing);
		assertTrue(ShadowToast.showedToast("申请成功，等待通过审核"));
		JsonObject s = added();
		// Each pair is a server field and the value the form must have produced. These are the
		// typed texts, both wheel choices, the start date as year-month-day without zero padding
		// (2020-3-5), and the long-term end value.
		String[][] expected = {{"name", "新街口小卖部"}, {"principalName", "陈明"}, {"principalPhone", "13700000009"},
				{"address", "中山路1号"}, {"province", "江苏省"}, {"city", "苏州市"}, {"districts", "吴中区"},
				{"licenseNumber", "91320506LIC9"}, {"licenseCompany", "苏州新街口商贸有限公司"},
				{"licenseProvince", "浙江省"}, {"licenseCity", "杭州市"}, {"licenseDistricts", "滨江区"},
				{"businessScope", "日用百货"}, {"licenseValidityStart", "2020-3-5"}, {"licenseValidityEnd", "长期"},
				{"audit", "pending"}, {"addedBy", "101"}};
		for (String[] e : expected) {
			assertEquals(e[0], e[1], s.get(e[0]).getAsString());
		}
		assertEquals(31.3, s.get("lat").getAsDouble(), 1e-9);
		assertEquals(120.6, s.get("lng").getAsDouble(), 1e-9);
		// Both pictures arrive Base64-encoded. Their first two bytes must be the JPEG start marker
		// FF D8, so the picked PNGs were re-encoded as JPEG.
		for (String picture : new String[] {"_doorHeadPicture", "_licensePicture"}) {
			byte[] jpeg = Base64.decode(s.get(picture).getAsString(), Base64.DEFAULT);
			assertArrayEquals(picture, new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
		}

		// An identical second sign-up must get the already-exists toast and keep the activity
		// open. added() then checks that still exactly one matching store exists.
		BusinessAddActivity again = fill(start());
		again.findViewById(R.id.business_add_confirm).performClick();
		waitForToast("商户已存在");
		assertFalse(again.isFinishing());
		added();
	}

	@Test
	public void requiredFieldsAreCheckedInTheFormsOrderAndNothingIsSent() throws Exception {
		login("13800000001", "123456");
		BusinessAddActivity a = start();
		// Compared at the end to show that no request added a store.
		int stores = server.data().getAsJsonArray("stores").size();
		String[] toasts = {"请上传门头照", "请上传营业执照", "请输入门店名称", "请输入负责人姓名", "请输入负责人电话",
				"请输入详细地址", "请选择所在省", "请选择所在市", "请选择所在区", "请输入营业执照编号", "请输入营业执照公司名称",
				"请选择营业执照所在省", "请选择营业执照所在市", "请选择营业执照所在区", "请输入经营范围", "请输入开始日期",
				"请输入截止日期"};
		int[] fields = {R.id.business_mentou_photo, R.id.business_license_icon_layout, R.id.mentou_value,
				R.id.name_value, R.id.business_response_phone_value, R.id.address_value, R.id.province_value,
				R.id.city_value, R.id.hometown_value, R.id.business_license_num_input,
				R.id.business_license_company_input, R.id.business_license_province_input,
				R.id.business_license_city_input, R.id.business_license_hometown_input,
				R.id.business_license_fanwei_input, R.id.business_license_start_input,
				R.id.business_license_finish_input};
		// Each click must fail on the next empty field; that field is then filled and the loop
		// clicks again, so toasts[i] and fields[i] must stay in form order. The first two are
		// photos and go through pickPhoto. The rest get the text "1", and the next toast shows
		// this passes the empty check.
		for (int i = 0; i < toasts.length; i++) {
			a.findViewById(R.id.business_add_confirm).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			if (i < 2) {
				pickPhoto(a, fields[i]);
			} else {
				((TextView) a.findViewById(fields[i])).setText("1");
			}
		}
		// Idling runs anything the last click posted, so a progress dialog it started would be
		// recorded before the check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog()); // no "正在处理" progress: nothing was compressed or sent
		assertEquals(stores, server.data().getAsJsonArray("stores").size());
	}

	@Test
	public void addressPickerWheelsFollowEachOtherAndTheCachedRegions() throws Exception {
		// Two provinces. The first has one city with two districts. The second has two cities,
		// with one and two districts.
		AbSharedUtil.putString(app, "address", "{\"provinces\":[{\"prov_name\":\"上海市\",\"citys\":[{\"city_name\":"
				+ "\"上海市\",\"districts\":[{\"district_name\":\"黄浦区\"},{\"district_name\":\"徐汇区\"}]}]},"
				+ "{\"prov_name\":\"浙江省\",\"citys\":[{\"city_name\":\"杭州市\",\"districts\":[{\"district_name\":"
				+ "\"西湖区\"}]},{\"city_name\":\"宁波市\",\"districts\":[{\"district_name\":\"海曙区\"},"
				+ "{\"district_name\":\"鄞州区\"}]}]}]}");
		BusinessAddActivity a = start();
		View province = a.findViewById(R.id.province_value);
		// The three wheels come back in view order: province, city, district.
		List<WheelView> w = open(province);
		assertEquals(Arrays.asList("上海市", "浙江省"), items(w.get(0)));
		assertEquals(Arrays.asList("黄浦区", "徐汇区"), items(w.get(2)));
		// District is moved to index 1 before the province changes. The province change must then
		// rebuild both lower wheels and select the first district of the new first city.
		w.get(2).setCurrentItem(1);
		w.get(0).setCurrentItem(1);
		assertEquals(Arrays.asList("杭州市", "宁波市"), items(w.get(1)));
		assertEquals(Arrays.asList("西湖区"), items(w.get(2)));
		assertEquals("西湖区", selected(w.get(2)));
		// Changing only the city refills only the district wheel.
		w.get(1).setCurrentItem(1);
		assertEquals(Arrays.asList("海曙区", "鄞州区"), items(w.get(2)));
		w.get(2).setCurrentItem(1);
		confirm();
		assertEquals(Arrays.asList("浙江省", "宁波市", "鄞州区"), Arrays.asList(text(a, R.id.province_value),
				text(a, R.id.city_value), text(a, R.id.hometown_value)));
		// Opening from the district field shows the same picker, set to the three confirmed
		// values.
		w = open(a.findViewById(R.id.hometown_value));
		assertEquals(Arrays.asList("浙江省", "宁波市", "鄞州区"),
				Arrays.asList(selected(w.get(0)), selected(w.get(1)), selected(w.get(2))));
		// the licence address has its own fields
		assertEquals("", text(a, R.id.business_license_province_input));
	}

	@Test
	public void chosenDatesSplitBackIntoThePickerAndEndMayBeLongTerm() throws Exception {
		BusinessAddActivity a = start();
		View start = a.findViewById(R.id.business_license_start_layout);
		View end = a.findViewById(R.id.business_license_finish_layout);
		List<WheelView> w = open(start);
		String thisYear = "" + Calendar.getInstance().get(Calendar.YEAR);
		// The year wheel opens on the current year, and the start-date picker offers no long-term
		// item.
		assertEquals(thisYear, selected(w.get(0)));
		assertFalse(items(w.get(0)).contains("长期"));
		w.get(0).setCurrentItem(items(w.get(0)).indexOf("2023"));
		// Month index 1 is February. Its day count follows the year: 28 in 2023, then 29 once the
		// year changes to 2024.
		w.get(1).setCurrentItem(1);
		assertEquals(28, items(w.get(2)).size());
		w.get(0).setCurrentItem(items(w.get(0)).indexOf("2024"));
		assertEquals(29, items(w.get(2)).size());
		// Day index 28 is the 29th, and the stored text is written without zero padding.
		w.get(2).setCurrentItem(28);
		confirm();
		assertEquals("2024-2-29", text(a, R.id.business_license_start_input));
		// Reopening splits the stored text back into the three wheels.
		w = open(start);
		assertEquals(Arrays.asList("2024", "2", "29"), Arrays.asList(selected(w.get(0)), selected(w.get(1)), selected(w.get(2))));
		// Dismissed without confirming, so the start date stays as it was.
		ShadowDialog.getLatestDialog().dismiss();

		choose(end, "2035", "12", "31");
		assertEquals("2035-12-31", text(a, R.id.business_license_finish_input));
		w = open(end);
		assertEquals(Arrays.asList("2035", "12", "31"), Arrays.asList(selected(w.get(0)), selected(w.get(1)), selected(w.get(2))));
		// The last year item of the end picker is the long-term value. Choosing it hides month and
		// day; INVISIBLE keeps their layout space.
		w.get(0).setCurrentItem(items(w.get(0)).size() - 1);
		assertEquals("长期", selected(w.get(0)));
		assertEquals(View.INVISIBLE, w.get(1).getVisibility());
		assertEquals(View.INVISIBLE, w.get(2).getVisibility());
		confirm();
		assertEquals("长期", text(a, R.id.business_license_finish_input));
		w = open(end); // "长期" is not split: the picker opens on today
		assertEquals(thisYear, selected(w.get(0)));
		assertEquals(View.VISIBLE, w.get(1).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	private BusinessAddActivity start() throws Exception {
		// Polls by opening the province picker until the province wheel has items, dismissing each
		// probe dialog.
		final BusinessAddActivity a = Robolectric.buildActivity(BusinessAddActivity.class).setup().get();
		waitFor(() -> { // the region data is parsed in the background
			List<WheelView> w = open(a.findViewById(R.id.province_value));
			ShadowDialog.getLatestDialog().dismiss();
			return w.get(0).getViewAdapter().getItemsCount() > 0;
		});
		// Forgets the probe dialogs so each test sees only dialogs it opened itself.
		ShadowDialog.reset();
		return a;
	}

	private BusinessAddActivity fill(BusinessAddActivity a) throws Exception {
		// Fills every required field, with the values the first test then expects on the server.
		pickPhoto(a, R.id.business_mentou_photo);
		pickPhoto(a, R.id.business_license_icon_layout);
		for (Object[] t : TYPED) {
			((TextView) a.findViewById((Integer) t[0])).setText((String) t[1]);
		}
		choose(a.findViewById(R.id.province_value), "江苏省", "苏州市", "吴中区");
		choose(a.findViewById(R.id.business_license_province_input), "浙江省", "杭州市", "滨江区");
		choose(a.findViewById(R.id.business_license_start_layout), "2020", "3", "5");
		// Only the year wheel is set, because the long-term value hides the month and day wheels.
		choose(a.findViewById(R.id.business_license_finish_layout), "长期");
		return a;
	}

	/** The single store the sign-up added. */
	private JsonObject added() {
		// Matches by the typed store name. Exactly one must exist, which also proves a refused
		// duplicate added nothing.
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : server.data().getAsJsonArray("stores")) {
			if ("新街口小卖部".equals(e.getAsJsonObject().get("name").getAsString())) {
				found.add(e.getAsJsonObject());
			}
		}
		assertEquals(1, found.size());
		return found.get(0);
	}

	/** Clicks the photo entry and answers the album pick with a small real PNG. */
	private void pickPhoto(Activity a, int id) throws Exception {
		// A 60x40 red PNG in the cache dir gives the activity a real image to decode.
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File png = File.createTempFile("pick", ".png", app.getCacheDir());
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		a.findViewById(id).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	private static List<WheelView> open(View field) {
		field.performClick();
		// Collects the WheelViews of the dialog the click opened, in view-tree order.
		return views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class);
	}

	private static void choose(View field, String... values) {
		List<WheelView> w = open(field);
		for (int i = 0; i < values.length; i++) {
			int k = items(w.get(i)).indexOf(values[i]);
			// An absent value fails with that value as the message instead of setting index -1.
			assertTrue(values[i], k >= 0);
			w.get(i).setCurrentItem(k);
		}
		confirm();
	}

	private static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		for (Button b : views(d.getWindow().getDecorView(), Button.class)) {
			// Clicks every button labelled 确定, then requires the dialog to be closed.
			if ("确定".equals(b.getText().toString())) {
				b.performClick();
			}
		}
		assertFalse(d.isShowing());
	}

	private static <T extends View> List<T> views(View v, Class<T> type) {
		List<T> out = new ArrayList<T>();
		// Depth-first, and a matching view is not searched further, so matches nested inside one
		// are not returned.
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) v).getChildAt(i), type));
			}
		}
		return out;
	}

	private static List<String> items(WheelView w) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < w.getViewAdapter().getItemsCount(); i++) {
			// Reads item texts through ArrayWheelAdapter; a wheel backed by another adapter type
			// throws ClassCastException.
			out.add(((ArrayWheelAdapter) w.getViewAdapter()).getItemText(i));
		}
		return out;
	}

	private static String selected(WheelView w) {
		// Text of the currently selected item, read through the same adapter cast.
		return ((ArrayWheelAdapter) w.getViewAdapter()).getItemText(w.getCurrentItem());
	}
}
