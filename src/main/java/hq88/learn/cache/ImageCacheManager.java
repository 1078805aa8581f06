/*
 * Supplies the two caches AsyncImageLoader takes. One is a process-wide bitmap LruCache created on
 * first use. The other is a placard folder under the app's cache directory, created on demand.
 */
package hq88.learn.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * 图片缓存：内存缓存全应用共用一个，文件缓存在应用cache目录的placard文件夹下
 */
public class ImageCacheManager {

	private static final String PLACARD_DIR = "placard";
	private static LruCache<String, Bitmap> mMemoryCache;

	private Context mContext;

	public ImageCacheManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public LruCache<String, Bitmap> getMemoryCache() {
		// Locking on the class ensures concurrent first calls from different instances build only
		// one shared cache.
		synchronized (ImageCacheManager.class) {
			if (mMemoryCache == null) {
				int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
				// The cache is sized in kilobytes at an eighth of the heap limit: a 256 MB heap
				// gives 262144 / 8 = 32768 KB. Each bitmap counts its byte count divided by 1024.
				mMemoryCache = new LruCache<String, Bitmap>(maxKb / 8) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						return bitmap.getByteCount() / 1024;
					}
				};
			}
			return mMemoryCache;
		}
	}

	public File getPlacardFileCache() {
		File dir = new File(mContext.getCacheDir(), PLACARD_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
