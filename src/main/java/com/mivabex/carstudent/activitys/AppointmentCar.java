/*
 * Lets a student pick lesson time slots for the coach and subject the server assigns, then book
 * them. On start, getClssDay loads the assigned coach, the subject and the bookable dates. It then
 * posts message -1 to build the subject row and message 0 to bind the date strip, which in turn
 * loads that day's slots through getClassFromCoachDate. Slot taps check or uncheck entries in
 * classInfos, under per-day limits tracked by checkCount and appClassCount. The booking button
 * opens a confirmation dialog whose handler calls submitClassInfo, which reloads the same day when
 * it succeeds. The callbacks share the fields curCoachID, curDays, curType and isCheckClass, so
 * getClssDay must finish before any other request is useful.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.Tab;
import com.mivabex.carstudent.adapter.PublicClassTimeAdapter;
import com.mivabex.carstudent.adapter.PublishClassDateInfoAdapter;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.db.ClassInfo;
import com.mivabex.carstudent.db.DateInfo;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.ui.HorizontalListView;
import com.mivabex.carstudent.ui.MyDialog;
import com.mivabex.carstudent.ui.StaticGridView;
import com.mivabex.carstudent.util.Util_sharedPreferences;
import com.mivabex.carstudent.util.Utils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in initView as the click listener of the booking button only, and onClick handles
 * only that id.
 */
public class AppointmentCar extends BaseActivity implements View.OnClickListener{

