/*
 * Grid adapter for position course types. Items flagged empty are padding cells: they render blank
 * with no background and cannot be clicked.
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
 * 学院岗位课程分类：系统岗位在前，调用方用空项补满一行后接自定义岗位；空项显示为空白格
 */
public class AdapterCollegeGangwei extends AdapterBase<CollegeCourseTypeItem> {

	public AdapterCollegeGangwei(Context pContext, List<CollegeCourseTypeItem> pList) {
		super(pContext, pList);
	}

	@Override
	public boolean isEnabled(int position) {
		// Padding cells are disabled, so taps on them never reach the grid's item-click handler.
		return !getList().get(position).isEmpty();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_college_type, null);
		}
		CollegeCourseTypeItem _Item = getList().get(position);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_college_type_name);
		tv_name.setText(_Item.isEmpty() ? "" : _Item.getTypeName());
		// The background is set on both branches because a recycled cell may still show a real
		// item's background when it is reused for a padding cell.
		if (_Item.isEmpty()) {
			tv_name.setBackgroundResource(0);
		} else {
			tv_name.setBackgroundResource(R.drawable.bg_college_gangwei);
		}
		return convertView;
	}
}
