/*
 * Raw-typed list adapter for CourseInfoCollege rows in a text layout showing name, play count,
 * score, lecturer and one of two finish panels. The constructor keeps the AdapterBase list in
 * mList. addData appends to that list, hands it back through setList and refreshes. getView binds
 * each position using a ViewHolder kept in the row's tag.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.CourseInfoCollege;

import java.util.List;

public class AdapterCollegeCourseList extends AdapterBase {
	
    private List<CourseInfoCollege> mList;

    public AdapterCollegeCourseList(Context pContext, List pList) {
        super(pContext, pList);
        
        // Captured once in the constructor; addData always appends to this reference.
        mList = getList();
        
    }
    
    /**
     * For example, 15 rows plus a page of 15 gives 30 positions; a null pList makes addAll throw
     * NullPointerException.
     */
    public void addData(List<CourseInfoCollege> pList) {
        mList.addAll(pList);
        setList(mList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.course_liebiao_item, null);
            holder = new ViewHolder();
            holder.courseName = (TextView) convertView.findViewById(R.id.tv_course_suolieName);
            holder.courseNoFinish = (RelativeLayout) convertView.findViewById(R.id.ll_course_weiwancheng);
            holder.courseYesFinish = (RelativeLayout) convertView.findViewById(R.id.ll_course_wancheng);
            holder.coursePlayNum = (TextView) convertView.findViewById(R.id.tv_course_playNum);
            holder.coursePingfen = (TextView) convertView.findViewById(R.id.iv_course_Pingfen);
            convertView.setTag(holder);
            holder.tv_techer_name = (TextView) convertView.findViewById(R.id.tv_techer_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast is needed because the class extends the raw AdapterBase, so getList elements
        // come back as Object.
        CourseInfoCollege _Info = (CourseInfoCollege) getList().get(position);
        // Exactly one of the two panels is visible per row; each branch sets both because a
        // recycled row may still show the other state.
        if ("1".equals(_Info.getIsStudyFinished())) {
            holder.courseYesFinish.setVisibility(View.VISIBLE);
            holder.courseNoFinish.setVisibility(View.GONE);
        } else {
            holder.courseYesFinish.setVisibility(View.GONE);
            holder.courseNoFinish.setVisibility(View.VISIBLE);
        }
        
        holder.courseName.setText(_Info.getCourseName());
        holder.coursePlayNum.setText(""+_Info.getPlayCount());
        // The score must parse as a float, otherwise Float.parseFloat throws.
        if (Float.parseFloat(_Info.getScore()) >= 10) {
        	holder.coursePingfen.setText("10");
		}else {
			holder.coursePingfen.setText(_Info.getScore()+"");
		}
		
        holder.coursePingfen.setText(_Info.getScore()+"");
        holder.tv_techer_name.setText("讲师："+_Info.getTeacherName());
        return convertView;
    }
    
    /**
     * Filled once per inflated row and attached as the tag, so later binds of the same view reuse
     * it.
     */
    private class ViewHolder {
    	
    	TextView courseName; //课程名称
    	RelativeLayout courseYesFinish; //完成
    	RelativeLayout courseNoFinish; //未完成
    	TextView coursePlayNum; //播放数量
    	TextView coursePingfen; //评分;
    	TextView tv_techer_name;
    }
}
