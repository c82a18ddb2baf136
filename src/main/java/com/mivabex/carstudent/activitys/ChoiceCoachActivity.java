/*
 * Lists lesson subjects from the server as buttons and sends the tapped subject's ID to
 * CoachListActivity. Each onResume clears the list and fetches it again, then recomputes isLogin
 * from the stored user ID. Taps go to LoginActivity while no user ID is stored; coming back from
 * login runs onResume again, which rebuilds the list and picks up the new login state.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.util.Util_sharedPreferences;
import com.mivabex.carstudent.util.Utils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择教练的页面
 *
 */
public class ChoiceCoachActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG="ChoiceCoachActivity";

	private LinearLayout ll_class_group;
	private LayoutInflater mInflater;
	
	/**
	 * Set by getSubName, dismissed in its callbacks and again in onDestroy.
	 */
	private Dialog  dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_coach);
		initView();
	}

	private void initView() {
		ll_class_group=(LinearLayout)findViewById(R.id.ll_class_group);
		mInflater=LayoutInflater.from(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the subject list is rebuilt each time the screen comes back to
		// the front.
		initData();
		String uID=(String) Util_sharedPreferences.getParam(this, "user_only_id", "");
		
		if (TextUtils.isEmpty(uID)) {
			isLogin=false;
		}else{
			isLogin=true;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialog.dismiss();
	}
	
	private void initData(){
		// Clearing first keeps repeated resumes from stacking duplicate buttons.
		ll_class_group.removeAllViews();
		getSubName();
	}

	private void getSubName(){
		dialog=Utils.createLoadingDialog(this, "数据加载中...");
		dialog.show();
		String userId=(String)Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params=new RequestParams();
		
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", jsonObj.toString());
		
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(NetConfig.RequestType.GET_ALL_CLASS, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dialog.dismiss();
				Log.i(TAG, statusCode+":"+new String(responseBody));
				try {
					ResponseParser parser=new ResponseParser(new String(responseBody));
					if (parser.getFlag()) {
						JSONArray array=parser.getDataJsonArray();
						// Each array entry becomes one inflated item; its button shows
						// subject_name and carries id as its tag for onClick.
						for (int i=0;i<array.length();i++) {
							JSONObject object=array.optJSONObject(i);
							String id=object.optString("id");
							String name=object.optString("subject_name");
							String msg=object.optString("subject_message");
							String order=object.optString("order_by");
							View item=mInflater.inflate(R.layout.item_sub_class, null);
							Button button=(Button)item.findViewById(R.id.btn_class_to_coach);
							button.setText(name);
							button.setTag(id);
							ll_class_group.addView(item);
							button.setOnClickListener(ChoiceCoachActivity.this);
						}
					}else{
						Toast.makeText(ChoiceCoachActivity.this, "获取科目失败请重试", Toast.LENGTH_SHORT).show();
						Log.i(TAG, "服务器异常"+parser.getMsg());
					}
					
				} catch (JSONException e) {
					Toast.makeText(ChoiceCoachActivity.this, "获取科目失败请重试", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialog.dismiss();
				Toast.makeText(ChoiceCoachActivity.this, "获取科目失败请重试", Toast.LENGTH_SHORT).show();
				Log.i(TAG,"请求失败！");
			}
		});
	}
	
	/**
	 * Set in onResume: true when user_only_id holds a non-empty string, false otherwise.
	 */
	boolean isLogin=false;
	@Override
	public void onClick(View v) {
		if (isLogin) {
			// The tag is the subject id set in getSubName; an empty one gets the failure toast
			// instead of opening the coach list.
			String id=(String) v.getTag();
			Log.i(TAG, "点击获取的id="+id);
			if (TextUtils.isEmpty(id)) {
				Toast.makeText(this, "获取科目失败请重试", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent=new Intent();
				intent.putExtra("class_id", id);
				intent.setClass(this, CoachListActivity.class);
				startActivity(intent);
			}
			
		}else{
			toLogin();
		}
		
	}
	
	private void toLogin(){
		Intent intent=new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}

	
	//退出
		public void cancle(View v) {
			
				finish();
		}
}
