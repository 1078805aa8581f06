/*
 * Grid adapter for course series on the learn page's course tab: each cell shows one series type
 * name, with its TextView cached in a holder tag.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ZhubaoCourseTypeItem;

import java.util.List;

/**
 * 课程系列适配器（学习页课程子页面的系列网格）
 */
public class AdapterCourseType extends AdapterBase<ZhubaoCourseTypeItem> {

	public AdapterCourseType(Context pContext, List<ZhubaoCourseTypeItem> pList) {
		super(pContext, pList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder;
		// Inflation and lookup happen only for new cells. Recycled cells take their TextView from
		// the tag.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_course_type, null);
			_Holder = new Holder();
			_Holder.tvTypeName = (TextView) convertView.findViewById(R.id.tv_course_type_name);
			convertView.setTag(_Holder);
		} else {
			_Holder = (Holder) convertView.getTag();
		}
		_Holder.tvTypeName.setText(getList().get(position).getTypeName());
		return convertView;
	}

	private class Holder {
		TextView tvTypeName;
	}
}
