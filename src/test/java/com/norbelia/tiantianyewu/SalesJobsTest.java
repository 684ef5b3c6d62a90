/*
 * Checks SaleManageActivity's monthly figures and month picker, DeliveryManageActivity's
 * deliveries (type 0) and returns (type 1) with their totals and paging, and ReturnOrderActivity's
 * rows and detail link, all against the server's "orders" data. sales logs in and waits for the
 * current month's money figure, and pickMonth finds the picker's wheels and confirm button by
 * walking the dialog's view tree. Tests add copies of an order to server JSON, or replace the
 * array, to get a known month, a second page or an empty list.
 */
package com.norbelia.tiantianyewu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.ab.view.wheelbirthaddress.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norbelia.tiantianyewu.activity.returnorder.ReturnOrderActivity;
import com.norbelia.tiantianyewu.activity.returnorder.ReturnOrderDetailActivity;
import com.norbelia.tiantianyewu.activity.salemanage.AddManageActivity;
import com.norbelia.tiantianyewu.activity.salemanage.DeliveryManageActivity;
import com.norbelia.tiantianyewu.activity.salemanage.SaleManageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs 14-16: sales figures with the month picker, deliveries / returns, return orders. */
public class SalesJobsTest extends AppTestBase {

	/**
	 * Order of the views whose texts figures returns; the expected lists follow this order.
	 */
	private static final int[] FIGURES = {R.id.money, R.id.month_borrow_money, R.id.percentage_value,
			R.id.new_add_business_value, R.id.service_business_value, R.id.finish_delivery_value,
			R.id.for_payment_value, R.id.finish_returned_goods_value, R.id.refund_value};

	private static List<String> figures(Activity a) {
		List<String> l = new ArrayList<>();
		for (int id : FIGURES) l.add(text(a, id));
		return l;
	}

