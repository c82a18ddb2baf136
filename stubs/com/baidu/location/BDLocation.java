// Plain stand-in for the Baidu location SDK class com.baidu.location.BDLocation (the Baidu location
// service of a device can't be had here), written for this project from the calls the app makes.
package com.baidu.location;

/** One report of a {@link LocationClient}: the device's position. */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}
}
