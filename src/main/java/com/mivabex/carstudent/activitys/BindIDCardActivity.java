/*
 * Collects a real name and ID card number, checks both on the device, then runs three server posts
 * in a chain: create a coupon for the enrollment ID passed in, update the user's Chinese name,
 * then update the ID number. Each step starts only from the previous step's success callback, so a
 * failure at any step stops the chain. Every post takes the user ID from shared preferences under
 * user_only_id and sends a JSON object as the single form field pars. The last step opens
 * DiscountCodeActivity with a message and closes this screen.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * 输入身份证号码
 *
 */
public class BindIDCardActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG ="BindIDCardActivity";
	
	private EditText et_name;
	private EditText et_id_card;
	private Button btn_bind;
	
	/**
	 * Loading dialog shown by createCoupon and dismissed in either of its callbacks; the later
	 * steps of the chain show no dialog.
	 */
	private Dialog dialog;
	
	/**
	 * Set from the driving_id extra in onCreate and sent as drivingId in the coupon request.
	 */
	private String d_id="";//报名ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_id);
		try {
			// getExtras() returns null when the intent carries no extras; the exception this
			// causes is caught, so d_id stays empty and the activity is not finished.
			d_id=getIntent().getExtras().getString("driving_id");
			if (TextUtils.isEmpty(d_id)) {
				// finish() does not return from onCreate, so initView below still runs before the
				// activity closes.
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}
	
	private void initView(){
		et_name=(EditText)findViewById(R.id.et_name);
		et_id_card=(EditText)findViewById(R.id.et_id_card);
		btn_bind=(Button)findViewById(R.id.btn_bind);
		btn_bind.setOnClickListener(this);
	}
	
	public void cancle(View v){
			finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind:
			// Both inputs are trimmed, so a field holding only spaces counts as empty.
			String name=et_name.getText().toString().trim();
			String id_card=et_id_card.getText().toString().trim();
			// Checks run in this order and only the first failing one shows its toast: empty name,
			// empty ID, a name rejected by Utils.isTrueName, then the IdCard check.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(id_card)){
				Toast.makeText(this, "身份证号码不能为空", Toast.LENGTH_SHORT).show();
			}else if(!Utils.isTrueName(name)){  
				Toast.makeText(this, "请输入正确姓名", Toast.LENGTH_SHORT).show();
			}else{
				IdCard idCard=new IdCard(id_card);
				// Only a result of 0 from isCorrect lets the request go out; any other value shows
				// the invalid-number toast.
				if (idCard.isCorrect()==0) {
					createCoupon(d_id, name, id_card);
				}else{
					Toast.makeText(this, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Last step of the chain, called from midifyCnName's success callback with the ID number the
	 * user typed.
	 */
	public void midifyIDCard(final String idc){
		String userId=(String)Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params=new RequestParams();
		
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("userId", userId);
			jsonObj.put("identification", idc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", jsonObj.toString());
		
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(NetConfig.RequestType.UPDATA_IDCARD, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, statusCode+":"+new String(responseBody));
				try {
					// ResponseParser can throw JSONException on a body that is not valid JSON; in
					// that case nothing is opened and this screen stays.
					ResponseParser parser=new ResponseParser(new String(responseBody));
					Intent mIntent=new Intent();
					mIntent.setClass(BindIDCardActivity.this,DiscountCodeActivity.class);
					// Both outcomes open DiscountCodeActivity and close this screen; only the
					// flag_have text differs, and the ID number is saved under identification only
					// on success.
					if (parser.getFlag()) {
						
						Util_sharedPreferences.setParam(BindIDCardActivity.this, "identification", idc);
						mIntent.putExtra("flag_have", "生成优惠卷成功！");
					}else{
						mIntent.putExtra("flag_have", parser.getMsg());
						Log.i(TAG, "服务器异常"+parser.getMsg());
					}
					BindIDCardActivity.this.startActivity(mIntent);
					BindIDCardActivity.this.finish();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(BindIDCardActivity.this, "修改失败，请重试", Toast.LENGTH_SHORT).show();
				Log.i(TAG,"请求失败！");
			}
		});
	}
	
	/**
	 * Second step: sends only the name, and carries IDCard through so its success callback can
	 * start the ID update.
	 */
	public void midifyCnName(final String name,final String IDCard){
		String userId=(String)Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params=new RequestParams();
		
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("userId", userId);
			jsonObj.put("cnName", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", jsonObj.toString());
		
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(NetConfig.RequestType.UPDATA_NAME, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, statusCode+":"+new String(responseBody));
				try {
					ResponseParser parser=new ResponseParser(new String(responseBody));
					if (parser.getFlag()) {
						
						// The name is saved under cn_name before the ID request starts, so it
						// stays saved even if that later request fails.
						Util_sharedPreferences.setParam(BindIDCardActivity.this, "cn_name", name);
						midifyIDCard(IDCard);
					}else{
						Toast.makeText(BindIDCardActivity.this, parser.getMsg(), Toast.LENGTH_SHORT).show();
						Log.i(TAG, "服务器异常"+parser.getMsg());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed request here is only logged; the user sees no toast and the chain
				// stops.
				Log.i(TAG,"请求失败！");
			}
		});
	}
	
	/**
	 *  领取优惠券，成功后依次更新姓名和身份证号
	 */
		private void createCoupon(String dId,final String trueName,final String IDCard){
		// First step of the chain; the loading dialog is kept in the field so both callbacks can
		// dismiss it.
		dialog=Utils.createLoadingDialog(this, "提交中...");
		dialog.show();
		String userId=(String)Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params=new RequestParams();
		
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("userId", userId);
			jsonObj.put("drivingId", dId);
			jsonObj.put("cnName", trueName);
			// Name and ID number are sent here as well, and then sent again by the two update
			// calls that follow.
			jsonObj.put("identification", IDCard);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", jsonObj.toString());
		Log.i(TAG, "params:"+params);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(NetConfig.RequestType.CRATE_COUPON, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Dismissing before parsing means the dialog closes even when the body cannot be
				// parsed.
				dialog.dismiss();
				Log.i(TAG, statusCode+":"+new String(responseBody));
				try {
					ResponseParser parser=new ResponseParser(new String(responseBody));
					if (parser.getFlag()) {
						// On success the server's message is shown and the name update starts.
						Toast.makeText(BindIDCardActivity.this, parser.getMsg(), Toast.LENGTH_SHORT).show();
						midifyCnName(trueName,IDCard);
					}else{
						Toast.makeText(BindIDCardActivity.this, parser.getMsg(), Toast.LENGTH_SHORT).show();
						Log.i(TAG, "服务器异常"+parser.getMsg());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialog.dismiss();
				Log.i(TAG,"请求失败！");
			}
		});
	}
	
}
