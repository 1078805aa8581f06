/*
 * List adapter that renders CourseInfoCollege rows with a cover image, a finish marker, the name,
 * play count, score and a lecturer label. The constructor reads display metrics from the Activity
 * passed as context and builds Universal Image Loader options with a fallback drawable and memory
 * and disc caching. addData appends a page to the list held by AdapterBase and refreshes the view.
 * getView reuses row views through a Holder stored as each view's tag.
 */
package hq88.learn.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.CourseInfoCollege;

import java.util.List;

/**
 * 学院课程适配器
 */
public class AdapterCollegeCourse extends AdapterBase<CourseInfoCollege> {

    /**
     * Set from getList() on each addData call.
     */
    private List<CourseInfoCollege> mList;
    private boolean flag = true;
    /**
     * Created without a Looper argument, so it binds to the thread that builds the adapter; any
     * message it receives triggers notifyDataSetChanged on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        };
    };
    private DisplayMetrics mertics = new DisplayMetrics(); // 图片适应手机密度，大小
    private int screenWidth; // 屏幕宽度
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * pContext must be an Activity because it is cast to read the window's display metrics; any
     * other Context type throws ClassCastException.
     */
    public AdapterCollegeCourse(Context pContext, List pList) {
        super(pContext, pList);
        ((Activity) pContext).getWindowManager().getDefaultDisplay().getMetrics(mertics);// 获得屏幕信息
        // Width in density-independent pixels, e.g. 1080 px at density 3.0 gives 360.
        screenWidth = (int) (mertics.widthPixels / mertics.density);// 获得宽
        imageLoader = ImageLoader.getInstance();
        // Empty URIs and load failures both show course_bg, and loaded bitmaps fade in over 50 ms.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.course_bg).showImageOnFail(R.drawable.course_bg)
                .cacheInMemory(true).cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(50)).build();
    }
    
    //加载更多,数据list更新
    public void addData(List<CourseInfoCollege> pList) {
        // Appends after the existing rows, so a page of 10 on top of 20 rows gives 30 positions;
        // notifyDataSetChanged then makes the list redraw.
        mList=getList();
        mList.addAll(pList);
        setList(mList);
        notifyDataSetChanged();
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder _Holder;
        // A null convertView means there is no recycled row, so one is inflated and its child
        // lookups are cached in a Holder; otherwise the Holder comes back from the tag.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.course_list_item, null);
            _Holder = new Holder();
            _Holder.ivCourseIcon = (ImageView) convertView.findViewById(R.id.iv_course);
            _Holder.ivIsFinish = (ImageView) convertView.findViewById(R.id.iv_is_study_finish);
            _Holder.tvCourseName = (TextView) convertView.findViewById(R.id.tv_course_name);
            _Holder.tvPlayCount = (TextView) convertView.findViewById(R.id.tv_course_num);
            _Holder.tvRatingValue = (TextView) convertView.findViewById(R.id.tv_course_rating);
            _Holder.rl_course = (RelativeLayout) convertView.findViewById(R.id.rl_course_item_jc);
            _Holder.tvLecturerName = (TextView) convertView.findViewById(R.id.tv_lecturer_name);
            convertView.setTag(_Holder);
        } else {
            _Holder = (Holder) convertView.getTag();
        }

        CourseInfoCollege _Info = getList().get(position);
        // Only the exact string "1" counts as finished; null or any other value shows the empty
        // marker, and both branches set the image so recycled rows are reset.
        if ("1".equals(_Info.getIsStudyFinished())) {
            _Holder.ivIsFinish.setImageResource(R.drawable.course_bottom);
        } else {
            _Holder.ivIsFinish.setImageResource(R.drawable.course_bottom_null);
        }
        // The loader fetches asynchronously and applies the shared options each time the row is
        // bound.
        imageLoader.displayImage(_Info.getImagePath(), _Holder.ivCourseIcon, options);
        _Holder.tvCourseName.setText(_Info.getCourseName());
        // Concatenating with "" turns the count into a String before setText.
        _Holder.tvPlayCount.setText(_Info.getPlayCount() + "");
        // getScore must hold a parseable number, because Float.parseFloat throws on null or
        // non-numeric text.
        if (Float.parseFloat(_Info.getScore()) >= 10) {
            _Holder.tvRatingValue.setText("10");
        } else {
            _Holder.tvRatingValue.setText(_Info.getScore() + "");
        }
        _Holder.tvRatingValue.setText(_Info.getScore() + "");
        _Holder.tvLecturerName.setText("讲师：" + _Info.getTeacherName());
        return convertView;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    private class Holder {
        ImageView ivCourseIcon;
        ImageView ivIsFinish;
        TextView tvCourseName;
        TextView tvPlayCount;
        TextView tvRatingValue;
        RelativeLayout rl_course;
        TextView tvLecturerName;
    }
}
