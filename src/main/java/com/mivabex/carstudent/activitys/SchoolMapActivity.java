/*
 * Shows a Baidu map with school markers taken from the shared Constants.schoolDatas list, plus the
 * device's live location. The "show_flag" extra picks the mode. A non-empty flag draws only the
 * school at Constants.Cur_school_pos, opens its info window and centres the map on it. An empty
 * flag draws one marker per school and opens a school's info window when its marker is tapped. The
 * button in an info window opens SchoolDetailActivity for that school. initView must run before
 * initOverlay because it sets mBaiduMap and starts the location client that feeds
 * MyLocationListenner.
 */
package com.mivabex.carstudent.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.constants.Constants;
import com.mivabex.carstudent.db.SchoolBaseItem;
import com.mivabex.carstudent.util.Utils;

import java.util.ArrayList;

public class SchoolMapActivity extends BaseActivity{

	private static final String TAG = "SchoolMapActivity";
	private MapView mMapView;
	private	BaiduMap mBaiduMap;
	private RelativeLayout charge_head;

	/**
	 * Registered with mLocClient in initView, so it receives a fix about once a second while the
	 * client runs.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	
	/**
	 * Cleared on the first fix so that only this fix recentres the map; later fixes only move the
	 * location dot.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	//定位用到的类
	LocationClient mLocClient;
	//定位图层用到的Bitmap
	BitmapDescriptor mCurrentMarker;
	/**
	 * One icon shared by every school marker; it is recycled in onDestroy after the map view is
	 * destroyed.
	 */
	BitmapDescriptor bdC = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_auuount_1);
	/**
	 * A non-empty value (after trimming) shows one school; an empty value shows all schools.
	 */
	private String showFlag = "";//标记展示所有驾校，还是单一驾校;单一驾校不为空，所有为空
	private ArrayList<SchoolBaseItem> schoolDatas;
	private Marker mMarkerC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_map);
		// If the intent carries no extras, getExtras() returns null and the exception is caught,
		// so showFlag stays "" and the map shows all schools.
		try {
			showFlag = getIntent().getExtras().getString("show_flag");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initView comes first because it assigns mBaiduMap, which initOverlay uses to add
		// markers.
		initView();
		initOverlay();
	}
	
	private void initOverlay() {
		// Keeps a reference to the shared list; in single mode Constants.Cur_school_pos must be a
		// valid index into it.
		schoolDatas = Constants.schoolDatas;
		
		if(!TextUtils.isEmpty(showFlag.trim())){
			SchoolBaseItem school = schoolDatas.get(Constants.Cur_school_pos);
			schoolDatas.get(Constants.Cur_school_pos).getSchoolID();
			// Coordinates are stored as strings and converted with Utils.getDoubleFromString
			// before building the LatLng.
			double latitude = Utils.getDoubleFromString(school.getLatitude());
			double longitude = Utils.getDoubleFromString(school.getLongitude());
			LatLng llC = new LatLng(latitude, longitude);
			OverlayOptions ooC = new MarkerOptions().position(llC).icon(bdC)
					.perspective(false).zIndex(9);
			Marker marker = (Marker) (mBaiduMap.addOverlay(ooC));
			// The marker keeps only the school name as its title, and the click handler finds the
			// school by comparing this title with names, so the name is the only link from a
			// marker back to its list entry.
			marker.setTitle(school.getName());
			
			
			final SchoolBaseItem baseItem = schoolDatas.get(Constants.Cur_school_pos);
			// The title was just set from the same list entry, so this check matches and the info
			// window opens without a tap.
			if (marker.getTitle().equals(baseItem.getName())) {
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.feed_et_bg);
				button.setText(baseItem.getName());
				button.setTextColor(getResources().getColor(R.color.text_));

				LatLng lllC = new LatLng(
						Utils.getDoubleFromString(baseItem.getLatitude()),
						Utils.getDoubleFromString(baseItem.getLongitude()));
				// The window wraps a plain Button anchored at the school's point, shifted -47 on
				// the y axis.
				InfoWindow mInfoWindow = new InfoWindow(button, lllC, -47);
				mBaiduMap.showInfoWindow(mInfoWindow);
				
				// Passes the school ID as DRIVING_ID and the source name as FROM_WHERE to the
				// detail screen.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						String id = baseItem.getSchoolID();
						intent.putExtra("DRIVING_ID", id);
						intent.putExtra("FROM_WHERE", "SchoolMapActivity");
						intent.setClass(SchoolMapActivity.this, SchoolDetailActivity.class);
						startActivity(intent);
					}
				});
			}
			// Centres on the single school; the zoom level stays at the 12.5 set in initView.
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(new LatLng(Utils.getDoubleFromString(baseItem
							.getLatitude()), Utils
							.getDoubleFromString(baseItem.getLongitude())));
			mBaiduMap.animateMapStatus(u);
		}else{
			// All-schools mode: one marker per entry, and no info window opens until a marker is
			// tapped.
			for (int i = 0; i < schoolDatas.size(); i++) {
				SchoolBaseItem school = schoolDatas.get(i);
				schoolDatas.get(i).getSchoolID();
				double latitude = Utils.getDoubleFromString(school.getLatitude());
				double longitude = Utils.getDoubleFromString(school.getLongitude());
				LatLng llC = new LatLng(latitude, longitude);
				OverlayOptions ooC = new MarkerOptions().position(llC).icon(bdC)
						.perspective(false).zIndex(9);
				Marker marker = (Marker) (mBaiduMap.addOverlay(ooC));
				marker.setTitle(school.getName());
			}
		}
		
		// The listener is registered in both modes, but only the all-schools mode acts on a tap.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				if(TextUtils.isEmpty(showFlag.trim())){
					for (int i = 0; i < schoolDatas.size(); i++) {
						final SchoolBaseItem baseItem = schoolDatas.get(i);
						// Every entry whose name equals the title is handled; Cur_school_pos is
						// left at the index of the last match.
						if (marker.getTitle().equals(baseItem.getName())) {
							Constants.Cur_school_pos = i;
							Button button = new Button(getApplicationContext());
							button.setBackgroundResource(R.drawable.feed_et_bg);
							button.setText(baseItem.getName());
							button.setTextColor(getResources().getColor(R.color.text_));

							LatLng llC = new LatLng(
									Utils.getDoubleFromString(baseItem.getLatitude()),
									Utils.getDoubleFromString(baseItem.getLongitude()));
							InfoWindow mInfoWindow = new InfoWindow(button, llC, -47);
							mBaiduMap.showInfoWindow(mInfoWindow);
							
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									String id = baseItem.getSchoolID();
									intent.putExtra("DRIVING_ID", id);
									intent.putExtra("FROM_WHERE", "SchoolMapActivity");
									intent.setClass(SchoolMapActivity.this, SchoolDetailActivity.class);
									startActivity(intent);
								}
							});
						}

					}
				}
				// Returning true consumes the tap, including in single mode where nothing else
				// happens.
				return true;
			}
		});
	}

	private void initView() {
		charge_head = (RelativeLayout) findViewById(R.id.charge_head);
		// The header bar appears only when a single school is shown.
		if(!TextUtils.isEmpty(showFlag.trim())){
			charge_head.setVisibility(View.VISIBLE);
		}else{
			charge_head.setVisibility(View.GONE);
		}
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);// 去除缩放按钮
		
		// Sets the starting zoom; school and first-fix animations move the centre without changing
		// it.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(12.5f);
		mBaiduMap.setMapStatus(msu);
		
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_geo);
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(//MyLocationConfiguration配置定位图层显示方式
						mCurrentMode, true, null));
		//开启定位
		mBaiduMap.setMyLocationEnabled(true);
		//定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll coordinates match the Baidu map, so fixes can be plotted directly; a scan span of
		// 1000 ms asks for a fix every second.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Takes a View so it can serve as a click handler that closes the screen.
	 */
	public void cancle(View v){
		finish();
	}
	@Override
	protected void onPause() {
		// The MapView is told about pause and resume so it follows the activity's lifecycle.
		mMapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// The try lets super.onDestroy() and the icon recycle run even if teardown throws.
		try {
			// 退出时销毁定位
			mLocClient.stop();
			// 关闭定位图层
			if (mBaiduMap != null){
				mBaiduMap.setMyLocationEnabled(false);
			}
			mMapView.onDestroy();
			// Nulling the view makes the listener's guard drop any fix that arrives after
			// destruction.
			mMapView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		bdC.recycle();
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的location
			if (location == null || mMapView == null){
				return;
			}
			// Accuracy comes from the fix radius, while direction is fixed at 100 degrees.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
}
