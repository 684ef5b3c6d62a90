// Stand-in for the Baidu location SDK (the location device is not available here): receives location fixes.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
