/*
 * List adapter for a plan's courses. Each row shows name, teacher, play count and score, plus a
 * finished or unfinished badge. A ViewHolder caches child views on each row.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ModelPlanItem;

import java.util.List;

/**
 * 计划详情的课程列表（列表视图）适配器
 */
public class AdapterCourseLieBiao extends AdapterBase<ModelPlanItem> {

	public AdapterCourseLieBiao(Context pContext, List<ModelPlanItem> pList) {
		super(pContext, pList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The first inflation looks up each child once and stores them in the tag. Recycled rows
		// read them back, avoiding repeated findViewById calls.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.course_liebiao_item, null);
			holder = new ViewHolder();
			holder.courseName = (TextView) convertView.findViewById(R.id.tv_course_suolieName);
			holder.courseNoFinish = (RelativeLayout) convertView.findViewById(R.id.ll_course_weiwancheng);
			holder.courseYesFinish = (RelativeLayout) convertView.findViewById(R.id.ll_course_wancheng);
			holder.coursePlayNum = (TextView) convertView.findViewById(R.id.tv_course_playNum);
			holder.coursePingfen = (TextView) convertView.findViewById(R.id.iv_course_Pingfen);
			holder.tv_techer_name = (TextView) convertView.findViewById(R.id.tv_techer_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ModelPlanItem _Info = getList().get(position);
		// Only the exact string "1" counts as finished. Any other value, including null, shows the
		// unfinished badge.
		if ("1".equals(_Info.getIsStudyFinished())) {
			// Both badges are set on every bind, so a recycled row never shows both or keeps the
			// previous course's state.
			holder.courseYesFinish.setVisibility(View.VISIBLE);
			holder.courseNoFinish.setVisibility(View.GONE);
		} else {
			holder.courseYesFinish.setVisibility(View.GONE);
			holder.courseNoFinish.setVisibility(View.VISIBLE);
		}
		holder.courseName.setText(_Info.getCourseName());
		holder.tv_techer_name.setText("讲师：" + _Info.getTeacherName());
		holder.coursePlayNum.setText(_Info.getPlayCount());
		holder.coursePingfen.setText(_Info.getScore());
		return convertView;
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	private class ViewHolder {
		TextView tv_techer_name;
		TextView courseName;
		RelativeLayout courseNoFinish;
		RelativeLayout courseYesFinish;
		TextView coursePlayNum;
		TextView coursePingfen;
	}
}
