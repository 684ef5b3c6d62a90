/*
 * SMS-code login page inside LoginActivity's pager. The phone field feeds both steps. The code
 * request starts a 60-second countdown on the get-code button, and login sends the phone and the
 * received code to LoginUtil with type "1". A text watcher enables login only when both fields
 * hold text. On success MainActivity opens and the host activity finishes.
 */
package com.norbelia.tiantianyewu.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.fragment.LazyFragment;
import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbToastUtil;
import com.ab.util.JsonUtil;
import com.ab.util.time.TimeCountUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.MainActivity;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.bean.BaseData;
import com.norbelia.tiantianyewu.constant.Constant;
import com.norbelia.tiantianyewu.http.HttpUtil;

import java.util.HashMap;

public class LoginSMSFragment extends LazyFragment {
    @ViewInject(R.id.phone_number_edit)
    private EditText mPhoneEdit;
    /**
     * Holds the SMS code, which login passes in the password position of LoginUtil.login.
     */
    @ViewInject(R.id.sms_code_edit)
    private EditText mPwdEdit;
    @ViewInject(R.id.login_tv)
    private TextView mLoginTv;

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.login_fragment_sms, container, false);
        ViewUtils.inject(this, mView);

        // Attached to both fields so an edit to either re-checks that phone and code are
        // non-empty.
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
     * 短信登录
     *
     * @param v
     */
    @OnClick(R.id.login_tv)
    private void onLoginClick(View v) {
        login();

    }

    /**
     * 获取验证码
     */
    @OnClick(R.id.get_code)
    private void onGetCodeClick(Button v) {
        // Countdown of 60000 ms in 1000 ms steps on the tapped button; it starts only if the phone
        // check below passes.
        TimeCountUtil timeCountUtil = new TimeCountUtil(60000, 1000, v);
        getVerificationCode(timeCountUtil);
    }

    private void getVerificationCode(final TimeCountUtil timeCountUtil) {
        // An empty phone returns before the countdown starts and before any request is sent.
        if ("".equals(mPhoneEdit.getText().toString())) {
            AbToastUtil.showToast(mContext, getString(R.string.input_register_phone_toast));
            return;
        }

        timeCountUtil.start();
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", mPhoneEdit.getText().toString());
        HttpUtil.sendRequest(Constant.GET_CODE, map, new GetDataCallBack() {

            @Override
            public void success(String content) {
                super.success(content);

                BaseData bd = JsonUtil.toObject(content, BaseData.class);
                // A response that does not parse returns here, and the countdown keeps running to
                // its end.
                if (bd == null) {
                    return;
                }
                // States -3 (user not found) and -1000 (send failed) cancel the countdown and call
                // onFinish right away so its end handling runs now; any other state keeps it
                // running.
                if (bd.getState() == -3) {
                    timeCountUtil.cancel();
                    timeCountUtil.onFinish();
                    AbToastUtil.showLongToast(mContext, "用户不存在");
                    return;
                }else if (bd.getState() == -1000){
                    timeCountUtil.cancel();
                    timeCountUtil.onFinish();
                    AbToastUtil.showLongToast(mContext, "发送验证码失败");
                }

            }
        });
    }

    /**
     * 登录
     */
    private void login() {
        // Disabled at once to block repeat taps; the login callbacks re-enable it, while the
        // empty-field branches leave it for the text watcher to re-enable on the next edit.
        mLoginTv.setEnabled(false);
        String account = mPhoneEdit.getText().toString();
        String pwd = mPwdEdit.getText().toString();

        //请输入手机号
        if ("".equals(account)) {
            AbToastUtil.showToast(mContext, getString(R.string.input_register_phone_toast));
            // 请输入收到的验证码
        } else if ("".equals(pwd)) {
            AbToastUtil.showToast(mContext, getString(R.string.input_register_sms_code_toast));
        } else {
            // 短信验证码登录 参数为1
            LoginUtil.login(mContext, "1", account, pwd, new GetDataCallBack() {

                @Override
                public void success(String content) {
                    super.success(content);
                    mLoginTv.setEnabled(true);
                    Intent intent = new Intent(mContext, MainActivity.class);
                    // mContext is cast to Activity, and that hosting activity is finished after
                    // MainActivity starts.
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
