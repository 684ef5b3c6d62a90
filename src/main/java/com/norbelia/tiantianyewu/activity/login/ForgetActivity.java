/*
 * Runs a two-step password reset. The first step sends an SMS code to a phone and checks it. The
 * second step collects a new 6 to 16 character password and submits it. The is_edit_phone extra
 * decides whether the phone comes from the typed field or from Constant.mCurrentUser, and
 * isResetPassword records which step the shared next button drives. The reset response's state is
 * posted to mHandler: on 1 it refreshes the user through LoginUtil, stores the new password under
 * the "passwd" preference and closes the screen; known error codes show a toast.
 */
package com.norbelia.tiantianyewu.activity.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.JsonUtil;
import com.ab.util.time.TimeCountUtil;
import com.ab.view.edittext.DeletableEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.CommonActivity;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.bean.BaseData;
import com.norbelia.tiantianyewu.constant.Constant;
import com.norbelia.tiantianyewu.http.HttpUtil;

import java.util.HashMap;

public class ForgetActivity extends CommonActivity {

	@ViewInject(R.id.phone_hint_text)
	private TextView phoneHint;
	@ViewInject(R.id.title_center)
	private TextView mTitle;
	@ViewInject(R.id.phone)
	private TextView phoneText;

	@ViewInject(R.id.phone_input)
	private DeletableEditText mPhoneEdit;
	@ViewInject(R.id.set_pwd_standard)
	private EditText mSetPwdStandard;
	@ViewInject(R.id.for_code)
	private EditText mForCode;
	@ViewInject(R.id.forget_first_rel)
	private RelativeLayout mForgetFirstRel;
	@ViewInject(R.id.forget_second_rel)
	private RelativeLayout mForgetSecondRel;
	@ViewInject(R.id.phone_check)
	private TextView mPhoneCheck;
	@ViewInject(R.id.set_new_pwd)
	private TextView mSetNewPwd;
	@ViewInject(R.id.next_tv)
	private TextView mNext;
	@ViewInject(R.id.get_code)
	private Button getCodeButton;
	/**
	 * Holds the trimmed password that resetPassword sent, so the handler saves exactly that value
	 * after a successful reset.
	 */
	private String passwd;
	// 返回主线程处理
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is the server state from resetPassword, or -100000 when the request itself
			// fails; any code not listed falls to default and shows nothing.
			switch (msg.what) {
			case 1:
				// The new password is saved and the screen closed only after getUserInfo succeeds;
				// if that refresh fails the screen stays open with nothing saved.
				LoginUtil.getUserInfo(new GetDataCallBack() {
					@Override
					public void success(String content) {
						super.success(content);
						AbToastUtil.showToast(mContext, "修改成功!");
						//保存新密码
						AbSharedUtil.putString(mContext, "passwd", passwd);
						ForgetActivity.this.finish();
					}

					@Override
					public void failure() {
						super.failure();
					}
				});

				break;
			case -30000: // 异常
				AbToastUtil.showToast(mContext, "异常");
				break;
			case -32768: // 数据逻辑错误
				AbToastUtil.showToast(mContext, "数据逻辑错误");
				break;
			case -100000:// 网络异常
				AbToastUtil.showToast(mContext, "网络异常,请稍后重试");
				break;
			case 0: // 会话超时
				AbToastUtil.showToast(mContext, "会话超时");
				break;
			case -11: // 商户不存在
				AbToastUtil.showToast(mContext, "商户不存在");
				break;
			case -13: // 业务员不存在
				AbToastUtil.showToast(mContext, "业务员不存在");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 是否修改手机
	 */
	private boolean isEditPhone = false;
	/**
	 * False while the code-check step is shown; CheckVerificationCode sets it on state 1, after
	 * which the next button submits the password instead.
	 */
	private boolean isResetPassword = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd_activity);
		ViewUtils.inject(this);

