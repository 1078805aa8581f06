/*
 * Grid adapter for enterprise course types: each cell shows the type name on the enterprise
 * background. The other college type adapters follow the same pattern.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.CollegeCourseTypeItem;

import java.util.List;

/**
 * 学院企业课程分类
 */
public class AdapterCollegeQiye extends AdapterBase<CollegeCourseTypeItem> {

	public AdapterCollegeQiye(Context pContext, List<CollegeCourseTypeItem> pList) {
		super(pContext, pList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_college_type, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_college_type_name);
		tv_name.setText(getList().get(position).getTypeName());
		// Set on every bind. Only this drawable tells this grid apart from the other college type
		// grids.
		tv_name.setBackgroundResource(R.drawable.bg_college_qiye);
		return convertView;
	}
}
