/*
 * Shows one message, fetched by its id. onCreate reads the id passed in the "infId_" extra and
 * finds the text views, then getInfoDetail posts that id with flag "0" to the detail endpoint. On
 * a successful reply, the data object fills the title, content, time and publisher views. A
 * server-side failure toasts the server's own message, and transport or JSON errors toast a
 * generic retry notice.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.net.ResponseParser;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息展示
 *
 */
public class MessageDisplayActivity extends BaseActivity {
	private static final String TAG = "MessageDisplayActivity";
	
	private TextView msg_title;
	private TextView msg_content;
	private TextView msg_cn_name;
	private TextView msg_time;
	private TextView tv_no_class_tag;
	
	private String infId_;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_display);
		try {
			// Any failure here, such as an intent with no extras, is swallowed and leaves infId_
			// null.
			infId_ =getIntent().getExtras().getString("infId_");
		} catch (Exception e) {e.printStackTrace();}
		initView();
		initData();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		getInfoDetail();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		msg_title = (TextView)this.findViewById(R.id.msg_title);
		msg_content = (TextView)this.findViewById(R.id.msg_content);
		msg_time = (TextView)this.findViewById(R.id.msg_time);
		msg_cn_name = (TextView)this.findViewById(R.id.msg_cn_name);
		
		tv_no_class_tag = (TextView) this.findViewById(R.id.tv_no_class_tag);
	}

	private void getInfoDetail() {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			// When infId_ is null, org.json's put removes the key, so the request carries
			// {"flag":"0"} with no id.
			object.put("infId", infId_);
			// The detail request always sends flag as the string "0" alongside the id.
			object.put("flag", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Uses the same envelope as the list request: one form field "pars" that carries the JSON
		// text.
		params.add("pars", object.toString());
		Log.i(TAG, "?" + params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.GET_INFOS_DETAIL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, statusCode + ":" + new String(responseBody));
				try {
					ResponseParser parser = new ResponseParser(new String(responseBody));
					if (parser.getFlag()) {
						// Missing fields come back from optString as empty strings, so the
						// matching views are shown empty.
						JSONObject object = parser.getDataJsonObj();
						String title = object.optString("title");
						String flag = object.optString("flag");
						String create_time = object.optString("create_time");
						String context = object.optString("context");
						String cn_name =object.optString("cn_name");
						msg_title.setText(title);
						// The body text comes from the reply's "context" key.
						msg_content.setText(context);
						msg_time.setText(create_time);
						// The publisher name is shown after a fixed label, so a cn_name of "X"
						// becomes "发布人:X".
						msg_cn_name.setText("发布人:"+cn_name);
						
						
						
						
					} else {
						Log.i(TAG, "请求失败！" + parser.getMsg());
						Toast.makeText(MessageDisplayActivity.this, parser.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MessageDisplayActivity.this, "数据获取失败,请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.i(TAG, "请求失败！");
				Toast.makeText(MessageDisplayActivity.this, "数据获取失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	

	
	/********************************** 点击事件 ******************************************/
	/**
	 * 退出界面
	 */
	public void cancle(View v) {
		this.finish();
	}
}
