// Stand-in for the Baidu map SDK (the map renderer is not available here): something drawn on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
    int zIndex;
}
