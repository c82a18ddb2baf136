// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatusUpdate (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of the camera: a new centre, a new zoom level, or both; made by {@link MapStatusUpdateFactory}. */
public final class MapStatusUpdate {

	private final LatLng target;
	private final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/** The new centre, or null when this update keeps the centre. */
	public LatLng getTarget() {
		return target;
	}

	/** Whether this update sets the zoom level. */
	public boolean hasZoom() {
		return zoom != null;
	}

	/** The new zoom level; only meaningful when {@link #hasZoom()}. */
	public float getZoom() {
		return zoom == null ? 0f : zoom;
	}
}
