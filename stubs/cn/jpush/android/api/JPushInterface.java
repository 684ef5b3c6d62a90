// Stand-in for the JPush SDK's JPushInterface (the push service is not available here): it only
// remembers that the push service was initialised.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean initialized;

    private JPushInterface() {
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
