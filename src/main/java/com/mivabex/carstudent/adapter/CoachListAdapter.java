/*
 * Adapts a list of coach records into rows for a list view, each showing a cover image, name with
 * level, rating percent, comment count, student figures and school name. The constructor
 * configures and initialises the shared Universal Image Loader singleton before any row is drawn,
 * so getView can rely on it straight away. getView reuses row views through a tag-attached holder
 * and rebinds every field on each call, so a recycled row never keeps another coach's values.
 */
package com.mivabex.carstudent.adapter;

import com.mivabex.carstudent.net.NetConfig;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.db.CoachInfo;

import java.io.File;
import java.util.ArrayList;

public class CoachListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CoachInfo> datas;
	private LayoutInflater mInflater;
	/**
	 * The library's process-wide singleton, taken after init in initImageLoader.
	 */
	private ImageLoader mImageLoader;
	 /**
	  * Display options passed on every displayImage call, so they apply to cover images here
	  * rather than the configuration's default options.
	  */
	 private DisplayImageOptions options; 

	public CoachListAdapter(Context context,ArrayList<CoachInfo> schoolDataList) {
		super();
		this.mContext = context;
		this.datas = schoolDataList;
		this.mInflater = LayoutInflater.from(context);
		initImageLoader();
	}

	/**
	 * Builds the display options, then the loader configuration, then initialises the singleton;
	 * options must exist before getView runs, which the constructor guarantees.
	 */
	private void initImageLoader() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				mContext.getApplicationContext(), "imageloader/Cache");
		// Covers are kept only on disk, not in memory; RGB_565 uses 2 bytes per pixel instead of
		// 4, and IN_SAMPLE_INT decodes at a whole-number power-of-two reduction.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		// Memory cache capped at 2 * 1024 * 1024 = 2,097,152 bytes, disk files written under the
		// app's own imageloader/Cache directory, three download threads at reduced priority, and a
		// 5000 ms connect and 30000 ms read timeout on downloads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext).memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024).discCache(new UnlimitedDiskCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(mContext, 5000, 30000))
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		mImageLoader = ImageLoader.getInstance();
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
		// Positions double as ids; nothing here needs ids to stay stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int location = position;
		CoachInfo coachInfo = datas.get(location);

		Holder holder;

		// Inflation and view lookups happen only for new rows; recycled rows take their holder
		// from the tag set below.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_coach_item,
					null);
			holder.iv_coach_cover = (ImageView) convertView
					.findViewById(R.id.iv_coach_cover);
			holder.tv_coach_name_level = (TextView) convertView
					.findViewById(R.id.tv_coach_name_level);
			holder.tv_coach_comment_ratio = (TextView) convertView
					.findViewById(R.id.tv_coach_comment_ratio);
			holder.tv_coach_comment_count = (TextView) convertView
					.findViewById(R.id.tv_coach_comment_count);
			holder.tv_current_stus = (TextView) convertView
					.findViewById(R.id.tv_current_stus);
			holder.tv_short_stus = (TextView) convertView
					.findViewById(R.id.tv_short_stus);
			holder.tv_coach_school_name = (TextView) convertView
					.findViewById(R.id.tv_coach_school_name);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}
		String coverUrl = coachInfo.getPhoneUrl();
		// The stored cover path is relative and is joined to the shared server base URL.
		mImageLoader.displayImage(NetConfig.HEAD_URL_BASE+coverUrl,
				holder.iv_coach_cover,options);
		holder.iv_coach_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Name and level are joined with no separator.
		holder.tv_coach_name_level.setText(coachInfo.getName()+coachInfo.getLevel());
		holder.tv_coach_comment_ratio.setText("好评"+coachInfo.getCommonRatio()+"%");
		holder.tv_coach_comment_count.setText(coachInfo.getCommonNum()+"人评");
		holder.tv_current_stus.setText(coachInfo.getCurrentStu());
		holder.tv_short_stus.setText(coachInfo.getShortCtu());
		holder.tv_coach_school_name.setText(coachInfo.getDrivingName());
		
		return convertView;
	}

	private class Holder {
		ImageView iv_coach_cover;
		TextView tv_coach_name_level;
		TextView tv_coach_comment_ratio;
		TextView tv_coach_comment_count;
		TextView tv_current_stus;
		TextView tv_short_stus;
		TextView tv_coach_school_name;

	}
}
