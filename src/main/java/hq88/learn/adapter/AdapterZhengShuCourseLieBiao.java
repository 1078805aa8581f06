package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ZhengShuCourseItemModel;

import java.util.ArrayList;

public class AdapterZhengShuCourseLieBiao extends AdapterBase<ZhengShuCourseItemModel> {

	public AdapterZhengShuCourseLieBiao(Context pContext,ArrayList<ZhengShuCourseItemModel> mList) {
		super(pContext, mList);
	}
	

	/**
	 * 更新数据
	 * @param list
	 */
	public void updata(ArrayList<ZhengShuCourseItemModel> list){
		addList(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = getLayoutInflater().inflate(R.layout.course_liebiao_item, null);
			holder = new ViewHolder();
			holder.courseName = (TextView)convertView.findViewById(R.id.tv_course_suolieName);
			holder.courseNoFinish = (RelativeLayout)convertView.findViewById(R.id.ll_course_weiwancheng);
			holder.courseYesFinish = (RelativeLayout)convertView.findViewById(R.id.ll_course_wancheng);
			holder.coursePlayNum = (TextView)convertView.findViewById(R.id.tv_course_playNum);
			holder.coursePingfen = (TextView)convertView.findViewById(R.id.iv_course_Pingfen);
			holder.tv_techer_name = (TextView)convertView.findViewById(R.id.tv_techer_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ZhengShuCourseItemModel _Info = getList().get(position);
		if(_Info.getIsStudyFinished().equals("1")){
			holder.courseYesFinish.setVisibility(View.VISIBLE);
			holder.courseNoFinish.setVisibility(View.GONE);
		}else{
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
		/**讲师*/TextView tv_techer_name;
		
		/**课程名称*/TextView courseName;
		
		/**未完成*/RelativeLayout courseNoFinish;
		/**已完成*/RelativeLayout courseYesFinish;
		
		/**课程的点击量*/TextView coursePlayNum;
		/**评分*/TextView coursePingfen;
	}

}
