/*
 * Binds CourseInfo items to rows built from the course_list_item layout. Each row keeps its
 * looked-up views in a Holder stored as the view tag. The cover is loaded through the shared image
 * loader with a fade-in and a fallback drawable. Items come from AdapterBase's list, so getView
 * reads getList() at the given position and stays consistent with the base class's count and item
 * lookup.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.CourseInfo;

import java.util.List;

/**
 * 学习页课程子页面的通用课程网格适配器，翻页时用addList追加
 */
public class AdapterHomePageCourse extends AdapterBase<CourseInfo> {
	/**
	 * One options object serves every row. An empty or failed address shows course_bg, and images
	 * are cached in memory and on disk. resetViewBeforeLoading clears a recycled ImageView, so it
	 * does not show the previous row's cover while the new one loads. The fade lasts 500 ms.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.course_bg)
	.showImageOnFail(R.drawable.course_bg)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.resetViewBeforeLoading(true)
	.displayer(new FadeInBitmapDisplayer(500))
	.build();

	public AdapterHomePageCourse(Context pContext, List<CourseInfo> pList) {
		super(pContext, pList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder;
		// A new row is inflated and its six views are looked up once. Recycled rows get them back
		// from the tag, so findViewById runs only on inflation.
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
		myImageLoader.displayImage(_Info.getImagePath(), _Holder.ivCourseIcon, options);
		_Holder.tvCourseName.setText(_Info.getCourseName());
		_Holder.tvPlayCount.setText(_Info.getPlayCount());
		_Holder.tvLecturerName.setText("讲师：" + _Info.getTeacherName());
		// Appending "" turns the score into its text form before it reaches setText.
		_Holder.tvRatingValue.setText(_Info.getScore() + "");
		// Only a value of exactly 1 shows the finished badge. Any other value sets GONE, so a
		// recycled row never keeps the badge of an earlier course.
		_Holder.ivIsFinish.setVisibility(_Info.getIsStudyFinished() == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class Holder {
		ImageView ivCourseIcon;
		ImageView ivIsFinish;
		TextView tvCourseName;
		TextView tvPlayCount;
		TextView tvRatingValue;
		TextView tvLecturerName;
	}
}
