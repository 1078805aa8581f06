/*
 * List adapter for the chapter list in the playback control layer. Each row reads "n. title", and
 * the row at selectedPosition is shown selected.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.CaptureInfo;

import java.util.List;

/**
 * 播放控制层中的章节列表：章节序号和标题，正在播放的一章为选中状态
 */
public class AdapterCourseCaptureControlLayer extends AdapterBase<CaptureInfo> {

	/**
	 * -1 means no chapter is highlighted. The caller updates it and then refreshes the list.
	 */
	private int selectedPosition = -1;

	public AdapterCourseCaptureControlLayer(Context pContext, List<CaptureInfo> pList) {
		super(pContext, pList);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_course_capture_control, null);
		}
		TextView tv_capture_title = (TextView) convertView.findViewById(R.id.tv_capture_title);
		// Numbers are 1-based: position 2 with title "Intro" shows "3. Intro".
		tv_capture_title.setText((position + 1) + ". " + getList().get(position).getChapterTitle());
		tv_capture_title.setSelected(position == selectedPosition);
		return convertView;
	}
}
