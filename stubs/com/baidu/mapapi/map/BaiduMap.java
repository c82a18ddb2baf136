// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.BaiduMap (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map's model: it keeps the markers added to it, the info window shown, the camera (centre
 * and zoom, as moved by status updates) and the my-location layer, so they can be read back.
 * Nothing is drawn.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindow infoWindow;
	private MapStatusUpdate lastStatusUpdate;
	private LatLng center;
	private float zoom;
	private OnMarkerClickListener markerClickListener;
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;

	BaiduMap() {
	}

	/** Adds the overlay; for marker options the new {@link Marker} is returned. */
	public Marker addOverlay(OverlayOptions options) {
		MarkerOptions o = (MarkerOptions) options;
		Marker marker = new Marker(o.position, o.icon, o.zIndex);
		markers.add(marker);
		return marker;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void setMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	/** The stand-in has no animation: the update takes effect at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	private void apply(MapStatusUpdate update) {
		lastStatusUpdate = update;
		if (update.getTarget() != null) {
			center = update.getTarget();
		}
		if (update.hasZoom()) {
			zoom = update.getZoom();
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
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

	/** The status update applied last, or null. */
	public MapStatusUpdate getLastMapStatusUpdate() {
		return lastStatusUpdate;
	}

	/** Where the camera points after all updates so far, or null when no update moved it. */
	public LatLng getCenter() {
		return center;
	}

	/** The zoom level after all updates so far (0 until one sets it). */
	public float getZoom() {
		return zoom;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** The my-location data set last, or null. */
	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	/** Clicks the marker as a user would: the listener's answer, or false when there is none. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}
