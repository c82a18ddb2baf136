/*
 * Lists a student's training classes, one row each, with the bound coach's details and an action
 * button whose label and behaviour depend on the class state. Rows reuse views through a
 * tag-attached holder. The button listener is rebuilt on every bind so it captures that row's
 * state flag and item. For some titles a click first opens a confirmation dialog, and an inner
 * Handler waits for the dialog's message before starting the subject-opening screen.
 */
package com.mivabex.carstudent.adapter;

import com.mivabex.carstudent.net.NetConfig;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.activitys.EvaluateCoachActivity;
import com.mivabex.carstudent.activitys.MyCoachActivity;
import com.mivabex.carstudent.activitys.OpenSubjectActivity;
import com.mivabex.carstudent.db.MyCoachItem;
import com.mivabex.carstudent.loadimg.ImageLoader;
import com.mivabex.carstudent.ui.MyDialog;

import java.util.ArrayList;

public class MyCoahAdapter extends BaseAdapter {
	/**
	 * The hosting activity, used both for resources and to start activities and dialogs.
	 */
	private MyCoachActivity mContext;
	private ArrayList<MyCoachItem> datas;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	public MyCoahAdapter(MyCoachActivity context, ArrayList<MyCoachItem> coachDataList) {
		super();
		this.mContext = context;
		this.datas = coachDataList;
		this.mInflater = LayoutInflater.from(context);
		// The loader gets the application context rather than the activity.
		imageLoader = new ImageLoader(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return this.datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int location = position;
		final MyCoachItem coachItem = datas.get(location);

		Holder holder;

		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_eva_coach_item,
					null);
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
		// Final so the click listener below can compare it against the subject label.
		final String title = coachItem.getTitleName();
		holder.tv_title.setText(title);
		String coachID = coachItem.getCoachID();
		// An empty coach ID means no coach is bound; the notice is shown, and the head image and
		// detail fields are reset, as the recycled view may have shown a coach.
		if (TextUtils.isEmpty(coachID)) {
			holder.tv_car_id.setVisibility(View.VISIBLE);
			holder.tv_car_id.setText("还未绑定教练");
			holder.iv_coach_head.setImageResource(R.drawable.defult_head_icon);
			holder.tv_coach_name_sex_age.setText("");
			holder.tv_school_name.setText("");
			holder.tv_coach_tel.setText("");
		} else {
			holder.tv_car_id.setVisibility(View.GONE);
			String url = coachItem.getCoachHeadUrl();
			imageLoader.DisplayImage(NetConfig.HEAD_URL_BASE + url,
					holder.iv_coach_head, R.drawable.defult_head_icon);
			String name = coachItem.getName();
			String sex = coachItem.getSex();
			String sexTxt = "";
			// "0" and "1" map to the two sex labels, and any other value leaves the label empty.
			if (sex.equals("0")) {
				sexTxt = "女";
			} else if (sex.equals("1")) {
				sexTxt = "男";
			}
			String age = coachItem.getAge();
			// The age is left out when empty or "0"; for name N, sex "1" and age "30" the text is
			// N, two spaces, the male label, two spaces, then 30 and the age suffix.
			if (TextUtils.isEmpty(age) || age.equals("0")) {
				holder.tv_coach_name_sex_age.setText(name + "  "
						+ sexTxt);
			} else {
				holder.tv_coach_name_sex_age.setText(name + "  "
						+ sexTxt + "  " + age + "岁");
			}
			
			String schoolName = coachItem.getSchoolName();
			holder.tv_school_name.setText("驾校:"+schoolName);
			String tel = coachItem.getTel();
			holder.tv_coach_tel.setText("手机:"+tel);
		}
		
		String state = coachItem.getState();
		// The state must be an integer string; trim strips surrounding spaces before parsing, and
		// non-numeric text throws NumberFormatException.
		final int flag = Integer.parseInt(state.trim());
		
		// Flags 0 to 2 use the orange background with their own labels, and 3 uses the green
		// background with the bind label.
		if (flag == 0) {
			holder.btn_evalute_or_bind.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_orange_bg));
			holder.btn_evalute_or_bind.setText("评价");
		}else if(flag == 1){
			holder.btn_evalute_or_bind.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_orange_bg));
			holder.btn_evalute_or_bind.setText("关闭");
		}else if(flag == 2){
			holder.btn_evalute_or_bind.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_orange_bg));
			holder.btn_evalute_or_bind.setText("完成");
		}else if(flag == 3){
			holder.btn_evalute_or_bind.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_green_bg));
			holder.btn_evalute_or_bind.setText("去绑定");
		}
		// A new listener is set on each bind so a recycled button acts for its current row. Only
		// flags 0 and 3 do anything on click.
		holder.btn_evalute_or_bind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(flag == 0){
					Intent intent = new Intent();
					intent.setClass(mContext, EvaluateCoachActivity.class);
					intent.putExtra("coach_id", coachItem.getCoachID());
					intent.putExtra("class_id", coachItem.getClassId());
					mContext.startActivity(intent);
				}else if(flag == 3){
					// The subject-two title opens the subject screen directly; any other title
					// needs confirmation through the dialog first.
					if(title.equals("科目二")){
						Intent subIntent = new Intent();
						subIntent.setClass(mContext, OpenSubjectActivity.class);
						subIntent.putExtra("class_title", title);
						subIntent.putExtra("class_id", coachItem.getClassId());
						mContext.startActivity(subIntent);
					}else{
						MyDialog dialog = new MyDialog(mContext,R.style.MyDialog,"将关闭科二约车、约考功能，确定关闭吗？",true,false);
						ArrayList<String> nameList = new ArrayList<String>();
						nameList.add("取消");
						nameList.add("确定");
						dialog.setButtonText(nameList);
						dialog.show();
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						// The dialog reports the choice back through this handler, which is
						// created on the UI thread during onClick and so runs there.
						dialog.listen(new openK3Handler(dialog,coachItem.getClassId(),title));
					}
					
				}
			}
		});
		return convertView;
	}
	/**
	 * Holds the dialog, class id and title for one confirmation. A message with what 1 dismisses
	 * the dialog and opens the subject screen, what 0 only dismisses it, and other values are
	 * ignored.
	 */
	class openK3Handler extends Handler {

		private Dialog dialog;
		private String classID;
		private String title;

		public openK3Handler(Dialog dialog,String classID,String title) {
			this.dialog = dialog;
			this.classID = classID;
			this.title = title;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == 1) {
					dialog.dismiss();
					Intent subIntent = new Intent();
					subIntent.setClass(mContext, OpenSubjectActivity.class);
					subIntent.putExtra("class_title", title);
					subIntent.putExtra("class_id", classID);
					mContext.startActivity(subIntent);
				} else if (msg.what == 0) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private class Holder {
		TextView tv_title;
		ImageView iv_coach_head;
		TextView tv_coach_name_sex_age;
		TextView tv_car_id;
		TextView tv_school_name;
		TextView tv_coach_tel;
		Button btn_evalute_or_bind;
	}
}
