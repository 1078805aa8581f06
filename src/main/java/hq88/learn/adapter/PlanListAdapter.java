/*
 * Shows plan courses (ModelPlanItem) in the same course_list_item layout that AllCourseAdapter
 * uses. updata appends through addList and notifies the view. getView reuses recycled rows through
 * a Holder stored in the row's tag and fills in picture, name, play count, lecturer and score from
 * the item at that position.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ModelPlanItem;

import java.util.List;

public class PlanListAdapter extends AdapterBase {
	/**
	 * These are the same display settings as the course list, except that no_find_course is shown
	 * for an empty or failed URI.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.no_find_course)
	.showImageOnFail(R.drawable.no_find_course)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.resetViewBeforeLoading(true)
	.displayer(new FadeInBitmapDisplayer(500))
	.build();
	
	public PlanListAdapter(Context pContext, List<ModelPlanItem> pList) {
		super(pContext, pList);
	}
	
	public void updata(List<ModelPlanItem> list) {
		addList(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.course_list_item, null);
			_Holder = new Holder();
			_Holder.ivCourseIcon = (ImageView) convertView.findViewById(R.id.iv_course);
			_Holder.ivIsFinish = (ImageView) convertView.findViewById(R.id.iv_is_study_finish);
			_Holder.tvCourseName = (TextView) convertView.findViewById(R.id.tv_course_name);
			_Holder.tvPlayCount = (TextView) convertView.findViewById(R.id.tv_course_num);
			_Holder.tvRatingValue = (TextView) convertView.findViewById(R.id.tv_course_rating);
			_Holder.tvLecturerName = (TextView) convertView.findViewById(R.id.tv_lecturer_name);
			convertView.setTag(_Holder);
		} else {
			_Holder = (Holder) convertView.getTag();
		}
		
		ModelPlanItem _Info = (ModelPlanItem) getList().get(position);
		if(_Info != null) {
			// The picture is requested on every bind without checking what the recycled icon last
			// showed, and resetViewBeforeLoading clears the icon before each load.
			myImageLoader.displayImage(_Info.getImagePath(), _Holder.ivCourseIcon, options);
			_Holder.tvCourseName.setText(_Info.getCourseName());
			_Holder.tvPlayCount.setText(_Info.getPlayCount());
			_Holder.tvLecturerName.setText(_Info.getTeacherName());
			_Holder.tvRatingValue.setText(_Info.getScore());
			// Here the finished flag is a string, and only "1" shows the marker. Both branches set
			// visibility so a recycled row drops its old marker.
			if(_Info.getIsStudyFinished().equals("1")) {
				_Holder.ivIsFinish.setVisibility(View.VISIBLE);
			} else {
				_Holder.ivIsFinish.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class Holder {
		ImageView ivCourseIcon;
		TextView tvCourseName;
		TextView tvPlayCount;
		TextView tvLecturerName;
		TextView tvRatingValue;
		RelativeLayout rl_course;
		ImageView ivIsFinish;
	}
	
}
