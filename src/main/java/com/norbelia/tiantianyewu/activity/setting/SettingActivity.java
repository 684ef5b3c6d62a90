/*
 * Settings screen that shows the app's version code and opens the phone-change, notification and
 * password screens, logs out, or runs an update check. Three static helpers read the installed
 * package's info through PackageManager. Each falls back to a fixed default when the package
 * lookup throws. Logout clears login state through LoginUtil, starts LoginActivity with CLEAR_TOP,
 * and finishes both the main screen (through MainActivity.instance) and this one.
 */
package com.norbelia.tiantianyewu.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.ChangePhoneActivity;
import com.norbelia.tiantianyewu.CommonActivity;
import com.norbelia.tiantianyewu.MainActivity;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.activity.login.ForgetActivity;
import com.norbelia.tiantianyewu.activity.login.LoginActivity;
import com.norbelia.tiantianyewu.activity.login.LoginUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends CommonActivity {
	
	@ViewInject(R.id.title_center)
	private TextView titleCenter;
	@ViewInject(R.id.version_name)
	private TextView versionName;
	private Context mContext; 
	
	/**
	 * 获取程序的版本号
	 */
	public static int getVersionCode(Context context) {
		// Returns 0 when the package lookup throws NameNotFoundException.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	
	/**
	 * 获取版本信息 ，对应AndroidManifest.xml下android:versionName
	 */
	public static String getVersion(Context context) {
		// Returns "1.0" when the lookup fails; otherwise it returns versionName exactly as the
		// package reports it.
		String version = "1.0";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pi.versionName;
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * 获取程序的版本号
	 */
	public static String getVersionCode2(Context context) {
		// Same lookup as getVersionCode but returned as text, with "0" on failure. This is the
		// form onCreate puts on the version label.
		String versionCode = "0";
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode+"";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	@OnClick(R.id.phone)
	private void phone(View v){
		startActivity(new Intent(this, ChangePhoneActivity.class));
	}
	
	@OnClick(R.id.title_img_return)
	private void fin(View v){
		finish();
	}
	
	@OnClick(R.id.notification)
	private void notification(View v){
		startActivity(new Intent(this, NotificationSettingActivity.class));
	}
	
	@OnClick(R.id.logout)
	private void logout(View v){
		LoginUtil.loginOut(mContext);
		Intent intent = new Intent(mContext, LoginActivity.class);
		// With CLEAR_TOP, if LoginActivity is already in the task, the activities above it are
		// removed instead of stacking a new login screen on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
		// The static reference is checked for null because it may not be set when this screen
		// runs.
		if(MainActivity.instance != null) {
			MainActivity.instance.finish();
		}
		finish();
	}
	
	@OnClick(R.id.edit_pass)
	private void editPass(View v){
		Intent i = new Intent(mContext, ForgetActivity.class);
		// The password-reset screen is reused here, with the is_edit_phone extra set to true.
		i.putExtra("is_edit_phone", true);
		startActivity(i);
	}
	
	@OnClick(R.id.check_update)
	private void checkUpdate(View v){
		// The progress dialog is closed by the listener for every returned status. Codes other
		// than 0 to 3 close it without any message.
		showProgressDialog("检查更新,请稍后..");
		// Resets the update agent to its default options before the listener is set and update is
		// started.
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
	        @Override
	        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
	        	closeProgressDialog();
	            switch (updateStatus) {
	            case 0: // has update
	            	UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
	                break;
	            case 1: // has no update
	                Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT).show();
	                break;
	            case 2: // none wifi
	                Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
	                break;
	            case 3: // time out
	                Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT).show();
	                break;
	            }
	        }
	    });
		UmengUpdateAgent.update(this);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// mContext must be set here before the click handlers and the version label below use it.
		mContext = this;
		ViewUtils.inject(this);
		titleCenter.setText("设置");
		// A version code of 12 shows as "V12". The label uses the numeric version code, not
		// versionName.
		versionName.setText("V" + getVersionCode2(mContext));
	}


}
