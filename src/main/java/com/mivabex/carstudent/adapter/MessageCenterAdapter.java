/*
 * Adapts a list of message items to a list view, showing each item's title and time in a row
 * inflated from message_center_item. Recycled rows are reused, and the two text views are fetched
 * once per row through a holder stored in the row's tag.
 */
package com.mivabex.carstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.db.MessageCenterItem;

import java.util.ArrayList;

/**
 * 消息中心列表适配器
 */
public class MessageCenterAdapter extends BaseAdapter {
	private ArrayList<MessageCenterItem> datas;
	private LayoutInflater mInflater;

	/**
	 * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged
	 * itself; a null list makes getCount throw.
	 */
	public MessageCenterAdapter(Context context, ArrayList<MessageCenterItem> datas) {
		this.datas = datas;
		this.mInflater = LayoutInflater.from(context);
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
		// The position doubles as the id, so an item's id changes whenever rows are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.message_center_item, null);
			holder = new Holder();
			holder.tv_msg_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
			holder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MessageCenterItem item = datas.get(position);
		holder.tv_msg_title.setText(item.getTitle());
		holder.tv_msg_time.setText(item.getTime());
		return convertView;
	}

	private class Holder {
		TextView tv_msg_title;	// 标题
		TextView tv_msg_time;	// 时间
	}
}
