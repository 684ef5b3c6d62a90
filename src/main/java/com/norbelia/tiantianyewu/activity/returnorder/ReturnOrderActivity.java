/*
 * Shows the return orders fetched from the server and refreshes them each time the screen resumes.
 * Tapping a row opens the detail screen with that order's id. onCreate injects the views and
 * builds the adapter over mDataList. getData, called from onResume, refills that same list in
 * place and notifies the adapter. The item click reads mDataList by position, so the rows and the
 * list must stay in step.
 */
package com.norbelia.tiantianyewu.activity.returnorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.hongyang.CommonAdapter;
import com.ab.hongyang.ViewHolder;
import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbToastUtil;
import com.ab.util.JsonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.bean.ReturnOrderBean;
import com.norbelia.tiantianyewu.bean.ReturnOrdersData;
import com.norbelia.tiantianyewu.constant.Constant;
import com.norbelia.tiantianyewu.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReturnOrderActivity extends Activity {

	@ViewInject(R.id.title_center)
	private TextView titleCenter;

	@ViewInject(R.id.listview)
	private ListView mListView;

	private BaseAdapter mAdapter;
	/**
	 * Created once and never reassigned, because the adapter is built over this instance. getData
	 * clears it and refills it, then calls notifyDataSetChanged.
	 */
	private List<ReturnOrderBean> mDataList = new ArrayList<>();

	private Context mContext;

	@OnClick(R.id.title_btn_left)
	private void fin(View v) {
		finish();
	}

	@OnItemClick(R.id.listview)
	private void item(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, ReturnOrderDetailActivity.class);
		// The position indexes mDataList directly, which is the list the adapter renders.
		intent.putExtra("id", mDataList.get(position).getId());
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_order);
		// Must run after setContentView and before titleCenter or mListView is touched; until then
		// both fields are null.
		ViewUtils.inject(this);
		mContext = this;

		titleCenter.setText("退货管理");

		mAdapter = new CommonAdapter<ReturnOrderBean>(mContext, mDataList, R.layout.item_return_orders) {
			@Override
			public void convert(ViewHolder helper, ReturnOrderBean item) {
				helper.setImageByUrl(R.id.logo, item.getDoorHeadPicture(), true);
				helper.setText(R.id.store_name, item.getName());
				helper.setText(R.id.store_address, item.getAddress());
				// For example, typeCount 3 and goodCount 10 render as "3种10件".
				helper.setText(R.id.count, item.getTypeCount() + "种" + item.getGoodCount() + "件");
				TextView stateText = helper.getView(R.id.state);
				// State 1 and state 2 each show a waiting label. Any other value, including 0,
				// shows the refunded label followed by getTotalMoney().
				if (item.getState() == 1) {
					stateText.setText("等待业务员标价");
				} else if (item.getState() == 2) {
					stateText.setText("等待商户确认退货价");
				} else {
					stateText.setText("已退款: " + item.getTotalMoney());
				}
			}
		};
		mListView.setAdapter(mAdapter);
	}

	private void getData() {
		// An empty map, so the request carries no parameters.
		HashMap<String, String> map = new HashMap<>();
		HttpUtil.sendRequest(Constant.RETURN_ORDERS, map, new GetDataCallBack() {
			@Override
			public void success(String content) {
				super.success(content);
				ReturnOrdersData data = JsonUtil.toObject(content, ReturnOrdersData.class);
				// Any state other than 1 leaves the current rows untouched and only shows the
				// error toast.
				if (data.getState() == 1) {
					// A null or empty order list shows a toast and clears the rows from the
					// previous load.
					if (data.getOrders() == null || data.getOrders().size() == 0) {
						mDataList.clear();
						mAdapter.notifyDataSetChanged();
						AbToastUtil.showToast(mContext, "暂无数据");
					} else {
						mDataList.clear();
						mDataList.addAll(data.getOrders());
						mAdapter.notifyDataSetChanged();
					}
				} else {
					AbToastUtil.showToast(mContext, "数据异常,请稍后重试");
				}
			}

			@Override
			public void failure() {
				super.failure();
				AbToastUtil.showToast(mContext, "数据异常,请稍后重试");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this covers the first load. It also reloads
		// the list when the user comes back from the detail screen.
		getData();
	}
}
