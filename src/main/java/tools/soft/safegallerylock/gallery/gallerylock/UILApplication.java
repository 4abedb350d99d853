package tools.soft.safegallerylock.gallery.gallerylock;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.c.a.b.a.g;
import com.c.a.b.d_2;
import com.c.a.b.e_2;

public class UILApplication extends Application {

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Application.onCreate runs before any activity, so the loader is configured before it is
		// first used.
		initImageLoader(getApplicationContext());
	}

	public static void initImageLoader(Context context) {
		 e_2.a config = new e_2.a(
				context).a(3).a().a(new com.c.a.a.a.b.c());
		
		// 50 * 1024 * 1024 = 52,428,800 bytes.
		config.b(50 * 1024 * 1024); // 50 MiB
		config.a(g.LIFO);

		// Initialize ImageLoader with configuration.
		d_2.a().a(config.b());
	}
}
