/*
 * Chapter grid for course details. It reports one cell more than there are chapters; the last cell
 * is the exam. Chapter cells show their 1-based number and a highlight at selectedPosition, and
 * their clicks go to the grid. The exam cell handles its own click through examListener.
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
 * 课程详情的章节格子：每章一格，最后一格是考试，点击考试格由goExamListener处理
 */
public class AdapterCourseCapture extends AdapterBase<CaptureInfo> {

	/**
	 * -1 means no chapter is highlighted.
	 */
	private int selectedPosition = -1;
	private goExamListener examListener;

	public interface goExamListener {
		void goExam();
	}

	public AdapterCourseCapture(Context pContext, List<CaptureInfo> pList) {
		super(pContext, pList);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public void setExamListener(goExamListener listener) {
		examListener = listener;
	}

	@Override
	public int getCount() {
		// Example: 5 chapters give 6 cells, and position 5 is the exam cell. An empty chapter list
		// still gives one exam cell.
		return super.getCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The exam position has no backing item, so it returns null.
		return position < super.getCount() ? getList().get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_course_capture, null);
		}
		TextView tv_capture = (TextView) convertView.findViewById(R.id.tv_capture);
		if (position == getCount() - 1) {
			tv_capture.setText("考试");
			// The exam cell is never highlighted. Clearing the flag stops a recycled chapter cell
			// from carrying its highlight over.
			tv_capture.setSelected(false);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored until a listener is set.
					if (examListener != null) {
						examListener.goExam();
					}
				}
			});
		} else {
			tv_capture.setText((position + 1) + "");
			tv_capture.setSelected(position == selectedPosition);
			// 章节格交给GridView的点击处理
			convertView.setOnClickListener(null);
			// setOnClickListener leaves a view clickable even after the listener is cleared.
			// Without this, a cell recycled from the exam cell would swallow taps, and the grid's
			// item click would never fire.
			convertView.setClickable(false);
		}
		return convertView;
	}
}
