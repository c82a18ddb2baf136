// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.BaiduMap (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map's model: it keeps the markers added to it and the info window shown, so they can be read
 * back, and hands marker clicks to the screen. Nothing is drawn; camera and my-location changes have
 * nothing to move.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;

	BaiduMap() {
	}

	/** Adds the overlay; for marker options the new {@link Marker} is returned. */
	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker();
		markers.add(marker);
		return marker;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	// ---- reading back what the screen put on the map ----

	/** Markers in the order they were added. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/** The info window shown last, or null when none has been shown. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** Clicks the marker as a user would: the listener's answer, or false when there is none. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}
