/*
 * Login screen holding two pages in a ViewPager, SMS login at index 0 and account login at index
 * 1. Two tab labels mark the current page by being disabled. On create it initialises JPush, and
 * if an "id" preference is stored it logs in again with the saved username, passwd and type,
 * moving straight to MainActivity on success. A static instance field points at the live activity
 * and is cleared on destroy.
 */
package com.norbelia.tiantianyewu.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ab.fragment.LazyFragment;
import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbSharedUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.CommonActivity;
import com.norbelia.tiantianyewu.MainActivity;
import com.norbelia.tiantianyewu.R;

import java.util.ArrayList;

public class LoginActivity extends CommonActivity implements ViewPager.OnPageChangeListener {

	@ViewInject(R.id.sms_pwd)
	private TextView mSMSTv;

	@ViewInject(R.id.account_pwd)
	private TextView mAccountTv;

	@ViewInject(R.id.viewpager)
	private ViewPager mViewPager;

	private LoginSMSFragment mSMSFragment;

	private LoginAccountFragment mAccountFragment;

	/**
	 * Insertion order fixes the page indices that onSMSClick, onAccountClick and onPageSelected
	 * rely on.
	 */
	private ArrayList<LazyFragment> mFragmentList = new ArrayList<>();

	protected static LoginActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		ViewUtils.inject(this);
		/** 初始化 JPush */
		JPushInterface.init(getApplicationContext());

		instance = this;

		mAccountFragment = new LoginAccountFragment();
		mSMSFragment = new LoginSMSFragment();

		mFragmentList.add(mSMSFragment);
		mFragmentList.add(mAccountFragment);

		FragmentPagerAdapter mViewpagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragmentList.get(position);
			}
		};
		mViewPager.setAdapter(mViewpagerAdapter);
		// With two pages, a limit of 2 keeps both pages' views alive while switching between them.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.addOnPageChangeListener(this);

		String id = AbSharedUtil.getString(this, "id", null);
		if (id != null) {

			// passwd is the same preference ForgetActivity overwrites after a reset, so this
			// auto-login uses the new password.
			String account = AbSharedUtil.getString(this, "username");
			String passwd = AbSharedUtil.getString(this, "passwd");
			String type = AbSharedUtil.getString(this, "type");
			LoginUtil.login(this, type, account, passwd, new GetDataCallBack() {

				@Override
				public void success(String content) {
					super.success(content);
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					LoginActivity.this.finish();
				}
			});

		}

	}

	/**
	 * 短信登录
	 *
	 * @param v
	 */
	@OnClick(R.id.sms_pwd)
	private void onSMSClick(View v) {
		// The current page's tab is disabled and the other enabled; onPageSelected applies the
		// same rule when the user swipes.
		v.setEnabled(false);
		mAccountTv.setEnabled(true);
		mViewPager.setCurrentItem(0);
	}

	/**
	 * 账号登录
	 *
	 * @param v
	 */
	@OnClick(R.id.account_pwd)
	private void onAccountClick(View v) {
		v.setEnabled(false);
		mSMSTv.setEnabled(true);
		mViewPager.setCurrentItem(1);
	}

	/**
	 * 忘记密码
	 *
	 * @param v
	 */
	@OnClick(R.id.forget_pwd)
	private void onForgetPwdClick(View v) {
		startActivity(new Intent(this, ForgetActivity.class));
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			mSMSTv.setEnabled(false);
			mAccountTv.setEnabled(true);
		} else {
			mSMSTv.setEnabled(true);
			mAccountTv.setEnabled(false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears instance only if it still refers to this activity, so destroying an older
		// instance does not wipe a newer one.
		if (instance == this) {
			instance = null;
		}
	}
}
