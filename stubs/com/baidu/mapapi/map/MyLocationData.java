// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.MyLocationData (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

/** The device position for the my-location layer, which the stand-in does not draw. */
public class MyLocationData {

	private MyLocationData() {
	}

	public static class Builder {

		public Builder() {
		}

		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
