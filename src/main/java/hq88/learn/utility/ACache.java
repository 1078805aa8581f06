/*
 * Reads cached strings and serialized objects from files in an ACache folder under the app's cache
 * directory, one file per key. get() hands out one shared instance per directory path and creates
 * the folder on first use. Every read returns null when the file is missing or cannot be read.
 */
package hq88.learn.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 磁盘缓存，每个key一个文件，放在应用cache目录的ACache文件夹下
 */
public class ACache {

	private static final String CACHE_DIR = "ACache";
	/**
	 * Keyed by absolute directory path; get() is synchronized, so two callers cannot create
	 * separate instances for the same path.
	 */
	private static Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

	private File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
	}

	public static synchronized ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), CACHE_DIR);
		ACache cache = mInstanceMap.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			mInstanceMap.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	/**
	 * 读取字符串缓存，没有时返回null
	 */
	public String getAsString(String key) {
		byte[] data = readFile(key);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读取序列化对象缓存，没有或读取失败时返回null
	 */
	public Object getAsObject(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			// Any failure, including a missing class or a corrupt stream, is logged and becomes
			// null.
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private File newFile(String key) {
		// The file name is the decimal String.hashCode() of the key, so keys with equal hash codes
		// resolve to the same file, and a null key throws NullPointerException.
		return new File(mCacheDir, String.valueOf(key.hashCode()));
	}

	private byte[] readFile(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
