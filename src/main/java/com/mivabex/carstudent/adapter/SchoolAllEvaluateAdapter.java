/*
 * Binds a list of school reviews to rows showing the reviewer's head image, nickname, a star
 * image, date, text and numeric score. Rows reuse views through a tag-attached holder, and each
 * bind reads the review's fields and sets every view.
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
import com.mivabex.carstudent.db.Evaluate4SchoolItem;
import com.mivabex.carstudent.loadimg.ImageLoader;
import com.mivabex.carstudent.util.Utils;

import java.util.ArrayList;

public class SchoolAllEvaluateAdapter extends BaseAdapter {
	private ImageLoader imageLoader;
	private ArrayList<Evaluate4SchoolItem> evaluates;
	private LayoutInflater mInflater;
	private Context context;

	public SchoolAllEvaluateAdapter(Context context,
			ArrayList<Evaluate4SchoolItem> evaluates) {
		super();
		this.context = context;
		this.evaluates = evaluates;
		this.mInflater = LayoutInflater.from(context);
		// The app's own loader, which takes a default drawable for each display call.
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return this.evaluates.size();
	}

	@Override
	public Object getItem(int position) {
		return this.evaluates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int location = position;
		Evaluate4SchoolItem evaluate = evaluates.get(location);

		Holder holder;

		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(
					R.layout.item_school_evaluate_item, null);
			holder.iv_evaluate_head = (ImageView) convertView
					.findViewById(R.id.iv_evaluate_head);
			holder.tv_nice_name = (TextView) convertView
					.findViewById(R.id.tv_nice_name);
			holder.iv_start_point = (ImageView) convertView
					.findViewById(R.id.iv_start_point);
			holder.tv_evaluate_date = (TextView) convertView
					.findViewById(R.id.tv_evaluate_date);
			holder.tv_evaluate_context = (TextView) convertView
					.findViewById(R.id.tv_evaluate_context);
			holder.tv_evaluate_scole = (TextView) convertView
					.findViewById(R.id.tv_evaluate_scole);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String createTime = evaluate.getDate();
		String level = evaluate.getPoint();
		String cnName = evaluate.getNickName();
		evaluate.getIsComm();
		String resourceUrl = evaluate.getHeadUrl();
		String comments = evaluate.getContext();
		// The raw date string is reformatted by Utils.getFomatDateYMDH before display.
		holder.tv_evaluate_date.setText(Utils.getFomatDateYMDH(createTime));
		holder.tv_evaluate_context.setText(comments);
		// Scores "1" to "5" choose the matching star drawable; any other string leaves the star
		// image's background as it was.
		if (level.equals("1")) {
			holder.iv_start_point.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.start1));
		} else if (level.equals("2")) {
			holder.iv_start_point.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.start2));
		} else if (level.equals("3")) {
			holder.iv_start_point.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.start3));
		} else if (level.equals("4")) {
			holder.iv_start_point.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.start4));
		} else if (level.equals("5")) {
			holder.iv_start_point.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.start5));
		}
		// The same score string is also shown as text beside the stars.
		holder.tv_evaluate_scole.setText(level);
		holder.tv_nice_name.setText(cnName);
		// The relative head path is joined to the server base URL, with the default head icon as
		// fallback.
		imageLoader.DisplayImage(NetConfig.HEAD_URL_BASE + resourceUrl,
				holder.iv_evaluate_head, R.drawable.defult_head_icon);
		return convertView;
	}

	class Holder {
		ImageView iv_evaluate_head;
		TextView tv_nice_name;
		ImageView iv_start_point;
		TextView tv_evaluate_date;
		TextView tv_evaluate_context;
		TextView tv_evaluate_scole;
	}
}
