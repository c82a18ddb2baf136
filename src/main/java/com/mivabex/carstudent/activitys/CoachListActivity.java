/*
 * Shows the coaches for one subject as fetched from the server, and opens a coach's detail screen
 * on tap. The user can narrow the list by type, sex or remaining places, which the server does, or
 * by name, popularity or rating, which the device does. Every server query goes through a
 * getCoachList overload that builds a JSON "pars" form field and hands it to getCoachDatas. The
 * response rebuilds coachDataList and attaches a fresh CoachListAdapter. Name search and local
 * sorting work on whatever list the current adapter holds and send no request.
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
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.adapter.SeachAreaAdapter;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.db.City;
import com.mivabex.carstudent.db.CoachInfo;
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

public class CoachListActivity extends BaseActivity implements View.OnClickListener {
	private static final int DRAG_INDEX = 1;
	private static final int LOADMORE_INDEX = 2;
	private static final String TAG = "CoachListActivity";
	protected int pageCount;
	protected int crupage = 0;
	private Dialog dialog;
	private ListView lv_coach_list;
	/**
	 * Holds the last successful server result; name search builds separate lists and never edits
	 * this one, so each search starts from the full result.
	 */
	private ArrayList<CoachInfo> coachDataList;
	private CoachListAdapter coachListAdapter;
	private Button btn_school_seach;
	private EditText et_seach_name;
	private RelativeLayout rl_seach_by_type;// 全部
	private RelativeLayout rl_seach_by_sex;// 筛选
	private RelativeLayout rl_seach_by_sort;
	private RelativeLayout rl_seach_group;// 分组
	private ListView seach_by_sex;
	private ListView seach_by_type;
	private ListView seach_by_sort;
	private LinearLayout ll_seach_bar;
	private TextView tv_type;
	private TextView tv_sex;
	private TextView tv_sort;
	/**
	 * Each City entry is a dropdown choice: name is the label, pinyi is the JSON key sent to the
	 * server (or "local"), and cId is the value.
	 */
	private ArrayList<City> typeData;
	private ArrayList<City> sexData;
	private ArrayList<City> sortData;
	public boolean timeFlag = true;
	/**
	 * Sent as subjectId on every request and passed on to the detail screen; stays "" if the
	 * starting intent carries no extras.
	 */
	private String subID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_list);
		try {
			// getExtras() can return null; the resulting exception is caught and subID keeps its
			// "" default.
			subID = getIntent().getExtras().getString("class_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initView must run first because the response handler started by initData writes into
		// lv_coach_list and coachDataList.
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// dialog is never null here, because the fetch started from onCreate always assigns it.
		dialog.dismiss();
		// Emptying the static set makes covers fade in again the next time this screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	private void initView() {
		lv_coach_list = (ListView) findViewById(R.id.lv_coach_list);
		lv_coach_list.setOnItemClickListener(coachItemClickListener);
		rl_seach_by_type = (RelativeLayout) findViewById(R.id.rl_seach_by_all);
		rl_seach_by_sex = (RelativeLayout) findViewById(R.id.rl_seach_by_filter);
		rl_seach_by_sort = (RelativeLayout) findViewById(R.id.rl_seach_by_sort);
		rl_seach_by_type.setOnClickListener(this);
		rl_seach_by_sex.setOnClickListener(this);
		rl_seach_by_sort.setOnClickListener(this);
		seach_by_type = (ListView) findViewById(R.id.seach_all_list);
		seach_by_sex = (ListView) findViewById(R.id.seach_filter_list);
		seach_by_sort = (ListView) findViewById(R.id.seach_sort_list);
		typeData = new ArrayList<City>();
		sexData = new ArrayList<City>();
		sortData = new ArrayList<City>();
		seach_by_type.setOnItemClickListener(seachItemClickListener);
		seach_by_sex.setOnItemClickListener(filterClickListener);
		seach_by_sort.setOnItemClickListener(sortClickListener);
		tv_type = (TextView) findViewById(R.id.tv_seach_all);
		tv_sex = (TextView) findViewById(R.id.tv_filter);
		tv_sort = (TextView) findViewById(R.id.tv_sort);
		btn_school_seach = (Button) findViewById(R.id.btn_school_seach);
		btn_school_seach.setOnClickListener(this);
		et_seach_name = (EditText) findViewById(R.id.et_seach_name);
		et_seach_name.addTextChangedListener(watcher);
		coachDataList = new ArrayList<CoachInfo>();
		// Built but not attached; the ListView gets its first adapter only when a response
		// arrives.
		coachListAdapter = new CoachListAdapter(this, coachDataList);
		rl_seach_group = (RelativeLayout) findViewById(R.id.rl_seach_group);
		ll_seach_bar = (LinearLayout) findViewById(R.id.ll_seach_bar);
		initSexData();
		initTypeData();
		initSortData();
	}

	private void initData() {
		getCoachList();
	}

	/**
	 * Sends one filter pair besides userId and subjectId, e.g. key "typeName", filter "C2" gives
	 * {"userId":…,"subjectId":…,"typeName":"C2"}; a new choice replaces the previous filter rather
	 * than adding to it.
	 */
	private void getCoachList(String key, String filter) {
		// Falls back to "" when no user id is stored.
		String userId = (String) Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("subjectId", subID);
			object.put(key, filter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", object.toString());
		getCoachDatas(params);
	}

	// 请求教练列表
	private void getCoachList() {
		// Sends no filter key; used for the first load and when the name search box is empty.
		String userId = (String) Util_sharedPreferences.getParam(this, "user_only_id", "");
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("subjectId", subID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", object.toString());
		getCoachDatas(params);
	}

	private void getCoachDatas(RequestParams params) {
		// A new dialog replaces the field on each call, so onDestroy and the callbacks dismiss the
		// latest one.
		dialog = Utils.createLoadingDialog(CoachListActivity.this, "获取数据...");
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.COACH_LIST, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						dialog.dismiss();
						Log.i(TAG, statusCode + ":" + new String(responseBody));
						try {
							// 解析JSON
							ResponseParser parser = new ResponseParser(new String(responseBody));
							// When the flag is false the server message is shown and the list on
							// screen stays as it was.
							if (parser.getFlag()) {
								// Cleared only after a good response, so the new result replaces
								// the old one rather than being appended.
								coachDataList.clear();
								JSONArray array = parser.getDataJsonArray();
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.optJSONObject(i);
									// 构造item
									CoachInfo coachItem = new CoachInfo();
									// The opt* getters give 0 or "" for missing keys instead of
									// throwing, so one incomplete record never aborts the loop.
									coachItem.setcId(object.optString("trainerId"));
									coachItem.setCommonNum(object.optInt("comm"));
									coachItem.setCommonRatio(object.optInt("percentages"));
									coachItem.setCurrentStu("目前学员：" + object.optInt("currentlyTrainee"));
									coachItem.setDrivingName(object.optString("drivingName"));
									// Wraps the type in full-width brackets, e.g. "C1" becomes
									// "（C1）"; the adapter adds this to the name and it goes to the
									// detail screen as TYPE_NAME.
									coachItem.setLevel("（" + object.optString("typeName") + "）");
									coachItem.setName(object.optString("trainerName"));
									coachItem.setPhoneUrl(object.optString("resourceUrl"));
									coachItem.setShortCtu("剩余名额："+object.optInt("overplusTrainee"));
									coachItem.setSumLevel(object.optInt("sumLevel"));
									coachDataList.add(coachItem);
								}
								// 更新适配器
								coachListAdapter = new CoachListAdapter(CoachListActivity.this, coachDataList);
								lv_coach_list.setAdapter(coachListAdapter);
								coachListAdapter.notifyDataSetChanged();
								if (coachDataList.size() <= 0) {
									Toast.makeText(CoachListActivity.this, "未查询到教练信息", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(CoachListActivity.this, parser.getMsg(), Toast.LENGTH_SHORT).show();
								Log.i(TAG, "服务器异常" + parser.getMsg());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// On a network failure the user sees only the dialog close; the list and
						// any filter labels are unchanged.
						dialog.dismiss();
						Log.i(TAG, "请求失败！");
					}
				});
	}

	/**
	 * The two overplusTrainee entries are sent to the server with cId "DESC" or "ASC". The two
	 * "local" entries are sorted on the device by srotList, using cId "start" or "scole".
	 */
	private void initSortData() {
		City seachItem = null;
		seachItem = new City();
		seachItem.setName("剩余名额多到少");
		seachItem.setcId("DESC");
		seachItem.setPinyi("overplusTrainee");
		sortData.add(seachItem);

		seachItem = new City();
		seachItem.setName("剩余名额少到多");
		seachItem.setcId("ASC");
		seachItem.setPinyi("overplusTrainee");
		sortData.add(seachItem);

		seachItem = new City();
		seachItem.setName("人气最高");
		seachItem.setcId("start");
		seachItem.setPinyi("local");
		sortData.add(seachItem);

		seachItem = new City();
		seachItem.setName("评分最高");
		seachItem.setcId("scole");
		seachItem.setPinyi("local");
		sortData.add(seachItem);

		SeachAreaAdapter adapter = new SeachAreaAdapter(this, sortData);
		seach_by_sort.setAdapter(adapter);
	}

	/**
	 * Each choice sends typeName with "C1" or "C2".
	 */
	private void initTypeData() {
		City seachItem = new City();
		seachItem = new City();
		seachItem.setName("C1教练");
		seachItem.setcId("C1");
		seachItem.setPinyi("typeName");
		typeData.add(seachItem);
		seachItem = new City();
		seachItem.setName("C2教练");
		seachItem.setcId("C2");
		seachItem.setPinyi("typeName");
		typeData.add(seachItem);

		SeachAreaAdapter adapter = new SeachAreaAdapter(this, typeData);
		seach_by_type.setAdapter(adapter);
	}

	/**
	 * Each choice sends sex with "1" or "0".
	 */
	private void initSexData() {
		City seachItem = new City();
		seachItem.setName("男");
		seachItem.setcId("1");
		seachItem.setPinyi("sex");
		sexData.add(seachItem);
		seachItem = new City();
		seachItem.setName("女");
		seachItem.setcId("0");
		seachItem.setPinyi("sex");
		sexData.add(seachItem);
		SeachAreaAdapter adapter = new SeachAreaAdapter(this, sexData);
		seach_by_sex.setAdapter(adapter);

	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The button's text colour shows whether there is text to search for.
			if (s.length() > 0) {
				btn_school_seach.setTextColor(getResources().getColor(R.color.bg_green));
			} else {
				btn_school_seach.setTextColor(getResources().getColor(R.color.clander_gray));
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_school_seach:
			// 按姓名搜索
			String seachName = et_seach_name.getText().toString().trim();
			if (!TextUtils.isEmpty(seachName)) {
				ArrayList<CoachInfo> calandTemp = new ArrayList<CoachInfo>();
				calandTemp.clear();
				// Case-sensitive substring match against coachDataList; e.g. a query of one
				// character keeps every coach whose name contains it.
				for(int i=0;i<coachDataList.size();i++){
					String source=coachDataList.get(i).getName();
					if(source.contains(seachName)){
						calandTemp.add(coachDataList.get(i));
					}
				}
				if (calandTemp.size()<=0) {
					Toast.makeText(CoachListActivity.this, "未查询到教练信息",Toast.LENGTH_SHORT).show();
				}
				Utils.hideSoftWindow(CoachListActivity.this);
				// 更新数据
				coachListAdapter=new CoachListAdapter(CoachListActivity.this, calandTemp);
				lv_coach_list.setAdapter(coachListAdapter);
				coachListAdapter.notifyDataSetChanged();
				break;
			} else {
				// An empty or spaces-only query reloads the full list without any filter key,
				// dropping an earlier type, sex or sort choice.
				getCoachList();
			}
			break;
		case R.id.rl_seach_by_all:
			// 类型
			if (seach_by_type.getVisibility() == View.VISIBLE) {
				seach_by_type.setVisibility(View.GONE);
			} else {
				seach_by_type.setVisibility(View.VISIBLE);
			}
			seach_by_sex.setVisibility(View.GONE);
			seach_by_sort.setVisibility(View.GONE);
			break;
		case R.id.rl_seach_by_filter:
			// 性别
			if (seach_by_sex.getVisibility() == View.VISIBLE) {
				seach_by_sex.setVisibility(View.GONE);
			} else {
				seach_by_sex.setVisibility(View.VISIBLE);
			}
			seach_by_type.setVisibility(View.GONE);
			seach_by_sort.setVisibility(View.GONE);
			break;
		case R.id.rl_seach_by_sort:
			// 排序按钮
			if (seach_by_sort.getVisibility() == View.VISIBLE) {
				seach_by_sort.setVisibility(View.GONE);
			} else {
				seach_by_sort.setVisibility(View.VISIBLE);
			}
			seach_by_sex.setVisibility(View.GONE);
			seach_by_type.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press closes any open dropdown; only when none is open does it leave the
		// screen.
		if (seach_by_type.getVisibility() == View.VISIBLE
				|| seach_by_sex.getVisibility() == View.VISIBLE
				|| seach_by_sort.getVisibility() == View.VISIBLE) {
			seach_by_type.setVisibility(View.GONE);
			seach_by_sex.setVisibility(View.GONE);
			seach_by_sort.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	// 选择
	AdapterView.OnItemClickListener seachItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// pos indexes typeData directly because the dropdown's adapter was built from this
			// same list.
			City dto = typeData.get(pos);
			if (dto != null) {
				tv_type.setText(dto.getName());
			}
			getCoachList(dto.getPinyi(), dto.getcId());
			seach_by_type.setVisibility(View.GONE);
		}
	};

	// 性别
	AdapterView.OnItemClickListener filterClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// 获取数据
			City dto = sexData.get(pos);
			if (dto != null) {
				tv_sex.setText(dto.getName());
			}
			// Sends sex with "1" or "0" and shows the chosen label in tv_sex.
			getCoachList(dto.getPinyi(), dto.getcId());
			// 列表消失
			seach_by_sex.setVisibility(View.GONE);
		}
	};
	AdapterView.OnItemClickListener sortClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// 获取数据
			City dto = sortData.get(pos);
			if (dto != null) {
				tv_sort.setText(dto.getName());
			}
			// "local" entries reorder on the device; the others become a server request keyed
			// overplusTrainee.
			if (dto.getPinyi().equals("local")) {
				// 本地排序
				srotList(dto);
			} else {
				getCoachList(dto.getPinyi(), dto.getcId());
			}
			// 列表消失
			seach_by_sort.setVisibility(View.GONE);
		}
	};

	AdapterView.OnItemClickListener coachItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is looked up in the list the current adapter is showing.
			String coachId = ((CoachInfo) parent.getItemAtPosition(position)).getcId();
			Intent coachIntent = new Intent();
			coachIntent.setClass(CoachListActivity.this, CoachDetailActivity.class);
			// The detail screen receives the coach id, the subject id and the bracketed type
			// string, e.g. "（C1）".
			coachIntent.putExtra("COACH_ID", coachId);
			coachIntent.putExtra("CLASS_ID", subID);
			coachIntent.putExtra("TYPE_NAME", ((CoachInfo) parent.getItemAtPosition(position)).getLevel());
			startActivity(coachIntent);
		}
	};

	/**
	 * "start" orders by comment count (getCommonNum), highest first. "scole" orders by rating
	 * percentage (getCommonRatio), highest first. Both sort the list the adapter shows in place.
	 * Ties keep their order because Collections.sort is stable.
	 */
	private void srotList(City dto) {
		// Any cId other than "start" or "scole" leaves the list untouched.
		String filter = dto.getcId();
		if (filter.equals("start")) {
			Collections.sort(coachListAdapter.datas, commentCountComparator);
			lv_coach_list.setAdapter(coachListAdapter);
			coachListAdapter.notifyDataSetChanged();
		} else if (filter.equals("scole")) {
			Collections.sort(coachListAdapter.datas, ratioComparator);
			lv_coach_list.setAdapter(coachListAdapter);
			coachListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Descending order: for ratios 80 and 95, compare returns 1, so 95 is placed before 80; equal
	 * ratios return 0.
	 */
	Comparator ratioComparator = new Comparator<CoachInfo>() {
		@Override
		public int compare(CoachInfo lhs, CoachInfo rhs) {
			int left = lhs.getCommonRatio();
			int right = rhs.getCommonRatio();
			return (left < right ? 1 : (left == right ? 0 : -1));
		}
	};
	/**
	 * Same descending rule as ratioComparator, applied to comment counts, e.g. 12 sorts before 3.
	 */
	Comparator commentCountComparator = new Comparator<CoachInfo>() {
		@Override
		public int compare(CoachInfo lhs, CoachInfo rhs) {
			int left = lhs.getCommonNum();
			int right = rhs.getCommonNum();
			return (left < right ? 1 : (left == right ? 0 : -1));
		}
	};

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case DRAG_INDEX:
				break;
			case LOADMORE_INDEX:
				break;
			default:
				break;
			}
			return true;
		}
	});

	// 返回按钮
	public void cancle(View v) {
		finish();
	}

	/**
	 * Keeps the list it is given by reference, so sorting datas in srotList reorders the caller's
	 * list too.
	 */
	public class CoachListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<CoachInfo> datas;
		private Context mContext;
		private DisplayImageOptions options;

		public CoachListAdapter(Context context, ArrayList<CoachInfo> schoolDataList) {
			this.mContext = context;
			this.datas = schoolDataList;
			mInflater = LayoutInflater.from(context);
			// The default head icon stands in while loading, for an empty URL and on failure;
			// images are cached in memory and on disk and drawn as a circle with a white 2-pixel
			// border.
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.defult_head_icon)
					.showImageForEmptyUri(R.drawable.defult_head_icon).showImageOnFail(R.drawable.defult_head_icon)
					.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
					.displayer(new CircleBitmapDisplayer(Color.WHITE, 2)).build();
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
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int location = position;
			Holder holder;
			CoachInfo smi = datas.get(location);
			// Inflates a row only when there is no view to recycle, and stores its views in a
			// Holder tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.item_coach_item, null);
				holder.iv_coach_cover = (ImageView) convertView.findViewById(R.id.iv_coach_cover);
				holder.tv_coach_name_level = (TextView) convertView.findViewById(R.id.tv_coach_name_level);
				holder.tv_coach_comment_ratio = (TextView) convertView.findViewById(R.id.tv_coach_comment_ratio);
				holder.tv_coach_comment_count = (TextView) convertView.findViewById(R.id.tv_coach_comment_count);
				holder.tv_current_stus = (TextView) convertView.findViewById(R.id.tv_current_stus);
				holder.tv_short_stus = (TextView) convertView.findViewById(R.id.tv_short_stus);
				holder.tv_coach_school_name = (TextView) convertView.findViewById(R.id.tv_coach_school_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String coverUrl = smi.getPhoneUrl();
			// The stored resourceUrl is relative; NetConfig.HEAD_URL_BASE is put in front of it to
			// form the full image address.
			ImageLoader.getInstance().displayImage(NetConfig.HEAD_URL_BASE + coverUrl, holder.iv_coach_cover,
					options, animateFirstListener);
			holder.iv_coach_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.tv_coach_name_level.setText(smi.getName() + smi.getLevel());
			// E.g. a ratio of 95 shows "好评95%", and a comment count of 12 shows "12人评".
			holder.tv_coach_comment_ratio.setText("好评" + smi.getCommonRatio() + "%");
			holder.tv_coach_comment_count.setText(smi.getCommonNum() + "人评");
			holder.tv_current_stus.setText(smi.getCurrentStu());
			holder.tv_short_stus.setText(smi.getShortCtu());
			holder.tv_coach_school_name.setText(smi.getDrivingName());
			return convertView;
		}

		private class Holder {
			ImageView iv_coach_cover;
			TextView tv_coach_comment_ratio;
			TextView tv_coach_name_level;
			TextView tv_coach_comment_count;
			TextView tv_current_stus;
			TextView tv_short_stus;
			TextView tv_coach_school_name;
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so it is shared by every instance of this screen until
		 * onDestroy clears it.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Fades in for 500 ms only the first time a URI finishes loading; later loads of
				// the same URI appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
}
