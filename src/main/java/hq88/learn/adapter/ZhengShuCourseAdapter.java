/*
 * Binds a list of course item models to list rows, showing each course's image, name, play count,
 * lecturer, score and a finished badge. The constructor builds one set of image display options
 * for every row and keeps the caller's list, and updata appends to that list and asks the view to
 * redraw. getView reuses recycled rows through a holder kept in the row's tag, so child lookups
 * run once per inflated row, then fills the holder from the item at that position. getCount,
 * getItem and getItemId all read the same list.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.model.ZhengShuCourseItemModel;

import java.util.ArrayList;
import java.util.List;

public class ZhengShuCourseAdapter extends BaseAdapter{
        /**
         * The empty list created here is replaced by the constructor argument, so the adapter
         * works on the caller's list object itself.
         */
        private List<ZhengShuCourseItemModel> mList = new ArrayList<ZhengShuCourseItemModel>();
        private ImageLoader myImageLoader;// 图片加载工具
        private DisplayImageOptions options;
        private Context mContext;

        public ZhengShuCourseAdapter(Context pContext, ArrayList<ZhengShuCourseItemModel> pList) {
            myImageLoader = ImageLoader.getInstance();
            // A course with no image path or a failed load shows the placeholder; resetting before
            // loading clears a recycled row's old picture so it does not linger under the new
            // item.
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.no_find_course)// 图像的URI为空时显示
                    .showImageOnFail(R.drawable.no_find_course)// 图片加载失败时显示
                    .cacheInMemory(true) // 加载的图片放入缓存
                    .cacheOnDisc(true).resetViewBeforeLoading(true)// 加载图片前重置ImageView

                    .displayer(new FadeInBitmapDisplayer(500))
                    .build();
            mList = pList;
            mContext = pContext;

        }

        /**
         * 更新数据
         *
         * @param list
         */
        public void updata(ArrayList<ZhengShuCourseItemModel> list) {
            // Appends rather than replaces, and because mList is the list given to the
            // constructor, the caller's list grows too; notifyDataSetChanged makes the view call
            // getCount and getView again.
            mList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder _Holder = null;
            // A null convertView means no recycled row is available, so one is inflated, its child
            // views are found once and the holder is stored in its tag for later reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.course_list_item, null);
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
            ZhengShuCourseItemModel _Info = (ZhengShuCourseItemModel) getItem(position);
            Log.i("lihua", "position_zhengshu:" + position);
            if (_Info != null) {
                myImageLoader.displayImage(_Info.getImagePath(), _Holder.ivCourseIcon, options);
                _Holder.tvCourseName.setText(_Info.getCourseName());
                _Holder.tvPlayCount.setText(_Info.getPlayCount());
                _Holder.tvLecturerName.setText(_Info.getTeacherName());
                _Holder.tvRatingValue.setText(_Info.getScore());
                // Only the exact string "1" shows the badge; any other value hides it, which also
                // clears a badge left on a recycled row.
                if (_Info.getIsStudyFinished().equals("1")){
                    _Holder.ivIsFinish.setVisibility(View.VISIBLE);
                }else {
                    _Holder.ivIsFinish.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an item's id changes when items before it shift.
            return position;
        }

        /**
         * Caches a row's child views so that recycled rows skip findViewById.
         */
        private class Holder {
            RelativeLayout rl_course;
            ImageView ivCourseIcon;
            ImageView ivIsFinish;
            TextView tvCourseName;
            TextView tvPlayCount;
            TextView tvRatingValue;
            TextView tvLecturerName;
        }

    }