	/**
	 * Collects WheelViews in layout order and every button labelled 确定; pickMonth relies on wheel
	 * 0 being the year, 1 the month and 2 the day.
	 */
	private static void wheels(View v, List<WheelView> out, List<Button> ok) {
		if (v instanceof WheelView) out.add((WheelView) v);
		if (v instanceof Button && ((Button) v).getText().toString().equals("确定")) ok.add((Button) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out, ok);
		}
	}

	/** Opens the month picker, checks the day wheel is hidden, picks year / month (1-12) and confirms. */
	private static void pickMonth(Activity a, int year, int month) {
		a.findViewById(R.id.icon_title_right).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		List<WheelView> w = new ArrayList<>();
		List<Button> ok = new ArrayList<>();
		wheels(d.getWindow().getDecorView(), w, ok);
		assertEquals(View.GONE, w.get(2).getVisibility());
		// The year wheel starts at 1990, so 2024 is item 34; month 3 is item 2.
		w.get(0).setCurrentItem(year - 1990);
		w.get(1).setCurrentItem(month - 1);
		ok.get(0).performClick();
	}

	private SaleManageActivity sales() throws Exception {
		login("13800000001", "123456");
		final SaleManageActivity a = Robolectric.buildActivity(SaleManageActivity.class).setup().get();
		// ¥1002.8 is the money figure for the current month, so once it shows, the first load has
		// finished.
		waitFor(() -> text(a, R.id.money).equals("¥1002.8"));
		return a;
	}

	@Test
	public void salesFiguresByMonthAndLinks() throws Exception {
		final SaleManageActivity a = sales();
		assertEquals(Arrays.asList("¥1002.8", "¥54.87", "5%", "3家", "3家", "40件", "¥1097.3", "5件", "¥94.5"),
				figures(a));
		// Calendar.MONTH is zero-based, hence the +1; in January the add rolls back into December
		// of the previous year.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		pickMonth(a, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
		waitFor(() -> text(a, R.id.money).equals("¥697.5"));
		assertEquals(Arrays.asList("¥697.5", "¥38.92", "5%", "1家", "3家", "31件", "¥778.5", "5件", "¥81.0"),
				figures(a));
		assertEquals(String.format("%d年%02d月", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1),
				text(a, R.id.title_center_time));

		// Rows 0 and 1 open AddManageActivity with "from" set to "SaleManage" or "service"; rows 2
		// and 3 open DeliveryManageActivity with type n - 2, 0 or 1.
		int[] rows = {R.id.new_add_business, R.id.service_business, R.id.finish_delivery, R.id.finish_returned_goods};
		for (int n = 0; n < 4; n++) {
			a.findViewById(rows[n]).performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			if (n < 2) {
				assertEquals(AddManageActivity.class.getName(), i.getComponent().getClassName());
				assertEquals(n == 0 ? "SaleManage" : "service", i.getStringExtra("from"));
				if (n == 1) { // the service-store figure counts the stores its list shows
					ListView lv = Robolectric.buildActivity(AddManageActivity.class, i).setup().get()
							.findViewById(R.id.listview);
					waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
					assertEquals(lv.getAdapter().getCount() + "家", text(a, R.id.service_business_value));
				}
			} else {
				assertEquals(DeliveryManageActivity.class.getName(), i.getComponent().getClassName());
				assertEquals(n - 2, i.getIntExtra("type", -1));
			}
		}

		com.norbelia.tiantianyewu.constant.Constant.BASE_URI += "/gone"; // a failed load closes the dialog
		// Resetting first makes the latest dialog the one this new activity opens rather than the
		// month picker.
		ShadowDialog.reset();
		Robolectric.buildActivity(SaleManageActivity.class).setup();
		waitForDialogClosed();
	}

	/** A one-digit month is padded ("yyyy-03") for the request and the title. */
	@Test
	public void pickedMonthIsPadded() throws Exception {
		final SaleManageActivity a = sales();
		// A copy of order 0 dated March of last year with goodCount 7; picking month 3 must then
		// show 7件.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		JsonObject o = server.data().getAsJsonArray("orders").get(0).getAsJsonObject().deepCopy();
		o.addProperty("id", "4900");
		o.addProperty("date", year + "-03-15");
		o.addProperty("goodCount", 7);
		server.data().getAsJsonArray("orders").add(o);
		pickMonth(a, year, 3);
		waitFor(() -> text(a, R.id.finish_delivery_value).equals("7件"));
		assertEquals(year + "年03月", text(a, R.id.title_center_time));
	}

	/**
	 * Waits for both the row count and the total text, so the tests do not read either before it
	 * has loaded.
	 */
	private DeliveryManageActivity deliveries(int type, final int rows) throws Exception {
		final DeliveryManageActivity a = Robolectric.buildActivity(DeliveryManageActivity.class,
				new Intent(app, DeliveryManageActivity.class).putExtra("type", type)).setup().get();
		waitFor(() -> a.mDataList.size() == rows && !text(a, R.id.finish_delivery_value).isEmpty());
		return a;
	}

	@Test
	public void deliveriesAndReturnsWithTotalsAndPages() throws Exception {
		login("13800000001", "123456");
		// Type 0 lists deliveries: 6 rows, 71 pieces and ¥1875.8 paid.
		DeliveryManageActivity d = deliveries(0, 6);
		ListView lv = d.findViewById(R.id.listview);
		View pv = d.findViewById(R.id.mpulltorefreshview);
		assertEquals("配送管理", text(d, R.id.title_center));
		assertEquals("71件", text(d, R.id.finish_delivery_value));
		assertEquals("¥1875.8", text(d, R.id.for_payment_value));
		assertEquals(Arrays.asList("好邻居便利店", "文三路138号", "订单号：DD0003", "5种20件", "已付款：¥612.8"),
				rowTexts(lv, 0));
		pull(pv, 100, 400);
		waitFor(() -> !texts(pv).contains("正在刷新..."));
		pullUp(lv, pv); // fewer than 20 rows: no more to load
		assertFalse(texts(pv).contains("正在加载..."));

		// Type 1 swaps the labels to the returns texts and shows refunds in the rows.
		DeliveryManageActivity r = deliveries(1, 4);
		assertEquals("退货管理", text(r, R.id.title_center));
		assertEquals(Arrays.asList("已完成退货", "10件", "退款金额", "¥175.5"),
				Arrays.asList(text(r, R.id.finish_delivery), text(r, R.id.finish_delivery_value),
						text(r, R.id.for_payment), text(r, R.id.for_payment_value)));
		assertEquals("已退款：¥58.5", rowTexts((ListView) r.findViewById(R.id.listview), 0).get(4));

		// 20 more delivered orders (older): a second page
		JsonArray orders = server.data().getAsJsonArray("orders");
		// Copies of order 0 with ids 4500 to 4519, order ids OLD0 to OLD19, and dates from
		// 2020-01-20 down to 2020-01-01, so OLD19 is the oldest and ends up last.
		for (int n = 0; n < 20; n++) {
			JsonObject o = orders.get(0).getAsJsonObject().deepCopy();
			o.addProperty("id", String.valueOf(4500 + n));
			o.addProperty("orderid", "OLD" + n);
			o.addProperty("date", String.format("2020-01-%02d", 20 - n));
			orders.add(o);
		}
		final DeliveryManageActivity p = deliveries(0, 20);
		ListView plv = p.findViewById(R.id.listview);
		View ppv = p.findViewById(R.id.mpulltorefreshview);
		// 311 is 71 plus 240 from the 20 copies, 12 pieces each.
		assertEquals("311件", text(p, R.id.finish_delivery_value));
		pull(ppv, 100, 400);
		waitFor(() -> !texts(ppv).contains("正在刷新..."));
		pullUp(plv, ppv);
		// 26 orders are a first page of 20 plus 6 more, with OLD19 as row 25.
		waitFor(() -> p.mDataList.size() == 26);
		assertEquals("订单号：OLD19", rowTexts(plv, 25).get(2));
		server.data().add("orders", new JsonArray()); // all gone: a pull down leaves no rows
		// The list is scrolled back to the top because the pull up left it at the end.
		plv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(ppv, 100, 400);
		waitFor(() -> p.mDataList.isEmpty());
	}

	@Test
	public void returnOrdersShowStatesAndOpenDetail() throws Exception {
		login("13800000001", "123456");
		final ReturnOrderActivity a = Robolectric.buildActivity(ReturnOrderActivity.class).setup().get();
		final ListView lv = a.findViewById(R.id.listview);
		// The adapter count is polled because the rows load asynchronously.
		waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals("退货管理", text(a, R.id.title_center));
		String[] states = {"等待商户确认退货价", "等待业务员标价", "已退款: 66.0", "已退款: 15.0"};
		// The fourth text of each row is the order's state.
		for (int i = 0; i < 4; i++) assertEquals(states[i], rowTexts(lv, i).get(3));
		assertEquals(Arrays.asList("好邻居便利店", "文三路138号", "1种2件", "等待业务员标价"), rowTexts(lv, 1));
		// Row 1 carries return order 4101, and its detail opens without finishing at once.
		shadowOf(lv).performItemClick(1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ReturnOrderDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("4101", i.getStringExtra("id"));
		assertFalse(Robolectric.buildActivity(ReturnOrderDetailActivity.class, i).setup().get().isFinishing());
	}
}
