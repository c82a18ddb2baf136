// Plain stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapView (the Baidu map renderer
// can't be had here), written for this project from the calls the app makes.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An ordinary view standing where the map would be drawn. It draws no tiles; it owns one
 * {@link BaiduMap}, which keeps what the screen puts on the map.
 */
public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
	}

	/**
	 * The real map view resumes, pauses and frees its renderer in these calls; in this stub they
	 * do nothing.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
