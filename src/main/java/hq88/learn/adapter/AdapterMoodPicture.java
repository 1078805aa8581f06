/*
 * Fills each cell of a mood's picture grid with the small version of one picture, loaded through
 * the shared image loader. Rows are recycled without a holder, so the ImageView is looked up on
 * every call. friend_list_default stands in for an empty or failed address.
 */
package hq88.learn.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.MoodPictuer;

import java.util.List;

/**
 * 心情的多张图片：九宫格里的小图
 */
public class AdapterMoodPicture extends AdapterBase<MoodPictuer> {

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.friend_list_default)
			.showImageOnFail(R.drawable.friend_list_default)
			.cacheInMemory(true).cacheOnDisc(true).build();

	public AdapterMoodPicture(Activity activity, List<MoodPictuer> pList) {
		super(activity, pList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.adapter_mood_picture, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_mood_picture);
		// Only the small picture path is shown here. Tapping a cell in the mood list hands the big
		// paths to the viewer.
		myImageLoader.displayImage(mList.get(position).getSmallPicPath(), iv, options);
		return convertView;
	}
}
