// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.BitmapDescriptor (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

/** An image for the map, made by {@link BitmapDescriptorFactory}; the stand-in draws none. */
public final class BitmapDescriptor {

	BitmapDescriptor() {
	}

	/**
	 * The real recycle frees the bitmap's memory; this stub holds no bitmap, so it does nothing.
	 */
	public void recycle() {
	}
}
