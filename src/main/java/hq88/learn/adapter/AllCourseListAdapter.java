/*
 * Shows CourseInfo items as text-only rows of the course_liebiao_item layout. addData and updata
 * both pass new items to the inherited addList and then call notifyDataSetChanged. getView reuses
 * recycled rows through a ViewHolder stored in the row's tag and fills in name, lecturer, play
 * count and score from the item at that position.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.CourseInfo;

import java.util.ArrayList;

/**
 * 课程列表页面适配器
 */
public class AllCourseListAdapter extends AdapterBase<CourseInfo> {
	
	private DisplayImageOptions options;
	
	public AllCourseListAdapter(Context pContext, ArrayList<CourseInfo> mList) {
		super(pContext, mList);
	}

	public void addData(ArrayList<CourseInfo> pList) {
		addList(pList);
		notifyDataSetChanged();
	}
	
	public void updata(ArrayList<CourseInfo> list) {
		addList(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is inflated; recycled rows take them from the
		// tag.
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
		CourseInfo _Info = getList().get(position);
		// The two status blocks are always set to opposite visibility, so exactly one shows:
		// isStudyFinished 1 shows the finished block and any other value shows the unfinished one.
		// Both must be set on every bind because recycled rows keep their old visibility.
		if(_Info.getIsStudyFinished() == 1) {
			holder.courseYesFinish.setVisibility(View.VISIBLE);
			holder.courseNoFinish.setVisibility(View.GONE);
		} else {
			holder.courseYesFinish.setVisibility(View.GONE);
			holder.courseNoFinish.setVisibility(View.VISIBLE);
		}
		holder.courseName.setText(_Info.getCourseName());
		holder.tv_techer_name.setText("讲师："+_Info.getTeacherName());
		holder.coursePlayNum.setText(_Info.getPlayCount()+"");
		holder.coursePingfen.setText(_Info.getScore()+"");
		return convertView;
	}

	private class ViewHolder {
		TextView courseName;
		RelativeLayout courseYesFinish;
		RelativeLayout courseNoFinish;
		TextView coursePlayNum;
		TextView coursePingfen;
		TextView tv_techer_name;
	}
	
}
