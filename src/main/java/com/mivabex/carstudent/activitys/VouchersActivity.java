/*
 * Shows the current user's cash vouchers in a list. onCreate sets the layout, finds the ListView,
 * then creates the data list and sends one POST request. The asynchronous success callback turns
 * each JSON entry into a VoucherForSchool, appends it to vouchersData, and only after the loop
 * builds a VouchersAdapter and attaches it. A failed request or a false flag is only logged, so
 * the list stays empty.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.adapter.VouchersAdapter;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.db.VoucherForSchool;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.util.Util_sharedPreferences;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的现金券
 */
public class VouchersActivity extends BaseActivity {
	/**
	 * Log tag used for the request and response lines below.
	 */
	private static final String TAG = "VouchersActivity";
	
	private ListView lv_my_coach;
	
	/**
	 * Owned by this activity and handed to VouchersAdapter by reference; getVouchersInfo clears it
	 * first, so a repeated fetch replaces the entries instead of appending to them.
	 */
	private ArrayList<VoucherForSchool> vouchersData;
	private VouchersAdapter vouchersAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_vouchers);
		initView();
		initData();
	}
	
	/**
	 * The user id comes from shared preferences under "user_only_id", defaulting to "" when none
	 * is saved, and is sent inside a JSON object as the single form field "pars".
	 */
	private void getVouchersInfo(){
		vouchersData.clear();
		String userId = (String) Util_sharedPreferences.getParam(this, "user_only_id", "");
		
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", object.toString());
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.GET_VOUCHERS,params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, statusCode+":"+new String(responseBody));
				try {
					ResponseParser par = new ResponseParser(new String(responseBody));
					// When the server flag is false, nothing is added and no adapter is set, so
					// the screen keeps whatever list it had.
					if(par.getFlag()){
						JSONArray array = par.getDataJsonArray();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);
							VoucherForSchool vfs = new VoucherForSchool();
							
							vfs.setVoucherCode(obj.optString("promoCode"));
							vfs.setVoucherDxpiryDate(obj.optString("validityPeriod"));
							vfs.setVoucherID(obj.optString("id"));
							vfs.setVoucherSchool(obj.optString("drivingName"));
							// isUse and couponPrice are read as ints and turned into strings; a
							// missing key gives 0, so the voucher becomes "0", which
							// VouchersAdapter shows as unused.
							vfs.setVoucherState(obj.optInt("isUse")+"");
							vfs.setVoucherValue(obj.optInt("couponPrice")+"");
							
							vouchersData.add(vfs);
						}
						
						// 查询成功，显示列表
						vouchersAdapter = new VouchersAdapter(VouchersActivity.this, vouchersData);
						// The adapter is created only after the whole array has been parsed, and a
						// new one is made on each successful response.
						lv_my_coach.setAdapter(vouchersAdapter);
						
					}else{
						Log.i(TAG, "请求失败！"+par.getMsg());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.i(TAG, "请求失败！");
			}
		});
	}

	private void initView() {
		lv_my_coach = (ListView) findViewById(R.id.lv_my_coach);
	}

	/**
	 * The list must exist before getVouchersInfo runs, because that method calls clear() on it
	 * first.
	 */
	private void initData() {
		vouchersData = new ArrayList<VoucherForSchool>();
		
		// 获取数据
		getVouchersInfo();
	}
	
	/**
	 * Closes this screen; the View parameter gives it the signature of a click handler.
	 */
	public void cancle(View v){
		finish();
	}
}
