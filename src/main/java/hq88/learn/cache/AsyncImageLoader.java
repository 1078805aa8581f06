/*
 * Loads a network image into an ImageView in three steps. First it checks the shared memory cache
 * on the calling thread. Then, on a pool thread, it tries a file named by the URL's MD5 and
 * finally an HTTP download. Results go into the memory cache and, when asked, the file cache. The
 * view is set only if its latest requested URL is still that one, since a recycled view may have
 * been given a newer one meanwhile. loadBitmap touches the view and the unsynchronized map, so it
 * belongs on the UI thread, where onPostExecute also runs.
 */
package hq88.learn.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import hq88.learn.utility.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步加载网络图片：先查内存缓存，再查文件缓存，最后从网络下载
 */
public class AsyncImageLoader {

	private LruCache<String, Bitmap> mMemoryCache;
	private File mFileCacheDir;
	// 每个ImageView最后一次要求显示的地址，旧的请求返回时不再覆盖
	private Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();

	public AsyncImageLoader(Context context, LruCache<String, Bitmap> memoryCache,
			File fileCacheDir) {
		mMemoryCache = memoryCache;
		mFileCacheDir = fileCacheDir;
	}

	/**
	 * 把url指向的图片显示到imageView上
	 * 
	 * @param useFileCache
	 *            是否读写文件缓存
	 */
	public void loadBitmap(ImageView imageView, String url, boolean useFileCache) {
		// A null view or an empty URL returns at once, leaving the view showing whatever it had.
		if (imageView == null || url == null || url.length() == 0) {
			return;
		}
		// The URL is recorded before the cache check, so even a memory hit overrides an earlier
		// request still loading for this view.
		mViewUrls.put(imageView, url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Running on the thread pool lets several images load in parallel instead of one after
		// another.
		new LoadTask(imageView, url, useFileCache)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {

		private ImageView imageView;
		private String url;
		private boolean useFileCache;

		LoadTask(ImageView imageView, String url, boolean useFileCache) {
			this.imageView = imageView;
			this.url = url;
			this.useFileCache = useFileCache;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			File file = new File(mFileCacheDir, Utils.getMD5Str(url));
			try {
				// A cached file that fails to decode falls through to a fresh download, which then
				// overwrites it.
				if (useFileCache && file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (bitmap != null) {
						return bitmap;
					}
				}
				byte[] data = download(url);
				// A non-200 reply gives null, so nothing is cached or shown.
				if (data == null) {
					return null;
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// The downloaded bytes themselves are written, and only if they decoded into a
				// bitmap.
				if (bitmap != null && useFileCache) {
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						out.close();
					}
				}
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) {
				return;
			}
			// The bitmap is cached even when the view has moved on, so the next request for this
			// URL is a memory hit.
			mMemoryCache.put(url, bitmap);
			if (url.equals(mViewUrls.get(imageView))) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The connect timeout is 15 s and the read timeout is 30 s. A timeout throws IOException,
		// which doInBackground turns into null.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			// Any status other than 200, including other 2xx codes, counts as no image.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
