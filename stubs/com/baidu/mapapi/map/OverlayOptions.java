// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.OverlayOptions (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

/** What can be added to a {@link BaiduMap}; here only {@link MarkerOptions}. */
public abstract class OverlayOptions {

	OverlayOptions() {
	}
}
