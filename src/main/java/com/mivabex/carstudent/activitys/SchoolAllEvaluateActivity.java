/*
 * Shows the reviews of one driving school in a pull-to-refresh list. onCreate reads driving_id
 * from the intent. getEvaDatas then posts it, along with the stored user_only_id, to GET_EVALUATES
 * and turns each returned object into an Evaluate4SchoolItem appended to evaluates; only after
 * that does it build the adapter and register the refresh listener. The adapter's constructor also
 * builds the image options that every row shares. AnimateFirstDisplayListener fades in each avatar
 * URI the first time it loads and keeps a record that onDestroy clears. The refresh and load-more
 * callbacks only record which gesture fired in index and end the list's indicator.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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

public class SchoolAllEvaluateActivity extends BaseActivity implements DragListView.OnRefreshLoadingMoreListener{
	private static final String TAG = "SchoolAllEvaluateActivity";
	private DragListView lv_school_all_evaluate;
	/**
	 * The start value 2 equals LOADMORE_INDEX. Only onRefresh and onLoadMore change index
	 * afterwards.
	 */
	protected int index = 2;//正常逻辑，不进入下拉和上拉业务
	protected int crupage = 0;
	protected int pageCount;
	private static final int DRAG_INDEX = 1;
	private static final int LOADMORE_INDEX = 2;
	private SchoolAllEvaluateAdapter allEvaluateAdapter;
	private ArrayList<Evaluate4SchoolItem> evaluates;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Defaults to empty so the request still has a drivingId when the intent carries no extras.
	 */
	private String d_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_s_evaluate);
		try {
			Intent  intent = getIntent();
			// getExtras() returns null when no extras were given. The exception that follows is
			// caught, so d_id keeps its empty default.
			d_id = intent.getExtras().getString("driving_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
		initData();
	}
	private void initView() {
		lv_school_all_evaluate = (DragListView) findViewById(R.id.lv_school_all_evaluate);
		
		// The list is created before the request so onSuccess can append to it, and the adapter
		// later holds this same instance.
		evaluates = new ArrayList<Evaluate4SchoolItem>();
	
	}
	private void getEvaDatas(String d_did) {
		// user_only_id is written by the login flow. Until then, the empty default string is sent.
		String userId = (String)Util_sharedPreferences.getParam(this, "user_only_id","");
		RequestParams params = new RequestParams();
		JSONObject json;
			json = new JSONObject();
		 try {
			json.put("userId", userId);
			json.put("drivingId", d_did);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars",json.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.GET_EVALUATES, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, statusCode+":"+new String( responseBody ));
				
				try {
					ResponseParser parser = new ResponseParser(new String(responseBody));
					if(parser.getFlag()){
						
						// Rows from the reply are appended after any already in evaluates, in the
						// order the server returns them.
						JSONArray jsonArray = parser.getDataJsonArray();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							String createTime = jsonObject.optString("createTime");
							// optInt yields 0 for a missing or non-numeric level, so such a row
							// stores the string 0 and matches none of the star cases in getView.
							String level = jsonObject.optInt("level")+"";
							String cnName = jsonObject.optString("cnName");
							String isComm = jsonObject.optInt("isComm")+"";
							String resourceUrl = jsonObject.optString("resourceUrl");
							String comments = jsonObject.optString("comments");
							
							Evaluate4SchoolItem esi = new Evaluate4SchoolItem();
							esi.setContext(comments);
							// The time is formatted once here, and getView passes the stored
							// result through getFomatDateYMDH again when the row is drawn.
							esi.setDate(Utils.getFomatDateYMDHS(createTime));
							esi.setHeadUrl(resourceUrl);
							esi.setIsComm(isComm);
							esi.setNickName(cnName);
							esi.setPoint(level);
							
							evaluates.add(esi);
							
						}
						// A new adapter is built on every successful reply. Its constructor also
						// sets the options field that getView reads, so no row can be drawn before
						// it runs.
						allEvaluateAdapter = new SchoolAllEvaluateAdapter(SchoolAllEvaluateActivity.this, evaluates);
						lv_school_all_evaluate.setAdapter(allEvaluateAdapter);
						// The refresh listener is registered only after data has arrived, not in
						// initView.
						lv_school_all_evaluate.setOnRefreshListener(SchoolAllEvaluateActivity.this);
					}else{
						Log.i(TAG, "服务器异常"+parser.getMsg());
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
	private void initData() {
		getEvaDatas(d_id);

	}
	public void cancle(View v) {
		finish();
	}

	@Override
	public void onRefresh() {
		// Records the drag gesture and ends the refresh indicator right away, without sending a
		// new request.
		index = DRAG_INDEX;
		// TODO 加载数据
		lv_school_all_evaluate.onRefreshComplete();
	}

	@Override
	public void onLoadMore() {
		// Records the load-more gesture and ends that indicator right away, without sending a
		// request.
		index = LOADMORE_INDEX;
		// TODO 加载数据
		lv_school_all_evaluate.onLoadMoreComplete(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// displayedImages is static, so clearing it here resets the record for every listener
		// instance and avatars fade in again the next time this screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	public class SchoolAllEvaluateAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Evaluate4SchoolItem> evaluates;
		private LayoutInflater mInflater;
		public SchoolAllEvaluateAdapter(Context context,ArrayList<Evaluate4SchoolItem> evaluates){
			this.context = context;
			this.evaluates = evaluates;
			mInflater = LayoutInflater.from(context);
			// Writes the outer activity's options field. The same head icon stands in while
			// loading, for an empty URI and on failure; images are cached in memory and on disk
			// and drawn as circles with a white border of width 5.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.defult_head_icon) // while loading
			.showImageForEmptyUri(R.drawable.defult_head_icon) // empty URL
			.showImageOnFail(R.drawable.defult_head_icon) // on load failure
			.cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
			.build();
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
			Evaluate4SchoolItem esi = evaluates.get(position);
			Holder holder = null;
			// Views are inflated and looked up only for a new row. A recycled row reuses the
			// Holder stored in its tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.item_school_evaluate_item, null);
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
			String createTime = esi.getDate();
			String level = esi.getPoint();
			String cnName = esi.getNickName();
			esi.getIsComm();
			String resourceUrl = esi.getHeadUrl();
			String comments = esi.getContext();
			holder.tv_evaluate_date.setText(Utils.getFomatDateYMDH(createTime));
			holder.tv_evaluate_context.setText(comments);
			// Levels 1 to 5 pick the matching star drawable. Any other value sets no background
			// here, so the ImageView keeps whatever background it already had.
			if (level.equals("1")) {
				holder.iv_start_point.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start1));
			}else if (level.equals("2")) {
				holder.iv_start_point.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start2));
			}else if (level.equals("3")) {
				holder.iv_start_point.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start3));
			}else if (level.equals("4")) {
				holder.iv_start_point.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start4));
			}else if (level.equals("5")) {
				holder.iv_start_point.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.start5));
			}
			// The score is also shown as text, so level 4 shows start4 and the text 4.
			holder.tv_evaluate_scole.setText(level);
			holder.tv_nice_name.setText(cnName);
			
			// The stored avatar path is appended to HEAD_URL_BASE to form the full URL, and
			// animateFirstListener decides whether it fades in.
			ImageLoader.getInstance().displayImage(NetConfig.HEAD_URL_BASE+resourceUrl, holder.iv_evaluate_head, options, animateFirstListener);
			
			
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
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static, so every listener instance shares it. The synchronized wrapper makes each single
		 * add or contains call atomic, and the list gains one entry per distinct URI until
		 * onDestroy clears it.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves nothing to animate, so it is not recorded either.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a given URI fades in, over 500 ms. Later loads
				// of that URI, such as a row scrolled back into view, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
