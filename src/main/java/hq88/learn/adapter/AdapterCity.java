/*
 * Adapter for the city drop-down list: each row shows one city's area name. The caller swaps in
 * the list for the chosen province.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ModelCityInfo;

import java.util.List;

/**
 * 城市下拉列表，随所选省份更换
 */
public class AdapterCity extends AdapterBase<ModelCityInfo> {

	public AdapterCity(Context pContext, List<ModelCityInfo> pList) {
		super(pContext, pList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and only the text is reset.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_mydata_area, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(getList().get(position).getAreaName());
		return convertView;
	}
}
