package com.norbelia.tiantianyewu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/** Helpers shared by LoginJobsTest and AccountJobsTest. */
public abstract class JobsTestBase extends AppTestBase {

	protected void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** Clicks a view the user can click (enabled). */
	protected void click(View root, int id) {
		View v = root.findViewById(id);
		assertTrue("enabled", v.isEnabled());
		v.performClick();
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
}
