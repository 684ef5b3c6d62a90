/*
 * Detail screen for one return order. onCreate injects the title, list and commit button. Each
 * onResume reads the "id" extra, which the return list puts on its Intent, and then calls getData.
 */
package com.norbelia.tiantianyewu.activity.returnorder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.R;

public class ReturnOrderDetailActivity extends Activity {

	@ViewInject(R.id.title_center)
	private TextView titleCenter;

	@ViewInject(R.id.listview)
	private ListView mListView;

	@ViewInject(R.id.commit)
	private Button commit;

	private Context mContext;
	private String id;

	@OnClick(R.id.title_btn_left)
	private void fin(View v) {
		finish();
	}

	@OnClick(R.id.commit)
	private void commit(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_order_detail);
		ViewUtils.inject(this);
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The id is read before getData so that it is set whenever getData runs. getStringExtra
		// returns null when the extra is absent.
		id = getIntent().getStringExtra("id");
		getData();
	}

	private void getData() {

	}
}
