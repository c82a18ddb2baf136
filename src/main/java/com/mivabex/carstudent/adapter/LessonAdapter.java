/*
 * Binds booked LessonItem entries to rows showing date, subject, time period and a state label,
 * and lets the student cancel a lesson that has not happened yet. Tapping the label of a type "0"
 * row opens a MyDialog confirmation whose cancelAdapterHandler calls cancelClass on message 1.
 * cancelClass posts userId, userDayId and recordTime as JSON in "pars". On a true flag, a dialog
 * with the server message is shown, and its sendHandler sends message 2 to
 * LessonActivity.lessonHandler when it closes. On a false flag, the dialog only closes. A network
 * failure shows a toast.
 */
package com.mivabex.carstudent.adapter;

import com.mivabex.carstudent.net.NetConfig;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.activitys.LessonActivity;
import com.mivabex.carstudent.db.LessonItem;
import com.mivabex.carstudent.net.ResponseParser;
import com.mivabex.carstudent.ui.MyDialog;
import com.mivabex.carstudent.util.Util_sharedPreferences;
import com.mivabex.carstudent.util.Utils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonAdapter extends BaseAdapter {
	private static final String TAG = "LessonAdapter";
	
	private LayoutInflater mInflater;		//得到一个LayoutInfalter对象用来导入布局
	/**
	 * Typed as LessonActivity rather than a plain Context because sendHandler reaches its
	 * lessonHandler field.
	 */
	private LessonActivity context;
	/**
	 * Held by reference, not copied, so the rows reflect the caller's list.
	 */
	private ArrayList<LessonItem> lessons;

	public LessonAdapter(LessonActivity context, ArrayList<LessonItem> lessonList) {
		this.context = context;
		lessons = lessonList;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return lessons.size();
	}

	@Override
	public Object getItem(int position) {
		return lessons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		final LessonItem item = lessons.get(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_lesson, null);
			
			holder = new Holder();
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_sub_class = (TextView) convertView.findViewById(R.id.tv_sub_class);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			
			holder.subID = item.getUserDayId();
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// 赋值
		String ymd = Utils.getFomatDateYMD(item.getRecordTime());
		holder.tv_date.setText(ymd);
		
		String subName = item.getSubjectName();
		holder.tv_sub_class.setText(subName);
		
		String time = item.getTimePeriod();
		holder.tv_time.setText(time);
		
		final String type = item.getType();
		// parseInt throws on a non-numeric type; values outside 0 to 3 skip every case, so a
		// recycled row keeps the label text and color from its previous item.
		final int t = Integer.parseInt(type);
		switch (t) {
		// Only a lesson not yet attended gets the blue, clickable "取消" label.
		case 0: // 未上课
			holder.tv_state.setText("取消");
			holder.tv_state.setTextColor(context.getResources().getColor(R.color.app_blue));
			holder.tv_state.setClickable(true);
			
			break;
		case 1:	// 已完成
			holder.tv_state.setText("完成");
			holder.tv_state.setTextColor(context.getResources().getColor(R.color.text_));
			holder.tv_state.setClickable(false);
			break;
			
		case 2: // 缺课
			holder.tv_state.setText("缺课");
			holder.tv_state.setTextColor(context.getResources().getColor(R.color.text_));
			holder.tv_state.setClickable(false);
			break;
			
		case 3:	// 已取消
			holder.tv_state.setText("已取消");
			holder.tv_state.setTextColor(context.getResources().getColor(R.color.text_));
			holder.tv_state.setClickable(false);
			break;
		}
		// Setting a click listener makes the view clickable again even after setClickable(false),
		// so the type check inside onClick is what limits the dialog to type "0" rows.
		holder.tv_state.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type.equals("0")){
					MyDialog stuDialog = new MyDialog(context,
							R.style.MyDialog, context.getResources().getString(R.string.cancel_class_tips),
							true, false);
			
					// Button texts are passed in this order; cancelAdapterHandler treats message
					// what 1 as confirmation and 0 as plain dismissal.
					ArrayList<String> nameList  = new ArrayList<String>();
					nameList.add("否");
					nameList.add("是");
					stuDialog.setButtonText(nameList);
					stuDialog.show();
					// With cancelable and outside-touch dismissal off, the dialog closes only
					// through its buttons, so one of the handler's messages always follows.
					stuDialog.setCancelable(false);
					stuDialog.setCanceledOnTouchOutside(false);
					// userDayId and recordTime are captured from this row's item at bind time, so
					// the request targets the tapped lesson even if the view is later reused.
					stuDialog.listen(new cancelAdapterHandler(stuDialog,item.getUserDayId(),item.getRecordTime()));
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Sends the cancel request for one lesson; the result is reported only through dialogs or a
	 * toast, and the list is refreshed only through the activity's handler.
	 */
	private void cancelClass(final String userDayId,String recordTime){
		String userId = (String) Util_sharedPreferences.getParam(context, "user_only_id", "");
		
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("userDayId", userDayId);
			object.put("recordTime", recordTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("pars", object.toString());
		
		Log.i(TAG, "request:"+params.toString());
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetConfig.RequestType.CANCEL_CLASS, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.i(TAG, statusCode+":"+new String(responseBody));
				try {
					ResponseParser par = new ResponseParser(new String(responseBody));
					// On success the server message is shown, and closing it triggers the activity
					// refresh through sendHandler.
					if(par.getFlag()){
						MyDialog sanDialog  = new MyDialog(context,R.style.MyDialog, par.getMsg(), false, false);
			           
			           sanDialog.show();
			           sanDialog.setCancelable(false);
			           sanDialog.setCanceledOnTouchOutside(false);
			           sanDialog.listen(new sendHandler(sanDialog));
					}else{
						Log.i(TAG, "服务器异常"+par.getMsg());
						
						// On a false flag the server message is shown as well, but cancelHandler
						// only closes the dialog, so the list stays unchanged.
						MyDialog sanDialog  = new MyDialog(context,R.style.MyDialog, par.getMsg(), false, false);
				           
				           sanDialog.show();
				           sanDialog.setCancelable(false);
				           sanDialog.setCanceledOnTouchOutside(false);
				           sanDialog.listen(new cancelHandler(sanDialog));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.i(TAG, "请求失败！");
				// Network or HTTP failure gives a short toast and no dialog.
				Toast.makeText(context, "取消失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private class Holder {				// 内部类保存
		TextView tv_date;				// 日期
		TextView tv_sub_class;			// 上课项目
		TextView tv_time;				// 上课时间
		TextView tv_state;				// 课程状态
		String subID;
	}
	
	/**
	 * Carries the tapped lesson's identifiers from bind time to the moment the user confirms.
	 */
	private class cancelAdapterHandler extends Handler {
		private Dialog dialog;
		private String userDayId;
		private String recordTime;
		
		public cancelAdapterHandler(Dialog dialog,String userDayId,String recordTime) {
			this.dialog = dialog;
			this.userDayId = userDayId;
			this.recordTime = recordTime;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				// what 1 closes the dialog, then sends the request; what 0 only closes it; any
				// other value is ignored.
				if (msg.what == 1) {// 取消
					dialog.dismiss();
					
					cancelClass(userDayId,recordTime);
				}else if (msg.what == 0) { // 自动消失
					dialog.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Both what 1 and what 0 send empty message 2 to the activity before closing, so the activity
	 * is told after either button.
	 */
	private class sendHandler extends Handler {
		private Dialog dialog;

		public sendHandler(Dialog dialog) {
			this.dialog = dialog;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				if (msg.what == 1) {
					context.lessonHandler.sendEmptyMessage(2);

					dialog.dismiss();
				}else if (msg.what == 0) { // 自动消失
					context.lessonHandler.sendEmptyMessage(2);
					dialog.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Both button messages only close the dialog; nothing is sent to the activity.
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

				}else if (msg.what == 0) { // 自动消失
					dialog.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
