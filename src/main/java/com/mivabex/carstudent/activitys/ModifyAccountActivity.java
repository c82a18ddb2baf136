/*
 * Screen that lets a signed-in user change one profile field (phone, real name, ID card number or
 * login name), chosen by the "MODIFY_TAG" intent extra. onCreate reads the tag, binds the views,
 * and initData sets the title, the input hint and whether rl_03 is shown. onClick checks the typed
 * text and sends it to one of the midify* methods. Each of these posts a JSON object, holding the
 * stored "user_only_id", as the form field "pars" to a NetConfig endpoint; when ResponseParser
 * reports a true flag, it saves the new value in shared preferences and closes the screen. The
 * code button calls getCode, which asks for an SMS code and starts a TimeCount that locks the
 * button until the countdown ends.
 */
package com.mivabex.carstudent.activitys;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.net.NetConfig;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.util.IdCard;
import com.mivabex.carstudent.util.Util_sharedPreferences;
import com.mivabex.carstudent.util.Utils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAccountActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "ModifyAccountActivity";
	private TextView qcharge_title;
	private Button btn_cancel, btn_sure;
	private EditText et_modify;
	/**
	 * Starts as "" so that, if reading the extras throws, the endsWith checks in initData and
	 * onClick still run; an empty tag matches no suffix, so the title stays empty and the confirm
	 * button does nothing.
	 */
	private String modifyTag = "";
	private RelativeLayout rl_03;
	private Button newregister_code_bt;
	private EditText newregister_invitation_et;
	/**
	 * Created in onCreate, started by getCode and cancelled in onDestroy, so one timer instance is
	 * reused for every code request.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		try {
			// If getExtras() is null, the call throws, the exception is caught, and modifyTag
			// keeps its "" default.
			modifyTag = this.getIntent().getExtras().getString("MODIFY_TAG");
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
		initData();
		// Counts down 40000 ms in 1000 ms steps; onTick shows whole seconds left, so 25400 ms
		// remaining is shown as "25秒".
		time = new TimeCount(40000, 1000);
	}

	private void initData() {
		String titleTxt = "";
		// Fields are chosen by suffix match, not equality, so any tag ending in "tel" selects
		// phone mode; this is the only mode that shows rl_03.
		if (modifyTag.endsWith("tel")) {
			titleTxt = "修改电话";
			rl_03.setVisibility(View.VISIBLE);
			et_modify.setHint("请输入新手机号");
		} else {
			rl_03.setVisibility(View.GONE);
			if (modifyTag.endsWith("cn_name")) {
				titleTxt = "修改真实姓名";
				et_modify.setHint("请输入您的真实姓名");
			} else if (modifyTag.endsWith("id_card")) {
				titleTxt = "修改身份证";
				et_modify.setHint("请输入您的真实身份证号码");
			} else if (modifyTag.endsWith("account")) {
				titleTxt = "修改用户名";
				et_modify.setHint("请输入新账号");
			}
		}
		qcharge_title.setText(titleTxt);
	}

	private void initView() {
		qcharge_title = (TextView) findViewById(R.id.qcharge_title);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		et_modify = (EditText) findViewById(R.id.et_modify);
		rl_03 = (RelativeLayout) findViewById(R.id.rl_03);
		newregister_invitation_et = (EditText) findViewById(R.id.newregister_invitation_et);
		newregister_code_bt = (Button) findViewById(R.id.newregister_code_bt);
		newregister_code_bt.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	/**
	 * Sends only the new number as "mobile"; the code itself is not checked here and is later sent
	 * with the phone update in midifyTel.
	 */
	private void getCode(String num) {
		RequestParams params = new RequestParams();
		JSONObject obj = new JSONObject();
		try {
			obj.put("mobile", num);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		params.add("pars", obj.toString());

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.GET_CODE, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The success handler only logs; the user gets feedback only when the body
						// fails to parse as JSON.
						Log.i(TAG, String.valueOf(statusCode));
						try {
							ResponseParser parser = new ResponseParser(
									new String(responseBody));
							if (statusCode == 200) {
								// 验证码以短信发到新手机，修改时由服务器校验
								Log.i(TAG, "验证码:" + parser.getMsg());
							}
						} catch (JSONException e) {

							e.printStackTrace();
							Toast.makeText(ModifyAccountActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

						// A network failure is only logged, with no toast, while the countdown
						// already started below keeps the button locked.
						Log.i(TAG, "请求失败！");
					}
				});
		// Runs right after the request is queued, not after a reply, so the button is locked even
		// if the request later fails.
		time.start();
	}

	@Override
	public void onClick(View v) {
		// Read once for every button; for the code button this is the new phone number typed in
		// et_modify, not the code field.
		String modifyTxt = et_modify.getText().toString().trim();
		switch (v.getId()) {
		case R.id.newregister_code_bt:
			// The code button checks et_modify, which must hold a number passing
			// Utils.isPhoneNumber, before any request is made.
			if (TextUtils.isEmpty(modifyTxt)) {
				Toast.makeText(ModifyAccountActivity.this, "验证码为空", Toast.LENGTH_SHORT).show();
			} else if (!Utils.isPhoneNumber(modifyTxt)) {
				Toast.makeText(ModifyAccountActivity.this, "请输入正确手机号码",
						Toast.LENGTH_SHORT).show();
			} else {
				getCode(modifyTxt);
			}
			break;
		case R.id.btn_cancel:
			cancle();
			break;
		case R.id.btn_sure:
			// The empty check covers every mode; only phone mode also requires the code field to
			// be non-empty before sending.
			if (TextUtils.isEmpty(modifyTxt)) {
				Toast.makeText(ModifyAccountActivity.this, "输入为空", Toast.LENGTH_SHORT).show();
			} else if (modifyTag.endsWith("account")) {
				midifyAccount(modifyTxt);
			} else if (modifyTag.endsWith("tel")) {
				String invitation = newregister_invitation_et.getText()
						.toString().trim();
				if (TextUtils.isEmpty(invitation)) {
					Toast.makeText(ModifyAccountActivity.this, "验证码为空", Toast.LENGTH_SHORT).show();
				} else {
					midifyTel(modifyTxt, invitation);
				}
			} else if (modifyTag.endsWith("cn_name")) {
				midifyCnName(modifyTxt);
			} else if (modifyTag.endsWith("id_card")) {
				midifyIDCard(modifyTxt);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 修改身份证
	 */
	public void midifyIDCard(final String idc) {
		// The ID number is accepted only when isCorrect() returns 0; any other return value shows
		// the error toast and nothing is sent.
		IdCard idcard = new IdCard(idc);
		if (idcard.isCorrect() != 0) {
			Toast.makeText(ModifyAccountActivity.this, "请输入正确身份证号码", Toast.LENGTH_SHORT).show();
		} else {
			String stmb_user_only_id_ses = (String) Util_sharedPreferences
					.getParam(ModifyAccountActivity.this, "user_only_id", "");
			RequestParams params = new RequestParams();
			JSONObject obj = new JSONObject();
			try {
				obj.put("userId", stmb_user_only_id_ses);
				obj.put("identification", idc);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			params.add("pars", obj.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(NetConfig.RequestType.UPDATA_IDCARD, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							Log.i(TAG, statusCode + ":" + new String(responseBody));
							try {
								ResponseParser parser = new ResponseParser(
										new String(responseBody));
								// On a true flag the new value is saved locally and the screen
								// closes; on a false flag the server message is shown and the
								// screen stays open for another try.
								if (parser.getFlag()) {
									Toast.makeText(ModifyAccountActivity.this,
											parser.getMsg(), Toast.LENGTH_SHORT).show();
									Util_sharedPreferences.setParam(
											ModifyAccountActivity.this,
											"identification", idc);
									cancle();
								} else {
									Toast.makeText(ModifyAccountActivity.this,
											parser.getMsg(), Toast.LENGTH_SHORT).show();
									Log.i(TAG, "服务器异常" + parser.getMsg());
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Covers network or HTTP errors; the screen stays open so the user can
							// confirm again.
							Toast.makeText(ModifyAccountActivity.this,
									"修改失败，请重试", Toast.LENGTH_SHORT).show();
							Log.i(TAG, "请求失败！");
						}
					});
		}
	}

	/**
	 * 修改真实姓名
	 */
	public void midifyCnName(final String name) {
		// Utils.isTrueName decides whether the name is acceptable; a rejected name never reaches
		// the server.
		if (!Utils.isTrueName(name)) {
			Toast.makeText(ModifyAccountActivity.this, "请输入正确姓名", Toast.LENGTH_SHORT).show();
		} else {
			String stmb_user_only_id_ses = (String) Util_sharedPreferences
					.getParam(ModifyAccountActivity.this, "user_only_id", "");
			RequestParams params = new RequestParams();
			JSONObject obj = new JSONObject();
			try {
				obj.put("userId", stmb_user_only_id_ses);
				obj.put("cnName", name);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			params.add("pars", obj.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(NetConfig.RequestType.UPDATA_NAME, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							Log.i(TAG, statusCode + ":" + new String(responseBody));
							try {
								ResponseParser parser = new ResponseParser(
										new String(responseBody));
								if (parser.getFlag()) {
									Toast.makeText(ModifyAccountActivity.this,
											parser.getMsg(), Toast.LENGTH_SHORT).show();
									Util_sharedPreferences.setParam(
											ModifyAccountActivity.this,
											"cn_name", name);
									cancle();
								} else {
									Toast.makeText(ModifyAccountActivity.this,
											parser.getMsg(), Toast.LENGTH_SHORT).show();
									Log.i(TAG, "服务器异常" + parser.getMsg());
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(ModifyAccountActivity.this,
									"修改失败，请重试", Toast.LENGTH_SHORT).show();
							Log.i(TAG, "请求失败！");
						}
					});
		}
	
	}

	/**
	 * 修改电话
	 */
	public void midifyTel(final String tel, String code) {
		// The number is checked again here, even though getCode already checked it, because the
		// confirm button can be pressed without requesting a code.
		if (!Utils.isPhoneNumber(tel)) {
			Toast.makeText(ModifyAccountActivity.this, "请输入正确手机号码",
					Toast.LENGTH_SHORT).show();
		} else {
			String stmb_user_only_id_ses = (String) Util_sharedPreferences
					.getParam(ModifyAccountActivity.this, "user_only_id", "");
			RequestParams params = new RequestParams();
			JSONObject obj = new JSONObject();
			try {
				obj.put("userId", stmb_user_only_id_ses);
				obj.put("mobile", tel);
				// The SMS code goes to the server with the number, and the server decides whether
				// the change is allowed.
				obj.put("identifyingCode", code);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			params.add("pars", obj.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(NetConfig.RequestType.UPDATA_TEL, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							Log.i(TAG, statusCode + ":" + new String(responseBody));
							try {
								ResponseParser parser = new ResponseParser(
										new String(responseBody));
								if (parser.getFlag()) {
									Toast.makeText(ModifyAccountActivity.this,
											parser.getMsg(), Toast.LENGTH_SHORT).show();
									Util_sharedPreferences.setParam(
											ModifyAccountActivity.this,
											"account_tel", tel);
									cancle();
								} else {
									Toast.makeText(ModifyAccountActivity.this,
											parser.getMsg(), Toast.LENGTH_SHORT).show();
									Log.i(TAG, "服务器异常" + parser.getMsg());
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(ModifyAccountActivity.this,
									"修改失败，请重试", Toast.LENGTH_SHORT).show();
							Log.i(TAG, "请求失败！");
						}
					});
		}
	}

	/**
	 * 修改账号
	 */
	public void midifyAccount(final String account) {
		// A new login name must pass the same phone number check as the phone field, so only
		// numbers are accepted as account names.
		if (!Utils.isPhoneNumber(account)) {
			Toast.makeText(ModifyAccountActivity.this, "请输入正确手机号码",
					Toast.LENGTH_SHORT).show();
		} else {
			String stmb_user_only_id_ses = (String) Util_sharedPreferences
					.getParam(ModifyAccountActivity.this, "user_only_id", "");
			RequestParams params = new RequestParams();
			JSONObject obj = new JSONObject();
			try {
				obj.put("userId", stmb_user_only_id_ses);
				obj.put("loginName", account);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			params.add("pars", obj.toString());

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(NetConfig.RequestType.UPDATA_ACCOUNT, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							Log.i(TAG, statusCode + ":" + new String(responseBody));
							try {
								ResponseParser parser = new ResponseParser(
										new String(responseBody));
								if (parser.getFlag()) {
									Toast.makeText(ModifyAccountActivity.this,
											parser.getMsg(), Toast.LENGTH_SHORT).show();
									Util_sharedPreferences.setParam(
											ModifyAccountActivity.this,
											"account_name", account);
									cancle();
								} else {
									Toast.makeText(ModifyAccountActivity.this,
											parser.getMsg(), Toast.LENGTH_SHORT).show();
									Log.i(TAG, "服务器异常" + parser.getMsg());
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(ModifyAccountActivity.this,
									"修改失败，请重试", Toast.LENGTH_SHORT).show();
							Log.i(TAG, "请求失败！");
						}
					});
		}
	}

	/**
	 * Public overload with the (View) signature used by layout click attributes; it just delegates
	 * to the private cancle().
	 */
	public void cancle(View v) {
		cancle();
	}

	/**
	 * Shared exit path for the cancel button and every successful update; finishing ends the
	 * activity, and onDestroy then stops the timer.
	 */
	private void cancle() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running countdown so its callbacks no longer change the button after the
		// activity is gone.
		time.cancel();
	}

	/**
	 * Inner, non-static class so its callbacks can reach newregister_code_bt and getResources() of
	 * the activity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕
			newregister_code_bt.setText("重新获取");
			newregister_code_bt
					.setTextColor(getResources().getColor(R.color.app_blue));
			// Clickable again only when the full countdown ends, which lets the user ask for a new
			// code.
			newregister_code_bt.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// Set on every tick, not once at start, so the button stays locked for the whole
			// countdown.
			newregister_code_bt.setClickable(false);// 防止重复点击
			newregister_code_bt.setText(millisUntilFinished / 1000 + "秒");
			newregister_code_bt
					.setTextColor(getResources().getColor(R.color.app_blue));
		}
	}
}