		// In edit mode the phone input is hidden, and the phone comes from the current user in
		// every request below.
		isEditPhone = getIntent().getBooleanExtra("is_edit_phone", false);
		if (!isEditPhone) {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(getString(R.string.forget_pwd));
		} else {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText("修改登陆密码");
			phoneText.setVisibility(View.GONE);
			mPhoneEdit.setVisibility(View.GONE);
			// The regex replaces each digit that has at least three digits before it and four
			// after it, so 13812345678 is shown as 138****5678.
			phoneHint.setText("请输入"
					+ Constant.mCurrentUser.getTelephone().replaceAll("(?<=\\d{3})\\d(?=\\d{4})", "*")
					+ "收到的短信验证码");
			phoneHint.setVisibility(View.VISIBLE);
		}

		// Enables next for the first step: in edit mode only the code must be non-empty, otherwise
		// both code and phone; attached to both fields so an edit to either re-evaluates.
		TextWatcher mTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (isEditPhone) {
					if (mForCode.getText().toString().length() > 0) {
						mNext.setEnabled(true);
					} else {
						mNext.setEnabled(false);
					}
				} else {
					if (mForCode.getText().toString().length() > 0 &&
							mPhoneEdit.getText().toString().length() > 0) {
						mNext.setEnabled(true);
					} else {
						mNext.setEnabled(false);
					}
				}

			}
		};

		// 设置新密码
		TextWatcher mTextWatcher2 = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Drives next in the second step, where CheckVerificationCode has just disabled
				// it; any non-empty password re-enables it, and the length rule is applied on
				// click.
				if (mSetPwdStandard.getText().toString().length() > 0) {
					mNext.setEnabled(true);
				} else {
					mNext.setEnabled(false);
				}
			}
		};
		mForCode.addTextChangedListener(mTextWatcher);
		mPhoneEdit.addTextChangedListener(mTextWatcher);
		mSetPwdStandard.addTextChangedListener(mTextWatcher2);

	}

	@OnClick(R.id.get_code)
	private void onGetCodeClick(Button v) {
		// Countdown of 60000 ms ticking every 1000 ms, bound to the tapped button;
		// getVerificationCode starts it only after the phone check passes.
		TimeCountUtil timeCountUtil = new TimeCountUtil(60000, 1000, v);
		getVerificationCode(timeCountUtil);
	}

	@OnClick(R.id.next_tv)
	private void onNextClick(Button v) {
		// Before the code is verified a click checks the code; afterwards it submits only if the
		// untrimmed length is 6 to 16, so a 5-character entry only shows the toast.
		if (!isResetPassword) {
			CheckVerificationCode();
		} else
			if(mSetPwdStandard.getText()==null || mSetPwdStandard.getText().toString().isEmpty() ||
					"".contains(mSetPwdStandard.getText().toString().trim()) ||
					mSetPwdStandard.getText().toString().length()<6 ||
					mSetPwdStandard.getText().toString().length()>16){
				AbToastUtil.showToast(mContext, "请输入6到16位密码!");
						
			}else {
			resetPassword();
		}
	}

	/**
	 * 获取手机验证码
	 */
	private void getVerificationCode(final TimeCountUtil timeCountUtil) {

		HashMap<String, String> map = new HashMap<String, String>();
		if (isEditPhone) {
			map.put("phone", Constant.mCurrentUser.getTelephone());
		} else {
			map.put("phone", mPhoneEdit.getText().toString());
		}
		// An empty phone returns here before the countdown starts and before any request is sent.
		if ("".equals(map.get("phone"))) {
			AbToastUtil.showToast(mContext, getString(R.string.input_register_phone_toast));
			return;
		}
		timeCountUtil.start();
		HttpUtil.sendRequest(Constant.GET_CODE, map,
				new GetDataCallBack() {

					@Override
					public void success(String content) {
						super.success(content);

						BaseData bd = JsonUtil.toObject(content,
								BaseData.class);
						// State -3 (user not found) cancels the countdown and calls onFinish
						// directly so its end handling runs now rather than after 60 seconds;
						// other states leave it running.
						if (bd != null && bd.getState() == -3) {
							timeCountUtil.cancel();
							timeCountUtil.onFinish();
							AbToastUtil.showToast(ForgetActivity.this, "用户不存在");
						}
					}
				});
	}

	/**
	 * 显示密码
	 */
	@OnClick(R.id.login_checkbox)
	private void onBoxClick(CheckBox v) {

		if (!v.isChecked()) {
			mSetPwdStandard.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mSetPwdStandard.setSelection(mSetPwdStandard.getText().toString().length());
		} else {
			mSetPwdStandard.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mSetPwdStandard.setSelection(mSetPwdStandard.getText().toString().length());
		}

	}

	/**
	 * 验证手机验证码
	 */
	private void CheckVerificationCode() {
		HashMap<String, String> map = new HashMap<String, String>();

		// Uses the same phone source as getVerificationCode, plus the typed code; the returned
		// state picks one of the branches below.
		if (isEditPhone) {
			map.put("phone", Constant.mCurrentUser.getTelephone());
		} else {
			map.put("phone", mPhoneEdit.getText().toString());
		}
		map.put("authcode", mForCode.getText().toString());
		HttpUtil.sendRequest(Constant.CHECK_CODE, map, new GetDataCallBack() {

			@Override
			public void success(String content) {
				super.success(content);
				BaseData bd = JsonUtil.toObject(content, BaseData.class);
				// State 1 moves to the second step: hides the code form, shows the password form,
				// recolours the step labels and disables next until mTextWatcher2 sees a password.
				if (bd.getState() == 1) {
					phoneHint.setVisibility(View.GONE);
					mForgetFirstRel.setVisibility(View.GONE);
					mForgetSecondRel.setVisibility(View.VISIBLE);
					mPhoneCheck.setTextColor(Color.parseColor("#a3a3a3"));
					mSetNewPwd.setTextColor(Color.parseColor("#CB1D1D"));
					mNext.setEnabled(false);
					mNext.setText(getString(R.string.sure));
					isResetPassword = true;
				} else if (bd.getState() == -5) {// 验证码错误
					AbToastUtil.showToast(ForgetActivity.this, getString(R.string.error_code));
				} else if (bd.getState() == -6) {// 超时
					AbToastUtil.showToast(ForgetActivity.this, getString(R.string.error_timeout));
				} else {
					AbToastUtil.showToast(ForgetActivity.this, getString(R.string.error_exception));
				}
			}

			@Override
			public void failure() {
				super.failure();
			}

		});
	}

	/**
	 * 重置密码
	 */

	private void resetPassword() {

		HashMap<String, String> map = new HashMap<String, String>();
		if (isEditPhone) {
			map.put("phone", Constant.mCurrentUser.getTelephone());
		} else {
			// The typed phone is trimmed here, while the code request and the code check send it
			// as typed.
			map.put("phone", mPhoneEdit.getText().toString().trim());
		}
		passwd = mSetPwdStandard.getText().toString().trim();
		map.put("passwd", passwd);

		HttpUtil.sendRequest(Constant.RESET_LOGIN_PASSWED, map, new GetDataCallBack() {

			@Override
			public void success(String content) {
				super.success(content);

				BaseData bd = JsonUtil.toObject(content, BaseData.class);
				if (bd != null) {
					// Hands the state to mHandler so handleMessage decides the outcome; a response
					// that does not parse posts nothing.
					mHandler.sendEmptyMessage(bd.getState());
				}

			}

			@Override
			public void failure() {
				super.failure();
				mHandler.sendEmptyMessage(-100000);
			}
		});

	}


	/**
	 * 返回按钮
	 */
	@OnClick(R.id.goback)
	private void onBack(View v) {
		finish();
	}

}
