/*
 * Runs once at process start. It picks an image cache directory, configures the global image
 * loader around it, initializes the database manager and the Frontia library, and supplies the
 * display options screens use for images. The order matters because initImageLoader reads the
 * static cacheDir, which onCreate sets first.
 */
package com.torronor.global;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.torronor.db.DBManager;

import java.io.File;
import java.io.IOException;

/**
 * 应用的Application
 * 
 */
public class MyApplication extends Application {
	/**
	 * Static so that initImageLoader can read it; it stays null until onCreate assigns it.
	 */
	public static File cacheDir;// 图片缓存路径
	@Override
	public void onCreate() {
		//获得SD卡上的缓存目录路径  
		cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "suixingzhuan/Cache");
		//初始化图片加载器
		initImageLoader(getApplicationContext());
		//初始化数据库
		DBManager.getInstance(getApplicationContext());
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
		super.onCreate();
	}

	public static void initImageLoader(Context context) {
		// 缓存目录打不开时用默认目录，同样限制容量和文件数量
		DiskCache discCache = null;
		try {
			// LRU disk cache in cacheDir, capped at 50 * 1024 * 1024 = 52,428,800 bytes and 100
			// files, whichever limit is hit first. If construction throws IOException, discCache
			// stays null and that null goes on to the builder.
			discCache = new LruDiscCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Five loader threads run at NORM_PRIORITY - 2 = 3 and take tasks first in, first out. The
		// weak-reference memory cache is sized 2 * 1024 * 1024 = 2,097,152 bytes, with download
		// timeouts of 10,000 ms to connect and 30,000 ms to read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(5) // 线程池内线程的数量
				.threadPriority(Thread.NORM_PRIORITY - 2) // 线程优先级
				.denyCacheImageMultipleSizesInMemory()    //同一图片在内存中只缓存一种尺寸
				.tasksProcessingOrder(QueueProcessingType.FIFO) // 设置加载显示图片队列进程FIFO
				.memoryCacheSize(2 * 1024 * 1024)  //内存缓存容量2M  
				.memoryCache(new WeakMemoryCache())   //弱引用内存缓存
				.discCacheSize(50 * 1024 * 1024)   //磁盘缓存容量50M
				.discCacheFileCount(100) //缓存文件数量
				.discCache(discCache)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()) // 默认图片设置
				.imageDownloader(
						new BaseImageDownloader(context, 10 * 1000,
								30 * 1000)) // connectTimeout (10s), readTimeout (30s)超时时间
				.build(); // 开始构建
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 加载图片的配置设置
	 */
	@SuppressWarnings("deprecation")
	public static DisplayImageOptions getDisplayImageOption() {
		// Returns a new options object on each call. Images are cached in memory and on disk,
		// scaled exactly to the target size and decoded as RGB_565, which takes 2 bytes per pixel
		// instead of 4.
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 使用内存缓存（可选的）
				.cacheOnDisc(true) // 硬盘缓存（可选的）
				 .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				 .bitmapConfig(Bitmap.Config.RGB_565)//位图设置
				.decodingOptions(new BitmapFactory.Options())
				.build();
		return imageOptions;
	}
}
