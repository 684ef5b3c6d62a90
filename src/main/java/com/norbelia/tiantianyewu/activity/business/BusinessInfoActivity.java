/*
 * Shows one store's details, looked up by the "id" extra of the launching intent, and lets the
 * user send a request to bind that store. onCreate prepares the title bar and calls getData, whose
 * reply fills the text fields and the door picture. The reply also sets the add button's label and
 * enabled state from the store's state. Tapping the add button posts the same id to a second
 * endpoint, and a state of 1 in the reply switches the button to its disabled waiting label.
 */
package com.norbelia.tiantianyewu.activity.business;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbToastUtil;
import com.ab.util.JsonUtil;
import com.ab.view.bannerimages.ImageDisplay;
import com.ab.view.roundimageview.NBCircleImageView;
import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.CommonActivity;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.bean.BaseData;
import com.norbelia.tiantianyewu.bean.ShopUser;
import com.norbelia.tiantianyewu.bean.ShopUserDaya;
import com.norbelia.tiantianyewu.constant.Constant;
import com.norbelia.tiantianyewu.http.HttpUtil;

import java.util.HashMap;

public class BusinessInfoActivity extends CommonActivity {

	@ViewInject(R.id.title_center)
	private TextView mTitle;
	@ViewInject(R.id.title_left)
	private ImageView mLeft;
	@ViewInject(R.id.user_head)
	private NBCircleImageView mIcon;
	@ViewInject(R.id.name)
	private TextView mShopName;
	@ViewInject(R.id.name_value)
	private TextView mName;
	@ViewInject(R.id.address_value)
	private TextView mAddress;
	@ViewInject(R.id.business_license_num_value)
	private TextView mBusinessLicenseNum;
	@ViewInject(R.id.business_license_company_value)
	private TextView mBusinessLicenseCompany;
	/**
	 * Its label and enabled flag follow the store's state: 1 and 2 lock it, and any other value
	 * leaves it as the layout defines it and clickable.
	 */
	@ViewInject(R.id.add_my_business)
	private TextView mAddMyBusiness;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_business_info);
		// The injection must come after setContentView, because it looks the annotated views up in
		// that layout; until then every view field is null.
		ViewUtils.inject(this);
		mTitle.setText(R.string.business_info);
		mTitle.setVisibility(View.VISIBLE);
		mLeft.setVisibility(View.VISIBLE);
		// The id goes to the server as "storeid", and a missing extra is sent as a null value.
		getData(getIntent().getStringExtra("id"));
	}

	private void getData(final String id){
		// The dialog is closed in both success and failure, so every finished request dismisses
		// it.
		showProgressDialog("请稍后..");
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("storeid", id);
		HttpUtil.sendRequest(Constant.INFO_BUSINESS, map,new GetDataCallBack() {
			@Override
			public void success(String content) {
				super.success(content);
				closeProgressDialog();
				// When the conversion yields null, the "query failed" toast below is shown and no
				// field changes.
				ShopUserDaya data=JsonUtil.toObject(content, ShopUserDaya.class);
				if (data != null) {
					// Only these three reply states are handled: -11 means no such store and
					// -30000 an error, while 1 fills the screen; any other state changes nothing.
					if(data.getState()==-11){
						AbToastUtil.showToast(BusinessInfoActivity.this, "商户不存在");
					}else if(data.getState()==-30000){
						AbToastUtil.showToast(BusinessInfoActivity.this, "异常");
					}else if (data.getState()==1) {
						ShopUser shop=data.getStore();
						mShopName.setText(shop.getName());
						mName.setText(shop.getPrincipalName());
						mAddress.setText(shop.getAddress());
						mBusinessLicenseNum.setText(shop.getLicenseNumber());
						mBusinessLicenseCompany.setText(shop.getLicenseCompany());
						ImageDisplay.display(shop.getDoorHeadPicture(), mIcon);
						// State 1 is waiting for confirmation and 2 is already bound; both disable
						// the button so no further request can be sent from this screen.
						if (shop.getState()==1) {//等待确认
							mAddMyBusiness.setText("等待确认");
							mAddMyBusiness.setEnabled(false);
						}else if (shop.getState()==2) {//已绑定
							mAddMyBusiness.setText("已绑定");
							mAddMyBusiness.setEnabled(false);
						}
					
					}
				} else {
					AbToastUtil.showToast(BusinessInfoActivity.this, "查询失败");
				}
			}

			@Override
			public void failure() {
				super.failure();
				closeProgressDialog();
				AbToastUtil.showToast(BusinessInfoActivity.this, "查询失败");
			}
		});
	
	}
	@OnClick(R.id.add_my_business)
	private void onAddmyBusinessClick(final TextView v) {
		HashMap<String, String> map=new HashMap<String, String>();
		// The id is read again from the intent rather than kept from onCreate, so both requests
		// use the same store.
		map.put("storeid", getIntent().getStringExtra("id"));
		HttpUtil.sendRequest(Constant.ADD_MY_BUSINESS, map, new GetDataCallBack() {
			@Override
			public void success(String content) {
				super.success(content);
				BaseData data=JsonUtil.toObject(content, BaseData.class);
				// Success needs a parsed reply with state 1; the button then gets the same locked
				// waiting label that getData sets for store state 1.
				if (data != null && data.getState()==1) {
					v.setEnabled(false);
					v.setText("等待确认");
					AbToastUtil.showToast(BusinessInfoActivity.this, "请求成功");
				}else{
					AbToastUtil.showToast(BusinessInfoActivity.this, "添加失败");
				}
			}
		});
	}
	
	@OnClick(R.id.title_left)
	private void onBackClick(View v) {
		finish();
	}
	
	 @Override
     protected void onDestroy() {
         super.onDestroy();
     }
    
}
