package com.norbelia.tiantianyewu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/** Helpers shared by the job tests of issue 6: pulls on AbPullToRefreshView, rows and texts. */
public abstract class JobsBase extends AppTestBase {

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

	protected static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static List<String> rowTexts(ListView lv, int i) {
		return texts(row(lv, i));
	}
}
