/*
 * Helpers for three jobs: MD5 hex digests, listing the app's writable directory on each storage
 * volume, and reporting a path's free and total space in gigabytes rounded to two decimals.
 */
package hq88.learn.utility;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 常用工具方法
 */
public class Utils {

	private static final float GB = 1024F * 1024F * 1024F;

	/**
	 * 字符串的MD5值，32位小写十六进制
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns negative bytes into 0–255. Values below 16 get a leading
				// zero, so each byte always gives two characters and the digest 32.
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 or UTF-8 is unavailable; the caller then gets null.
		return null;
	}

	/**
	 * 各存储卷上本应用可写的目录，第一个为主存储；没有外部存储时为应用内部目录
	 */
	public static String[] getVolumePathsList(Context context) {
		List<String> paths = new ArrayList<String>();
		// Entries can be null for volumes that are not available, hence the null check below.
		File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
		if (dirs != null) {
			for (File dir : dirs) {
				// A directory is kept only if it already exists or can be created.
				if (dir != null && (dir.exists() || dir.mkdirs())) {
					paths.add(dir.getAbsolutePath());
				}
			}
		}
		// Falls back to the internal files directory, so the returned array always has at least
		// one path.
		if (paths.isEmpty()) {
			paths.add(context.getFilesDir().getAbsolutePath());
		}
		return paths.toArray(new String[paths.size()]);
	}

	/**
	 * 路径所在存储的可用空间，单位G
	 */
	public static float getstorageAvaliableSize(String path) {
		return toGB(new File(path).getUsableSpace());
	}

	/**
	 * 路径所在存储的总空间，单位G
	 */
	public static float getStorageTotalSize(String path) {
		return toGB(new File(path).getTotalSpace());
	}

	private static float toGB(long bytes) {
		// Divides by 1024³ and rounds to hundredths: 1610612736 bytes gives 1.5, and 5368709120
		// gives 5.0.
		return Math.round(bytes / GB * 100) / 100F;
	}
}
