// Stand-in for the Baidu map SDK (the map renderer is not available here): options a MapView is
// built with.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    private boolean zoomControlsEnabled = true;

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }
}
