// Stand-in for the Umeng update SDK's UmengUpdateAgent (the update service is not available here).
// With no update server to ask, update() answers from the device's network alone: 2 (no wifi) when
// updates are limited to wifi and the active network is not a connected wifi, else 1 (no update).
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static boolean updateOnlyWifi = true;
    private static UmengUpdateListener updateListener;

    private UmengUpdateAgent() {
    }

    /** Restores the default options: update only on wifi. */
    public static void setDefault() {
        updateOnlyWifi = true;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = updateListener;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean wifi = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        final int status = updateOnlyWifi && !wifi ? 2 : 1;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onUpdateReturned(status, null);
            }
        });
    }

    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        if (response == null) return;
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + response.version)
                .setMessage(response.updateLog)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
