/*
 * Home screen that opens the message, business, sales and settings screens when their buttons are
 * clicked. The handlers are wired by ViewUtils.inject in onCreate. onCreate also initialises JPush
 * and asks the Umeng update agent to check for a new version, showing a dialog or a toast
 * depending on the status returned. While the activity lives it is published in the static
 * instance field, and onDestroy clears that field and the update listener.
 */
package com.norbelia.tiantianyewu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.activity.business.BusinessManageActivity;
import com.norbelia.tiantianyewu.activity.message.MessageListActivity;
import com.norbelia.tiantianyewu.activity.salemanage.SaleManageActivity;
import com.norbelia.tiantianyewu.activity.setting.SettingActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MainActivity extends Activity {

    private Context mContext;

    @OnClick(R.id.message)
    private void huodan(View view) {
        startActivity(new Intent(mContext, MessageListActivity.class));
    }

    @OnClick(R.id.business)
    private void shanghu(View view) {
        startActivity(new Intent(mContext, BusinessManageActivity.class));
    }

    @OnClick(R.id.sale)
    private void xiaoshou(View view) {
        startActivity(new Intent(mContext, SaleManageActivity.class));
    }

    @OnClick(R.id.setting)
    private void setting(View view) {
        startActivity(new Intent(mContext, SettingActivity.class));
    }

    /**
     * Holds the live activity between onCreate and onDestroy, and is null otherwise.
     */
    public static MainActivity instance;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ViewUtils.inject(this);

        // 注册JPush
        JPushInterface.init(this);
        JPushInterface.init(getApplicationContext());

        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Only statuses 0, 2 and 3 produce a dialog or toast; any other status is ignored.
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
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
        // The listener is registered before this check is started, so the reply can reach it.
        UmengUpdateAgent.update(this);
        mContext = this;

        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // The update agent is global: drop the listener that holds this activity.
        UmengUpdateAgent.setUpdateListener(null);
    }
}
