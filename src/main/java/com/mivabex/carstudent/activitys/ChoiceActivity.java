/*
 * Start screen for choosing a driving school or moving on to a coach. On creation it starts the
 * location SDK, which writes each fix into the shared Constants latitude and longitude, and looks
 * up the saved city name on the server to store its city ID. The bind-coach button first asks the
 * server which school the user enrolled in; the answer lands in drivingID, and a 1007 message to
 * the handler then chooses between a prompt dialog and opening ChoiceCoachActivity. Both server
 * calls post a JSON object as the pars form field.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.constants.Constants;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.ui.MyDialog;
import com.mivabex.carstudent.util.Util_sharedPreferences;
import com.mivabex.carstudent.util.Utils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择学校
 *
 */
public class ChoiceActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG="ChoiceActivity";
	
	
	/**
	 * Location client created in initLocal and stopped in onDestroy when it exists.
	 */
	LocationClient client;
	private LocationManager locationManager; 
	private String locationProvider;
	
	private Button btn_choice_school;
	private Button btn_bind_coach;
	
	
	/**
	 * Shared by getCityID and getMyDrivingID; each callback dismisses whichever dialog this field
	 * holds at the moment it runs.
	 */
	private Dialog dialog;
	
	
	/**
	 * Acts only on what 1007, which both callbacks of getMyDrivingID send after setting drivingID;
	 * any other code is ignored but still reported as handled by returning true.
	 */
	Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what==1007) {
				// An empty drivingID means no enrollment was found or the lookup failed, so the
				// user is told to get a coupon and enroll first.
				if (TextUtils.isEmpty(drivingID)) {
					MyDialog sanDialog = new MyDialog(ChoiceActivity.this,
							R.style.MyDialog, "请先领券，并去驾校验券报名", false, false);
					sanDialog.show();
					// Back key and outside taps cannot close the prompt; the cancelHandler passed
					// to listen dismisses it on what 1 or 0.
					sanDialog.setCancelable(false);
					sanDialog.setCanceledOnTouchOutside(false);
					sanDialog.listen(new cancelHandler(sanDialog));
				}else{
					Intent coachIntent=new Intent();
					coachIntent.setClass(ChoiceActivity.this, ChoiceCoachActivity.class);
					startActivity(coachIntent);
				}
			}
			return true;
		}
	});
	
	/**************************************************************************
	 * 
	 *  初始化经纬度
	 */
	private void initLocal(){
		// Any exception during SDK setup is caught and logged, and the coordinates in Constants
		// then keep whatever values they had.
		try {
			// 声明LocationClient类，这个对象是开发者使用定位SDK的入口
			client = new LocationClient(getApplicationContext());
			// 注册监听器，当获取到位置信息的时候，就会进入这个监听器
			BDLocationListener myListener=new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// Each fix overwrites the shared coordinates, so code reading Constants gets
					// the latest fix received.
					Constants.latitude=location.getLatitude(); //获取纬度信息
					Constants.longitude=location.getLongitude(); //获取经度信息
					Log.i(TAG, Constants.latitude+"="+Constants.longitude);
				}
			};
			client.registerLocationListener(myListener);
			// 让SDK和服务器连接起来
			client.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice);
		initLocal();
		initView();
		initData();
	}
	
	
	private void initView(){
		btn_choice_school=(Button)findViewById(R.id.btn_choice_school);
		btn_bind_coach=(Button)findViewById(R.id.btn_bind_coach);
		btn_choice_school.setOnClickListener(this);
		btn_bind_coach.setOnClickListener(this);
	}
	
	private void initData(){
		// Uses the city name saved earlier under cur_city_name; an empty string is still sent as
		// the query.
		String cityName=(String) Util_sharedPreferences.getParam(this, "cur_city_name", "");
		Log.i("yoy", cityName);
		getCityID(cityName);
	}

    @Override
    protected void onDestroy() {
       super.onDestroy();
       // 退出时销毁定位
       
		if (client!=null) {
			client.stop();
		}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	String param= (String) Util_sharedPreferences.getParam(this, "user_only_id", "");
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_choice_school:
			Intent intent=new Intent();
			intent.setClass(this, SchoolsGroupActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_bind_coach:
			//查询报名的驾校
			getMyDrivingID();
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Written only by getMyDrivingID's callbacks and reset to empty on each failure path, so a
	 * value from an earlier tap does not carry over.
	 */
	private String drivingID="";//报名的驾校ID
	private void getMyDrivingID(){
		dialog=Utils.createLoadingDialog(this, "数据校验...");
		dialog.show();
		String userId=(String)Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params=new RequestParams();
		
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", jsonObj.toString());
		
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(NetConfig.RequestType.MY_DRIVING, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, statusCode+":"+new String(responseBody));
				try {
					ResponseParser parser=new ResponseParser(new String(responseBody));
					if (parser.getFlag()) {
						JSONObject object=parser.getDataJsonObj();
						// optString gives an empty string when drivingId is missing, which the
						// handler treats as not enrolled.
						drivingID=object.optString("drivingId");
					}else{
						Log.i(TAG, "服务器异常"+parser.getMsg());
						drivingID="";
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					drivingID="";
				}
				dialog.dismiss();
				// The decision is posted to the handler only after the dialog is dismissed, on
				// success and on failure alike.
				handler.sendEmptyMessage(1007);
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.i(TAG,"请求失败！");
				drivingID="";
				dialog.dismiss();
				handler.sendEmptyMessage(1007);
			}
		});
	}
	
	/**
	 * 根据地址查询城市列表
	 */
	private void getCityID(final String cityName) {
		dialog=Utils.createLoadingDialog(this, "数据加载中...");
		dialog.show();
		
		RequestParams params=new RequestParams();
		
		JSONObject jsonObj=new JSONObject();
		try {
			// This query sends a fixed userId value instead of the stored user ID.
			jsonObj.put("userId", "aabb123");
			jsonObj.put("queryCheck", cityName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", jsonObj.toString());
		Log.i(TAG,"request:"+jsonObj.toString());
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(NetConfig.RequestType.GET_AREA, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, statusCode+":"+new String(responseBody));
				try {
					ResponseParser parser=new ResponseParser(new String(responseBody));
					if (parser.getFlag()) {
						JSONArray jsonArray=parser.getDataJsonObj().optJSONArray("lists");
						// An empty list still saves the city name, with an empty ID; otherwise the
						// c_id of the first entry is saved.
						if (jsonArray.length()<=0) {
							saveCurCityMsg(cityName,"");
						}else{
							JSONObject object=jsonArray.optJSONObject(0);
							saveCurCityMsg(cityName,object.optString("c_id"));
						}
					}else{
						Log.i(TAG, "服务器异常"+parser.getMsg());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialog.dismiss();
				Log.i(TAG,"请求失败！");
			}
		});
	}
	
	/**
	 * Stores the name under cur_city_name and its ID under cur_city_id.
	 */
	private void saveCurCityMsg(String name,String id){
		Util_sharedPreferences.setParam(this, "cur_city_name", name);
		Util_sharedPreferences.setParam(this, "cur_city_id", id);
	}
	
	//退出
		public void cancle(View v) {
			
				finish();
		}
		//提示框的关闭处理
		private class cancelHandler extends Handler {

			private Dialog dialog;

			public cancelHandler(Dialog dialog) {
				super();
				this.dialog = dialog;
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// Codes 1 and 0 both close the dialog; any other code leaves it open, and
					// exceptions are only logged.
					if (msg.what == 1) {
						dialog.dismiss();
					} else if (msg.what == 0) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

}
