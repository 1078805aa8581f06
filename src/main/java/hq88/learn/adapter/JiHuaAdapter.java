/*
 * Shows study plans (ModelJiHuaList) as item_jihua rows with name, start time, end time and a
 * completion label. The constructor seeds the list from the AppLearn singleton's getJiHuaInfos,
 * and setJiHua later either appends to or replaces that list.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ModelJiHuaList;

import java.util.List;

/**
 * 计划列表适配器
 */
public class JiHuaAdapter extends AdapterBase {

	public JiHuaAdapter(Context pContext) {
		super(pContext, null);
		List<ModelJiHuaList> pList = AppLearn.getInstance().getJiHuaInfos();
		setList(pList);
	}

	/**
	 * isAddInfo true hands the items to addList and false hands them to setList. No
	 * notifyDataSetChanged is called here, so the caller refreshes the list afterwards.
	 */
	public void setJiHua(List<ModelJiHuaList> pList, boolean isAddInfo) {
		if(isAddInfo) {
			addList(pList);
		} else {
			setList(pList);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_jihua, null);
			_Holder = new Holder();
			_Holder.name =  (TextView) convertView.findViewById(R.id.tv_jihua_item_mingchen);
			_Holder.startTime =  (TextView) convertView.findViewById(R.id.tv_jihua_item_start_time);
			_Holder.endTime =  (TextView) convertView.findViewById(R.id.tv_jihua_item_end_time);
			_Holder.isFinish =  (TextView) convertView.findViewById(R.id.tv_jihua_item_result);
			convertView.setTag(_Holder);
		} else {
			_Holder = (Holder) convertView.getTag();
		}
		
		ModelJiHuaList _Info = (ModelJiHuaList) getList().get(position);
		if (_Info != null && !_Info.equals("")) {
			_Holder.name.setText("计划名称："+_Info.getName());
			_Holder.startTime.setText("开课时间:"+_Info.getStartTime());
			_Holder.endTime.setText("截止时间:"+_Info.getEndTime());
			// Only the string "0" counts as unfinished and gets 未完成 in one color; any other value
			// shows 已完成 in another. Both branches set the color so a recycled row does not keep
			// the old one.
			if(_Info.getIsFinish().equals("0")) {
				
				_Holder.isFinish.setText("未完成");
				_Holder.isFinish.setTextColor(0xff00ae00);
			} else {
				_Holder.isFinish.setText("已完成");
				_Holder.isFinish.setTextColor(0xff9e9e9e);
			}
		}

		return convertView;
	}

	private class Holder {
		TextView name;
		TextView startTime;
		TextView endTime;
		TextView isFinish;
		TextView uuid;
	}
	
}
