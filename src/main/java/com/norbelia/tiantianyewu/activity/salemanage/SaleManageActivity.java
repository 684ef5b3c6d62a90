/*
 * Shows one month's sales figures and lets the user pick another month to view. onCreate formats
 * the current month as yyyy-MM, writes a localized label into the title and calls getData. The
 * title-right picker does the same for a chosen year and month. getData posts the month to
 * Constant.MY_PERFORMANCE and, on success, parses a PerformanceBean into the nine figure views.
 * The other click handlers only open the add/service or delivery/return screens, passing an extra
 * that names the entry point.
 */
package com.norbelia.tiantianyewu.activity.salemanage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbToastUtil;
import com.ab.util.JsonUtil;
import com.ab.view.wheelbirthaddress.ChangeBirthDialog;
import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.CommonActivity;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.bean.PerformanceBean;
import com.norbelia.tiantianyewu.constant.Constant;
import com.norbelia.tiantianyewu.http.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SaleManageActivity extends CommonActivity {

	@ViewInject(R.id.money)
	private TextView mMoney;
	@ViewInject(R.id.month_borrow_money)
	private TextView mBorrowMoney;
	@ViewInject(R.id.percentage_value)
	private TextView mPercentage;
	@ViewInject(R.id.new_add_business_value)
	private TextView mAddBusiness;
	@ViewInject(R.id.service_business_value)
	private TextView mServiceBusiness;
	@ViewInject(R.id.finish_delivery_value)
	private TextView mFinishDelivery;
	@ViewInject(R.id.for_payment_value)
	private TextView mForPayment;
	@ViewInject(R.id.finish_returned_goods_value)
	private TextView mFinishReturned;
	@ViewInject(R.id.refund_value)
	private TextView mRefund;
	@ViewInject(R.id.title_center_time)
	private TextView mTimeText;
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_sale_manage);
		ViewUtils.inject(this);
		Date date = new Date();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM");
		String str = f.format(date);
		// The dash in "yyyy-MM" is swapped for the year string and the month string is appended.
		// Only the label is changed: the unmodified "yyyy-MM" text is what goes to getData, the
		// same shape the picker path builds.
		mTimeText
				.setText(new StringBuilder(str.replace("-", getString(R.string.year))).append(
						getString(R.string.month)).toString());
		getData(str);
	}

	@OnClick(R.id.icon_title_right)
	private void onRightClick(View v) {
		ChangeBirthDialog dialog = new ChangeBirthDialog(this);
		dialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {

			@Override
			public void onClick(String year, String month, String day) {
				// The picker can return a one-digit month such as "5". It is padded to "05" so the
				// request keeps the two-digit yyyy-MM form built in onCreate.
				if(month.length() < 2) {
					month = "0" + month;
				}
				mTimeText.setText(new StringBuilder(year).append(getString(R.string.year))
						.append(month).append(getString(R.string.month)).toString());
				getData(new StringBuilder(year).append("-").append(month).toString());
			}
		});
		Calendar calender = Calendar.getInstance();
		// The picker opens on the current year with zero month and day. The day column is hidden
		// after show, so only a year and month can be picked.
		dialog.setDate(calender.get(Calendar.YEAR), 0, 0);
		dialog.show();
		dialog.setDayVisible(View.GONE);
	}

	@OnClick(R.id.title_img_return)
	private void onBackClick(View v) {
		finish();
	}

	@OnClick(R.id.new_add_business)
	private void onNewAddClick(View v) {
		// Both business rows open AddManageActivity. They differ only in the "from" extra:
		// "SaleManage" here, "service" below.
		Intent i = new Intent(this, AddManageActivity.class).putExtra("from", "SaleManage");
		startActivity(i);
	}

	@OnClick(R.id.service_business)
	private void onServiceClick(View v) {
		Intent i = new Intent(this, AddManageActivity.class);
		i.putExtra("from", "service");
		startActivity(i);
	}

	@OnClick(R.id.finish_delivery)
	private void onDeliveryClick(View v) {
		Intent i = new Intent(this, DeliveryManageActivity.class);
		// Delivered and returned goods share DeliveryManageActivity, told apart by the "type"
		// extra: 0 here, 1 for returns.
		i.putExtra("type", 0);
		startActivity(i);
	}

	@OnClick(R.id.finish_returned_goods)
	private void onReturnedClick(View v) {
		Intent i = new Intent(this, DeliveryManageActivity.class);
		i.putExtra("type", 1);
		startActivity(i);
	}

	/**
	 * Holds the most recent parsed response. It is replaced on every successful request and
	 * written nowhere else.
	 */
	private PerformanceBean bean;
	private void getData(String time){
		// The progress dialog is closed in both success and failure, so each request shows it
		// exactly once.
		showProgressDialog("请稍后..");
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("date", time);
		HttpUtil.sendRequest(Constant.MY_PERFORMANCE, map, new GetDataCallBack(){


			@Override
			public void success(String data) {
				super.success(data);
				closeProgressDialog();
				// If the response fails to parse, every figure keeps its previous text and a toast
				// says so.
				try {
					bean = JsonUtil.toObject(data, PerformanceBean.class);
					// A state of -13 leaves every figure as it was and only shows a toast. Any
					// other state fills all nine views.
					if(bean.getState() == -13) {
						AbToastUtil.showToast(SaleManageActivity.this, "无对应的业务员");
					}else {
						// Money amounts get the R.string.rmb prefix, and counts get the
						// R.string.home or R.string.jian suffix.
						mMoney.setText(new StringBuilder(getString(R.string.rmb)).append(bean.getTotalMoney()).toString());
						mBorrowMoney.setText(new StringBuilder(getString(R.string.rmb)).append(bean.getPushMoney()).toString());
						// The ratio is shown as returned with "%" appended and no scaling, so 5
						// becomes "5%".
						mPercentage.setText(new StringBuilder(String.valueOf(bean.getDivideRatio())).append("%").toString());
						mAddBusiness.setText(new StringBuilder(String.valueOf(bean.getNewAddStores())).append(getString(R.string.home)).toString());
						mServiceBusiness.setText(new StringBuilder(String.valueOf(bean.getGovernmentStores())).append(getString(R.string.home)).toString());
						mFinishDelivery.setText(new StringBuilder(String.valueOf(bean.getDeliverGoods())).append(getString(R.string.jian)).toString());
						mForPayment.setText(new StringBuilder(getString(R.string.rmb)).append(bean.getDeliverMoney()).toString());
						mFinishReturned.setText(new StringBuilder(String.valueOf(bean.getReturnGoods())).append(getString(R.string.jian)).toString());
						mRefund.setText(new StringBuilder(getString(R.string.rmb)).append(bean.getReturnMoney()).toString());
					}
				} catch (Exception e) {
					AbToastUtil.showToast(SaleManageActivity.this, "数据异常,请稍后重试");
				}
			}

			@Override
			public void failure() {
				// Failure only dismisses the dialog: no toast is shown and the previous figures
				// stay on screen.
				super.failure();
				closeProgressDialog();
			}
		});
	}
}
