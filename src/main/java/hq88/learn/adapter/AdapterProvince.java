/*
 * Lists provinces as single text rows for a drop-down. Each row shows
 * ModelProvinceInfo.getParentName() in tv_name of the recycled item_mydata_area layout.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ModelProvinceInfo;

import java.util.List;

/**
 * 省份下拉列表
 */
public class AdapterProvince extends AdapterBase<ModelProvinceInfo> {

	public AdapterProvince(Context pContext, List<ModelProvinceInfo> pList) {
		super(pContext, pList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_mydata_area, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(getList().get(position).getParentName());
		return convertView;
	}
}
