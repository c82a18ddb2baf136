// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.model.LatLng (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.model;

/** A point on the map: latitude and longitude in degrees. */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
