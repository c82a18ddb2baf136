/*
 * Collects feedback text and offers two phone-call buttons. onResume recomputes isLogin from the
 * stored user id every time the screen comes back, so returning from LoginActivity takes effect at
 * once. Submitting and the btn_call_kefu call need isLogin and otherwise open the login screen
 * through toLogin, while btn_join_us calls without that check. The feedback is posted as a JSON
 * string in the pars field to SUBMIT_FEED, and a success reply closes the screen.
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
import android.widget.EditText;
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
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG="FeedbackActivity";
	private EditText et_feed;
	private Button btn_feed_submit;
	private Button btn_call_kefu;
	private Button btn_join_us;
	/**
	 * Starts false, and onResume sets it before any click can arrive.
	 */
	boolean isLogin=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String uID=(String) Util_sharedPreferences.getParam(this, "user_only_id","");
		if(TextUtils.isEmpty(uID)){
			isLogin=false;
		}else{
			isLogin=true;
		}
	}
	
	/**
	 * 获取页面控件
	 */
	private void initView() {
		et_feed=(EditText) findViewById(R.id.et_feed);
		btn_feed_submit=(Button) findViewById(R.id.btn_feed_submit);
		btn_call_kefu=(Button) findViewById(R.id.btn_call_kefu);
		btn_join_us=(Button) findViewById(R.id.btn_join_us);

		btn_feed_submit.setOnClickListener(this);
		btn_call_kefu.setOnClickListener(this);
		btn_join_us.setOnClickListener(this);
	}
	
	/**
	 * 提交意见反馈
	 */
	private void submitFeed(String feed) {
		// The id is read again here instead of being cached from onResume.
		String userId= (String) Util_sharedPreferences.getParam(this, "user_only_id","");
		RequestParams params = new RequestParams();
		JSONObject j_pms = new JSONObject();
		try {
			j_pms.put("userId", userId);
			j_pms.put("message", feed);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params.add("pars", j_pms.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.SUBMIT_FEED,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG, statusCode+":"+new String(responseBody));
                try {
					ResponseParser resParser = new ResponseParser(new String(responseBody));
					if(resParser.getFlag()){
						Toast.makeText(FeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						// cancle ignores its view argument and only finishes, so passing null is
						// fine.
						cancle(null);
					}else{
						Toast.makeText(FeedbackActivity.this, "提交失败，请稍后提交", Toast.LENGTH_SHORT).show();
						Log.i(TAG, "服务器异常"+resParser.getMsg());
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed is only logged, and no toast is shown.
					e.printStackTrace();
				}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	Toast.makeText(FeedbackActivity.this, "提交失败，请稍后提交", Toast.LENGTH_SHORT).show(); 
            	Log.i(TAG, "请求失败！");
            }
		});
	}
	
	/**
	 * 返回上一页
	 * @param v
	 */
	public void cancle(View v){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feed_submit:
			// The login check comes first, so a logged-out user is sent to log in even when text
			// was typed.
			if(isLogin){
				String feed=et_feed.getText().toString().trim();
				// Input is trimmed, so text made only of spaces counts as empty and is not sent.
				if(TextUtils.isEmpty(feed)){
					Toast.makeText(FeedbackActivity.this, "请输入您的意见", Toast.LENGTH_SHORT).show();
					return;
				}
				submitFeed(feed);
			}else{
				toLogin();
			}
			break;
		case R.id.btn_join_us:
			try {  
				// ACTION_CALL places the call directly. If startActivity throws, for example
				// because the call permission is missing, the catch asks the user to dial by hand.
				Intent intent = new Intent(   
				        Intent.ACTION_CALL,   
				        Uri.parse("tel:10000000001"));   
				startActivity(intent);   
			        }
			        catch(Exception e) {
			            Toast.makeText(FeedbackActivity.this, "拨号失败，请手动输入号码", Toast.LENGTH_SHORT).show();
			            e.printStackTrace();
			        }
			break;
		case R.id.btn_call_kefu:
			// Unlike btn_join_us, this call is offered only when the user is logged in.
			if(isLogin){
				try {  
					Intent intent = new Intent(   
					        Intent.ACTION_CALL,   
					        Uri.parse("tel:10000000002"));   
					startActivity(intent);   
				        }
				        catch(Exception e) {
				            Toast.makeText(FeedbackActivity.this, "拨号失败，请手动输入号码", Toast.LENGTH_SHORT).show();
				            e.printStackTrace();
				        }
			}else{
				toLogin();
			}
			break;
		}
	}
	
	/**
	 * Plain startActivity with no result; the updated login state is picked up by onResume when
	 * the user comes back.
	 */
	private void toLogin(){
		Intent int_login = new Intent();
		int_login.setClass(FeedbackActivity.this, LoginActivity.class);
		startActivity(int_login);
	}
	
}
