/*
 * Shows one driving school's details fetched from the server, then sends the main button on to
 * coach choice, ID binding, login or a coupon request. onCreate reads the school id, origin and
 * price from intent extras, binds views in initView, then calls getDrivingDetail. When the reply
 * parses, that method fills the header text, the star image and the photo, and builds five
 * inflated row lists. onResume refreshes isLogin from stored preferences, and onClick uses it
 * together with where to pick the next screen. getCoupon posts stored user data and opens the
 * discount screen with the server message whenever the reply parses.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.constants.Constants;
import com.mivabex.carstudent.db.SchoolDetail;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.util.Util_sharedPreferences;
import com.mivabex.carstudent.util.Utils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Log tag for every request, response and failure log on this screen.
	 */
	private static final String TAG = "SchoolDetailActivity";
	private LayoutInflater mInflater;
	private ImageButton btn_school_tel;
	private ImageView iv_school_pic;
	private Button btn_create_dis;
	private RelativeLayout rl_school_all_evaluate;
	/**
	 * Shared by the evaluate click and the coupon success callback, and each of them overwrites it
	 * with a new Intent.
	 */
	private Intent mIntent;
	private TextView tv_school_name;
	private TextView tv_school_tag;
	private RelativeLayout ll_to_map;
	private TextView tv_school_address;
	private TextView tv_pice;//费用
	private TextView tv_bus;//班车
	private TextView tv_time;//时间
	private TextView tv_trlvel;//流程
	private TextView tv_privilege;//优惠
	
	private TextView tv_commont_count;
	private TextView tv_detail_start;
	private Dialog dialog;
	private ImageView iv_detail_start;
	/**
	 * Read from the DRIVING_ID extra, sent as driving_id in the detail request, and passed on to
	 * the coach, binding, evaluate and coupon flows.
	 */
	private String schoolID = "";
	/**
	 * Compared with "ChoiceActivity" both for the button text and in onClick; it stays empty if
	 * reading the extras throws.
	 */
	private String where = "";
	/**
	 * Empty until the detail reply arrives, so an early tap on the phone button builds a bare
	 * "tel:" URI.
	 */
	private String curSchoolTel = "";
	/**
	 * Taken from the DRIVING_PICE extra and written into tv_school_name once the detail reply
	 * succeeds.
	 */
	private String pice = "";
	private LinearLayout ll_privilege;
	private LinearLayout ll_pice;
	private LinearLayout ll_time;
	private LinearLayout ll_trlvel;
	private LinearLayout ll_bus;

	/**
	 * Stub, empty-URI and failure states all show picture_fail, and RGB_565 uses two bytes per
	 * pixel instead of four for ARGB_8888.
	 */
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_detail);
		// Must be built before getDrivingDetail runs, because the success callback passes these
		// options to the image loader.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.picture_fail)
				.showImageForEmptyUri(R.drawable.picture_fail)
				.showImageOnFail(R.drawable.picture_fail).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// If getExtras() returns null the call throws, the catch logs it, and the three fields
		// keep their empty defaults.
		try {
			Intent intent = getIntent();
			schoolID = intent.getExtras().getString("DRIVING_ID");
			where = intent.getExtras().getString("FROM_WHERE");
			pice = intent.getExtras().getString("DRIVING_PICE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initView has to run first, because the request callback writes into the views it binds.
		initView();
		getDrivingDetail();
	}
	/**
	 * Written only in onResume and read in onClick, so it stays false until the first onResume.
	 */
	boolean isLogin =false;

	/**
	 * Registers this activity as click listener on exactly the four views that onClick switches
	 * on.
	 */
	private void initView() {
		btn_create_dis = (Button) findViewById(R.id.btn_create_dis);
		rl_school_all_evaluate = (RelativeLayout) findViewById(R.id.rl_school_all_evaluate);
		btn_create_dis.setOnClickListener(this);
		rl_school_all_evaluate.setOnClickListener(this);
		mInflater = LayoutInflater.from(this);
		tv_school_name = (TextView) findViewById(R.id.tv_school_name);
		tv_school_tag = (TextView) findViewById(R.id.tv_school_tag);
		ll_to_map = (RelativeLayout) findViewById(R.id.ll_to_map);
		ll_to_map.setOnClickListener(this);
		tv_school_address = (TextView) findViewById(R.id.tv_school_address);
		tv_commont_count = (TextView) findViewById(R.id.tv_commont_count);
		tv_detail_start = (TextView) findViewById(R.id.tv_detail_start);
		iv_detail_start = (ImageView) findViewById(R.id.iv_detail_start);
		iv_school_pic = (ImageView) findViewById(R.id.iv_school_pic);
		btn_school_tel = (ImageButton) findViewById(R.id.btn_school_tel);
		btn_school_tel.setOnClickListener(this);
		ll_privilege = (LinearLayout) findViewById(R.id.ll_privilege);//优惠
		ll_pice = (LinearLayout) findViewById(R.id.ll_pice);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_trlvel = (LinearLayout) findViewById(R.id.ll_trlvel);
		ll_bus = (LinearLayout) findViewById(R.id.ll_bus);
		tv_privilege = (TextView) findViewById(R.id.tv_privilege);
		tv_pice= (TextView) findViewById(R.id.tv_pice);
		tv_time= (TextView) findViewById(R.id.tv_time);
		tv_trlvel= (TextView) findViewById(R.id.tv_trlvel);
		tv_bus= (TextView) findViewById(R.id.tv_bus);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is always created by getDrivingDetail in onCreate, so it exists by this
		// point.
		dialog.dismiss();
		// Clearing the static list makes images fade in again the next time any screen using this
		// listener opens.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	/**
	 * Shows a loading dialog and posts a JSON string holding a fixed userId and the school id;
	 * both callbacks dismiss the dialog first.
	 */
	private void getDrivingDetail() {
		dialog = Utils.createLoadingDialog(SchoolDetailActivity.this, "数据加载中...");
		dialog.show();
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("userId", "aabb123");
			object.put("driving_id", schoolID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole payload travels as one form field named pars.
		params.add("pars", object.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.DRIVINGS_DETAIL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dialog.dismiss();
						Log.i(TAG, "请求地址:" + NetConfig.RequestType.DRIVINGS_DETAIL
								+ params.toString());
						Log.i(TAG, statusCode + ":" + new String(responseBody));
						try {
							ResponseParser parser = new ResponseParser(
									new String(responseBody));
							// When the flag is false only the server message is logged, and the
							// views keep their layout defaults.
							if (parser.getFlag()) {
								String drivings = parser.getDataObj();
								JSONObject jsonObject = new JSONObject(drivings);
								SchoolDetail schoolDetail = new SchoolDetail();

								JSONObject drivingObject = jsonObject
										.optJSONObject("driving");

								schoolDetail.setPoint(drivingObject
										.optString("scole"));
								// optInt returns 0 for a missing key, so absent numeric fields
								// become the string "0".
								schoolDetail.setLevel(drivingObject
										.optInt("level") + "");
								schoolDetail.setAllImgUrls(drivingObject
										.optString("resource_url"));
								schoolDetail.setTel(drivingObject
										.optString("tel"));
								schoolDetail.setCommentNum(drivingObject
										.optInt("drivingCommNum") + "");
								schoolDetail.setName(drivingObject
										.optString("driving_name"));
								schoolDetail.setSchoolID(drivingObject
										.optString("id"));
								schoolDetail.setPice(drivingObject
										.optInt("driving_price") + "");// 报名费
								schoolDetail.setLoc(drivingObject
										.optString("driving_addr"));
								schoolDetail.setCoupon_price(drivingObject
										.optInt("coupon_price")+"");
								String coupon_price = drivingObject
										.optInt("coupon_price")+"";
								// Coming from ChoiceActivity the button leads to coach choice;
								// otherwise it offers the coupon, for example coupon_price 200
								// gives "下一步，领取200元优惠券", and the amount is also stored globally in
								// Constants.COUPON_PRICE.
								if (where.equals("ChoiceActivity")) {// 判断，报名页面跳转
									btn_create_dis.setText("下一步，选择教练");
								} else {
									btn_create_dis.setText("下一步，领取"
											+ coupon_price + "元优惠券");
									Constants.COUPON_PRICE = coupon_price;
								}
								
							
								// Kept for the btn_school_tel click.
								curSchoolTel = drivingObject.optString("tel");
								
								String schoolName = drivingObject
										.optString("driving_name");
								String piceCar = drivingObject
										.optString("driving_price");//学车费用
								tv_school_name.setText(pice);
								tv_school_tag
										.setText(schoolName + "   " + "C1周一到周日班");

								String schoolAddress = drivingObject
										.optString("driving_addr");
								tv_school_address.setText(schoolAddress);

								int commentCount = drivingObject
										.optInt("drivingCommNum");
								String comment = commentCount + "人评论";
								// The cast truncates the score: 4.7 becomes 4 and picks start4,
								// while the text view still shows "4.7". A missing score gives
								// NaN, which casts to 0 and falls through to start1, as does any
								// value from 6 up.
								int star = (int) drivingObject
										.optDouble("scole");
								tv_detail_start.setText(drivingObject
										.optDouble("scole") + "");// 评分

								int scole = drivingObject.optInt("level");
								tv_commont_count.setText(comment);

								if (star == 5) {
									iv_detail_start.setBackgroundDrawable(getResources().getDrawable(R.drawable.start5));
								} else if (star == 4) {
									iv_detail_start.setBackgroundDrawable(getResources().getDrawable(R.drawable.start4));
								} else if (star == 3) {
									iv_detail_start.setBackgroundDrawable(getResources().getDrawable(R.drawable.start3));
								} else if (star == 2) {
									iv_detail_start.setBackgroundDrawable(getResources().getDrawable(R.drawable.start2));
								} else {
									iv_detail_start.setBackgroundDrawable(getResources().getDrawable(R.drawable.start1));
								}

								String url = drivingObject
										.optString("resource_url");
								Log.i(TAG, NetConfig.HEAD_URL_BASE
										+ url);
								// The full URL is the base URL joined with the relative
								// resource_url.
								ImageLoader.getInstance().displayImage(
										NetConfig.HEAD_URL_BASE + url,
										iv_school_pic, options,
										animateFirstListener);

								// 优惠
								JSONArray privilegeJsonArray = jsonObject
										.optJSONArray("privilegeList");
								// Each of the five sections below follows the same pattern: an
								// empty array hides that section's title view, and otherwise one
								// inflated row per element is appended. Rows are added, never
								// replaced, so this fill must run once per activity.
								int privilegeCount = privilegeJsonArray.length();
								if(privilegeCount==0){//没有数据隐藏掉
									tv_privilege.setVisibility(View.GONE);
								}
								// Inflating with a null parent means each row's layout params come
								// from the container when it is added.
								for (int i = 0; i < privilegeCount; i++) {
									View pLayout = mInflater.inflate(
											R.layout.privilege_item, null);
									TextView tv_p_name = (TextView) pLayout
											.findViewById(R.id.tv_p_name);
									TextView tv_p_txt = (TextView) pLayout
											.findViewById(R.id.tv_p_txt);

									JSONObject obj = privilegeJsonArray
											.optJSONObject(i);
									String name = obj
											.optString("privilege_name");
									String txt = obj.optString("privilege_text");
									tv_p_name.setText(name);
									tv_p_txt.setText(txt);
									ll_privilege.addView(pLayout);

								}
								// 3.学车费用
								JSONArray piceJsonArray = jsonObject
										.optJSONArray("price");
								int piceCount = piceJsonArray.length();
								if(piceCount==0){
									tv_pice.setVisibility(View.GONE);
								}
								for (int i = 0; i < piceCount; i++) {
									View piceLayout = mInflater.inflate(
											R.layout.pice_item, null);
									TextView tv_pice_name = (TextView) piceLayout
											.findViewById(R.id.tv_pice_name);
									TextView tv_pice_txt = (TextView) piceLayout
											.findViewById(R.id.tv_pice_txt);

									JSONObject pobj = piceJsonArray
											.optJSONObject(i);
									String name = pobj.optString("text");
									// The unit is appended to the raw value, for example 3000
									// becomes "3000元".
									String txt = pobj.optString("price") + "元";
									tv_pice_name.setText(name);
									tv_pice_txt.setText(txt);
									// Each row gets its own params, and the weight of 1.0 shares
									// the container's free space equally along its orientation.
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT,1.0F);//设置均分
									piceLayout.setLayoutParams(params);
									
									ll_pice.addView(piceLayout);

								}

								// 4.班次安排：上课时间
								JSONArray timeJsonArray = jsonObject
										.optJSONArray("csList");
								int timeCount = timeJsonArray.length();
								if(timeCount==0){
									tv_time.setVisibility(View.GONE);
								}
								// Class-time rows reuse the fee row layout and its view ids.
								for (int i = 0; i < timeCount; i++) {
									View timeLayout = mInflater.inflate(
											R.layout.pice_item, null);
									TextView tv_t_name = (TextView) timeLayout
											.findViewById(R.id.tv_pice_name);
									TextView tv_t_txt = (TextView) timeLayout
											.findViewById(R.id.tv_pice_txt);

									JSONObject tobj = timeJsonArray
											.optJSONObject(i);
									String name = tobj
											.optString("subject_name");
									String txt = tobj
											.optString("subject_message");
									tv_t_name.setText(name);
									tv_t_txt.setText(txt);
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT,1.0F);//设置均分
									timeLayout.setLayoutParams(params);
									ll_time.addView(timeLayout);

								}
								// 5.流程
								JSONArray trlvelJsonArray = jsonObject
										.optJSONArray("pList");
								int trlvelCount = trlvelJsonArray.length();
								if(trlvelCount==0){
									tv_trlvel.setVisibility(View.GONE);
								}
								// Process rows reuse the privilege row layout.
								for (int i = 0; i < trlvelCount; i++) {
									View pLayout = mInflater.inflate(
											R.layout.privilege_item, null);
									TextView tv_tr_name = (TextView) pLayout
											.findViewById(R.id.tv_p_name);
									TextView tv_tr_txt = (TextView) pLayout
											.findViewById(R.id.tv_p_txt);

									JSONObject trobj = trlvelJsonArray
											.optJSONObject(i);
									String name = trobj
											.optString("process_name");
									String txt = trobj
											.optString("process_message");
									tv_tr_name.setText(name);
									tv_tr_txt.setText(txt);

									ll_trlvel.addView(pLayout);

								}
								// 6.班次安排：班车安排
								JSONArray rideCarJsonArray = jsonObject
										.optJSONArray("sList");
								int rideCount = rideCarJsonArray.length();
								if(rideCount==0){
									tv_bus.setVisibility(View.GONE);
								}
								for (int i = 0; i < rideCount; i++) {
									View rLayout = mInflater.inflate(
											R.layout.privilege_item, null);
									TextView tv_tr_name = (TextView) rLayout
											.findViewById(R.id.tv_p_name);
									TextView tv_tr_txt = (TextView) rLayout
											.findViewById(R.id.tv_p_txt);
									// The colour is set on this inflated copy only, so rows in the
									// other sections keep the layout's colour.
									tv_tr_name.setTextColor(getResources().getColor(R.color.app_blue));//在这里修改颜色并不影响其他
									JSONObject rideobj = rideCarJsonArray
											.optJSONObject(i);
									String name = rideobj
											.optString("scheduled_name");
									String txt = rideobj
											.optString("scheduled_text");
									tv_tr_name.setText(name);
									tv_tr_txt.setText(txt);

									ll_bus.addView(rLayout);

								}
							} else {
								Log.i(TAG, "服务器异常" + parser.getMsg());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// On failure the dialog closes and only a log line is written; there is no
					// retry and no message to the user.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialog.dismiss();
						Log.i(TAG, "请求失败！");
					}
				});
	}

	/**
	 * The public single-View signature is the form an android:onClick layout attribute needs, and
	 * the method simply closes the screen.
	 */
	public void cancle(View view) {
		finish();
	}

	/**
	 * Fades an image in only the first time its URI finishes loading; the list is static so it is
	 * shared by every instance.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * It is wrapped with synchronizedList because loader callbacks may arrive on different
		 * threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains on a linked list scans every stored URI in turn.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fade-in lasts 500 ms, and the URI is then recorded so later loads show
					// without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so returning from LoginActivity after signing in turns isLogin
		// on.
		String uID = (String) Util_sharedPreferences.getParam(this,
				"user_only_id", "");
		if (TextUtils.isEmpty(uID)) {
			isLogin = false;
		} else {
			isLogin = true;
		}
	}

	private void toLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		this.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_create_dis:
			// Logged out always leads to login. Logged in, the ChoiceActivity path goes to coach
			// choice; otherwise a missing name or ID, or the "未填写" placeholder, leads to binding,
			// and only full data requests a coupon.
			if (isLogin) {
				String t_cnName = (String) Util_sharedPreferences.getParam(
						this, "cn_name", "");
				String t_id = (String) Util_sharedPreferences.getParam(this,
						"identification", "");

				// This check comes before the identity check, so the coach path never needs a
				// bound ID.
				if (where.equals("ChoiceActivity")) {
					Intent intent = new Intent();
					intent.putExtra("driving_id", schoolID);
					intent.setClass(this, ChoiceCoachActivity.class);
					this.startActivity(intent);
					return;
				}

				if (TextUtils.isEmpty(t_cnName) || TextUtils.isEmpty(t_id)
						|| t_cnName.equals("未填写") || t_id.equals("未填写") ) {
					
					Intent intent = new Intent();
					intent.putExtra("driving_id", schoolID);
					intent.setClass(this, BindIDCardActivity.class);//没绑定的跳转
					this.startActivity(intent);
				} else {
					getCoupon(schoolID, t_cnName, t_id);
				}

			} else {
				toLogin();
			}
			break;
		case R.id.rl_school_all_evaluate:
			mIntent = new Intent();
			mIntent.putExtra("driving_id", schoolID);
			mIntent.setClass(this, SchoolAllEvaluateActivity.class);
			startActivity(mIntent);
			break;
		case R.id.btn_school_tel:
			// 拨打电话
			try {
				// ACTION_CALL dials straight away and needs the CALL_PHONE permission; a security
				// error or a missing handler is caught and a toast asks the user to dial by hand.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + curSchoolTel));
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "拨号失败，请手动输入号码", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		case R.id.ll_to_map:
			Intent mapIntent = new Intent();
			mapIntent.setClass(this, SchoolMapActivity.class);
			// Only the fixed show_flag extra is passed to the map screen, and no school id.
			mapIntent.putExtra("show_flag", "yoyo");
			startActivity(mapIntent);
			break;
		}
	}

	/**
	 * Unlike the detail request, this shows no loading dialog; it posts the user id, school id,
	 * name and ID number inside pars.
	 */
	private void getCoupon(String dId, String trueName, String IDCard) {
		String userId = (String) Util_sharedPreferences.getParam(this,
				"user_only_id", "");
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("drivingId", dId);
			object.put("cnName", trueName);
			object.put("identification", IDCard);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", object.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.CRATE_COUPON, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.i(TAG, statusCode + ":" + new String(responseBody));
						try {
							ResponseParser parser = new ResponseParser(
									new String(responseBody));

							// The intent is built before the flag check, so both outcomes open
							// DiscountCodeActivity with flag_have set to the server message;
							// failure also shows a toast.
							mIntent = new Intent();
							mIntent.setClass(SchoolDetailActivity.this,
									DiscountCodeActivity.class);

							if (parser.getFlag()) {
								mIntent.putExtra("flag_have", parser.getMsg());
							} else {

								mIntent.putExtra("flag_have", parser.getMsg());// 用于区分2种状态
								Toast.makeText(SchoolDetailActivity.this,
										parser.getMsg(), Toast.LENGTH_SHORT)
										.show();
								Log.i(TAG, "服务器异常" + parser.getMsg());
							}
							startActivity(mIntent);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// A failed request only logs and opens no screen.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Log.i(TAG, "请求失败！");
					}
				});
	}

}
