/*
 * Loads every evaluation of one trainer from the server and shows them in a pull-to-refresh list.
 * onCreate reads trainer_id from the intent, then initData triggers getEvaDatas, which posts the
 * stored user id and the trainer id, rebuilds the shared evaluates list from the response and
 * installs a fresh adapter over it. The index field records whether a request came from a
 * pull-down; only in that case does the handler show a success or failure toast and end the
 * refresh animation. Loading more sends no request and reports completion at once.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.mivabex.carstudent.db.Evaluate4SchoolItem;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.ui.DragListView;
import com.mivabex.carstudent.ui.DragListView.OnRefreshLoadingMoreListener;
import com.mivabex.carstudent.util.Util_sharedPreferences;
import com.mivabex.carstudent.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有教练评价
 */
public class CoachAllEvaluateActivity extends BaseActivity implements OnRefreshLoadingMoreListener{
	private final static String TAG = "CoachAllEvaluateActivity";
	private final static int DRAG_INDEX = 1;
	private final static int LOADMORE_INDEX = 2;
	/**
	 * Starts as LOADMORE_INDEX so the first load from onCreate shows no toast; onRefresh switches
	 * it to DRAG_INDEX and onLoadMore switches it back.
	 */
	protected int index = LOADMORE_INDEX;
	protected int crupage = 0;//当前是第几页
	protected int pageCount;//总的页数
	
	private DragListView lv_school_all_evaluate;
	private ArrayList<Evaluate4SchoolItem> evaluates;
	private DisplayImageOptions options;	
	private SchoolAllEvaluateAdapter allEvaluateAdapter;

