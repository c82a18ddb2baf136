/*
 * Registers a phone number and then signs the user straight in. Tapping the code button checks the
 * number, posts it to GET_CODE and starts a 40-second TimeCount that locks that button. Tapping
 * register posts the number and the second field's text to REGISTER, and when the reply's flag is
 * true, regist chains into login with the same two values. login stores the returned profile in
 * shared preferences and opens Tab, while an already-registered reply sends the user to
 * LoginActivity instead. The dialog and time fields are shared between the request callbacks and
 * the lifecycle methods.
 */
package com.mivabex.carstudent.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.mivabex.carstudent.Tab;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.net.NetConfig;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.util.Util_sharedPreferences;
import com.mivabex.carstudent.util.Utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "RegisterActivity";
	private EditText newregister_code_et;
	private Button newregister_code_bt;
	private EditText newregister_invitation_et;
	private Button btn_register_now;
	private TextView tv_to_login;
	private String requestAccount;
	private Dialog dialog;
	/**
	 * Created in onCreate and started by getCode. onDestroy cancels it so that no later tick
	 * touches the button after the activity is gone.
	 */
	private TimeCount time;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		// A total of 40000 ms with 1000 ms ticks gives a 40-second lock before another code can be
		// requested.
		time = new TimeCount(40000, 1000);

	}
	
	private void initView() {
		newregister_code_et = (EditText) findViewById(R.id.newregister_code_et);
		newregister_code_bt = (Button) findViewById(R.id.newregister_code_bt);
		newregister_code_bt.setOnClickListener(this);
		newregister_invitation_et = (EditText) findViewById(R.id.newregister_invitation_et);
		btn_register_now = (Button) findViewById(R.id.btn_register_now);
		tv_to_login = (TextView) findViewById(R.id.tv_to_login);
		btn_register_now.setOnClickListener(this);
		tv_to_login.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// Both fields are read and trimmed on every click, even for the login link, so surrounding
		// spaces never fail the phone check.
		String phoneNum = newregister_code_et.getText().toString().trim();
		String invitation = newregister_invitation_et.getText().toString().trim();
		
		switch (v.getId()) {
		case R.id.newregister_code_bt:
			
			if (TextUtils.isEmpty(phoneNum)) {
				Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.isPhoneNumber(phoneNum)) {
				Toast.makeText(RegisterActivity.this, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			getCode(phoneNum);
			break;
		case R.id.btn_register_now:
			// Only Utils.isPhoneNumber guards this path, and any rejection, empty or malformed,
			// shows the enter-number toast.
			if (!Utils.isPhoneNumber(phoneNum)) {
				Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			// 验证码由服务器随注册与登录请求校验
			regist(phoneNum, invitation);
			
			break;
		case R.id.tv_to_login:
			Intent intent = new Intent();
			intent.setClass(RegisterActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	/**
	 * The code parameter carries whatever onClick passes, here the text of the second field, and
	 * is sent as identifyingCode. Both parameters are final so the callback can hand them on to
	 * login.
	 */
	private void regist(final String phoneNum, final String code){
		RequestParams params = new RequestParams();
		JSONObject json;
			json = new JSONObject();
		 try {
			json.put("mobile", phoneNum);
			json.put("identifyingCode", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The server takes the JSON as one form field named pars, and login and getCode wrap their
		// bodies the same way.
		params.add("pars",json.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.REGISTER, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, statusCode+":"+new String(responseBody));
				// A status other than 200 that still reaches onSuccess is ignored and shows no
				// message.
				if (statusCode==200) {
					try {
						ResponseParser parser = new ResponseParser(new String(responseBody));
						if (parser.getFlag()) {
							Log.i(TAG, "注册成功"+parser.getMsg());
							Toast.makeText(RegisterActivity.this, parser.getMsg(), Toast.LENGTH_SHORT).show();
							// A successful registration goes straight to login with the same
							// number and code, so LoginActivity is skipped.
							login(phoneNum, code);
						}else{
							String msgString = parser.getMsg();
							Log.i(TAG, parser.getMsg());
							Toast.makeText(RegisterActivity.this, parser.getMsg(), Toast.LENGTH_SHORT).show();
							// Only this exact server message redirects to LoginActivity. Any other
							// failure just shows the toast and keeps the user on this screen.
							if (msgString.equals("用户已注册！") ) {
								Intent intent = new Intent();
								intent.setClass(RegisterActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.i(TAG, "请求失败！");
			}
		});
		
	}
	/**
	 * The loading dialog is kept in the dialog field because both callbacks dismiss it, so it has
	 * to be assigned before the request is sent.
	 */
	private void login(String account, String code) {
		dialog = Utils.createLoadingDialog(this, "登陆中...");
		dialog.show();
		RequestParams params = new RequestParams();
		JSONObject json;
			json = new JSONObject();
		 try {
			json.put("loginName", account);
			json.put("identifyingCode", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars",json.toString());
		Log.i(TAG, NetConfig.RequestType.LOGIN_MOBILE+params.toString());
		new AsyncHttpClient().post(NetConfig.RequestType.LOGIN_MOBILE, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dialog.dismiss();
				Log.i(TAG, statusCode+":"+new String(responseBody));
				try {
					ResponseParser parser = new ResponseParser(new String(responseBody));
					if (parser.getFlag()) {
						Log.i(TAG, "deta数据："+parser.getDataObj());
						JSONObject obj = parser.getDataJsonObj();
						// The opt getters return empty strings for missing keys, so an absent
						// profile field is saved as empty rather than throwing.
						String account = obj.optString("login_name");
						Util_sharedPreferences.setParam(RegisterActivity.this, "user_only_id",
								obj.optString("id"));
						Util_sharedPreferences.setParam(RegisterActivity.this, "cn_name",
								obj.optString("cn_name"));
						Util_sharedPreferences.setParam(RegisterActivity.this, "identification",
								obj.optString("identification"));
						Util_sharedPreferences.setParam(RegisterActivity.this, "account_tel",
								obj.optString("tel"));
						Util_sharedPreferences.setParam(RegisterActivity.this, "resource_url",
								obj.optString("resource_url"));
						Log.i(TAG, "id:"+obj.optString("id"));
						Util_sharedPreferences.setParam(RegisterActivity.this, "account_name",
								account);
						
						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this, Tab.class);
						intent.putExtra("whichTab", "left");
						startActivity(intent);
						finish();
						// FIRST_IN is written after finish(). That works because finish only
						// schedules destruction, so the context is still usable here.
						Util_sharedPreferences.setParam(RegisterActivity.this, "FIRST_IN", false);
					}else{
						Toast.makeText(RegisterActivity.this, parser.getMsg(), Toast.LENGTH_SHORT).show();
						Log.i(TAG, "服务器异常"+parser.getMsg());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that fails to parse counts as a failed login. The dialog was already
					// dismissed at the top of onSuccess.
					Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialog.dismiss();
				Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				Log.i(TAG, "请求失败！");
			}
		});
		
	}
	/**获取验证码
	 */
	private void getCode(String num){
		RequestParams params = new RequestParams();
		JSONObject json;
			json = new JSONObject();
		 try {
			json.put("mobile", num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars",json.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.GET_CODE, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, statusCode+"");
				try {
					ResponseParser parser = new ResponseParser(new String(responseBody));
					if (statusCode==200) {
						// 验证码以短信发到该手机，注册时由服务器校验
						Log.i(TAG, "验证码:" + parser.getMsg());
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
		// The countdown starts as soon as the request is queued, before any reply arrives, so the
		// button stays locked even if the request later fails.
		time.start();
	}
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Once the 40 seconds run out, the button shows the retry text and accepts clicks
			// again.
			newregister_code_bt.setText("重新获取");
			newregister_code_bt.setTextColor(getResources().getColor(R.color.app_blue));
			newregister_code_bt.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is cleared on every tick, not once at the start, and only onFinish
			// restores it.
			newregister_code_bt.setClickable(false);
			// Integer division truncates, so 25400 ms remaining shows 25秒.
			newregister_code_bt.setText(millisUntilFinished / 1000 + "秒");
			newregister_code_bt.setTextColor(getResources().getColor(R.color.app_blue));
		}
	}
	/**
	 * Public and taking a View, so it can serve as a click handler. It only closes the screen.
	 */
	public void cancle(View v){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		time.cancel();
	}
}
