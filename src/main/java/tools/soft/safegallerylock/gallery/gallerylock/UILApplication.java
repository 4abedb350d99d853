/*
 * Application subclass that sets up the Universal Image Loader singleton when the process starts.
 * The configuration uses thread priority 3, keeps one decoded size per image in the memory cache,
 * names disk cache files by MD5 hash, caps the disk cache at 50 MiB and loads the most recently
 * queued images first.
 */
package tools.soft.safegallerylock.gallery.gallerylock;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class UILApplication extends Application {

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
		
		initImageLoader(getApplicationContext());
	}

	public static void initImageLoader(Context context) {
		 ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator());
		
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		// Last-in-first-out order runs the newest queued request first, such as images that have
		// just scrolled into view.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}
}
