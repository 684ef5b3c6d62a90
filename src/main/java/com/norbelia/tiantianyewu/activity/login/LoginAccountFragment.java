/*
 * Account-and-password login page inside LoginActivity's pager. A text watcher keeps the login
 * button enabled only while both fields hold text, and the checkbox toggles whether the password
 * is shown. A click logs in through LoginUtil with type "2", then opens MainActivity and finishes
 * the host activity on success.
 */
package com.norbelia.tiantianyewu.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.fragment.LazyFragment;
import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.MainActivity;
import com.norbelia.tiantianyewu.R;

public class LoginAccountFragment extends LazyFragment {

	@ViewInject(R.id.phone_number_edit)
	private EditText mPhoneEdit;
	@ViewInject(R.id.login_pwd)
	private EditText mPwdEdit;
	@ViewInject(R.id.login_tv)
	private TextView mLoginTv;

	@Override
	protected void lazyLoad() {
	}

	@Override
	protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.login_fragment_acount, container, false);
		ViewUtils.inject(this, mView);

		// Shared by both fields so an edit to either re-checks that both are non-empty.
		TextWatcher mTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (mPwdEdit.getText().toString().length() > 0 &&
						mPhoneEdit.getText().toString().length() > 0) {
					mLoginTv.setEnabled(true);
				} else {
					mLoginTv.setEnabled(false);
				}
			}
		};

		mPwdEdit.addTextChangedListener(mTextWatcher);
		mPhoneEdit.addTextChangedListener(mTextWatcher);

		return mView;
	}


	/**
	 * 显示密码
	 */
	@OnClick(R.id.login_checkbox)
	private void onBoxClick(CheckBox v) {

		if (!v.isChecked()) {
			mPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// After the transformation changes, the selection is set to the text length so the
			// cursor stays after the last character.
			mPwdEdit.setSelection(mPwdEdit.getText().toString().length());
		} else {
			mPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mPwdEdit.setSelection(mPwdEdit.getText().toString().length());
		}
	}

	/**
	 * 登录
	 *
	 * @param v
	 */
	@OnClick(R.id.login_tv)
	private void onLoginClick(View v) {
		login();

	}

	/**
	 * 登录
	 */
	private void login() {
		// Disabled at once so repeated taps do not start a second login; the callbacks re-enable
		// it, while the empty-field branches leave it disabled until a later edit triggers the
		// text watcher.
		mLoginTv.setEnabled(false);
		String account = mPhoneEdit.getText().toString();
		String pwd = mPwdEdit.getText().toString();

		//请输入手机号
		if ("".equals(account)) {
			AbToastUtil.showToast(mContext, getString(R.string.input_register_phone_toast));
			// 请输入登录密码
		} else if ("".equals(pwd)) {
			AbToastUtil.showToast(mContext, getString(R.string.input_register_login_pwd_toast));
		} else {
			// 账号密码登录 参数为2
			LoginUtil.login(mContext, "2", account, pwd, new GetDataCallBack() {

				@Override
				public void success(String content) {
					super.success(content);
					mLoginTv.setEnabled(true);
					Intent intent = new Intent(mContext, MainActivity.class);
					// mContext is cast to Activity, and that hosting activity is finished after
					// MainActivity starts, so back does not return to this page.
					startActivity(intent);
					((Activity) mContext).finish();
				}

				@Override
				public void failure() {
					super.failure();
					mLoginTv.setEnabled(true);
				}
			});
		}
	}
}
