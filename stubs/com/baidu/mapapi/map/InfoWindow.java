// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.InfoWindow (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** A view shown over the map at a point, raised or lowered by yOffset pixels. */
public class InfoWindow {

	private final View view;

	/**
	 * Unlike the real window, this stub drops the position and yOffset and keeps only the view.
	 */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
