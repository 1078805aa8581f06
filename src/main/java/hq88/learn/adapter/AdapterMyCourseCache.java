/*
 * Shows each download record with its chapter title, course image, downloaded and total size in
 * megabytes, a percentage bar and a state label. setInDeleteState reveals a check box on every
 * row. It does not redraw, so rows pick up the new mode on their next getView. Ticks are kept by
 * list position in a map. getIsSelected fills that map with false for any missing position, so
 * callers can read one entry per row.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ModelCourseDownloadMsg;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 我的下载：章节、课程图片、进度和状态。删除状态下每行有选择框，选择记在getIsSelected()中（按位置）
 */
public class AdapterMyCourseCache extends AdapterBase<ModelCourseDownloadMsg> {

	private boolean inDeleteState = false;
	/**
	 * Keys are row positions, so an entry stays tied to its position, not to a record, when the
	 * list changes.
	 */
	private Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public AdapterMyCourseCache(Context pContext, List<ModelCourseDownloadMsg> pList) {
		super(pContext, pList);
	}

	public void setInDeleteState(boolean pInDeleteState) {
		inDeleteState = pInDeleteState;
	}

	/** 每个位置的选中状态，列表中新加的行补为未选中 */
	public Map<Integer, Boolean> getIsSelected() {
		// Only positions 0 to getCount()-1 are filled in. Entries already present, including ones
		// past the current end, are kept as they are.
		for (int i = 0; i < getCount(); i++) {
			if (!isSelected.containsKey(i)) {
				isSelected.put(i, false);
			}
		}
		return isSelected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_my_course_cache, null);
		}
		ModelCourseDownloadMsg _Info = getList().get(position);
		ImageView iv_cache_course = (ImageView) convertView.findViewById(R.id.iv_cache_course);
		ProgressBar pb_cache_progress = (ProgressBar) convertView.findViewById(R.id.pb_cache_progress);
		TextView tv_cache_state = (TextView) convertView.findViewById(R.id.tv_cache_state);
		CheckBox cb_cache_select = (CheckBox) convertView.findViewById(R.id.cb_cache_select);

		myImageLoader.displayImage(_Info.getCourseImagePath(), iv_cache_course);
		((TextView) convertView.findViewById(R.id.tv_cache_title)).setText(_Info.getChapterTitle());
		((TextView) convertView.findViewById(R.id.tv_cache_size)).setText(
				toMB(_Info.getProgressSize()) + "/" + toMB(_Info.getTotalSize()));
		// Multiplying before dividing keeps whole percentages: 3145728 of 12582912 bytes gives
		// 314572800 / 12582912 = 25. A total of zero or less gives 0 instead of dividing by zero.
		int progress = _Info.getTotalSize() > 0 ? (int) (_Info.getProgressSize() * 100 / _Info.getTotalSize()) : 0;
		pb_cache_progress.setProgress(progress);
		// A download state of 2 gets the finished label and hides the bar. Any other state shows
		// the bar and uses getIsDownloading() == 1 to choose between downloading and paused.
		if (_Info.getDownlondState() == 2) {
			tv_cache_state.setText("已完成");
			pb_cache_progress.setVisibility(View.GONE);
		} else {
			tv_cache_state.setText(_Info.getIsDownloading() == 1 ? "下载中" : "已暂停");
			pb_cache_progress.setVisibility(View.VISIBLE);
		}

		// The old listener is removed before setChecked. Otherwise restoring a recycled box's
		// state would write into the entry of the position that box showed before.
		cb_cache_select.setOnCheckedChangeListener(null);
		// Boolean.TRUE.equals treats a null entry as unchecked.
		cb_cache_select.setChecked(Boolean.TRUE.equals(getIsSelected().get(position)));
		cb_cache_select.setVisibility(inDeleteState ? View.VISIBLE : View.GONE);
		cb_cache_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener captures this bind's position, so the tick is stored under the row
				// the box now shows.
				isSelected.put(position, isChecked);
			}
		});
		return convertView;
	}

	private static String toMB(long size) {
		// Converts bytes to megabytes with one decimal: 1572864 gives 1.5M. Locale.US keeps the
		// decimal separator a dot on every device.
		return String.format(Locale.US, "%.1fM", size / 1024f / 1024f);
	}
}
