/*
 * Drives MessageListActivity and MessageDetailActivity against salesman 101's messages on the
 * server, and checks JudgeTime.getWords against fixed times. open logs in, builds the list and
 * waits until mDataList holds the first page, and the tests then read mDataList directly and
 * compare it with the server's "messages" array through serverIds. Between pulls the tests edit
 * that array to control what the next load returns. Row views are built fresh from the adapter by
 * row, so visibility checks follow the current data.
 */
package com.norbelia.tiantianyewu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.time.JudgeTime;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norbelia.tiantianyewu.activity.message.MessageDetailActivity;
import com.norbelia.tiantianyewu.activity.message.MessageListActivity;
import com.norbelia.tiantianyewu.bean.MessageBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Jobs 6 and 7: the message list (paging, edit, select, delete) and the message detail. */
public class MessageJobsTest extends AppTestBase {

	/**
	 * Waits on the size of mDataList because the first page loads asynchronously; every caller
	 * here expects 20 rows.
	 */
	private MessageListActivity open(final int rows) throws Exception {
		login("13800000001", "123456");
		final MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		waitFor(() -> a.mDataList.size() == rows);
		return a;
	}

	/**
	 * Ids in list order, newest first.
	 */
	private static List<String> ids(MessageListActivity a) {
		List<String> ids = new ArrayList<>();
		for (Object o : a.mDataList) ids.add(((MessageBean) o).getId());
		return ids;
	}

