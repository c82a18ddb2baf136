// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.BitmapDescriptor (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

/** An image for the map, named by the drawable resource it comes from. */
public final class BitmapDescriptor {

	private final int resourceId;
	private boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable resource id this image comes from. */
	public int getResourceId() {
		return resourceId;
	}

	public void recycle() {
		recycled = true;
	}
}
