/*
 * Adapter for ContactFriendsItem rows that shows only a true name, indented with leading spaces.
 * The first row is drawn in red text and the rest in black. Backgrounds alternate between white
 * and a list colour in bands of three rows. addData appends a page to the base list and refreshes.
 */
package hq88.learn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ContactFriendsItem;

import java.util.List;

public class AdapterContactFriends extends AdapterBase<ContactFriendsItem> {

	private List<ContactFriendsItem> mList;
	private Context ctx;

	public AdapterContactFriends(Context pContext, List pList) {
		super(pContext, pList);
		ctx = pContext;

	}
	
    public void addData(List<ContactFriendsItem> pList) {
        mList = getList();
        mList.addAll(pList);
        setList(mList);
        notifyDataSetChanged();
    }

	/**
	 * Suppresses the lint check on the colour ids, which are resolved through
	 * getResources().getColor before use.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(
					R.layout.contact_list_item, null);
			_Holder = new Holder();
			_Holder.tvName = (TextView) convertView.findViewById(R.id.tv_contact);
			convertView.setTag(_Holder);
		} else {
			_Holder = (Holder) convertView.getTag();
		}
		// Both branches set the colour because a recycled view keeps the previous row's colour.
		if (position == 0) {
			_Holder.tvName.setTextColor(ctx.getResources().getColor(R.color.red_text));
		} else {
			_Holder.tvName.setTextColor(ctx.getResources().getColor(R.color.black));
		}

		ContactFriendsItem _Info = getList().get(position);
		_Holder.tvName.setText("          " + _Info.getTrueName());
		// alternate background color every three rows
		int temp = position / 3;
		// Positions 0 to 2 form band 0 (white), 3 to 5 band 1, 6 to 8 band 0 again; e.g. position
		// 7 gives 7/3=2 and 2%2=0, so white.
		int flag = temp % 2;
		if (flag == 0) {
			_Holder.tvName.setBackgroundColor(ctx.getResources().getColor(R.color.white));
		} else {
			_Holder.tvName.setBackgroundColor(ctx.getResources().getColor(R.color.contact_list_background));
		}

		return convertView;
	}

	private class Holder {
		TextView tvName;
	}
}
