/*
 * Shows CourseInfo items as rows of the course_list_item layout. updata passes new items to the
 * inherited addList and notifies the view. getView reuses recycled rows through a Holder kept in
 * each row's tag, fills the row from the item at that position, and loads the course picture with
 * the options below.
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
import hq88.learn.model.CourseInfo;

import java.util.List;

/**
 * 全部课程适配器
 */
public class AllCourseAdapter extends AdapterBase<CourseInfo> {
	
	/**
	 * Course pictures fall back to course_bg for an empty or failed URI. They are cached in memory
	 * and on disc, and fade in over 500 ms after the view has been cleared.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.course_bg)
	.showImageOnFail(R.drawable.course_bg)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.resetViewBeforeLoading(true)
	.displayer(new FadeInBitmapDisplayer(500))
	.build();
	
	public AllCourseAdapter(Context pContext, List<CourseInfo> pList) {
		super(pContext, pList);
	}
	
	public void updata(List<CourseInfo> list) {
		addList(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder;
		// Child views are looked up only when a row is inflated; a recycled row takes them back
		// from its tag, which avoids repeated findViewById calls while scrolling.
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
		
		CourseInfo _Info = getList().get(position);
		if(_Info != null) {
			
			// The icon's tag holds the path it last showed. A recycled row bound again to the same
			// path keeps its bitmap instead of being blanked by resetViewBeforeLoading and loaded
			// again.
			if(!_Info.getImagePath().equals(_Holder.ivCourseIcon.getTag())) {
				myImageLoader.displayImage(_Info.getImagePath(), _Holder.ivCourseIcon, options);
			}
			_Holder.ivCourseIcon.setTag(_Info.getImagePath());
			_Holder.tvCourseName.setText(_Info.getCourseName());
			_Holder.tvPlayCount.setText(_Info.getPlayCount());
			_Holder.tvLecturerName.setText("讲师：" + _Info.getTeacherName());
			_Holder.tvRatingValue.setText(_Info.getScore()+"");
			// Both branches set visibility because a recycled row keeps the marker state of the
			// course it showed before.
			if(_Info.getIsStudyFinished() == 1) {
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
