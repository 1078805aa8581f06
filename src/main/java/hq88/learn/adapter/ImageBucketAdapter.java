/*
 * Lists the phone's picture albums with name, picture count and a cover decoded from the first
 * picture's thumbnail path. The decode runs on the calling thread inside getView. decodeThumbnail
 * shrinks the bitmap toward a target width before it reaches memory.
 */
package hq88.learn.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.picturebrowser.ImageBucket;

import java.util.List;

/**
 * 手机相册列表：每个相册的封面（第一张图）、名称和张数
 */
public class ImageBucketAdapter extends AdapterBase<ImageBucket> {

	public ImageBucketAdapter(Activity activity, List<ImageBucket> pList) {
		super(activity, pList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_image_bucket, null);
		}
		ImageView cover = (ImageView) convertView.findViewById(R.id.iv_bucket_cover);
		TextView name = (TextView) convertView.findViewById(R.id.tv_bucket_name);
		TextView count = (TextView) convertView.findViewById(R.id.tv_bucket_count);
		ImageBucket bucket = mList.get(position);
		name.setText(bucket.bucketName);
		count.setText(String.valueOf(bucket.count));
		// The cover is cleared first, so a recycled row does not keep the previous album's cover
		// when this album has no pictures.
		cover.setImageBitmap(null);
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			cover.setImageBitmap(decodeThumbnail(bucket.imageList.get(0).thumbnailPath, 200));
		}
		return convertView;
	}

	/** 按宽度缩小采样解码，避免整张大图进内存 */
	public static android.graphics.Bitmap decodeThumbnail(String path, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The first pass reads only the size, and the sample size is the whole-number width ratio,
		// at least 1. A 1080-pixel file with width 200 gives 5; BitmapFactory rounds this down to
		// a power of two, 4, so the bitmap decodes 270 pixels wide. An unreadable file gives a
		// ratio of at most 0, so sampling stays at 1 and the second decode returns null.
		options.inSampleSize = Math.max(1, options.outWidth / width);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
