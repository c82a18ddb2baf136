// Plain stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption (the Baidu location
// service of a device can't be had here), written for this project from the calls the app makes.
package com.baidu.location;

/** Settings of a {@link LocationClient}. */
public class LocationClientOption {

	/** Milliseconds between reports while started; 0 reports once per start. */
	int scanSpan;

	public LocationClientOption() {
	}

	/** Ignored: the stand-in reads last known fixes, which needs no GPS turned on. */
	public void setOpenGps(boolean openGps) {
	}

	/** Ignored: the stand-in reports the device's coordinates unchanged. */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
