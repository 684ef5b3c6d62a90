package com.ab.util.time;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数.
 */
public class TimeCountUtil extends CountDownTimer {

	private Button mButton;

	public TimeCountUtil(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		mButton = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mButton.setEnabled(false);
		mButton.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		mButton.setText("重新获取");
		mButton.setEnabled(true);
	}
}
