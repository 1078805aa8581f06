/*
 * Shows note entries (NoteDetailListModel) as item_note_detail rows with content and creation
 * time. The constructor passes null to the base class and then installs the given list with
 * setList. updata appends further entries through addList and notifies the view.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.NoteDetailListModel;

import java.util.ArrayList;

public class NoteDetailAdapter  extends AdapterBase {

	public NoteDetailAdapter(Context pContext, ArrayList<NoteDetailListModel> list) {
		super(pContext, null);
		setList(list);
	}
	
	public void updata(ArrayList<NoteDetailListModel> list) {
		addList(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_note_detail, null);
			_Holder = new Holder();
			_Holder.tvContent = (TextView) convertView.findViewById(R.id.tv_item_note_detail_content);
			_Holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_note_detail_time);

			convertView.setTag(_Holder);
		} else {
			_Holder = (Holder) convertView.getTag();
		}
		
		NoteDetailListModel _Info = (NoteDetailListModel) getList().get(position);
		// A null entry leaves the row's texts unchanged, so on a recycled row they still show the
		// previous entry.
		if(_Info != null) {
			_Holder.tvTime.setText(_Info.getCreateTime());
			_Holder.tvContent.setText(_Info.getNote());
		}
		
		return convertView;
	}

	private class Holder {
		TextView tvContent;
		TextView tvTime;
	}
	
}
