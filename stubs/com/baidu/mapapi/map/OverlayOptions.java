// Stand-in for the Baidu map SDK (the map renderer is not available here): describes an overlay to add.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
