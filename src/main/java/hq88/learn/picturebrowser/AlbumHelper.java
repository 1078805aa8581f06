/*
 * One shared helper holds the ContentResolver and the last grouped result. init() must run first
 * to supply the resolver; later calls reuse the cached list until init() runs again or a refresh
 * is requested.
 */
package hq88.learn.picturebrowser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读手机上的图片（MediaStore），按所在相册（bucket）分组
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver cr;
	private List<ImageBucket> bucketList;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/** 每次进相册页调用：换上当前的ContentResolver，下次取列表时重新读 */
	public void init(Context context) {
		cr = context.getContentResolver();
		// Clearing the cache makes the next getImagesBucketList call query again, even when
		// refresh is false.
		bucketList = null;
	}

	/**
	 * 相册列表，新的图片在前；refresh为true时重新读MediaStore，否则init后只读一次。
	 * 已不存在的文件不列出
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (bucketList != null && !refresh) {
			return bucketList;
		}
		// LinkedHashMap keeps buckets in first-seen order, and rows arrive newest first. Example:
		// rows A (bucket X), B (Y), C (X) give [X: A, C], [Y: B].
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		// Without init() the resolver is null, so no query runs and an empty list is cached and
		// returned.
		Cursor cur = cr == null ? null : cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					// Rows whose path is null or no longer a regular file are skipped, so they
					// appear in no bucket and no count.
					if (path == null || !new File(path).isFile()) {
						continue;
					}
					String bucketId = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
						bucket.imageList = new ArrayList<ImageItem>();
						buckets.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
					item.imagePath = path;
					// The full image path also serves as the thumbnail path.
					item.thumbnailPath = path;
					bucket.imageList.add(item);
					bucket.count++;
				}
			} finally {
				cur.close();
			}
		}
		// This same list object is returned to every later caller until a refresh or init().
		bucketList = new ArrayList<ImageBucket>(buckets.values());
		return bucketList;
	}
}
