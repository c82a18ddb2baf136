// Plain stand-in for the Baidu location SDK class com.baidu.location.BDLocationListener (the Baidu location
// service of a device can't be had here), written for this project from the calls the app makes.
package com.baidu.location;

/** Receives the fixes of a {@link LocationClient}, on the main thread. */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
