/*
 * Changes the signed-in user's phone number in two server calls, driven by two buttons. The
 * get-code button checks that a phone was typed, starts a new TimeCountUtil and sends the phone to
 * Constant.MESS_FROM_UNFAMILIAR. The sure button is enabled only while both the phone and code
 * fields have text. It posts both to Constant.CHECK_CODE, and only a state of 1 leads on to
 * reSetInfo. That sends the phone to Constant.RESET_INFO; on state 1 it stores the number in
 * Constant.mCurrentUser and closes the screen.
 */
package com.norbelia.tiantianyewu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbToastUtil;
import com.ab.util.JsonUtil;
import com.ab.util.time.TimeCountUtil;
import com.ab.view.edittext.DeletableEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.bean.BaseData;
import com.norbelia.tiantianyewu.constant.Constant;
import com.norbelia.tiantianyewu.http.HttpUtil;

import java.util.HashMap;

public class ChangePhoneActivity extends CommonActivity {

    @ViewInject(R.id.title_center)
    private TextView mTitle;

    @ViewInject(R.id.phone_input)
    private DeletableEditText mPhoneEdit;

    @ViewInject(R.id.for_code)
    private EditText mForCode;

    @ViewInject(R.id.get_code)
    private Button getCode;

    @ViewInject(R.id.sure)
    private Button sure;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        // Views are looked up in the layout set on the line before, so this must come after
        // setContentView, or the annotated fields stay null.
        ViewUtils.inject(this);
        mTitle.setText("更换手机号码");
        // One watcher serves both fields and checks both on every change, so editing either one
        // can toggle the button. For example, a code of "1234" with an empty phone leaves it
        // disabled.
        TextWatcher mTextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable editable) {
                if (mForCode.getText().toString().length() > 0 && mPhoneEdit.getText().toString().length() > 0) {
                    sure.setEnabled(true);
                } else {
                    sure.setEnabled(false);
                }
            }
        };
        mForCode.addTextChangedListener(mTextWatcher);
        mPhoneEdit.addTextChangedListener(mTextWatcher);
    }

    @OnClick(R.id.sure)
    private void onNextClick(Button view) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phone", mPhoneEdit.getText().toString());
        map.put("authcode", mForCode.getText().toString());

        // State 1 goes on to reSetInfo. States -5 and -6 show string resources, and -10000, -30000
        // and -32768 show fixed texts. Any other state gets the generic error_exception message.
        HttpUtil.sendRequest(Constant.CHECK_CODE, map, new GetDataCallBack() {
            public void success(String content) {
                super.success(content);
                BaseData baseData = JsonUtil.toObject(content, BaseData.class);
                int code = baseData.getState();
                if (code == 1) {
                    reSetInfo();
                } else if (code == -5) {
                    AbToastUtil.showToast(ChangePhoneActivity.this, getString(R.string.error_code));
                } else if (code == -6) {
                    AbToastUtil.showToast(ChangePhoneActivity.this, getString(R.string.error_timeout));
                } else if (code == -10000) {
                    AbToastUtil.showToast(ChangePhoneActivity.this, "发送验证码失败");
                } else if (code == -30000) {
                    AbToastUtil.showToast(ChangePhoneActivity.this, "异常");
                } else if (code == -32768) {
                    AbToastUtil.showToast(ChangePhoneActivity.this, "数据逻辑错误");
                } else {
                    AbToastUtil.showToast(ChangePhoneActivity.this, getString(R.string.error_exception));
                }

            }

            // A transport failure only runs the base callback; no message is shown from this
            // screen.
            public void failure() {
                super.failure();

            }
        });

    }

    /**
     * Sends the phone alone, without the code. It is called only from the CHECK_CODE callback
     * after state 1.
     */
    private void reSetInfo() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Captured before the request, so the number saved on success is the one sent, even if the
        // field is edited while waiting.
        final String telephone = mPhoneEdit.getText().toString();
        map.put("telephone", telephone);

        HttpUtil.sendRequest(Constant.RESET_INFO, map, new GetDataCallBack() {
            public void success(String content) {
                super.success(content);
                BaseData baseData = JsonUtil.toObject(content, BaseData.class);
                int code = baseData.getState();
                if (code == 1) {
                    AbToastUtil.showToast(ChangePhoneActivity.this, "修改成功");
                    Constant.mCurrentUser.setTelephone(telephone);
                    ChangePhoneActivity.this.finish();
                } else if (code == -8) {
                    AbToastUtil.showToast(ChangePhoneActivity.this, "手机号已注册");
                } else if (code == -30000) {
                    AbToastUtil.showToast(ChangePhoneActivity.this, "异常");
                } else if (code == -32768) {
                    AbToastUtil.showToast(ChangePhoneActivity.this, "数据逻辑错误");
                } else {
                    AbToastUtil.showToast(ChangePhoneActivity.this, getString(R.string.error_exception));
                }

            }

            public void failure() {
                super.failure();

            }
        });
    }

    @OnClick(R.id.get_code)
    private void onGetCodeClick(Button view) {
        // A new counter is built on each click and tied to the clicked button, with 60000 and 1000
        // as its arguments.
        TimeCountUtil timeCountUtil = new TimeCountUtil(60000, 1000, view);
        getVerificationCode(timeCountUtil);

    }

    private void getVerificationCode(final TimeCountUtil timeCountUtil) {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("phone", mPhoneEdit.getText().toString());
        // An empty phone shows a toast and returns before the counter is started, so nothing
        // changes on the button.
        if ("".equals(map.get("phone"))) {
            AbToastUtil.showToast(this, getString(R.string.input_register_phone_toast));
            return;
        }

        // The countdown starts before the request is sent. The callback reports only state -3,
        // and then stops the countdown so the code can be asked for again.
        timeCountUtil.start();
        HttpUtil.sendRequest(Constant.MESS_FROM_UNFAMILIAR, map, new GetDataCallBack() {
            public void success(String content) {
                super.success(content);
                BaseData baseData = JsonUtil.toObject(content, BaseData.class);
                // A reply that parses to null becomes state 0, which matches no branch. Every
                // state but -3, success included, leaves the countdown running.
                int code = baseData == null ? 0 : baseData.getState();
                if (code == -3) {
                    timeCountUtil.cancel();
                    // onFinish is called directly after cancel, so whatever the counter does at
                    // its end happens now rather than after the full countdown.
                    timeCountUtil.onFinish();
                    AbToastUtil.showToast(ChangePhoneActivity.this, "用户不存在");
                }
            }
        });
    }

    @OnClick(R.id.back)
    private void onBack(View view) {
        finish();
    }
}
