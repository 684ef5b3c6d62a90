// Stand-in for the Baidu map SDK (the map renderer is not available here): an empty view holding the
// BaiduMap state; it draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMapOptions options;
    private final BaiduMap map = new BaiduMap();
    private boolean resumed;
    private boolean destroyed;

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        this.options = options;
    }

    public BaiduMap getMap() {
        return map;
    }

    public BaiduMapOptions getMapOptions() {
        return options;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        destroyed = true;
    }

    public boolean isMapResumed() {
        return resumed;
    }

    public boolean isMapDestroyed() {
        return destroyed;
    }
}
