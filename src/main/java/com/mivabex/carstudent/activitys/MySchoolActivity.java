/*
 * Shows the student's driving school and lets them call it or go to its evaluation. getMySchoolMsg
 * posts the stored user id once, from onCreate after initView has found the views. On a successful
 * reply it fills the name, address and phone texts, saves the phone number for calling, and sets
 * isHaveSchool from whether a school id came back. onClick reads those two fields: the call row
 * dials the saved number, and the evaluate button opens the evaluation screen only when a school
 * is bound.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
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

/**
 * 我的驾校
 * 
 */
public class MySchoolActivity extends BaseActivity implements View.OnClickListener{
private static final String TAG = "MySchoolActivity";
	private TextView tv_school_name ;
	private TextView tv_school_address ;
	private TextView tv_school_tel ;
	private RelativeLayout rl_call_school ;
	private Button btn_school_evaluate;
	/**
	 * Number dialled by the call row; it stays empty until a successful reply and is overwritten
	 * even when the reply has no tel.
	 */
	private String d_tel = "";
	/**
	 * Stays false unless a successful reply carries a non-empty drivingId, so after a failed
	 * request the evaluate button only shows a toast.
	 */
	private boolean isHaveSchool = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_school);
		initView();
		// Data is loaded only in onCreate, so returning to this screen does not refresh it.
		initData();
	}
	
	private void initData(){
		getMySchoolMsg();
	}

	/**
	 * @Methods:getMySchoolMsg
	 * @return void
	 * @Description:获取我的驾校信息
	 */
	private void getMySchoolMsg(){
		final String userId =(String)Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params.add("pars", object.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.MY_DRIVING, 
				params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Log.i(TAG, statusCode + ":" + new String(responseBody));
				try {
					ResponseParser responseParser = new ResponseParser(new String(responseBody));
					if(responseParser.getFlag()){
						// The school fields sit directly in the data object; a missing key gives
						// empty text from optString, which the checks below replace with the
						// placeholder --.
						JSONObject itemObj = responseParser.getDataJsonObj();
						String d_id = itemObj.optString("drivingId");
						String name = itemObj.optString("drivingName");
						String tel = itemObj.optString("tel");
						String address = itemObj.optString("drivingAddr");
						// Without a school id the button is only given the unclickable look and
						// stays clickable; onClick checks isHaveSchool instead.
						if(TextUtils.isEmpty(d_id)){
							isHaveSchool = false;
							btn_school_evaluate.setBackgroundDrawable(
									getResources().getDrawable(R.drawable.btn_unclick_bg));
						}else{
							isHaveSchool = true;
							btn_school_evaluate.setBackgroundDrawable(
									getResources().getDrawable(R.drawable.btn_orange_bg));
						}
						if(TextUtils.isEmpty(name)){
							tv_school_name.setText("--");
						}else{
							tv_school_name.setText(name);
						}
						if(TextUtils.isEmpty(address)){
							tv_school_address.setText("--");
						}else{
							tv_school_address.setText(address);
						}
						if(TextUtils.isEmpty(tel)){
							tv_school_tel.setText("--");
						}else{
							tv_school_tel.setText(tel + "   （科一、科四考试咨询）");
						}
						d_tel = tel;
					}else{
						// An unsuccessful reply is only logged, leaving the texts as laid out and
						// isHaveSchool false.
						Log.i(TAG, "服务器异常" + responseParser.getMsg());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Network failures are likewise only logged; the screen shows no message.
				Log.i(TAG, "请求失败！");
			}
			
		});
	}

	private void initView(){
		tv_school_name= (TextView) findViewById(R.id.tv_school_name);
		tv_school_address= (TextView) findViewById(R.id.tv_school_address);
		tv_school_tel= (TextView) findViewById(R.id.tv_school_tel);
		btn_school_evaluate= (Button) findViewById(R.id.btn_school_evaluate);
		btn_school_evaluate.setOnClickListener(this);
		rl_call_school= (RelativeLayout) findViewById(R.id.rl_call_school);
		rl_call_school.setOnClickListener(this);
	}

	
	public void cancle(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_call_school:
			try {
				// ACTION_CALL starts the call directly, and the try block stops a failure to start
				// it, such as a missing call permission, from crashing the screen.
				Intent callIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:"+d_tel));
				startActivity(callIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.btn_school_evaluate:
			if(!isHaveSchool){
				Toast.makeText(this, "您还未绑定驾校", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				intent.setClass(this,EvaluateSchoolActivity.class);
				startActivity(intent);
			}
				break;
		default:
			break;
		}
	}
}
