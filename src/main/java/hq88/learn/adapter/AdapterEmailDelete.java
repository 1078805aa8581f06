/*
 * Adapter for the email delete screen, built on AppLearn's email list. Each row shows title,
 * sender and time, with a checkbox. Checked states live in a static map keyed by row position. The
 * constructor resets it, the screen toggles and reads it through getIsSelected, and getView
 * renders from it.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ModelEmailInfo;

import java.util.HashMap;

/**
 * 删除邮件，行数据为AppLearn中的邮件列表，每行一个选择框，选中状态按行号存放
 */
public class AdapterEmailDelete extends AdapterBase<ModelEmailInfo> {

	/**
	 * Static, so every instance shares one map, and creating a new adapter resets the choices of
	 * any earlier one.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public AdapterEmailDelete(Context pContext) {
		super(pContext, AppLearn.getInstance().getmList());
		isSelected.clear();
		// Every current row starts unchecked. Rows added later have no key until the caller puts
		// one in.
		for (int i = 0; i < getList().size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Returns the live map, not a copy, so changes the caller makes show on the next redraw.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_email_delete, null);
			_Holder = new Holder();
			_Holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
			_Holder.llSelecteItem = (LinearLayout) convertView.findViewById(R.id.ll_selecte_item);
			_Holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			_Holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			_Holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(_Holder);
		} else {
			_Holder = (Holder) convertView.getTag();
		}
		ModelEmailInfo _Info = getList().get(position);
		_Holder.tvTitle.setText(_Info.getTitle());
		_Holder.tvName.setText(_Info.getSendTrueName());
		_Holder.tvTime.setText(_Info.getSendTime());
		// A missing or null entry counts as unchecked, so rows past the map's size still render.
		boolean _Checked = Boolean.TRUE.equals(isSelected.get(position));
		_Holder.cbSelect.setChecked(_Checked);
		// The row background's selected state always follows the checkbox.
		_Holder.llSelecteItem.setSelected(_Checked);
		return convertView;
	}

	/**
	 * Public, with the checkbox and row container public, so the screen's click handler can reach
	 * them through the row's tag.
	 */
	public static class Holder {
		public CheckBox cbSelect;
		public LinearLayout llSelecteItem;
		TextView tvTitle;
		TextView tvName;
		TextView tvTime;
	}
}
