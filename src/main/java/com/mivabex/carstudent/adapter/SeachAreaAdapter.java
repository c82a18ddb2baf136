/*
 * Lists City entries by name, one TextView per row. Recycled rows are reused through the Holder
 * stored in the view's tag, and each bind just sets the city's name.
 */
package com.mivabex.carstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.db.City;

import java.util.ArrayList;

/**
 * 查找条件
 * 
 */
public class SeachAreaAdapter extends BaseAdapter {
	private Context mContext;		// 上下文
	/**
	 * Held by reference, so edits to the caller's list appear after a refresh.
	 */
	private ArrayList<City> mData;	// Item数据

	private LayoutInflater mInflater;		// 用来导入布局

	public SeachAreaAdapter(Context context, ArrayList<City> city_lists) {
		mContext = context;
		mData = city_lists;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		City city = mData.get(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_seach, null);
			holder = new Holder();
			holder.seechBy = (TextView) convertView.findViewById(R.id.tv_seach_by);
			convertView.setTag(holder);
		} else {
			// A recycled row already has its Holder in the tag, so findViewById runs only when a
			// row is first inflated.
			holder = (Holder) convertView.getTag();
		}

		String byName = city.getName();
		holder.seechBy.setText(byName);

		return convertView;
	}

	private class Holder {
		TextView seechBy;
	}

}
