// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatusUpdate (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

/** A change of the camera, made by {@link MapStatusUpdateFactory}; the stand-in has no camera to move. */
public final class MapStatusUpdate {

	MapStatusUpdate() {
	}
}
