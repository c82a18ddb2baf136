// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.BitmapDescriptorFactory (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

/** Makes {@link BitmapDescriptor}s. */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