	private String trainer_id = "";
	private Dialog dialog;
	/**
	 * Built while the activity is constructed on the main thread, so messages are handled there;
	 * what 0 means failure, 1 success, and every message ends with onRefreshComplete.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 刷新失败
				Toast.makeText(CoachAllEvaluateActivity.this, "刷新失败,请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 刷新成功
				Toast.makeText(CoachAllEvaluateActivity.this, "刷新成功",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// 完成刷新或者加载更多
			lv_school_all_evaluate.onRefreshComplete();
			return true;
		}
	});
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_s_evaluate);
		//获取页面跳转传来的教练id
		try{
			// With no extras the NullPointerException is caught and trainer_id stays "", so the
			// request is still sent with an empty trainerId.
			Intent intent = this.getIntent();
			Bundle bundle = intent.getExtras();
			trainer_id = bundle.getString("trainer_id");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		initView();
		initData();
	}
	
	private void initView() {
		lv_school_all_evaluate = (DragListView)findViewById(R.id.lv_school_all_evaluate);
		// Created once here; every adapter built later wraps this same list instance.
		evaluates = new ArrayList<Evaluate4SchoolItem>();
	}
	
	private void getEvaDatas(String trainerId){
		// A new dialog is created on every request and replaces the field, so onDestroy dismisses
		// only the most recent one.
		dialog = Utils.createLoadingDialog(this, "数据加载中...");
		dialog.show();	

		//获取用户id
		String user_only_id = (String) Util_sharedPreferences.getParam(CoachAllEvaluateActivity.this, "user_only_id", "");
		RequestParams params = new RequestParams();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", user_only_id);
			jsonObj.put("trainerId", trainerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The server receives one form field, "pars", whose value is the JSON text holding userId
		// and trainerId.
		params.add("pars", jsonObj.toString());
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(NetConfig.RequestType.GET_COACH_ALL_COMMONENT, params,	new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, statusCode+":"+new String(responseBody));
				try {
					ResponseParser parser = new ResponseParser(new String(responseBody));
					boolean flag = parser.getFlag();
					if (flag) {
						// Clearing first makes a refresh replace the rows instead of appending to
						// them.
						evaluates.clear();
						
						JSONArray jsonarray = parser.getDataJsonArray();
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobj = jsonarray.optJSONObject(i);
							String createTime = jsonobj.optString("createTime");
							// optInt yields 0 for a missing or non-numeric level, which becomes
							// "0" and is later drawn with no stars; isComm is converted the same
							// way.
							String level = jsonobj.optInt("level") + "";
							String cnName = jsonobj.optString("cnName");
							String isComm = jsonobj.optInt("isComm") + "";
							String resourceUrl = jsonobj.optString("resourceUrl");
							String comments = jsonobj.optString("comments");
			
							Evaluate4SchoolItem school_item = new Evaluate4SchoolItem();
							school_item.setContext(comments);
							// The date is stored already formatted and is formatted again by
							// getFomatDateYMDH when the row is drawn.
							school_item.setDate(Utils.getFomatDateYMDHS(createTime));
							school_item.setHeadUrl(resourceUrl);
							school_item.setIsComm(isComm);
							school_item.setNickName(cnName);
							school_item.setPoint(level);
							evaluates.add(school_item);
						}

						// A new adapter is built on every successful load; its constructor also
						// rebuilds the activity-wide image options.
						allEvaluateAdapter = new SchoolAllEvaluateAdapter(CoachAllEvaluateActivity.this, evaluates);
						lv_school_all_evaluate.setAdapter(allEvaluateAdapter);
						// The refresh listener is attached only after a successful response, so
						// this code sets none when the first load fails.
						lv_school_all_evaluate.setOnRefreshListener(CoachAllEvaluateActivity.this);
						
						// 下拉刷新成功
						if (index == DRAG_INDEX) {
							handler.sendEmptyMessage(1);
						}
						
					} else {
						//下拉刷新失败
						if (index == DRAG_INDEX) {
							// 下拉刷新失败
							handler.sendEmptyMessage(0);
						}
						// On a false flag the list and adapter are left as they were and only the
						// message is logged.
						Log.i(TAG, "服务器异常" + parser.getMsg());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (index == DRAG_INDEX) {
						// 下拉刷新失败
						handler.sendEmptyMessage(0);
					}
				}
				// Placed after the try/catch so the dialog closes on every path of the success
				// callback, including parse errors.
				dialog.dismiss();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				//下拉刷新失败
				if (index == DRAG_INDEX) {
					// 下拉刷新失败
					handler.sendEmptyMessage(0);
				}
				dialog.dismiss();
				Log.i(TAG, "请求失败！");
			}
		});
	}
	
	private void initData(){
		getEvaDatas(trainer_id);
	}
	
	/**
	 * Reads from the list it is given rather than a copy, so clearing or filling evaluates changes
	 * what it shows.
	 */
	public class SchoolAllEvaluateAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater mInflater;
		private ArrayList<Evaluate4SchoolItem> evaluates;
		
