/*
 * Lists the stores passed in the launching intent under "data", one row each with a number, name
 * and address. Tapping a row opens BusinessInfoActivity with that store's id.
 */
package com.norbelia.tiantianyewu.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.hongyang.CommonAdapter;
import com.ab.hongyang.ViewHolder;
import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.norbelia.tiantianyewu.CommonActivity;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.bean.ShopUser;

import java.util.ArrayList;

public class BusinessListActivity extends CommonActivity {

	@ViewInject(R.id.title_center)
	private TextView mTitle;
	@ViewInject(R.id.title_left)
	private ImageView mLeft;
	@ViewInject(R.id.mlistview)
	private ListView mListview;
	
	/**
	 * onCreate replaces this with the list from the intent, and the adapter and the click handler
	 * both read that same reference.
	 */
	ArrayList<ShopUser> list=new ArrayList<ShopUser>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_business_list);
		ViewUtils.inject(this);
		mTitle.setText(R.string.business_list);
		mTitle.setVisibility(View.VISIBLE);
		mLeft.setVisibility(View.VISIBLE);
		
		list=(ArrayList<ShopUser>) getIntent().getSerializableExtra("data");
		mListview.setAdapter(new CommonAdapter<ShopUser>(this,
				list, R.layout.business_list_item) {

			@Override
			public void convert(ViewHolder helper, ShopUser item) {
				// The row number is the item's first index in the list plus one, so the third
				// store shows "3".
				int position = list.indexOf(item) + 1;
				helper.setText(R.id.icon_text, position + "");
				helper.setText(R.id.title, item.getName());
				helper.setText(R.id.content, item.getAddress());
			}
		});
	}

	@OnItemClick(R.id.mlistview)
	private void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Intent intent=new Intent(this, BusinessInfoActivity.class);
		// The tapped position is used directly as an index into the list that backs the adapter,
		// since this screen adds no header rows.
		intent.putExtra("id", list.get(position).getId());
		startActivity(intent);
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
