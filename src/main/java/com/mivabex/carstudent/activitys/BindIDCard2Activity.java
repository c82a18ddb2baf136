/*
 * Collects a student's real name and ID number, checks them locally, then posts each to the server
 * before moving on to booking with the coach and class passed in. onCreate reads coach_id and
 * class_id from the intent extras, and the button handler validates input and calls bind, which
 * chains bindName and then bindIDCard. Each bind method starts an asynchronous POST and returns
 * the current value of a field that its success callback sets to true. Only when bind returns true
 * is Coach2AppintmentActivity started with both ids and this page finished.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.util.IdCard;
import com.mivabex.carstudent.util.Util_sharedPreferences;
import com.mivabex.carstudent.util.Utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定姓名，身份证
 */
public class BindIDCard2Activity extends BaseActivity implements View.OnClickListener{
	
	private String coach_id = "";
	private String class_id = "";
	private static final String TAG = "BindIDCard2Activity";
	private EditText et_name;
	private EditText et_id_card;
	private Button btn_bind;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_id);
		// If the intent carries no extras, getExtras gives null, the resulting exception is
		// caught, and both ids keep their empty defaults.
		try {
			Bundle bundle = getIntent().getExtras();
			coach_id = bundle.getString("coach_id");
			class_id = bundle.getString("class_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}
	private void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_id_card = (EditText) findViewById(R.id.et_id_card);
		btn_bind = (Button) findViewById(R.id.btn_bind);
		btn_bind.setOnClickListener(this);
		TextView tv_note = (TextView) findViewById(R.id.tv_note);
		tv_note.setText("请务必确保身份证号、姓名准确，否则，将无法匹配驾校信息");
	}
	//取消
	public void cancle(View v){
		finish();
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind:
			String name = et_name.getText().toString().trim();
			String id_card = et_id_card.getText().toString().trim();
			// Checks run in order: empty name, empty ID, name format, then ID validity. Each
			// failure shows a toast and breaks out without sending anything.
			if(TextUtils.isEmpty(name)){
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(TextUtils.isEmpty(id_card)){
				Toast.makeText(this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(!Utils.isTrueName(name)){
				Toast.makeText(this, "请输入正确姓名", Toast.LENGTH_SHORT).show();
				break;
			}
			IdCard idCard = new IdCard(id_card);
			// IdCard.isCorrect returns 0 for an accepted number; any other value is rejected here.
			if(idCard.isCorrect() != 0){
				Toast.makeText(this, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
				break;
			}else{
				if(bind(name,id_card)){
					Intent intent = new Intent();
					intent.setClass(BindIDCard2Activity.this, Coach2AppintmentActivity.class);
					intent.putExtra("coach_id", coach_id);
					intent.putExtra("class_id", class_id);
					startActivity(intent);
					finish();
				}
				
			}
			
			break;

		default:
			break;
		}
	
	}
	/**
	 * Set to true only by the success callbacks and never reset, so once true they stay true for
	 * this activity's lifetime.
	 */
	boolean isSuccess = false;
	boolean isIDSuccess = false;
	private boolean bind(String trueName, String IDCard) {
		// The ID card request is sent only if bindName returned true; otherwise bind returns false
		// without contacting the server again.
		boolean success = bindName(trueName);
		if(success){
			boolean idcard = bindIDCard(IDCard);
			if(idcard){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
		
	}
	/**
	 * 绑定姓名
	 */
	private boolean bindName(String trueName) {
		String traineruserid = (String) Util_sharedPreferences.getParam(this, "user_only_id", "");//学员用户标识(学员的唯一用户标识)
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject(); // 盛放数据
		try {
			json.put("userId", traineruserid);
			json.put("cnName", trueName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both bind requests send their JSON as one form field named "pars", keyed by the stored
		// user_only_id.
		params.add("pars", json.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.UPDATA_NAME, params, new AsyncHttpResponseHandler() {

			@Override //成功获取Json后回调
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG,statusCode+":"+(new String(responseBody)));
				try {
					ResponseParser responseParser = new ResponseParser(new String(responseBody));
					if (responseParser.getFlag()) {
						
						isSuccess = true;
					}else{
						Log.i(TAG, "服务器异常"+responseParser.getMsg());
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
		// Returns the field as it stands when the method ends; the callback of the request just
		// started writes it only when the response arrives.
		return isSuccess;
	}
	/**
	 * 绑定身份证
	 */
	private boolean bindIDCard(String IDCard) {
		String traineruserid = (String) Util_sharedPreferences.getParam(this, "user_only_id", "");//学员用户标识(学员的唯一用户标识)
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject(); // 盛放数据
		try {
			json.put("userId", traineruserid);
			json.put("identification", IDCard);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", json.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.UPDATA_IDCARD, params, new AsyncHttpResponseHandler() {

			@Override //成功获取Json后回调
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG,statusCode+":"+(new String(responseBody)));
				try {
					ResponseParser responseParser = new ResponseParser(new String(responseBody));
					if (responseParser.getFlag()) {
						isIDSuccess = true;
					}else{
						Log.i(TAG, "服务器异常"+responseParser.getMsg());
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
		
		// Same pattern as bindName: the value of isIDSuccess at this point is returned, and the
		// callback sets it true later on a true server flag.
		return isIDSuccess;
	}
}
