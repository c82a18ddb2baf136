/*
 * Shows the logged-in user's message list and opens the message the user picks. onCreate finds the
 * views, then getInfos posts the stored user id to the list endpoint. A successful reply refills
 * msgDatas, toggles the empty-list label and posts message 1 to handler, which binds a new adapter
 * over msgDatas and attaches displayListener. Tapping a row passes that row's message id to
 * MessageDisplayActivity in the extra "infId_". A transport failure, a server failure flag or a
 * JSON error each end in a toast.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.adapter.MessageCenterAdapter;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.db.MessageCenterItem;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.util.Util_sharedPreferences;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseActivity {
	private static final String TAG = "MessageCenterActivity";
	
	private TextView hint_message;
	private ListView message_listview;
	private TextView tv_no_class_tag;
	/**
	 * The adapter and displayListener share this list, so list positions map straight to items;
	 * only the success callback refills it.
	 */
	private ArrayList<MessageCenterItem> msgDatas;
	private MessageCenterAdapter adapter;
	 /**
	  * The handler is created along with the activity, so it runs on the main thread's looper. It
	  * handles only what 1, which is sent once per successful load.
	  */
	 Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// A fresh adapter is built on every load, over the same msgDatas instance that
					// was just refilled.
					adapter = new MessageCenterAdapter(MessageCenterActivity.this, msgDatas);
					message_listview.setAdapter(adapter);
					message_listview.setOnItemClickListener(displayListener);
					break;

				default:
					break;
				}
				return true;
			}
		});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		initView();
		initDate();
	}

	private void initView() {
		hint_message = (TextView) this.findViewById(R.id.hint_message);
		message_listview = (ListView) this.findViewById(R.id.message_listview);
		tv_no_class_tag = (TextView) this.findViewById(R.id.tv_no_class_tag);
		// Created here, before getInfos runs, so the success callback can clear and fill it.
		msgDatas = new ArrayList<MessageCenterItem>();
		
		
	}

	private void initDate() {
		getInfos();
	}

	private void getInfos() {
		// Falls back to an empty string when no user id is stored, and the request is still sent
		// with that value.
		String userId = (String) Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The server takes a single form field "pars" that holds the JSON text, e.g.
		// {"userId":"42"}.
		params.add("pars", object.toString());
		Log.i(TAG, "?" + params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.GET_INFOS, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, statusCode + ":" + new String(responseBody));
				try {
					ResponseParser parser = new ResponseParser(new String(responseBody));
					if (parser.getFlag()) {
						// Cleared only after the server reports success, so a failed reload keeps
						// the previous list.
						msgDatas.clear();
						JSONArray array = parser.getDataJsonArray();
						for(int i =0 ;i<array.length();i++){
							JSONObject object = array.optJSONObject(i);
							// optString returns an empty string for a missing key instead of
							// throwing.
							String id = object.optString("id");
							String title = object.optString("title");
							String flag = object.optString("flag");
							MessageCenterItem item = new MessageCenterItem();
							item.setMsgId(id);
							item.setTitle(title);
							// The item's time is filled from the reply's flag field, not from a
							// time field.
							item.setTime(flag);
							msgDatas.add(item);
						}
						
						// An empty data array shows the no-messages label, and the handler still
						// binds an empty adapter.
						if(msgDatas.size()<=0){
							tv_no_class_tag.setVisibility(View.VISIBLE);
						}else{
							tv_no_class_tag.setVisibility(View.GONE);
						}
						handler.sendEmptyMessage(1);
					} else {
						Log.i(TAG, "请求失败！" + parser.getMsg());
						Toast.makeText(MessageCenterActivity.this, parser.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MessageCenterActivity.this, "数据获取失败,请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.i(TAG, "请求失败！");
				Toast.makeText(MessageCenterActivity.this, "数据获取失败,请稍后再试", Toast.LENGTH_SHORT).show();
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
	
	
	// 每条信息的点击显示
		private AdapterView.OnItemClickListener displayListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes msgDatas directly because the adapter was built over that same
				// list.
				intent.putExtra("infId_", msgDatas.get(position).getMsgId());
				intent.setClass(MessageCenterActivity.this, MessageDisplayActivity.class);
				startActivity(intent);
			}

		};
	
		
}
