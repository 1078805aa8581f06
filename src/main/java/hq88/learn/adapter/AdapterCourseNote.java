/*
 * List adapter for course notes: each row shows the note text and its creation time. addData
 * extends the list for paging.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.CourseNoteItem;

import java.util.List;

/**
 * 课程笔记列表
 */
public class AdapterCourseNote extends AdapterBase<CourseNoteItem> {

	public AdapterCourseNote(Context pContext, List<CourseNoteItem> pList) {
		super(pContext, pList);
	}

	/** 追加一页笔记 */
	public void addData(List<CourseNoteItem> pList) {
		// addList changes the data without redrawing the list. The notify call makes the list pick
		// up the new rows.
		addList(pList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_course_note, null);
		}
		CourseNoteItem _Info = getList().get(position);
		((TextView) convertView.findViewById(R.id.tv_note_content)).setText(_Info.getNote());
		((TextView) convertView.findViewById(R.id.tv_note_time)).setText(_Info.getCreateTime());
		return convertView;
	}
}
