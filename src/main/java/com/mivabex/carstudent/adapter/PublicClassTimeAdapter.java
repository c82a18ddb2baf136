/*
 * Binds ClassInfo time slots to rows that show the time, a type label, at most one of three status
 * tags and a check mark. The status tags are set by three separate ifs in sequence, so a later
 * match overrides an earlier one. The row recorded through setCheck shows its check mark from the
 * adapter's isCheck flag; every other row uses its own ClassInfo.isChecked().
 */
package com.mivabex.carstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.db.ClassInfo;

import java.util.ArrayList;

/**
 * 公共码上的课程时间
 */
public class PublicClassTimeAdapter extends BaseAdapter {
	private Context mContext;		// 上下文
	private ArrayList<ClassInfo> mTimeInfos;	// 班次时间
	
	private LayoutInflater mInflater;	// LayoutInflater对象
	/**
	 * -1 matches no position, so until setCheck is called every row takes its check mark from
	 * ClassInfo.isChecked().
	 */
	private int curPos = -1;
	private boolean isCheck = false;

	public PublicClassTimeAdapter(Context context, ArrayList<ClassInfo> timeInfos) {
		mContext = context;
		mTimeInfos = timeInfos;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mTimeInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mTimeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ClassInfo info = mTimeInfos.get(position);
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_class_time, null);
			
			holder.rl_class_time = (RelativeLayout) convertView.findViewById(R.id.rl_class_time);
			holder.tv_class_time = (TextView) convertView.findViewById(R.id.tv_class_time);
			holder.iv_ischeck = (ImageView) convertView.findViewById(R.id.iv_ischeck);
			holder.tv_have_yue = (TextView) convertView.findViewById(R.id.tv_have_yue);
			holder.tv_have_full = (TextView) convertView.findViewById(R.id.tv_have_full);
			holder.tv_have_publish = (TextView) convertView.findViewById(R.id.tv_have_publish);
			holder.tv_class_type = (TextView) convertView.findViewById(R.id.tv_class_type);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String time = info.getTime();
		String isYue = info.getIsYue();
		String isFull = info.getIsFull();
		String type = info.getType();
		
		holder.tv_class_time.setText(time);
		// A type other than "1" or "2" leaves tv_class_type untouched, so a recycled row keeps its
		// previous label.
		if(type.equals("1")){
			holder.tv_class_type.setText("考前集训");
		}else if(type.equals("2")){
			holder.tv_class_type.setText("休假");
		}
		// Order matters: with isYue "1" and isFull "2", this block first shows the publish tag,
		// then the isYue block below shows the yue tag and hides it again; when no value matches,
		// the tags keep their previous visibility.
		if(isYue.equals("2")||(isFull.equals("2"))){
			holder.tv_have_publish.setVisibility(View.VISIBLE);
			holder.tv_have_full.setVisibility(View.GONE);
			holder.tv_have_yue.setVisibility(View.GONE);
		}
		if(isFull.equals("1")){
			holder.tv_have_full.setVisibility(View.VISIBLE);
			holder.tv_have_yue.setVisibility(View.GONE);
			holder.tv_have_publish.setVisibility(View.GONE);
		}
		if(isYue.equals("1")){
			holder.tv_have_yue.setVisibility(View.VISIBLE);
			holder.tv_have_full.setVisibility(View.GONE);
			holder.tv_have_publish.setVisibility(View.GONE);
		}
		// For the recorded position, the adapter's flag overrides the item's own checked state, so
		// a tap can show or hide the mark without changing ClassInfo.
		if (curPos == position) {
			if (isCheck) {
				holder.iv_ischeck.setVisibility(View.VISIBLE);
			} else {
				holder.iv_ischeck.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.iv_ischeck.setVisibility(info.isChecked() ? View.VISIBLE : View.INVISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Only stores the position and flag; the rows change only when the caller refreshes the list.
	 */
	public void setCheck(int pos,boolean isCheck) {
		this.isCheck = isCheck;
		curPos = pos;
	}

	// 保存控件
	private class ViewHolder {
		private TextView tv_have_yue;
		private TextView tv_have_full;
		private TextView tv_have_publish;
		private TextView tv_class_time;
		private TextView tv_class_type;
		private RelativeLayout rl_class_time;
		private ImageView iv_ischeck;
	}
}
