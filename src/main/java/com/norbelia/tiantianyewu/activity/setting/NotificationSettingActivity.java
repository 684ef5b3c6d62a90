/*
 * Lets the user turn new-message alerts on or off, along with their sound and vibration. Each
 * choice is stored as a boolean in shared preferences through AbSharedUtil. onCreate loads the
 * three flags, each defaulting to true when never saved, and init copies them onto the selected
 * state of the three switch buttons. From then on the click handlers read and flip each button's
 * selected state, not the boolean fields. Turning alerts off also hides mLayout, and turning them
 * on shows it again.
 */
package com.norbelia.tiantianyewu.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbSharedUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.CommonActivity;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.constant.Constant;

import java.util.HashMap;

public class NotificationSettingActivity extends CommonActivity {

	@ViewInject(R.id.title_center)
	private TextView mTitle;
	/**
	 * 是否开启新消息提醒
	 */
	@ViewInject(R.id.notification_switch)
	private Button notificationSwitch;
	
	/**
	 * 是否开启声音设置
	 */
	@ViewInject(R.id.sound_switch)
	private Button soundSwitch;
	
	/**
	 * 是否开启震动设置
	 */
	@ViewInject(R.id.vibration_switch)
	private Button vibrationSwitch;
	
	@ViewInject(R.id.notification_layout)
	private LinearLayout mLayout;
	
	private Context mContext;
	/**
	 * These fields are set only in onCreate and read only by init. The click handlers never update
	 * them.
	 */
	private boolean isNotificationEnable = true;
	private boolean isSoundEnable = true;
	private boolean isVibrationEnable = true;
	@OnClick(R.id.title_img_return)
	private void fin(View v){
		finish();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_setting);
		// mContext must be assigned before the preference reads below, which pass it.
		mContext = this;
		ViewUtils.inject(this);
		isNotificationEnable = AbSharedUtil.getBoolean(mContext, Constant.IS_NOTIFICATION_ENABLE, true);
		isSoundEnable = AbSharedUtil.getBoolean(mContext, Constant.IS_NOTIFICATION_SOUND_ENABLE, true);
		isVibrationEnable = AbSharedUtil.getBoolean(mContext, Constant.IS_NOTIFICATION_VIBRATION_ENABLE, true);
		init();
	}
	
	private void init() {
		mTitle.setText("新消息提醒");
		// The layout's visibility follows only the master alert flag, not the sound or vibration
		// flags.
		mLayout.setVisibility(isNotificationEnable ? View.VISIBLE : View.GONE);
		soundSwitch.setSelected(isSoundEnable);
		vibrationSwitch.setSelected(isVibrationEnable);
		notificationSwitch.setSelected(isNotificationEnable);
	}

	@OnClick(R.id.notification_check)
	private void notificationCheck(View v) {
		// Each click saves the new value at once, so the setting is already stored when the screen
		// is left.
		if (notificationSwitch.isSelected()) {
			notificationSwitch.setSelected(false);
			AbSharedUtil.putBoolean(mContext, Constant.IS_NOTIFICATION_ENABLE,
					false);
			mLayout.setVisibility(View.GONE);
			changeNotification(false);
		} else {
			notificationSwitch.setSelected(true);
			AbSharedUtil.putBoolean(mContext, Constant.IS_NOTIFICATION_ENABLE,
					true);
			mLayout.setVisibility(View.VISIBLE);
			changeNotification(true);
		}
	}

	private void changeNotification(boolean isEnable) {
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("isReceiveMsg", isEnable ? "1" : "0");
	}

	@OnClick(R.id.sound_check)
	private void soundCheck(View v) {
		// Same toggle pattern as the alert switch, but only the button and its stored flag change;
		// no layout is shown or hidden.
		if (soundSwitch.isSelected()) {
			soundSwitch.setSelected(false);
			AbSharedUtil.putBoolean(mContext,
					Constant.IS_NOTIFICATION_SOUND_ENABLE, false);
		} else {
			AbSharedUtil.putBoolean(mContext,
					Constant.IS_NOTIFICATION_SOUND_ENABLE, true);
			soundSwitch.setSelected(true);
		}
	}

	@OnClick(R.id.vibration_check)
	private void vibrationCheck(View v) {
		if (vibrationSwitch.isSelected()) {
			vibrationSwitch.setSelected(false);
			AbSharedUtil.putBoolean(mContext,
					Constant.IS_NOTIFICATION_VIBRATION_ENABLE, false);
		} else {
			vibrationSwitch.setSelected(true);
			AbSharedUtil.putBoolean(mContext,
					Constant.IS_NOTIFICATION_VIBRATION_ENABLE, true);
		}
	}
}
