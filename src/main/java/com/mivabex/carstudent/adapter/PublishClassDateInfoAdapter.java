/*
 * Binds DateInfo entries to day cells showing month name, day and weekday. When the date equals
 * tomorrow, the cell shows "明天" and clears the weekday. The position stored through setSelectIndex
 * is drawn as the selected cell; every other cell is explicitly unselected.
 */
package com.mivabex.carstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.db.DateInfo;
import com.mivabex.carstudent.util.Utils;

import java.util.ArrayList;

/**
 * 日期适配器
 */
public class PublishClassDateInfoAdapter extends BaseAdapter {
	private Context mContext;	// 上下文
	private ArrayList<DateInfo> dateInfos;	// 数据
	
	private LayoutInflater mInflater;
	
	/**
	 * -1 matches no position, so no cell is selected at first.
	 */
	private int selectIndex = -1;	// 选中的位置
	
	public PublishClassDateInfoAdapter(Context context, ArrayList<DateInfo> dateInfos) {
		mContext = context;
		this.dateInfos = dateInfos;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return dateInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return dateInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		DateInfo info = dateInfos.get(position);
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_appointment_day, null);
			
			holder.tv_num_info = (TextView) convertView.findViewById(R.id.tv_num_info);
			holder.tv_data_info_day = (TextView) convertView.findViewById(R.id.tv_data_info_day);
			holder.tv_data_info_week = (TextView) convertView.findViewById(R.id.tv_data_info_week);
			holder.tv_data_info_month = (TextView) convertView.findViewById(R.id.tv_data_info_month);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 显示数据
		String day = info.getDay();
		String month = info.getMonth();
		// 翻译月份命名
		holder.tv_data_info_month.setText(Utils.getMonthByNum(month));
		// 取日期
		String date = info.getDete();
		// The date is reformatted so it can be compared as a string with Utils.getTomorrowDate();
		// the match is exact string equality, so both must produce the same format.
		String timeYMD = Utils.getFomatDateYMD(date);
		
		String week = info.getWeek();
		
		if(timeYMD.equals(Utils.getTomorrowDate())){
			holder.tv_data_info_week.setText("");
			holder.tv_data_info_day.setText("明天");
		}else{
			holder.tv_data_info_week.setText(week);
			holder.tv_data_info_day.setText(day);
		}
		
		// Selection is set in both directions because cells are recycled; a reused cell would
		// otherwise keep an earlier position's selected state.
		if (position == selectIndex) {
			convertView.setSelected(true);
		} else {
			convertView.setSelected(false);
		}
		
		return convertView;
	}
	
	/**
	 * Only stores the index; the caller must refresh the list for the change to show.
	 */
	public void setSelectIndex(int i) {
		selectIndex = i;
	}
	
	private class ViewHolder {
		private TextView tv_num_info;			// 公告数量
		private TextView tv_data_info_day;		// 预约时间-日
		private TextView tv_data_info_week;		// 预约时间-周
		private TextView tv_data_info_month;	// 预约时间-月
	}

}
