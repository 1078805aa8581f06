/*
 * Adapter for CourseInfo rows with a cover image, a finish marker, the name, play count, score and
 * an optional lecturer label. The constructor reads display metrics from the Activity context and
 * builds image options with a fallback drawable, RGB_565 decoding, in-sample scaling and a 500 ms
 * fade. updataAddCourse adds a page through the base class's addList. getView binds rows via a
 * Holder and tags the cover view with its image path, so an unchanged path is not reloaded.
 */
package hq88.learn.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.CourseInfo;

import java.util.List;

/**
 * 课程Adapter
 */
public class AdapterCourse extends AdapterBase {

	private List<CourseInfo> mList;
	private boolean flag = true;
	private DisplayMetrics mertics = new DisplayMetrics(); // 图片适应手机密度，大小
	private int screenWidth; // 屏幕宽度
	private DisplayImageOptions options;

	/**
	 * pContext must be an Activity because of the cast below.
	 */
	public AdapterCourse(Context pContext, List<CourseInfo> list) {
		super(pContext, list);
		((Activity) pContext).getWindowManager().getDefaultDisplay().getMetrics(mertics);// 获得屏幕信息
		// For example, 720 px at density 2.0 gives 360.
		screenWidth = (int) (mertics.widthPixels / mertics.density);// 获得宽
		// no_find_course is shown for empty or failed URIs; IN_SAMPLE_INT decodes with an integer
		// subsample factor and RGB_565 at 2 bytes per pixel, so large covers cost less memory.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.no_find_course) // 设置图片Uri为空时显示的图片
		.showImageOnFail(R.drawable.no_find_course) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 是否考虑内存缓存
		.cacheOnDisc(true)// 是否考虑SDCard缓存
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.resetViewBeforeLoading(true)
		.displayer(new FadeInBitmapDisplayer(500))
		.build();
	}
	
	/**
	 * Appends through the base class's addList; any refresh of the list is left to that method.
	 */
	public void updataAddCourse(List<CourseInfo> list) {
	    addList(list);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    Log.i("devlog", "position_home:" + position);
		Holder _Holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.course_list_item,
					null);
			_Holder = new Holder();
			_Holder.ivCourseIcon = (ImageView) convertView
					.findViewById(R.id.iv_course);
			_Holder.ivIsFinish = (ImageView) convertView
					.findViewById(R.id.iv_is_study_finish);
			_Holder.tvCourseName = (TextView) convertView
					.findViewById(R.id.tv_course_name);
			_Holder.tvPlayCount = (TextView) convertView.findViewById(R.id.tv_course_num);
			_Holder.tvRatingValue = (TextView) convertView.findViewById(R.id.tv_course_rating);
			_Holder.tvLecturerName = (TextView) convertView.findViewById(R.id.tv_lecturer_name);
			_Holder.rl_course = (RelativeLayout) convertView
					.findViewById(R.id.rl_course_item_jc);
			convertView.setTag(_Holder);
		} else {
			_Holder = (Holder) convertView.getTag();
		}

		CourseInfo _Info = (CourseInfo) getList().get(position);
		// Finished is the int 1, and any other value hides the marker; both branches run so
		// recycled rows are reset.
		if (_Info.getIsStudyFinished() == 1) {
			_Holder.ivIsFinish.setVisibility(View.VISIBLE);
		} else {
			_Holder.ivIsFinish.setVisibility(View.GONE);
		}
		// only reload the image when the recycled view shows a different path
		if(!_Info.getImagePath().equals(_Holder.ivCourseIcon.getTag())){
		    myImageLoader.displayImage(_Info.getImagePath(), _Holder.ivCourseIcon, options);
		}
		// The tag is written after the check, so the next bind of this view compares against the
		// path just requested; getImagePath must not be null, since equals is called on it above.
		_Holder.ivCourseIcon.setTag(_Info.getImagePath());
		_Holder.tvCourseName.setText(_Info.getCourseName());
		_Holder.tvPlayCount.setText(_Info.getPlayCount());
		_Holder.tvRatingValue.setText(_Info.getScore()+"");
		
		// A null or empty teacher name clears the label.
		if (_Info.getTeacherName() != null &&  _Info.getTeacherName().length() > 0) {
			_Holder.tvLecturerName.setText("讲师："+_Info.getTeacherName());
		} else {
			_Holder.tvLecturerName.setText("");
		}
		
		return convertView;
	}

	private class Holder {
		ImageView ivCourseIcon;
		ImageView ivIsFinish;
		TextView tvCourseName;
		TextView tvPlayCount;
		TextView tvRatingValue;
		TextView tvLecturerName;
		RelativeLayout rl_course;
	}
}
