/*
 * Shows the driving schools of the city stored under "cur_city_id" in preferences as a list with
 * cover, price, stars, comment count, distance and coupon. Both getSchoolList overloads build a
 * "pars" request and pass it to getSchoolDatas(), which rebuilds schoolDataList, publishes it
 * through Constants.schoolDatas and installs a fresh adapter. Two dropdown lists choose an
 * ordering: most choices send a new request with an extra key, while "nearest" sorts the loaded
 * list in place. A name search filters schoolDataList through a Handler message, and a row tap
 * maps back into schoolDataList to open the detail screen.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.mivabex.carstudent.adapter.SeachAreaAdapter;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.constants.Constants;
import com.mivabex.carstudent.db.City;
import com.mivabex.carstudent.db.SchoolBaseItem;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.util.Util_sharedPreferences;
import com.mivabex.carstudent.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolListActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "SchoolListActivity";
	private ListView lv_school_info;
	private TextView tv_no_school_phone,tv_no_school_tag;
	/**
	 * Holds the full result of the last successful load. The name search, the "nearest" sort and
	 * row taps all read it, and after a load Constants.schoolDatas refers to this same list
	 * object.
	 */
	private ArrayList<SchoolBaseItem> schoolDataList;
	private SchoolListAdapter mAdapter;

	protected int pageCount;
	protected int crupage = 0;
	/**
	 * The two dropdown headers: rl_seach_by_area toggles the sort list seach_by_all, and
	 * rl_seach_by_all toggles the price list seach_by_pice.
	 */
	private RelativeLayout rl_seach_by_area,rl_seach_by_all;
	private LinearLayout ll_seach_bar;
	/**
	 * These names cross over: tv_all is bound to tv_area_name and shows the chosen sort, while
	 * tv_pice is bound to tv_all_name and shows the chosen price order.
	 */
	private TextView tv_all,tv_pice;
	private ListView seach_by_all,seach_by_pice;
	/**
	 * City is used here only as a label/key pair: getName() is the text shown and getPinyi() is
	 * the option key read by the click listeners.
	 */
	private ArrayList<City> all_lists,pice_lists;
	private RelativeLayout  rl_seach_group;

	private static final int DRAG_INDEX = 1;
	private static final int LOADMORE_INDEX = 2;
	public boolean timeFlag = true;
	/**
	 * Built in the SchoolListAdapter constructor, so each new adapter rebuilds it, and all rows of
	 * every adapter share it.
	 */
	private DisplayImageOptions options;
	
	
	private EditText et_seach_name;
	private Button btn_seach_stu;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_list);
		// initView must run first, because getSchoolList reads the views and fills schoolDataList,
		// and both are assigned there.
		initView();
		getSchoolList();
	}

	private void initView() {
		lv_school_info = (ListView) findViewById(R.id.lv_school_info);
		lv_school_info.setOnItemClickListener(schoolItemClickListener);
		// 没有此城市
		tv_no_school_phone = (TextView) findViewById(R.id.tv_no_school_phone);
		tv_no_school_tag = (TextView) findViewById(R.id.tv_no_school_tag);
		// Tapping the no-school text places a phone call, as handled in onClick.
		tv_no_school_tag.setOnClickListener(this);
		rl_seach_by_area = (RelativeLayout) findViewById(R.id.rl_seach_by_area);
		rl_seach_by_all = (RelativeLayout) findViewById(R.id.rl_seach_by_all);
		rl_seach_by_area.setOnClickListener(this);
		rl_seach_by_all.setOnClickListener(this);
		tv_all = (TextView) findViewById(R.id.tv_area_name);
		tv_pice = (TextView) findViewById(R.id.tv_all_name);
		// Created before any request, so a search or sort that runs before the first load sees an
		// empty list rather than null.
		schoolDataList = new ArrayList<SchoolBaseItem>();
		
		seach_by_all = (ListView) findViewById(R.id.seach_area_list);
		seach_by_all.setOnItemClickListener(seachItemClickListener);
		all_lists=new ArrayList<City>();
		
		seach_by_pice = (ListView) findViewById(R.id.seach_all_list);
		seach_by_pice.setOnItemClickListener(piceItemClickListener);
		pice_lists=new ArrayList<City>();
		
		
		rl_seach_group = (RelativeLayout) findViewById(R.id.rl_seach_group);
		btn_seach_stu = (Button) findViewById(R.id.btn_seach_stu);
		et_seach_name = (EditText) findViewById(R.id.et_seach_name);
		ll_seach_bar = (LinearLayout) findViewById(R.id.ll_seach_bar);
		et_seach_name.addTextChangedListener(watcher);
		btn_seach_stu.setOnClickListener(seachClickListener);
		
		// Needs all_lists, pice_lists and both dropdown ListViews, which are assigned above.
		initSeachData();
	}


	/**
	 * 获取该城市下的所有驾校信息
	 */
	private void getSchoolList() {
		// An empty value, the default, means no city has been chosen.
		String cityID = (String) Util_sharedPreferences.getParam(this,	"cur_city_id", "");
		// With no city, no request is sent: the no-school views are shown and the sort header and
		// search bar are hidden.
		if(TextUtils.isEmpty(cityID)){
			tv_no_school_tag.setVisibility(View.VISIBLE);
			tv_no_school_phone.setVisibility(View.VISIBLE);
			rl_seach_group.setVisibility(View.GONE);
			ll_seach_bar.setVisibility(View.GONE);
		}else{
			RequestParams params = new RequestParams();
			JSONObject object = new JSONObject();
			try {
				// The keys go into one JSON object, which is sent as the single form field "pars".
				object.put("userId", "aabb123");
				object.put("c_id", cityID);
				
			} catch (JSONException e1) {
				// A failed put is only logged, and the request is still sent with the keys put
				// before it.
				e1.printStackTrace();
			}
			params.add("pars", object.toString());
			getSchoolDatas(params);
		}
	}

	private void getSchoolDatas(RequestParams params) {
		 // Each branch of both response callbacks dismisses this dialog, so it stays up until the
		 // request ends.
		 dialog = Utils.createLoadingDialog(this, "数据加载中...");
		 dialog.show();
		 Log.i(TAG, params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		// The callbacks update views directly. This relies on loopj delivering them on the main
		// thread, where the handler is created.
		client.post(NetConfig.RequestType.GET_DRIVINGS, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.i(TAG, statusCode + ":" + new String(responseBody));
						try {
							ResponseParser parser = new ResponseParser(
									new String(responseBody));
							// If the server's flag is false, the message is only logged and the
							// list keeps its previous contents.
							if (parser.getFlag()) {
								// The list is cleared only after the server reports success, so a
								// failed request leaves the previous schools on screen.
								schoolDataList.clear();
								// The data part is itself a JSON string, and its "listDriving"
								// array holds one object per school.
								String listDriving = parser.getDataObj();
								JSONObject object1 = new JSONObject(listDriving);
								JSONArray array = object1
										.optJSONArray("listDriving");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.optJSONObject(i);
									SchoolBaseItem item = new SchoolBaseItem();
									// If a key is missing, the opt getters give defaults: NaN for
									// optDouble, 0 for optInt and "" for optString.
									item.setPoint(object
											.optDouble("scole"));
									item.setSchoolID(object.optString("id"));
									item.setLevel(object.optInt("level"));
									item.setName(object
											.optString("driving_name"));
									// The price is kept as display text, e.g. 3500 becomes
									// "¥3500.0".
									item.setPice("¥"
											+ object.optDouble("driving_price"));
									item.setTel(object.optString("tel"));
									// Comment count and coupon are stored as text, e.g. 12 becomes
									// "12" and a missing coupon becomes "0".
									item.setCommentNum(object.optInt("driving_comm_num")+"");
									item.setCoverImgUrl(object.optString("resource_url"));
									item.setLatitude(object.optString("latitude"));
									item.setLongitude(object.optString("longitude"));
									item.setCoupon_price(object.optInt("coupon_price")+"");//优惠卷
									
									// Coordinates are parsed from strings because the distance
									// helper takes doubles; a missing one counts as 0, as on the map.
									// The order passed is longitude first, then latitude, for both
									// the user and the school.
									double sLatitude = Utils.getDoubleFromString(object.optString("latitude"));
									double sLongitude = Utils.getDoubleFromString(object.optString("longitude"));
									double dis = Utils.getDistance(Constants.longitude, Constants.latitude, sLongitude, sLatitude);
									// Rounds to one decimal of a thousandth of the helper's value:
									// 2345 / 100 = 23.45, Math.round gives 23, and / 10.0 gives
									// 2.3, shown by the adapter as "距您2.3km".
									dis =	Math.round(dis/100)/10.0;
									item.setAway(dis);
									// Every school gets the same fixed tag text.
									item.setTag("一对一，网上约车");
									schoolDataList.add(item);
								}
								// This is a reference, not a copy, so a later in-place sort of
								// schoolDataList also reorders Constants.schoolDatas.
								Constants.schoolDatas = schoolDataList;
								// A new adapter is installed on each load. It keeps a reference to
								// schoolDataList.
								mAdapter = new SchoolListAdapter(
										SchoolListActivity.this,
										schoolDataList);
								lv_school_info.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
								// An empty result shows the no-school views and also a short
								// toast.
								if (schoolDataList.size() > 0) {
									tv_no_school_tag.setVisibility(View.GONE);
									tv_no_school_phone
											.setVisibility(View.GONE);
								} else {
									tv_no_school_tag
											.setVisibility(View.VISIBLE);
									tv_no_school_phone
											.setVisibility(View.VISIBLE);
								}
								
								if (schoolDataList.size() <= 0) {
									Toast.makeText(SchoolListActivity.this,
											"该区域没有对应驾校",
											Toast.LENGTH_SHORT).show();
								}
								dialog.dismiss();
						 
								
							} else {
								dialog.dismiss();
								Log.i(TAG, "服务器异常" + parser.getMsg());
							}
						} catch (JSONException e) {
							dialog.dismiss();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A network failure only closes the dialog and logs. The list and any
						// message views stay as they were.
						dialog.dismiss();
						Log.i(TAG, "请求失败！");
					}
				});
	}
	
	

	@Override
	public void onBackPressed() {
		// Back first closes an open dropdown, and only a press with both closed leaves the screen.
		if(seach_by_all.getVisibility()==View.VISIBLE || seach_by_pice.getVisibility()==View.VISIBLE){
			seach_by_all.setVisibility(View.GONE);
			seach_by_pice.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each header toggles its own dropdown and always hides the other, so at most one is open
		// at a time.
		case R.id.rl_seach_by_area:
			if(seach_by_all.getVisibility()==View.VISIBLE){
				seach_by_all.setVisibility(View.GONE);
			}else{
				seach_by_all.setVisibility(View.VISIBLE);
			}
			seach_by_pice.setVisibility(View.GONE);
			break;
		case R.id.rl_seach_by_all:
			if(seach_by_pice.getVisibility()==View.VISIBLE){
				seach_by_pice.setVisibility(View.GONE);
			}else{
				seach_by_pice.setVisibility(View.VISIBLE);
			}
			seach_by_all.setVisibility(View.GONE);
			break;
		case R.id.tv_no_school_tag:
			  try{  
				  // ACTION_CALL dials without confirmation and needs the CALL_PHONE permission. A
				  // refused or failed start lands in the catch, which shows a toast.
				  Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));  
			      startActivity(intent);  
			  }catch (Exception e) {
				  Toast.makeText(this, "拨号失败，请手动输入号码", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			  break;
		default:
			break;
		}
	}

	

	/**
	 * Binds SchoolBaseItem rows to item_school_item views. It shows the list passed in, which is
	 * either schoolDataList itself or a filtered list holding the same item objects.
	 */
	public class SchoolListAdapter extends BaseAdapter {
		private ArrayList<SchoolBaseItem> datas;
		private LayoutInflater mInflater;
		private Context mContext;

		public SchoolListAdapter(Context context,
				ArrayList<SchoolBaseItem> schoolDataList) {
			this.mContext = context;
			this.datas = schoolDataList;
			mInflater = LayoutInflater.from(context);

			// Stub, empty-URI and failure cases all show picture_fail. Images are cached in memory
			// and on disc and decoded as RGB_565, which uses half the memory of ARGB_8888.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.picture_fail)
					.showImageForEmptyUri(R.drawable.picture_fail)
					.showImageOnFail(R.drawable.picture_fail).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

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
			// The row id is just the position, so it means nothing outside the current adapter.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			final int location = position;
			Holder holder;
			SchoolBaseItem smi = datas.get(location);
			// A recycled row reuses the views found when it was first inflated, through the Holder
			// stored as its tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.item_school_item, null);
				holder.iv_school_cover = (ImageView) convertView
						.findViewById(R.id.iv_school_cover);
				holder.tv_school_name = (TextView) convertView
						.findViewById(R.id.tv_school_name);
				holder.tv_school_pice = (TextView) convertView
						.findViewById(R.id.tv_school_pice);
				holder.iv_school_start = (ImageView) convertView
						.findViewById(R.id.iv_school_start);
				holder.tv_school_start = (TextView) convertView
						.findViewById(R.id.tv_school_start);
				holder.tv_school_comment_count = (TextView) convertView
						.findViewById(R.id.tv_school_comment_count);
				holder.tv_school_tag = (TextView) convertView
						.findViewById(R.id.tv_school_tag);
				holder.tv_school_away = (TextView) convertView
						.findViewById(R.id.tv_school_away);
				holder.tv_compon_pice = (TextView) convertView.findViewById(R.id.tv_compon_pice);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String coverUrl = smi.getCoverImgUrl();
			// The stored cover URL is relative and is joined to NetConfig.HEAD_URL_BASE.
			// animateFirstListener fades in only the first load of each URI.
			ImageLoader.getInstance().displayImage(NetConfig.HEAD_URL_BASE+coverUrl,
					holder.iv_school_cover, options, animateFirstListener);
			
			holder.tv_school_name.setText(smi.getName());
			holder.tv_school_pice.setText(smi.getPice());
			holder.tv_school_start
					.setText(smi.getPoint() + "");
			holder.tv_school_comment_count.setText("评论:" + smi.getCommentNum());
			holder.tv_school_tag.setText(smi.getTag());
			holder.tv_school_away.setText("距您" + smi.getAway()+ "km");
			holder.tv_compon_pice.setText("优惠卷:"+smi.getCoupon_price()+"元");

			// Levels 2 to 5 pick the matching star image. Any other value, including 1, 0 from a
			// missing key, or anything above 5, shows one star.
			int lv = smi.getLevel();
			if (lv == 5) {
				holder.iv_school_start.setBackgroundDrawable(mContext
						.getResources().getDrawable(R.drawable.start5));
			} else if (lv == 4) {
				holder.iv_school_start.setBackgroundDrawable(mContext
						.getResources().getDrawable(R.drawable.start4));
			} else if (lv == 3) {
				holder.iv_school_start.setBackgroundDrawable(mContext
						.getResources().getDrawable(R.drawable.start3));
			} else if (lv == 2) {
				holder.iv_school_start.setBackgroundDrawable(mContext
						.getResources().getDrawable(R.drawable.start2));
			} else {
				holder.iv_school_start.setBackgroundDrawable(mContext
						.getResources().getDrawable(R.drawable.start1));
			}

			return convertView;
		}

		private class Holder {
			private ImageView iv_school_cover, iv_school_start;
			private TextView tv_school_name,tv_school_pice, tv_school_start, tv_school_comment_count,
					tv_school_tag, tv_school_away,tv_compon_pice;
		}
	}
	
	/**
	 * A single listener instance is shared by every adapter this activity creates.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		
		/**
		 * Static and synchronized, so it records URIs across adapters and activity instances until
		 * onDestroy clears it.
		 */
		final static List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Only successful loads are recorded. A failed image keeps its placeholder and can
			// still fade in on a later success.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms, and the URI is recorded after it so that later
					// rebinds of the same image appear at once.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the list lets the images fade in again the next time this screen is opened.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	

	/**
	 * Created in a field initializer, so it runs on the main thread's looper. Message 1004 filters
	 * the full list by name, and any other message is consumed without action.
	 */
	Handler seachHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1004) {
				String seaTxt = et_seach_name.getText().toString().trim();
				if (schoolDataList.size() > 0) {
					ArrayList<SchoolBaseItem> temp =new ArrayList<SchoolBaseItem>();
					temp.clear();
					for (int i = 0; i < schoolDataList.size(); i++) {
						String name = schoolDataList.get(i).getName();
						// The match is a case-sensitive substring test, e.g. "abc" matches
						// "xabcx". The filtered list holds the same objects as schoolDataList,
						// which stays unchanged.
						if (name.contains(seaTxt)) {
							temp.add(schoolDataList.get(i));
						} 
					}
					if (temp.size() <= 0) {
						Toast.makeText(SchoolListActivity.this, "未查询到驾校信息", Toast.LENGTH_SHORT).show();
					}
					// The soft keyboard is hidden before results appear, so the list is not
					// covered.
					Utils.hideSoftWindow(SchoolListActivity.this);
					// Shows only the matches, which may be none. A later "nearest" sort or reload
					// brings back the full list.
					mAdapter = new SchoolListAdapter(SchoolListActivity.this, temp);
					lv_school_info.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(SchoolListActivity.this, "未找到对应驾校", Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		}
	});

	// 文本改变监听
	TextWatcher watcher = new TextWatcher() {

		// 改变
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int size = s.length();
			if (size > 0) {
				btn_seach_stu.setTextColor(getResources().getColor(R.color.bg_green));
			} else {
				btn_seach_stu.setTextColor(getResources().getColor(R.color.clander_gray));
			}
		}
		
	};
	
	private View.OnClickListener seachClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty or blank search reloads the whole list from the server instead of
			// filtering.
			String name = et_seach_name.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				getSchoolList();
			} else {
				seachHandler.sendEmptyMessage(1004);
			}
		}
	};
	
	/**
	 * Orders schools by ascending distance, e.g. 1.2 before 3.4. The result is -1 when smaller, 0
	 * when equal, and 1 otherwise.
	 */
	Comparator comparator = new Comparator<SchoolBaseItem>() {
		@Override
		public int compare(SchoolBaseItem lhs, SchoolBaseItem rhs) {
			Double a = lhs.getAway();
			Double b = rhs.getAway();
			return a<b?-1:a.doubleValue()==b.doubleValue()?0:1;
		}		
	};
	//加载价格排序
	private AdapterView.OnItemClickListener piceItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Positions match pice_lists from initSeachData: 0 is "desc" and 1 is "asc". The key
			// is sent as the value of "price".
			City city = pice_lists.get(pos);
			if (city!=null) {
				tv_pice.setText(city.getName());
			}
			
			getSchoolList("price",city.getPinyi());
			seach_by_pice.setVisibility(View.GONE);
			
		}
	};
	//加载综合
	private AdapterView.OnItemClickListener seachItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Positions match all_lists: 0 is "normal", 1 is "away", 2 is "date" and 3 is "level".
			City city = all_lists.get(pos);
			if (city!=null) {
				tv_all.setText(city.getName());
			}
			String way = city.getPinyi();
			// "normal" sends the plain request with no sort key. "date" and "level" send "toDate"
			// or "level" with "desc".
			if (way.equals("normal")) {
				getSchoolList();
			}else if (way.equals("away")) {
				// "Nearest" is sorted on the client by the stored distance, without a new request.
				// The full list is sorted in place and shown through a new adapter, as the other
				// sorts show it, also after a search or a failed load.
				Collections.sort(schoolDataList, comparator);
				mAdapter = new SchoolListAdapter(SchoolListActivity.this, schoolDataList);
				lv_school_info.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}else if (way.equals("date")) {
				getSchoolList("toDate","desc");
			}else if (way.equals("level")) {
				getSchoolList("level","desc");
			}
			// The dropdown closes after any choice, including one that sent a request.
			seach_by_all.setVisibility(View.GONE);
		}
	};

	//开始加载综合  远近等
	private void initSeachData() {
		// The order of items here fixes the positions used by seachItemClickListener. The keys
		// must match the strings it compares.
		City seachItem = new City();
		seachItem.setName("综合排序");
		seachItem.setPinyi("normal");
	
		all_lists.add(seachItem);
		seachItem = new City();
		seachItem.setName("离我最近");
		seachItem.setPinyi("away");
		all_lists.add(seachItem);
		seachItem = new City();
		seachItem.setName("人气最高");
		seachItem.setPinyi("date");
		all_lists.add(seachItem);
		
		seachItem = new City();
		seachItem.setName("评分最高");
		seachItem.setPinyi("level");
		all_lists.add(seachItem);
		
		SeachAreaAdapter aAdapter = new SeachAreaAdapter(SchoolListActivity.this, all_lists);
		seach_by_all.setAdapter(aAdapter);
		
		// These keys are sent as-is as the value of "price", so they must be values the server
		// accepts for that key.
		City piceItem = new City();
		piceItem.setName("价格由高到低");
		piceItem.setPinyi("desc");
		pice_lists.add(piceItem);
		piceItem = new City();
		piceItem.setName("价格由低到高");
		piceItem.setPinyi("asc");
		pice_lists.add(piceItem);
		SeachAreaAdapter pAdapter = new SeachAreaAdapter(SchoolListActivity.this, pice_lists);
		seach_by_pice.setAdapter(pAdapter);
	}
	
	
	/**
	 * Same as getSchoolList() but adds one extra key/value pair to the request. The pairs used are
	 * "price" with asc/desc, "toDate" with "desc", and "level" with "desc".
	 */
	private void getSchoolList(String string, String desc) {
		// The city check, hidden views and request shape match the no-argument getSchoolList. Only
		// the extra pair differs.
		String cityID = (String) Util_sharedPreferences.getParam(this, "cur_city_id", "");
		if (TextUtils.isEmpty(cityID)) {
			tv_no_school_tag.setVisibility(View.VISIBLE);
			tv_no_school_phone.setVisibility(View.VISIBLE);
			rl_seach_group.setVisibility(View.GONE);
			ll_seach_bar.setVisibility(View.GONE);
		} else {
			RequestParams params = new RequestParams();
			JSONObject object = new JSONObject();
			try {
				object.put("userId", "aabb123");
				object.put("c_id", cityID);
				// The extra pair is put after userId and c_id. If it throws, the request is sent
				// without it.
				object.put(string, desc);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			params.add("pars", object.toString());
			getSchoolDatas(params);
		}
	}
	
AdapterView.OnItemClickListener schoolItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			// The tapped school's position in the full list is saved globally before opening the
			// detail screen.
			Constants.Cur_school_pos = schoolDataList.indexOf(parent.getItemAtPosition(position));
			Intent intent = new Intent();
			// Because filtered and sorted lists hold the same item objects, the lookup finds the
			// tapped school in the full list even after a search.
			String id = schoolDataList.get(Constants.Cur_school_pos).getSchoolID();
			intent.putExtra("DRIVING_ID", id);
			// FROM_WHERE names this screen to the detail activity. DRIVING_PICE passes the
			// formatted price text, e.g. "¥3500.0".
			intent.putExtra("FROM_WHERE", "SchoolListActivity");
			intent.putExtra("DRIVING_PICE", schoolDataList.get(Constants.Cur_school_pos).getPice());
			intent.setClass(SchoolListActivity.this,SchoolDetailActivity.class);
			startActivity(intent);
			
		}
	};
}
