// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.MyLocationConfiguration (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

/** How the my-location layer is shown; the stand-in does not draw it. */
public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	public MyLocationConfiguration(LocationMode mode, boolean directionEnabled, BitmapDescriptor icon) {
	}
}
