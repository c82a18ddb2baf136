/*
 * Shows the signed-in student's coaches, one row per subject, and reloads them from the server
 * each time the screen resumes. getMyCoach reads the stored user id and posts it as a JSON form
 * field. On a successful reply it rebuilds the shared datas list from the "list" array and
 * attaches a fresh MyCoahAdapter. The adapter fills each row with the coach details or an unbound
 * placeholder, and sets the action button from the row's state number. That number also decides
 * what a click does: open the evaluation screen, open the subject-opening screen, or ask for
 * confirmation first.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.db.MyCoachItem;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.ui.MyDialog;
import com.mivabex.carstudent.util.Util_sharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的教练
 *
 */
public class MyCoachActivity extends BaseActivity {
	private static final String TAG = "MyCoachActivity";
	private ListView lv_my_coach_list;
	/**
	 * Row data shared by the reply handler and the adapter; created once in initView and refilled
	 * in place on each successful reply, so every adapter wraps this same list object.
	 */
	private ArrayList<MyCoachItem> datas;
	private MyCoahAdapter myCoahAdapter;
	/**
	 * Head-image display settings; they stay null until the first MyCoahAdapter is constructed,
	 * which is before any getView call, so rows always see them set.
	 */
	private DisplayImageOptions options;
	/**
	 * One listener shared by all rows, so the fade-in plays only the first time a given image URL
	 * is shown.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_coach);
		// Only finds views and creates the empty list; the data load is left to onResume, which
		// always follows onCreate, so the list loads on first open and again on every return.
		initView();
	}

	private void initData() {
		getMyCoach();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so rows are reloaded after any screen started from a
		// row finishes.
		initData();
	}

	/**
	 * 
	 * @Methods:getMyCoach
	 * @return void
	 * @Description:获取教练列表
	 */
	private void getMyCoach() {
		// With no stored id the default empty string is sent, and the request still goes out.
		final String userId = (String) Util_sharedPreferences.getParam(this,
				"user_only_id", "");
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The whole JSON body travels as text in the single form field named pars.
		params.add("pars", object.toString());
		Log.i(TAG, NetConfig.RequestType.MY_COACH_INFO
				+ "?" + params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		// The response callbacks run on the looper of the thread that made the request, here the
		// UI thread, so they may update views directly.
		client.post(NetConfig.RequestType.MY_COACH_INFO, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.i(TAG, statusCode + ":" + new String(responseBody));
						try {
							ResponseParser responseParser = new ResponseParser(
									new String(responseBody));
							// When the server's success flag is false, its message is shown and
							// the list is left untouched, so earlier rows stay on screen.
							if (responseParser.getFlag()) {

								// getJSONArray throws a JSONException when "list" is absent, which
								// the catch below reports as a failed load.
								JSONArray jsonArray = responseParser
										.getDataJsonObj().getJSONArray(
												"list");
								// Cleared here, where the list is refilled and handed to a new
								// adapter, because onResume refetches every time the screen
								// returns; clearing before the reply would change the shown
								// adapter's data without a notification.
								datas.clear();
								// Keys missing from an element come back from optString as empty
								// strings; getView treats an empty trainerId as a subject with no
								// bound coach.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject itemObj = jsonArray
											.optJSONObject(i);
									MyCoachItem item = new MyCoachItem();
									item.setAge(itemObj
											.optString("age"));
									item.setCarID(itemObj.optString(""));
									// The element's id is kept as the class id, which the
									// evaluation and subject-opening screens receive as class_id.
									item.setClassId(itemObj
											.optString("id"));
									item.setCoachHeadUrl(itemObj
											.optString("resource_url"));
									item.setCoachID(itemObj
											.optString("trainerId"));
									item.setName(itemObj
											.optString("cnName"));
									item.setSchoolName(itemObj
											.optString("drivingName"));
									item.setSex(itemObj
											.optString("sex"));
									// optInt gives -1 for a missing or non-numeric flag, so the
									// state is always an integer string.
									item.setState(itemObj
											.optInt("flag", -1) + "");
									item.setTel(itemObj
											.optString("tel"));
									item.setTitleName(itemObj
											.optString("subjectName"));
									datas.add(item);
								}
								// A new adapter is built for every reply instead of notifying the
								// old one; it still wraps the same datas list.
								myCoahAdapter = new MyCoahAdapter(
										MyCoachActivity.this, datas);
								lv_my_coach_list.setAdapter(myCoahAdapter);
							} else {
								Log.i(TAG, "请求失败！" + responseParser.getMsg());
								Toast.makeText(MyCoachActivity.this,
										responseParser.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Every JSONException in this try block is thrown before datas is
							// cleared, so a malformed reply or a missing list keeps the rows
							// already shown.
							e.printStackTrace();
							Toast.makeText(MyCoachActivity.this,
									"数据获取失败,请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Network or HTTP errors only inform the user; the list keeps its earlier
						// contents.
						Log.i(TAG, "请求失败！");
						Toast.makeText(MyCoachActivity.this, "数据获取失败,请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	private void initView() {
		lv_my_coach_list = (ListView) findViewById(R.id.lv_my_coach_list);
		datas = new ArrayList<MyCoachItem>();
	}

	/**
	 * Click handler that takes the clicked view; finishing the activity returns to the previous
	 * screen.
	 */
	public void cancle(View v) {
		this.finish();
	}

	/**
	 * Fades a head image in only the first time its URL is displayed; later displays of the same
	 * URL, such as rows scrolling back into view, appear at once.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the set of already-shown URLs is shared by all instances
		 * until onDestroy clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load gives a null bitmap and is not recorded, so a later successful load of
			// the same URL still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Binds one MyCoachItem per row and reuses row views through Holder; its constructor also
	 * builds the activity's image options that getView relies on.
	 */
	public class MyCoahAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<MyCoachItem> datas;
		private MyCoachActivity mContext;

		public MyCoahAdapter(MyCoachActivity mContext,
				ArrayList<MyCoachItem> coachDataList) {
			this.mContext = mContext;
			this.datas = coachDataList;
			this.mInflater = LayoutInflater.from(mContext);
			// The default head image covers loading, empty and failed URLs, and heads are drawn as
			// circles with a white border of width 3; these options are rebuilt whenever a new
			// adapter is made.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.defult_head_icon)
					.showImageForEmptyUri(R.drawable.defult_head_icon)
					.showImageOnFail(R.drawable.defult_head_icon)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new CircleBitmapDisplayer(Color.WHITE, 3))
					.build();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final MyCoachItem smi = datas.get(position);
			Holder holder;
			// A row view is inflated only when none is offered for reuse; the Holder stored as its
			// tag saves repeating the findViewById calls on recycled rows.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(
						R.layout.item_eva_coach_item, null);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.iv_coach_head = (ImageView) convertView
						.findViewById(R.id.iv_coach_head);
				holder.tv_coach_name_sex_age = (TextView) convertView
						.findViewById(R.id.tv_coach_name_sex_age);
				holder.tv_car_id = (TextView) convertView
						.findViewById(R.id.tv_car_id);
				holder.tv_school_name = (TextView) convertView
						.findViewById(R.id.tv_school_name);
				holder.tv_coach_tel = (TextView) convertView
						.findViewById(R.id.tv_coach_tel);
				holder.btn_evalute_or_bind = (Button) convertView
						.findViewById(R.id.btn_evalute_or_bind);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final String title = smi.getTitleName();
			holder.tv_title.setText(title);
			String coachID = smi.getCoachID();
			// An empty trainer id means no coach is bound to this subject; the head, name, school
			// and phone views are reset, as the recycled row may have shown a coach.
			if (TextUtils.isEmpty(coachID)) {
				holder.tv_car_id.setVisibility(View.VISIBLE);
				holder.tv_car_id.setText("还未绑定教练");
				ImageLoader.getInstance().displayImage(null,
						holder.iv_coach_head, options);
				holder.tv_coach_name_sex_age.setText("");
				holder.tv_school_name.setText("");
				holder.tv_coach_tel.setText("");
			} else {
				holder.tv_car_id.setVisibility(View.GONE);
				String url = smi.getCoachHeadUrl();
				// The stored resource_url is appended to HEAD_URL_BASE to form the image address.
				ImageLoader.getInstance().displayImage(
						NetConfig.HEAD_URL_BASE + url, holder.iv_coach_head,
						options, animateFirstListener);
				String name = smi.getName();
				String sex = smi.getSex();
				String sex_show = "";
				// Only 0 and 1 map to a sex label; any other value, including an empty one, shows
				// nothing.
				if (sex.equals("0"))
					sex_show = "女";
				else if (sex.equals("1"))
					sex_show = "男";
				String age = smi.getAge();
				// An empty or zero age is dropped: for example, age 35 shows name, sex label and
				// 35 with the age suffix, each separated by two spaces, while age 0 shows only
				// name and sex label.
				if (TextUtils.isEmpty(age) || age.equals("0")) {
					holder.tv_coach_name_sex_age.setText(name + "  " + sex_show);
				} else {
					holder.tv_coach_name_sex_age.setText(name + "  " + sex_show
							+ "  " + age + "岁");
				}
				String schoolName = smi.getSchoolName();
				holder.tv_school_name.setText("驾校:" + schoolName);
				String tel = smi.getTel();
				holder.tv_coach_tel.setText("手机:" + tel);
			}
			String state = smi.getState();
			// The state is an integer string (-1 when the server sent no number), so parseInt does
			// not throw. Values 0 to 3 choose the button; any other value leaves the recycled
			// button as it was.
			final int flag = Integer.parseInt(state.trim());
			// Flags 0, 1 and 2 use the orange background with the evaluate, close and finish
			// labels, and flag 3 uses green with the bind label.
			if (flag == 0) {
				holder.btn_evalute_or_bind
						.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.btn_orange_bg));
				holder.btn_evalute_or_bind.setText("评价");
			} else if (flag == 1) {
				holder.btn_evalute_or_bind
						.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.btn_orange_bg));
				holder.btn_evalute_or_bind.setText("关闭");
			} else if (flag == 2) {
				holder.btn_evalute_or_bind
						.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.btn_orange_bg));
				holder.btn_evalute_or_bind.setText("完成");
			} else if (flag == 3) {
				holder.btn_evalute_or_bind
						.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.btn_green_bg));
				holder.btn_evalute_or_bind.setText("去绑定");
			}
			// A new listener is set on every bind, so a recycled button acts on this row's flag,
			// item and title, which the listener captures.
			holder.btn_evalute_or_bind.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flag 0 opens the evaluation screen and passes the coach id and class id.
					if (flag == 0) {
						Intent intent = new Intent();
						intent.setClass(mContext, EvaluateCoachActivity.class);
						intent.putExtra("coach_id", smi.getCoachID());
						intent.putExtra("class_id", smi.getClassId());
						mContext.startActivity(intent);
					} else if (flag == 1) {

					} else if (flag == 2) {

					} else if (flag == 3) {
						// For flag 3, the subject-two row goes straight to the subject-opening
						// screen; any other subject first asks for confirmation in a dialog.
						if (title.equals("科目二")) {
							Intent subIntent = new Intent();
							subIntent.setClass(mContext,
									OpenSubjectActivity.class);
							subIntent.putExtra("class_title", title);
							subIntent.putExtra("class_id", smi.getClassId());
							mContext.startActivity(subIntent);
						} else {
							MyDialog dialog = new MyDialog(mContext,
									R.style.MyDialog, "将关闭科二约车、约考功能，确定关闭吗？",
									true, false);// 关闭
							// Labels for the dialog's two buttons, cancel first, then confirm.
							ArrayList<String> nameList = new ArrayList<String>();
							nameList.add("取消");
							nameList.add("确定");
							dialog.setButtonText(nameList);
							dialog.show();
							// Neither the back key nor a touch outside can close the dialog, which
							// leaves its buttons as the way out.
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
							// The handler keeps the dialog, class id and title, so that it can
							// close the dialog and open the subject screen for this row.
							dialog.listen(new openK3Handler(dialog, smi
									.getClassId(), title));
						}
					}
				}
			});

			return convertView;
		}

		/**
		 * Cached child views of one row, stored as the row view's tag.
		 */
		private class Holder {
			TextView tv_title;
			ImageView iv_coach_head;
			TextView tv_coach_name_sex_age;
			TextView tv_car_id;
			TextView tv_school_name;
			TextView tv_coach_tel;
			Button btn_evalute_or_bind;
		}

		/**
		 * Acts on the message code it receives: 1 dismisses the dialog and opens the subject
		 * screen with the saved title and class id, 0 only dismisses it, and any other code does
		 * nothing.
		 */
		class openK3Handler extends Handler {
			private Dialog dialog;
			private String classID;
			private String title;

			public openK3Handler(Dialog dialog, String classID, String title) {
				this.dialog = dialog;
				this.classID = classID;
				this.title = title;
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any exception while dismissing or starting the screen is logged rather than
				// allowed to escape the handler.
				try {
					if (msg.what == 1) {// 确定
						dialog.dismiss();
						Intent subIntent = new Intent();
						subIntent.setClass(mContext,
								OpenSubjectActivity.class);
						subIntent.putExtra("class_title", title);
						subIntent.putExtra("class_id", classID);
						mContext.startActivity(subIntent);
					} else if (msg.what == 0) {// 取消
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static memory of shown URLs, so images fade in again the next time this
		// screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
	}
}