		public SchoolAllEvaluateAdapter(Context context,ArrayList<Evaluate4SchoolItem> evaluates){
			this.context = context;
			this.evaluates = evaluates;
			mInflater = LayoutInflater.from(context);
			// Stored in the outer activity's field, which the row views read; the default head
			// icon covers loading, empty URIs and failures, and heads are drawn as circles with a
			// 3-pixel white border.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.defult_head_icon)//使用默认头像
					.showImageForEmptyUri(R.drawable.defult_head_icon)
					.showImageOnFail(R.drawable.defult_head_icon)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new CircleBitmapDisplayer(Color.WHITE, 3)).build();
		}
		@Override
		public int getCount() {
			return evaluates.size();
		}

		@Override
		public Object getItem(int position) {
			return evaluates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int location = position;
			final Evaluate4SchoolItem esi = evaluates.get(location);
			// Holder caches the row's child views in the view tag, so recycled rows skip the
			// findViewById lookups.
			Holder holder = null;
			
	      if (convertView == null) {
	    	  holder = new Holder();
	    	  convertView = mInflater.inflate(R.layout.item_school_evaluate_item,null);
	    	holder.iv_evaluate_head = (ImageView) convertView.findViewById(R.id.iv_evaluate_head);
	  		holder.tv_nice_name = (TextView) convertView.findViewById(R.id.tv_nice_name);
	  		holder.iv_start_point = (ImageView) convertView.findViewById(R.id.iv_start_point);
	  		holder.tv_evaluate_date = (TextView) convertView.findViewById(R.id.tv_evaluate_date);
	  		holder.tv_evaluate_context = (TextView) convertView.findViewById(R.id.tv_evaluate_context);
	  		holder.tv_evaluate_scole = (TextView) convertView.findViewById(R.id.tv_evaluate_scole);
	    	
	    	  convertView.setTag(holder);
	      }else {
			holder = (Holder) convertView.getTag();
		  }
		  
	      String date = esi.getDate();//时间日期
	      String point = esi.getPoint();
	      String nice_name = esi.getNickName();
	      String b_ispublic = esi.getIsComm();//是否公开
	      String headUrl = esi.getHeadUrl();
	      String evaluateContext = esi.getContext();//评价详情
	      
	      holder.tv_evaluate_date.setText(Utils.getFomatDateYMDH(date));
	      holder.tv_evaluate_context.setText(evaluateContext);
	    
	      // Levels outside 1 to 5 clear the star background, so a recycled row keeps no stars.
	      if(point.equals("1")){
	    	  holder.iv_start_point.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start1));
	      }else if(point.equals("2")){
	    	  holder.iv_start_point.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start2));
	      }else if(point.equals("3")){
	    	  holder.iv_start_point.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start3));
	      }else if(point.equals("4")){
	    	  holder.iv_start_point.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start4));
	      }else if(point.equals("5")){
	    	  holder.iv_start_point.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start5));
	      }else{
	    	  holder.iv_start_point.setBackgroundDrawable(null);
	      }
	      
	      // The raw level string is shown next to the stars, so a level of 0 shows "0" with no
	      // star image.
	      holder.tv_evaluate_scole.setText(point);
	      holder.tv_nice_name.setText(nice_name);
	      // The relative resourceUrl is appended to HEAD_URL_BASE; an empty one yields just the
	      // base address.
	      ImageLoader.getInstance().displayImage(NetConfig.HEAD_URL_BASE+headUrl,holder.iv_evaluate_head, options, animateFirstListener);
			
			return convertView;
      }
    
		class Holder{
			ImageView iv_evaluate_head;
			TextView tv_nice_name;
			ImageView iv_start_point;
			TextView tv_evaluate_date;
			TextView tv_evaluate_context;
			TextView tv_evaluate_scole;	
			
		}
	}
	

	public void cancle(View v){
		finish();
	}
	

	/** 下拉刷新监听 **/
	@Override
	public void onRefresh() {
		index = DRAG_INDEX;
		// Reuses the full reload with the same trainer id; there is no paging, so a refresh always
		// fetches the whole list.
		getEvaDatas(trainer_id);
	}

	/** 上拉加载更多 **/
	@Override
	public void onLoadMore() {
		index = LOADMORE_INDEX;
		
		// No request is made; the list is told right away that loading more has finished.
		lv_school_all_evaluate.onLoadMoreComplete(true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		dialog.dismiss();
		// displayedImages is static and shared by every instance, so clearing it makes heads fade
		// in again on the next visit.
		AnimateFirstDisplayListener.displayedImages.clear();// 释放内存
	}
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	 /**
	  * Fades in each image URI only the first time it finishes loading, using a 500 ms animation,
	  * and records it so later redraws of the same URI appear without animation.
	  */
	 private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		    @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		        if (loadedImage != null) {
		            ImageView imageView = (ImageView) view;
		            // The synchronized list guards concurrent callbacks; contains is a linear scan
		            // over every URI recorded so far.
		            boolean firstDisplay = !displayedImages.contains(imageUri);
		            if (firstDisplay) {
		                FadeInBitmapDisplayer.animate(imageView, 500);
		                displayedImages.add(imageUri);
		            }
		        }
		    }
	 }
}
