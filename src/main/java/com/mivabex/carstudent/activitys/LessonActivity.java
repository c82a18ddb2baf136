/*
 * Loads the signed-in user's practice lessons from the server and shows them in a list with four
 * filter tabs, each tab showing a count. onCreate opens the login screen when no user id is
 * stored, then binds the views. Both onResume and pull-to-refresh lead to getLessonList, which
 * posts the stored id and then handles the response. A successful response refills the shared
 * lessons list, sets the tab counts from the "jr" object and signals lessonHandler, which binds
 * the list and then clicks the waiting tab. rhandler ends the refresh animation after every
 * response, whether it succeeds or fails.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.adapter.LessonAdapter;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.db.LessonItem;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.ui.RefreshableView;
import com.mivabex.carstudent.util.Util_sharedPreferences;
import com.mivabex.carstudent.util.Utils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonActivity extends BaseActivity implements RefreshableView.RefreshListener {
	private static final String TAG = "LessonActivity";
	private RefreshableView refresh_root;
	private RefreshableView mRefreshableView;
	private TextView tv_lesson_all;
	private TextView tv_lesson_wait;
	private TextView tv_lesson_over;
	private TextView tv_lesson_ungo;
	private ListView lv_lesson_info;
	private TextView tv_no_class_tag;
	/**
	 * Cleared and refilled on each successful parse. The tab filters copy matching items into new
	 * lists, so this full list is never narrowed.
	 */
	private ArrayList<LessonItem> lessons;
	private Dialog dialog;
	private static final int MSG_LOADING = 1;
	private static final int MSG_LOADED = 2;
	private LessonAdapter lessonAdapter;
	/**
	 * MSG_LOADING, sent by onRefresh, starts a reload. MSG_LOADED stops the pull-to-refresh
	 * indicator and is sent from both the success and the failure callback.
	 */
	Handler rhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOADING:
				LessonActivity.this.getLessonList();
				break;
			case MSG_LOADED:
				mRefreshableView.finishRefresh();
				break;
			default:
				break;
			}
		};
	};
	boolean isLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson);
		lessons = new ArrayList<LessonItem>();
		try {
			// mRefreshableView and refresh_root are looked up by the same id, so they point at one
			// view. This field gets the refresh listener and finishRefresh, and the other one gets
			// the visibility changes.
			mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
			mRefreshableView.setRefreshListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty string, the default, means no id is stored. The activity is not finished after
		// starting the login screen, so initView and the load in onResume still run.
		String uID = (String) Util_sharedPreferences.getParam(this,
				"user_only_id", "");
		if (TextUtils.isEmpty(uID)) {
			isLogin = false;
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			isLogin = true;
		}
		initView();

	}

	private void initView() {
		tv_lesson_all = (TextView) findViewById(R.id.tv_lesson_all);
		tv_lesson_wait = (TextView) findViewById(R.id.tv_lesson_wait);
		tv_lesson_over = (TextView) findViewById(R.id.tv_lesson_over);
		tv_lesson_ungo = (TextView) findViewById(R.id.tv_lesson_ungo);
		tv_lesson_all.setOnClickListener(srotClickListener);
		tv_lesson_wait.setOnClickListener(srotClickListener);
		tv_lesson_over.setOnClickListener(srotClickListener);
		tv_lesson_ungo.setOnClickListener(srotClickListener);
		lv_lesson_info = (ListView) findViewById(R.id.lv_lesson_info);
		tv_no_class_tag = (TextView) findViewById(R.id.tv_no_class_tag);
		refresh_root = (RefreshableView) findViewById(R.id.refresh_root);

	}

	/**
	 * Maps each tab to a type code: wait keeps "0", over keeps "1", ungo keeps "2", and all shows
	 * the unfiltered list. Every click builds a new adapter over the chosen list.
	 */
	private View.OnClickListener srotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.tv_lesson_all:
				setSeachData(1);

				lessonAdapter = new LessonAdapter(LessonActivity.this, lessons);
				lv_lesson_info.setAdapter(lessonAdapter);
				lessonAdapter.notifyDataSetChanged();

				break;

			case R.id.tv_lesson_wait:
				setSeachData(2);
				ArrayList<LessonItem> waitArrayList = new ArrayList<LessonItem>();
				// For example, lessons with types "0", "1", "0" give a waiting list of two items,
				// in their original order.
				for (int i = 0; i < lessons.size(); i++) {
					if (lessons.get(i).getType().equals("0")) {
						waitArrayList.add(lessons.get(i));
					}
				}

				lessonAdapter = new LessonAdapter(LessonActivity.this,
						waitArrayList);
				lv_lesson_info.setAdapter(lessonAdapter);
				lessonAdapter.notifyDataSetChanged();

				break;

			case R.id.tv_lesson_over:
				setSeachData(3);
				ArrayList<LessonItem> overArrayList = new ArrayList<LessonItem>();
				for (int i = 0; i < lessons.size(); i++) {
					if (lessons.get(i).getType().equals("1")) {
						overArrayList.add(lessons.get(i));
					}
				}

				lessonAdapter = new LessonAdapter(LessonActivity.this,
						overArrayList);
				lv_lesson_info.setAdapter(lessonAdapter);
				lessonAdapter.notifyDataSetChanged();

				break;

			case R.id.tv_lesson_ungo:
				setSeachData(4);
				ArrayList<LessonItem> ungoArrayList = new ArrayList<LessonItem>();
				for (int i = 0; i < lessons.size(); i++) {
					if (lessons.get(i).getType().equals("2")) {
						ungoArrayList.add(lessons.get(i));
					}
				}

				lessonAdapter = new LessonAdapter(LessonActivity.this,
						ungoArrayList);
				lv_lesson_info.setAdapter(lessonAdapter);
				lessonAdapter.notifyDataSetChanged();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * way 1 to 4 picks which tab is drawn in bg_green while the other three use text_. Any other
	 * value leaves all colors unchanged.
	 */
	private void setSeachData(int way) {
		if (way == 1) {
			tv_lesson_all.setTextColor(getResources().getColor(
					R.color.bg_green));
			tv_lesson_wait.setTextColor(getResources()
					.getColor(R.color.text_));
			tv_lesson_over.setTextColor(getResources()
					.getColor(R.color.text_));
			tv_lesson_ungo.setTextColor(getResources()
					.getColor(R.color.text_));
		} else if (way == 2) {
			tv_lesson_all
					.setTextColor(getResources().getColor(R.color.text_));
			tv_lesson_wait.setTextColor(getResources().getColor(
					R.color.bg_green));
			tv_lesson_over
					.setTextColor(getResources().getColor(R.color.text_));
			tv_lesson_ungo
					.setTextColor(getResources().getColor(R.color.text_));
		} else if (way == 3) {
			tv_lesson_all
					.setTextColor(getResources().getColor(R.color.text_));
			tv_lesson_wait
					.setTextColor(getResources().getColor(R.color.text_));
			tv_lesson_over.setTextColor(getResources().getColor(
					R.color.bg_green));
			tv_lesson_ungo
					.setTextColor(getResources().getColor(R.color.text_));
		} else if (way == 4) {
			tv_lesson_all
					.setTextColor(getResources().getColor(R.color.text_));
			tv_lesson_wait
					.setTextColor(getResources().getColor(R.color.text_));
			tv_lesson_over
					.setTextColor(getResources().getColor(R.color.text_));
			tv_lesson_ungo.setTextColor(getResources().getColor(
					R.color.bg_green));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the return from the login screen started in onCreate.
		initData();
	}

	private void initData() {
		getLessonList();

	}

	public Handler lessonHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Message 1 arrives after a successful parse. Binding the full list and then calling
			// performClick on the waiting tab means the screen ends up showing only type "0"
			// lessons, with that tab highlighted. Message 2 triggers a reload.
			if (msg.what == 1) {
				lessonAdapter = new LessonAdapter(LessonActivity.this, lessons);
				lv_lesson_info.setAdapter(lessonAdapter);
				lessonAdapter.notifyDataSetChanged();
				tv_lesson_wait.performClick();
			} else if (msg.what == 2) {
				LessonActivity.this.getLessonList();
			}
			return true;
		}
	});

	private void getLessonList() {
		// A resume and a refresh can overlap, so the previous loading dialog is dismissed before a
		// new one replaces the field.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = Utils.createLoadingDialog(LessonActivity.this, "数据加载中...");
		dialog.show();
		String userId = (String) Util_sharedPreferences.getParam(this,
				"user_only_id", "");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The request carries one form field, "pars", holding a JSON text such as {"userId":"42"}.
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", object.toString());
		client.post(NetConfig.RequestType.GET_LESSONS, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The refresh indicator is stopped and the dialog dismissed before
						// parsing, so both happen even if parsing fails.
						rhandler.sendEmptyMessage(MSG_LOADED);
						dialog.dismiss();

						// new String(responseBody) decodes with the platform default charset. The
						// same text is parsed below.
						Log.i(TAG, statusCode + ":" + new String(responseBody));
						try {
							ResponseParser parser = new ResponseParser(
									new String(responseBody));
							boolean flag = parser.getFlag();
							if (flag) {
								refresh_root.setVisibility(View.VISIBLE);
								tv_no_class_tag.setVisibility(View.GONE);
								lessons.clear();
								JSONObject obj = parser.getDataJsonObj();
								JSONObject baseObj = obj.optJSONObject("jr");
								// optInt gives 0 for a missing key, so an absent count shows as
								// "(0)". The tab counts come from the server, not from the length
								// of the parsed list, so they can differ from what each filter
								// shows.
								String practiced = baseObj
										.optInt("practiced") + "";
								String practicing = baseObj.optInt("practicing")
										+ "";
								String absent = baseObj.optInt("absent") + "";
								String all = baseObj.optInt("all") + "";
								tv_lesson_all.setText("全部(" + all + ")");
								tv_lesson_wait.setText("待练车(" + practicing + ")");
								tv_lesson_over.setText("已练车(" + practiced + ")");
								tv_lesson_ungo.setText("已缺课(" + absent + ")");
								JSONArray array = obj.optJSONArray("recordList");
								for (int i = 0; i < array.length(); i++) {
									JSONObject subObj = array.optJSONObject(i);
									// getString throws JSONException when a record lacks any of
									// its five fields. The catch below then hides the list, and
									// lessonHandler is not signalled.
									String time = subObj
											.getString("timePeriod");
									String subName = subObj
											.getString("subjectName");
									String lid = subObj.getString("userDayId");
									String date = subObj
											.getString("recordTime");
									String type = subObj.getString("type");

									LessonItem lesson = new LessonItem();
									lesson.setRecordTime(date);
									lesson.setSubjectName(subName);
									lesson.setTimePeriod(time);
									lesson.setType(type);
									lesson.setUserDayId(lid);
									lessons.add(lesson);
								}
								// An empty recordList swaps the list for the tag text. Message 1
								// is still sent, so an empty adapter is bound.
								if (lessons.size() <= 0) {
									tv_no_class_tag.setVisibility(View.VISIBLE);
									refresh_root.setVisibility(View.GONE);
									tv_no_class_tag.setText("暂无预约课程");
								}
								lessonHandler.sendEmptyMessage(1);
							} else {
								// A false flag hides the list and shows the tag with whatever text
								// it already had. The server's message is only logged.
								refresh_root.setVisibility(View.GONE);
								tv_no_class_tag.setVisibility(View.VISIBLE);
								Log.i(TAG, "服务器异常" + parser.getMsg());
							}
						} catch (JSONException e) {
							refresh_root.setVisibility(View.GONE);
							tv_no_class_tag.setVisibility(View.VISIBLE);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On a network or HTTP failure the counts and lessons keep their previous
						// values, but the list is hidden.
						refresh_root.setVisibility(View.GONE);
						tv_no_class_tag.setVisibility(View.VISIBLE);
						dialog.dismiss();
						rhandler.sendEmptyMessage(MSG_LOADED);
						Log.i(TAG, "请求失败！");

					}
				});

	}

	@Override
	public void onRefresh(RefreshableView view) {
		// Posting instead of calling directly runs getLessonList on the looper rhandler was
		// created with. That is the main looper, because field initializers run when the activity
		// is constructed.
		rhandler.sendEmptyMessage(MSG_LOADING);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog keeps it from outliving the activity's window if a load is still
		// showing it.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
