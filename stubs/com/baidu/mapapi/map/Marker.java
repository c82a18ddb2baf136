// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.Marker (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A marker on a {@link BaiduMap}, made by {@link BaiduMap#addOverlay}. */
public final class Marker {

	private final LatLng position;
	private final BitmapDescriptor icon;
	private final int zIndex;
	private String title;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
