/*
 * Shows a coach's profile and lets the student rate and comment on that coach. onCreate reads the
 * coach and class ids from the intent, then getCoachBase posts them with the stored user id and
 * fills the header views. The same response also fills start_1 to start_5, the server ids for each
 * star level. The submit button opens a confirm dialog whose handler turns each rating bar into
 * one of those ids through getStartID and posts the evaluation with submitEva. The star id fields
 * are the state shared between the load and the submit, and submission is refused until they are
 * filled.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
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

public class EvaluateCoachActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "EvaluateCoachActivity";
	private ImageView iv_coach_head;
	private TextView tv_coach_name;
	private TextView tv_coach_age;
	private TextView tv_coach_4kemu;
	private TextView tv_coach_4school;
	private RatingBar rb_coach_total;
	private RatingBar rb_coach_attitudes;
	private RatingBar rb_coach_ability;
	private RatingBar rb_coach_qualities;
	private EditText et_eva_coach;
	
	private Button btn_submit_coach_evaluate;
	
	/**
	 * Both ids start as empty strings and are overwritten from the intent extras. Bundle.getString
	 * returns null for a key that is absent, so a missing extra leaves null rather than "".
	 */
	private String coachID="";
	private String classID="";

	private CheckBox rb_private;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_coach);
		// Built before initData so the image options exist when the response callback loads the
		// head image. The default head icon stands in while loading, for an empty URI and on
		// failure, and the result is drawn as a circle with a white 5-pixel border.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.defult_head_icon)
		.showImageForEmptyUri(R.drawable.defult_head_icon)
		.showImageOnFail(R.drawable.defult_head_icon)
		.cacheInMemory(true)
		.cacheOnDisc(true) //设置是否缓存到SD卡之中
		.considerExifParams(true)
		.displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
		.build();
		// If the intent carries no extras, getExtras returns null and the resulting exception is
		// caught here, so both ids keep their empty defaults.
		try {
			Bundle bundle=getIntent().getExtras();
			coachID=bundle.getString("coach_id");
			classID=bundle.getString("class_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
        // initView must run first because the network callback started by initData writes into the
        // views it looks up.
        initView();
        initData(); 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The list is static and outlives this screen; clearing it makes head images fade in again
		// the next time the screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	
	private void initData() {
		getCoachBase();
	}

	
	private void initView() {

		iv_coach_head=(ImageView) findViewById(R.id.iv_coach_head);
		tv_coach_name=(TextView) findViewById(R.id.tv_coach_name);
		tv_coach_age=(TextView) findViewById(R.id.tv_coach_age);
		tv_coach_4kemu=(TextView) findViewById(R.id.tv_coach_4kemu);
		tv_coach_4school=(TextView) findViewById(R.id.tv_coach_4school);
		rb_coach_total=(RatingBar) findViewById(R.id.rb_coach_total);
		rb_coach_attitudes=(RatingBar) findViewById(R.id.rb_coach_attitudes);
		rb_coach_ability=(RatingBar) findViewById(R.id.rb_coach_ability);
		rb_coach_qualities=(RatingBar) findViewById(R.id.rb_coach_qualities);
		et_eva_coach=(EditText) findViewById(R.id.et_eva_coach);
		btn_submit_coach_evaluate=(Button) findViewById(R.id.btn_submit_coach_evaluate);
		btn_submit_coach_evaluate.setOnClickListener(this);
		
		rb_private=(CheckBox) findViewById(R.id.rb_private);
	}
	
	/**
	 * 获取教练基本信息
	 */
	private void getCoachBase(){
		// The stored user id, or an empty string if none has been saved.
		String userID=(String) Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params = new RequestParams();
		JSONObject object=new JSONObject();
		try {
			object.put("userId", userID);
			object.put("trainerId", coachID);
			object.put("subjectId", classID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Every field travels as one JSON string under the single form parameter "pars".
		params.add("pars", object.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.COACH_EVA_BASE, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG,  statusCode+":" + new String(responseBody));
				try {
					ResponseParser parser=new ResponseParser(new String(responseBody));
					// Only a flagged response fills the views and star ids. Otherwise the star ids
					// stay empty, which keeps onClick from opening the submit dialog.
					if (parser.getFlag()) {
						JSONObject dataJO=parser.getDataJsonObj();
						JSONObject trainerObj=dataJO.optJSONObject("obj");
						String classTypeName=trainerObj.optString("subjectName");
						String sex_text="";
						// "1" maps to the first label; any other value, including a missing field
						// (optString gives ""), maps to the second.
						if (trainerObj.optString("sex").equals("1")) {
							sex_text="男";
						}else{
							sex_text="女";
						}
						String age_text=trainerObj.optString("age");
						
						trainerObj.optString("trainerId");
						String name=trainerObj.optString("trainerName");
						String school_locate=trainerObj.optString("drivingName");
						String imageUrl=trainerObj.optString("resourceUrl");
						// resourceUrl is relative and is joined to the base URL before loading.
						imageUrl=NetConfig.HEAD_URL_BASE+imageUrl;
						ImageLoader.getInstance().displayImage(imageUrl, iv_coach_head, options, animateFirstListener);  
						
						tv_coach_name.setText(name+"   "+sex_text);
						tv_coach_age.setText(age_text+"岁");
						tv_coach_4kemu.setText(classTypeName);
						tv_coach_4school.setText(school_locate);
						
						// The list needs at least five entries. The ids are assigned in order and
						// getJSONObject throws for a missing index, which the catch below
						// swallows. With three entries, start_1 to start_3 get set, start_5 stays
						// empty, and submitting stays blocked.
						JSONArray starJA=dataJO.getJSONArray("list");
						start_1=starJA.getJSONObject(0).getString("id");
						start_2=starJA.getJSONObject(1).getString("id");
						start_3=starJA.getJSONObject(2).getString("id");
						start_4=starJA.getJSONObject(3).getString("id");
						start_5=starJA.getJSONObject(4).getString("id");
					}else {
						Log.i(TAG, "请求失败！"+parser.getMsg());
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
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();  //动画类
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	/**
	 * Fades an image in only the first time its URI completes loading while the static list holds
	 * it; later loads of the same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);  //设置图片显示时的动画
					displayedImages.add(imageUri);
				}
			}
		}

	}	

	public void cancle(View v){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_coach_evaluate:
			// start_5 is assigned last in the load sequence, so a non-empty value implies the
			// first four were set too.
			if (TextUtils.isEmpty(start_5)) {// 五个星级id未全部取到
				Toast.makeText(this, "教练信息未加载，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog cannot be dismissed by back or an outside touch, so it closes only
			// through the handler below.
			final MyDialog publishSuccessDialog=new MyDialog(this, R.style.MyDialog, "提交评论？", true, false);
			ArrayList<String> nameList4=new ArrayList<String>();
			nameList4.add("取消");
			nameList4.add("确定");
			publishSuccessDialog.setButtonText(nameList4);
			publishSuccessDialog.show();
			publishSuccessDialog.setCancelable(false);
			publishSuccessDialog.setCanceledOnTouchOutside(false);
			publishSuccessDialog.listen(new publishSuccessHandler(publishSuccessDialog));
			break;

		default:
			break;
		}
	}
	private class publishSuccessHandler extends Handler{
		private Dialog dialog;
		public publishSuccessHandler(Dialog d) {
			super();
			this.dialog = d;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// what == 1 submits and then dismisses; what == 0 only dismisses; any other value
				// leaves the dialog open.
				if (msg.what == 1) { 
					// getRating returns a float and the cast truncates, so 3.5 stars becomes 3 and
					// is sent as start_3.
					int score_4total=(int) rb_coach_total.getRating();
					int score_4attitudes=(int) rb_coach_attitudes.getRating();
					int score_4ability=(int) rb_coach_ability.getRating();
					int score_4qualities=(int) rb_coach_qualities.getRating();
					String eva_content=et_eva_coach.getText().toString().trim();
					submitEva( coachID,  getStartID(score_4total),  getStartID(score_4attitudes),  getStartID(score_4ability),  getStartID(score_4qualities),  eva_content);
	                dialog.dismiss();
				}else if (msg.what == 0) { 
	                dialog.dismiss();
				} 
			} catch (Exception e) { 
				e.printStackTrace();
			}
		} 		
    }
	
	private String start_1="";
	private String start_2="";
	private String start_3="";
	private String start_4="";
	private String start_5="";
	/**
	 * Maps a whole-star score to the id loaded for that level; scores outside 1 to 5, such as 0
	 * from an untouched bar, fall back to start_1.
	 */
	private String getStartID(int score){
		String str="";
		if (score==1) {
			str=start_1;
		}else if (score==2) {
			str=start_2;
		}else if (score==3) {
			str=start_3;
		}else if (score==4) {
			str=start_4;
		}else if (score==5) {
			str=start_5;
		}else {
			str=start_1;
		}
		return str;
	}
	/**
	 * The score arguments are star ids from getStartID, not raw numbers. The request reuses the
	 * same "pars" JSON form as getCoachBase.
	 */
	private void submitEva(String coach_id, String score_4total, String score_4attitudes, String score_4ability, String score_4qualities, String eva_content){
		String userID=(String) Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params = new RequestParams();
		JSONObject object=new JSONObject();
		try {
			object.put("userId", userID);
			object.put("trainer_id", coach_id);
			object.put("trainer_scole", score_4total);
			object.put("trainer_attitude", score_4attitudes);
			object.put("trainer_ability", score_4ability);
			object.put("trainer_environment", score_4qualities);
			object.put("trainer_comment", eva_content);
			// A checked box sends is_comm as "0" and an unchecked one sends "1".
			if (rb_private.isChecked()) {
				object.put("is_comm", "0");
			}else{
				object.put("is_comm", "1");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params.add("pars", object.toString());
		Log.i(TAG, NetConfig.RequestType.SCHOOL_EVA_BASE+"?"+params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.SUBMIT_COACH_EVA, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Log.i(TAG, statusCode+":" + new String(responseBody));
					try {
						ResponseParser parser=new ResponseParser(new String(responseBody));
						if (parser.getFlag()) {
							// The screen closes before the toast is shown; the toast still uses
							// this activity as its context.
							finish();
							Toast.makeText(EvaluateCoachActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(EvaluateCoachActivity.this, "评论失败，请重试", Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						// Reached when the response body cannot be parsed, and reported to the
						// user the same way as a server-side failure.
						Toast.makeText(EvaluateCoachActivity.this, "评论失败，请重试", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.i(TAG, "请求失败！");
				// A transport-level failure leaves the screen open, so the user can confirm and
				// submit again.
				Toast.makeText(EvaluateCoachActivity.this, "评论失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
