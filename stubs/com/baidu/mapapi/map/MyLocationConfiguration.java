// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.MyLocationConfiguration (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

/** How the my-location layer is shown: mode, whether the direction is drawn, and the icon (null: default). */
public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	private final LocationMode mode;
	private final boolean directionEnabled;
	private final BitmapDescriptor icon;

	public MyLocationConfiguration(LocationMode mode, boolean directionEnabled, BitmapDescriptor icon) {
		this.mode = mode;
		this.directionEnabled = directionEnabled;
		this.icon = icon;
	}
}
