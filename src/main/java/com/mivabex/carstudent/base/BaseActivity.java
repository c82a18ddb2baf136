/*
 * Base screen that, on the first creation of any subclass, sets up the process-wide Universal
 * Image Loader singleton. Later creations find it already initialised and skip setup, so the
 * configuration below applies once per process.
 */
package com.mivabex.carstudent.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 所有界面的基类
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 图片加载器只初始化一次
		if (!ImageLoader.getInstance().isInited()) {
			initImageLoader();
		}
	}

	/**
	 * 初始化 Universal Image Loader
	 */
	private void initImageLoader() {
		// The cache folder is created under the app's own cache directory by StorageUtils, and the
		// disk cache built on it has no size limit.
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "imageloader/Cache");
		// Default display options: images are cached on disk but not in memory, and are decoded as
		// RGB_565 with integer-factor subsampling to keep bitmaps small.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		// Three download threads at priority NORM_PRIORITY - 2 (5 - 2 = 3) serve the newest
		// request first. The memory cache is capped at 2 * 1024 * 1024 = 2097152 bytes, and
		// connect and read timeouts are 5000 and 30000 ms.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)
				.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5000, 30000))
				.build();
		ImageLoader.getInstance().init(config);
	}
}
