// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.Marker (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

/** A marker on a {@link BaiduMap}, made by {@link BaiduMap#addOverlay}. */
public final class Marker {

	private String title;

	Marker() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
