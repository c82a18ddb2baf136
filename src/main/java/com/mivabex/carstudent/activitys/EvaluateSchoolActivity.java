/*
 * Lets the user rate and comment on a driving school. onCreate builds the image options, binds the
 * views and posts the stored user id to the school-info endpoint. The reply fills the school card,
 * sets schoolID and loads five star-level ids into start_1 to start_5. Pressing submit once
 * schoolID is set opens a confirm dialog, whose handler reads the four rating bars and maps each
 * whole-star count to a server id through getStartID. It then posts those ids with the comment
 * text and the visibility flag, and a success reply closes the screen.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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
 * 发布评论
 *
 */
public class EvaluateSchoolActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG="EvaluateSchoolActivity";
	private ImageView iv_school_pic;
	private TextView tv_school_name;
	private TextView tv_school_pice;
	private TextView tv_create_time;
	private EditText et_eva_school;
	private Button btn_submit_evaluate;
	private RatingBar rb_total;//总体评价
	private RatingBar rb_school_outside;//学校环境
	private RatingBar rb_school_service;//招生服务
	private RatingBar rb_coach_service;//教练服务
	/**
	 * Its checked state decides the is_comm value that submitEva sends.
	 */
	private CheckBox rb_private;//是否公开
	/**
	 * Stays empty until getSchoolBase gets a successful reply with a drivingId, and onClick
	 * refuses to submit while it is empty.
	 */
	String schoolID="";
	
	// 图片缓存
	private DisplayImageOptions options;
		 
	/**
	 * One listener shared by every load, so each image URL fades in only the first time it is
	 * shown.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * The server ids for one to five stars, filled from the reply's list in getSchoolBase; until
	 * then they are empty strings.
	 */
	private String start_1="";
	private String start_2="";
	private String start_3="";
	private String start_4="";
	private String start_5="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_school);
		//加载图片
		options = new DisplayImageOptions.Builder()
					 .showStubImage(R.drawable.picture_fail)
					 .showImageForEmptyUri(R.drawable.picture_fail)
					 .showImageOnFail(R.drawable.picture_fail)
					 .cacheInMemory(true)
					 .cacheOnDisc(true)
					 .considerExifParams(true)
					 .imageScaleType(ImageScaleType.EXACTLY)
					 .bitmapConfig(Bitmap.Config.RGB_565)
					 .build();
		// initView has to run first because the school-info reply writes straight into the bound
		// views.
		initView();
		initData();
	}
	/**
	 * activity销毁的时候
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// displayedImages is static and outlives this activity, so clearing it makes the next
		// instance fade the picture in again.
		AnimateFirstDisplayListener.displayedImages.clear();
	}
	
	private void initData() {
		getSchoolBase();
	}
	
	/**
	 * 获取页面控件
	 */
	private void initView() {
		iv_school_pic=(ImageView) findViewById(R.id.iv_school_pic);
		tv_school_name=(TextView) findViewById(R.id.tv_school_name);
		tv_school_pice=(TextView) findViewById(R.id.tv_school_pice);
		tv_create_time=(TextView) findViewById(R.id.tv_create_time);
		et_eva_school=(EditText) findViewById(R.id.et_eva_school);
		btn_submit_evaluate=(Button) findViewById(R.id.btn_submit_evaluate);
		btn_submit_evaluate.setOnClickListener(this);
		rb_total=(RatingBar) findViewById(R.id.rb_total);
		rb_school_outside=(RatingBar) findViewById(R.id.rb_school_outside);
		rb_school_service=(RatingBar) findViewById(R.id.rb_school_service);
		rb_coach_service=(RatingBar) findViewById(R.id.rb_coach_service);	
		rb_private=(CheckBox) findViewById(R.id.rb_private);
	}
	
	/**
	 * 获取驾校基本信息
	 */
	private void getSchoolBase() {
		// Falls back to an empty string when no id is stored; it is the only field sent in the
		// request.
		String userId = (String) Util_sharedPreferences.getParam(this, "user_only_id","");
		RequestParams params = new RequestParams();
		JSONObject j_pms = new JSONObject();
		try {
			j_pms.put("userId", userId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The server gets a single form field, pars, that holds the whole JSON object as a string.
		params.add("pars", j_pms.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.SCHOOL_EVA_BASE,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG, statusCode+":"+new String(responseBody));
                try {
					ResponseParser resParser = new ResponseParser(new String(responseBody));
					if(resParser.getFlag()){
						JSONObject obj = resParser.getDataJsonObj();
	                	// optString returns an empty string for a missing key, so a missing
	                	// drivingId keeps submission blocked.
	                	JSONObject drivingJSON=obj.optJSONObject("obj");
	                	String schoolName=drivingJSON.optString("drivingName");
	                	String schoolPice=drivingJSON.optString("drivingPrice");
	                	String schoolDrr=drivingJSON.optString("drivingAddr");
	                	String picUrl=drivingJSON.optString("resourseUrl");
	                	schoolID=drivingJSON.optString("drivingId");
	                	// The stored picture path is relative and is prefixed with HEAD_URL_BASE.
	                	ImageLoader.getInstance().displayImage(NetConfig.HEAD_URL_BASE + picUrl, iv_school_pic, options, animateFirstListener);
	                	tv_school_name.setText(schoolName);
	                	tv_school_pice.setText("¥ "+schoolPice);
	                	tv_create_time.setText(schoolDrr);
	                	
	                	// Entry i of the list gives the id for i+1 stars. If the list has fewer
	                	// than five entries, getJSONObject throws a JSONException that is caught
	                	// below; the fields read before the throw keep their new ids and the later
	                	// ones stay empty.
	                	JSONArray startArray=obj.optJSONArray("list");
	                	start_1=startArray.getJSONObject(0).getString("id");
	                	start_2=startArray.getJSONObject(1).getString("id");
	                	start_3=startArray.getJSONObject(2).getString("id");
	                	start_4=startArray.getJSONObject(3).getString("id");
	                	start_5=startArray.getJSONObject(4).getString("id");
					}else{
						// On a false flag the code only logs, so the layout keeps its defaults and
						// schoolID stays empty.
						Log.i(TAG, "服务器异常"+resParser.getMsg());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
		case R.id.btn_submit_evaluate:
			// This blocks submission until the school info has loaded, because without schoolID
			// the comment has no target.
			if(TextUtils.isEmpty(schoolID)){
				Toast.makeText(EvaluateSchoolActivity.this, "评论失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog cannot be dismissed by back or an outside touch, so only the messages
			// handled by publishSuccessHandler close it.
			MyDialog myDialog = new MyDialog(EvaluateSchoolActivity.this, R.style.MyDialog,"提交评论？", true, false);
			ArrayList<String> buttonTextList2 = new ArrayList<String>();
			buttonTextList2.add("取消");
			buttonTextList2.add("确定");
			myDialog.setButtonText(buttonTextList2);
			myDialog.show();
			myDialog.setCancelable(false);
			myDialog.setCanceledOnTouchOutside(false);
			// The handler keeps the dialog so that it can dismiss it after acting on the result
			// message.
			myDialog.listen(new publishSuccessHandler(myDialog));
			break;
		}
	}

	/**
	 * 确认发布
	 *
	 */
	private class publishSuccessHandler extends Handler {
		private Dialog dialog;

		public publishSuccessHandler(Dialog dialog) {
			this.dialog = dialog;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// A message with what 1 submits and then dismisses, and what 0 only dismisses; any
				// other value leaves the dialog open.
				if (msg.what == 1) {
					// The cast truncates a half star, so a rating of 3.5 becomes 3 and maps to
					// start_3.
					int startT=(int) rb_total.getRating();
					int startOut=(int) rb_school_outside.getRating();
					int startSS=(int) rb_school_service.getRating();
					int startCS=(int) rb_coach_service.getRating();
					String eva=et_eva_school.getText().toString().trim();
					submitEva(schoolID,getStartID(startT),getStartID(startOut),getStartID(startSS),getStartID(startCS),eva);
					// Dismissal happens as soon as the request is queued, not when the reply
					// arrives.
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
	 * Maps a whole-star count to its server id. Any value outside 1 to 5 falls back to start_1, so
	 * an untouched bar with rating 0 is sent as start_1.
	 */
	private String getStartID(int start){
		return start==1?start_1:start==2?start_2:start==3?start_3:start==4?start_4:start==5?start_5:start_1;
	}
	
	/**
	 * 提交评论
	 */
	private void submitEva(String schoolID,String startT,String startOut,String startSS, String startCS,String eva) {
		String userId = (String) Util_sharedPreferences.getParam(this, "user_only_id","");
		RequestParams params = new RequestParams();
		JSONObject j_pms = new JSONObject();
		try {
			j_pms.put("userId", userId);
			j_pms.put("driving_id", schoolID);		//driving_id
			j_pms.put("driving_scole", startT);	//driving_scole
			j_pms.put("driving_environment",startOut);	//driving_environment
			j_pms.put("driving_proscenium", startSS);	//driving_proscenium
			j_pms.put("driving_trainer", startCS);	//driving_trainer
			j_pms.put("driving_comment", eva);	//driving_comment
			// A checked box sends "0" and an unchecked one sends "1".
			if(rb_private.isChecked()){
				j_pms.put("is_comm", "0");
			}else{
				j_pms.put("is_comm", "1");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params.add("pars", j_pms.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		Log.i(TAG, NetConfig.RequestType.SCHOOL_EVA_BASE+"?"+params.toString());
		client.post(NetConfig.RequestType.SUBMIT_SCHOOL_EVA,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG, statusCode+":"+new String(responseBody));
                try {
					ResponseParser resParser = new ResponseParser(new String(responseBody));
					if(resParser.getFlag()){
						// A successful reply closes the screen and then shows the toast.
						finish();
						Toast.makeText(EvaluateSchoolActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(EvaluateSchoolActivity.this, resParser.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed shows the same toast as a network failure.
					Toast.makeText(EvaluateSchoolActivity.this, "评论失败，请重试", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	 Log.i(TAG, "请求失败！");
            	 Toast.makeText(EvaluateSchoolActivity.this, "评论失败，请重试", Toast.LENGTH_SHORT).show();
            }
		});
	}
	
	/**
	 * Animates each distinct image URL only once per process, until onDestroy clears the list.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is ignored and the image is not recorded, so a later successful load
			// can still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URL already in the list shows at once; for example, a second load of the same
				// school picture appears without the 500 ms fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	 
}