	private HorizontalListView hlv_class_days;
	/**
	 * Dates from the GET_ALL_DAYS response, kept in response order; curDayPos indexes into this
	 * list.
	 */
	private ArrayList<DateInfo> dateInfos;
	/**
	 * Starts at 0, so the first returned date is the one loaded first.
	 */
	private int curDayPos = 0;
	private StaticGridView gv_class_time;
	/**
	 * Slots for the selected date, cleared and rebuilt on each successful slot response and handed
	 * to the slot grid adapter.
	 */
	private ArrayList<ClassInfo> classInfos;
	private TextView qcharge_title;
	private Button btn_appointment;
	private PublishClassDateInfoAdapter classDateInfoAdapter;
	private PublicClassTimeAdapter classTimeAdapter;
	private LayoutInflater mInflater;
	private LinearLayout ll_class_name;
	private TextView tv_no_class_tag;
	private ScrollView sl_class_info;
	/**
	 * Date string of the selected day, sent as publishTime both when querying slots and when
	 * submitting a booking.
	 */
	private String curDays  = "";
	/**
	 * Loading dialog for the date request, while dialog1 serves the slot request, so each callback
	 * dismisses its own dialog.
	 */
	private Dialog dialog;
	private Dialog dialog1;
	/**
	 * Set from the slot response and read only when curType is "1".
	 */
	private boolean isJixun = false;//是否是急训
	private String curCoachID = "";//教练Id
	private String curClassID = "";//科目Id
	private String curKemuName = "";//当前科目名称
	private String curCoachName = "";//教练名称
	/**
	 * Gates both date taps and slot taps. It becomes true when the assigned subject's row is
	 * drawn, and toggles when that row is tapped.
	 */
	private boolean isCheckClass = false;//是否选择科目
	/**
	 * Server "type" value kept as a string. The values "0" to "3" choose the selection rules in
	 * classTimeClickListener.
	 */
	private String curType = "";//预约类型
	private static final String TAG = "AppointmentCar";
	/**
	 * Count of slots whose isYue is "1" for the shown day, recomputed on each slot response.
	 */
	private int appClassCount = 0;//已预约课程数量
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_car);
		mInflater = LayoutInflater.from(this);
		// Views must be bound before initData, because the request callbacks write to them.
		initView();
		initData();
	}
	
	private void initView(){
		ll_class_name = (LinearLayout) findViewById(R.id.ll_class_name);
		hlv_class_days = (HorizontalListView) findViewById(R.id.hlv_class_days);
		dateInfos = new ArrayList<DateInfo>();
		gv_class_time = (StaticGridView) findViewById(R.id.gv_class_time);
		classInfos = new ArrayList<ClassInfo>();
		qcharge_title = (TextView) findViewById(R.id.qcharge_title);
		btn_appointment = (Button) findViewById(R.id.btn_appointment);
		btn_appointment.setOnClickListener(this);
		tv_no_class_tag = (TextView) findViewById(R.id.tv_no_class_tag);
		sl_class_info = (ScrollView) findViewById(R.id.sl_class_info);
	}
	
	private void initData(){
		getClssDay();
	}
	
	/*
	 * 获取科目名称
	 */
	private void getSubName(){
		// Adds one row per subject to ll_class_name. Only the row whose id equals curClassID
		// starts checked, and getClssDay sets that id before posting message -1 that calls this.
		String userId = (String) Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", object.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.GET_ALL_CLASS, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, statusCode+":"+new String(responseBody));
				try {
					ResponseParser rp = new ResponseParser(new String(responseBody));
					if(rp.getFlag()){
						JSONArray temdata = rp.getDataJsonArray();
						for(int i = 0; i < temdata.length(); i++){
							JSONObject data = temdata.optJSONObject(i);
							final String id = data.optString("id");
							String name = data.optString("subject_name");
							String temName = data.optString("subject_message");
							String index = data.optString("order_by");
							final View view = mInflater.inflate(R.layout.item_appointment_class,null);
							TextView subTv = (TextView) view.findViewById(R.id.tv_pice_name);
							final ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_check_flag);
							subTv.setText(name);
							view.setTag(id);
							// A weight of 1 on each row makes the rows share the container width
							// equally.
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
							view.setLayoutParams(layoutParams);
							if(id.equals(curClassID)){
								isCheckClass = true;
								ivCheck.setVisibility(View.VISIBLE);
								qcharge_title.setText("科目:"+curKemuName+"   教练:"+curCoachName);
							}

							// Rows are appended without clearing ll_class_name first, so each call
							// adds a full new set.
							ll_class_name.addView(view);
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The row tag holds the subject id set above.
									String curid = (String) v.getTag();
									// Only the assigned subject's row toggles. The visibility of
									// its check mark decides whether this tap selects or deselects
									// it, and the title changes to match.
									if(curid.equals(curClassID)){
										final ImageView iv_check_flag = (ImageView)view.findViewById(R.id.iv_check_flag);
										if (iv_check_flag.getVisibility() == View.GONE||iv_check_flag.getVisibility() == View.INVISIBLE) {
											//选中
											isCheckClass = true;
										}else{
											//取消
											isCheckClass = false;
										}
										if(isCheckClass){
											iv_check_flag.setVisibility(View.VISIBLE);
											qcharge_title.setText("科目:"+curKemuName+"   教练:"+curCoachName);
										}else{
											iv_check_flag.setVisibility(View.GONE);
											qcharge_title.setText("一键约车");
										}
									}else{
										// Other rows only show a dialog, chosen by the current
										// subject name. For any other name the tap does nothing.
										if(curKemuName.equals("科目二")){
											MyDialog myDialog = new MyDialog(AppointmentCar.this, R.style.MyDialog, "请对当前科目教练进行评价，确保关闭当前科目后，再进行其它科目约车", false, false);
					    					
					    					myDialog.show();

					    					myDialog.setCancelable(false);
					    					myDialog.setCanceledOnTouchOutside(false);
					    					myDialog.listen(new cancelHandler(myDialog));
										}else if(curKemuName.equals("科目三")) {
											MyDialog myDialog = new MyDialog(AppointmentCar.this, R.style.MyDialog, "您已经完成科目二的学习！", false, false);
			    					
							    	    	myDialog.show();
							    	    	myDialog.setCancelable(false);
							    	    	myDialog.setCanceledOnTouchOutside(false);
							    	    	myDialog.listen(new cancelHandler(myDialog));
						    			}
									}
								}
							});
						}
					}else{
						// With no rows drawn, isCheckClass stays false, so later date and slot
						// taps are refused.
						Toast.makeText(AppointmentCar.this, "获取科目失败请重试", Toast.LENGTH_SHORT).show();
						Log.i(TAG, "服务器异常"+rp.getMsg());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(AppointmentCar.this, "获取科目失败请重试", Toast.LENGTH_SHORT).show();
				Log.i(TAG, "请求失败！");
			}
		});
	
	}
	 /**
	  * Given to MyDialog.listen. It dismisses the dialog for message code 0 or 1 and ignores other
	  * codes.
	  */
	 private class cancelHandler extends Handler {

	    	private Dialog dialog;

	    	public cancelHandler(Dialog dialog) {
	    		this.dialog = dialog;
	    	}

	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		try {

	    			if (msg.what == 1) {
	    				dialog.dismiss();
	    			
	    			} else if (msg.what == 0) {
	    				dialog.dismiss();

	    			}

	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}

	    	}
	    }


	/**
	 * Created on the activity's thread, so request callbacks route UI work through it. Code -1
	 * builds subjects, 0 binds dates and loads slots, 1 binds the slot grid and 2 shows the
	 * success dialog.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case -1:
				getSubName();
				break;
			case 0://拼接日期
				classDateInfoAdapter = new PublishClassDateInfoAdapter(AppointmentCar.this, dateInfos);
				hlv_class_days.setAdapter(classDateInfoAdapter);
				hlv_class_days.setOnItemClickListener(classDataInfoClickListener);
				// The highlight is set before the first slot load, so the strip and the loaded day
				// agree.
				classDateInfoAdapter.setSelectIndex(curDayPos);
				classDateInfoAdapter.notifyDataSetChanged();
				getClassFromCoachDate();
				break;
			case 1:
				// A new adapter is built for every response instead of updating the old one.
				classTimeAdapter = new PublicClassTimeAdapter(AppointmentCar.this, classInfos);
				gv_class_time.setAdapter(classTimeAdapter);
				gv_class_time.setOnItemClickListener(classTimeClickListener);
				break;
			case 2:
				
		    	MyDialog myDialog = new MyDialog(AppointmentCar.this, R.style.MyDialog, "课程预约成功!", false, false);
		    	myDialog.show();
		    	myDialog.setCancelable(false);
		    	myDialog.setCanceledOnTouchOutside(false);
		    	myDialog.listen(new cancelHandler(myDialog));
			
				break;
			}
			return false;
		}
	});
	/**
	 * Number of slots newly checked for the current day. It is reset on a date change and after a
	 * successful booking, and it drives the button colour and the submit check.
	 */
	int checkCount = 0;
	private AdapterView.OnItemClickListener classTimeClickListener = new AdapterView.OnItemClickListener() {//时间选择

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (!isCheckClass) {
				Toast.makeText(AppointmentCar.this, "请先选择科目", Toast.LENGTH_SHORT).show();
			}else{
				// Two slots already booked for the day blocks any further choice.
				if (appClassCount == 2) {
						Toast.makeText(AppointmentCar.this, "每人每天只最多预约2个小时", Toast.LENGTH_SHORT).show();
						return;
				}
				String isf =  classInfos.get(position).getIsFull();
				String isy =  classInfos.get(position).getIsYue();
				// A slot whose isFull or isYue is "1" or "2" is refused. "2" is the default for
				// course slots the coach did not list, so only slots overlaid from trainerDayList
				// with other values can be chosen.
				if(isf.equals("1")||isy.equals("1")||isf.equals("2")||isy.equals("2")){
					Toast.makeText(AppointmentCar.this, "该时段不可预约", Toast.LENGTH_SHORT).show();
				}else{
					// check becomes the target state, the opposite of the slot's current state.
					boolean check = classInfos.get(position).isChecked();
					if (check) {//如果选中
						check = false;
					}else{
						check = true;
					}
					// For type "0", new checks are capped at 1 if one slot is already booked and
					// at 2 otherwise. Example: appClassCount 1 and one slot checked, then a second
					// tap raises checkCount to 2, which is over 1, so it drops back to 1 and
					// nothing toggles.
					if (curType.equals("0")) {
						if (check) {
							checkCount++;
						}else{
							checkCount--;
						}
						if(appClassCount == 1){
							if (checkCount >1) {
								checkCount--;
								Toast.makeText(AppointmentCar.this, "每天只能预约2个时段", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						if (checkCount >2) {
							checkCount--;
							Toast.makeText(AppointmentCar.this, "每天只能预约2个时段", Toast.LENGTH_SHORT).show();
							return;
						}
						// The model and the adapter are both updated, so the grid redraws the new
						// state.
						classInfos.get(position).setChecked(check);
						classTimeAdapter.setCheck(position, check);
						classTimeAdapter.notifyDataSetChanged();
					}else if (curType.equals("1")) {

						// Type "1" allows selection only when isJixun is set. It caps new checks
						// at 2 and ignores any booked count below 2.
						if (isJixun) {
							if (check) {
								checkCount++;
							}else{
								checkCount--;
							}
							if (checkCount >2) {
								checkCount--;
								Toast.makeText(AppointmentCar.this, "每天只能预约2个时段", Toast.LENGTH_SHORT).show();
								return;
							}
						}else{
							
							Toast.makeText(AppointmentCar.this, "您未在教练急训名单中", Toast.LENGTH_SHORT).show();
							return;
						}
						
						classInfos.get(position).setChecked(check);
						classTimeAdapter.setCheck(position, check);
						classTimeAdapter.notifyDataSetChanged();
					}else if(curType.equals("2")){
						Toast.makeText(AppointmentCar.this, "教练今天休息", Toast.LENGTH_SHORT).show();
					}else if (curType.equals("3")) {
						if (check) {
							checkCount++;
						}else{
							checkCount--;
						}
						if (checkCount >2) {
							checkCount--;
							Toast.makeText(AppointmentCar.this, "每天只能预约2个时段", Toast.LENGTH_SHORT).show();
							return;
						}
						classInfos.get(position).setChecked(check);
						classTimeAdapter.setCheck(position, check);
						classTimeAdapter.notifyDataSetChanged();
					}
				
					// The button turns green while at least one new slot is checked. This runs for
					// every open slot tap, including types that changed nothing.
					if (checkCount > 0) {
						btn_appointment.setBackgroundDrawable(getResources().getDrawable(R.drawable.appointment_state_green_bg));
				    }else{
				    	btn_appointment.setBackgroundDrawable(getResources().getDrawable(R.drawable.appointment_state_gray_bg));
				    }
				   
				}
			}
		}
	};
	
	/**
	 * A date change needs a chosen subject. It moves the highlight, drops selections from the old
	 * day and refetches slots.
	 */
	private AdapterView.OnItemClickListener classDataInfoClickListener = new AdapterView.OnItemClickListener() {//日期选择

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (isCheckClass) {
							curDayPos = position;
							curDays = dateInfos.get(curDayPos).getDete();
							classDateInfoAdapter.setSelectIndex(position);
							classDateInfoAdapter.notifyDataSetChanged();
							// Both counters are cleared because they describe the previous day.
							// The next slot response recomputes appClassCount.
							appClassCount = 0;
							checkCount = 0;
							btn_appointment.setBackgroundDrawable(getResources().getDrawable(R.drawable.appointment_state_gray_bg));
							getClassFromCoachDate();
						}else{
							Toast.makeText(AppointmentCar.this, "请先选择科目", Toast.LENGTH_SHORT).show();
						}
					}
				};
	
				/**
				 * 根据教练ID和日期获取课程信息
				 */
	private void getClassFromCoachDate(){
		// dialog1 is replaced on each call and dismissed in both callbacks.
		dialog1 = Utils.createLoadingDialog(AppointmentCar.this, "数据加载中...");
		dialog1.show();
		String userId = (String) Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			// Relies on curCoachID and curDays already being set by getClssDay or a date tap.
			object.put("trainerId", curCoachID);
			object.put("publishTime", curDays);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", object.toString());
		
		Log.i("classInfos", "pars=curDays="+Utils.getWeekFomatDate(curDays)+":"+params);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.GET_CLASS_COACH_DATE, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dialog1.dismiss();
				Log.i(TAG, statusCode+":"+new String(responseBody));
				try {
					ResponseParser rp = new ResponseParser(new String(responseBody));
					if(rp.getFlag()){
						// Cleared before rebuilding so the slots of the previous day do not
						// remain.
						classInfos.clear();
						appClassCount = 0;
						JSONObject data = rp.getDataJsonObj();
						String typeName = data.optString("typeName");
						boolean jiXun = data.optBoolean("jiXun");
						// optInt gives 0 when "type" is missing, so curType then becomes "0".
						String type = data.optInt("type")+"";
						curType = type;
						isJixun = jiXun;
						//全部时间段
						JSONArray temData = data.optJSONArray("courseList");
						//教练时间段及其预约状态
						JSONArray temData1 = data.optJSONArray("trainerDayList");
						// Every course slot starts unchecked with isFull and isYue set to "2",
						// which the slot click listener treats as not bookable.
						for(int i = 0; i < temData.length(); i++){
							JSONObject tempObj = temData.optJSONObject(i);
							String tempId = tempObj.optString("id");//课程信息id
							String timeTemp =  tempObj.optString("timePeriod");//上课时间
							ClassInfo classInfo = new ClassInfo();
							classInfo.setChecked(false);
							classInfo.setId(tempId);
							classInfo.setIsFull("2");
							classInfo.setIsYue("2");
							classInfo.setTime(timeTemp);
							classInfo.setType(type);
							classInfos.add(classInfo);
						}
						
						//用教练时间段的状态覆盖相同时间段
						for(int i = 0; i < classInfos.size(); i++){
							for(int j = 0; j < temData1.length(); j++){
								JSONObject subTime = temData1.optJSONObject(j);
								String id = subTime.optString("id");//课程信息id
								String timePeriod = subTime.optString("timePeriod");
								String isFull = subTime.optString("isFull");
								String isYue = subTime.optString("isYue");
								
								ClassInfo classInfo = classInfos.get(i);
								if (classInfo.getTime().equals(timePeriod)) {
									
									classInfo.setId(id);
									classInfo.setIsFull(isFull);
									classInfo.setIsYue(isYue);
									classInfo.setTime(timePeriod);
								}
							}
						}
						// Slots with isYue "1" count as already booked toward the daily limit.
						for (int i = 0; i < classInfos.size(); i++) {
							String isYue = classInfos.get(i).getIsYue();
							if(isYue.equals("1")){
								appClassCount ++;
							}
						}
						// The grid is bound through the handler after the model is complete.
						handler.sendEmptyMessage(1);
						
					}else{
						// When the flag is false the result is only logged, and classInfos and the
						// grid keep their earlier content.
						Log.i(TAG, "服务器异常"+rp.getMsg());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialog1.dismiss();
				Log.i(TAG, "请求失败！");
			}
		});
	}
	
	
	/**
	 * 获取可预约日期及教练信息
	 */
	private void getClssDay(){
		
		// The loading dialog is shown before the request and dismissed in both callbacks.
		dialog = Utils.createLoadingDialog(AppointmentCar.this, "数据加载中...");
		dialog.show();
		String userId = (String) Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", object.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.GET_ALL_DAYS, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				Log.i(TAG, statusCode+":"+new String(responseBody));
				try {
					ResponseParser rp = new ResponseParser(new String(responseBody));
					if(rp.getFlag()){
						
						// Shows the booking content and hides the empty-state message.
						sl_class_info.setVisibility(View.VISIBLE);
						tv_no_class_tag.setVisibility(View.GONE);
					
						JSONObject data = rp.getDataJsonObj();
						String typeName = data.optString("typeName");
						String type = data.optInt("type")+"";
						boolean jiXun = data.optBoolean("jiXun");
						// This type is later replaced by the one in the slot response.
						curType = type;
						//教练信息
						JSONArray temData0 = data.optJSONArray("trainerLists");
						// Only the first trainer entry is used for the coach, the subject id and
						// the names.
						JSONObject trainer = temData0.optJSONObject(0);
						
						curCoachID = trainer.optString("trainerId");
						curClassID = trainer.optString("id");
						curKemuName =  trainer.optString("subjectName");
						curCoachName = trainer.optString("cnName");

						// Posted after curClassID and curKemuName are set, because getSubName
						// reads them to mark the assigned subject.
						handler.sendEmptyMessage(-1);
						//时间信息
						JSONArray temData = data.optJSONArray("numberDayLists");
						// Each date string is split into day, week and month text for the date
						// strip, and the raw value is kept for requests.
						for(int i = 0; i < temData.length(); i++){
							String date = temData.optString(i);
							String day = Utils.getDayFomatDate(date);
							String week = Utils.getWeekFomatDate(date);
							String month = Utils.getMonthFomatDate(date);
							
							DateInfo dateInfo = new DateInfo();
							dateInfo.setDay(day);
							dateInfo.setDete(date);
							dateInfo.setMonth(month);
							dateInfo.setWeek(week);
							dateInfos.add(dateInfo);
						}
						// The selected day is taken from curDayPos, which is 0 on first load.
						curDays = dateInfos.get(curDayPos).getDete();
						// Message 0 binds the date strip and then loads slots for curDays.
						handler.sendEmptyMessage(0);
				
					}else{
						sl_class_info.setVisibility(View.GONE);
						tv_no_class_tag.setVisibility(View.VISIBLE);
						tv_no_class_tag.setText(rp.getMsg());
						Log.i(TAG, "服务器异常"+rp.getMsg());
						Toast.makeText(AppointmentCar.this, rp.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both branches and after a JSONException, so the loading dialog always
				// closes on a response.
				dialog.dismiss();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On a failed request the content is hidden and the empty-state view is shown
				// without text.
				sl_class_info.setVisibility(View.GONE);
				tv_no_class_tag.setVisibility(View.VISIBLE);
				dialog.dismiss();
				Log.i(TAG, "请求失败！");
			}
		});
	}
	
	
	
	/**
	 * 返回按钮
	 */
	public void cancle(View view){
		// Leaves by starting Tab explicitly and then finishing this activity. The view argument is
		// not used.
		Intent appointmentCar = new Intent();
		appointmentCar.setClass(this, Tab.class);
		startActivity(appointmentCar);
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through cancle, so Tab is started rather than the screen simply being popped.
		cancle(null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_appointment:
			// Submitting needs at least one newly checked slot.
			if (checkCount <= 0) {
				Toast.makeText(AppointmentCar.this, "清先选择课程", Toast.LENGTH_SHORT).show();
				return;
			}
	    	// Confirmation dialog with cancel and confirm labels. publishSureHandler acts on its
	    	// result.
	    	MyDialog surePublishDialog = new MyDialog(AppointmentCar.this, R.style.MyDialog, "预约成功后，24小时以外课程可以取消，24小时以内无法取消；爽约，30天没约车权限！确定预约吗？",true,false);
	    	ArrayList<String> nameList4 = new ArrayList<String>();
	    	nameList4.add("取消");
	    	nameList4.add("确定");
	    	surePublishDialog.setButtonText(nameList4);
	    	surePublishDialog.show();
	    	surePublishDialog.setCancelable(false);
	    	surePublishDialog.setCanceledOnTouchOutside(false);
	    	surePublishDialog.listen(new publishSureHandler(surePublishDialog));
			break;
		}
	}
	
	/**
	 * Collects the time strings of checked slots in grid order. The server receives these period
	 * strings, not slot ids.
	 */
	private JSONArray getClassTimes(){
		JSONArray array = new JSONArray();
		for (int i = 0; i < classInfos.size(); i++) {
			boolean isCheck = classInfos.get(i).isChecked();
			if (isCheck) {
				array.put(classInfos.get(i).getTime());
			}
		}
		return array;
	}
	
	/**
	 * Code 1 submits using the coach, checked times, date and type at the moment the message
	 * arrives, then dismisses. Code 0 only dismisses.
	 */
	private class publishSureHandler extends Handler {

    	private Dialog dialog;

    	public publishSureHandler(Dialog dialog) {
    		this.dialog = dialog;
    	}

    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		try {

    			if (msg.what == 1) {
    				submitClassInfo(curCoachID, getClassTimes(), curDays, curType);
    				dialog.dismiss();
    			
    			} else if (msg.what == 0) {
    				dialog.dismiss();

    			}

    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    	}

    }
	
	/**
	 * 预约课程信息提交
	 * @param trainerId
	 * @param timePeriod
	 * @param publishTime
	 * @param type
	 */
	private void submitClassInfo(String trainerId,JSONArray timePeriod,String publishTime,String type){
		// Builds the same userId/trainerId/publishTime shape as the slot query, plus the time
		// array and the type.
		String userId = (String) Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("trainerId", trainerId);
			object.put("timePeriod", timePeriod);
			object.put("publishTime", publishTime);
			object.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", object.toString());
		
		System.out.println("求情数据="+params);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.SUBMIT_APPOINTMENT, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Log.i(TAG, statusCode+":"+new String(responseBody));
				try {
					ResponseParser rp = new ResponseParser(new String(responseBody));
					if(rp.getFlag()){
						// On success the same day is reselected and refetched. The refetch builds
						// new unchecked ClassInfo objects, so old selections disappear, and
						// checkCount and the button are reset to match.
						curDays = dateInfos.get(curDayPos).getDete();
						classDateInfoAdapter.setSelectIndex(curDayPos);
						hlv_class_days.setSelection(curDayPos);
						classDateInfoAdapter.notifyDataSetChanged();
						getClassFromCoachDate();
						checkCount = 0;
						btn_appointment.setBackgroundDrawable(getResources().getDrawable(R.drawable.appointment_state_gray_bg));
						// The success dialog is posted through the handler. It may appear before
						// the refetched slots arrive.
						handler.sendEmptyMessage(2);
					}else{
						// On a refusal the server message is shown, and the current selections and
						// checkCount are kept.
						Toast.makeText(AppointmentCar.this, rp.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(AppointmentCar.this, "加载失败请重试", Toast.LENGTH_SHORT).show();
				Log.i(TAG, "请求失败！");
			}
		});
	
	}
}