	/** The salesman's messages on the server. */
	private List<String> serverIds() {
		// Only entries whose "salesman" is "101" count, so messages of other salesmen are ignored.
		List<String> ids = new ArrayList<>();
		for (JsonElement e : server.data().getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("salesman").getAsString().equals("101")) ids.add(m.get("id").getAsString());
		}
		return ids;
	}

	/**
	 * The red dot marks an unread message.
	 */
	private static View dot(ListView lv, int i) {
		return row(lv, i).findViewById(R.id.red_dot);
	}

	@Test
	public void messageListPagesEditsSelectsAndDeletes() throws Exception {
		final MessageListActivity a = open(20);
		final ListView lv = a.findViewById(R.id.message_listview);
		View pv = a.findViewById(R.id.pull_refresh_view);
		TextView right = a.findViewById(R.id.title_right_text), title = a.findViewById(R.id.title_center);
		View delete = a.findViewById(R.id.message_delete_btn);
		// The list is newest first: 3025 heads it, and row 8 is 3017.
		assertEquals("3025", ids(a).get(0));
		assertEquals(View.VISIBLE, dot(lv, 0).getVisibility()); // 3025 unread
		assertEquals(View.GONE, dot(lv, 8).getVisibility()); // 3017 read
		// pull down reloads: 3025 read on the server now
		server.data().getAsJsonArray("messages").get(24).getAsJsonObject().addProperty("isRead", 1);
		pull(pv, 100, 400);
		waitFor(() -> dot(lv, 0).getVisibility() == View.GONE);
		// Pulling up at the end loads the remaining 5 rows, ending with the oldest, 3001.
		pullUp(lv, pv);
		waitFor(() -> a.mDataList.size() == 25);
		assertEquals("3001", ids(a).get(24));

		assertEquals("编辑", right.getText().toString());
		// In edit mode the title button shows 全选, and the delete bar and row checkboxes appear.
		right.performClick();
		assertEquals("全选", right.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.delete_layout).getVisibility());
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.checkbox).getVisibility());
		// In edit mode an item click selects the row instead of opening the detail, so no activity
		// is started.
		lv.performItemClick(null, 2, 2);
		assertEquals("已选择1条消息", title.getText().toString());
		assertTrue(delete.isEnabled());
		assertTrue(shadowOf(a).getNextStartedActivity() == null);
		// The title button alternates between selecting all and none; with none selected, delete
		// is disabled.
		right.performClick();
		assertEquals("全不选", right.getText().toString());
		for (Object o : a.mDataList) assertTrue(((MessageBean) o).isSelected());
		right.performClick();
		assertEquals("全选", right.getText().toString());
		for (Object o : a.mDataList) assertFalse(((MessageBean) o).isSelected());
		assertFalse(delete.isEnabled());

		// Rows 0 and 24 are 3025 and 3001; deleting them leaves 23 on the server, and the reload
		// shows a first page of 20 starting at 3024 and leaves edit mode.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 24, 24);
		delete.performClick();
		waitFor(() -> a.mDataList.size() == 20 && ids(a).get(0).equals("3024"));
		assertFalse(serverIds().contains("3025") || serverIds().contains("3001"));
		assertEquals(23, serverIds().size());
		assertEquals("编辑", right.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.delete_layout).getVisibility());
	}

	@Test
	public void messageDetailShowsEitherLayoutAndMarksRead() throws Exception {
		MessageListActivity list = open(20);
		ListView lv = list.findViewById(R.id.message_listview);
		final JsonObject m3021 = server.data().getAsJsonArray("messages").get(20).getAsJsonObject();
		// Position 4 is 3021, an invite, and position 0 is 3025, a normal message; only the invite
		// shows add_message_layout.
		for (int pos : new int[] {4, 0}) { // 3021 type 2, 3025 type 1
			MessageBean bean = (MessageBean) list.mDataList.get(pos);
			// Outside edit mode an item click starts the detail, which is built from that intent.
			lv.performItemClick(null, pos, pos);
			Intent i = shadowOf(list).getNextStartedActivity();
			MessageDetailActivity d = Robolectric.buildActivity(MessageDetailActivity.class, i).setup().get();
			boolean invite = pos == 4;
			assertEquals(invite ? View.VISIBLE : View.GONE, d.findViewById(R.id.add_message_layout).getVisibility());
			assertEquals(invite ? View.GONE : View.VISIBLE, d.findViewById(R.id.normal_message_layout).getVisibility());
			assertEquals(bean.getTitle(), text(d, invite ? R.id.message_title : R.id.normal_message_title));
			assertEquals(bean.getContent(), text(d, invite ? R.id.message_content : R.id.normal_message_content));
			assertEquals(bean.getTitle(), text(d, R.id.title_center));
			assertEquals(bean.getCreateTime(), text(d, R.id.message_time));
		}
		assertEquals("3021", m3021.get("id").getAsString());
		// Opening a detail marks the message read on the server asynchronously, hence the waits.
		waitFor(() -> m3021.get("isRead").getAsInt() == 1);
		JsonObject m3025 = server.data().getAsJsonArray("messages").get(24).getAsJsonObject();
		waitFor(() -> m3025.get("isRead").getAsInt() == 1);
	}

	/** CommonActivity paging: startIndex = 20 per loaded page; an empty "more" page keeps it and the rows. */
	@Test
	public void pagingAdvancesByLoadedPagesOnly() throws Exception {
		final MessageListActivity a = open(20);
		ListView lv = a.findViewById(R.id.message_listview);
		View pv = a.findViewById(R.id.pull_refresh_view);
		// The refresh must finish before the pull up, or the load-more stroke would overlap it.
		pull(pv, 100, 400);
		waitFor(() -> !texts(pv).contains("正在刷新..."));
		pullUp(lv, pv);
		waitFor(() -> a.mDataList.size() == 25);
		// The second page starts at startIndex 20, so row 20 is 3005, after 3025 to 3006.
		assertEquals("3005", ids(a).get(20)); // startIndex 20
		// An empty page shows the no-more toast and keeps the 25 rows and the list view.
		pullUp(lv, pv);
		waitForToast("没有更多数据了");
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.no_message_layout).getVisibility());
		assertEquals(25, a.mDataList.size());
		// 20 older messages 2901..2920 on the server: the next page starts at 40 -> rows 40..44
		JsonArray all = server.data().getAsJsonArray("messages");
		// Each copy of message 3001 keeps salesman 101: n = 1 gives id 2920 dated 2020-01-20, n =
		// 20 gives id 2901 dated 2020-01-01, so 45 messages sort with 2905 to 2901 at positions 40
		// to 44.
		for (int n = 1; n <= 20; n++) {
			JsonObject m = all.get(0).getAsJsonObject().deepCopy();
			m.addProperty("id", String.valueOf(2920 - n + 1));
			m.addProperty("createTime", String.format("2020-01-%02d 09:00:00", 21 - n));
			all.add(m);
		}
		pullUp(lv, pv);
		waitFor(() -> a.mDataList.size() == 30);
		assertEquals("2905", ids(a).get(25));
		assertEquals("2901", ids(a).get(29));
	}

	@Test
	public void emptyListAndFailedLoadShowNoMessageView() throws Exception {
		final MessageListActivity a = open(20);
		final View none = a.findViewById(R.id.no_message_layout);
		View pv = a.findViewById(R.id.pull_refresh_view);
		// Replacing the array empties the salesman's messages, so the refresh returns no rows.
		server.data().add("messages", new JsonArray());
		pull(pv, 100, 400);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.message_listview).getVisibility());
		// The refresh indicator must be gone even though no rows came back.
		assertFalse(texts(pv).contains("正在刷新..."));
		// no rows: 编辑 does nothing
		a.findViewById(R.id.title_right_text).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.delete_layout).getVisibility());

		com.norbelia.tiantianyewu.constant.Constant.BASE_URI += "/gone"; // every request answers 404
		final MessageListActivity b = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		// A failed first load shows the network toast and the no-message view.
		waitForToast("网络异常,请稍后重试");
		assertEquals(View.VISIBLE, b.findViewById(R.id.no_message_layout).getVisibility());
	}

	/** Select all / none alternate, and leaving edit mode (cancel or back) starts the next edit at 全选. */
	@Test
	public void selectAllTogglesAndResetsOnLeavingEditMode() throws Exception {
		MessageListActivity a = open(20);
		TextView right = a.findViewById(R.id.title_right_text), title = a.findViewById(R.id.title_center);
		// The first click enters edit mode and the second selects all 20.
		right.performClick();
		right.performClick();
		assertEquals("已选择20项", title.getText().toString());
		// Cancel leaves edit mode and clears every selection.
		a.findViewById(R.id.title_cancle).performClick();
		assertEquals("编辑", right.getText().toString());
		for (Object o : a.mDataList) assertFalse(((MessageBean) o).isSelected());
		right.performClick();
		right.performClick();
		assertEquals("全不选", right.getText().toString());
		assertEquals("已选择20项", title.getText().toString());
		// Back in edit mode is consumed by returning true: it leaves edit mode and clears
		// selections without finishing the activity.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, a.findViewById(R.id.delete_layout).getVisibility());
		for (Object o : a.mDataList) assertFalse(((MessageBean) o).isSelected());
		right.performClick();
		right.performClick();
		assertEquals("已选择20项", title.getText().toString());
		assertFalse(a.isFinishing());
	}

	@Test
	public void relativeTimeWords() throws Exception {
		// Times before now give 刚刚 under a minute, then minutes, then whole hours rounded down
		// (10:30 after 00:00 gives 10小时前); the previous calendar day gives 昨天 even after 10 hours
		// 31 minutes or across midnight after 2 hours 10 minutes; other days show yyyy-MM-dd in
		// another year and MM-dd in the same year; unparseable text comes back unchanged.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date now = f.parse("2025-01-01 10:30:00");
		assertEquals("刚刚", JudgeTime.getWords("2025-01-01 10:29:30", now));
		assertEquals("5分钟前", JudgeTime.getWords("2025-01-01 10:25:00", now));
		assertEquals("1小时前", JudgeTime.getWords("2025-01-01 09:30:00", now));
		assertEquals("10小时前", JudgeTime.getWords("2025-01-01 00:00:00", now));
		assertEquals("昨天", JudgeTime.getWords("2024-12-31 23:59:00", now));
		assertEquals("2024-12-30", JudgeTime.getWords("2024-12-30 10:00:00", now));
		assertEquals("06-01", JudgeTime.getWords("2025-06-01 08:00:00", f.parse("2025-12-24 08:00:00")));
		assertEquals("昨天", JudgeTime.getWords("2025-03-01 22:00:00", f.parse("2025-03-02 00:10:00")));
		assertEquals("bad", JudgeTime.getWords("bad", now));
	}
}
