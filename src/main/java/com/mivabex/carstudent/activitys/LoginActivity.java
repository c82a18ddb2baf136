/*
 * Signs a user in with a phone number and an SMS code. Pressing the code button records the number
 * in curTel, posts it to the code endpoint and starts a 60-second countdown that locks the button.
 * Login only goes ahead while the field still equals curTel. It then posts the number, the code
 * and the push registration ID, each wrapped in one JSON "pars" parameter. On success it saves the
 * returned profile and a logged-in flag to shared preferences, queues setting the push alias
 * through mJPushHandler, and closes the screen.
 */
package com.mivabex.carstudent.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.net.NetConfig;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.util.Util_sharedPreferences;
import com.mivabex.carstudent.util.Utils;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button login_btn;
	private EditText login_account_et;
	private EditText newregister_invitation_et;
	private Button newregister_code_bt;
	/**
	 * Created in onCreate, started by getCode and cancelled in onDestroy, so a countdown never
	 * outlives the activity.
	 */
	private TimeCount time;
	private TextView tv_to_forgot, tv_to_register;
	/**
	 * Loading dialog that login creates and both of its response callbacks dismiss.
	 */
	private Dialog dialog;
	/**
	 * Number the last code was requested for. It stays empty until the code button is pressed, so
	 * a login before that fails the match check unless the field is empty too.
	 */
	private String curTel = "";
	private static final String TAG = "LoginActivity";
	/**
	 * Value of Message.what for alias requests, used both for the first attempt and for timeout
	 * retries.
	 */
	private final static int MSG_SET_ALIAS = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		inintView();

		// 60000 ms in all with 1000 ms ticks. For example, a tick with 42500 ms left shows "42秒"
		// through integer division in onTick.
		time = new TimeCount(60000, 1000);
	}

	/**
	 * 初始化view
	 */
	private void inintView() {
		login_account_et = (EditText) findViewById(R.id.login_account_et);
		newregister_invitation_et = (EditText) findViewById(R.id.newregister_invitation_et);
		newregister_code_bt = (Button) findViewById(R.id.newregister_code_bt);
		newregister_code_bt.setOnClickListener(this);
		// Prefills the field with the account_name that a successful login stores. The default ""
		// keeps the cast and trim free of null when nothing is saved.
		String account = (String) Util_sharedPreferences.getParam(this,
				"account_name", "");
		if (!TextUtils.isEmpty(account.toString().trim())) {
			login_account_et.setText(account.toString().trim());
		}
		login_btn = (Button) findViewById(R.id.login_btn);
		tv_to_forgot = (TextView) findViewById(R.id.tv_to_forgot);
		tv_to_register = (TextView) findViewById(R.id.tv_to_register);
		tv_to_forgot.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_btn.setOnClickListener(this);
		tv_to_forgot.setOnClickListener(this);
		tv_to_register.setOnClickListener(this);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void cancle(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		String loginNmae = login_account_et.getText().toString().trim();
		switch (v.getId()) {
		// 获取验证码
		case R.id.newregister_code_bt:
			// Recorded before the emptiness check, so even an empty or rejected number becomes the
			// one that login compares against.
			curTel = login_account_et.getText().toString().trim();
			if (TextUtils.isEmpty(loginNmae)) {
				Toast.makeText(LoginActivity.this, "电话号码不正确",
						Toast.LENGTH_SHORT).show();
			} else {
				getCode(loginNmae);
			}

			break;
		// 登录
		case R.id.login_btn:
			// The match check runs before the other validation. With curTel "13800000000", an
			// edited field of "13800000001" gets the change-number toast and never reaches the
			// format check.
			if (!loginNmae.equals(curTel.trim())) {
				Toast.makeText(LoginActivity.this, "请勿更换手机号码",
						Toast.LENGTH_SHORT).show();
			} else {
				// Reached only when the field equals curTel. An empty field here means the code
				// was also requested with an empty field.
				if (TextUtils.isEmpty(loginNmae)) {
					Toast.makeText(LoginActivity.this, "用户名不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!Utils.isPhoneNumber(loginNmae)) {
					Toast.makeText(LoginActivity.this, "电话号码不正确",
							Toast.LENGTH_SHORT).show();
					return;
				}
				String invitation = newregister_invitation_et.getText()
						.toString().trim();
				if (TextUtils.isEmpty(invitation)) {
					Toast.makeText(LoginActivity.this, "验证码为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 验证码由服务器随登录请求校验
				login(loginNmae, invitation);
			}

			break;
		// 注册
		case R.id.tv_to_register:
			Intent foIntent = new Intent();
			foIntent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(foIntent);
			break;
		case R.id.tv_to_forgot:
			startActivity(new Intent(LoginActivity.this, ForgotPwdActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param num
	 */
	private void getCode(String num) {
		// 获取短信验证码
		RequestParams params = new RequestParams();
		// The number goes in as both "mobile" and "alias". A JSONException only prints, and the
		// request still goes out with whatever was added.
		JSONObject object = new JSONObject();
		try {
			object.put("mobile", num);
			object.put("alias", num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", object.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.GET_CODE, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.i(TAG, String.valueOf(statusCode));
						try {
							ResponseParser parser = new ResponseParser(
									new String(responseBody));
							// A 200 reply only logs the server message. The screen gives no
							// feedback either way, and an unparsable body is only printed.
							if (statusCode == 200) {
								// 验证码以短信发到该手机，登录时由服务器校验
								Log.i(TAG, "验证码:" + parser.getMsg());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Log.i(TAG, "请求失败！");

					}
				});
		// Starts right after the request is queued, not when it succeeds, so the button locks for
		// 60 s even if the request fails.
		time.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	/**
	 * 登录
	 * 
	 * @param account
	 */
	private void login(String account, String code) {
		// Shown before the request. Each path through the callbacks dismisses it, including parse
		// errors, which run after the dismiss.
		dialog = Utils.createLoadingDialog(this, "登陆中...");
		dialog.show();
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("loginName", account);
			object.put("identifyingCode", code);

			// The alias is the push registration ID, which setAlias later uses again. It may be
			// empty before push registration completes.
			object.put("alias",
					JPushInterface.getRegistrationID(getApplicationContext()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", object.toString());
		Log.i(TAG, NetConfig.RequestType.LOGIN_MOBILE + params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.LOGIN_MOBILE, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dialog.dismiss();
						Log.i(TAG,
								statusCode + ":" + new String(responseBody));
						try {
							ResponseParser parser = new ResponseParser(
									new String(responseBody));
							// Only the flag decides success. The HTTP status is only logged.
							if (parser.getFlag()) {
								Log.i(TAG, "deta数据：" + parser.getDataObj());
								JSONObject object = parser.getDataJsonObj();
								String login_name = object
										.optString("login_name");
								Util_sharedPreferences.setParam(
										LoginActivity.this, "user_only_id",
										object.optString("id"));
								Util_sharedPreferences.setParam(
										LoginActivity.this, "cn_name",
										object.optString("cn_name"));
								Util_sharedPreferences.setParam(
										LoginActivity.this, "identification",
										object.optString("identification"));
								Util_sharedPreferences.setParam(
										LoginActivity.this, "account_tel",
										object.optString("tel"));
								Util_sharedPreferences.setParam(
										LoginActivity.this, "resource_url",
										object.optString("resource_url"));
								Log.i(TAG,
										"id:"
												+ object.optString("id"));
								// Saved so the next visit can prefill the account field in
								// inintView.
								Util_sharedPreferences.setParam(
										LoginActivity.this, "account_name",
										login_name);
								// 推送
								setAlias(JPushInterface
										.getRegistrationID(getApplicationContext()));
								// Set only after the profile fields are written, then the activity
								// closes and hands control back to the screen below.
								Util_sharedPreferences.setParam(
										LoginActivity.this,
										"HAVE_LOGIN_TAG", true);
								finish();
								
							} else {
								// A rejected login clears the flag and shows the server's own
								// message.
								Util_sharedPreferences.setParam(
										LoginActivity.this,
										"HAVE_LOGIN_TAG", false);
								Toast.makeText(LoginActivity.this,
										parser.getMsg(), Toast.LENGTH_SHORT)
										.show();
								Log.i(TAG, "服务器异常" + parser.getMsg());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(LoginActivity.this, "登录失败",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialog.dismiss();
						Toast.makeText(LoginActivity.this, "登录失败",
								Toast.LENGTH_SHORT).show();
						Log.i(TAG, "请求失败！");

					}
				});
	}

	/**
	 * Sends the alias through the handler instead of calling the push API directly, so first
	 * attempts and delayed retries share one path.
	 */
	private void setAlias(String str) {
		String alias = str;
		if (TextUtils.isEmpty(alias)) {
			return;
		}
		// 调用JPush API设置Alias
		mJPushHandler
				.sendMessage(mJPushHandler.obtainMessage(MSG_SET_ALIAS, alias));

	}

	// 验证码倒计时
	class TimeCount extends CountDownTimer {
		/**
		 * The countdown works only on newregister_code_bt, so it needs inintView to have run
		 * first.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Makes the button clickable again once the full 60 s have passed.
			newregister_code_bt.setText("重新获取");
			newregister_code_bt.setTextColor(getResources().getColor(
					R.color.bg_green));
			newregister_code_bt.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabled on every tick rather than once at start, so the button stays locked for the
			// whole countdown.
			newregister_code_bt.setClickable(false);
			newregister_code_bt.setText(millisUntilFinished / 1000 + "秒");
			newregister_code_bt.setTextColor(getResources().getColor(
					R.color.bg_green));
		}
	}

	/**********************************************************************
	 * 推送相关
	 */

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// 0 means success. 6002 is a timeout that is retried after 60000 ms when the device is
			// connected, and it can repeat for as long as timeouts continue. Any other code is
			// only logged.
			switch (code) {
			case 0:
				String logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (Utils.isConnected(getApplicationContext())) {
					mJPushHandler.sendMessageDelayed(
							mJPushHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};

	/**
	 * Built during construction with the no-argument constructor, so it runs on the looper of the
	 * thread that creates the activity. Each alias message sets the alias with null tags and
	 * reports to mAliasCallback.
	 */
	private final Handler mJPushHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks and onFinish from touching the button after the activity is gone.
		time.cancel();
	}

	@Override
	public void onBackPressed() {
		// Closes the screen the same way as the back control. Null is passed because cancle never
		// reads its view.
		cancle(null);
	}

}
