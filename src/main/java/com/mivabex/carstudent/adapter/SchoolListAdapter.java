/*
 * Binds driving school summaries to list rows showing a cover image, name, price, rating, comment
 * count, tag, distance, coupon value and a star image. Rows reuse views through a tag-attached
 * holder, and getView sets every field on each call. The star image is chosen from an integer
 * level.
 */
package com.mivabex.carstudent.adapter;

import com.mivabex.carstudent.net.NetConfig;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.db.SchoolBaseItem;
import com.mivabex.carstudent.loadimg.ImageLoader;

import java.util.ArrayList;

public class SchoolListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SchoolBaseItem> datas;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	public SchoolListAdapter(Context context,
			ArrayList<SchoolBaseItem> schoolDataList) {
		super();
		this.mContext = context;
		this.datas = schoolDataList;
		this.mInflater = LayoutInflater.from(context);
		// The application context is given to the loader so it does not hold the hosting screen.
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

	/**
	 * Reads the item for this position, gets or creates the row's holder, then fills all fields.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int location = position;
		SchoolBaseItem schoolItem = datas.get(location);

		Holder holder;

		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_school_item,
					null);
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
			holder.tv_compon_pice = (TextView) convertView
					.findViewById(R.id.tv_compon_pice);


			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}
		String coverUrl = schoolItem.getCoverImgUrl();
		// The relative cover path is joined to the server base URL, with a failure picture as
		// fallback.
		imageLoader.DisplayImage(NetConfig.HEAD_URL_BASE+coverUrl,
				holder.iv_school_cover,R.drawable.picture_fail);
		holder.tv_school_name.setText(schoolItem.getName());
		holder.tv_school_pice.setText(schoolItem.getPice());
		// Appending an empty string makes the point text, so the text overload of setText is the
		// one called.
		holder.tv_school_start.setText(schoolItem.getPoint()+"");
		holder.tv_school_comment_count.setText("评论:"+schoolItem.getCommentNum());
		holder.tv_school_tag.setText(schoolItem.getTag());
		// The distance value is shown between a prefix and km, with no rounding here.
		holder.tv_school_away.setText("距您"+schoolItem.getAway()+"km");
		holder.tv_compon_pice.setText("优惠卷:"+schoolItem.getCoupon_price()+"元");
		int level = schoolItem.getLevel();
		// Levels 5 to 2 get their matching star drawable, and the default covers 1 and any other
		// value, so 0 or 7 both show one star.
		switch (level) {
		case 5:
			holder.iv_school_start.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.start5));
			break;
		case 4:
			holder.iv_school_start.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.start4));
			break;
		case 3:
			holder.iv_school_start.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.start3));
			break;
		case 2:
			holder.iv_school_start.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.start2));
			break;
		default:
			holder.iv_school_start.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.start1));
			break;
		}
		return convertView;
	}

	private class Holder {
		ImageView iv_school_cover;
		TextView tv_school_name;
		TextView tv_school_pice;
		ImageView iv_school_start;
		TextView tv_school_start;
		TextView tv_school_comment_count;
		TextView tv_school_tag;
		TextView tv_school_away;
		TextView tv_compon_pice;
	}
}
