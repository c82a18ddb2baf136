// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.MarkerOptions (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Builder for a marker; the stand-in draws no marker, so its settings are not kept. */
public final class MarkerOptions extends OverlayOptions {

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		return this;
	}
}
