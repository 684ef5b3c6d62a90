// Stand-in for the JPush SDK's JPushInterface (the push service is not available here): it only
// remembers that the push service was initialised and whether the current screen is resumed.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean initialized;
    private static boolean resumed;

    private JPushInterface() {
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void onResume(Context context) {
        resumed = true;
    }

    public static void onPause(Context context) {
        resumed = false;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isResumed() {
        return resumed;
    }
}
