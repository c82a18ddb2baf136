/*
 * Finds the current user's driving school with a two-step request chain. getMyDrivingID posts the
 * stored user ID, as JSON in the "pars" parameter, to NetConfig.RequestType.MY_DRIVING. The
 * response handler reads drivingId through ResponseParser into the drivingID field and passes it
 * to getMyDrivingByID. An HTTP failure, a false flag or a JSON error each reset the ID to "", and
 * getMyDrivingByID answers an empty ID with a retry toast.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.util.Util_sharedPreferences;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleSchoolActivity extends BaseActivity {

	private static final String TAG = "SingleSchoolActivity";
	private ImageView iv_school_cover;
	private TextView tv_school_name;
	private TextView tv_school_pice;
	private ImageView iv_school_start;
	private TextView tv_school_start;
	private TextView tv_school_comment_count;
	private TextView tv_school_tag;
	private TextView tv_school_away;

	
	/**
	 * Shared between the response callback and getMyDrivingID's return value.
	 */
	private String drivingID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_school);
		initView();
		initData();
	}
	private void initView() {
		iv_school_cover = (ImageView) findViewById(R.id.iv_school_cover);
		tv_school_name = (TextView) findViewById(R.id.tv_school_name);
		tv_school_pice = (TextView) findViewById(R.id.tv_school_pice);
		iv_school_start = (ImageView) findViewById(R.id.iv_school_start);
		tv_school_start = (TextView) findViewById(R.id.tv_school_start);
		tv_school_comment_count = (TextView) findViewById(R.id.tv_school_comment_count);
		tv_school_tag = (TextView) findViewById(R.id.tv_school_tag);
		tv_school_away = (TextView) findViewById(R.id.tv_school_away);
	}
	
	private void initData() {
		// getMyDrivingID returns before its asynchronous request completes, so the reply itself
		// passes the ID on to getMyDrivingByID.
		getMyDrivingID();
	}

	private void getMyDrivingByID(String dr_id) {
		// An empty ID stands for every failure path of the first request, so the toast covers all
		// of them.
		if(TextUtils.isEmpty(dr_id)){
			Toast.makeText(this, "加载失败请重试", Toast.LENGTH_SHORT).show();
		}else{
			// The user ID comes from preferences, with "" when none is stored.
			String userId = (String) Util_sharedPreferences.getParam(SingleSchoolActivity.this, "user_only_id", "");
			RequestParams params = new RequestParams();
			JSONObject object = new JSONObject();
			try {
				object.put("userId", userId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.add("pars", object.toString());
		}
	}
	
	private String getMyDrivingID() {
		String userId = (String) Util_sharedPreferences.getParam(SingleSchoolActivity.this, "user_only_id", "");
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", object.toString());

		AsyncHttpClient client = new AsyncHttpClient();
		String url = NetConfig.RequestType.MY_DRIVING;
		// The request is asynchronous, so the handler below runs after getMyDrivingID has
		// returned.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				Log.i(TAG, statusCode + ":" + new String(responseBody));
				try {
					ResponseParser jParser = new ResponseParser(	new String(responseBody));
					if (jParser.getFlag()) {
						JSONObject object = jParser.getDataJsonObj();
						// optString yields "" when drivingId is absent, which getMyDrivingByID
						// treats as a failure.
						drivingID = object.optString("drivingId");
					} else {
						// The server answered but flagged failure; its message is logged and the
						// ID is cleared.
						Log.i(TAG, "服务器异常" + jParser.getMsg());
						drivingID = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					drivingID="";
				}
				getMyDrivingByID(drivingID);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				Log.i(TAG, "请求失败！");
				drivingID = "";
				getMyDrivingByID(drivingID);
			}
		});
		// Returns the field as it stands when the request is sent, "" on the first call; the
		// reply's value reaches getMyDrivingByID only through the callbacks.
		return drivingID;
	}
	
	public void cancle(View v) {
		finish();
	}
}
